/*
 * Describes the three auth endpoints for Retrofit as form-encoded POSTs relative to the client's
 * base URL. Each returns the raw Response, so the caller can read error bodies as well as success
 * bodies.
 */
package app.api

import com.evlemex.core_network.data.dto.LoginSuccessDto
import com.evlemex.core_network.data.dto.PasswordRecoverySuccessDto
import com.evlemex.core_network.data.dto.RegistrationSuccessDto
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The auth API (form posts); a null field is left out. */
interface ApiService {
    /**
     * The keys of params become extra form fields beside the named ones, so tracking data travels
     * in the same form.
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Field("recaptcha_token") recaptchaToken: String?,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("otp") otpCode: String?,
        @Field("lang") lang: String,
        @FieldMap params: Map<String, String>,
    ): Response<LoginSuccessDto>

    @FormUrlEncoded
    @POST("password/recovery")
    suspend fun recoverPassword(
        @Field("recaptcha_token") recaptchaToken: String?,
        @Field("email") email: String,
        @Field("lang") lang: String,
        @FieldMap params: Map<String, String>,
    ): Response<PasswordRecoverySuccessDto>

    /**
     * promo_code is null, and so omitted, when the client is given an empty promo code.
     */
    @FormUrlEncoded
    @POST("register")
    suspend fun register(
        @Field("recaptcha_token") recaptchaToken: String?,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("lang") lang: String,
        @Field("promo_code") promoCode: String?,
        @FieldMap params: Map<String, String>,
    ): Response<RegistrationSuccessDto>
}
