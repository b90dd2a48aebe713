/*
 * Mirrors the remember flag into the check box image. Each emitted Boolean is stored by create on
 * a fresh instance, and invoke runs that instance's invokeSuspend, which picks the drawable for
 * the flag.
 */
package app.login.listeners;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.evlemex.feature_auth.R;
import com.lorderex.broker.App;

import ui.binding.RegisterFormBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Suspend lambda that swaps the remember check box image between two drawables on each emitted remember flag.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.login.AuthLoginFragment$applyObservers$1$6", f = "AuthLoginFragment.kt", l = {}, m = "invokeSuspend")
public final class RememberIconObserver extends SuspendLambda implements Function2<Boolean, Continuation<? super Unit>, Object> {
    // The emitted flag; create unboxes the value, so a null emission would throw
    // NullPointerException.
    public boolean remembered;
    public final RegisterFormBinding binding;

    public RememberIconObserver(RegisterFormBinding registerFormBinding, Continuation<? super RememberIconObserver> continuation) {
        super(2, (Continuation) continuation);
        this.binding = registerFormBinding;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> continuation) {
        RememberIconObserver rememberIconObserver = new RememberIconObserver(this.binding, (Continuation) continuation);
        rememberIconObserver.remembered = (Boolean) value;
        return (Continuation<Unit>) (Continuation) rememberIconObserver;
    }

    @Override
    public final Object invoke(Boolean value, Continuation<? super Unit> continuation) {
        return ((RememberIconObserver) (Object) create(value, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // A failed result is rethrown before the image is touched.
        ResultKt.throwOnFailure(result);
        ImageView imageView = this.binding.rememberCheck;
        // Drawables are resolved with the context from App.getContext, not with the image view's
        // own context.
        Context context = App.getContext();
        // For example, true selects ic_checkbox_checked and false selects ic_checkbox_empty. The
        // image is set again on every emission, even when the flag has not changed.
        int icon = this.remembered ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        imageView.setImageDrawable(ContextCompat.getDrawable(context, icon));
        return Unit.INSTANCE;
    }
}
