/*
 * Carries the login, password and remember flag to the two-factor step. It packs them into an
 * Android Bundle and compares them by value across all three fields.
 */
package app.login.listeners

import android.os.Bundle

class LoginToTwoFactorAction(
    val login: String,
    val password: String,
    val remember: Boolean,
) {
    /**
     * Each field is stored under a key equal to its name, so a reader of this Bundle must use the
     * same three keys.
     */
    fun toBundle(): Bundle =
        Bundle().also { bundle ->
            bundle.putString("login", login)
            bundle.putString("password", password)
            bundle.putBoolean("remember", remember)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginToTwoFactorAction) return false
        if (login != other.login) return false
        if (password != other.password) return false
        if (remember != other.remember) return false
        return true
    }

    /**
     * Combines the same three fields that equals compares, in the same order with the usual
     * multiplier of 31, so equal actions always hash alike.
     */
    override fun hashCode(): Int {
        var result = login.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + remember.hashCode()
        return result
    }

    override fun toString(): String =
        "ActionAuthLoginFragmentToAuthTwoFactorFragment(" +
            "login=$login, " +
            "password=$password, " +
            "remember=$remember)"
}
