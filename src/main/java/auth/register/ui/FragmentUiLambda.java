package auth.register.ui;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import continuation.Continuation2;
import coroutines.DebugMetadata;
import coroutines.SuspendLambda;
import helpers.FragmentHelper;
import result.ResultUtils;

/**
 * Observer body of {@link AuthRegisterFragment}: passes the fragment's activity, if any,
 * to {@link FragmentHelper}.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$11", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class FragmentUiLambda extends SuspendLambda implements Function2 {
    public final AuthRegisterFragment fragment;

    public FragmentUiLambda(
            AuthRegisterFragment fragment,
            Continuation2<? super FragmentUiLambda> $completion
    ) {
        super(2, (Continuation2) $completion);
        this.fragment = fragment;
    }


    @NotNull
    @Override
    public final Continuation2<Unit> create(Object value, @NotNull Continuation2<?> $completion) {
        return (Continuation2<Unit>) (Continuation2) new FragmentUiLambda(fragment, (Continuation2) $completion);
    }


    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((FragmentUiLambda) (Object) create((Unit) value, (Continuation2) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows if this run was resumed with a failure result, before any UI work.
        ResultUtils.throwOnFailure($result);
        // The fragment can outlive its activity, so null means it is detached and the update is
        // skipped.
        androidx.fragment.app.u_2 activity = this.fragment.p();
        if (activity != null) {
            FragmentHelper.update(activity);
        }
        return Unit.INSTANCE;
    }
}
