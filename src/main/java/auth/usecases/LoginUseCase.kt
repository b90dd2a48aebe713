/*
 * Logs a user in through the network and reports the outcome only through callbacks. invoke reads
 * analytics tracking params and starts doRequest with an empty recaptcha token. doRequest calls
 * network.login and branches on the LoginResult. A success either stops at onVerificationRequired
 * or saves the token and sets the analytics user before onSuccess. A wrong-token failure on a
 * request without a recaptcha token fetches one and reruns doRequest with the same arguments; any
 * other failure goes to onError.
 */
package auth.usecases

import app.account.Account
import accounts.TokenType
import app.analytics.Analytics
import app.network.Network
import app.recaptcha.domain.RecaptchaRepository
import app.recaptcha.domain.RecaptchaActionType
import errors.ErrorCode
import errors.ErrorCodeMapper
import errors.NetworkError
import results.AuthError
import results.LoginResult

class LoginUseCase(
    val recaptcha: RecaptchaRepository,
    val network: Network,
    val account: Account,
    val analytics: Analytics
) {

    suspend fun doRequest(
        recaptchaToken: String,
        username: String,
        password: String,
        rememberMe: Boolean,
        lang: String,
        otpCode: String?,
        params: Map<String, String>,
        onSuccess: () -> Unit,
        onVerificationRequired: () -> Unit,
        onError: (error: AuthError) -> Unit
    ) {
        val loginResult = network.login(
            recaptchaToken,
            username,
            password,
            otpCode,
            lang,
            params
        )
        when (loginResult) {
            is LoginResult.LoginSuccess -> {
                val loginResponse = loginResult.payload
                // Only an explicit true stops here; null or false counts as a finished login. In
                // this branch no token is saved and analytics is not updated.
                if (loginResponse.requiresVerification == true) {
                    onVerificationRequired()
                    return
                }

                // The token from this response replaces one stored by an earlier session;
                // rememberMe sets its type.
                val token = loginResponse.token
                // A success without a token still reaches setUser and onSuccess; nothing is saved.
                if (token != null) {
                    account.saveToken(
                        username,
                        token,
                        if (rememberMe) TokenType.REUSABLE
                        else TokenType.DISPOSABLE,
                        null
                    )
                }
                analytics.setUser(username)
                onSuccess()
            }

            is LoginResult.LoginFailure -> {
                val error = loginResult.error

                // A wrong-token error without a recaptcha token yet:
                // obtain a recaptcha token and repeat the request with it
                if (error is NetworkError.WrongTokenError
                    && ErrorCodeMapper.map(error) == ErrorCode.WRONG_TOKEN
                    && recaptchaToken.isEmpty()
                ) {
                    // The callbacks are passed on unchanged, so the caller sees the retry's
                    // outcome as if it came from the first call. A recaptcha failure is handed to
                    // onError.
                    recaptcha.executeAction(
                        type = RecaptchaActionType.LOGIN,
                        onSuccess = { newToken ->
                            doRequest(
                                newToken,
                                username,
                                password,
                                rememberMe,
                                lang,
                                otpCode,
                                params,
                                onSuccess,
                                onVerificationRequired,
                                onError
                            )
                        },
                        onFailure = { recaptchaError ->
                            onError(recaptchaError)
                        }
                    )
                } else {
                    // This includes wrong-token errors on a request that already carried a
                    // recaptcha token.
                    onError(error)
                }
            }
        }
    }

    /**
     * Tracking params are read once here and reused on any retry. onVerificationRequired defaults
     * to a no-op, so a verification-required response then ends without onSuccess or onError.
     */
    suspend operator fun invoke(
        username: String,
        password: String,
        rememberMe: Boolean,
        lang: String,
        otpCode: String? = null,
        onSuccess: () -> Unit,
        onVerificationRequired: () -> Unit = {},
        onError: (error: AuthError) -> Unit
    ) {
        val params = analytics.trackingParams()
        doRequest(
            recaptchaToken = "",
            username = username,
            password = password,
            rememberMe = rememberMe,
            lang = lang,
            otpCode = otpCode,
            params = params,
            onSuccess = onSuccess,
            onVerificationRequired = onVerificationRequired,
            onError = onError
        )
    }

}
