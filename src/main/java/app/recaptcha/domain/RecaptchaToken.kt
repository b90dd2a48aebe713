package app.recaptcha.domain

import results.AuthError

/** A reCAPTCHA failure: no token for the action, or no client at all. */
enum class RecaptchaToken : AuthError {
    TOKEN,
    CLIENT,
}
