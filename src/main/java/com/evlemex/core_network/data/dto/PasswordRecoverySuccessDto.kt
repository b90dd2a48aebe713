/*
 * Carries an optional code and message, with a Moshi-generated JSON adapter requested by the
 * annotation.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PasswordRecoverySuccessDto(
    @Json(name = "code") val code: Int?,
    @Json(name = "message") val message: String?
)
