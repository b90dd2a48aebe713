package app.auth.twofactor

class SignInClickEmitter(
    private val viewModel: TwoFactorViewModel
) {
    suspend fun emit() {
        // Shares the same keyboard channel as a failed login, so collectors cannot tell the two
        // apart.
        viewModel.hideKeyboardEvents.send(Unit)
    }
}
