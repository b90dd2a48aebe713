package unnamed;

import android.content.SharedPreferences;

import com.lorderex.broker.App;
import com.lorderex.broker.objects.TokenIsDemoPair;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the program keeps between starts, all in App's preferences: the session token and account
 * type, the selected asset, the indicator list, the last server config, and the settings the
 * screens put under their own keys.
 */
public final class AnalyticsUtils {
    private static final Moshi MOSHI = new Moshi.Builder().build();

    private AnalyticsUtils() {
    }

    private static SharedPreferences.Editor edit() {
        return App.getPreferences().edit();
    }

    public static void saveValue(String key, String value) {
        edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        edit().putFloat(key, value).apply();
    }

    /** Makes the pair the current user and saves it (a tournament is saved as the type before it). */
    public static void saveToken(TokenIsDemoPair user) {
        AppState.getInstance().user = user;
        TokenIsDemoPair saved = user.getCopyForSave();
        edit().putString("token", saved.token).putInt("account_type", saved.type)
                .putBoolean("login_on_real", saved.isLoginOnReal).apply();
    }

    /** The saved user; with none saved, an empty token of type TYPE_ERROR. */
    static TokenIsDemoPair loadUser() {
        SharedPreferences preferences = App.getPreferences();
        return new TokenIsDemoPair(preferences.getString("token", ""),
                preferences.getInt("account_type", TokenIsDemoPair.TYPE_ERROR),
                preferences.getBoolean("login_on_real", false));
    }

    public static void reloadUser() {
        AppState.getInstance().user = loadUser();
    }

    /** Saves the asset of the event as the selected one; loadSavedAsset reads it back. */
    public static void post(OrderSelectedEvent event) {
        try {
            saveValue("asset", event.asset.toJson().toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /** The last selected asset, or null when none was saved. */
    public static Asset loadSavedAsset() {
        String json = App.getPreferences().getString("asset", null);
        try {
            return json == null ? null : Asset.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Drops what the session loaded (profile, assets, session state), so it is loaded anew. */
    public static void clearSession() {
        AppState state = AppState.getInstance();
        state.profile = null;
        state.assets = null;
        state.session = null;
        state.accountState = null;
    }

    /** The config that ConfigRepository.getConfig last received, or null. */
    public static ServerConfig loadServerConfig() {
        String json = App.getPreferences().getString("server_config", null);
        try {
            if (json == null) return null;
            ServerConfig config = new ServerConfig();
            config.timeOffset = new JSONObject(json).optInt("timeOffset", 0);
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Saves the indicator list (its objects' fields as JSON); AppState reads it at start. */
    public static void trackIndicators(List<?> indicators) {
        saveValue("indicators", MOSHI.adapter(List.class).toJson(indicators));
    }

    /** The saved indicator list, as objects of the given class; empty when none was saved. */
    static <T> ArrayList<T> loadIndicators(Class<T> type) {
        String json = App.getPreferences().getString("indicators", null);
        try {
            JsonAdapter<List<T>> adapter = MOSHI.adapter(Types.newParameterizedType(List.class, type));
            List<T> list = json == null ? null : adapter.fromJson(json);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            return new ArrayList<>();
        }
    }
}
