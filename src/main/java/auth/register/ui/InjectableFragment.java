package auth.register.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.o_2;
import androidx.lifecycle.N_2;

import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment;

import dagger.hilt.android.internal.managers.ViewComponentManager$FragmentContextWrapper;
import dagger.hilt.android.internal.managers.f_2;

import checks.Preconditions;
import component.HiltComponentManager;
import factories.HiltDefaultFactory;
import support.ContextSupport;

public abstract class InjectableFragment extends o_2 implements HiltComponentManager {
    public ViewComponentManager$FragmentContextWrapper fragmentContext;
    public boolean contextAttached;
    public volatile f_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injectionDone = false;

    public InjectableFragment() {
        super();
    }

    @Override
    public final void E(Activity activity) {
        P_3 = true;
        ViewComponentManager$FragmentContextWrapper fragmentContext = this.fragmentContext;
        // Passes on the first attach; after that the activity under the wrapper must be the same
        // one, else this throws.
        Preconditions.checkState(
                fragmentContext == null
                        || f_2.b(fragmentContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        // Creates the wrapper before component() is called, which keeps the component tied to the
        // current context.
        ensureContextWrapper();
        // The flag stops a second pass when both attach callbacks run.
        if (!injectionDone) {
            injectionDone = true;
            // Nothing is injected here; the component and the fragment are only cast.
            HiltComponentHolder holder = (HiltComponentHolder) component();
            AuthRegisterFragment fragment = (AuthRegisterFragment) this;
        }
    }

    @Override
    public final void F(Context context) {
        super.F(context);
        ensureContextWrapper();
        if (!injectionDone) {
            injectionDone = true;
            // Nothing is injected here; the component and the fragment are only cast.
            HiltComponentHolder holder = (HiltComponentHolder) component();
            AuthRegisterFragment fragment = (AuthRegisterFragment) this;
        }
    }

    @Override
    public final LayoutInflater L(Bundle savedInstanceState) {
        LayoutInflater inflater = super.L(savedInstanceState);
        // The inflater gets its own wrapper, so views inflated through it see the fragment's
        // context.
        return inflater.cloneInContext(
                new ViewComponentManager$FragmentContextWrapper(
                        inflater, this));
    }

    public final void ensureContextWrapper() {
        if (fragmentContext == null) {
            fragmentContext = new ViewComponentManager$FragmentContextWrapper(
                    super.s(), this);
            // Recorded when the wrapper is first made; s() uses it later to tell whether a wrapper
            // may still be handed out.
            contextAttached = ContextSupport.isEnabled(super.s());
        }
    }

    @Override
    public final Object component() {
        // Double-checked lock on a volatile field builds the manager once even when several
        // threads call this.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new f_2(this);
                }
            }
        }
        return componentManager.f();
    }

    @Override
    public final N_2.b_2 i() {
        return HiltDefaultFactory.create(this, super.i());
    }

    @Override
    public final Context s() {
        // Returns null only when there is no base context and none was recorded at attach time;
        // otherwise the wrapper is returned.
        if (super.s() == null && !contextAttached) {
            return null;
        }
        ensureContextWrapper();
        return fragmentContext;
    }

    public InjectableFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
