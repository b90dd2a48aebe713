// Stand-in for the reCAPTCHA SDK's actions (see Recaptcha.kt).
package com.google.android.recaptcha

data class RecaptchaAction(val action: String) {
    companion object {
        @JvmField val LOGIN = RecaptchaAction("login")
        @JvmField val SIGNUP = RecaptchaAction("signup")

        fun custom(customAction: String) = RecaptchaAction(customAction)
    }
}
