/*
 * Receives a String and writes it into the email field of the bound form. Each call to invoke
 * makes a fresh instance through create, which keeps the value in pendingText, and then runs
 * invokeSuspend on that instance, so one instance can serve many values without sharing state.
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
 * Observer body of {@code AuthRegisterFragment}: copies the new text into the email input
 * unless the user is editing it.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$1", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class EmailTextLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProfileFormBinding binding;


    public EmailTextLambda(
            ProfileFormBinding binding,
            Continuation<? super EmailTextLambda> $completion
    ) {
        // The arity 2 matches the two arguments of invoke: the value and the continuation.
        super(2, (Continuation) $completion);
        this.binding = binding;
    }


    @NotNull
    @Override
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> $completion) {
        EmailTextLambda lambda = new EmailTextLambda(binding, (Continuation) $completion);
        lambda.pendingText = value;
        return (Continuation<Unit>) (Continuation) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((EmailTextLambda) (Object) create((String) value, (Continuation) $completion)).invokeSuspend(Unit.INSTANCE);
    }

    public Object pendingText;

    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows if the resumed result is a failure; otherwise the argument is unused.
        ResultKt.throwOnFailure($result);
        String newText = (String) pendingText;
        // While the field is focused the value is dropped and not applied later, so the field
        // keeps the user's text.
        if (!binding.inputEmail.hasFocus()) {
            binding.inputEmail.setText(newText);
        }
        return Unit.INSTANCE;
    }
}
