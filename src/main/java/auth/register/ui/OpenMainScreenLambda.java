/*
 * Reacts to a Unit signal by sending the fragment's host activity to the main screen through
 * FragmentHelper. invoke makes a fresh instance via create and runs invokeSuspend on it; the
 * signal carries no data, so create ignores its value argument.
 */
package auth.register.ui;

import androidx.fragment.app.FragmentActivity;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import helpers.FragmentHelper;

/**
 * Observer body of {@link AuthRegisterFragment}: passes the fragment's activity, if any,
 * to {@link FragmentHelper}.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$11", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class OpenMainScreenLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AuthRegisterFragment fragment;

    public OpenMainScreenLambda(
            AuthRegisterFragment fragment,
            Continuation<? super OpenMainScreenLambda> $completion
    ) {
        // The arity 2 matches the arguments of invoke: the signal and the continuation.
        super(2, (Continuation) $completion);
        this.fragment = fragment;
    }


    @NotNull
    @Override
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> $completion) {
        return (Continuation<Unit>) (Continuation) new OpenMainScreenLambda(fragment, (Continuation) $completion);
    }


    @Override
    public final Object invoke(Object value, Object $completion) {
        // Any non-null value that is not Unit fails this cast with ClassCastException.
        return ((OpenMainScreenLambda) (Object) create((Unit) value, (Continuation) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows a failed result before navigating.
        ResultKt.throwOnFailure($result);
        // getActivity() is null while the fragment is not attached; the signal is then dropped
        // without retry.
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            FragmentHelper.openMainScreen(activity);
        }
        return Unit.INSTANCE;
    }
}
