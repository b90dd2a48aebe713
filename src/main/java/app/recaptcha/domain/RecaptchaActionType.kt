/*
 * Names the three auth actions that a reCAPTCHA token can be requested for.
 */
package app.recaptcha.domain

enum class RecaptchaActionType {
    PASSWORD_RESET,
    LOGIN,
    SIGNUP,
}
