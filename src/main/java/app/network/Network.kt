package app.network

import results.LoginResult

/** The auth requests, each answered as a [LoginResult]; an empty reCAPTCHA token is sent as none. */
interface Network {
    suspend fun login(
        recaptchaToken: String,
        email: String,
        password: String,
        otpCode: String?,
        lang: String,
        params: Map<String, String>,
    ): LoginResult

    suspend fun recoverPassword(
        recaptchaToken: String,
        email: String,
        lang: String,
        params: Map<String, String>,
    ): LoginResult

    suspend fun register(
        recaptchaToken: String,
        email: String,
        password: String,
        lang: String,
        promoCode: String,
        params: Map<String, String>,
    ): LoginResult
}
