/*
 * Maps between JSON and RegistrationErrorDto in a single pass. A names table picks the branch,
 * delegates from Moshi parse each value, and unrecognised entries are skipped whole. Output always
 * holds "code" then "message", even when a property is null.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

// JsonAdapter for RegistrationErrorDto
class RegistrationErrorDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RegistrationErrorDto>() {
    /**
     * selectName reports the index in this list, which the branches in fromJson match by number.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    private val codeAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val messageAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): RegistrationErrorDto {
        reader.beginObject()

        // Absent keys leave these null, and a repeated key overwrites the earlier value.
        var code: Int? = null
        var message: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = codeAdapter.fromJson(reader)
                1 -> message = messageAdapter.fromJson(reader)
                -1 -> {
                    // On -1 the name has not been consumed yet, so it is skipped first, then its
                    // value, which may be a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return RegistrationErrorDto(
            code = code,
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value: RegistrationErrorDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value.code)
        writer.name("message")
        messageAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RegistrationErrorDto)"
}
