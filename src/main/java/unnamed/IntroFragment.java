package unnamed;

import androidx.fragment.app.Fragment;

/** The intro page of the login screen. */
public class IntroFragment extends Fragment {

    /** isAdded */
    public final boolean Y() {
        return isAdded();
    }

    /** isVisible */
    public final boolean i0() {
        return isVisible();
    }
}
