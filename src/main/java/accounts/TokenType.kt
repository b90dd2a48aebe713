package accounts

/** How a stored token may be used: a demo session, one session only (no "remember me"), or again. */
enum class TokenType {
    DEMO,
    DISPOSABLE,
    REUSABLE,
}
