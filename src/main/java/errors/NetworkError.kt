package errors

import results.AuthError

/** A failed request: the server's error answer ([code], [message]) or no answer at all. */
sealed class NetworkError(val code: Int?, override val message: String) : Exception(message), AuthError {
    /** The request lacked a valid reCAPTCHA token. */
    class WrongTokenError(code: Int?, message: String) : NetworkError(code, message)

    class ApiError(code: Int?, message: String) : NetworkError(code, message)

    class ConnectionError(message: String) : NetworkError(null, message)

    companion object {
        fun of(code: Int?, message: String): NetworkError =
            if (code == ErrorCode.WRONG_TOKEN.code) WrongTokenError(code, message) else ApiError(code, message)
    }
}
