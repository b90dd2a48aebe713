/*
 * Takes a String and applies it to the password field of the bound form. Each invoke creates a new
 * instance via create, which parks the value in pendingText before invokeSuspend reads it back, so
 * no value is shared across calls.
 */
package auth.register.ui;

import ui.binding.ProfileFormBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Observer body of {@code AuthRegisterFragment}: copies the new text into the password input
 * unless the user is editing it.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$3", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class PasswordTextLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProfileFormBinding binding;

    // Set only by create; it stays null on an instance built directly by the constructor.
    public Object pendingText;

    public PasswordTextLambda(
            ProfileFormBinding binding,
            Continuation<? super PasswordTextLambda> $completion
    ) {
        super(2, (Continuation) $completion);
        this.binding = binding;
    }


    @NotNull
    @Override
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> $completion) {
        PasswordTextLambda lambda = new PasswordTextLambda(binding, (Continuation) $completion);
        lambda.pendingText = value;
        return (Continuation<Unit>) (Continuation) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        // A non-String value fails this cast before any instance is created.
        return ((PasswordTextLambda) (Object) create((String) value, (Continuation) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // A failure result is rethrown here.
        ResultKt.throwOnFailure($result);
        String newText = (String) this.pendingText;
        // A focused field keeps its current text, and this value is discarded rather than queued.
        if (!binding.inputPassword.hasFocus()) {
            binding.inputPassword.setText(newText);
        }
        return Unit.INSTANCE;
    }
}
