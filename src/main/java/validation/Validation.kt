package validation

import android.util.Patterns

/** The form rules: an email address, and a password of 6 to 24 characters. */
val String.isValidEmail: Boolean
    get() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

val String.isTooShort: Boolean
    get() = length < 6

val String.isTooLong: Boolean
    get() = length > 24
