/*
 * Fills LanguageFormBinding from an inflated root. A static table gives eleven ids their slots,
 * and mapBindings() returns a twelve-slot array. The private constructor casts every slot, passes
 * seven of them to the base fields and type-checks the remaining four plus the root. A single
 * dirty bit then drives one initial rebind. With no variables or observed fields,
 * executeBindings() only clears that bit.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlemex.R;
import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.customViews.LoadingButton;
import com.evlemex.customViews.RecaptchaLogoView;

public final class LanguageFormBindingImpl extends LanguageFormBinding {

    /**
     * Maps view ids to slots in the views array; each slot index must be below the count passed to
     * mapBindings() in the constructor, and every id is expected once.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Set to all bits by the initializer, which runs just after the super constructor. The
     * constructor body then replaces it with 1 before requesting the first rebind.
     */
    public long mDirtyFlags = -1L;

    static {
        // Example: R.id.go_back lands in views[6], is cast to TextView and becomes backButton.
        // R.id.caption in views[5] gets no field.
        sViewsWithIds.put(R.id.form, 1);
        sViewsWithIds.put(R.id.scroll_view, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.logo_image, 4);
        sViewsWithIds.put(R.id.caption, 5);
        sViewsWithIds.put(R.id.go_back, 6);
        sViewsWithIds.put(R.id.error_text, 7);
        sViewsWithIds.put(R.id.input_code, 8);
        sViewsWithIds.put(R.id.login_button, 9);
        sViewsWithIds.put(R.id.language_picker, 10);
        sViewsWithIds.put(R.id.recaptcha_logo, 11);
    }

    public LanguageFormBindingImpl(DataBindingComponent _bindingComponent, @NonNull View _root) {
        // Twelve slots, indices 0 to 11. Slot 11 is the highest in the table and slot 0 is left
        // for the root.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 12, null, sViewsWithIds));
    }

    // Binds the views mapped from the layout hierarchy.
    private LanguageFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] views) {
        // Slot 1 goes to form and slot 3 to container; slot 7 goes to errorText and slot 6 to
        // backButton. Each pair shares a type, so the casts cannot catch a swap within it.
        super(_bindingComponent, _root,
                (LinearLayout) views[1],
                (TextView) views[7],
                (EditText) views[8],
                (LanguagePickerFlexView) views[10],
                (LoadingButton) views[9],
                (LinearLayout) views[3],
                (TextView) views[6]);

        // Views without a field are only checked for their type.
        TextView caption = (TextView) views[5];
        ScrollView scroll = (ScrollView) views[2];
        ImageView image = (ImageView) views[4];
        RecaptchaLogoView recaptchaLogo = (RecaptchaLogoView) views[11];

        ((ConstraintLayout) views[0]).setTag(null);
        // The root's tag was cleared on the line before. This now attaches the binding to the root
        // so it can be found from that view.
        setRootTag(_root);
        synchronized (this) {
            // Marks the binding dirty so the following requestRebind() runs one initial pass.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings(); hasPendingBindings() stays true until that pass runs.
        requestRebind();
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // No variables or expressions exist, so resetting the flag is the whole pass.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero from construction or invalidateAll() until the next executeBindings().
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Same single bit as in the constructor. It is set under the lock before the rebind
            // request.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so any id is refused and the value is dropped.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a change never marks the binding dirty.
        return false;
    }
}
