/*
 * Shows closed trades from a list it holds by reference, which may be null. setItems takes the
 * list, refresh redraws every row, and reset drops the list. getTradeCount treats null as zero,
 * and getItemCount delegates to it, so a missing list shows no rows. Each bind picks the currency
 * sign by whether the trade belongs to a tournament, colours the asset by direction and colours
 * the profit by its sign.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The closed trades of the history tab. It shows the screen's own list, so pages the screen
 * appends to that list appear on refresh().
 */
public class TradeHistoryAdapter extends RecyclerView.Adapter<TradeHistoryAdapter.Holder> {
    private final Context context;
    /**
     * Null until setItems is called, and again after reset.
     */
    private List<TradeHistoryItem> items;

    public TradeHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TradeHistoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** How many trades are shown: the screen asks for the next page of 20 from it. */
    public int getTradeCount() {
        return items == null ? 0 : items.size();
    }

    /** Drops the list (an account switch or a reload follows). */
    public void reset() {
        items = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_trade_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TradeHistoryItem item = items.get(position);
        // Tournament trades use a different sign from $, and the same sign prefixes both the
        // amount and the profit.
        String currency = item.tournamentId != null ? "\u0554" : "$";
        // Direction 0 gets the up marker and the up colour. Any other value gets the down marker
        // and colour.
        holder.asset.setText(item.asset + (item.direction == 0 ? " \u25B2" : " \u25BC"));
        holder.asset.setTextColor(ResourceCompat.getColor(context, item.direction == 0 ? R.color.component_up : R.color.component_down));
        // closeTime is already in milliseconds, so it goes to Date with no scaling.
        holder.time.setText(new SimpleDateFormat("dd.MM HH:mm:ss", Locale.US).format(new Date(item.closeTime)));
        holder.amount.setText(currency + String.format(Locale.US, "%.2f", item.amount));
        // Prices print as Java's default double text, such as 1.1 or 1.25, not to a fixed number
        // of decimals.
        holder.prices.setText(item.openPrice + " \u2192 " + item.closePrice);
        // The sign is written by hand and the number made absolute, so -3.456 shows as -$3.46
        // rather than $-3.46. Zero gets no sign.
        holder.profit.setText((item.profit > 0 ? "+" : item.profit < 0 ? "-" : "") + currency
                + String.format(Locale.US, "%.2f", Math.abs(item.profit)));
        holder.profit.setTextColor(ResourceCompat.getColor(context, item.profit > 0 ? R.color.component_up
                : item.profit < 0 ? R.color.component_down : R.color.component_text));
    }

    @Override
    public int getItemCount() {
        return getTradeCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView asset;
        final TextView time;
        final TextView amount;
        final TextView prices;
        final TextView profit;

        Holder(View view) {
            super(view);
            asset = view.findViewById(R.id.trade_history_asset);
            time = view.findViewById(R.id.trade_history_time);
            amount = view.findViewById(R.id.trade_history_amount);
            prices = view.findViewById(R.id.trade_history_prices);
            profit = view.findViewById(R.id.trade_history_profit);
        }
    }
}
