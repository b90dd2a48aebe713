package auth.register.ui;

import ui.binding.ProfileFormBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import continuation.Continuation2;
import coroutines.DebugMetadata;
import coroutines.SuspendLambda;
import result.ResultUtils;

/**
 * Observer body of {@code AuthRegisterFragment}: copies the new text into the email input
 * unless the user is editing it.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$1", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class FirstFieldTextLambda extends SuspendLambda implements Function2 {
    public final ProfileFormBinding binding;


    public FirstFieldTextLambda(
            ProfileFormBinding binding,
            Continuation2<? super FirstFieldTextLambda> $completion
    ) {
        super(2, (Continuation2) $completion);
        this.binding = binding;
    }


    @NotNull
    @Override
    public final Continuation2<Unit> create(Object value, @NotNull Continuation2<?> $completion) {
        FirstFieldTextLambda lambda = new FirstFieldTextLambda(binding, (Continuation2) $completion);
        // Each emission gets a fresh instance holding its own value, so runs never share text.
        lambda.pendingText = value;
        return (Continuation2<Unit>) (Continuation2) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((FirstFieldTextLambda) (Object) create((String) value, (Continuation2) $completion)).invokeSuspend(Unit.INSTANCE);
    }

    public Object pendingText;

    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows if this run was resumed with a failure result, before any UI work.
        ResultUtils.throwOnFailure($result);
        String newText = (String) pendingText;
        // Skips the update while the field has focus so the user's typing is not overwritten; the
        // value is then dropped, not queued.
        if (!binding.emailInput.hasFocus()) {
            binding.emailInput.setText(newText);
        }
        return Unit.INSTANCE;
    }
}
