/*
 * Gives callers typed references to seven views of a language form: two layouts, an error text, a
 * code input, a language picker, a submit button and a back text. LanguageFormBindingImpl finds
 * these views in the inflated hierarchy and passes them to the constructor in its parameter order.
 * bind() builds that implementation from an inflated root.
 */
package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.customViews.LoadingButton;

public abstract class LanguageFormBinding extends ViewDataBinding {
    /**
     * Zero observed fields, handed to the base constructor, so no change listeners are set up for
     * this layout.
     */
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final LinearLayout form;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final EditText inputCode;
    @NonNull
    public final TextView backButton;

    /**
     * Arguments are matched by position. form and container are both LinearLayout, and errorText
     * and backButton are both TextView, so swapping either pair still compiles but binds the two
     * views reversed.
     */
    public LanguageFormBinding(Object _bindingComponent, View _root,
                               LinearLayout form, TextView errorText, EditText inputCode,
                               LanguagePickerFlexView languagePicker, LoadingButton submitButton,
                               LinearLayout container, TextView backButton) {
        super(_bindingComponent, _root, LOCAL_FIELD_COUNT);
        this.form = form;
        this.submitButton = submitButton;
        this.container = container;
        this.languagePicker = languagePicker;
        this.errorText = errorText;
        this.inputCode = inputCode;
        this.backButton = backButton;
    }

    /** Binds the views of an inflated {@code language_form} layout. */
    @NonNull
    public static LanguageFormBinding bind(@NonNull View view) {
        // No binding component is supplied. The view must be the inflated root, because the view
        // lookup starts from it.
        return new LanguageFormBindingImpl(null, view);
    }
}
