package status

import android.widget.EditText
import com.evlemex.R

object InputCodeStatusBinder {
    /** Shows [status] as the field's background: idle, being edited or wrong. */
    @JvmStatic
    fun bind(editText: EditText, status: AuthStatus) {
        editText.setBackgroundResource(
            when (status) {
                AuthStatus.INACTIVE -> R.drawable.bg_auth_field
                AuthStatus.ACTIVE -> R.drawable.bg_auth_field_focused
                AuthStatus.ERROR -> R.drawable.bg_auth_field_error
            }
        )
    }
}
