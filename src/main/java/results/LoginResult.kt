package results

/** The answer to a login, registration or password-recovery request. */
sealed class LoginResult {
    class LoginSuccess(val payload: LoginResponse) : LoginResult()

    class LoginFailure(val error: AuthError) : LoginResult()
}

/**
 * What a successful request gives back: the user's token (login, registration), and for a login
 * whether a second factor must be verified first.
 */
data class LoginResponse(val token: String?, val requiresVerification: Boolean?)
