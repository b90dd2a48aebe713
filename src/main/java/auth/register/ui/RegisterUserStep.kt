/*
 * Suspends until registerRequested accepts one Unit signal.
 */
package auth.register.ui

suspend fun RegisterUserStep(viewModel: AuthRegisterViewModel) {
    viewModel.registerRequested.send(Unit)
}
