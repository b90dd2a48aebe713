package unnamed;

import androidx.fragment.app.Fragment;

/** The two-factor code page of the login screen, for the user it is given. */
public class TwoFactorFragment extends Fragment {

    public String email;
    public String firstname;
    public String lastname;
}
