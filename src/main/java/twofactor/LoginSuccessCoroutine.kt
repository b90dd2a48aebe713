package twofactor

import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import helpers.FragmentHelper

/** The login went through: leaves the auth screens. */
class LoginSuccessCoroutine(private val fragment: AuthTwoFactorFragment) {
    suspend fun emit(event: Unit) {
        fragment.activity?.let { FragmentHelper.openMainScreen(it) }
    }
}
