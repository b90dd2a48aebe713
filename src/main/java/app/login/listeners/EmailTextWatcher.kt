/*
 * Copies each edited email text into the view model's emailState and sets emailStatus to ACTIVE
 * when the new text differs from the stored value.
 */
package app.login.listeners

import android.text.Editable
import android.text.TextWatcher
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import kotlinx.coroutines.flow.update
import status.AuthStatus

class EmailTextWatcher(private val fragment: AuthLoginFragment):TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(s: Editable?) {
        val email = s.toString()
        // a changed email resets the field's status to active
        if (fragment.viewModel.emailState.value != email)
            fragment.viewModel.emailStatus.update { AuthStatus.ACTIVE }
        // The stored value is replaced only after the comparison above; swapping the two steps
        // would make the texts always equal, so the status would never be reset.
        fragment.viewModel.emailState.update { email }
    }
}
