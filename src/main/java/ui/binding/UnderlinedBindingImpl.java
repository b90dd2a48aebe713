/*
 * Fills UnderlinedBinding from a root view. A static table pairs numeric ids with slots 1 to 8.
 * ViewDataBinding.e() receives the root, the size 9 and that table, and returns an array. The
 * private constructor casts the slots, passes five to the base fields and type-checks three more.
 * Here the root in slot 0 is cast to FrameLayout. A single dirty flag is set to 1 by the
 * constructor, cleared by b() and reported by c().
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.widget_underline_text.UnderlinedTextView;

public final class UnderlinedBindingImpl extends UnderlinedBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Holds all bits from its initializer until the constructor body writes 1.
     */
    public long mDirtyFlags = -1L;

    static {
        // Slots 1 to 8, each used once and all below the size 9 given in the constructor.
        sViewsWithIds.put(2131296594, 1);
        sViewsWithIds.put(2131296720, 2);
        sViewsWithIds.put(2131296887, 3);
        sViewsWithIds.put(2131296419, 4);
        sViewsWithIds.put(2131296735, 5);
        sViewsWithIds.put(2131296367, 6);
        sViewsWithIds.put(2131296532, 7);
        sViewsWithIds.put(2131296574, 8);
    }

    public UnderlinedBindingImpl(DataBindingComponent _bindingComponent, @NonNull View _root) {
        // Size 9 leaves slot 0 for the root, which the table does not list and which is cast to
        // FrameLayout below.
        this(_bindingComponent, _root, ViewDataBinding.e(_root, 9, sViewsWithIds));
    }

    // Binds the views mapped from the layout hierarchy.
    private UnderlinedBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] views) {
        // Slots 6 and 7 go to firstLink and secondLink, which share a type, so the casts cannot
        // catch a swap. Slot 1 is a ConstraintLayout inside the FrameLayout root.
        super(_bindingComponent, _root,
                (UnderlinedTextView) views[6],
                (UnderlinedTextView) views[7],
                (LanguagePickerFlexView) views[8],
                (ConstraintLayout) views[1],
                (AppCompatButton) views[5]);

        // Views without a field are only checked for their type.
        ImageView icon = (ImageView) views[4];
        ImageView image = (ImageView) views[2];
        TextView caption = (TextView) views[3];

        ((FrameLayout) views[0]).setTag(null);
        g(_root);
        synchronized (this) {
            // The 1 written here makes c() return true from construction until b() runs.
            mDirtyFlags = 0x1L;
        }
        f();
    }

    @Override
    public final void b() {
        synchronized (this) {
            // Resets the flag to zero, after which c() returns false.
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean c() {
        synchronized (this) {
            // True for any nonzero flag, including the constructor's 1.
            return mDirtyFlags != 0;
        }
    }
}
