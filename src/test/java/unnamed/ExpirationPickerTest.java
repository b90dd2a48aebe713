/*
 * Tests ExpirationPicker's earliest allowed time and the value its dialog hands to an
 * ExpirationListener. The default time zone and AppState's tradeMode are process-wide, so setUp
 * saves and sets them and tearDown restores them. UTC makes DAY plus a number of seconds line up
 * with the hour and minute picked. In trade mode 1 the listener receives seconds since midnight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.lorderex.broker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ExpirationPickerTest {
    private static final long DAY = 1_700_006_400L; // a UTC midnight
    private TimeZone zone;
    private int tradeMode;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        tradeMode = AppState.getInstance().tradeMode;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppState.getInstance().tradeMode = tradeMode;
    }

    @Test
    public void earliestExpirationIsTheFirstWholeMinuteAtLeastThirtySecondsAhead() {
        // At 12:00:30 the minute 12:01 is exactly 30 s ahead, so it counts. At 12:00:31 it is only
        // 29 s ahead, so 12:02 is the first allowed minute.
        assertEquals(12 * 3600 + 60, ExpirationPicker.getMinSeconds(DAY + 12 * 3600 + 30));
        assertEquals(12 * 3600 + 120, ExpirationPicker.getMinSeconds(DAY + 12 * 3600 + 31));
        // A time that is already on a whole minute does not count itself; 12:01 is 60 s ahead.
        assertEquals(12 * 3600 + 60, ExpirationPicker.getMinSeconds(DAY + 12 * 3600));
    }

    @Test
    public void pickedTimeIsHandedOnAndATooEarlyOneIsRaisedToTheMinimum() {
        List<Long> received = new ArrayList<>();
        ExpirationListener listener = new ExpirationListener() {
            @Override
            public void onTimeReceived(long seconds) {
                received.add(seconds);
            }

            @Override
            public void setAxisFontSize(int size) {
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = DAY + 12 * 3600 + 40; // 12:00:40
        AppState.getInstance().tradeMode = 1;
        ExpirationPicker picker = new ExpirationPicker(activity, listener, 10 * 3600, now);

        // now is 12:00:40, so 11:30 lies in the past and is raised to 12:02, since 12:01 would be
        // only 20 s ahead.
        pick(picker, 11, 30);
        pick(picker, 15, 45);
        AppState.getInstance().tradeMode = 2;
        pick(picker, 15, 45);

        assertEquals(12 * 3600 + 120, (long) received.get(0));
        assertEquals(15 * 3600 + 45 * 60, (long) received.get(1));
        // the other mode hands on the Unix time of that time today
        assertEquals(DAY + 15 * 3600 + 45 * 60, (long) received.get(2));
    }

    /**
     * Each call shows a new dialog and takes the latest one. It sets both wheels and presses OK,
     * which hands the value to the listener.
     */
    private static void pick(ExpirationPicker picker, int hour, int minute) {
        picker.show(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.expiration_picker_hours)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.expiration_picker_minutes)).setValue(minute);
        dialog.findViewById(R.id.expiration_picker_ok).performClick();
    }
}
