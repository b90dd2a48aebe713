package app.util

/**
 * Stand-in of the app's string decoder: the shipped app decodes its hidden strings with it. Nothing is
 * decoded here; the values it is handed (ApiConfig's setting) are plain already and come back as they are.
 */
object StringDecoder {
    fun decode(value: String): String = value
}
