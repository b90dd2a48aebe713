/*
 * Fills RegisterFormBinding from an inflated root. A static table places sixteen ids in slots, and
 * mapBindings() returns a seventeen-slot array. The private constructor casts every slot, passes
 * twelve to the base fields and type-checks the other four plus the root. A single dirty bit then
 * triggers one initial rebind. The layout has no variables or observed fields, so
 * executeBindings() only clears that bit.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.evlemex.widget_underline_text.UnderlinedTextView;

public final class RegisterFormBindingImpl extends RegisterFormBinding {

    /**
     * Id-to-slot map; slots 1 to 16, all below the count 17 passed to mapBindings().
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Starts with all bits set. The constructor body replaces the value with 1 before requesting
     * the first rebind.
     */
    public long mDirtyFlags = -1L;

    static {
        // Example: R.id.remember_check lands in views[12], is cast to ImageView and arrives as the
        // last constructor argument, rememberCheck.
        sViewsWithIds.put(R.id.form, 1);
        sViewsWithIds.put(R.id.scroll_view, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.logo_image, 4);
        sViewsWithIds.put(R.id.caption, 5);
        sViewsWithIds.put(R.id.link_forgot_password, 6);
        sViewsWithIds.put(R.id.error_text, 7);
        sViewsWithIds.put(R.id.input_email, 8);
        sViewsWithIds.put(R.id.input_password, 9);
        sViewsWithIds.put(R.id.password_eye, 10);
        sViewsWithIds.put(R.id.remember_row, 11);
        sViewsWithIds.put(R.id.remember_check, 12);
        sViewsWithIds.put(R.id.password_row, 13);
        sViewsWithIds.put(R.id.login_button, 14);
        sViewsWithIds.put(R.id.language_picker, 15);
        sViewsWithIds.put(R.id.recaptcha_logo, 16);
    }

    public RegisterFormBindingImpl(DataBindingComponent _bindingComponent, @NonNull View _root) {
        // Seventeen slots, indices 0 to 16. Slot 0 is the root and is not in the table.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 17, null, sViewsWithIds));
    }

    // Binds the views mapped from the layout hierarchy.
    private RegisterFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] views) {
        // Slots 1, 3, 13 and 11 go to form, container, passwordRow and rememberRow, and slots 8
        // and 9 to email and password. The casts cannot catch a swap within these same-typed
        // groups. Slot 14, the login_button id, becomes submitButton.
        super(_bindingComponent, _root,
                (LinearLayout) views[1],
                (TextView) views[7],
                (EditText) views[8],
                (EditText) views[9],
                (LanguagePickerFlexView) views[15],
                (LoadingButton) views[14],
                (LinearLayout) views[3],
                (UnderlinedTextView) views[6],
                (LinearLayout) views[13],
                (ImageButton) views[10],
                (LinearLayout) views[11],
                (ImageView) views[12]
        );

        // Views without a field are only checked for their type.
        TextView caption = (TextView) views[5];
        ScrollView scroll = (ScrollView) views[2];
        ImageView image = (ImageView) views[4];
        RecaptchaLogoView recaptchaLogo = (RecaptchaLogoView) views[16];

        ((ConstraintLayout) views[0]).setTag(null);
        // The root's tag was cleared on the line before. This now attaches the binding to the root
        // so it can be found from that view.
        setRootTag(_root);
        synchronized(this) {
            // One dirty bit so the next requestRebind() runs the initial pass.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings(); hasPendingBindings() reports true until that pass has run.
        requestRebind();
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // With nothing to bind, clearing the flag is the entire pass.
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
            // Sets the same single bit as the constructor, under the lock and before the rebind
            // request.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is rejected.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }
}
