package app.di

import android.os.Build
import app.account.Account
import app.account.store.AccountStore
import app.analytics.Analytics
import app.analytics.tracker.AnalyticsTracker
import app.api.ApiClient
import app.api.ApiClientImpl
import app.api.ApiHostnameVerifier
import app.api.ApiService
import app.api.ApiTrustManager
import app.api.interceptor.AuthInterceptor
import app.checks.Checks
import app.collect.FixedSet
import app.inject.Memoizer
import app.inject.Supplier
import app.json.DateAdapter
import app.modules.AppModule
import app.network.Network
import app.network.impl.NetworkImpl
import app.recaptcha.Recaptcha
import app.recaptcha.RecaptchaRepositoryImpl
import app.rest.RestClient
import app.rest.converter.JsonConverterFactory
import app.util.StringDecoder
import com.squareup.moshi.Moshi
import java.security.SecureRandom
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient

class AppComponent(val module: AppModule) : BaseAppComponent() {

    val self = this
    override val featureFlags: FixedSet<*>
        get() = FixedSet.EMPTY
    override fun createFactory() = FeatureFactory(self)

    class Provider<T> : Supplier<T> {

        val component: AppComponent
        val index: Int

        constructor(component: AppComponent, index: Int) {
            this.component = component
            this.index = index
        }

        override fun get(): T {
            return when (index) {
                0 -> {
                    val context = this.component.module.context
                    Checks.requireProvided(context)
                    AccountStore(context)
                }
                1 -> {
                    val context = this.component.module.context
                    Checks.requireProvided(context)
                    AnalyticsTracker(context)
                }
                2 -> {
                    val context = this.component.module.context
                    Checks.requireProvided(context)
                    RecaptchaRepositoryImpl(context)
                }
                3 -> NetworkImpl(this.component.clientProvider.get())
                4 -> ApiClientImpl(this.component.serviceProvider.get(), this.component.moshiProvider.get())
                5 -> {
                    val service = this.component.retrofitProvider.get().create(ApiService::class.java)
                    Checks.requireProvided(service)
                    service
                }
                6 -> {
                    val okHttpClient = this.component.okHttpClientProvider.get()
                    val moshi = this.component.moshiProvider.get()
                    val builder = RestClient.Builder()
                    Objects.requireNonNull(okHttpClient, "client == null")
                    builder.callFactory = okHttpClient
                    builder.baseUrl(StringDecoder.decode(ApiConfig.API_URL))
                    if (moshi == null) {
                        throw NullPointerException("moshi == null")
                    }
                    val converterFactory = JsonConverterFactory(moshi, false, false, false)
                    builder.converterFactories.add(
                        JsonConverterFactory(converterFactory.moshi, true, converterFactory.failOnUnknown, converterFactory.serializeNulls)
                    )
                    builder.build()
                }
                7 -> {
                    val context = this.component.module.context
                    Checks.requireProvided(context)
                    OkHttpClient.Builder().apply {
                        this.connectTimeout(45, TimeUnit.SECONDS)
                        this.writeTimeout(45, TimeUnit.SECONDS)
                        this.readTimeout(45, TimeUnit.SECONDS)

                        // Android 7.0 and older use the app's own trust manager and hostname verifier
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                            val trustManager = ApiTrustManager()
                            val sslContext = SSLContext.getInstance("SSL")
                            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                            this.sslSocketFactory(sslContext.socketFactory!!, trustManager)
                            this.hostnameVerifier(ApiHostnameVerifier())
                        }

                        this.addInterceptor(AuthInterceptor(context))
                    }.build()
                }
                8 -> Moshi.Builder().add(DateAdapter()).build()
                else -> throw AssertionError(index)
            } as T
        }
    }

    val accountProvider =
        Memoizer.memoize<Account>(Provider(this, 0))
    val recaptchaProvider =
        Memoizer.memoize<Recaptcha>(Provider(this, 2))
    val networkProvider =
        Memoizer.memoize<Network>(Provider(this, 3))
    val analyticsProvider =
        Memoizer.memoize<Analytics>(Provider(this, 1))
    val moshiProvider =
        Memoizer.memoize<Moshi>(Provider(this, 8))
    val okHttpClientProvider =
        Memoizer.memoize<OkHttpClient>(Provider(this, 7))
    val serviceProvider =
        Memoizer.memoize<ApiService>(Provider(this, 5))
    val clientProvider =
        Memoizer.memoize<ApiClient>(Provider(this, 4))
    val retrofitProvider =
        Memoizer.memoize<RestClient>(Provider(this, 6))
}
