/*
 * Applies the password visibility flag to the form. It switches the input between masked and
 * visible text types, both without suggestions, swaps the eye icon to match, and moves the cursor
 * to the end.
 */
package auth.register.ui

import android.graphics.Typeface
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import androidx.core.content.ContextCompat
import com.evlemex.R
import com.lorderex.broker.App
import ui.binding.ProfileFormBinding

fun PasswordVisibilityCollector(visible: Boolean, binding: ProfileFormBinding) {
    val view = binding.inputPassword
    if (!visible) {
        // masked text password without suggestions
        view.inputType = TYPE_TEXT_FLAG_NO_SUGGESTIONS or TYPE_TEXT_VARIATION_PASSWORD or TYPE_CLASS_TEXT
        // Only the masked branch resets the typeface; the visible branch leaves the view's current
        // typeface as it is.
        view.typeface = Typeface.DEFAULT
    } else {
        // visible text password without suggestions
        view.inputType = TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or TYPE_TEXT_FLAG_NO_SUGGESTIONS or TYPE_CLASS_TEXT
    }
    binding.passwordEye.setImageDrawable(
        ContextCompat.getDrawable(
            App.getContext(),
            if (visible) R.drawable.ic_visible else R.drawable.ic_unvisible,
        ),
    )
    // Places the cursor after the last character, for example at offset 8 for an 8-character
    // password, so each toggle ends with the cursor at the end.
    binding.inputPassword.setSelection(binding.inputPassword.text.length)
}
