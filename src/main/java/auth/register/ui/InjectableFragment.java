package auth.register.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponentHolder;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class InjectableFragment extends Fragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper fragmentContext;
    public boolean disableGetContextFix;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injectionDone = false;

    public InjectableFragment() {
        super();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passes on the first attach; after that the activity under the wrapper must be the same
        // one, else this throws.
        Preconditions.checkState(
                fragmentContext == null
                        || FragmentComponentManager.findActivity(fragmentContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        // Creates the wrapper before generatedComponent() is called, which keeps the component tied to the
        // current context.
        ensureContextWrapper();
        // The flag stops a second pass when both attach callbacks run.
        if (!injectionDone) {
            injectionDone = true;
            // Nothing is injected here; the component and the fragment are only cast.
            AuthRegisterFragmentInjector injector = (AuthRegisterFragmentInjector) generatedComponent();
            AuthRegisterFragment fragment = (AuthRegisterFragment) this;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        if (!injectionDone) {
            injectionDone = true;
            // Nothing is injected here; the component and the fragment are only cast.
            AuthRegisterFragmentInjector injector = (AuthRegisterFragmentInjector) generatedComponent();
            AuthRegisterFragment fragment = (AuthRegisterFragment) this;
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater gets its own wrapper, so views inflated through it see the fragment's
        // context.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(
                        inflater, this));
    }

    public final void ensureContextWrapper() {
        if (fragmentContext == null) {
            fragmentContext = (ViewComponentManager.FragmentContextWrapper)
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Recorded when the wrapper is first made; getContext() uses it later to tell whether a
            // wrapper may still be handed out (the app's component holds the flag).
            disableGetContextFix = AppComponentHolder.isFragmentGetContextFixDisabled();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked lock on a volatile field builds the manager once even when several
        // threads call this.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Context getContext() {
        // Returns null only when there is no base context and the fix is not disabled;
        // otherwise the wrapper is returned.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return fragmentContext;
    }

    public InjectableFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
