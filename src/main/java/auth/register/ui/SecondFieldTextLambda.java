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
 * Observer body of {@code AuthRegisterFragment}: copies the new text into the password input
 * unless the user is editing it.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$3", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class SecondFieldTextLambda extends SuspendLambda implements Function2 {
    public final ProfileFormBinding binding;

    public Object pendingText;

    public SecondFieldTextLambda(
            ProfileFormBinding binding,
            Continuation2<? super SecondFieldTextLambda> $completion
    ) {
        super(2, (Continuation2) $completion);
        this.binding = binding;
    }


    @NotNull
    @Override
    public final Continuation2<Unit> create(Object value, @NotNull Continuation2<?> $completion) {
        SecondFieldTextLambda lambda = new SecondFieldTextLambda(binding, (Continuation2) $completion);
        // Each emission gets a fresh instance holding its own value, so runs never share text.
        lambda.pendingText = value;
        return (Continuation2<Unit>) (Continuation2) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((SecondFieldTextLambda) (Object) create((String) value, (Continuation2) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows if this run was resumed with a failure result, before any UI work.
        ResultUtils.throwOnFailure($result);
        String newText = (String) this.pendingText;
        // Skips the update while the field has focus so the user's typing is not overwritten; the
        // value is then dropped, not queued.
        if (!binding.passwordInput.hasFocus()) {
            binding.passwordInput.setText(newText);
        }
        return Unit.INSTANCE;
    }
}
