/*
 * Checks the entered email, then runs the recovery use case on Dispatchers.IO. Loading, field
 * status and error are published through state flows, and success goes out as one event on the
 * recovered channel. Errors are split by type: network and reCAPTCHA errors each go through their
 * own mapper.
 */
package app.recover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.recaptcha.domain.RecaptchaError
import auth.usecases.RecoverUserPasswordUseCase
import com.evlemex.R
import common.ErrorMessage
import errors.NetworkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import mapping.NetworkErrorMapper
import status.AuthStatus
import utils.LanguageUtils
import validation.ValidationErrorMapper
import validation.isValidEmail

/** The password-recovery screen's state: the email, the request, its answer. */
class RecoverPasswordViewModel(val recoverUserPasswordUseCase: RecoverUserPasswordUseCase) : ViewModel() {
    val email = MutableStateFlow("")
    val emailStatus = MutableStateFlow(AuthStatus.INACTIVE)
    val loading = MutableStateFlow(false)
    val errorState = MutableStateFlow<ErrorMessage?>(null)

    /** The instructions were sent. */
    val recovered = Channel<Unit>()

    /** Asks for the recovery of the account of [email], if it is an email address. */
    fun recover() {
        val valid = email.value.isValidEmail
        emailStatus.value = if (valid) AuthStatus.INACTIVE else AuthStatus.ERROR
        // An invalid address shows the invalid-email message; a valid one clears any earlier error
        // before the request.
        errorState.value = if (valid) null else ErrorMessage.Resource(R.string.error_invalid_email)
        if (!valid) return
        // Set before the launch, so the screen shows loading at once.
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            // Both callbacks clear loading; an error of neither handled type leaves errorState
            // unchanged.
            recoverUserPasswordUseCase.execute(
                email.value, LanguageUtils.getAppLang(),
                onSuccess = {
                    loading.value = false
                    viewModelScope.launch { recovered.send(Unit) }
                },
                onError = { error ->
                    loading.value = false
                    when (error) {
                        is NetworkError -> errorState.value = NetworkErrorMapper.map(error, false)
                        is RecaptchaError -> errorState.value = ValidationErrorMapper.map(error)
                    }
                },
            )
        }
    }
}
