package app.api.interceptor

import android.content.Context
import app.account.store.AccountStore
import okhttp3.Interceptor
import okhttp3.Response

/** Sends the stored token of the signed-in user, if there is one, as the requests' bearer token. */
class AuthInterceptor(context: Context) : Interceptor {
    private val account = AccountStore(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = account.getToken()
        val request = chain.request()
        return chain.proceed(
            if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build()
        )
    }
}
