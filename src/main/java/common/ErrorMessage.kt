package common

import android.content.Context
import androidx.annotation.StringRes

/** An error shown to the user: a string resource with its arguments, or a text as the server gave it. */
sealed class ErrorMessage {
    abstract fun toText(context: Context): String

    class Resource(@StringRes val id: Int, vararg val args: Any) : ErrorMessage() {
        override fun toText(context: Context): String = context.getString(id, *args)
    }

    data class Text(val text: String) : ErrorMessage() {
        override fun toText(context: Context): String = text
    }
}
