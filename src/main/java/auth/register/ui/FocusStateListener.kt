/*
 * Sets the view model's email status to ACTIVE when the watched view gains focus and INACTIVE when
 * it loses it, whichever view this listener is attached to.
 */
package auth.register.ui

import android.view.View
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import status.AuthStatus

class FocusStateListener(
    val fragment: AuthRegisterFragment,
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val viewModel = fragment.viewModel
        val state = if (hasFocus) AuthStatus.ACTIVE else AuthStatus.INACTIVE

        viewModel.emailStatus.value = state
    }
}
