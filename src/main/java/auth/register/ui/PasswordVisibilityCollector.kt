package auth.register.ui

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.lorderex.broker.App
import ui.binding.ProfileFormBinding

fun PasswordVisibilityCollector(visible: Boolean, binding: ProfileFormBinding) {
    val view = binding.inputPassword
    if (!visible) {
        // masked text password without suggestions
        view.inputType = 524417
        // The masked input type can switch the font, so the default typeface is set back.
        view.typeface = Typeface.DEFAULT
    } else {
        // visible text password without suggestions
        view.inputType = 524433
    }
    binding.closeButton.setImageDrawable(
        ContextCompat.getDrawable(
            App.getContext(),
            if (visible) 2131165412 else 2131165411,
        ),
    )
    // Changing inputType resets the cursor; this moves it back to the end of the text.
    binding.inputPassword.setSelection(binding.inputPassword.text.length)
}
