/*
 * Applies the collected reveal flag to the password field. It switches the input type between
 * hidden and visible password, keeps suggestions off in both cases, sets the eye icon to match and
 * moves the cursor back to the end.
 */
package app.login.listeners

import android.graphics.Typeface
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import androidx.core.content.ContextCompat
import com.evlemex.feature_auth.R
import com.lorderex.broker.App
import ui.binding.RegisterFormBinding

class PasswordVisibilityCollector(private val binding: RegisterFormBinding) {
    suspend operator fun invoke(isRevealed: Boolean) {

        val passwordInput = binding.inputPassword
        if (!isRevealed) {
            passwordInput.inputType = (TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    or TYPE_TEXT_VARIATION_PASSWORD or TYPE_CLASS_TEXT)
            // The typeface is reset only on the hidden branch, so the masked text keeps the
            // default font after the password input type is applied.
            passwordInput.typeface = Typeface.DEFAULT
        } else
            passwordInput.inputType =
                TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or TYPE_TEXT_FLAG_NO_SUGGESTIONS or TYPE_CLASS_TEXT
        // The password eye icon shows the current reveal state.
        binding.passwordEye.setImageDrawable(
            ContextCompat.getDrawable(
                App.getContext(), if (isRevealed) R.drawable.ic_visible
                else R.drawable.ic_unvisible
            )
        )
        // Changing inputType can move the cursor, so it is placed after the last character again.
        passwordInput.setSelection(passwordInput.length())
    }
}
