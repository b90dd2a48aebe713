/*
 * Converts between RegistrationSuccessDto and a JSON object with "code", "message" and "token".
 * fromJson reads keys in any order through a three-entry names table, routes both string fields
 * through one shared String delegate and skips anything else. toJson writes all three keys in
 * declaration order, nulls included.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

 //JsonAdapter for RegistrationSuccessDto
class RegistrationSuccessDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RegistrationSuccessDto>() {
    /**
     * selectName returns 0, 1 or 2 for "code", "message" and "token", and the when branches below
     * match on these numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "token")

    private val codeAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val messageAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): RegistrationSuccessDto {
        reader.beginObject()

        var code: Int? = null
        var message: String? = null
        var token: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = codeAdapter.fromJson(reader)
                1 -> message = messageAdapter.fromJson(reader)
                // The token is a String? too, so the message delegate parses it as well.
                2 -> token = messageAdapter.fromJson(reader)
                -1 -> {
                    // Unknown key: consume the name & value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return RegistrationSuccessDto(
            code = code,
            message = message,
            token = token
        )
    }

    override fun toJson(writer: JsonWriter, value: RegistrationSuccessDto?) {
        // A null DTO throws instead of producing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value.code)

        writer.name("message")
        messageAdapter.toJson(writer, value.message)

        writer.name("token")
        messageAdapter.toJson(writer, value.token)

        writer.endObject()
    }

    /**
     * Fixed label naming the target type, and field values never appear in it.
     */
    override fun toString(): String = "GeneratedJsonAdapter(RegistrationSuccessDto)"
}
