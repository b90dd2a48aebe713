package utils

import android.content.Context
import com.lorderex.broker.App

/** Flags of the user's session kept between starts ("user_login", "notifications_asked"). */
object UserSession {
    private const val PREFERENCES = "user_session"

    fun putBoolean(key: String, value: Boolean) {
        preferences().edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = preferences().getBoolean(key, false)

    private fun preferences() = App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
