package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** The broker screens' base activity. */
public class BaseActivity extends AppCompatActivity {

    /** The support fragment manager, under the short names LoginActivity calls it by. */
    public Fragments w() {
        return new Fragments(getSupportFragmentManager());
    }

    public static class Fragments {
        private final FragmentManager manager;

        Fragments(FragmentManager manager) {
            this.manager = manager;
        }

        /** findFragmentByTag */
        public Fragment h0(String tag) {
            return manager.findFragmentByTag(tag);
        }

        /** beginTransaction */
        public Transaction l() {
            return new Transaction(manager.beginTransaction());
        }
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        /** setCustomAnimations */
        public Transaction o(int enter, int exit) {
            transaction.setCustomAnimations(enter, exit);
            return this;
        }

        /** replace */
        public Transaction n(int containerId, Fragment fragment, String tag) {
            transaction.replace(containerId, fragment, tag);
            return this;
        }

        /** commit; the login screen keeps no saved state, so a late commit is allowed */
        public int g() {
            return transaction.commitAllowingStateLoss();
        }
    }
}
