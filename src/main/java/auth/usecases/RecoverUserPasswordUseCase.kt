/*
 * Asks the server to recover the password for an email, first without a recaptcha token. execute
 * reads the analytics tracking params and starts doRequest with an empty token. A wrong-token
 * failure makes doRequest fetch a recaptcha token and call itself again. The caller learns the
 * outcome only through the onSuccess and onError callbacks.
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
import app.analytics.Analytics

class RecoverUserPasswordUseCase(
    private val recaptcha: RecaptchaRepository,
    private val network: Network,
    private val analytics: Analytics
) {
    private suspend fun doRequest(
        token: String,
        email: String,
        lang: String,
        params: Map<String, String>,
        onSuccess: () -> Unit,
        onError: (AuthError) -> Unit
    ) {
        // Success carries nothing this use case needs, so that branch only fires the callback.
        when (val result = network.recoverPassword(token, email, lang, params)) {
            is LoginResult.LoginSuccess -> {
                onSuccess()
            }
            is LoginResult.LoginFailure -> {
                val error = result.error
                // Without a recaptcha token the server rejects the request; obtain one and retry
                if(error is NetworkError
                        .WrongTokenError && ErrorCodeMapper.map(error) == ErrorCode.WRONG_TOKEN && token.isEmpty()
                ) {
                    // The retry passes the recaptcha token, so if that token is non-empty and the
                    // call fails again, token.isEmpty() is false and the error goes to onError: at
                    // most one retry.
                    recaptcha.executeAction(type = RecaptchaActionType.SIGNUP,
                        onSuccess = { recaptchaToken ->
                            doRequest(recaptchaToken, email, lang,
                                params, onSuccess, onError)
                        },
                        onFailure = { onError(it) })
                } else {
                    onError(result.error)
                }
            }
        }
    }

    suspend fun execute(email: String, lang: String,
        onSuccess: () -> Unit, onError: (AuthError) -> Unit
    ) {
        val analyticsData = analytics.trackingParams()

        // The empty token marks the first attempt; only that attempt may start the recaptcha
        // retry.
        doRequest("", email, lang, analyticsData,  onSuccess, onError)
    }
}
