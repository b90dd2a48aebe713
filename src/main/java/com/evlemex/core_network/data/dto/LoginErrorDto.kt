/*
 * Holds a login error body made of a nullable numeric code and a message.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginErrorDto(
    @Json(name = "code") val code: Int?,
    @Json(name = "message") val message: String?
)
