package auth.register.ui;

import android.content.Context;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import common.KeyboardHelper;

/**
 * Observer body of {@link AuthRegisterFragment}: passes the fragment's context, if any,
 * to {@link KeyboardHelper}.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$10", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class HideKeyboardLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AuthRegisterFragment fragment;

    public HideKeyboardLambda(
            AuthRegisterFragment fragment,
            Continuation<? super HideKeyboardLambda> $completion
    ) {
        super(2, (Continuation) $completion);
        this.fragment = fragment;
    }


    @NotNull
    @Override
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> $completion) {
        return (Continuation<Unit>) (Continuation) new HideKeyboardLambda(fragment, (Continuation) $completion);
    }


    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((HideKeyboardLambda) (Object) create((Unit) value, (Continuation) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows if this run was resumed with a failure result, before any UI work.
        ResultKt.throwOnFailure($result);
        // getContext() may return null once the fragment is detached; the check skips the keyboard
        // call then.
        Context context = fragment.getContext();
        if (context != null) {
            // The cast depends on getContext() returning the wrapper from InjectableFragment; any other
            // context type would throw ClassCastException.
            KeyboardHelper.hideKeyboard((ViewComponentManager.FragmentContextWrapper) context);
        }
        return Unit.INSTANCE;
    }
}
