package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The asset list of the trading server's last "updateAssets". */
public class AssetRepository {
    private static AssetRepository instance;
    private List<Asset> assets = new ArrayList<>();

    public static synchronized AssetRepository getInstance() {
        if (instance == null) {
            instance = new AssetRepository();
        }
        return instance;
    }

    public synchronized void setAssets(List<Asset> assets) {
        this.assets = new ArrayList<>(assets);
    }

    /** The assets of one category ("currency", "cryptocurrency", "commodity", "stock", "index"). */
    public synchronized ArrayList<Asset> getAssets(String category) {
        ArrayList<Asset> result = new ArrayList<>();
        for (Asset asset : assets) {
            if (asset.category != null && asset.category.equals(category)) result.add(asset);
        }
        return result;
    }

    /** The first asset of the category, or null. */
    public synchronized Asset findByCategory(String category) {
        ArrayList<Asset> list = getAssets(category);
        return list.isEmpty() ? null : list.get(0);
    }

    synchronized Asset findBySymbol(String symbol) {
        for (Asset asset : assets) {
            if (asset.symbol != null && asset.symbol.equals(symbol)) return asset;
        }
        return null;
    }
}
