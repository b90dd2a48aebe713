/*
 * Mirrors the password field's focus into passwordStatus: gaining focus sets ACTIVE and losing it
 * sets INACTIVE.
 */
package app.login.listeners

import android.view.View
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import kotlinx.coroutines.flow.update
import status.AuthStatus

class PasswordFocusListener(private val fragment: AuthLoginFragment) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        fragment.viewModel.passwordStatus.update { if(hasFocus) AuthStatus.ACTIVE else AuthStatus.INACTIVE }
    }
}
