package app.recaptcha.domain

enum class RecaptchaAction2 {
    PASSWORD_RESET,
    LOGIN,
    SIGNUP,
}
