package app.login.listeners

import android.view.View
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import common.ErrorMessage
import ui.binding.RegisterFormBinding

class ErrorMessageCollector(

    private val binding: RegisterFormBinding,
    private val fragment: AuthLoginFragment

) {
    suspend operator fun invoke(message: ErrorMessage?) {
        val tv = binding.errorText
        // A null message hides the error view instead of showing empty text.
        if (message == null)
            tv.visibility = View.GONE
        else {
            tv.text = message.toText(fragment.requireContext())
            tv.visibility = View.VISIBLE
        }
    }
}
