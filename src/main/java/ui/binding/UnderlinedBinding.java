/*
 * Gives callers typed references to five views: two underlined links, a language picker, a
 * ConstraintLayout container and an AppCompatButton used as the submit button.
 * UnderlinedBindingImpl finds these views and calls the constructor in its parameter order. The
 * constructor passes only the component and root to the base class.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.widget_underline_text.UnderlinedTextView;

public abstract class UnderlinedBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT = 0;
    @NonNull
    public final AppCompatButton submitButton;

    @NonNull
    public final LanguagePickerFlexView languagePicker;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final UnderlinedTextView firstLink;
    @NonNull
    public final UnderlinedTextView secondLink;

    /**
     * Arguments are matched by position. firstLink and secondLink share a type, so swapping them
     * compiles but binds the two links reversed.
     */
    public UnderlinedBinding(Object _bindingComponent, View _root, UnderlinedTextView firstLink,
                             UnderlinedTextView secondLink, LanguagePickerFlexView languagePicker,
                             ConstraintLayout container, AppCompatButton submitButton) {
        super(_bindingComponent, _root);
        this.firstLink = firstLink;
        this.secondLink = secondLink;
        this.languagePicker = languagePicker;
        this.container = container;
        this.submitButton = submitButton;
    }
}
