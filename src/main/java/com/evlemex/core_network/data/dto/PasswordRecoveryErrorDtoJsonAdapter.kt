/*
 * Reads a JSON object into a PasswordRecoveryErrorDto and writes one back out through Moshi.
 * fromJson makes one pass over the object, matching each key against a prebuilt names table and
 * handing its value to a delegate adapter taken from the Moshi instance at construction. toJson
 * always emits both keys in a fixed order.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

// JsonAdapter for PasswordRecoveryErrorDto

class PasswordRecoveryErrorDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PasswordRecoveryErrorDto>() {
    /**
     * selectName returns a position in this list, 0 for "code" and 1 for "message", and the when
     * branches in fromJson match on those numbers, so reordering names means renumbering them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    private val codeAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val messageAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): PasswordRecoveryErrorDto {
        reader.beginObject()

        // Both start as null, so a key absent from the input leaves that property null instead of
        // failing.
        var code: Int? = null
        var message: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = codeAdapter.fromJson(reader)
                1 -> message = messageAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return PasswordRecoveryErrorDto(
            code = code,
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value: PasswordRecoveryErrorDto?) {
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

    override fun toString(): String = "GeneratedJsonAdapter(PasswordRecoveryErrorDto)"
}
