/*
 * Forwards each received AuthStatus to InputCodeStatusBinder together with the binding's code
 * input view.
 */
package app.auth.twofactor

import status.AuthStatus
import status.InputCodeStatusBinder
import ui.binding.LanguageFormBinding

class CodeInputSyncCoroutine(
    private val binding: LanguageFormBinding
) {
    suspend fun emit(status: AuthStatus) {
        InputCodeStatusBinder.bind(binding.inputCode, status)
    }
}
