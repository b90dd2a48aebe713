package unnamed;

import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.activities.MainActivity;

/**
 * The trade amount's type: a fixed amount ($, "trade_amount_type" 0) or a percent of the
 * balance (%, 1). A pick is saved and the screen's amount is set up again in that type.
 */
public class TradeModeSheet {
    private final MainActivity activity;
    private final BottomSheetDialog dialog;
    private final TextView amountOption;
    private final TextView percentOption;

    public TradeModeSheet(MainActivity activity) {
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.sheet_trade_mode);
        amountOption = dialog.findViewById(R.id.trade_mode_amount);
        percentOption = dialog.findViewById(R.id.trade_mode_percent);
        amountOption.setOnClickListener(view -> select(0));
        percentOption.setOnClickListener(view -> select(1));
    }

    /** Opens with the given type marked; null marks the saved one. */
    public void open(Integer type) {
        int current = type != null ? type : App.getPreferences().getInt("trade_amount_type", 0);
        amountOption.setTextColor(ResourceCompat.getColor(activity, current == 0 ? R.color.component_selected
                : R.color.component_text));
        percentOption.setTextColor(ResourceCompat.getColor(activity, current == 1 ? R.color.component_selected
                : R.color.component_text));
        dialog.show();
    }

    private void select(int type) {
        dialog.dismiss();
        AnalyticsUtils.putInt("trade_amount_type", type);
        activity.setupTradeAmount(true);
    }
}
