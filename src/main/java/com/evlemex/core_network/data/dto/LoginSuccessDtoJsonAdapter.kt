/*
 * Converts LoginSuccessDto to and from JSON objects, mapping the JSON key google2fa to googleTwoFa
 * and reading each field through a nullable adapter from the supplied Moshi.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter

class LoginSuccessDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginSuccessDto>() {
  /**
   * Position in this list is the index selectName returns: 0 code, 1 message, 2 token, 3
   * google2fa.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "token",
      "google2fa")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "googleTwoFa")

  override fun fromJson(reader: JsonReader): LoginSuccessDto {
    reader.beginObject()
    var code: Int? = null
    var message: String? = null
    var token: String? = null
    var googleTwoFa: Boolean? = null
    while (reader.hasNext()) {
      // A key not in options yields -1 and is skipped with its value; a key absent from the body
      // leaves its field null, so any field may be null after parsing.
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> code = this.nullableIntAdapter.fromJson(reader)
        1 -> message = this.nullableStringAdapter.fromJson(reader)
        // token and message share one String adapter, since both are nullable strings.
        2 -> token = this.nullableStringAdapter.fromJson(reader)
        3 -> googleTwoFa = this.nullableBooleanAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return LoginSuccessDto(
        code = code,
        message = message,
        token = token,
        googleTwoFa = googleTwoFa,
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginSuccessDto?) {
    // A null value is refused; the four names are written in the options order.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    this.nullableIntAdapter.toJson(writer, value.code)
    writer.name("message")
    this.nullableStringAdapter.toJson(writer, value.message)
    writer.name("token")
    this.nullableStringAdapter.toJson(writer, value.token)
    writer.name("google2fa")
    this.nullableBooleanAdapter.toJson(writer, value.googleTwoFa)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LoginSuccessDto)"
}
