package app.di

/**
 * Where the E backend is. The shipped app keeps its address encoded (read through StringDecoder);
 * here it comes from the setting [BACKEND_URL_SETTING], a system property that the stand-in backend's
 * start sets, loopback by default. The API lives under `api/`; other hosts (the cabinet pages) take
 * [BACKEND_URL] too.
 */
object ApiConfig {
    const val BACKEND_URL_SETTING = "evlemex.backend.url"

    val BACKEND_URL: String
        get() = System.getProperty(BACKEND_URL_SETTING, "http://127.0.0.1:8080").trimEnd('/')

    val API_URL: String
        get() = "$BACKEND_URL/api/"
}
