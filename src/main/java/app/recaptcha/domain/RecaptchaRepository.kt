package app.recaptcha.domain

/** Gets a reCAPTCHA token for an action; a failure says what failed. */
interface RecaptchaRepository {
    fun executeAction(
        type: RecaptchaActionType,
        onSuccess: suspend (String) -> Unit,
        onFailure: suspend (RecaptchaError) -> Unit,
    )
}
