package unnamed;

import androidx.fragment.app.Fragment;

/** The intro page of the login screen. */
public class IntroFragment extends Fragment {
}
