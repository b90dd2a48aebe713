package app.di

import android.app.Application
import app.modules.AppModule
import com.lorderex.broker.App

/** The application's component, made once for the running application (Hilt's application component manager). */
object AppComponentHolder {
    private var component: AppComponent? = null

    @JvmStatic
    fun getComponent(): AppComponent {
        val application = App.getContext() as Application
        return component?.takeIf { it.module.context === application }
            ?: AppComponent(AppModule(application)).also { component = it }
    }

    /** Hilt's FragmentGetContextFix over this component's flags: the fix is off unless a flag turns it on. */
    @JvmStatic
    fun isFragmentGetContextFixDisabled(): Boolean =
        getComponent().featureFlags.let { it.isEmpty() || it.first() == true }
}
