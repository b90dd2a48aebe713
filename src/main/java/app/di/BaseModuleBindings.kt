package app.di

import dagger.internal.Provider

/** The view-model component (Hilt's view-model component): the view models by their classes. */
abstract class BaseModuleBindings {
    abstract fun getProviderMap(): Map<Class<*>, Provider<Any>>
}
