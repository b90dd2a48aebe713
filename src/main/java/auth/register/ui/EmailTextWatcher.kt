/*
 * Copies the email field's text into the view model after every edit, and marks the email status
 * ACTIVE only when the new text differs from the stored value.
 */
package auth.register.ui

import android.text.Editable
import android.text.TextWatcher
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import status.AuthStatus

class EmailTextWatcher(
    val fragment: AuthRegisterFragment,
) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        val viewModel = fragment.viewModel
        val newValue = editable.toString()
        // Comparing before writing means a callback that repeats the stored text leaves the
        // current status, such as ERROR, in place.
        if (viewModel.emailState.value != newValue) {
            viewModel.emailStatus.value = AuthStatus.ACTIVE
        }
        viewModel.emailState.value = newValue
    }
}
