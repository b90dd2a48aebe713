/*
 * Lets Moshi read and write Date fields as UTC timestamps to the second.
 */
package app.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Dates in the API's JSON: ISO 8601 in UTC. */
class DateAdapter {
    /**
     * A new formatter on each call, since a shared SimpleDateFormat isn't thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @ToJson
    fun toJson(date: Date): String = format().format(date)

    /**
     * Text in any other form makes parse throw.
     */
    @FromJson
    fun fromJson(value: String): Date = format().parse(value)!!
}
