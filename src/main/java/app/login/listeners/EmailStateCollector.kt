/*
 * Passes each collected AuthStatus to InputCodeStatusBinder so the email input on the register
 * form reflects it.
 */
package app.login.listeners

import status.AuthStatus
import status.InputCodeStatusBinder
import ui.binding.RegisterFormBinding

class EmailStateCollector(private val binding: RegisterFormBinding) {
    suspend operator fun invoke(status: AuthStatus) {
        InputCodeStatusBinder.bind(binding.inputEmail, status)
    }
}
