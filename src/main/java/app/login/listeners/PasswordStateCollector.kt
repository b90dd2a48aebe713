/*
 * Passes each collected AuthStatus to InputCodeStatusBinder so the password input on the register
 * form reflects it.
 */
package app.login.listeners

import status.AuthStatus
import status.InputCodeStatusBinder
import ui.binding.RegisterFormBinding

class PasswordStateCollector(private val binding: RegisterFormBinding) {
    suspend operator fun invoke(status: AuthStatus) {
        InputCodeStatusBinder.bind(binding.inputPassword, status)
    }
}
