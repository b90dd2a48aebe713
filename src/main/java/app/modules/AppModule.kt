package app.modules

import android.content.Context

/** What the application hands to its component: the application context. */
class AppModule(val context: Context)
