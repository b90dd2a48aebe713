/*
 * Same optional code-and-message shape, mapped to JSON keys of the same names.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegistrationErrorDto(
    @Json(name = "code") val code: Int?,
    @Json(name = "message") val message: String?
)
