package unnamed;

/** Gets the asset picked in the asset picker. */
public interface AssetSelectListener {
    void onAssetSelected(Asset asset);
}
