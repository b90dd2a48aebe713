/*
 * Holds a tradable asset and converts it to and from org.json objects. fromJson and toJson use the
 * same keys, so toJson's output is valid input for fromJson. getMaxExpirationMinutes reports the
 * longest expiration choice.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A tradable asset, as the broker backend describes it (README, "Broker backend formats"). */
public class Asset {
    public int id;
    public String name;
    public String symbol;
    public String category;
    public int precision;
    /** Expiration choices in minutes. */
    public ArrayList<Integer> expirations;
    public int type;
    public int realId;
    public int demoId;

    /**
     * Gives 0 when the list is null, empty or holds only nulls. For example, [1, 5, 15] gives 15.
     */
    public int getMaxExpirationMinutes() {
        int max = 0;
        if (expirations != null) {
            for (Integer minutes : expirations) {
                if (minutes != null && minutes > max) max = minutes;
            }
        }
        return max;
    }

    static Asset fromJson(JSONObject json) throws JSONException {
        Asset asset = new Asset();
        // Only id and symbol are required, and a missing one throws JSONException; every other
        // field falls back to a default.
        asset.id = json.getInt("id");
        asset.name = json.optString("name", "");
        asset.symbol = json.getString("symbol");
        asset.category = json.optString("category", "");
        asset.precision = json.optInt("precision", 5);
        asset.expirations = new ArrayList<>();
        JSONArray list = json.optJSONArray("expirations");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) asset.expirations.add(list.getInt(i));
        }
        asset.type = json.optInt("type", 0);
        // realId and demoId default to id, so {"id":7,"symbol":"X"} gives realId 7 and demoId 7.
        asset.realId = json.optInt("realId", asset.id);
        asset.demoId = json.optInt("demoId", asset.id);
        return asset;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("symbol", symbol).put("category", category)
                .put("precision", precision).put("expirations", new JSONArray(expirations))
                .put("type", type).put("realId", realId).put("demoId", demoId);
    }
}
