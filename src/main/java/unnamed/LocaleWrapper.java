/*
 * Applies the language saved under the preference "lang" to a context, and reads back the primary
 * locale of a context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.lorderex.broker.App;

import java.util.Locale;

/** Puts the language the user chose (preference "lang") on a context. */
public final class LocaleWrapper {
    private LocaleWrapper() {
    }

    public static Context wrap(Context base) {
        String language = App.getPreferences().getString("lang", "");
        // A missing preference reads as "" here, so a blank or unset language returns the base
        // context as it is.
        if (language.trim().isEmpty()) {
            return base;
        }
        Locale locale = new Locale(language.trim());
        // The configuration is copied, so only the locale changes and the base context's own
        // configuration is left alone.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From Android N on, the first entry of the locale list is the primary one; earlier
        // versions keep a single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }
}
