/*
 * Supplies the objects for one feature scope, looked up by class name: six ScopedProviders switch
 * on an index to build login, password recovery, registration and two-factor view models, an email
 * login and a session repository. These providers are not cached, so each get() creates a new
 * instance. The repositories, network and analytics passed in come from the component's cached
 * providers and are shared. The providers are created before the init block stores the component
 * and saved state, so get() should only run after construction.
 */
package app.di

import androidx.lifecycle.SavedStateHandle
import app.auth.twofactor.TwoFactorViewModel
import app.login.email.EmailLogin
import app.login.listeners.LoginViewModel
import app.recover.RecoverPasswordViewModel
import app.session.SessionRepository
import auth.register.ui.AuthRegisterViewModel
import auth.usecases.LoginUseCase
import auth.usecases.RecoverUserPasswordUseCase
import auth.usecases.RegisterNewUserUseCase
import dagger.internal.LazyClassKeyMap
import dagger.internal.MapBuilder
import dagger.internal.Provider

class ModuleBindings(
    component: AppComponent,
    retainedComponent: RetainedComponent,
    savedStateHandle: SavedStateHandle,
) : BaseModuleBindings() {
    val component: AppComponent
    val savedStateHandle: SavedStateHandle

    class ScopedProvider<T> : Provider<T> {
        val component: AppComponent
        val index: Int
        val bindings: ModuleBindings

        constructor(component: AppComponent, bindings: ModuleBindings, index: Int) {
            this.component = component
            this.bindings = bindings
            this.index = index
        }

        /**
         * Indexes 1 and 4 both call createLoginUseCase, so a login view model and a two-factor
         * view model each get their own LoginUseCase over the same shared dependencies.
         */
        override fun get(): T {
            return when (index) {
                0 -> EmailLogin(component.accountProvider.get())
                1 -> LoginViewModel(bindings.createLoginUseCase())
                2 -> {
                    val appComponent = bindings.component
                    RecoverPasswordViewModel(
                        RecoverUserPasswordUseCase(
                            appComponent.recaptchaProvider.get(),
                            appComponent.networkProvider.get(),
                            appComponent.analyticsProvider.get(),
                        )
                    )
                }
                3 -> {
                    val appComponent = bindings.component
                    AuthRegisterViewModel(
                        RegisterNewUserUseCase(
                            appComponent.recaptchaProvider.get(),
                            appComponent.networkProvider.get(),
                            appComponent.accountProvider.get(),
                            appComponent.analyticsProvider.get(),
                        )
                    )
                }
                // The two-factor view model also receives the scope's SavedStateHandle, the only
                // binding here that uses it.
                4 -> TwoFactorViewModel(bindings.savedStateHandle, bindings.createLoginUseCase())
                5 -> SessionRepository(component.accountProvider.get())
                else -> throw AssertionError(index)
            } as T
        }
    }

    /**
     * Builds a new use case on every call; nothing is cached at this level.
     */
    fun createLoginUseCase() : LoginUseCase =
        LoginUseCase(
            component.recaptchaProvider.get(),
            component.networkProvider.get(),
            component.accountProvider.get(),
            component.analyticsProvider.get(),
        )

    val emailProvider = ScopedProvider<Any>(component, this, 0)
    val loginProvider = ScopedProvider<Any>(component, this, 1)
    val recoveryProvider = ScopedProvider<Any>(component, this, 2)
    val registerProvider = ScopedProvider<Any>(component, this, 3)
    val twoFactorProvider = ScopedProvider<Any>(component, this, 4)
    val sessionProvider = ScopedProvider<Any>(component, this, 5)

    override fun getProviderMap(): Map<Class<*>, Provider<Any>> {
        // Capacity 6 matches the six providers below. Keys are fully qualified class names rather
        // than Class objects, and LazyClassKeyMap lets callers look providers up by Class through
        // those names.
        val mapBuilder = MapBuilder.newMapBuilder<String, ScopedProvider<Any>>(6)

        mapBuilder.put(EmailLogin::class.java.name, emailProvider)
        mapBuilder.put(LoginViewModel::class.java.name, loginProvider)
        mapBuilder.put(RecoverPasswordViewModel::class.java.name, recoveryProvider)
        mapBuilder.put(AuthRegisterViewModel::class.java.name, registerProvider)
        mapBuilder.put(TwoFactorViewModel::class.java.name, twoFactorProvider)
        mapBuilder.put(SessionRepository::class.java.name, sessionProvider)

        return LazyClassKeyMap.of(mapBuilder.build())
    }

    init {
        this.component = component
        this.savedStateHandle = savedStateHandle
    }

    object Constants {
        const val DEFAULT = 0
    }
}
