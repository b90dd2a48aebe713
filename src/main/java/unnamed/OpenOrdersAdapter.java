package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.R;
import com.lorderex.broker.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The open orders tab: asset and direction, amount, open price and the time left by the server
 * clock. In the screen's cancel mode an order that may still be cancelled shows a cancel button
 * that hands the order to the screen. refresh() redraws the times (the screen calls it each tick).
 */
public class OpenOrdersAdapter extends RecyclerView.Adapter<OpenOrdersAdapter.Holder> {
    private final MainActivity activity;
    private List<OpenOrder> items = new ArrayList<>();

    public OpenOrdersAdapter(MainActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<OpenOrder> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Whether an order may still be cancelled (the cancel settings' rule the screen shows its
     * cancel button by): more than the minimum time left, and cancel steps left for its asset.
     */
    static boolean canCancel(OpenOrder order, long nowSeconds) {
        CancelSettings settings = AppState.getInstance().cancelSettings;
        long openSeconds = order.openTime / 1000;
        long closeSeconds = order.closeTime / 1000;
        if (settings == null || closeSeconds - nowSeconds <= settings.getMinSecondsLeft()) {
            return false;
        }
        int count = ExpirationTable.getInstance().getCount(order.asset);
        int duration = (int) Math.ceil(((closeSeconds - openSeconds) - 30) / 60.0) * 60;
        Double step = settings.getStepDurations().get(duration);
        return count != 0 && step != null
                && count - settings.getReservedCount() - (int) Math.ceil((nowSeconds - openSeconds) / step) > 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_open_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OpenOrder order = items.get(position);
        String currency = order.tournamentId != null ? "\u0554" : "$";
        holder.asset.setText(order.asset + (order.direction == 0 ? " \u25B2" : " \u25BC"));
        holder.asset.setTextColor(ResourceCompat.getColor(activity, order.direction == 0 ? R.color.component_up
                : R.color.component_down));
        holder.amount.setText(currency + String.format(Locale.US, "%.2f", order.amount));
        holder.price.setText(String.valueOf(order.openPrice));
        long now = activity.serverTime != null ? activity.serverTime.time / 1000 : order.openTime / 1000;
        long left = Math.max(0, order.closeTime / 1000 - now);
        holder.timeLeft.setText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
        boolean cancellable = activity.isCancelMode && activity.serverTime != null && canCancel(order, now);
        holder.cancel.setVisibility(cancellable ? View.VISIBLE : View.GONE);
        holder.cancel.setOnClickListener(view -> activity.cancelOrder(order.id));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView asset;
        final TextView amount;
        final TextView price;
        final TextView timeLeft;
        final TextView cancel;

        Holder(View view) {
            super(view);
            asset = view.findViewById(R.id.open_order_asset);
            amount = view.findViewById(R.id.open_order_amount);
            price = view.findViewById(R.id.open_order_price);
            timeLeft = view.findViewById(R.id.open_order_time_left);
            cancel = view.findViewById(R.id.open_order_cancel);
        }
    }
}
