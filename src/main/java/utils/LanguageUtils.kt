package utils

import android.content.Context
import com.evlemex.R
import com.lorderex.broker.App
import java.util.Locale
import models.Language

/** The app's languages and the one in use: the one picked, else the device's if the app has it, else English. */
object LanguageUtils {
    private const val PREFERENCES = "app_language"
    private const val KEY = "lang"

    val languages = listOf(
        Language("en", "English", "EN", R.drawable.flag_en),
        Language("es", "Español", "ES", R.drawable.flag_es),
        Language("de", "Deutsch", "DE", R.drawable.flag_de),
    )

    fun getAppLang(): String =
        preferences().getString(KEY, null)
            ?: Locale.getDefault().language.takeIf { Language.find(it, languages) != null }
            ?: "en"

    fun setAppLang(code: String) {
        preferences().edit().putString(KEY, code).apply()
    }

    private fun preferences() = App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
