/*
 * Turns each Retrofit call into its success body or a thrown NetworkError. Connection failures
 * become ConnectionError. For an error answer, the code and message come from the parsed error
 * body, with the HTTP status as the fallback.
 */
package app.api

import com.evlemex.core_network.data.dto.LoginErrorDto
import com.evlemex.core_network.data.dto.PasswordRecoveryErrorDto
import com.evlemex.core_network.data.dto.RegistrationErrorDto
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import errors.NetworkError
import java.io.IOException
import retrofit2.Response

/** Calls [service]; an error answer's body is read into the request's error DTO and thrown as a [NetworkError]. */
class ApiClientImpl(private val service: ApiService, private val moshi: Moshi) : ApiClient {

    override suspend fun login(
        recaptchaToken: String, email: String, password: String, otpCode: String?, lang: String,
        params: Map<String, String>,
    ) = call(LoginErrorDto::class.java, { it.code to it.message }) {
        // An empty reCAPTCHA token becomes null, so Retrofit leaves the recaptcha_token field out
        // of the form.
        service.login(recaptchaToken.ifEmpty { null }, email, password, otpCode, lang, params)
    }

    override suspend fun recoverPassword(
        recaptchaToken: String, email: String, lang: String, params: Map<String, String>,
    ) = call(PasswordRecoveryErrorDto::class.java, { it.code to it.message }) {
        service.recoverPassword(recaptchaToken.ifEmpty { null }, email, lang, params)
    }

    override suspend fun register(
        recaptchaToken: String, email: String, password: String, lang: String, promoCode: String,
        params: Map<String, String>,
    ) = call(RegistrationErrorDto::class.java, { it.code to it.message }) {
        // An empty promo code is left out of the form in the same way.
        service.register(recaptchaToken.ifEmpty { null }, email, password, lang, promoCode.ifEmpty { null }, params)
    }

    private suspend fun <T, E> call(
        errorType: Class<E>,
        codeAndMessage: (E) -> Pair<Int?, String?>,
        request: suspend () -> Response<T>,
    ): T {
        val response = try {
            request()
        } catch (e: IOException) {
            throw NetworkError.ConnectionError(e.message ?: e.toString())
        }
        val body = response.body()
        // A successful status with an empty body also counts as an error, so callers never get a
        // null body.
        if (response.isSuccessful && body != null) return body
        // A body that can't be read, or doesn't fit the error DTO, gives null here instead of a
        // second exception.
        val error = try {
            response.errorBody()?.source()?.let { moshi.adapter(errorType).fromJson(it) }?.let(codeAndMessage)
        } catch (e: IOException) {
            null
        } catch (e: JsonDataException) {
            null
        }
        // Each part falls back on its own: an error body with a message but no code gives
        // NetworkError.of(response.code(), that message).
        throw NetworkError.of(error?.first ?: response.code(), error?.second ?: response.message())
    }
}
