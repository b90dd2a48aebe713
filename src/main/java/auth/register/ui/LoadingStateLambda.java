/*
 * Receives a Boolean loading state and toggles the registration form between locked and editable.
 * invoke builds a fresh instance through create, which stores the value in loading, then runs
 * invokeSuspend; the form is reached through the fragment's binding at run time rather than
 * through a captured one.
 */
package auth.register.ui;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import ui.binding.ProfileFormBinding;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Observer body of {@link AuthRegisterFragment}: locks the form while loading and unlocks it
 * afterwards.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$8", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class LoadingStateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean loading;

    // The fragment is passed to each new AgreementClickListener, and its binding is looked up on
    // each run.
    public final AuthRegisterFragment fragment;

    public LoadingStateLambda(
            AuthRegisterFragment fragment,
            Continuation<? super LoadingStateLambda> $completion
    ) {
        super(2, (Continuation) $completion);
        this.fragment = fragment;
    }


    @NotNull
    @Override
    public final Continuation<Unit> create(Object value, @NotNull Continuation<?> $completion) {
        LoadingStateLambda lambda = new LoadingStateLambda(fragment, (Continuation) $completion);
        // Unboxing a null value here would throw NullPointerException before invokeSuspend runs.
        lambda.loading = (Boolean) value;
        return (Continuation<Unit>) (Continuation) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((LoadingStateLambda) (Object) create((Boolean) value, (Continuation) $completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        // A failed result is rethrown; the argument otherwise carries nothing.
        ResultKt.throwOnFailure($result);
        if (this.loading) {
            // The binding is read at run time; when it is null the state change is ignored and not
            // replayed.
            ProfileFormBinding binding = this.fragment.binding;
            if (binding != null) {
                binding.inputEmail.setEnabled(false);
                binding.inputPassword.setEnabled(false);
                binding.inputPromoCode.setEnabled(false);
                // Removing the listener stops the icon from changing the agreement while a request is
                // running.
                binding.agreementCheck.setOnClickListener(null);
                // The button's loading state mirrors the inputs: it is set to true here and to
                // false in the other branch.
                binding.submitButton.setLoading(true);
            }
        } else {
            ProfileFormBinding binding = this.fragment.binding;
            if (binding != null) {
                binding.inputEmail.setEnabled(true);
                binding.inputPassword.setEnabled(true);
                binding.inputPromoCode.setEnabled(true);
                // A new listener is attached on each unlock, so the agreement check only responds
                // to clicks outside loading.
                binding.agreementCheck.setOnClickListener(new AgreementClickListener(this.fragment, 0));
                binding.submitButton.setLoading(false);
            }
        }
        return Unit.INSTANCE;
    }
}
