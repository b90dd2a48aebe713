/*
 * Adapts ApiClient to the Network interface. Each call's DTO is cut down to a LoginResponse and
 * wrapped as LoginSuccess. A thrown NetworkError becomes LoginFailure.
 */
package app.network.impl

import app.api.ApiClient
import app.network.Network
import errors.NetworkError
import results.LoginResponse
import results.LoginResult

class NetworkImpl(private val client: ApiClient) : Network {

    override suspend fun login(
        recaptchaToken: String, email: String, password: String, otpCode: String?, lang: String,
        params: Map<String, String>,
    ) = result {
        val dto = client.login(recaptchaToken, email, password, otpCode, lang, params)
        LoginResponse(dto.token, dto.googleTwoFa)
    }

    override suspend fun recoverPassword(
        recaptchaToken: String, email: String, lang: String, params: Map<String, String>,
    ) = result {
        client.recoverPassword(recaptchaToken, email, lang, params)
        // Recovery carries no token and no two-factor flag; success alone is the answer.
        LoginResponse(null, null)
    }

    override suspend fun register(
        recaptchaToken: String, email: String, password: String, lang: String, promoCode: String,
        params: Map<String, String>,
    ) = result {
        // Registration never reports two-factor, so the second field is null.
        LoginResponse(client.register(recaptchaToken, email, password, lang, promoCode, params).token, null)
    }

    private inline fun result(request: () -> LoginResponse): LoginResult =
        try {
            LoginResult.LoginSuccess(request())
        } catch (error: NetworkError) {
            // Only NetworkError is caught; other exceptions reach the caller.
            LoginResult.LoginFailure(error)
        }
}
