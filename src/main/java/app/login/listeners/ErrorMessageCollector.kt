/*
 * Shows or hides the form's error text from a collected ErrorMessage: null hides it with GONE, so
 * it takes no layout space, while a message is resolved into text with the fragment's context and
 * made visible.
 */
package app.login.listeners

import android.view.View
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import common.ErrorMessage
import ui.binding.RegisterFormBinding

class ErrorMessageCollector(

    private val binding: RegisterFormBinding,
    private val fragment: AuthLoginFragment

) {
    suspend operator fun invoke(message: ErrorMessage?) {
        val errorView = binding.errorText
        if (message == null)
            errorView.visibility = View.GONE
        else {
            errorView.text = message.toText(fragment.requireContext())
            errorView.visibility = View.VISIBLE
        }
    }
}
