package app.analytics

/** Analytics as the requests see it: the tracking parameters they carry, and the user they tag. */
interface Analytics {
    fun trackingParams(): Map<String, String>

    fun setUser(email: String)
}
