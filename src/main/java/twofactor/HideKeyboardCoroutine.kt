package twofactor

import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import common.KeyboardHelper

/** A refused code (or a failed login): hides the keyboard so the error shows. */
class HideKeyboardCoroutine(private val fragment: AuthTwoFactorFragment) {
    suspend fun emit(event: Unit) {
        fragment.context?.let { KeyboardHelper.hideKeyboard(it) }
    }
}
