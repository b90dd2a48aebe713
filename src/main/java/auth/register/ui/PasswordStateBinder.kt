/*
 * Hands the given status and the password input to InputCodeStatusBinder.bind, which does all the
 * work.
 */
package auth.register.ui

import ui.binding.ProfileFormBinding
import status.AuthStatus
import status.InputCodeStatusBinder

fun PasswordStateBinder(value: AuthStatus, binding: ProfileFormBinding) {
    InputCodeStatusBinder.bind(binding.inputPassword, value)
}
