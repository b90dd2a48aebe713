/*
 * Checks the String extensions isValidEmail, isTooShort and isTooLong. Lengths 5, 6, 24 and 25
 * test both edges of the 6-to-24 password range.
 */
package validation

import org.junit.Assert.assertEquals
import org.junit.Test

class ValidationTest {
    @Test
    fun emailMustBeAnAddress() {
        assertEquals(listOf(true, false, false, false),
            listOf("user@example.com", "user@", "user.example.com", "").map { it.isValidEmail })
    }

    @Test
    fun passwordIsSixToTwentyFourCharacters() {
        assertEquals(listOf(true, false, false, false), listOf(5, 6, 24, 25).map { "x".repeat(it).isTooShort })
        assertEquals(listOf(false, false, false, true), listOf(5, 6, 24, 25).map { "x".repeat(it).isTooLong })
    }
}
