/*
 * Turns each recaptcha failure into fixed English text. Because the when is exhaustive, a new
 * error kind fails to compile here.
 */
package validation

import app.recaptcha.domain.RecaptchaError
import common.ErrorMessage

object ValidationErrorMapper {
    fun map(error: RecaptchaError): ErrorMessage = ErrorMessage.Text(
        when (error) {
            RecaptchaError.TOKEN -> "The anti-robot check failed. Please try again."
            RecaptchaError.CLIENT -> "The anti-robot check is not available. Please try again later."
        }
    )
}
