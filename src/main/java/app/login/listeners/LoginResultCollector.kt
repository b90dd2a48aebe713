package app.login.listeners

import com.evlemex.feature_auth.R
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import model.LoginResult

class LoginResultCollector(private val fragment: AuthLoginFragment) {
    /**
     * Login, password and remember go into the bundle for the two-factor screen.
     */
    suspend operator fun invoke(loginResult: LoginResult) {
        loginResult.apply {
            fragment.navController.h(
                R.id.action_authLoginFragment_to_authTwoFactorFragment,
                LoginToTwoFactorAction(login, password, remember).toBundle()
            )
        }
    }
}
