/*
 * Gives callers typed references to six views of a login form: two LinearLayouts, two underlined
 * links, a language picker and a submit button. LoginFormBindingImpl finds these views and calls
 * the constructor in its parameter order. Its constructor passes only the component and root to
 * the base class.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.customViews.LoadingButton;
import com.evlemex.widget_underline_text.UnderlinedTextView;

public abstract class LoginFormBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final LinearLayout panel;
    @NonNull
    public final LoadingButton submitButton;
    @NonNull
    public final LinearLayout form;
    @NonNull
    public final UnderlinedTextView firstLink;
    @NonNull
    public final UnderlinedTextView secondLink;
    @NonNull
    public final LanguagePickerFlexView languagePicker;

    /**
     * Arguments are matched by position. form and panel are both LinearLayout, and firstLink and
     * secondLink are both UnderlinedTextView, so a swap within either pair compiles and binds the
     * views reversed.
     */
    public LoginFormBinding(Object _bindingComponent, View _root, LinearLayout form,
                            LanguagePickerFlexView languagePicker, LinearLayout panel,
                            LoadingButton submitButton, UnderlinedTextView firstLink,
                            UnderlinedTextView secondLink) {
        super(_bindingComponent, _root);
        this.form = form;
        this.languagePicker = languagePicker;
        this.panel = panel;
        this.submitButton = submitButton;
        this.firstLink = firstLink;
        this.secondLink = secondLink;
    }
}
