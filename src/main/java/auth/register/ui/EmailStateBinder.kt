/*
 * Hands the given status and the email input to InputCodeStatusBinder.bind, which does all the
 * work.
 */
package auth.register.ui

import ui.binding.ProfileFormBinding
import status.AuthStatus
import status.InputCodeStatusBinder

fun EmailStateBinder(value: AuthStatus, binding: ProfileFormBinding) {
    InputCodeStatusBinder.bind(binding.inputEmail, value)
}
