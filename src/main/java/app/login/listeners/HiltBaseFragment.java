/*
 * Base fragment that ties a fragment to a Hilt fragment component. On attach it builds a context
 * wrapper once and resolves the component once; getContext then hands out that wrapper, and each
 * layout inflater is cloned onto a fragment context wrapper too. The component manager is created
 * lazily on the first generatedComponent call, and the default ViewModel factory is routed through
 * Hilt's fragment factory. The wrapper stays bound to the activity it was first made for.
 */
package app.login.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponentHolder;

import com.evlemex.feature_auth.presentation.login.AuthLoginFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class HiltBaseFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that the unlocked first read in generatedComponent sees a manager fully
     * published by another thread.
     */
    public volatile FragmentComponentManager componentManager;
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public boolean disableGetContextFix;
    public final Object componentLock = new Object();
    /**
     * Set on first attach and never cleared, so the component is resolved at most once per
     * instance, whichever onAttach overload runs and however often.
     */
    public boolean injected = false;

    public HiltBaseFragment() {
        super();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fragment reattached to a new activity would keep a wrapper over the old one, so the
        // check fails unless no wrapper exists yet or it wraps this same activity.
        Preconditions.checkState(
                contextWrapper == null ||
                        FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        this.ensureContextWrapper();
        if (!this.injected) {
            this.injected = true;
            // Resolves the component; no members are injected here
            AuthLoginFragmentInjector injector = (AuthLoginFragmentInjector) generatedComponent();
            // Both casts require the component to implement AuthLoginFragmentInjector and the
            // instance to be an AuthLoginFragment; otherwise attach ends with a
            // ClassCastException.
            AuthLoginFragment fragment = (AuthLoginFragment) this;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        if (!this.injected) {
            this.injected = true;
            // Resolves the component; no members are injected here
            AuthLoginFragmentInjector injector = (AuthLoginFragmentInjector) generatedComponent();
            AuthLoginFragment fragment = (AuthLoginFragment) this;
        }
    }
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this clone get a fragment context wrapper instead of the bare
        // inflater context.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = (ViewComponentManager.FragmentContextWrapper)
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read alongside the wrapper so getContext() sees both values together; the flag is the
            // app's component's (the application is not Hilt's).
            this.disableGetContextFix = AppComponentHolder.isFragmentGetContextFixDisabled();
        }
    }

    @Override
    public final java.lang.Object generatedComponent() {
        // The outer test skips the lock once a manager exists; the inner test stops two threads
        // that both saw null from each creating one.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }
    @Override
    public final androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Context getContext() {
        // The flag starts false and is only read when the wrapper is first built, so while no base
        // context exists and no wrapper has been made, null is returned. Once the wrapper exists
        // with the flag true, the wrapper is returned even without a base context.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        this.ensureContextWrapper();
        return this.contextWrapper;
    }

    /**
     * Passes the layout id on to Fragment, which inflates it as the fragment's view.
     */
    public HiltBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
