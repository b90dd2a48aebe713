/*
 * Mirrors each edit of the code field into the view model's code flow, and marks status ACTIVE
 * when the text changes.
 */
package app.auth.twofactor

import android.text.Editable
import android.text.TextWatcher
import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import status.AuthStatus

class TwoFactorCodeWatcher(
    private val fragment: AuthTwoFactorFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        val viewModel = fragment.viewModel
        val text = editable.toString()
        // The check runs before code is updated, so writing identical text back into the field
        // leaves status as it was.
        if (viewModel.code.value != text) viewModel.status.value =
            AuthStatus.ACTIVE /* if the text is even a little different */
        viewModel.code.value = text
    }
}
