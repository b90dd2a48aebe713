package unnamed;

import androidx.fragment.app.Fragment;

/** The password recovery page of the login screen. */
public class RecoverFragment extends Fragment {

    /** isAdded */
    public final boolean Y() {
        return isAdded();
    }

    /** isVisible */
    public final boolean i0() {
        return isVisible();
    }
}
