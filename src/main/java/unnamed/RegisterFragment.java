package unnamed;

import androidx.fragment.app.Fragment;

/** The registration page of the login screen, in steps. */
public class RegisterFragment extends Fragment {

    /** The step Back returns to, or null on the first step. */
    public String previousStep;

    public void showPreviousStep() {
        previousStep = null;
    }
}
