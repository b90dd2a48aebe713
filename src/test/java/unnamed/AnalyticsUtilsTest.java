/*
 * Robolectric tests of what AnalyticsUtils keeps in the app's preferences for the next start. This
 * covers the user's token and account type, the selected asset posted as an OrderSelectedEvent,
 * and the indicator settings. Each part is saved, loaded back and compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorderex.broker.App;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    /**
     * Any class with public fields works as the element type that loadIndicators rebuilds, and a
     * field left null, such as period1, comes back null.
     */
    public static class Setting {
        public Integer id;
        public int type;
        public Integer period1;
        public boolean overboughtChecked;
    }

    @Test
    public void savedTokenAndAccountTypeAreWhatTheNextStartReads() {
        TokenIsDemoPair user = new TokenIsDemoPair("tok", TokenIsDemoPair.TYPE_DEMO, true);
        user.setTournamentToken("tour");
        AnalyticsUtils.saveToken(user);
        // saveToken also makes this pair the current user, still in tournament mode.
        assertEquals(TokenIsDemoPair.TYPE_TOURNAMENT, AppState.getInstance().user.type);

        AnalyticsUtils.reloadUser();
        TokenIsDemoPair loaded = AppState.getInstance().user;
        assertEquals("tok", loaded.token);
        // What is stored is the type from before the tournament, DEMO.
        assertEquals(TokenIsDemoPair.TYPE_DEMO, loaded.type);
        assertEquals(true, loaded.isLoginOnReal);

        // logging out saves an empty token, which sends the next start to the login
        AnalyticsUtils.saveToken(new TokenIsDemoPair("", 0, false));
        AnalyticsUtils.reloadUser();
        // An empty token comes back as empty, not null.
        assertEquals("", AppState.getInstance().user.token);
    }

    @Test
    public void selectedAssetAndIndicatorsAreSavedForTheNextStart() {
        // With nothing saved yet in this test's fresh preferences, loading gives null.
        assertNull(AnalyticsUtils.loadSavedAsset());
        Asset asset = new Asset();
        asset.id = 3;
        asset.symbol = "EURUSD";
        asset.category = "currency";
        asset.expirations = new ArrayList<>(Arrays.asList(1, 5));
        AnalyticsUtils.post(new OrderSelectedEvent(asset));
        Asset saved = AnalyticsUtils.loadSavedAsset();
        assertEquals("EURUSD", saved.symbol);
        // The expirations list survives the round trip, so the maximum is still 5.
        assertEquals(5, saved.getMaxExpirationMinutes());

        Setting setting = new Setting();
        setting.id = 4;
        setting.type = 11;
        setting.overboughtChecked = true;
        AnalyticsUtils.trackIndicators(Arrays.asList(setting));
        ArrayList<Setting> loaded = AnalyticsUtils.loadIndicators(Setting.class);
        assertEquals(1, loaded.size());
        assertEquals(Integer.valueOf(4), loaded.get(0).id);
        assertNull(loaded.get(0).period1);
        assertEquals(true, loaded.get(0).overboughtChecked);
        // The indicators are kept under the preferences key "indicators".
        assertEquals(true, App.getPreferences().contains("indicators"));
    }
}
