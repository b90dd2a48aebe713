/*
 * Fills ProfileFormBinding from an inflated root. A static table assigns seventeen ids to slots,
 * and mapBindings() returns an eighteen-slot array. The private constructor casts every slot,
 * hands thirteen to the base fields and type-checks the other four plus the root. A single dirty
 * bit then requests one initial rebind. Because the layout has no variables or observed fields,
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

public final class ProfileFormBindingImpl extends ProfileFormBinding {

    /**
     * Id-to-slot map for slots 1 to 17, all below the count 18 passed to mapBindings().
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * All bits set by the initializer, which runs right after the super constructor. The
     * constructor body then writes 1 before the first rebind request.
     */
    public long mDirtyFlags = -1L;

    static {
        // Example: R.id.password_eye lands in views[10], is cast to ImageButton and becomes
        // passwordEye. R.id.register_caption in views[5] gets no field.
        sViewsWithIds.put(R.id.form, 1);
        sViewsWithIds.put(R.id.scroll_view, 2);
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.logo_image, 4);
        sViewsWithIds.put(R.id.register_caption, 5);
        sViewsWithIds.put(R.id.already_have_account, 6);
        sViewsWithIds.put(R.id.error_text, 7);
        sViewsWithIds.put(R.id.input_email, 8);
        sViewsWithIds.put(R.id.input_password, 9);
        sViewsWithIds.put(R.id.password_eye, 10);
        sViewsWithIds.put(R.id.input_promo_code, 11);
        sViewsWithIds.put(R.id.terms_row, 12);
        sViewsWithIds.put(R.id.agreement_check, 13);
        sViewsWithIds.put(R.id.agreement_link, 14);
        sViewsWithIds.put(R.id.sign_up_button, 15);
        sViewsWithIds.put(R.id.language_picker, 16);
        sViewsWithIds.put(R.id.recaptcha_logo, 17);
    }

    public ProfileFormBindingImpl(DataBindingComponent _bindingComponent, @NonNull View _root) {
        // Eighteen slots, indices 0 to 17. Slot 0 is the root, which the table does not list.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 18, null, sViewsWithIds));
    }

    // Binds the views mapped from the layout hierarchy.
    private ProfileFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] views) {
        // Slots 8, 9 and 11 go to email, password and code; 14 and 6 to the two links;
        // the casts cannot catch a swap among these same-typed slots.
        super(_bindingComponent, _root,
                (ImageView) views[13],
                (UnderlinedTextView) views[14],
                (UnderlinedTextView) views[6],
                (LinearLayout) views[1],
                (TextView) views[7],
                (EditText) views[8],
                (EditText) views[9],
                (EditText) views[11],
                (LanguagePickerFlexView) views[16],
                (LinearLayout) views[3],
                (ImageButton) views[10],
                (LinearLayout) views[12],
                (LoadingButton) views[15]);

        // Views without a field are only checked for their type.
        ScrollView scroll = (ScrollView) views[2];
        ImageView image = (ImageView) views[4];
        RecaptchaLogoView recaptchaLogo = (RecaptchaLogoView) views[17];
        // Slot 5 is the only TextView here without a field; slot 7, also a TextView, became
        // errorText.
        TextView caption = (TextView) views[5];

        ((ConstraintLayout) views[0]).setTag(null);
        // The root's tag was cleared on the line before. This now attaches the binding to the root
        // so it can be found from that view.
        setRootTag(_root);
        synchronized (this) {
            // Single dirty bit so requestRebind() performs the first pass.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings(); until it runs, hasPendingBindings() returns true.
        requestRebind();
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so clearing the flag completes the pass.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or from invalidateAll() until executeBindings() runs again.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The same single bit the constructor uses, written under the lock before the rebind
            // request.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is refused and the value is ignored.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change can make the binding dirty.
        return false;
    }
}
