/*
 * Copies the password field's text into the view model after every edit, and marks the password
 * status ACTIVE only when the new text differs from the stored value.
 */
package auth.register.ui

import android.text.Editable
import android.text.TextWatcher
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import status.AuthStatus

class PasswordTextWatcher(
    val fragment: AuthRegisterFragment,
) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        val viewModel = fragment.viewModel
        val newValue = editable.toString()
        // An unchanged value, such as a repeated callback, keeps whatever status was already set,
        // for example ERROR after a failed submit.
        if (viewModel.passwordState.value != newValue) {
            viewModel.passwordStatus.value = AuthStatus.ACTIVE
        }
        viewModel.passwordState.value = newValue
    }
}
