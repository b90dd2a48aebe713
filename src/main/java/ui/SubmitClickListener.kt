/*
 * Submits the two-factor code: hides the keyboard, checks the view model's code, then either runs
 * the login off the main thread or marks the field and emits the error.
 */
package ui

import android.view.View
import androidx.lifecycle.viewModelScope
import app.auth.twofactor.LoginUserCoroutine
import app.auth.twofactor.SignInClickEmitter
import com.evlemex.R
import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import common.ErrorMessage
import common.KeyboardHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import status.AuthStatus

/**
 * The two-factor screen's submit ([action] 9): an empty code is refused; otherwise the login is sent
 * again with the code.
 */
class SubmitClickListener(private val fragment: AuthTwoFactorFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.let { KeyboardHelper.hideKeyboard(it) }
        fragment.binding?.inputCode?.clearFocus()
        fragment.viewModel.apply {
            // A code of only spaces counts as empty.
            val valid = code.value.isNotBlank()
            if (!valid) errorState.value = ErrorMessage.Resource(R.string.fill_in_all_fields)
            // This runs after clearFocus, whose focus listener marks the field idle, so an empty
            // code still ends up marked as an error.
            status.value = if (valid) AuthStatus.INACTIVE else AuthStatus.ERROR
            loading.value = valid
            if (valid)
                // this@apply is the view model, which is handed to the login run.
                viewModelScope.launch(Dispatchers.IO) { LoginUserCoroutine(this@apply).run() }
            else
                viewModelScope.launch { SignInClickEmitter(this@apply).emit() }
        }
    }
}
