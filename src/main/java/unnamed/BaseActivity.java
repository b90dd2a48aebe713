package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The broker screens' base activity. */
public class BaseActivity extends AppCompatActivity {
}
