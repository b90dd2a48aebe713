package com.evlemex.core_network.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Error body of the password recovery request; both fields may be absent.
 * All fields are nullable, so a body missing either key still parses, with that field left null.
 */
@JsonClass(generateAdapter = true)
data class PasswordRecoveryErrorDto(
    @Json(name = "code") val code: Int?,
    @Json(name = "message") val message: String?
)
