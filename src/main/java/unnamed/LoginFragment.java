package unnamed;

import androidx.fragment.app.Fragment;

/** The login form page of the login screen. */
public class LoginFragment extends Fragment {
}
