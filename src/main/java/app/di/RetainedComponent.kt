package app.di

/** The component kept across a screen's configuration changes (Hilt's retained component). */
class RetainedComponent(val component: AppComponent)
