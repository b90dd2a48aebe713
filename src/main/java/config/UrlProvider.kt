package config

import app.di.ApiConfig
import hosts.Host

/** The base address (no trailing slash) of each web host: the E backend's address from the setting. */
object UrlProvider {
    fun getBaseUrl(host: Host): String = when (host) {
        Host.MAIN -> ApiConfig.BACKEND_URL
    }
}
