/*
 * Passes every host-name check to HttpsURLConnection's default verifier, so connections get the
 * platform's standard matching.
 */
package app.api

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/** The platform's own host-name check. */
class ApiHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean =
        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
}
