package credentials

/** What a login that needs a second factor hands on to the two-factor screen. */
data class LoginCredentials(val login: String, val password: String, val remember: Boolean)
