/*
 * Copies each edited password text into the view model's passwordState and first sets
 * passwordStatus to ACTIVE when the new text differs from the stored one.
 */
package app.login.listeners

import android.text.Editable
import android.text.TextWatcher
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import kotlinx.coroutines.flow.update
import status.AuthStatus

class PasswordTextWatcher(private val fragment: AuthLoginFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val password = s.toString()
        // a changed password resets the field's status to active
        if (fragment.viewModel.passwordState.value != password)
            fragment.viewModel.passwordStatus.update { AuthStatus.ACTIVE }
        // This store must follow the comparison; if it came first, both values would always match
        // and the status would stay unchanged.
        fragment.viewModel.passwordState.update { password }
    }
}
