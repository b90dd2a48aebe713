/*
 * Shows tournaments as rows and turns a tap into an account switch. setItems replaces the list and
 * redraws every row. Each bind formats its row and attaches a click handler that passes that row's
 * tournament to select. select works through the shared AppState and the activity. It closes the
 * overlay first, and stops there if the tapped tournament is the one already traded on. Otherwise
 * it stores the tournament in AppState, asks the activity to reset the chart and authorise, then
 * saves the user's token.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.R;
import com.lorderex.broker.activities.MainActivity;
import com.lorderex.broker.objects.TokenIsDemoPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The tournaments of the account overlay: name, end and fixed amount. A tap switches the
 * account to the tournament, as the overlay's other account switches do.
 */
public class TournamentsAdapter extends RecyclerView.Adapter<TournamentsAdapter.Holder> {
    private final MainActivity activity;
    private List<Tournament> items = new ArrayList<>();

    public TournamentsAdapter(MainActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<Tournament> items) {
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_tournament, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Tournament tournament = items.get(position);
        holder.name.setText(tournament.name);
        // endTime is in seconds, and multiplying by 1000 gives the milliseconds Date expects.
        // SimpleDateFormat then shows it in the device's time zone.
        holder.end.setText(activity.getString(R.string.tournament_item_ends,
                new SimpleDateFormat("dd.MM HH:mm", Locale.US).format(new Date(tournament.endTime * 1000L))));
        // Two decimals after the sign, so a fixedAmount of 12.5 shows as 12.50.
        holder.amount.setText(String.format(Locale.US, "\u0554 %.2f", tournament.fixedAmount));
        holder.itemView.setOnClickListener(view -> select(tournament));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void select(Tournament tournament) {
        // The overlay closes even when the tap turns out to be the current tournament.
        activity.hideAccountOverlay(false);
        AppState state = AppState.getInstance();
        // the tournament already traded on stays as it is
        if (state.tournament != null && state.tournament.id == tournament.id && state.user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
            return;
        }
        // Set first, because the authorisation below relies on the tournament being in AppState.
        state.tournament = tournament;
        activity.resetChartOnAccountChange();
        // with a tournament set, sendAuth(2) authorises with its session and stores its token
        activity.sendAuth(TokenIsDemoPair.TYPE_TOURNAMENT);
        AnalyticsUtils.saveToken(state.user);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView end;
        final TextView amount;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tournament_name);
            end = view.findViewById(R.id.tournament_end);
            amount = view.findViewById(R.id.tournament_amount);
        }
    }
}
