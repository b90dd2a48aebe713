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

/**
 * Typed holder for the profile layout; final fields set once, with three EditText, three
 * LinearLayout and two link fields told apart only by position.
 */
public abstract class ProfileFormBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final LinearLayout footer;
    @NonNull
    public final UnderlinedTextView signUpLink;
    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final LinearLayout panel;
    @NonNull
    public final UnderlinedTextView forgotLink;
    @NonNull
    public final LinearLayout header;
    @NonNull
    public final EditText codeInput;
    @NonNull
    public final EditText emailInput;
    @NonNull
    public final TextView title;
    @NonNull
    public final EditText passwordInput;

    /**
     * Parameter order differs from field order and many parameters share a type; the subclass must
     * follow this order exactly or inputs and links bind to the wrong fields silently.
     */
    public ProfileFormBinding(Object _bindingComponent, View _root, ImageView logo,
                              UnderlinedTextView signUpLink, UnderlinedTextView forgotLink,
                              LinearLayout panel, TextView title, EditText emailInput,
                              EditText passwordInput, EditText codeInput,
                              LanguagePickerFlexView languagePicker, LinearLayout footer,
                              ImageButton closeButton, LinearLayout header, LoadingButton submitButton) {
        super(_bindingComponent, _root);
        this.submitButton = submitButton;
        this.logo = logo;
        this.closeButton = closeButton;
        this.footer = footer;
        this.signUpLink = signUpLink;
        this.languagePicker = languagePicker;
        this.panel = panel;
        this.forgotLink = forgotLink;
        this.header = header;
        this.codeInput = codeInput;
        this.emailInput = emailInput;
        this.title = title;
        this.passwordInput = passwordInput;
    }
}
