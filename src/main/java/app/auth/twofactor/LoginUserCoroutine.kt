/*
 * Runs the two-factor login. It reads the saved login, password and remember flag from the view
 * model's saved state, adds the app language and the typed code, and passes them all to the login
 * use case. Results come back through two callback classes. Success launches a success event.
 * Failure clears loading, launches a keyboard-hiding event and maps the error into errorState.
 */
package app.auth.twofactor

import androidx.lifecycle.viewModelScope
import app.recaptcha.domain.RecaptchaError
import errors.NetworkError
import kotlinx.coroutines.launch
import utils.LanguageUtils
import mapping.NetworkErrorMapper
import results.AuthError
import validation.ValidationErrorMapper

class LoginUserCoroutine(
    private val viewModel: TwoFactorViewModel
) {
    suspend fun run() {
        // Missing saved-state entries fall back to empty strings and false, so the use case still
        // runs instead of failing here.
        val login: String = viewModel.savedStateHandle["login"] ?: ""
        val password: String = viewModel.savedStateHandle["password"] ?: ""
        val rememberMe: Boolean =
            viewModel.savedStateHandle["remember"] ?: false
        val currentLanguage: String = LanguageUtils.getAppLang()
        val twoFactorCode: String = viewModel.code.value

        viewModel.loginUseCase(
            login,
            password,
            rememberMe,
            currentLanguage,
            twoFactorCode,
            onSuccess = LoginSuccessCallback(viewModel),
            onError = LoginErrorCallback(viewModel)
        )
    }

    class LoginSuccessCallback(private val viewModel: TwoFactorViewModel) : () -> Unit {
        override fun invoke() {
            // Channel send suspends, so the callback launches on viewModelScope to deliver the
            // success event.
            viewModel.viewModelScope.launch {
                LoginSuccessEmitter(viewModel).emit()
            }
        }
    }

    class LoginErrorCallback(private val viewModel: TwoFactorViewModel) : (AuthError) -> Unit {
        override fun invoke(authError: AuthError) {
            viewModel.loading.value = false
            viewModel.viewModelScope.launch {
                LoginFailureEmitter(viewModel).emit()
            }

            // Errors that are neither a NetworkError nor a RecaptchaError leave errorState
            // unchanged.
            when (authError) {
                is NetworkError -> {
                    viewModel.errorState.value =
                        NetworkErrorMapper.map(authError, false)
                }

                is RecaptchaError -> {
                    viewModel.errorState.value =
                        ValidationErrorMapper.map(authError)
                }
            }
        }
    }
}
