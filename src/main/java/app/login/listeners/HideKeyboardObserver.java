/*
 * Coroutine body run for each Unit event from the login screen's flow; it hides the soft keyboard
 * through the fragment's context while the fragment has one. The coroutine machinery calls invoke,
 * which makes a fresh instance with create and then runs invokeSuspend on it.
 */
package app.login.listeners;

import android.content.Context;

import com.evlemex.feature_auth.presentation.login.AuthLoginFragment;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import common.KeyboardHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Suspend lambda that hides the soft keyboard whenever a Unit event is emitted.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.login.AuthLoginFragment$applyObservers$1$9", f = "AuthLoginFragment.kt", l = {}, m = "invokeSuspend")
public final class HideKeyboardObserver extends SuspendLambda implements Function2<Unit, Continuation<? super Unit>, Object> {
    public final AuthLoginFragment fragment;

    // Only the fragment is captured; the event carries nothing to keep.
    public HideKeyboardObserver(AuthLoginFragment authLoginFragment, Continuation<? super HideKeyboardObserver> continuation) {
        super(2, (Continuation) continuation);
        this.fragment = authLoginFragment;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> continuation) {
        // The event value is dropped, since a Unit event holds nothing to store.
        return (Continuation<Unit>) (Continuation) new HideKeyboardObserver(this.fragment, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Unit event, Continuation<? super Unit> continuation) {
        // Each event runs on its own instance, so events never share continuation state.
        return ((HideKeyboardObserver) (Object) create(event, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any UI work.
        ResultKt.throwOnFailure(result);
        // Null means the fragment is detached; the keyboard is then left alone.
        Context context = this.fragment.getContext();
        if (context != null) {
            // The cast relies on HiltBaseFragment.getContext() returning its
            // FragmentContextWrapper whenever it returns a non-null value.
            KeyboardHelper.hideKeyboard((ViewComponentManager.FragmentContextWrapper) context);
        }
        // Returns Unit, not COROUTINE_SUSPENDED, because the body never suspends.
        return Unit.INSTANCE;
    }
}
