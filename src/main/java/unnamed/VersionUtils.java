package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Parsers of the broker backend's REST answers (formats: README, "Broker backend formats"). */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** A version number such as "169"; -1 for null or anything that is not a whole number. */
    public static int parseVersion(String version) {
        if (version == null) return -1;
        try {
            return Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The socket servers of a config; null when the config is missing or malformed. */
    public static ArrayList<ServerInfo> parseServers(String config) {
        if (config == null) return null;
        try {
            JSONArray list = new JSONObject(config).getJSONArray("servers");
            ArrayList<ServerInfo> servers = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                servers.add(new ServerInfo(list.getJSONObject(i).optString("url", "")));
            }
            return servers;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The trades of a history answer, only those of the tournament when one is given; sets
     * TradeHistoryItem.totalProfit. Null when the answer is missing or malformed.
     */
    public static ArrayList<TradeHistoryItem> parseTradeHistory(String body, Tournament tournament) {
        if (body == null) return null;
        try {
            JSONObject root = new JSONObject(body);
            JSONArray list = root.getJSONArray("trades");
            ArrayList<TradeHistoryItem> trades = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                TradeHistoryItem item = new TradeHistoryItem();
                item.id = json.getString("id");
                item.asset = json.getString("asset");
                item.direction = json.getInt("direction");
                item.amount = json.getDouble("amount");
                item.openPrice = json.getDouble("openPrice");
                item.closePrice = json.getDouble("closePrice");
                item.openTime = json.getLong("openTime");
                item.closeTime = json.getLong("closeTime");
                item.profit = json.getDouble("profit");
                item.tournamentId = json.isNull("tournamentId") ? null : json.getInt("tournamentId");
                if (tournament == null || (item.tournamentId != null && item.tournamentId == tournament.id)) {
                    trades.add(item);
                }
            }
            TradeHistoryItem.totalProfit = root.optDouble("totalProfit", 0);
            return trades;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Null when the answer is missing or malformed. */
    public static Profile parseProfile(String body) {
        if (body == null) return null;
        try {
            JSONObject json = new JSONObject(body);
            Profile profile = new Profile();
            profile.firstName = json.getString("firstName");
            profile.lastName = json.getString("lastName");
            profile.avatarPath = json.isNull("avatarPath") ? null : json.getString("avatarPath");
            return profile;
        } catch (JSONException e) {
            return null;
        }
    }
}
