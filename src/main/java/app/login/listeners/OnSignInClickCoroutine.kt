package app.login.listeners

// Body of the coroutine launched on sign-in click.
internal suspend fun onSignInClick(viewModel: LoginViewModel) {
    viewModel.apply {
        // Suspends until a collector receives the event, because the channel has no buffer.
        hideKeyboardEvents.send(Unit)
    }
}
