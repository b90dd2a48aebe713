/*
 * Drives AssetAdapter without a screen: rows are created and bound by hand under a RecyclerView
 * parent, and the click listener is a method reference that collects tapped assets. A row is the
 * TextView itself, and its text colour shows whether its asset is the current one. A tap both
 * reports the asset and makes it current, which a later rebind reveals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetAdapterTest {

    @Test
    public void tappedAssetIsHandedToTheScreenAndMarkedAsCurrent() {
        List<Asset> picked = new ArrayList<>();
        AssetAdapter adapter = new AssetAdapter(picked::add);
        Asset euro = asset(1, "EUR/USD");
        Asset gold = asset(2, "Gold");
        // Euro is passed as the current asset, so Gold at position 1 first binds with the plain
        // text colour.
        adapter.setItems(new ArrayList<>(Arrays.asList(euro, gold)), euro);
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));

        AssetAdapter.Holder row = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 1);
        TextView name = (TextView) row.itemView;
        assertEquals("Gold", name.getText().toString());
        assertEquals(parent.getContext().getColor(R.color.component_text), name.getCurrentTextColor());

        row.itemView.performClick();
        assertEquals(1, picked.size());
        assertSame(gold, picked.get(0));
        // The new colour is read only after the same row is bound again.
        adapter.bindViewHolder(row, 1);
        assertEquals(parent.getContext().getColor(R.color.component_selected), name.getCurrentTextColor());
    }

    /**
     * Only id and name are set; the assertions compare assets by identity, not by value.
     */
    private static Asset asset(int id, String name) {
        Asset asset = new Asset();
        asset.id = id;
        asset.name = name;
        return asset;
    }
}
