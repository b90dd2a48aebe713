package app.auth.twofactor

class LoginSuccessEmitter(
    private val viewModel: TwoFactorViewModel
) {
    suspend fun emit() {
        viewModel.toastEvents.send(Unit)
    }
}
