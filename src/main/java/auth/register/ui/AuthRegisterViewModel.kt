package auth.register.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.recaptcha.domain.RecaptchaError
import auth.usecases.RegisterNewUserUseCase
import common.ErrorMessage
import errors.NetworkError
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mapping.NetworkErrorMapper
import status.AuthStatus
import utils.LanguageUtils
import validation.ValidationErrorMapper

/** The registration screen's state: the form, the agreement to the terms, the request. */
class AuthRegisterViewModel(val registerNewUserUseCase: RegisterNewUserUseCase) : ViewModel() {

    /** The agreement to the terms: asked for (missing at submit), given, not given. */
    enum class AuthViewModelRegisterState { REQUIRED, AGREED, NOT_AGREED }

    val emailState = MutableStateFlow("")
    val email = emailState.asStateFlow()
    val emailStatus = MutableStateFlow(AuthStatus.INACTIVE)

    val passwordState = MutableStateFlow("")
    val password = passwordState.asStateFlow()
    val passwordStatus = MutableStateFlow(AuthStatus.INACTIVE)
    val passwordVisible = MutableStateFlow(false)

    val promoCode = MutableStateFlow("")

    val agreement = MutableStateFlow(AuthViewModelRegisterState.NOT_AGREED)

    /** True while the registration request runs. */
    val loading = MutableStateFlow(false)

    val errorMessage = MutableStateFlow<ErrorMessage?>(null)

    /** A refused form or a failed request (the screen hides the keyboard). */
    val registerRequested = Channel<Unit>()

    /** The user is registered and signed in. */
    val registered = Channel<Unit>()

    /** The agreement's check box: gives or takes back the agreement. */
    fun toggleAgreement() {
        agreement.update { if (it == AuthViewModelRegisterState.AGREED) AuthViewModelRegisterState.NOT_AGREED else AuthViewModelRegisterState.AGREED }
    }

    suspend fun showValidationError() = RegisterUserStep(this)

    suspend fun sendRegisterRequest() {
        registerNewUserUseCase.execute(
            emailState.value, passwordState.value, LanguageUtils.getAppLang(), promoCode.value,
            onSuccess = { viewModelScope.launch { registered.send(Unit) } },
            onError = { error ->
                loading.value = false
                viewModelScope.launch { registerRequested.send(Unit) }
                when (error) {
                    is NetworkError -> errorMessage.value = NetworkErrorMapper.map(error, false)
                    is RecaptchaError -> errorMessage.value = ValidationErrorMapper.map(error)
                }
            },
        )
    }
}
