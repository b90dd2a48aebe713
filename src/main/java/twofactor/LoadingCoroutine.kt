package twofactor

import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment

/** Locks the code field and shows the button busy while the login runs. */
class LoadingCoroutine(private val fragment: AuthTwoFactorFragment) {
    suspend fun emit(loading: Boolean) {
        fragment.binding?.apply {
            inputCode.isEnabled = !loading
            submitButton.setLoading(loading)
        }
    }
}
