package com.evlemex.activities

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import app.di.ActivityComponent
import app.di.AppComponentHolder
import com.evlemex.R
import core.OnBackPressedHandler
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import ui.BaseActivity

/**
 * The auth host: shows the auth screens in the app's language, from the one that the launchScreen extra
 * names ("intro", the default, "login" or "register"); the shown screen handles Back first. Its
 * component makes the screens' view models.
 */
class MainActivity : BaseActivity(), GeneratedComponentManagerHolder {
    private val component by lazy { ActivityComponent(AppComponentHolder.getComponent().createFactory().build()) }

    private val navHost: NavHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.auth_nav_host) as NavHostFragment

    override fun componentManager() = GeneratedComponentManager<Any> { component }

    override fun generatedComponent(): Any = component

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        val navController = navHost.navController
        val graph = navController.navInflater.inflate(R.navigation.nav_auth)
        graph.setStartDestination(
            when (intent.getStringExtra(LAUNCH_SCREEN)) {
                "login" -> R.id.authLoginFragment
                "register" -> R.id.authRegisterFragment
                else -> R.id.introWelcomeByLoginFragment
            }
        )
        navController.setGraph(graph, null)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val screen = navHost.childFragmentManager.primaryNavigationFragment
        if ((screen as? OnBackPressedHandler)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        const val LAUNCH_SCREEN = "launchScreen"
    }
}
