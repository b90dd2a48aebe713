package app.recaptcha.domain

/** Gets a reCAPTCHA token for an action; a failure says what failed. */
interface Recaptcha2 {
    fun executeAction(
        type: RecaptchaAction2,
        onSuccess: suspend (String) -> Unit,
        onFailure: suspend (RecaptchaToken) -> Unit,
    )
}
