package validation

import app.recaptcha.domain.RecaptchaToken
import common.ErrorMessage

object ValidationErrorMapper {
    fun map(error: RecaptchaToken): ErrorMessage = ErrorMessage.Text(
        when (error) {
            RecaptchaToken.TOKEN -> "The anti-robot check failed. Please try again."
            RecaptchaToken.CLIENT -> "The anti-robot check is not available. Please try again later."
        }
    )
}
