/*
 * Converts between a JSON object and PasswordRecoverySuccessDto using Moshi delegate adapters
 * fetched once at construction. fromJson consumes the object key by key, keeping the last value
 * seen for each known key and dropping the rest. toJson always writes both keys, nulls included.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

// JsonAdapter for PasswordRecoverySuccessDto
class PasswordRecoverySuccessDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PasswordRecoverySuccessDto>() {
    /**
     * Matching uses this prebuilt table, so index 0 means "code" and 1 means "message" in the when
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    /**
     * Int::class.javaObjectType is the boxed Integer, so the delegate's result is typed Int?
     * rather than a primitive.
     */
    private val codeAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val messageAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): PasswordRecoverySuccessDto {
        reader.beginObject()

        var code: Int? = null
        var message: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = codeAdapter.fromJson(reader)
                1 -> message = messageAdapter.fromJson(reader)
                -1 -> {
                    // Ignore unknown keys
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return PasswordRecoverySuccessDto(
            code = code,
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value: PasswordRecoverySuccessDto?) {
        // A null DTO is rejected rather than emitted as JSON null.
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

    override fun toString(): String = "GeneratedJsonAdapter(PasswordRecoverySuccessDto)"
}
