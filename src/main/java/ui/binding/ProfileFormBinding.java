/*
 * Gives callers typed references to thirteen views of a profile form. These are three text inputs,
 * an error text, two underlined links, an agreement check image, a password-eye button, three
 * LinearLayouts, a language picker and a submit button. ProfileFormBindingImpl finds them in the
 * inflated hierarchy and calls the constructor in its parameter order. bind() constructs that
 * implementation from an inflated root.
 */
package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.customViews.LoadingButton;
import com.evlemex.widget_underline_text.UnderlinedTextView;

public abstract class ProfileFormBinding extends ViewDataBinding {
    /**
     * Passed to the base constructor as the count of observed fields. Zero means no change
     * listeners are set up.
     */
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final ImageView agreementCheck;
    @NonNull
    public final ImageButton passwordEye;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final UnderlinedTextView agreementLink;
    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final LinearLayout form;
    @NonNull
    public final UnderlinedTextView alreadyHaveAccount;
    @NonNull
    public final LinearLayout termsRow;
    @NonNull
    public final EditText inputPromoCode;
    @NonNull
    public final EditText inputEmail;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final EditText inputPassword;

    /**
     * Arguments are matched by position. There are three EditText parameters (email, password,
     * promo code), three LinearLayout parameters (form, container, termsRow) and two
     * UnderlinedTextView parameters. The caller's order within each group must match, because the
     * compiler cannot tell same-typed parameters apart.
     */
    public ProfileFormBinding(Object _bindingComponent, View _root, ImageView agreementCheck,
                              UnderlinedTextView agreementLink, UnderlinedTextView alreadyHaveAccount,
                              LinearLayout form, TextView errorText, EditText inputEmail,
                              EditText inputPassword, EditText inputPromoCode,
                              LanguagePickerFlexView languagePicker, LinearLayout container,
                              ImageButton passwordEye, LinearLayout termsRow, LoadingButton submitButton) {
        super(_bindingComponent, _root, LOCAL_FIELD_COUNT);
        this.submitButton = submitButton;
        this.agreementCheck = agreementCheck;
        this.passwordEye = passwordEye;
        this.container = container;
        this.agreementLink = agreementLink;
        this.languagePicker = languagePicker;
        this.form = form;
        this.alreadyHaveAccount = alreadyHaveAccount;
        this.termsRow = termsRow;
        this.inputPromoCode = inputPromoCode;
        this.inputEmail = inputEmail;
        this.errorText = errorText;
        this.inputPassword = inputPassword;
    }

    /** Binds the views of an inflated {@code profile_form} layout. */
    @NonNull
    public static ProfileFormBinding bind(@NonNull View view) {
        // No binding component is supplied. The view has to be the root of the inflated layout,
        // since the view lookup starts there.
        return new ProfileFormBindingImpl(null, view);
    }
}
