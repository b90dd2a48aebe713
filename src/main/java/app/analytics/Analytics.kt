package app.analytics

/**
 * Analytics as the requests and pages see it: the tracking parameters they carry, and the user they tag.
 */
interface Analytics {
    fun trackingParams(): Map<String, String>

    fun setUser(email: String)

    /** [url] with the tracking parameters added to its query. */
    fun appendParams(url: String): String
}
