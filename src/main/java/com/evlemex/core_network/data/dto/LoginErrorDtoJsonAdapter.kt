/*
 * Converts LoginErrorDto to and from JSON objects, reading code and message through nullable Int
 * and String adapters obtained from the supplied Moshi.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter

class LoginErrorDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginErrorDto>() {
  /**
   * selectName returns a key's index in this list, which fromJson maps to 0 for code and 1 for
   * message.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  override fun fromJson(reader: JsonReader): LoginErrorDto {
    reader.beginObject()
    var code: Int? = null
    var message: String? = null
    while (reader.hasNext()) {
      // Unknown keys give -1 and are skipped along with their values; a key missing from the body
      // leaves its field null.
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> code = this.nullableIntAdapter.fromJson(reader)
        1 -> message = this.nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return LoginErrorDto(
        code = code,
        message = message,
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginErrorDto?) {
    // Null is refused; both names are written in the options order.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    this.nullableIntAdapter.toJson(writer, value.code)
    writer.name("message")
    this.nullableStringAdapter.toJson(writer, value.message)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LoginErrorDto)"
}
