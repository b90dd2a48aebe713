/*
 * Signals a failed login through the view model's keyboard-hiding channel.
 */
package app.auth.twofactor

class LoginFailureEmitter(
    private val viewModel: TwoFactorViewModel
) {
    suspend fun emit() {
        viewModel.hideKeyboardEvents.send(Unit)
    }
}
