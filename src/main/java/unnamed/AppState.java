package unnamed;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lorderex.broker.App;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.json.JSONObject;

import java.util.ArrayList;

/** The program's state while it runs; what a start reads back is loaded from App's preferences. */
public class AppState {

    public static class AmountLimits {
        public float min = 1f;
        public float max = 1000f;
    }

    public static class Limits {
        /** Below this demo balance the chart header offers a top-up. */
        public double minDemoBalance = 1.0;
    }

    public static class AuthTimerInfo {
        public String value;
    }

    private static AppState instance;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** The session token and account type; never null (an empty token of TYPE_ERROR when none). */
    public TokenIsDemoPair user = AnalyticsUtils.loadUser();
    /** The backend's minimum app version; -1 until the config was read. */
    public int requiredVersion = -1;
    public boolean twoFactorShown;
    public boolean openProfileRequested;
    public boolean webViewOpened;
    public boolean indicatorsOpen;

    public Tournament tournament;
    /** The asset picked last (AnalyticsUtils.post), kept between starts. */
    public Asset currentAsset = AnalyticsUtils.loadSavedAsset();
    public Balances balances = new Balances();
    public Profile profile;
    public AmountLimits amountLimits = new AmountLimits();
    public Limits limits = new Limits();
    public double tradeAmount;
    /** 1 quick trade (time of day), 2 fixed expiration. */
    public int tradeMode;
    public long quickTradeSeconds;
    /** Seconds added to UTC times for the clock (TimeUtils.getOffsetSeconds, not the device's zone). */
    public int timeOffset = TimeUtils.getOffsetSeconds();
    public ServerConfig serverConfig;
    public ServerInfo activeServer;
    public ArrayList<ServerInfo> servers;
    public ArrayList<Asset> assets;
    /** The indicators drawn on the chart, as the indicator screen saved them. */
    public ArrayList<IndicatorConfig> indicatorConfigs = AnalyticsUtils.loadIndicators(IndicatorConfig.class);
    public ArrayList<BaseAnnotation> drawings = new ArrayList<>();
    public ArrayList<TradeAnnotation> tradeAnnotations = new ArrayList<>();
    public String language;
    public boolean soundEnabled;
    public boolean updateViewportEveryTick;
    public int chartMode;
    public float density;
    /** Chart text size choice: 0 small, 1 medium, 2 large. */
    public int axisFontSize;
    /** The side menu's avatar is loaded at its first showing, and again after each change. */
    public boolean avatarChanged = true;
    public boolean profileChanged;
    public boolean needsReload;
    public boolean refreshPending;
    public boolean keepSession;
    public Object session;
    public Object accountState;
    /** The trading server's "successauth" payload (SocketParser.parse). */
    public JSONObject authInfo;
    public AuthTimerInfo authTimerInfo;
    public CancelSettings cancelSettings;

    private AppState() {
        SharedPreferences preferences = App.getPreferences();
        tradeAmount = preferences.getFloat("trade_amount", amountLimits.min);
        tradeMode = preferences.getInt("trade_mode", 2);
        quickTradeSeconds = preferences.getLong("qt_time_seconds", 0L);
        language = preferences.getString("lang", "");
        soundEnabled = preferences.getBoolean("sound_ringtones", true);
        updateViewportEveryTick = preferences.getBoolean("update_viewport_every_tick", true);
        axisFontSize = preferences.getInt("chart_axis_font_size", 1);
        Resources resources = App.getContext().getResources();
        density = resources.getDisplayMetrics().density;
    }
}
