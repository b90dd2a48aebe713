package ui

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import utils.LanguageUtils

/** A screen of the E program: shown in the app's language. */
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(Locale(LanguageUtils.getAppLang()))
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }
}
