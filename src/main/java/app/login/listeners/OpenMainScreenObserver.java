/*
 * Each emission builds a fresh instance in create that holds only the fragment, and invoke runs
 * its invokeSuspend at once with nothing to suspend on.
 */
package app.login.listeners;

import androidx.fragment.app.FragmentActivity;

import com.evlemex.feature_auth.presentation.login.AuthLoginFragment;

import helpers.FragmentHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Suspend lambda run on each emission of a Unit event; it opens the main screen from the hosting
 * activity.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.login.AuthLoginFragment$applyObservers$1$11", f = "AuthLoginFragment.kt", l = {}, m = "invokeSuspend")
public final class OpenMainScreenObserver extends SuspendLambda implements Function2<Unit, Continuation<? super Unit>, Object> {
    public final AuthLoginFragment fragment;

    public OpenMainScreenObserver(AuthLoginFragment authLoginFragment, Continuation<? super OpenMainScreenObserver> continuation) {
        super(2, (Continuation) continuation);
        this.fragment = authLoginFragment;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> continuation) {
        // The emitted Unit carries no data, so unlike the other observers nothing from value is
        // stored.
        return (Continuation<Unit>) (Continuation) new OpenMainScreenObserver(this.fragment, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Unit event, Continuation<? super Unit> continuation) {
        // invokeSuspend returns Unit.INSTANCE directly, so the call completes without suspending.
        return ((OpenMainScreenObserver) (Object) create(event, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // A failed result is rethrown before any navigation is attempted.
        ResultKt.throwOnFailure(result);
        // The fragment may already be detached when the event arrives, so a null activity is
        // skipped.
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            // The activity is fetched when the event arrives, not when the observer is built, so
            // the current host activity is the one used.
            FragmentHelper.openMainScreen(activity);
        }
        return Unit.INSTANCE;
    }
}
