package app.recaptcha.domain

/** The reCAPTCHA client: being fetched, there, or given up after the retries. */
enum class RecaptchaState {
    LOADING,
    READY,
    CANCELED,
}
