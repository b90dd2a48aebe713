/*
 * Hosts an account authenticator as a bound service that Android's AccountManager can reach.
 * onCreate builds the inner authenticator, onBind hands out its binder only for the authenticator
 * intent action, and onDestroy drops it. Most callbacks return null. addAccount points the system
 * at MainActivity. Account removal clears WebView cookies and the stored login flag, then defers
 * to the default removal logic.
 */
package com.evlemex.services

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.webkit.CookieManager
import com.evlemex.activities.MainActivity
import com.lorderex.broker.App
import utils.UserSession

class AuthenticatorService : Service() {
    /**
     * Null before onCreate and after onDestroy. During that time onBind returns a null binder.
     */
    private var authenticator: AccountAuthenticatorImpl? = null

    override fun onBind(intent: Intent): IBinder? {
        // Binding with any other action, or with no action, yields null, so only the authenticator
        // intent receives this binder.
        if (intent.action != null && intent.action == AccountManager.ACTION_AUTHENTICATOR_INTENT) {
            return authenticator?.iBinder
        }
        return null
    }

    override fun onCreate() {
        super.onCreate()
        authenticator = AccountAuthenticatorImpl(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        authenticator = null
    }

    inner class AccountAuthenticatorImpl(context: Context) :
        AbstractAccountAuthenticator(context) {

        override fun getAuthToken(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String?,
            options: Bundle?,
        ): Bundle? = null

        override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? =
            null

        override fun confirmCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            options: Bundle?,
        ): Bundle? = null

        override fun addAccount(
            response: AccountAuthenticatorResponse,
            accountType: String,
            authTokenType: String?,
            requiredFeatures: Array<String>?,
            options: Bundle?,
        ): Bundle = Bundle().apply {
            // The KEY_INTENT entry makes AccountManager start MainActivity to add the account; no
            // account is created here.
            putParcelable(AccountManager.KEY_INTENT, Intent(App.getContext(), MainActivity::class.java))
        }

        @Throws(NetworkErrorException::class)
        override fun getAccountRemovalAllowed(
            response: AccountAuthenticatorResponse,
            account: Account,
        ): Bundle {
            // Вызывается системой при удалении аккаунта.
            try {
                // Any exception from cookie clearing is printed and swallowed, so the login flag
                // is still reset and removal goes ahead.
                val cookieManager = CookieManager.getInstance()
                if (cookieManager.hasCookies()) {
                    cookieManager.removeAllCookies(null)
                    println("[account deletion] WebView cookies cleared")
                }
            } catch (e: Exception) {
                println(e)
            }

            // The user is marked as logged out before the default implementation decides whether
            // removal is allowed.
            UserSession.putBoolean("user_login", false)
            return super.getAccountRemovalAllowed(response, account)
        }

        override fun getAuthTokenLabel(authTokenType: String?): String? = null

        override fun updateCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String?,
            options: Bundle?,
        ): Bundle? = null

        override fun hasFeatures(
            response: AccountAuthenticatorResponse,
            account: Account,
            features: Array<String>?,
        ): Bundle? = null
    }
}
