/*
 * Callable action that sends the fragment's nav controller to the introWelcomeByLoginFragment
 * destination with no arguments.
 */
package auth.register.ui

import com.evlemex.R
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment

class NavigateBackAction(
    val fragment: AuthRegisterFragment,
) : () -> Unit {

    override fun invoke() {
        fragment.navController.navigate(R.id.introWelcomeByLoginFragment, null)
    }
}
