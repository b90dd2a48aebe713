package unnamed;

/** How many expirations each asset offers, from the assets the trading server sent. */
public class ExpirationTable {
    private static ExpirationTable instance;

    public static synchronized ExpirationTable getInstance() {
        if (instance == null) {
            instance = new ExpirationTable();
        }
        return instance;
    }

    /** The number of expirations of the asset with this symbol; 0 for an unknown asset. */
    public int getCount(String symbol) {
        Asset asset = AssetRepository.getInstance().findBySymbol(symbol);
        return asset == null || asset.expirations == null ? 0 : asset.expirations.size();
    }
}
