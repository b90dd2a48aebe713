// Stand-in for the reCAPTCHA SDK's client (see Recaptcha.kt).
package com.google.android.recaptcha

import java.util.UUID

class RecaptchaClient internal constructor() {
    suspend fun execute(action: RecaptchaAction, timeout: Long = 10000L): Result<String> =
        Result.success("recaptcha:${action.action}:${UUID.randomUUID()}")
}
