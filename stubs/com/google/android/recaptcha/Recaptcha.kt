// Stand-in for the reCAPTCHA SDK (Google's sign-in anti-abuse service, not served here): a client for a
// site key that hands out tokens for actions, in the form the stand-in E backend accepts
// ("recaptcha:<action>:<random>"). It checks nothing about the device or the user.
package com.google.android.recaptcha

import android.app.Application

object Recaptcha {
    suspend fun getClient(application: Application, siteKey: String, timeout: Long = 10000L): Result<RecaptchaClient> =
        if (siteKey.isEmpty()) Result.failure(IllegalArgumentException("No site key"))
        else Result.success(RecaptchaClient())
}
