/*
 * On a tap, hides the soft keyboard when the fragment still has an activity, drops focus from the
 * email, password and promo code fields, and closes the language picker's list if it is open.
 */
package auth.register.ui

import android.view.View
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import common.KeyboardHelper
import ui.binding.ProfileFormBinding

class ClearFocusClickListener(
    val fragment: AuthRegisterFragment,
    val binding: ProfileFormBinding,
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.activity?.let {
            KeyboardHelper.hideKeyboard(it)
        }

        binding.inputEmail.clearFocus()
        binding.inputPassword.clearFocus()
        binding.inputPromoCode.clearFocus()

        if (binding.languagePicker.isListVisible()) {
            binding.languagePicker.hideList()
        }
    }
}
