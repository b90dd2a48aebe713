/*
 * Holds the login screen state. Each MutableStateFlow is paired with a read-only StateFlow for the
 * UI, and three Channels exposed through receiveAsFlow carry one-shot events. loginUser and
 * onSignInClick read and write these mutable fields directly.
 */
package app.login.listeners

import androidx.lifecycle.ViewModel
import credentials.LoginCredentials
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import status.AuthStatus
import common.ErrorMessage
import auth.usecases.LoginUseCase

class LoginViewModel(
    val loginUseCase: LoginUseCase,
) : ViewModel() {
    /**
     * Starts empty. loginUser sends it as the username and copies it into the verification
     * credentials.
     */
    val emailState = MutableStateFlow("")
    val email = emailState.asStateFlow()

    val emailStatus = MutableStateFlow(AuthStatus.INACTIVE)
    val emailStatusFlow = emailStatus.asStateFlow()

    val passwordState = MutableStateFlow("")
    val password = passwordState.asStateFlow()

    val passwordStatus = MutableStateFlow(AuthStatus.INACTIVE)
    val passwordStatusFlow = passwordStatus.asStateFlow()

    val passwordVisibleState = MutableStateFlow(false)
    val passwordVisible = passwordVisibleState.asStateFlow()

    /**
     * This flag, not passwordVisibleState, is what the login request and credentials read.
     */
    val rememberState = MutableStateFlow(false)
    val rememberFlow = rememberState.asStateFlow()

    /**
     * loginUser sets this back to false on verification and on error, but not on success.
     */
    val loadingState = MutableStateFlow(false)

    @Suppress("MemberVisibilityCanBePrivate")
    val isLoading = loadingState.asStateFlow()

    /**
     * Null means no error is shown. loginUser fills it through the error mappers.
     */
    val errorState = MutableStateFlow<ErrorMessage?>(null)

    val error = errorState.asStateFlow()

    /**
     * With receiveAsFlow, each event reaches only one collector. While nobody collects, send
     * suspends the sender.
     */
    val hideKeyboardEvents = Channel<Unit>()
    val hideKeyboardEventsFlow = hideKeyboardEvents.receiveAsFlow()

    /**
     * Carries the credentials that loginUser builds when the login needs verification.
     */
    val credentialsEvents = Channel<LoginCredentials>()
    val credentialsEventsFlow = credentialsEvents.receiveAsFlow()

    @Suppress("MemberVisibilityCanBePrivate")
    val successEvents = Channel<Unit>()
    val successEventsFlow = successEvents.receiveAsFlow()
}
