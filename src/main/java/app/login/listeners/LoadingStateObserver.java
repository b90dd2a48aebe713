/*
 * Coroutine body run for each emitted loading flag of the login form. It locks the email and
 * password inputs and the remember row while loading, and unlocks them once loading ends. create
 * copies the fragment reference into a fresh instance and stores the emitted flag there. invoke
 * then runs invokeSuspend on that instance, so each emission carries its own state.
 */
package app.login.listeners;

import com.evlemex.feature_auth.presentation.login.AuthLoginFragment;

import ui.binding.RegisterFormBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(c = "com.evlemex.feature_auth.presentation.login.AuthLoginFragment$applyObservers$1$7", f = "AuthLoginFragment.kt", l = {}, m = "invokeSuspend")
public final class LoadingStateObserver extends SuspendLambda implements Function2<Boolean, Continuation<? super Unit>, Object> {
    // The emitted flag, set by create on the fresh instance; invokeSuspend reads this field, not
    // its argument.
    public boolean loading;
    public final AuthLoginFragment fragment;

    public LoadingStateObserver(AuthLoginFragment authLoginFragment, Continuation<? super LoadingStateObserver> continuation) {
        super(2, (Continuation) continuation);
        this.fragment = authLoginFragment;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> continuation) {
        LoadingStateObserver loadingStateObserver = new LoadingStateObserver(this.fragment, (Continuation) continuation);
        // Unboxing means a null emission would throw NullPointerException here.
        loadingStateObserver.loading = (Boolean) value;
        return (Continuation<Unit>) (Continuation) loadingStateObserver;
    }

    @Override
    public final Object invoke(Boolean value, Continuation<? super Unit> continuation) {
        return ((LoadingStateObserver) (Object) create(value, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // Rethrows if the resumed result is a failure; otherwise the argument is ignored.
        ResultKt.throwOnFailure(result);
        // While loading, both inputs are disabled and the remember row click is removed so the form
        // cannot be edited or navigated mid-request.
        if (this.loading) {
            // The binding is read from the fragment at each emission; when it is null, the
            // emission changes nothing.
            RegisterFormBinding binding = this.fragment.binding;
            if (binding != null) {
                binding.inputEmail.setEnabled(false);
                binding.inputPassword.setEnabled(false);
                binding.rememberRow.setOnClickListener(null);
                // The submit button's own loading indicator follows the flag in both branches.
                binding.submitButton.setLoading(true);
            }
        } else {
            RegisterFormBinding binding = this.fragment.binding;
            if (binding != null) {
                binding.inputEmail.setEnabled(true);
                binding.inputPassword.setEnabled(true);
                // The remember row listener is recreated on every unlock; 5 (any action but 0) makes
                // it toggle "remember me".
                binding.rememberRow.setOnClickListener(new LoginSubmitClickListener(this.fragment, 5));
                binding.submitButton.setLoading(false);
            }
        }
        return Unit.INSTANCE;
    }
}
