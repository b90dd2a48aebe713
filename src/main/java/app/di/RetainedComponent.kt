package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The component kept across a screen's configuration changes (Hilt's retained component). Its view-model
 * factory makes each view model through [ModuleBindings], by the view model's class, with the
 * SavedStateHandle of the screen that asks (its navigation arguments).
 */
class RetainedComponent(val component: AppComponent) {

    val viewModelFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val bindings = ModuleBindings(component, this@RetainedComponent, extras.createSavedStateHandle())
            val provider = bindings.getProviderMap()[modelClass]
                ?: throw IllegalArgumentException("No view model binding for ${modelClass.name}")
            return modelClass.cast(provider.get())
        }
    }
}
