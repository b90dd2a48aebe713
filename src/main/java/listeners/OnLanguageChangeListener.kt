package listeners

import models.Language
import utils.LanguageUtils

/** A screen with a language picker: a picked language is stored and the screen shown again in it. */
interface OnLanguageChangeListener {
    fun onLanguageChange(language: Language) {
        LanguageUtils.setAppLang(language.code)
        recreateActivity()
    }

    fun recreateActivity()
}
