package auth.register.ui

import android.view.View
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment

/**
 * Both kind values currently trigger the same toggle; kind only selects a branch.
 */
class AgreementClickListener(
    val fragment: AuthRegisterFragment,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.viewModel.toggleAgreement()
            else -> fragment.viewModel.toggleAgreement()
        }
    }
}
