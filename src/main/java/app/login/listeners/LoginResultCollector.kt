/*
 * Navigates from login to the two-factor screen and passes the login, password and remember values
 * from the collected credentials through LoginToTwoFactorAction's bundle.
 */
package app.login.listeners

import com.evlemex.feature_auth.R
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import credentials.LoginCredentials

class LoginResultCollector(private val fragment: AuthLoginFragment) {
    suspend operator fun invoke(loginResult: LoginCredentials) {
        loginResult.apply {
            fragment.navController.navigate(
                R.id.action_authLoginFragment_to_authTwoFactorFragment,
                LoginToTwoFactorAction(login, password, remember).toBundle()
            )
        }
    }
}
