/*
 * Makes blocking HTTP GETs against the backend and turns the bodies into model objects. Any
 * failure becomes a null body or a null list instead of an exception. get is the single network
 * path: it reads the whole body as UTF-8 on HTTP 200, and logs any other status or exception.
 * getConfig also saves the raw body under "server_config". The list loaders parse JSON arrays.
 * Tokens are URL-encoded into the query string.
 */
package unnamed;

import com.lorderex.broker.App;
import com.lorderex.broker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Blocking GETs to the broker backend (call them off the main thread). The base URL is the
 * preference "broker_base_url", else the string resource broker_base_url.
 */
public final class ConfigRepository {
    private ConfigRepository() {
    }

    /**
     * A blank preference falls back to the resource. The value is then trimmed and one trailing
     * slash is dropped, so "host/" gives "host" and paths starting with "/" join without a double
     * slash.
     */
    public static String getBaseUrl() {
        String url = App.getPreferences().getString("broker_base_url", null);
        if (url == null || url.trim().isEmpty()) {
            url = App.getContext().getString(R.string.broker_base_url);
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Never null and never throws: a failed request gives a null body. */
    private static ConfigResponse get(String path) {
        ConfigResponse response = new ConfigResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            // Connect and read each time out after 10 seconds. A dead server then ends in a logged
            // error and a null body instead of blocking the caller without limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only 200 counts as success; any other code, including other 2xx codes, leaves body
            // null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads 8 KB chunks until read returns -1 and decodes the bytes once at the
                    // end, so a multi-byte UTF-8 character split across chunks is still decoded
                    // whole.
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    response.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            } else {
                Logger.warn("GET " + path + ": HTTP " + connection.getResponseCode());
            }
        } catch (Exception e) {
            Logger.error("GET " + path + ": " + e);
        } finally {
            // Runs on success, on an error status and on an exception alike.
            if (connection != null) connection.disconnect();
        }
        return response;
    }

    /**
     * null becomes an empty string, so a missing token is sent as "token=" and not as the text
     * "null".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The config (min version, socket servers, time offset); saved for loadServerConfig. Never null. */
    public static ConfigResponse getConfig() {
        ConfigResponse response = get("/api/config");
        if (response.body != null) {
            try {
                JSONObject json = new JSONObject(response.body);
                // isNull is true for an absent key as well as a JSON null, so both leave
                // minVersion null. The body is saved only after it parses as a JSON object.
                response.minVersion = json.isNull("minVersion") ? null : json.getString("minVersion");
                AnalyticsUtils.saveValue("server_config", response.body);
            } catch (JSONException e) {
                Logger.error("config: " + e.getMessage());
            }
        }
        return response;
    }

    /** The withdrawal history, or null when the request failed. */
    public static ArrayList<Withdrawal> getWithdrawals(String token) {
        String body = get("/api/withdrawals?token=" + encode(token)).body;
        if (body == null) return null;
        try {
            // One malformed element or missing field discards the whole list and returns null, the
            // same result as a failed request.
            JSONArray list = new JSONArray(body);
            ArrayList<Withdrawal> withdrawals = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                Withdrawal withdrawal = new Withdrawal();
                withdrawal.id = json.getString("id");
                withdrawal.amount = json.getDouble("amount");
                withdrawal.status = json.getString("status");
                withdrawal.time = json.getLong("time");
                withdrawals.add(withdrawal);
            }
            return withdrawals;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns the raw response; the caller parses the body and must check it for null.
     */
    public static ConfigResponse getTradeHistory(String token) {
        return get("/api/trades?token=" + encode(token));
    }

    public static ConfigResponse getProfile(String token) {
        return get("/api/profile?token=" + encode(token));
    }

    /** All assets, or null when the request failed. */
    public static ArrayList<Asset> getAssets() {
        String body = get("/api/assets").body;
        if (body == null) return null;
        try {
            JSONArray list = new JSONArray(body);
            ArrayList<Asset> assets = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                assets.add(Asset.fromJson(list.getJSONObject(i)));
            }
            return assets;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The running tournaments the user may join, or null when the request failed. */
    public static ArrayList<Tournament> getTournaments(String token) {
        String body = get("/api/tournaments?token=" + encode(token)).body;
        if (body == null) return null;
        try {
            JSONArray list = new JSONArray(body);
            ArrayList<Tournament> tournaments = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                Tournament tournament = new Tournament();
                tournament.id = json.getInt("id");
                tournament.name = json.getString("name");
                // endTime is read as a long, and any non-numeric value throws and discards the
                // whole list.
                tournament.endTime = json.getLong("endTime");
                tournament.sessionId = json.getString("sessionId");
                tournament.fixedAmount = json.getDouble("fixedAmount");
                tournaments.add(tournament);
            }
            return tournaments;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The response is ignored; failures show up only in the log written by get.
     */
    public static void refreshToken(String token) {
        get("/api/token/refresh?token=" + encode(token));
    }

    /** One page (20 trades) of the real or demo account's history; null when the request failed. */
    public static ArrayList<TradeHistoryItem> loadTrades(String token, int page, boolean demo) {
        // demo is sent as 1 or 0. The body, which is null when the request failed, goes to
        // VersionUtils.parseTradeHistory with a null second argument.
        return VersionUtils.parseTradeHistory(
                get("/api/trades?token=" + encode(token) + "&page=" + page + "&demo=" + (demo ? 1 : 0)).body, null);
    }

    /** One page (20 trades) of a tournament's history; null when the request failed. */
    public static ArrayList<TradeHistoryItem> loadTournamentTrades(String token, int tournamentId, int page) {
        // Same path as loadTrades, but filtered by tournamentId instead of the demo flag.
        return VersionUtils.parseTradeHistory(
                get("/api/trades?token=" + encode(token) + "&tournamentId=" + tournamentId + "&page=" + page).body, null);
    }
}
