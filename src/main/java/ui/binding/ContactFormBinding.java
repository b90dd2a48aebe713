/*
 * Gives callers typed, ready-found references to six views of a contact form, so they reach each
 * view by field instead of looking up ids. The abstract class fixes the field set and the order of
 * the constructor's arguments. ContactFormBindingImpl finds the views in the inflated hierarchy
 * and passes them up in that order. bind() is how callers get an instance from an already inflated
 * root view.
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

public abstract class ContactFormBinding extends ViewDataBinding {
    /**
     * Passed to the base constructor as the number of observed fields; zero means nothing in this
     * layout is watched for changes.
     */
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final LinearLayout form;
    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView errorText;
    @NonNull
    public final EditText inputEmail;

    /**
     * Arguments are taken by position; form and container are both LinearLayout, so swapping them
     * compiles and binds them reversed.
     */
    public ContactFormBinding(Object _bindingComponent, View _root,
                              LinearLayout form, TextView errorText, EditText inputEmail,
                              LanguagePickerFlexView languagePicker, LinearLayout container,
                              LoadingButton submitButton) {
        super(_bindingComponent, _root, LOCAL_FIELD_COUNT);
        this.form = form;
        this.errorText = errorText;
        this.inputEmail = inputEmail;
        this.languagePicker = languagePicker;
        this.container = container;
        this.submitButton = submitButton;
    }

    /** Binds the views of an inflated {@code contact_form} layout. */
    @NonNull
    public static ContactFormBinding bind(@NonNull View view) {
        // No binding component is supplied. The view must be the root of the inflated layout,
        // because the view lookup starts there.
        return new ContactFormBindingImpl(null, view);
    }
}
