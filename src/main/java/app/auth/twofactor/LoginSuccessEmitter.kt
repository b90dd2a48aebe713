/*
 * Sends one Unit on successEvents, suspending until a collector receives it.
 */
package app.auth.twofactor

class LoginSuccessEmitter(
    private val viewModel: TwoFactorViewModel
) {
    suspend fun emit() {
        viewModel.successEvents.send(Unit)
    }
}
