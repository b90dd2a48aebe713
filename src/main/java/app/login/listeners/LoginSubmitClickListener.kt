/*
 * Handles the login form's buttons: action 0 checks the email and password, publishes the error
 * message, field statuses and loading flag, and then starts a coroutine. Any other action only
 * toggles rememberState.
 */
package app.login.listeners

import android.view.View
import androidx.lifecycle.viewModelScope
import com.evlemex.feature_auth.R
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import common.ErrorMessage
import common.KeyboardHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import status.AuthStatus
import validation.isTooLong
import validation.isTooShort
import validation.isValidEmail

class LoginSubmitClickListener(
    private val fragment: AuthLoginFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
            if (action == 0) {
                fragment.activity?.let { KeyboardHelper.hideKeyboard(it) }
                // Focus is cleared before the status writes below. If a focus listener such as
                // PasswordFocusListener is attached, the change it fires comes first, so the ERROR
                // or INACTIVE values set here are the ones that remain.
                fragment.binding?.apply {
                    inputPassword.clearFocus()
                    inputEmail.clearFocus()
                }
                fragment.viewModel.apply {
                    val login = email.value
                    val loginStatus = login.isValidEmail
                    val password = password.value
                    val passwordValid = !password.isTooShort && !password.isTooLong

                    // Only one message is chosen. For example, a bad email with a good password
                    // gives error_invalid_email, and two bad fields give fill_in_all_fields. When
                    // both fields are valid no branch matches, so errorState keeps its previous
                    // value.
                    when {
                        !loginStatus && !passwordValid -> errorState.update { ErrorMessage.Resource(R.string.fill_in_all_fields) }
                        !loginStatus -> errorState.update { ErrorMessage.Resource(R.string.error_invalid_email) }
                        !passwordValid -> when {
                            password.isTooShort -> errorState.update {
                                ErrorMessage.Resource(
                                    R.string.password_too_short,
                                    6
                                )
                            }
                            password.isTooLong -> errorState.update {
                                ErrorMessage.Resource(
                                    R.string.password_too_long,
                                    24
                                )
                            }
                        }
                    }


                    // loadingState is true only when both checks pass, and the branch at the end
                    // reads it to choose between loginUser and onSignInClick.
                    loadingState.update { loginStatus && passwordValid }

                    if (!loginStatus)
                        emailStatus.update { AuthStatus.ERROR }
                    else
                        emailStatus.update { AuthStatus.INACTIVE }

                    if (!passwordValid)
                        passwordStatus.update { AuthStatus.ERROR }
                    else
                        passwordStatus.update { AuthStatus.INACTIVE }

                    // Valid input runs the login on the IO dispatcher; invalid input sends the
                    // sign-in click event on the default scope context.
                    if (loadingState.value)
                        // this@apply is the view model itself, passed to the call running in its
                        // own scope.
                        viewModelScope.launch(Dispatchers.IO) { loginUser(this@apply) }
                    else
                        viewModelScope.launch { onSignInClick(this@apply) }
                }

            } else {

                fragment.viewModel.rememberState.update { !it }

            }
    }
}
