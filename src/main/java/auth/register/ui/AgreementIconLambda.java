/*
 * Redraws the agreement check box each time the view model's agreement state emits.
 * AuthRegisterFragment hands one instance, built with a null completion, to collect. Each emitted
 * value then goes through invoke, which calls create to build a fresh instance holding the value
 * and runs invokeSuspend on that copy. invokeSuspend picks a drawable by the state's ordinal and
 * sets it on the binding's agreementCheck view.
 */
package auth.register.ui;

import androidx.core.content.ContextCompat;

import com.evlemex.R;
import com.lorderex.broker.App;

import ui.binding.ProfileFormBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Observer body of {@code AuthRegisterFragment}: shows the icon that matches the new state.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$7", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class AgreementIconLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    // The registration form's views, shared by every copy that create makes.
    public final ProfileFormBinding binding;

    // The emitted value for this run, set only by create; the instance given to collect keeps it
    // null.
    public Object state;

    public AgreementIconLambda(
            ProfileFormBinding binding,
            Continuation<? super AgreementIconLambda> $completion
    ) {
        // Arity 2 covers the emitted value plus the continuation that invoke receives.
        super(2, (Continuation) $completion);
        this.binding = binding;
    }


    @NotNull
    @Override
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> $completion) {
        AgreementIconLambda lambda = new AgreementIconLambda(binding, (Continuation) $completion);
        // Each emission gets a fresh instance holding its own state, so runs never share a value.
        lambda.state = value;
        return (Continuation<Unit>) (Continuation) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        // The cast means a value of any other type throws ClassCastException here, before
        // invokeSuspend runs.
        return ((AgreementIconLambda) (Object) create((AuthRegisterViewModel.AuthViewModelRegisterState) value, (Continuation) $completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // Rethrows a failure result this run was resumed with, before the view is touched.
        ResultKt.throwOnFailure($result);
        // A null state would throw NullPointerException at the ordinal() call.
        AuthRegisterViewModel.AuthViewModelRegisterState state = (AuthRegisterViewModel.AuthViewModelRegisterState) this.state;
        // One drawable per state ordinal.
        switch (state.ordinal()) {
            // Ordinal 0 is REQUIRED, the agreement missing at submit, so the box shows its error
            // look.
            case 0:
                binding.agreementCheck.setImageDrawable(ContextCompat.getDrawable(
                                App.getContext(),
                                R.drawable.ic_checkbox_error
                        )
                );
                break;
            case 1:
                binding.agreementCheck.setImageDrawable(ContextCompat.getDrawable(
                                App.getContext(),
                                R.drawable.ic_checkbox_checked
                        )
                );
                break;
            // Ordinal 2 is NOT_AGREED, the view model's starting agreement value, shown as an
            // empty box; with no default branch, a new enum constant would leave the icon
            // unchanged.
            case 2:
                binding.agreementCheck.setImageDrawable(ContextCompat.getDrawable(
                                App.getContext(),
                                R.drawable.ic_checkbox_empty
                        )
                );
                break;
        }
        return Unit.INSTANCE;
    }
}
