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
    public final ImageView statusIcon;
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
    public final EditText inputEmail;
    @NonNull
    public final TextView title;
    @NonNull
    public final EditText inputPassword;

    /**
     * Parameter order differs from field order and many parameters share a type; the subclass must
     * follow this order exactly or inputs and links bind to the wrong fields silently.
     */
    public ProfileFormBinding(Object _bindingComponent, View _root, ImageView statusIcon,
                              UnderlinedTextView signUpLink, UnderlinedTextView forgotLink,
                              LinearLayout panel, TextView title, EditText inputEmail,
                              EditText inputPassword, EditText codeInput,
                              LanguagePickerFlexView languagePicker, LinearLayout footer,
                              ImageButton closeButton, LinearLayout header, LoadingButton submitButton) {
        super(_bindingComponent, _root, LOCAL_FIELD_COUNT);
        this.submitButton = submitButton;
        this.statusIcon = statusIcon;
        this.closeButton = closeButton;
        this.footer = footer;
        this.signUpLink = signUpLink;
        this.languagePicker = languagePicker;
        this.panel = panel;
        this.forgotLink = forgotLink;
        this.header = header;
        this.codeInput = codeInput;
        this.inputEmail = inputEmail;
        this.title = title;
        this.inputPassword = inputPassword;
    }

    /** Binds the views of an inflated {@code profile_form} layout. */
    @NonNull
    public static ProfileFormBinding bind(@NonNull View view) {
        return new ProfileFormBindingImpl(null, view);
    }
}
