/*
 * Builds the app-wide object graph: one Provider class switches on an integer index to construct
 * each dependency, and each field wraps one such Provider in DoubleCheck so the first get() result
 * is cached and reused for the component's lifetime. Construction is lazy and pulls its inputs
 * through other fields, so a request chain resolves as Network, then ApiClient, then ApiService,
 * then Retrofit, then OkHttpClient and Moshi. The module's context is used by the account store,
 * analytics tracker, recaptcha repository and auth interceptor.
 */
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
import app.json.DateAdapter
import app.modules.AppModule
import app.network.Network
import app.network.impl.NetworkImpl
import app.recaptcha.domain.RecaptchaRepository
import app.recaptcha.RecaptchaRepositoryImpl
import app.util.StringDecoder
import com.squareup.moshi.Moshi
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import java.security.SecureRandom
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AppComponent(val module: AppModule) : BaseAppComponent() {

    /**
     * No feature flags are declared; the getter returns an empty set.
     */
    override val featureFlags: Set<*>
        get() = emptySet<Any>()
    override fun createFactory() = FeatureFactory(this)

    /**
     * One class covers every binding: the index fixed at construction decides what get() builds,
     * and the unchecked cast at the end relies on each field pairing an index with the matching
     * type parameter.
     */
    class Provider<T> : dagger.internal.Provider<T> {

        val component: AppComponent
        val index: Int

        constructor(component: AppComponent, index: Int) {
            this.component = component
            this.index = index
        }

        // Each call builds a new object, and caching comes only from the DoubleCheck wrappers.
        // Several branches read other fields of the component, so get() must not run before the
        // component has initialized those fields.
        override fun get(): T {
            return when (index) {
                0 -> {
                    val context = this.component.module.context
                    Preconditions.checkNotNullFromProvides(context)
                    AccountStore(context)
                }
                1 -> {
                    val context = this.component.module.context
                    Preconditions.checkNotNullFromProvides(context)
                    AnalyticsTracker(context)
                }
                2 -> {
                    val context = this.component.module.context
                    Preconditions.checkNotNullFromProvides(context)
                    RecaptchaRepositoryImpl(context)
                }
                // The ApiClient it needs resolves the service, Retrofit and HTTP client chain on
                // first use.
                3 -> NetworkImpl(this.component.clientProvider.get())
                4 -> ApiClientImpl(this.component.serviceProvider.get(), this.component.moshiProvider.get())
                5 -> {
                    val service = this.component.retrofitProvider.get().create(ApiService::class.java)
                    Preconditions.checkNotNullFromProvides(service)
                    service
                }
                6 -> {
                    val okHttpClient = this.component.okHttpClientProvider.get()
                    val moshi = this.component.moshiProvider.get()
                    val builder = Retrofit.Builder()
                    Objects.requireNonNull(okHttpClient, "client == null")
                    builder.callFactory(okHttpClient)
                    // The base URL is kept encoded in ApiConfig and decoded here at build time;
                    // Retrofit throws if the decoded value is not a valid URL.
                    builder.baseUrl(StringDecoder.decode(ApiConfig.API_URL))
                    if (moshi == null) {
                        throw NullPointerException("moshi == null")
                    }
                    // asLenient lets the converter accept JSON that strict parsing would reject.
                    builder.addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                    builder.build()
                }
                7 -> {
                    val context = this.component.module.context
                    Preconditions.checkNotNullFromProvides(context)
                    OkHttpClient.Builder().apply {
                        // Connect, write and read each time out after 45 seconds.
                        this.connectTimeout(45, TimeUnit.SECONDS)
                        this.writeTimeout(45, TimeUnit.SECONDS)
                        this.readTimeout(45, TimeUnit.SECONDS)

                        // Android 7.0 and older use the app's own trust manager and hostname verifier
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                            val trustManager = ApiTrustManager()
                            val sslContext = SSLContext.getInstance("SSL")
                            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                            // OkHttp takes the trust manager alongside the socket factory, and
                            // passing the instance the context was initialized with keeps the two
                            // consistent.
                            this.sslSocketFactory(sslContext.socketFactory!!, trustManager)
                            this.hostnameVerifier(ApiHostnameVerifier())
                        }

                        // The auth interceptor is added on every Android version, not only in the
                        // older-version branch.
                        this.addInterceptor(AuthInterceptor(context))
                    }.build()
                }
                // The same cached Moshi instance, with DateAdapter registered, feeds both
                // ApiClientImpl and the Retrofit converter.
                8 -> Moshi.Builder().add(DateAdapter()).build()
                else -> throw AssertionError(index)
            } as T
        }
    }

    /**
     * Field order does not affect wiring, because each Provider resolves its dependencies only
     * when get() is first called.
     */
    val accountProvider =
        DoubleCheck.provider<Account>(Provider(this, 0))
    val recaptchaProvider =
        DoubleCheck.provider<RecaptchaRepository>(Provider(this, 2))
    val networkProvider =
        DoubleCheck.provider<Network>(Provider(this, 3))
    val analyticsProvider =
        DoubleCheck.provider<Analytics>(Provider(this, 1))
    val moshiProvider =
        DoubleCheck.provider<Moshi>(Provider(this, 8))
    val okHttpClientProvider =
        DoubleCheck.provider<OkHttpClient>(Provider(this, 7))
    val serviceProvider =
        DoubleCheck.provider<ApiService>(Provider(this, 5))
    val clientProvider =
        DoubleCheck.provider<ApiClient>(Provider(this, 4))
    val retrofitProvider =
        DoubleCheck.provider<Retrofit>(Provider(this, 6))
}
