/*
 * Shows or hides the form's error label based on a nullable ErrorMessage, resolving its text
 * through the fragment's context.
 */
package app.auth.twofactor

import android.view.View
import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import common.ErrorMessage
import ui.binding.LanguageFormBinding

class ErrorLabelCoroutine(
    private val binding: LanguageFormBinding,
    private val fragment: AuthTwoFactorFragment
) {
    suspend fun emit(message: ErrorMessage?) {
        // Null means there is no error: the label is only hidden, and its previous text stays set.
        if (message == null) {
            binding.errorText.visibility = View.GONE
        } else {
            binding.errorText.text = message.toText(fragment.requireContext())
            binding.errorText.visibility = View.VISIBLE
        }
    }
}
