/*
 * Fills ContactFormBinding by finding views through a static id-to-slot table and casting each
 * slot to its expected type. The public constructor has mapBindings() walk the root and return a
 * ten-slot array. The private constructor hands six of those slots to the base fields and
 * type-checks the rest. It then sets one dirty bit and requests a rebind. The layout has no
 * variables or observed fields, so executeBindings() only clears that bit, and
 * hasPendingBindings() reports it.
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

public final class ContactFormBindingImpl extends ContactFormBinding {

    /**
     * Id-to-slot map for slots 1 to 9, kept below the count 10 given to mapBindings().
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Starts with every bit set. This initializer runs right after the super constructor returns,
     * and the constructor body then replaces the value with 1 before the first rebind request.
     */
    public long mDirtyFlags = -1L;

    static {
        // Example: a view with id R.id.form lands in views[1]. The private constructor casts it to
        // LinearLayout and passes it as the form field.
        sViewsWithIds.put(R.id.form, 1);
        sViewsWithIds.put(R.id.scroll_view, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.logo_image, 4);
        sViewsWithIds.put(R.id.error_text, 5);
        sViewsWithIds.put(R.id.input_email, 6);
        sViewsWithIds.put(R.id.send_button, 7);
        sViewsWithIds.put(R.id.language_picker, 8);
        sViewsWithIds.put(R.id.recaptcha_logo, 9);
    }

    public ContactFormBindingImpl(DataBindingComponent _bindingComponent, @NonNull View _root) {
        // The count 10 sizes the returned array, indices 0 to 9. The null argument means there are
        // no included sub-layouts to bind.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 10, null, sViewsWithIds));
    }

    // Binds the views mapped from the layout hierarchy.
    private ContactFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] views) {
        // Slot 1 is form and slot 3 is container; as both are LinearLayout only this order keeps them
        // apart.
        super(_bindingComponent, _root,
                (LinearLayout) views[1],
                (TextView) views[5],
                (EditText) views[6],
                (LanguagePickerFlexView) views[8],
                (LinearLayout) views[3],
                (LoadingButton) views[7]);

        // Views without a field are only checked for their type.
        ScrollView scroll = (ScrollView) views[2];
        ImageView image = (ImageView) views[4];
        RecaptchaLogoView recaptchaLogo = (RecaptchaLogoView) views[9];

        ((ConstraintLayout) views[0]).setTag(null);
        // The root's own tag was cleared on the line before. This step attaches the binding to the
        // root view so it can be found from that view later.
        setRootTag(_root);
        synchronized (this) {
            // One dirty bit so requestRebind() runs the initial pass.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings() instead of running it here; until it runs,
        // hasPendingBindings() returns true.
        requestRebind();
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so clearing the flag is the entire pass.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or from invalidateAll() until executeBindings() next runs.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The same single bit the constructor sets. It is written under the lock before
            // requestRebind(), so a concurrent hasPendingBindings() already sees it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected and the value is ignored.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With LOCAL_FIELD_COUNT at zero nothing is observed, so no field change ever triggers a
        // rebind.
        return false;
    }
}
