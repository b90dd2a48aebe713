/*
 * Declares the three auth calls, each taking a reCAPTCHA token, the email, the language and
 * tracking parameters, and returning its success DTO or throwing.
 */
package app.api

import com.evlemex.core_network.data.dto.LoginSuccessDto
import com.evlemex.core_network.data.dto.PasswordRecoverySuccessDto
import com.evlemex.core_network.data.dto.RegistrationSuccessDto

/** The API's answers; a failed request throws an [errors.NetworkError]. */
interface ApiClient {
    suspend fun login(
        recaptchaToken: String, email: String, password: String, otpCode: String?, lang: String,
        params: Map<String, String>,
    ): LoginSuccessDto

    suspend fun recoverPassword(
        recaptchaToken: String, email: String, lang: String, params: Map<String, String>,
    ): PasswordRecoverySuccessDto

    /**
     * The implementation sends an empty promoCode as no promo code at all.
     */
    suspend fun register(
        recaptchaToken: String, email: String, password: String, lang: String, promoCode: String,
        params: Map<String, String>,
    ): RegistrationSuccessDto
}
