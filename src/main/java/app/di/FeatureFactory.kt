package app.di

/** Builds the retained component of a screen (Hilt's retained-component builder). */
class FeatureFactory(val component: AppComponent) {
    fun build(): RetainedComponent = RetainedComponent(component)
}
