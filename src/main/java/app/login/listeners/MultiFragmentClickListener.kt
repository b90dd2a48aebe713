/*
 * Clears input focus on one of three auth screens. Action selects the screen: 0 is login, 1 is
 * recovery step one and any other value is two-factor. Each case hides the keyboard, clears its
 * inputs' focus and closes the language picker list.
 */
package app.login.listeners

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import com.evlemex.feature_auth.presentation.recoveryStepOne.AuthPasswordRecoveryStepOneFragment
import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import common.KeyboardHelper
import ui.binding.ContactFormBinding
import ui.binding.LanguageFormBinding
import ui.binding.RegisterFormBinding

class MultiFragmentClickListener(
    private val fragment: Fragment,
    private val binding: ViewDataBinding,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // The `as` casts throw ClassCastException if the fragment or binding does not
                // match the type that this action expects.
                val loginBinding = binding as RegisterFormBinding
                (fragment as AuthLoginFragment).activity?.let { KeyboardHelper.hideKeyboard(it) }

                loginBinding.apply {
                    inputEmail.clearFocus()
                    inputPassword.clearFocus()
                    // The list is hidden only when visible here and in the two-factor case, but
                    // the recovery case calls hideList unconditionally.
                    languagePicker.takeIf { it.isListVisible() }?.hideList()
                }
            }
            1 -> {
                val recoveryBinding = binding as ContactFormBinding
                (fragment as AuthPasswordRecoveryStepOneFragment).activity?.let { KeyboardHelper.hideKeyboard(it) }
                recoveryBinding.apply {
                    inputEmail.clearFocus()
                    languagePicker.hideList()
                }
            }
            else -> {
                val twoFactorBinding = binding as LanguageFormBinding
                (fragment as AuthTwoFactorFragment).activity?.let { KeyboardHelper.hideKeyboard(it) }

                twoFactorBinding.apply {
                    inputCode.clearFocus()
                    languagePicker.takeIf { it.isListVisible() }?.hideList()
                }
            }
        }
    }
}
