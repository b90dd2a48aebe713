package tracking

/** The deep link waiting for the cabinet to open it, e.g. "deposit&amount=50". */
object DeepLinkStore {
    var pendingDeepLink: String? = null
}
