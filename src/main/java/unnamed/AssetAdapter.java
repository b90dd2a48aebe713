/*
 * Shows each asset's name in a TextView row. The row is coloured component_selected when its id
 * matches the selected asset's, else component_text. A tap makes that asset the selected one,
 * redraws all rows so the mark moves, then tells the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.R;

import java.util.ArrayList;
import java.util.List;

/** The asset picker's list: the assets of one category, the current one marked; a tap picks the asset. */
public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.Holder> {
    private final AssetSelectListener listener;
    private List<Asset> items = new ArrayList<>();
    private Asset selected;

    public AssetAdapter(AssetSelectListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Asset> items, Asset selected) {
        // A null list becomes an empty one, so getItemCount returns 0 rather than throwing.
        this.items = items != null ? items : new ArrayList<>();
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item_asset layout's root must be a TextView, or this cast throws.
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Asset asset = items.get(position);
        holder.name.setText(asset.name);
        // Compared by id, not by object, so a selected asset taken from another list still marks
        // its row here.
        boolean current = selected != null && selected.id == asset.id;
        holder.name.setTextColor(ResourceCompat.getColor(holder.name.getContext(),
                current ? R.color.component_selected : R.color.component_text));
        holder.name.setOnClickListener(view -> {
            selected = asset;
            notifyDataSetChanged();
            listener.onAssetSelected(asset);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
