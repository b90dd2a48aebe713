/*
 * Pushes each emitted password string into the password field of the form binding unless that
 * field has focus. create stores the value on a fresh instance bound to the same binding, and
 * invoke runs it at once.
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

@DebugMetadata(c = "com.evlemex.feature_auth.presentation.login.AuthLoginFragment$applyObservers$1$3", f = "AuthLoginFragment.kt", l = {}, m = "invokeSuspend")
public final class PasswordTextObserver extends SuspendLambda implements Function2<String, Continuation<? super Unit>, Object> {
    // Held as Object and cast to String only in invokeSuspend.
    public Object text;
    public final RegisterFormBinding binding;

    public PasswordTextObserver(RegisterFormBinding registerFormBinding, Continuation<? super PasswordTextObserver> continuation) {
        super(2, (Continuation) continuation);
        this.binding = registerFormBinding;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> continuation) {
        PasswordTextObserver passwordTextObserver = new PasswordTextObserver(this.binding, (Continuation) continuation);
        passwordTextObserver.text = value;
        return (Continuation<Unit>) (Continuation) passwordTextObserver;
    }

    @Override
    public final Object invoke(String text, Continuation<? super Unit> continuation) {
        return ((PasswordTextObserver) (Object) create(text, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        ResultKt.throwOnFailure(result);
        String text = (String) this.text;
        // Skipping the write while the field has focus keeps an emission from replacing text the
        // user is editing. A value dropped this way is not applied later unless it is emitted
        // again.
        if (!this.binding.inputPassword.hasFocus()) {
            this.binding.inputPassword.setText(text);
        }
        return Unit.INSTANCE;
    }
}
