package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.NumberPicker;

import com.lorderex.broker.R;

import java.util.TimeZone;

/**
 * The expiration picker: a dialog with the hour and minute of the expiration. Quick trade
 * (AppState.tradeMode 1) hands on the seconds since the server day's midnight, the other mode the
 * Unix seconds of that time today in the device's zone (as the trading screen's clock shows a fixed
 * expiration); a time earlier than getMinSeconds allows is raised to it.
 */
public class ExpirationPicker {
    /** The least time between now and an expiration, in seconds. */
    private static final long MIN_LEAD_SECONDS = 30;

    private final ExpirationListener listener;
    private final Dialog dialog;
    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final View okButton;
    /** The expiration last picked: day seconds in quick trade, else Unix seconds. */
    private long expiration;
    /** The server's Unix seconds at construction, and the device clock then. */
    private final long startSeconds;
    private final long startElapsed = SystemClock.elapsedRealtime();

    public ExpirationPicker(Context context, ExpirationListener listener, long expiration, long nowSeconds) {
        this.listener = listener;
        this.expiration = expiration;
        this.startSeconds = nowSeconds;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_expiration_picker);
        hours = dialog.findViewById(R.id.expiration_picker_hours);
        minutes = dialog.findViewById(R.id.expiration_picker_minutes);
        hours.setMaxValue(23);
        minutes.setMaxValue(59);
        okButton = dialog.findViewById(R.id.expiration_picker_ok);
        okButton.setOnClickListener(view -> onOkClick());
        dialog.findViewById(R.id.expiration_picker_cancel).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * The earliest expiration for a server time, as seconds since the server day's midnight: the
     * first whole minute at least 30 s ahead (12:00:30 gives 12:01:00, 12:00:31 gives 12:02:00).
     */
    public static long getMinSeconds(long nowSeconds) {
        return TimeUtils.toDaySeconds(minUnixSeconds(nowSeconds));
    }

    private static long minUnixSeconds(long nowSeconds) {
        return (nowSeconds + MIN_LEAD_SECONDS + 59) / 60 * 60;
    }

    /** Seconds since the device's midnight for a Unix time in seconds. */
    private static long toDeviceDaySeconds(long unixSeconds) {
        return Math.floorMod(unixSeconds + TimeZone.getDefault().getOffset(unixSeconds * 1000L) / 1000, 86400L);
    }

    public void show(boolean animate) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(animate ? android.R.style.Animation_Dialog : 0);
        }
        long daySeconds = quickTrade() ? expiration : toDeviceDaySeconds(expiration);
        hours.setValue((int) (daySeconds / 3600 % 24));
        minutes.setValue((int) (daySeconds % 3600 / 60));
        dialog.show();
    }

    /** While locked the picked time can't be confirmed. */
    public void setLocked(boolean locked) {
        okButton.setEnabled(!locked);
    }

    private boolean quickTrade() {
        return AppState.getInstance().tradeMode == 1;
    }

    private void onOkClick() {
        long now = startSeconds + (SystemClock.elapsedRealtime() - startElapsed) / 1000;
        long picked = hours.getValue() * 3600L + minutes.getValue() * 60L;
        if (quickTrade()) {
            expiration = Math.max(picked, getMinSeconds(now));
        } else {
            expiration = Math.max(now - toDeviceDaySeconds(now) + picked, minUnixSeconds(now));
        }
        dialog.dismiss();
        listener.onTimeReceived(expiration);
    }
}
