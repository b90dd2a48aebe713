package common

import android.view.View
import com.evlemex.feature_auth.presentation.twoFactor.AuthTwoFactorFragment
import status.AuthStatus

/** The two-factor code field ([action] 3): active while focused, idle otherwise. */
class FocusChangeListener(private val fragment: AuthTwoFactorFragment, private val action: Int) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        fragment.viewModel.status.value = if (hasFocus) AuthStatus.ACTIVE else AuthStatus.INACTIVE
    }
}
