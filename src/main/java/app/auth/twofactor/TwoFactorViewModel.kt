/*
 * Holds the two-factor screen's state as mutable flows paired with read-only views, plus two event
 * channels. Other classes in this package write the mutable fields directly, while observers read
 * the read-only ones.
 */
package app.auth.twofactor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import auth.usecases.LoginUseCase
import status.AuthStatus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import common.ErrorMessage

class TwoFactorViewModel(
    val savedStateHandle: SavedStateHandle,
    val loginUseCase: LoginUseCase
) : ViewModel() {
    val code = MutableStateFlow("")
    val codeFlow = code.asStateFlow()

    val status = MutableStateFlow(AuthStatus.INACTIVE)
    val statusFlow = status.asStateFlow()

    val loading = MutableStateFlow(false)
    val loadingFlow = loading.asStateFlow()

    val errorState = MutableStateFlow<ErrorMessage?>(null)
    val errorStateFlow = errorState.asStateFlow()

    /**
     * Rendezvous channels: each send suspends until a collector receives it, and each event
     * reaches only one collector.
     */
    val hideKeyboardEvents = Channel<Unit>()
    val hideKeyboardEventsFlow = hideKeyboardEvents.receiveAsFlow()

    val successEvents = Channel<Unit>()
    val successEventsFlow = successEvents.receiveAsFlow()
}
