/*
 * Runs one login request with the view model's current email, password, remember flag and app
 * language, and routes its result back into the view model. Success emits a success event. A
 * required verification clears loading and emits the credentials. An error clears loading, asks
 * for the keyboard to be hidden and sets the error message.
 */
package app.login.listeners

import androidx.lifecycle.viewModelScope
import app.recaptcha.domain.RecaptchaError
import credentials.LoginCredentials
import errors.NetworkError
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import utils.LanguageUtils
import mapping.NetworkErrorMapper
import validation.ValidationErrorMapper

// Body of the coroutine that runs the login request.
internal suspend fun loginUser(viewModel: LoginViewModel) {
    viewModel.loginUseCase(
        username = viewModel.emailState.value,
        password = viewModel.passwordState.value,
        rememberMe = viewModel.rememberState.value,
        lang = LanguageUtils.getAppLang(),
        onSuccess = {
            viewModel.apply {
                // The channels use default rendezvous capacity, so send suspends until a collector
                // takes the event. Launching it in viewModelScope keeps the callback from waiting
                // on it.
                viewModelScope.launch {
                    successEvents.send(Unit)
                }
            }
        },
        onVerificationRequired = {
            viewModel.apply {
                loadingState.update { false }
                // The values are read again from the state flows when the callback runs, so edits
                // made while the request was in flight end up in these credentials.
                val credentials = LoginCredentials(
                    login = emailState.value,
                    password = passwordState.value,
                    remember = rememberState.value,
                )
                viewModelScope.launch {
                    credentialsEvents.send(credentials)
                }
            }
        },
        onError = { error ->
            viewModel.apply {
                loadingState.update { false }
                viewModelScope.launch {
                    hideKeyboardEvents.send(Unit)
                }
                // Any other error type leaves errorState unchanged; only loading and the keyboard
                // are reset.
                when (error) {
                    is NetworkError -> errorState.update { NetworkErrorMapper.map(error, false) }
                    is RecaptchaError -> errorState.update { ValidationErrorMapper.map(error) }
                }
            }
        },
    )
}
