/*
 * Robolectric test of AccountPanel on a bare Activity, with AppState's user and profile swapped
 * for a real-account user and restored in tearDown. Once the panel is set to the real account, it
 * must be active and show the first and last names joined by a space, along with the real-account
 * label. A click on the document row must then ask for a file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.lorderex.broker.R;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountPanelTest {
    /**
     * Captured when the test object is built, before the test replaces them.
     */
    private final TokenIsDemoPair user = AppState.getInstance().user;
    private final Profile profile = AppState.getInstance().profile;

    @After
    public void tearDown() {
        AppState.getInstance().user = user;
        AppState.getInstance().profile = profile;
    }

    @Test
    public void realAccountOpensTheProfileAndADocumentPickIsUploadedUnderItsCode() {
        AppState.getInstance().user = new TokenIsDemoPair("tok", TokenIsDemoPair.TYPE_REAL, true);
        Profile annLee = new Profile();
        annLee.firstName = "Ann";
        annLee.lastName = "Lee";
        AppState.getInstance().profile = annLee;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AccountPanel panel = new AccountPanel(activity);
        panel.setRealAccount(true);
        assertTrue(panel.isActive());
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.account_panel_name)).getText().toString());
        assertEquals(activity.getString(R.string.account_panel_real),
                ((TextView) activity.findViewById(R.id.account_panel_type)).getText().toString());

        TextView document = activity.findViewById(R.id.account_panel_document);
        document.performClick();
        // The file pick is started for a result with request code 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // the screen uploads the file, then has the panel show it
        panel.reloadDocuments();
        assertEquals(activity.getString(R.string.account_panel_uploaded), document.getText().toString());
        assertNull(panel.selectedItem);
    }
}
