package auth.register.ui

import android.view.View
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import common.ErrorMessage
import ui.binding.ProfileFormBinding

fun ErrorMessageCollector(errorMessage: ErrorMessage?, binding: ProfileFormBinding, fragment: AuthRegisterFragment) {
    // A null message hides the error text; otherwise the message is resolved against the context and
    // shown.
    if (errorMessage == null) {
        binding.errorText.visibility = View.GONE
    } else {
        binding.errorText.text = errorMessage.toText(fragment.requireContext())
        binding.errorText.visibility = View.VISIBLE
    }
}
