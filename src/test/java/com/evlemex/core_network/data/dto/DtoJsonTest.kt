/*
 * Checks that each network DTO reads and writes through the adapter that a plain
 * Moshi.Builder().build() looks up, with no reflection factory added. roundTrip reads the JSON,
 * compares it to the expected value, then writes it and reads it back. Extra keys must be skipped,
 * and absent or null fields must read as null.
 */
package com.evlemex.core_network.data.dto

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

/** The DTOs go through Moshi's lookup of their generated adapters, as Retrofit's converter does. */
class DtoJsonTest {
    private val moshi = Moshi.Builder().build()

    /**
     * Compares with equals, so the DTOs must compare by value.
     */
    private fun <T> roundTrip(type: Class<T>, json: String, expected: T) {
        val adapter = moshi.adapter(type)
        val read = adapter.fromJson(json)
        assertEquals(expected, read)
        // Reading back what was written fails if a field is written under a name other than the
        // one it is read from.
        assertEquals(expected, adapter.fromJson(adapter.toJson(read)))
    }

    @Test
    fun eachDtoReadsAndWritesItsBodySkippingUnknownKeys() {
        // The nested "extra" object and, below, the "errors" array are keys no DTO declares, and
        // they must be skipped; key order does not matter.
        roundTrip(LoginSuccessDto::class.java, """{"code":200,"extra":{"a":[1]},"message":"ok","token":"t1","google2fa":true}""",
            LoginSuccessDto(200, "ok", "t1", true))
        roundTrip(LoginErrorDto::class.java, """{"message":"Wrong password","code":401}""", LoginErrorDto(401, "Wrong password"))
        roundTrip(RegistrationSuccessDto::class.java, """{"code":201,"message":"created","token":"t2"}""",
            RegistrationSuccessDto(201, "created", "t2"))
        roundTrip(RegistrationErrorDto::class.java, """{"code":409,"message":"taken","errors":[]}""", RegistrationErrorDto(409, "taken"))
        roundTrip(PasswordRecoverySuccessDto::class.java, """{"code":200,"message":"sent"}""", PasswordRecoverySuccessDto(200, "sent"))
        roundTrip(PasswordRecoveryErrorDto::class.java, """{"code":404,"message":"unknown"}""", PasswordRecoveryErrorDto(404, "unknown"))
    }

    @Test
    fun missingOrNullFieldsReadAsNull() {
        // An absent key and an explicit null both read as null; {} gives all fields null.
        assertEquals(LoginSuccessDto(null, null, "t", null),
            moshi.adapter(LoginSuccessDto::class.java).fromJson("""{"token":"t","google2fa":null}"""))
        assertEquals(RegistrationSuccessDto(201, null, null),
            moshi.adapter(RegistrationSuccessDto::class.java).fromJson("""{"code":201}"""))
        assertEquals(PasswordRecoveryErrorDto(null, null), moshi.adapter(PasswordRecoveryErrorDto::class.java).fromJson("{}"))
    }
}
