package status

/** A form field's state: idle, being edited, or wrong. */
enum class AuthStatus {
    INACTIVE,
    ACTIVE,
    ERROR,
}
