/*
 * Fills LoginFormBinding from a root view. A static table pairs numeric view ids with slots 1 to
 * 8. ViewDataBinding.e() receives the root, the size 9 and that table, and returns an array. The
 * private constructor casts the array's slots, passes six to the base fields and type-checks the
 * rest. One dirty flag is shared by the three methods: the constructor sets it to 1, b() clears
 * it, and c() reports whether it is still nonzero.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlemex.customViews.LanguagePickerFlexView;
import com.evlemex.customViews.LoadingButton;
import com.evlemex.widget_underline_text.UnderlinedTextView;

public final class LoginFormBindingImpl extends LoginFormBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Holds all bits from its initializer until the constructor body replaces it with 1.
     */
    public long mDirtyFlags = -1L;

    static {
        // Each entry pairs a numeric id with a slot. Slots run 1 to 8 with none repeated, all
        // below the size 9 passed in the constructor.
        sViewsWithIds.put(2131296389, 1);
        sViewsWithIds.put(2131296593, 2);
        sViewsWithIds.put(2131296594, 3);
        sViewsWithIds.put(2131296720, 4);
        sViewsWithIds.put(2131296739, 5);
        sViewsWithIds.put(2131296781, 6);
        sViewsWithIds.put(2131296870, 7);
        sViewsWithIds.put(2131296574, 8);
    }

    public LoginFormBindingImpl(DataBindingComponent _bindingComponent, @NonNull View _root) {
        // Size 9 covers slots 0 to 8. Slot 0 is not listed in the table and is cast to
        // ConstraintLayout below.
        this(_bindingComponent, _root, ViewDataBinding.e(_root, 9, sViewsWithIds));
    }

    // Binds the views mapped from the layout hierarchy.
    private LoginFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] views) {
        // Slots 1 and 3 go to the two LinearLayout parameters, form and panel, and slots 6 and 7
        // go to the two links. Because these pairs share a type, the casts cannot catch a swap.
        super(_bindingComponent, _root,
                (LinearLayout) views[1],
                (LanguagePickerFlexView) views[8],
                (LinearLayout) views[3],
                (LoadingButton) views[5],
                (UnderlinedTextView) views[6],
                (UnderlinedTextView) views[7]);

        // Views without a field are only checked for their type.
        ScrollView scroll = (ScrollView) views[2];
        ImageView image = (ImageView) views[4];

        ((ConstraintLayout) views[0]).setTag(null);
        g(_root);
        synchronized (this) {
            // The 1 written here means c() returns true from construction until b() runs.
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
            // True for any nonzero flag, including the 1 the constructor sets.
            return mDirtyFlags != 0;
        }
    }
}
