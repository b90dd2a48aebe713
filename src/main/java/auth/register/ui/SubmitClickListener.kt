/*
 * Handles two taps on the register form, chosen by kind. With kind 0 it hides the keyboard, then
 * validates the email, the password length and the agreement. It writes one error message, the
 * field statuses and the loading flag, then launches either the register request on the IO
 * dispatcher or showValidationError. Any other kind flips passwordVisible.
 */
package auth.register.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import com.evlemex.R
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import common.ErrorMessage
import common.KeyboardHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import auth.register.ui.AuthRegisterViewModel.AuthViewModelRegisterState
import status.AuthStatus
import validation.isTooLong
import validation.isTooShort
import validation.isValidEmail

class SubmitClickListener(
    val fragment: AuthRegisterFragment,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                fragment.activity?.let {
                    KeyboardHelper.hideKeyboard(it)
                }
        val viewModel = fragment.viewModel
        val email = viewModel.email.value
        val isEmailValid = email.isValidEmail
        val password = viewModel.password.value
        val isPasswordValid = !password.isTooShort && !password.isTooLong
        val accepted = viewModel.agreement.value == AuthViewModelRegisterState.AGREED

        val errorMessageState = viewModel.errorMessage
        when {
            // && binds tighter than ||, so a missing agreement always gives fill_in_all_fields,
            // and so do two invalid fields. For example, a valid email, a short password and an
            // accepted agreement fall through to the password branch.
            !isEmailValid && !isPasswordValid || !accepted ->
                errorMessageState.value = ErrorMessage.Resource(R.string.fill_in_all_fields)
            !isEmailValid ->
                errorMessageState.value = ErrorMessage.Resource(R.string.error_invalid_email)
            !isPasswordValid -> {
                val pwd = viewModel.password.value
                // isPasswordValid is false only when one of these two checks is true, so one of
                // the two messages is always written.
                when {
                    // too short: the message takes the minimum length
                    pwd.isTooShort ->
                        errorMessageState.value = ErrorMessage.Resource(
                            R.string.password_too_short,
                            6,
                        )
                    // too long: the message takes the maximum length
                    pwd.isTooLong ->
                        errorMessageState.value = ErrorMessage.Resource(
                            R.string.password_too_long,
                            24,
                        )
                }
            }
        }

        // loading is written before being read below, so the launch decision uses this pass's
        // result.
        viewModel.loading.value = isEmailValid && isPasswordValid && accepted
        // Valid fields drop back to INACTIVE and invalid ones show ERROR, whichever single message
        // was chosen above.
        viewModel.emailStatus.value = if (isEmailValid) AuthStatus.INACTIVE else AuthStatus.ERROR
        viewModel.passwordStatus.value = if (isPasswordValid) AuthStatus.INACTIVE else AuthStatus.ERROR
        // An accepted agreement is left untouched; only a missing one is raised to REQUIRED.
        if (!accepted) {
            viewModel.agreement.value = AuthViewModelRegisterState.REQUIRED
        }

        if (viewModel.loading.value) {
            // The request runs on Dispatchers.IO inside viewModelScope, so it is cancelled when
            // the view model is cleared.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.sendRegisterRequest()
            }
        } else {
            // showValidationError runs on viewModelScope's default main dispatcher.
            viewModel.viewModelScope.launch {
                viewModel.showValidationError()
            }
        }
            }
            else -> fragment.viewModel.passwordVisible.update { !it }
        }
    }
}
