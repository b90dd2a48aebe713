package app.account.store

import accounts.TokenType
import android.accounts.AccountManager
import android.content.Context
import app.account.Account

/**
 * Keeps the user's token in the system's account store, as an account of [ACCOUNT_TYPE] named by the
 * login (the type that the app's authenticator service declares), with the token type beside it.
 */
class AccountStore(context: Context) : Account {
    private val manager = AccountManager.get(context)

    override fun hasToken(): Boolean = getToken() != null

    override fun getToken(): String? =
        manager.getAccountsByType(ACCOUNT_TYPE).firstNotNullOfOrNull { manager.peekAuthToken(it, AUTH_TOKEN_TYPE) }

    override fun getTokenType(): TokenType? = manager.getAccountsByType(ACCOUNT_TYPE).firstNotNullOfOrNull {
        manager.getUserData(it, TOKEN_TYPE_KEY)?.let(TokenType::valueOf)
    }

    override fun saveToken(login: String, token: String, type: TokenType, onTokenLoad: (() -> Unit)?) {
        // One user at a time: an earlier session's account, whatever its login, goes first.
        clear()
        val account = android.accounts.Account(login, ACCOUNT_TYPE)
        manager.addAccountExplicitly(account, null, null)
        manager.setAuthToken(account, AUTH_TOKEN_TYPE, token)
        manager.setUserData(account, TOKEN_TYPE_KEY, type.name)
        onTokenLoad?.invoke()
    }

    override fun clear() {
        manager.getAccountsByType(ACCOUNT_TYPE).forEach { manager.removeAccountExplicitly(it) }
    }

    companion object {
        const val ACCOUNT_TYPE = "com.evlemex"
        const val AUTH_TOKEN_TYPE = "token"
        const val TOKEN_TYPE_KEY = "token_type"
    }
}
