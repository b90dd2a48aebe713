/*
 * Is a no-argument function object that navigates from the login screen to password recovery step
 * one with no arguments.
 */
package app.login.listeners

import com.evlemex.feature_auth.presentation.login.AuthLoginFragment

class NavigateToRecoveryAction(private val fragment: AuthLoginFragment):() -> kotlin.Unit{
    override fun invoke() {
        fragment.navController.navigate(com.evlemex.feature_auth.R.id.action_authLoginFragment_to_authPasswordRecoveryStepOneFragment, null)
    }
}
