package com.evlemex.core_network.data.dto

import json.Json
import json.JsonClass

/**
 * Error body of the password recovery request; both fields may be absent.
 */
@JsonClass(generateAdapter = true)
data class PasswordRecoveryErrorDto(
    @Json(name = "code") val code: Int?,
    @Json(name = "message") val message: String?
)
