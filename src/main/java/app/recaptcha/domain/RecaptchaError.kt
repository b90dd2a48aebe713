package app.recaptcha.domain

import results.AuthError

/** A reCAPTCHA failure: no token for the action, or no client at all. */
enum class RecaptchaError : AuthError {
    TOKEN,
    CLIENT,
}
