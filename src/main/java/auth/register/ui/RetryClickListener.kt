package auth.register.ui

import android.view.View
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment

/**
 * Both kind values currently trigger the same retry; kind only selects a branch.
 */
class RetryClickListener(
    val fragment: AuthRegisterFragment,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.viewModel.retry()
            else -> fragment.viewModel.retry()
        }
    }
}
