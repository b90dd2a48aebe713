/*
 * Supplies Hilt's view-model factory with the providers a subclass lists in getProviderMap, and
 * with no assisted factories.
 */
package app.di

import androidx.lifecycle.ViewModel
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.Provider

/** The view-model component (Hilt's view-model component): the view models by their classes. */
abstract class BaseModuleBindings : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    abstract fun getProviderMap(): Map<Class<*>, Provider<Any>>

    /**
     * The unchecked cast only retypes the map; each provider is expected to give a ViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getHiltViewModelMap() = getProviderMap() as Map<Class<*>, javax.inject.Provider<ViewModel>>

    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}
