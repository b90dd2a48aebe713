package unnamed;

import androidx.fragment.app.Fragment;

/** The password recovery page of the login screen. */
public class RecoverFragment extends Fragment {
}
