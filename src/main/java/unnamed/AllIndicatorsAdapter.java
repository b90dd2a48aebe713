/*
 * Binds a list of IndicatorConfig into item_indicator rows. Each row shows the type's name, and
 * its parameter text only when the adapter is in edit mode. A tap gives the listener a copy of
 * that config plus the mode flag, so editing the copy leaves the shown list untouched until
 * setItems replaces it and redraws every row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue of indicator types; a tap opens a copy of the type's defaults in the add panel.
 * (SelectedIndicatorsAdapter: the same list in edit mode.)
 */
public class AllIndicatorsAdapter extends RecyclerView.Adapter<AllIndicatorsAdapter.Holder> {
    private final IndicatorEditListener listener;
    /** Added indicators: shown with their parameters and opened for editing. */
    private final boolean editMode;
    /**
     * Starts empty, so getItemCount is 0 before setItems. setItems keeps the caller's list object
     * itself, so later changes to that list show on the next redraw.
     */
    private List<IndicatorConfig> items = new ArrayList<>();

    public AllIndicatorsAdapter(IndicatorEditListener listener) {
        this(listener, false);
    }

    AllIndicatorsAdapter(IndicatorEditListener listener, boolean editMode) {
        this.listener = listener;
        this.editMode = editMode;
    }

    public void setItems(List<IndicatorConfig> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_indicator, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IndicatorConfig indicator = items.get(position);
        holder.name.setText(IndicatorConfig.typeName(indicator.type));
        // The parameter view is collapsed with GONE outside edit mode, so it takes no space in the
        // row.
        holder.params.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            holder.params.setText(indicator.getParamsText());
        }
        // The copy is made when the row is tapped, not when it is bound. The listener gets a
        // detached config, and the row keeps the values it shows.
        holder.itemView.setOnClickListener(view -> listener.onEditIndicator(indicator.copy(), editMode));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView params;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.indicator_name);
            params = view.findViewById(R.id.indicator_params);
        }
    }
}
