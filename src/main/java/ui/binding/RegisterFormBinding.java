/*
 * Gives callers typed references to twelve views of a register form. These are email and password
 * inputs, an error text, a forgot-password link, a remember check image, a password-eye button,
 * four LinearLayouts, a language picker and a submit button. RegisterFormBindingImpl finds them in
 * the inflated hierarchy and passes them in the constructor's order. bind() creates that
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

public abstract class RegisterFormBinding extends ViewDataBinding {
    /**
     * Zero observed fields, passed to the base constructor, so nothing in this layout is watched.
     */
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final ImageView rememberCheck;
    @NonNull
    public final ImageButton passwordEye;
    @NonNull
    public final LinearLayout form;
    @NonNull
    public final UnderlinedTextView linkForgotPassword;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final LinearLayout passwordRow;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final LinearLayout rememberRow;
    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final EditText inputEmail;
    @NonNull
    public final EditText inputPassword;

    /**
     * Arguments are matched by position. There are four LinearLayout parameters (form, container,
     * passwordRow, rememberRow) and two EditText parameters (email, password). A swap within
     * either group compiles but binds the views reversed.
     */
    public RegisterFormBinding(Object _bindingComponent, View _root, LinearLayout form,
                               TextView errorText, EditText inputEmail, EditText inputPassword,
                               LanguagePickerFlexView languagePicker, LoadingButton submitButton,
                               LinearLayout container, UnderlinedTextView linkForgotPassword, LinearLayout passwordRow,
                               ImageButton passwordEye, LinearLayout rememberRow, ImageView rememberCheck) {
        super(_bindingComponent, _root, LOCAL_FIELD_COUNT);
        this.rememberCheck = rememberCheck;
        this.passwordEye = passwordEye;
        this.form = form;
        this.linkForgotPassword = linkForgotPassword;
        this.submitButton = submitButton;
        this.passwordRow = passwordRow;
        this.container = container;
        this.rememberRow = rememberRow;
        this.languagePicker = languagePicker;
        this.errorText = errorText;
        this.inputEmail = inputEmail;
        this.inputPassword = inputPassword;
    }

    /** Binds the views of an inflated {@code register_form} layout. */
    @NonNull
    public static RegisterFormBinding bind(@NonNull View view) {
        // No binding component is supplied. The view must be the root of the inflated layout,
        // because the view lookup starts from it.
        return new RegisterFormBindingImpl(null, view);
    }
}
