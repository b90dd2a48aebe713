/*
 * Shows withdrawal requests as rows. The list starts empty, and setItems swaps in a new one and
 * redraws every row. The count and each bind read that list directly. Each row formats its
 * request's time, amount and status into the holder's three text views.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The withdrawal history: each request's date, amount and status. */
public class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.Holder> {
    private final Context context;
    private List<Withdrawal> items = new ArrayList<>();

    public WithdrawalHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Withdrawal> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_withdrawal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Withdrawal item = items.get(position);
        // time is in milliseconds. The pattern includes the year and uses the device's time zone.
        holder.date.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(item.time)));
        // Always dollars with two decimals and no grouping, so 1234.5 shows as $ 1234.50.
        holder.amount.setText(String.format(Locale.US, "$ %.2f", item.amount));
        // The status string is shown as stored, with no mapping.
        holder.status.setText(item.status);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView amount;
        final TextView status;

        Holder(View view) {
            super(view);
            date = view.findViewById(R.id.withdrawal_date);
            amount = view.findViewById(R.id.withdrawal_amount);
            status = view.findViewById(R.id.withdrawal_status);
        }
    }
}
