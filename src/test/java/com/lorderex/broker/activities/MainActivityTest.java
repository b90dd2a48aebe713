/*
 * Launches into the trading screen with a backend token and checks its whole start in one test: an
 * active server with a measured ping, the sign-in's auth info, loaded currency assets, the balance
 * formatted as "$ 1,000.00", and a chart with more than ten candles. It then notes the last
 * candle's close and waits for either a new candle or a changed close, which shows that live
 * prices reach the series.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorderex.broker.Host;
import com.lorderex.broker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppState;
import unnamed.AssetRepository;

/** The trading screen, reached from the launcher with a signed-in user, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Host host;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        host = new Host();
        main = host.launchSignedIn(host.backend.login("ann@example.com", "secret12"));
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theStartConnectsSignsInLoadsAssetsAndFillsTheChartThatMovesWithThePrices() throws Exception {
        assertNotNull(AppState.getInstance().activeServer);
        assertTrue(AppState.getInstance().activeServer.getPing() >= 0);
        assertNotNull(AppState.getInstance().authInfo);
        assertFalse(AssetRepository.getInstance().getAssets("currency").isEmpty());
        assertEquals("$ 1,000.00", ((TextView) main.findViewById(R.id.balance)).getText().toString());
        // More than ten candles means history was loaded, not only a first tick.
        assertTrue(main.candleSeries.getCount() > 10);
        int count = main.candleSeries.getCount();
        Object close = main.candleSeries.getCloseValues().get(count - 1);
        // The result of until is ignored here; the same condition is asserted right after it, so a
        // timeout fails on that line.
        host.until(() -> main.candleSeries.getCount() > count
                || !close.equals(main.candleSeries.getCloseValues().get(count - 1)), 5000);
        assertTrue(main.candleSeries.getCount() > count
                || !close.equals(main.candleSeries.getCloseValues().get(count - 1)));
    }
}
