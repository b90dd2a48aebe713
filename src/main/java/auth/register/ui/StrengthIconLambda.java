package auth.register.ui;

import com.evlemex.App;

import ui.binding.ProfileFormBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import compat.Drawables;
import continuation.Continuation2;
import coroutines.DebugMetadata;
import coroutines.SuspendLambda;
import result.ResultUtils;

/**
 * Observer body of {@code AuthRegisterFragment}: shows the icon that matches the new state.
 */
@DebugMetadata(c = "com.evlemex.feature_auth.presentation.register.AuthRegisterFragment$applyObservers$1$7", f = "AuthRegisterFragment.kt", l = {}, m = "invokeSuspend")
public final class StrengthIconLambda extends SuspendLambda implements Function2 {
    public final ProfileFormBinding binding;

    public Object state;

    public StrengthIconLambda(
            ProfileFormBinding binding,
            Continuation2<? super StrengthIconLambda> $completion
    ) {
        super(2, (Continuation2) $completion);
        this.binding = binding;
    }


    @NotNull
    @Override
    public final Continuation2<Unit> create(Object value, @NotNull Continuation2<?> $completion) {
        StrengthIconLambda lambda = new StrengthIconLambda(binding, (Continuation2) $completion);
        // Each emission gets a fresh instance holding its own state, so runs never share a value.
        lambda.state = value;
        return (Continuation2<Unit>) (Continuation2) lambda;
    }

    @Override
    public final Object invoke(Object value, Object $completion) {
        return ((StrengthIconLambda) (Object) create((RegisterViewModel.RegisterState) value, (Continuation2) $completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object $result) {
        ResultUtils.throwOnFailure($result);
        // A null state would throw NullPointerException at the ordinal() call.
        RegisterViewModel.RegisterState state = (RegisterViewModel.RegisterState) this.state;
        // One drawable per state ordinal.
        switch (state.ordinal()) {
            case 0:
                binding.statusIcon.setImageDrawable(Drawables.DrawableLoader.load(
                                App.appContext,
                                2131165372
                        )
                );
                break;
            case 1:
                binding.statusIcon.setImageDrawable(Drawables.DrawableLoader.load(
                                App.appContext,
                                2131165370
                        )
                );
                break;
            case 2:
                binding.statusIcon.setImageDrawable(Drawables.DrawableLoader.load(
                                App.appContext,
                                2131165371
                        )
                );
                break;
        }
        return Unit.INSTANCE;
    }
}
