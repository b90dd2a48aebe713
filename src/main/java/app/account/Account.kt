package app.account

import accounts.TokenType

/** The signed-in user's stored token and its type. */
interface Account {
    fun hasToken(): Boolean

    fun getToken(): String?

    fun getTokenType(): TokenType?

    /** Stores [token] of [login] as [type]; [onTokenLoad] runs once it is stored. */
    fun saveToken(login: String, token: String, type: TokenType, onTokenLoad: (() -> Unit)?)

    /** Forgets the user (signs out). */
    fun clear()
}
