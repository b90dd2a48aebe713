/*
 * Registers a new account with email, password, language and promo code. execute starts doRequest
 * with an empty token and the analytics tracking params. A wrong-token failure on that first
 * attempt leads to one retry with a recaptcha token. On success the returned token is saved as
 * reusable under the email as login, the email is set as the analytics user, and then onSuccess
 * runs. Every other failure goes to onError.
 */
package auth.usecases

import results.AuthError
import results.LoginResult
import errors.ErrorCode
import errors.ErrorCodeMapper
import errors.NetworkError
import app.recaptcha.domain.RecaptchaRepository
import app.recaptcha.domain.RecaptchaActionType
import app.network.Network
import app.account.Account
import accounts.TokenType
import app.analytics.Analytics

class RegisterNewUserUseCase(
    private val recaptcha: RecaptchaRepository,
    private val network: Network,
    private val account: Account,
    private val analytics: Analytics
) {

    private suspend fun doRequest(
        token: String,
        email: String,
        password: String,
        lang: String,
        promoCode: String,
        params: Map<String, String>,
        onSuccess: () -> Unit,
        onError: (AuthError) -> Unit
    ) {
        when (val result = network.register(token, email, password, lang, promoCode, params)) {
            is LoginResult.LoginSuccess -> {
                // The new user's token replaces one stored by an earlier session.
                val newToken = result.payload.token
                // A success without a token still counts: analytics and onSuccess run, but no
                // token is saved to the account.
                if (newToken != null) {
                    account.saveToken(
                        login = email,
                        token = newToken,
                        type = TokenType.REUSABLE,
                        onTokenLoad = null
                    )
                }
                // The email, not a server-issued id, is what identifies the user to analytics.
                this.analytics.setUser(email)

                onSuccess()
            }
            is LoginResult.LoginFailure -> {
                val error = result.error
                // Without a recaptcha token the server rejects the request; obtain one and retry
                if(error is NetworkError
                        .WrongTokenError && ErrorCodeMapper.map(error) ==
                    ErrorCode.WRONG_TOKEN && token.isEmpty()
                ) {
                    // With a non-empty recaptcha token the nested call cannot enter this branch
                    // again, so a second failure goes to onError rather than looping.
                    recaptcha.executeAction(type = RecaptchaActionType.SIGNUP,
                        onSuccess = { recaptchaToken ->
                            doRequest(recaptchaToken, email, password, lang, promoCode,
                                params, onSuccess, onError)
                        },
                        onFailure = { onError(it) })
                } else {
                    onError(result.error)
                }
            }
        }
    }

    suspend fun execute(
        email: String, password: String, lang: String, promoCode: String,
        onSuccess: () -> Unit, onError: (AuthError) -> Unit
    ) {
        val analyticsData = analytics.trackingParams()
        // The tracking params are read once here and passed unchanged to the retry.
        doRequest("", email, password, lang, promoCode, analyticsData, onSuccess, onError)
    }
}
