package auth.register.ui;

import android.content.Context;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import dagger.hilt.android.internal.managers.ViewComponentManager$FragmentContextWrapper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import continuation.Continuation2;
import coroutines.DebugMetadata;
import coroutines.SuspendLambda;
import helpers.KeyboardHelper;
import result.ResultUtils;

/**
 * Observer body of {@link AuthRegisterFragment}: passes the fragment's context, if any,
 * to {@link KeyboardHelper}.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$10", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class ContextCleanupLambda extends SuspendLambda implements Function2 {
    public final AuthRegisterFragment fragment;

    public ContextCleanupLambda(
            AuthRegisterFragment fragment,
            Continuation2<? super ContextCleanupLambda> $completion
    ) {
        super(2, (Continuation2) $completion);
        this.fragment = fragment;
    }


    @NotNull
    @Override
    public final Continuation2<Unit> create(Object value, @NotNull Continuation2<?> $completion) {
        return (Continuation2<Unit>) (Continuation2) new ContextCleanupLambda(fragment, (Continuation2) $completion);
    }


    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((ContextCleanupLambda) (Object) create((Unit) value, (Continuation2) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows if this run was resumed with a failure result, before any UI work.
        ResultUtils.throwOnFailure($result);
        // s() may return null once the fragment is detached; the check skips the keyboard call
        // then.
        Context context = fragment.s();
        if (context != null) {
            // The cast depends on s() returning the wrapper from InjectableFragment; any other
            // context type would throw ClassCastException.
            KeyboardHelper.hideKeyboard((ViewComponentManager$FragmentContextWrapper) context);
        }
        return Unit.INSTANCE;
    }
}
