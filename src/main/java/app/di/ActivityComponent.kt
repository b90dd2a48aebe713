/*
 * Wires the auth screens to their view models in the shape Hilt's runtime expects. A fragment asks
 * this component for a fragment-component builder. The resulting ScreenComponent hands Hilt's
 * view-model factory the key map and a ViewModelBuilder. Each build of that builder makes a
 * ModuleBindings from the retained component's application component and the screen's
 * SavedStateHandle. The classes keyed in viewModelKeys are the ones handed to that factory.
 */
package app.di

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import app.auth.twofactor.TwoFactorViewModel
import app.login.email.EmailLogin
import app.login.listeners.AuthLoginFragmentInjector
import app.login.listeners.LoginViewModel
import app.recover.RecoverPasswordViewModel
import app.session.SessionRepository
import auth.register.ui.AuthRegisterViewModel
import auth.register.ui.AuthRegisterFragmentInjector
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap

/**
 * The auth host's component (Hilt's activity component): it builds the screens' components, through
 * which Hilt's default view-model factory makes their view models with [ModuleBindings].
 */
class ActivityComponent(val retainedComponent: RetainedComponent) :
    GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {

    /** The view models that [ModuleBindings] makes. */
    val viewModelKeys: Map<Class<*>, Boolean> = LazyClassKeyMap.of(
        listOf(EmailLogin::class.java, LoginViewModel::class.java, RecoverPasswordViewModel::class.java,
            AuthRegisterViewModel::class.java, TwoFactorViewModel::class.java, SessionRepository::class.java)
            .associate { it.name to true }
    )

    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        // The fragment is ignored: every screen gets the same kind of component, so nothing
        // depends on which fragment asks.
        override fun fragment(fragment: Fragment) = this

        override fun build(): FragmentComponent = ScreenComponent()
    }

    /** A screen's component (Hilt's fragment component). */
    inner class ScreenComponent : FragmentComponent, GeneratedComponent, DefaultViewModelFactories.FragmentEntryPoint,
        AuthLoginFragmentInjector, AuthRegisterFragmentInjector {
        /**
         * Each call gets its own ViewModelBuilder, so saved state set on one builder doesn't carry
         * over into another.
         */
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, ViewModelBuilder())
    }

    /** Makes the view-model component of one view model, with its screen's saved state (its arguments). */
    inner class ViewModelBuilder : ViewModelComponentBuilder {
        private var savedStateHandle: SavedStateHandle? = null

        /**
         * Returns the builder itself, so Hilt can chain savedStateHandle(...) before build().
         */
        override fun savedStateHandle(handle: SavedStateHandle) = apply { savedStateHandle = handle }

        /**
         * The lifecycle is dropped; the components made here keep no reference to it.
         */
        override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle) = this

        /**
         * build must follow savedStateHandle; otherwise the !! throws a NullPointerException.
         */
        override fun build(): ViewModelComponent =
            ModuleBindings(retainedComponent.component, retainedComponent, savedStateHandle!!)
    }
}
