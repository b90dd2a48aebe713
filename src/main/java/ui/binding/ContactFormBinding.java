package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.customViews.LoadingButton;

/**
 * Typed holder for the contact layout; every field is final and set only here.
 */
public abstract class ContactFormBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final LinearLayout form;
    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final LinearLayout panel;
    @NonNull
    public final TextView title;
    @NonNull
    public final EditText inputField;

    /**
     * Arguments are taken by position; form and panel are both LinearLayout, so swapping them
     * compiles and binds them reversed.
     */
    public ContactFormBinding(Object _bindingComponent, View _root,
                              LinearLayout form, TextView title, EditText inputField,
                              LanguagePickerFlexView languagePicker, LinearLayout panel,
                              LoadingButton submitButton) {
        super(_bindingComponent, _root, LOCAL_FIELD_COUNT);
        this.form = form;
        this.title = title;
        this.inputField = inputField;
        this.languagePicker = languagePicker;
        this.panel = panel;
        this.submitButton = submitButton;
    }

    /** Binds the views of an inflated {@code contact_form} layout. */
    @NonNull
    public static ContactFormBinding bind(@NonNull View view) {
        return new ContactFormBindingImpl(null, view);
    }
}
