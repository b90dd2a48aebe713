/*
 * Holds a successful login body: nullable code, message, session token and a google2fa flag mapped
 * to googleTwoFa.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginSuccessDto(
    @Json(name = "code") val code: Int?,
    @Json(name = "message") val message: String?,
    @Json(name = "token") val token: String?,
    @Json(name = "google2fa") val googleTwoFa: Boolean?
)
