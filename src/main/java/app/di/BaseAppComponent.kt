package app.di

/**
 * The application-wide component (Hilt's singleton component): its feature flags and the factory of
 * the retained components that make the view models.
 */
abstract class BaseAppComponent {
    abstract val featureFlags: Set<*>

    abstract fun createFactory(): FeatureFactory
}
