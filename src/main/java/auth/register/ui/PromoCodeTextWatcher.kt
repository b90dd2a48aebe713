/*
 * Writes the promo code field's text into the view model's promoCode after every edit; unlike the
 * email and password watchers, it changes no status value.
 */
package auth.register.ui

import android.text.Editable
import android.text.TextWatcher
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment

class PromoCodeTextWatcher(
    val fragment: AuthRegisterFragment,
) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        fragment.viewModel.promoCode.value = editable.toString()
    }
}
