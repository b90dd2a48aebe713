package models

import androidx.annotation.DrawableRes

/** A language of the app: its code, its own name, the short label of the picker's list, its flag. */
data class Language(val code: String, val name: String, val label: String, @DrawableRes val flagRes: Int) {
    companion object {
        fun find(code: String, languages: List<Language>): Language? = languages.firstOrNull { it.code == code }
    }
}
