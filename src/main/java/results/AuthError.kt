package results

/** Why an auth request failed: a network/server error or a reCAPTCHA failure. */
interface AuthError
