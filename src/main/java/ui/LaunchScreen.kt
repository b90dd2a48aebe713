package ui

/** The auth screen that the auth host opens first (its launchScreen extra). */
enum class LaunchScreen {
    INTRO,
    LOGIN,
    REGISTER,
}
