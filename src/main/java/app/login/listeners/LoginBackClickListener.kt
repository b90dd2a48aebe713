package app.login.listeners

import android.view.View
import com.evlemex.feature_auth.presentation.login.AuthLoginFragment
import kotlinx.coroutines.flow.update

class LoginBackClickListener(

    private val fragment: AuthLoginFragment,
    private val action: Int

) : View.OnClickListener {

    /**
     * Action 0 goes back on the nav controller; any other value flips passwordVisibleState.
     */
    override fun onClick(v: View?) {
        if (action == 0) {
            fragment.navController.popBackStack()
        } else {
            fragment.viewModel.passwordVisibleState.update { !it }
        }
    }
}
