/*
 * Copies each emitted username string into the email input of the form binding while that input is
 * not focused. create stores the value on a new instance bound to the same binding, and invoke
 * runs it right away.
 */
package app.login.listeners;

import ui.binding.RegisterFormBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(c = "com.evlemex.feature_auth.presentation.login.AuthLoginFragment$applyObservers$1$1", f = "AuthLoginFragment.kt", l = {}, m = "invokeSuspend")
public final class UsernameTextObserver extends SuspendLambda implements Function2<String, Continuation<? super Unit>, Object> {
    // Stored untyped by create and cast to String only when invokeSuspend runs.
    public Object text;
    public final RegisterFormBinding binding;

    public UsernameTextObserver(RegisterFormBinding registerFormBinding, Continuation<? super UsernameTextObserver> continuation) {
        super(2, (Continuation) continuation);
        this.binding = registerFormBinding;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> continuation) {
        UsernameTextObserver usernameTextObserver = new UsernameTextObserver(this.binding, (Continuation) continuation);
        usernameTextObserver.text = value;
        return (Continuation<Unit>) (Continuation) usernameTextObserver;
    }

    @Override
    public final Object invoke(String text, Continuation<? super Unit> continuation) {
        return ((UsernameTextObserver) (Object) create(text, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // Failed results are rethrown before the field is touched.
        ResultKt.throwOnFailure(result);
        String text = (String) this.text;
        // A focused field is being edited, so the emission is dropped rather than overwriting the
        // user's input. It is not retried when focus leaves.
        if (!this.binding.inputEmail.hasFocus()) {
            this.binding.inputEmail.setText(text);
        }
        return Unit.INSTANCE;
    }
}
