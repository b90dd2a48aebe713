package com.lorderex.broker.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.LabelPlacement;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;
import com.ixvevio.charting.visuals.axes.AutoRange;
import com.ixvevio.core.model.DoubleValues;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.ColorSeekBar;
import com.lorderex.broker.customViews.RoundImageView;
import com.lorderex.broker.objects.TokenIsDemoPair;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import unnamed.AccountPanel;
import unnamed.AnalyticsUtils;
import unnamed.AnimatedLineSeries;
import unnamed.AnnotationBuilders;
import unnamed.AnnotationInfo;
import unnamed.ApiFactory;
import retrofit2.Response;
import unnamed.ApiService;
import unnamed.AppState;
import unnamed.Asset;
import unnamed.AssetAdapter;
import unnamed.AssetRepository;
import unnamed.AssetSelectListener;
import unnamed.Axis;
import unnamed.AxisBuilders;
import unnamed.AxisDragMode;
import unnamed.Balances;
import unnamed.BandDataSeries;
import unnamed.BandRenderable;
import unnamed.BaseActivity;
import unnamed.BaseAnnotation;
import unnamed.BaseRenderableSeries;
import unnamed.BaseScaleListener;
import unnamed.BoxAnnotation;
import retrofit2.Call;
import unnamed.CandleDataSeries;
import unnamed.CandleHistory;
import unnamed.CandlestickSeries;
import unnamed.ChartArrowLine;
import unnamed.ChartBuilder;
import unnamed.ChartDataSeries;
import unnamed.ChartDateRange;
import unnamed.ChartModifier;
import unnamed.ChartState;
import unnamed.ClipMode;
import unnamed.ClipModeTarget;
import unnamed.ColorUtil;
import unnamed.ConfigRepository;
import unnamed.ConfigResponse;
import unnamed.CustomAnnotation;
import unnamed.DataSeriesSource;
import unnamed.Direction2D;
import unnamed.DoubleRange;
import unnamed.DrawContext;
import unnamed.DrawingAssets;
import unnamed.EndlessScrollListener;
import unnamed.ExpirationListener;
import unnamed.ExpirationPicker;
import unnamed.ExpirationTable;
import unnamed.FontStyle;
import unnamed.GradientBrush;
import unnamed.HeightAnimation;
import unnamed.HorizontalLineAnnotation;
import unnamed.IndicatorConfig;
import unnamed.IndicatorHolder;
import unnamed.IndicatorPane;
import unnamed.InfoPanel;
import unnamed.KeyboardObserver;
import unnamed.LineAnnotation;
import unnamed.LineDataSeries;
import unnamed.LineHistory;
import unnamed.LineRenderable;
import unnamed.LineSeriesBase;
import unnamed.LineSeriesRenderData;
import unnamed.LocaleWrapper;
import unnamed.Logger;
import okhttp3.MediaType;
import unnamed.MenuOption;
import unnamed.MenuPopup;
import unnamed.ModifierBuilders;
import unnamed.MountainSeries;
import okhttp3.MultipartBody;
import unnamed.NetworkUtils;
import unnamed.OhlcSeries;
import unnamed.OpenOrder;
import unnamed.OpenOrdersAdapter;
import unnamed.OrderCloseResult;
import unnamed.OrderSelectedEvent;
import unnamed.PercentSetting;
import unnamed.PointReducer;
import unnamed.PriceAxis;
import unnamed.PriceLabelProvider;
import unnamed.PriceTick;
import unnamed.ProgressOverlay;
import unnamed.Range;
import unnamed.RefundResult;
import okhttp3.RequestBody;
import unnamed.ResourceCompat;
import okhttp3.ResponseBody;
import unnamed.SamplingOption;
import unnamed.SeriesBuilder;
import unnamed.SeriesBuilders;
import unnamed.SeriesManager;
import unnamed.SeriesRenderData;
import unnamed.ServerInfo;
import unnamed.ServerTimeInfo;
import unnamed.ServerTimeUtils;
import unnamed.SideNavDrawer;
import unnamed.SocketConnection;
import unnamed.SocketConnector;
import unnamed.SocketParser;
import unnamed.SolidBrush;
import unnamed.SurfaceGroup;
import unnamed.SyncedTime;
import unnamed.TextAnnotation;
import unnamed.ThreadUtils;
import unnamed.TimeAxis;
import unnamed.TimeLabelProvider;
import unnamed.TimeUtils;
import unnamed.TimerListener;
import unnamed.Tournament;
import unnamed.TournamentsAdapter;
import unnamed.TradeAnnotation;
import unnamed.TradeHistoryAdapter;
import unnamed.TradeHistoryItem;
import unnamed.TradeModeSheet;
import unnamed.TradePanel;
import unnamed.UpdateSuspender;
import retrofit2.Callback;
import unnamed.VersionUtils;
import unnamed.VerticalLineAnnotation;
import unnamed.ViewFader;
import unnamed.WebViewLoginFragment;
import unnamed.WithdrawalHistoryAdapter;

/**
 * Main trading screen. It receives asset selection, chart and account events through the three
 * listener interfaces. Its views are looked up lazily by the init methods, so each field stays
 * null until its init method has run.
 */
public class MainActivity extends BaseActivity implements AssetSelectListener, ExpirationListener, TimerListener {

    // Marks the chart as being pinch-zoomed while a scale gesture is in progress
    public class ScaleListener extends BaseScaleListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The flag is raised before the base handling runs and lowered only after it on end,
            // so userScrolling is true for the whole gesture.
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    private static final String TAG = "MainActivity";
    private static final int ANNOTATION_BUY = 0;
    private static final int ANNOTATION_SELL = 1;
    public static int currentPeriod;
    public static String currentSymbol;
    /**
     * These three flags are static, so every MainActivity instance shares them. They start true
     * and are rewritten on each visible-range change, then read by updateScrollButton.
     */
    public static boolean rangeEndsAfterNow = true;
    public static boolean rangeStartsBeforeNow = true;
    /**
     * Static, so the choice is shared by every instance of this activity.
     */
    public static boolean showsLatestData = true;
    /**
     * Static, so all probes of a ping round share one counter.
     */
    public static int pendingPingCount;
    public IxveVioSurface chartSurface;
    public AssetAdapter assetAdapter;
    public ConstraintLayout mainView;
    public ArrayList<TradeHistoryItem> tradeHistory;
    public LinearLayout tournamentsLayout;
    public SocketConnection socket;
    public ConstraintLayout tradePanel;
    public TextView tournamentTitleText;
    public Handler handler;
    public FrameLayout rateAppOverlay;
    public FrameLayout tradeHistoryOverlay;
    public ImageView tournamentIcon;
    public FrameLayout depositOverlay;
    public FrameLayout closedOrdersOverlay;
    public FrameLayout tournamentsOverlay;
    public ConstraintLayout rootLayout;
    public FrameLayout indicatorsOverlay;
    public TextView openOrdersEmptyText;
    public TextView tournamentPrizeText;
    public FrameLayout supportOverlay;
    public RecyclerView openOrdersList;
    public TextView tournamentPlaceText;
    public BoxAnnotation expireAnnotation;
    public SeriesManager seriesManager;
    public OpenOrdersAdapter openOrdersAdapter;
    public TextView tournamentTimeText;
    public TextView tournamentFeeText;
    public FrameLayout drawingToolsOverlay;
    public TextView tournamentParticipantsText;
    public HorizontalLineAnnotation horizontalLine;
    public FrameLayout expirationOverlay;
    public TradeHistoryAdapter tradeHistoryAdapter;
    public TextView tournamentRebuyText;
    public CustomAnnotation blinkingPoint;
    public TextView expirationTimeText;
    public TextView closedOrdersEmptyText;
    public TextView tournamentsStatusText;
    public CustomAnnotation highPointMarker;
    public TextView amountText;
    public TextView profitText;
    public TextView tournamentBalanceText;
    public TextView assetNameText;
    public FrameLayout amountOverlay;
    public TextView payoutText;
    public TextView tournamentProfitText;
    public VerticalLineAnnotation bidAnnotation;
    public TextView expirationLabel;
    public ConstraintLayout buyButton;
    public TextView tournamentRulesText;
    public TradePanel tradeManager;
    public ConstraintLayout sellButton;
    public TextView tournamentStartText;
    public TextAnnotation bottomLabel;
    public AccountPanel accountPanel;
    public TextView buyText;
    public TextView tournamentEndText;
    public CustomAnnotation lowPointMarker;
    public TextView sellText;
    public TextView tournamentJoinText;
    public TextView payoutLabel;
    public TextView timeUntilPurchaseTimer;
    public TextView tournamentLeaveText;
    public LinearLayout assetInfoLayout;
    public ConstraintLayout tradeHistoryHeader;
    public ImageView assetIcon;
    public FrameLayout withdrawalOverlay;
    public TextView assetPercentText;
    public TextView tradeHistoryTitle;
    public TextView chartTypeText;
    public ImageView withdrawalIcon;
    public ImageView assetFlagImage;
    public ConstraintLayout tradeHistoryTabs;
    public EditText tradeAmountInput;
    public FrameLayout withdrawalHistoryOverlay;
    public int chartType;
    public TextView tradeHistoryOpenedTab;
    public AppCompatButton amountApplyButton;
    public TextView withdrawalTitle;
    /**
     * Chart timeframe in seconds. A value of 1 means line (tick) history.
     */
    public int chartTimeframe;
    public ConstraintLayout tradeHistoryErrorLayout;
    public TextView amountCurrencyText;
    public TextView withdrawalAmountText;
    public RecyclerView tradeHistoryList;
    public TextView amountMinText;
    public TextView withdrawalMethodText;
    public FrameLayout historyLoadingView;
    public TextView amountMaxText;
    public TextView withdrawalStatusText;
    public TextView tradeHistoryErrorText;
    public ImageView amountMinusButton;
    public TextView withdrawalDateText;
    public long lastCandleTime;
    public SpinKitView tradeHistorySpinner;
    public ImageView amountPlusButton;
    public SeekBar indicatorPeriodSeekBar;
    public long firstCandleTime;
    public FrameLayout drawerOverlay;
    public TextView balanceText;
    public TextView indicatorPeriodText;
    public ChartBuilder chartBuilder;
    public ScrollView drawerView;
    public TextView drawerAccountTypeText;
    public View indicatorColorPreview;
    public LineDataSeries<Date, Double> priceSeries;
    public RoundImageView userAvatar;
    public FrameLayout accountOverlay;
    public View indicatorColorBackground;
    public CandleDataSeries<Date, Double> candleSeries;
    public TextView drawerUserName;
    public ImageView accountSwitchArrow;
    public ColorSeekBar indicatorColorSeekBar;
    public CandleHistory candleHistory;
    public TextView userEmailText;
    public ConstraintLayout liveAccountBox;
    public FrameLayout indicatorSettingsOverlay;
    public TextView userIdText;
    public ConstraintLayout demoAccountBox;
    public TextView userLevelText;
    public ConstraintLayout tournamentAccountItem;
    public LinearLayout sideMenuItems;
    public ConstraintLayout depositButton;
    public TextView rateAppTitle;
    public WebView webView;
    public ConstraintLayout withdrawButton;
    public ImageView rateStar1;
    public ImageView soundToggleIcon;
    public FrameLayout accountMenuOverlay;
    public ImageView rateStar2;
    public ImageView notificationsIcon;
    public ConstraintLayout topBar;
    public ImageView rateStar3;
    public ImageView chartTypeIcon;
    public ConstraintLayout bottomBar;
    public ImageView rateStar4;
    public ImageView drawingToolsIcon;
    public TextView serverTimeText;
    public ImageView rateStar5;
    public FrameLayout languageOverlay;
    public ImageView connectionIcon;
    public TextView rateUsButton;
    public String cameraPhotoPath;
    public PriceTick serverTime;
    public TextView connectionText;
    public ValueCallback<Uri> legacyFileCallback;
    public FrameLayout assetPickerOverlay;
    public LinearLayout connectionLayout;
    public ValueCallback<Uri[]> fileChooserCallback;
    public ImageView assetsSearchIcon;
    public Drawable priceUpDrawable;
    public long lastTickTime;
    public FrameLayout assetsOverlay;
    public Drawable priceDownDrawable;
    public String currentAssetSymbol;
    public FrameLayout withdrawalLoading;
    public FrameLayout periodOverlay;
    public String currentAssetName;
    public LinearLayout favoritesLayout;
    public TextView periodTitle;
    public ImageView favoritesIcon;
    public TextView periodValueText;
    public ArrayList<IndicatorHolder> indicators;
    public View favoritesDivider;
    public TextView periodMinText;
    public LinearLayout indicatorContainer;
    public ImageView assetCategoryIcon;
    public TextView periodMaxText;
    public TextView assetCategoryText;
    public TextView periodHintText;
    public int currentTab = 0;
    public ChartState chartState = new ChartState();
    /**
     * Counts failed history loads across both chart kinds. It is reset by a success or by the
     * logout step.
     */
    public int historyRetryCount = 0;
    public int reconnectAttempts = 0;
    public ArrayList<String> favoriteSymbols = new ArrayList<>();
    public boolean chartReady = false;
    public ArrayList<OpenOrder> openOrders = new ArrayList<>();
    public ArrayList<AnnotationInfo> annotationList = new ArrayList<>();
    public boolean autoScrollEnabled = true;
    public boolean fetchingHistory = false;
    public long lastHistoryRequestTime = -1L;
    public boolean awaitingFirstTick = true;
    public boolean historyLoaded = false;
    public boolean reconnecting = false;
    public boolean paused = false;
    public boolean countdownVisible = true;
    public boolean userScrolling = false;
    /**
     * Server time in milliseconds, set from seconds in onTimeReceived.
     */
    public long lastServerTime = 0L;
    public long serverTimeOffset = 0L;
    public double lastPrice = 0.0;
    public long lastUpdateTime = 0L;
    public long lastAnimationTime = 0L;
    /**
     * Six fractional digits by default. For example, 1.2345678 is formatted as "1.234568" by both
     * the format string and the pattern.
     */
    public String priceFormat = "%.6f";
    public String axisFormat = "#0.000000";
    public boolean annotationsEnabled = true;
    public int selectedCategory = 0;
    public boolean sideMenuOpen = false;
    public boolean openOrdersLoaded = false;
    public boolean hasRated = false;
    public boolean pingInProgress = false;
    /**
     * Starts empty for each new instance.
     */
    public ArrayList<String> blackListedServers = new ArrayList<>();
    public CustomAnnotation closeAnnotation;
    public TextView clockText;
    public FrameLayout tournamentFinishedOverlay;
    public TextView closeOrdersButton;
    public TextView tournamentFinishedTitle;
    public CustomAnnotation profitAnnotation;
    public TextView profitValueText;
    public TextView marketForecastText;
    public ImageView marketForecastArrow;
    public ChartDateRange visibleRangeLimit;
    public TextView infoText;
    public ScrollView contentScroll;
    public TextView subtitleText;
    public LinearLayout infoLayout;
    public ImageView screenRotateIcon;
    public ImageView chartScrollIcon;
    public ImageView menuIcon;
    public LinearLayout ourAppsSubmenu;
    public boolean historyPending = false;
    /**
     * Stays -1 until the first visible-range change computes a real viewport end.
     */
    public long viewportEnd = -1L;
    public long lastViewportTime = 0L;
    public ConstraintLayout loadingLayout;
    public LinearLayout menuTimeframeBox;
    public TextView menuTimeframeText;
    public FrameLayout logoutConfirmOverlay;
    public ImageView menuTimeframeIcon;
    public FrameLayout depositDemoOverlay;
    public FrameLayout timeframePickerOverlay;
    public FrameLayout firstLaunchOverlay;
    public TextView totalProfitValue;
    public SideNavDrawer sideNavDrawer;
    public MenuPopup popupMenu;
    public FrameLayout tradeOverlay;
    public FrameLayout lowBalanceOverlay;
    public InfoPanel infoPanel;
    public TextView timeUntilPurchaseTitle;
    public LinearLayout indicatorLegend;
    public ImageView timeUntilPurchaseModeIcon;
    public FrameLayout chartToolsOverlay;
    public TextView tradeAmountTitle;
    public ImageView menuChartToolsIcon;
    public FrameLayout drawingsPickerOverlay;
    public AppCompatButton tradeAmountTypeButton;
    public TextView payoutPercentValue;
    public TextView payoutDollarValue;
    public TextView payoutProfitValue;
    public TextView currentAccountText;
    public FrameLayout chartStylePickerOverlay;
    public FrameLayout colorPickerOverlay;
    public TextView labelText;
    public ConstraintLayout contentLayout;
    public LinearLayout chatBox;
    public FrameLayout chartLoadingLayer;
    public ImageView languageIcon;
    public FrameLayout languagePickerOverlay;
    public ImageView assetsPriceChangeArrow;
    public TextView assetCurrentPrice;
    public LinearLayout assetPriceChangeBox;
    public ImageView iconImage;
    public String attachmentToken;
    public PercentSetting cachedTradeAmount;
    public boolean firstLaunch = false;
    public final SurfaceGroup chartSurfaces = new SurfaceGroup();
    public ConstraintLayout networkErrorLayout;
    public FrameLayout tradeModePickerOverlay;
    public ExpirationPicker expirationPicker;
    public ProgressOverlay progressOverlay;
    public FrameLayout readyForLiveOverlay;
    public TextView lowBalanceText;
    public TextView lowBalanceDepositButton;
    public TradeModeSheet tradeModeSheet;
    public FrameLayout eventOverlay;
    public TextView statusLabel;
    public ImageView scrollRightButton;
    public long rightPaddingCandles;
    public ImageView scrollLeftButton;
    public long visibleCandleCount;
    public TextView subtitleLabel;
    public View drawingColorBackground;
    public TextView accountLabel;
    public FrameLayout menuOverlay;
    public LinearLayout placeholderLayout;
    public ConstraintLayout profileLayout;
    public ConstraintLayout settingsLayout;
    public ImageView profileIcon;
    public long historyStartSeconds;
    public String pendingMessage;
    public String pendingLink;
    public final ChartDateRange visibleRange = new ChartDateRange();
    public boolean indicatorsRestored = false;
    public long fixedExpiryMillis = 0L;
    public long lastScrollTime = 0L;
    public String attachmentUploadId;
    public ConstraintLayout barsBox;
    public ConstraintLayout filledBox;
    public ConstraintLayout heikenAshiBox;
    public ConstraintLayout candlesBox;
    public ConstraintLayout lineBox;
    public ImageView withdrawalExpandArrow;
    public TextView statusText;
    public TextView titleText;
    public FrameLayout loadingOverlay;
    public TextView currenciesTab;
    public TextView cryptoTab;
    public TextView commoditiesTab;
    public TextView stocksTab;
    public TextView indicesTab;
    public TextView horizontalLineTool;
    public TextView verticalLineTool;
    public TextView trendLineTool;
    public TextView arrowLineTool;
    public RecyclerView historyList;
    public EndlessScrollListener historyScrollListener;
    public ConstraintLayout historyTableHeader;
    public int withdrawalSubmenuHeight = 0;
    public boolean historyUnavailable = false;
    public boolean isCancelMode = false;
    public ConstraintLayout currentTableHeader;
    public TextView currentTabButton;
    public TextView historyTabButton;
    public TextView historyErrorText;
    public boolean hasTradeMarkers = false;
    public boolean chartReloading = false;
    /** Runs the connection check while the screen is shown. */
    public Timer connectionTimer;
    public View drawingsSelectedColor;
    public ColorSeekBar colorSeekBar;
    public TextView deleteAllDrawingsButton;
    public TextView thicknessValue;
    public SeekBar thicknessSeekBar;
    public final TimeLabelProvider timeLabelProvider = new TimeLabelProvider();
    public TextView drawerLogoutText;
    public CustomAnnotation overlayAnnotation;
    public boolean authInProgress = false;
    public TournamentsAdapter tournamentsAdapter;
    public TextView liveBalanceText;
    public TextView demoBalanceText;
    public ConstraintLayout tournamentsBlock;
    public RecyclerView tournamentsList;
    public ConstraintLayout tournamentsStatusView;
    public SpinKitView tournamentsSpinner;
    public TextView drawerProfileText;
    public ConstraintLayout firstPanel;
    public ConstraintLayout secondPanel;
    public LinearLayout withdrawalSubmenu;
    public ImageView ourAppsExpandArrow;
    public View rateAppDivider;
    public ImageView rateAppIcon;
    public TextView rateAppText;
    public int ourAppsSubmenuHeight = 0;
    public boolean firstBalanceUpdate = true;
    public TextView timeframe5sButton;
    public TextView timeframe10sButton;
    public TextView timeframe15sButton;
    public TextView timeframe30sButton;
    public TextView timeframe1mButton;
    public TextView timeframe2mButton;
    public TextView timeframe3mButton;
    public TextView timeframe5mButton;
    public TextView timeframe10mButton;
    public TextView timeframe15mButton;
    public TextView timeframe30mButton;
    public TextView timeframe1hButton;
    public TextView timeframe4hButton;
    public TextView timeframe1dButton;
    public SpinKitView loadingSpinner;
    public LinearLayout emptyState;
    public PercentSetting percentSetting;
    public FrameLayout registerOverlay;
    public CustomAnnotation currentAnnotation;
    public long lastPingMinute = 0L;
    public SpinKitView loadingProgress;
    public ConstraintLayout accountBox;
    public ConstraintLayout quickTradingRealBox;
    public ConstraintLayout quickTradingDemoBox;
    public ArrayList<String> knownOrderIds = new ArrayList<>();
    public CustomAnnotation priceMarker;
    public ConstraintLayout headerLayout;
    public ConstraintLayout footerLayout;
    public ServerTimeInfo serverTimeInfo;
    public Drawable avatarPlaceholder;
    public String currentTitle;
    public String currentTag;
    public boolean assetListReceived = false;

    private void onCashierClick(View view) {
        closeWalletPanel(false);
        openDepositPage();
    }

    private void onExpirationOptionClick(View view) {
        ViewFader.hide(expirationOverlay, false);
        showTradePanel();
    }

    private void onRateStar1Click(View view) {
        updateRatingStars(1);
    }

    /**
     * This makes a blocking repository call and posts the result to the UI thread, so it must run
     * off the main thread. A null user does nothing. A user not logged in on real gets the
     * "unavailable" panel instead.
     */
    private void loadWithdrawals() {
        if (AppState.getInstance().user != null) {
            if (AppState.getInstance().user.isLoginOnReal) {
                ArrayList list = ConfigRepository.getWithdrawals(AppState.getInstance().user.token);
                runOnUiThread(() -> showWithdrawals(list));
            } else {
                runOnUiThread(this::showWithdrawalsUnavailable);
            }
        }
    }

    private void onDepositOverlayClick(View view) {
        ViewFader.hide(depositOverlay, true);
    }

    private void onExpirationOverlayClick(View view) {
        ViewFader.hide(expirationOverlay, true);
    }

    private void onRateStar2Click(View view) {
        updateRatingStars(2);
    }

    private void onWithdrawalCloseClick(View view) {
        hideWithdrawalHistoryOverlay(true);
    }

    /**
     * Both flags are static, so the result is shared by every instance.
     */
    public static boolean isNowInVisibleRange() {
        return rangeStartsBeforeNow && rangeEndsAfterNow;
    }

    private void onAccountMenuTournamentsClick(View view) {
        dismissOverlays(true);
        updateAccountPanel(true);
    }

    private void onExpirationCloseClick(View view) {
        ViewFader.hide(expirationOverlay, true);
    }

    private void onRateStar3Click(View view) {
        updateRatingStars(3);
    }

    private void onWithdrawalBackClick(View view) {
        hideWithdrawalHistoryOverlay(true);
    }

    public static boolean isSideMenuOpen(MainActivity activity) {
        return activity.sideMenuOpen;
    }

    private void resetPingInProgress() {
        pingInProgress = false;
    }

    private void onDepositCloseClick(View view) {
        ViewFader.hide(depositOverlay, true);
    }

    /**
     * The first server to connect while no active server with a non-empty url exists becomes the
     * active one. Later connections are discarded unless replaceActive is set.
     */
    private void onServerConnected(ServerInfo server, boolean replaceActive, SocketConnection connection, Object[] args) {
        server.onConnected();
        Logger.debug("MainActivity", "CONNECTED: url: " + server.url + ", ping: " + server.getPing());
        // The active connection back after a drop keeps its handlers; its "reconnect" signs it in again.
        if (connection == socket) return;
        if (AppState.getInstance().activeServer != null && AppState.getInstance().activeServer.url != null
                && !AppState.getInstance().activeServer.url.isEmpty() && !replaceActive) {
            // Another server is already active: drop this connection
            connection.getManager().setReconnection(false);
            // Reconnection is switched off before disconnecting, so the manager does not reopen
            // the discarded socket. Listeners are then removed so its late events never reach this
            // activity.
            connection.disconnect();
            connection.removeAllListeners();
        } else {
            // Order matters here. The socket and activeServer must be set before the handlers are
            // registered, and the account connects last. That final step reads user.type, so a user must
            // already exist.
            socket = connection;
            Logger.debug("MainActivity", "initPingSocket: CONNECTED " + server.url);
            AppState.getInstance().activeServer = server;
            registerSocketHandlers();
            sendAuth(AppState.getInstance().user.type);
        }
    }

    private void onRateStar4Click(View view) {
        updateRatingStars(4);
    }

    private void onWithdrawalOverlayClick(View view) {
        hideWithdrawalHistoryOverlay(true);
    }

    public static boolean setSideMenuOpen(MainActivity activity, boolean open) {
        activity.sideMenuOpen = open;
        return open;
    }

    private void onPingConnected(ServerInfo server, SocketConnection connection, ArrayList servers, Object[] args) {
        server.onConnected();
        connection.disconnect();
        // pendingPingCount is static and shared by all probes of a round. Only the probe that
        // takes it from 1 to 0 stores the measured list in AppState. The probe socket is always
        // closed because it exists only for timing.
        if (--pendingPingCount == 0) {
            AppState.getInstance().servers = servers;
            pingInProgress = false;
        }
    }

    private void onWithdrawClick(View view) {
        dismissOverlays(true);
        onWithdrawalClick(view);
    }

    private void onSupportOverlayClick(View view) {
        ViewFader.hide(supportOverlay, true);
    }

    private void onRateStar5Click(View view) {
        updateRatingStars(5);
    }

    /**
     * A null or empty list shows the empty-state message. Otherwise the list is reversed in place,
     * which also changes the caller's list, and shown through a fresh adapter on every call.
     */
    private void showWithdrawals(ArrayList list) {
        withdrawalLoading.setVisibility(View.GONE);
        if (list != null && !list.isEmpty()) {
            findViewById(com.lorderex.broker.R.id.withdrawal_history_is_empty_error).setVisibility(View.GONE);
            RecyclerView view = (RecyclerView) findViewById(com.lorderex.broker.R.id.withdrawal_history_list);
            view.setLayoutManager(new LinearLayoutManager(this));
            WithdrawalHistoryAdapter adapter = new WithdrawalHistoryAdapter(this);
            view.setAdapter(adapter);
            view.setHasFixedSize(true);
            // Reversing turns the received order around, so the last received item is shown first.
            Collections.reverse(list);
            adapter.setItems(list);
        } else {
            findViewById(com.lorderex.broker.R.id.withdrawal_history_is_empty_error).setVisibility(View.VISIBLE);
        }
    }

    public static TradeHistoryAdapter getHistoryAdapter(MainActivity activity) {
        return activity.tradeHistoryAdapter;
    }

    /**
     * Counts as a finished probe exactly like a successful connect, so one slow server cannot
     * stall publication of the list.
     */
    private void onPingTimeout(ServerInfo server, SocketConnection connection, ArrayList servers, Object[] args) {
        server.onFailed();
        connection.disconnect();
        if (--pendingPingCount == 0) {
            AppState.getInstance().servers = servers;
            pingInProgress = false;
        }
    }

    private void onAmountOverlayClick(View view) {
        closeAmountPanel(true);
    }

    private void onRegisterClick(View view) {
        showRegistration();
    }

    /**
     * On the first call the stub is inflated and the views are bound. Making the stub visible is
     * what shows the dialog then. Later calls only fade the existing overlay in.
     */
    private void showRateAppDialog() {
        FrameLayout overlay = this.rateAppOverlay;
        if (overlay == null) {
            // The dialog is inflated lazily from its stub on first use
            findViewById(com.lorderex.broker.R.id.stub_rate_app_overlay).setVisibility(View.VISIBLE);
            this.rateAppOverlay = (FrameLayout) findViewById(com.lorderex.broker.R.id.rate_app_overlay);
            rateAppTitle = (TextView) findViewById(com.lorderex.broker.R.id.rate_app_title);
            rateStar1 = (ImageView) findViewById(com.lorderex.broker.R.id.rate_star_1);
            rateStar2 = (ImageView) findViewById(com.lorderex.broker.R.id.rate_star_2);
            rateStar3 = (ImageView) findViewById(com.lorderex.broker.R.id.rate_star_3);
            rateStar4 = (ImageView) findViewById(com.lorderex.broker.R.id.rate_star_4);
            rateStar5 = (ImageView) findViewById(com.lorderex.broker.R.id.rate_star_5);
            rateUsButton = (TextView) findViewById(com.lorderex.broker.R.id.rate_us_btn);
            this.rateAppOverlay.setOnClickListener(this::onRateAppLaterClick);
            rateUsButton.setOnClickListener(this::onRateAppClick);
            rateStar1.setOnClickListener(this::onRateStar1Click);
            rateStar2.setOnClickListener(this::onRateStar2Click);
            rateStar3.setOnClickListener(this::onRateStar3Click);
            rateStar4.setOnClickListener(this::onRateStar4Click);
            rateStar5.setOnClickListener(this::onRateStar5Click);
        } else {
            ViewFader.show(overlay, true);
        }
        // Both paths reset the stars to 0, so a previous rating never carries over into a new
        // showing.
        updateRatingStars(0);
    }

    private void showWithdrawalsUnavailable() {
        hideWithdrawalHistoryOverlay(false);
        showRegistration();
    }

    public static FrameLayout getAssetsPanel(MainActivity activity) {
        return activity.assetPickerOverlay;
    }

    /**
     * Same bookkeeping as a timeout: the server is marked failed, and the round completes once
     * every probe has reported.
     */
    private void onPingError(ServerInfo server, SocketConnection connection, ArrayList servers, Object[] args) {
        server.onFailed();
        connection.disconnect();
        if (--pendingPingCount == 0) {
            AppState.getInstance().servers = servers;
            pingInProgress = false;
        }
    }

    private void onDepositClick(View view) {
        openDepositPage();
    }

    private void onSupportCloseClick(View view) {
        ViewFader.hide(supportOverlay, true);
    }

    /**
     * The menu starts shifted left by its own width and slides to x = 0 in 200 ms. With a 300 px
     * wide menu it moves from -300 to 0. fillAfter keeps it at the end position once the animation
     * finishes.
     */
    private void animateSideMenuIn() {
        Animation animation = new TranslateAnimation(-drawerView.getWidth(), 0.0F, 0.0F, 0.0F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        drawerView.startAnimation(animation);
    }

    private void showSocketAuthError() {
        Toast.makeText(this, getString(com.lorderex.broker.R.string.socket_auth_error), Toast.LENGTH_SHORT).show();
    }

    public static ConstraintLayout getChartLayout(MainActivity activity) {
        return activity.mainView;
    }

    // Opens a test connection to every known server to measure its ping
    private void pingServers(Handler handler) {
        ConfigResponse config = ConfigRepository.getConfig();
        // Without a config there is nothing to probe, so the round ends here and the handler's
        // pending callbacks are cancelled.
        if (config == null) {
            pingInProgress = false;
            handler.removeCallbacksAndMessages(null);
            return;
        }
        ArrayList list = VersionUtils.parseServers(config.body);
        if (list != null && !list.isEmpty()) {
            pendingPingCount = list.size();
            // Every server in the list counts as one pending probe. Each probe's connect,
            // connect_timeout or connect_error callback lowers the count by one. Whichever
            // callback brings it to zero publishes the list and clears pingInProgress.
            for (ServerInfo server : (ArrayList<ServerInfo>) list) {
                String url = server.url;
                if (url == null || url.isEmpty()) {
                    // A server without a url is not probed and counts as finished, so the servers
                    // after it are still probed and the round can end.
                    if (--pendingPingCount == 0) {
                        AppState.getInstance().servers = list;
                        pingInProgress = false;
                    }
                    continue;
                }
                try {
                    SocketConnector.Options options = new SocketConnector.Options();
                    // Probes connect over the websocket transport only.
                    options.transports = new String[]{"websocket"};
                    SocketConnection connection = SocketConnector.connect(server.url, options);
                    // A 5000 ms timeout means a probe that cannot connect reports back through
                    // connect_timeout or connect_error instead of waiting indefinitely.
                    connection.getManager().setTimeout(5000L);
                    connection.on("connect", args -> onPingConnected(server, connection, list, args))
                            .on("connect_timeout", args -> onPingTimeout(server, connection, list, args))
                            .on("connect_error", args -> onPingError(server, connection, list, args));
                    // The ping clock is started just before connect(), so the connect callback
                    // measures this one attempt.
                    server.startPing();
                    connection.connect();
                } catch (Exception e) {
                    Logger.logException(e);
                    Logger.error(e.getMessage());
                    // When a connection cannot be created, the whole round is abandoned. The flag
                    // is cleared and the handler's queued work is dropped, so the round does not
                    // wait on a count that can no longer reach zero.
                    pingInProgress = false;
                    handler.removeCallbacksAndMessages(null);
                    break;
                }
            }
            return;
        }
        // Reached only when the config parsed to no servers. The round ends with nothing
        // published.
        pingInProgress = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void onDepositButtonClick(View view) {
        openDepositPage();
    }

    private void onIndicatorsCloseClick(View view) {
        closeIndicatorsPanel(true);
    }

    public static void refreshToken() {
        ConfigRepository.refreshToken(AppState.getInstance().user.token);
    }

    /**
     * Types 0, 1 and 2 map to the live, demo and tournament labels. Any other type leaves the
     * previous text and colour in place, but the balance is still refreshed.
     */
    private void updateAccountTypeLabel() {
        updateBalance();
        int type = AppState.getInstance().user.type;
        if (type == TokenIsDemoPair.TYPE_REAL) {
            drawerAccountTypeText.setText(getString(com.lorderex.broker.R.string.live_acc));
            drawerAccountTypeText.setTextColor(ResourceCompat.getColor(this, com.lorderex.broker.R.color.real_acc_text_color));
        } else if (type == TokenIsDemoPair.TYPE_DEMO) {
            drawerAccountTypeText.setText(getString(com.lorderex.broker.R.string.demo_acc));
            drawerAccountTypeText.setTextColor(ResourceCompat.getColor(this, com.lorderex.broker.R.color.demo_acc_text_color));
        } else if (type == TokenIsDemoPair.TYPE_TOURNAMENT) {
            // If no tournament is loaded, the generic tournament string is shown instead of its
            // title.
            String title = AppState.getInstance().tournament != null ? AppState.getInstance().tournament.name
                    : App.getInstance().getString(com.lorderex.broker.R.string.tournament);
            drawerAccountTypeText.setText(title);
            drawerAccountTypeText.setTextColor(ResourceCompat.getColor(this, com.lorderex.broker.R.color.tournament_acc_text_color));
        }
    }

    public static HorizontalLineAnnotation getHorizontalLine(MainActivity activity) {
        return activity.horizontalLine;
    }

    /**
     * A result that arrives after the overlay was closed is ignored. A null list means the request
     * failed, and an empty list means no trades.
     */
    private void showTradeHistory(ArrayList list) {
        if (NetworkUtils.isVisible(tradeHistoryOverlay)) {
            if (list == null) {
                showTradeHistoryError();
                return;
            }
            if (list.isEmpty()) {
                showTradeHistoryEmpty();
            } else {
                tradeHistoryAdapter.setItems(list);
                historyLoadingView.setVisibility(View.GONE);
            }
        }
    }

    private void onAmountCloseClick(View view) {
        closeAmountPanel(true);
    }

    private void onDuration5Click(View view) {
        setChartTimeframe(5);
    }

    private void showWithdrawalLoading() {
        withdrawalLoading.setVisibility(View.VISIBLE);
    }

    private void refreshAccountOnUi() {
        refreshAccount();
    }

    public static CustomAnnotation getLastPointMarker(MainActivity activity) {
        return activity.blinkingPoint;
    }

    /**
     * This makes a blocking repository call and needs a non-null user. The tournament is passed to
     * the parser along with the response body.
     */
    private void loadTradeHistory() {
        ArrayList list = VersionUtils.parseTradeHistory(
                ConfigRepository.getTradeHistory(AppState.getInstance().user.token).body,
                AppState.getInstance().tournament);
        runOnUiThread(() -> showTradeHistory(list));
    }

    private void onSettingsClick(View view) {
        showSettingsPanel(true);
    }

    private void onDuration10Click(View view) {
        setChartTimeframe(10);
    }

    /**
     * Same display rules as showWithdrawals. The list is reversed in place and a new adapter is
     * built each time.
     */
    private void onWithdrawalHistoryLoaded(ArrayList list) {
        withdrawalLoading.setVisibility(View.GONE);
        if (list != null && !list.isEmpty()) {
            findViewById(com.lorderex.broker.R.id.withdrawal_history_is_empty_error).setVisibility(View.GONE);
            RecyclerView view = (RecyclerView) findViewById(com.lorderex.broker.R.id.withdrawal_history_list);
            view.setLayoutManager(new LinearLayoutManager(this));
            WithdrawalHistoryAdapter adapter = new WithdrawalHistoryAdapter(this);
            view.setAdapter(adapter);
            view.setHasFixedSize(true);
            Collections.reverse(list);
            adapter.setItems(list);
        } else {
            findViewById(com.lorderex.broker.R.id.withdrawal_history_is_empty_error).setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the preference was never saved, the percent defaults to 1.0.
     */
    private void placeTradeWithSavedPercent(double amount, String direction) {
        placeTrade(amount, App.getPreferences().getFloat("percent_trade_amount", 1.0F), direction);
    }

    public static boolean setScaling(MainActivity activity, boolean scaling) {
        activity.userScrolling = scaling;
        return scaling;
    }

    private void applyChartState() {
        updateAutoScroll(chartState.autoScroll);
    }

    /**
     * Users not logged in on real get the registration screen. Otherwise the menu is shown only
     * when dismissOverlays(false) returns false.
     */
    private void onSideMenuAccountClick(View view) {
        if (AppState.getInstance().user.isLoginOnReal) {
            showAccountMenu(!dismissOverlays(false));
        } else {
            showRegistration();
        }
    }

    private void onDuration15Click(View view) {
        setChartTimeframe(15);
    }

    /**
     * Requires a real login and a non-null token. Otherwise nothing is loaded and the loading view
     * stays as it was.
     */
    private void loadWithdrawalHistory() {
        if (AppState.getInstance().user != null && AppState.getInstance().user.isLoginOnReal
                && AppState.getInstance().user.token != null) {
            ArrayList list = ConfigRepository.getWithdrawals(AppState.getInstance().user.token);
            runOnUiThread(() -> onWithdrawalHistoryLoaded(list));
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public static AccountPanel getAccountPanel(MainActivity activity) {
        return activity.accountPanel;
    }

    private void reapplyChartState() {
        updateAutoScroll(chartState.autoScroll);
    }

    private void onTradeClick(View view) {
        showTradePanel();
    }

    private void onDuration30Click(View view) {
        setChartTimeframe(30);
    }

    /**
     * This makes blocking repository calls. The profile is fetched only for a real login with a
     * non-empty token. Assets are fetched once and reused while AppState holds them.
     */
    public static void loadProfile(String token) {
        if (token != null && !token.isEmpty() && AppState.getInstance().user.isLoginOnReal) {
            AppState.getInstance().profile = VersionUtils.parseProfile(ConfigRepository.getProfile(token).body);
        }
        if (AppState.getInstance().assets == null) {
            AppState.getInstance().assets = ConfigRepository.getAssets();
        }
    }

    /**
     * The toast and the list update use the orderId passed in, while the chart annotations are
     * removed by result.getOrderId().
     */
    private void onOrderRefunded(String currency, RefundResult result, String orderId) {
        Toast.makeText(this,
                getString(com.lorderex.broker.R.string.successfully_refunded_with_param, currency, result.getAmount()),
                Toast.LENGTH_SHORT).show();
        // The open orders list is only updated while its overlay is visible. Otherwise openOrders
        // keeps the refunded order.
        if (NetworkUtils.isVisible(tradeHistoryOverlay)) {
            // The removal is done on a copy and the copy replaces openOrders. The list already
            // handed to the adapter or being iterated elsewhere is never modified in place.
            ArrayList<OpenOrder> orders = new ArrayList<>(openOrders);
            for (OpenOrder order : orders) {
                if (order.id.equals(orderId)) {
                    orders.remove(order);
                    openOrders = orders;
                    OpenOrdersAdapter adapter = openOrdersAdapter;
                    if (adapter != null) {
                        adapter.setItems(orders);
                    }
                    // The loop stops right after remove(), because continuing to iterate a list
                    // that was just changed would throw ConcurrentModificationException.
                    break;
                }
            }
        }
        // Annotations for the order are removed from the chart whether or not the overlay is
        // shown.
        chartSurface.getAnnotations().removeAll(collectOrderAnnotations(result.getOrderId()));
    }

    public static EditText getAmountInput(MainActivity activity) {
        return activity.tradeAmountInput;
    }

    private void onOptionClick(MenuOption option, View view) {
        selectOption(option.id);
    }

    private void onAssetsClick(View view) {
        if (NetworkUtils.isVisible(assetPickerOverlay)) {
            hideAssetPanel(true);
        } else {
            updateAssetPanel(true);
        }
    }

    private void onDuration60Click(View view) {
        setChartTimeframe(60);
    }

    /**
     * Server time is updated before the message is handled, so the handler sees the current clock.
     */
    private void onSocketMessage(Object[] args) {
        updateCurrentTime(false);
        handleSocketMessage(args);
    }

    /**
     * The period is applied first so the redraw and the indicator reload both use it.
     */
    private void reapplyTimeframe() {
        applyTimeframe(chartTimeframe);
        redrawChart();
        refreshIndicators(true);
    }

    public static ArrayList getTradeHistory(MainActivity activity) {
        return activity.tradeHistory;
    }

    private void onOptionItemClick(MenuOption option, View view) {
        selectOption(option.id);
    }

    private void onLayoutToggleClick(View view) {
        if (NetworkUtils.isVisible(ourAppsSubmenu)) {
            hideBottomMenu(true);
        } else {
            showBottomMenu();
        }
    }

    private void onTimeframe120Click(View view) {
        // Expiration is given in seconds; 2 * 60 = 120.
        setChartTimeframe(2 * 60);
    }

    private void onConnectionStatusEvent(Object[] args) {
        stopLoading();
        // A missing argument counts as disconnected rather than being ignored.
        if (args.length > 0) {
            updateConnectionStatus(SocketParser.parseBoolean(args[0].toString()));
        } else {
            updateConnectionStatus(false);
        }
    }

    private void reapplyChartType() {
        applyChartType(chartType);
        redrawChart();
        updateExpireAnnotation();
    }

    // Static accessors for the activity's state.
    public static ArrayList setTradeHistory(MainActivity activity, ArrayList list) {
        activity.tradeHistory = list;
        return list;
    }

    private void onAssetPickerOverlayClick(View view) {
        hideAssetPanel(true);
    }

    private void onAnalyticsClick(View view) {
        setSideMenuOpen(false);
        NetworkUtils.openApp(this, "com.lorderex.analyticsplatform");
    }

    private void onTimeframe180Click(View view) {
        setChartTimeframe(3 * 60);
    }

    private void onReloadEvent(Object[] args) {
        reloadData();
    }

    private void showForecast(Double upPercent) {
        // The up percentage is shown as-is when above 50. Otherwise its complement is shown with
        // the down arrow, e.g. 30.0 shows "70%". Exactly 50 falls to the down branch. "%.0f"
        // rounds, so 66.6 shows "67%".
        if (upPercent > 50.0) {
            marketForecastText.setText(String.format(Locale.US, "%.0f", upPercent) + "%");
            marketForecastArrow.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_forecast_arrow_up_green));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.appears_from_bottom);
            marketForecastArrow.startAnimation(animation);
        } else {
            marketForecastText.setText(String.format(Locale.US, "%.0f", 100.0 - upPercent.doubleValue()) + "%");
            marketForecastArrow.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_forecast_arrow_down_red));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.appears_from_top);
            marketForecastArrow.startAnimation(animation);
        }
    }

    public static TextView getInfoText(MainActivity activity) {
        return activity.infoText;
    }

    private void onCurrencyTabClick(View view) {
        highlightAssetCategory("currency");
    }

    private void onSignalsClick(View view) {
        setSideMenuOpen(false);
        NetworkUtils.openApp(this, "com.lorderex.signalsplatform");
    }

    private void onTimeframe300Click(View view) {
        setChartTimeframe(5 * 60);
    }

    private void onPeriodHistoryEvent(Object[] args) {
        socketDoRequestHistory(args);
    }

    private void showIncorrectExpirationToast() {
        Toast.makeText(this, getString(R.string.incorrect_expiration_time), Toast.LENGTH_LONG).show();
    }

    public static void applyProgressVisible(MainActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    private void onCryptoTabClick(View view) {
        highlightAssetCategory("cryptocurrency");
    }

    private void onStrategiesClick(View view) {
        setSideMenuOpen(false);
        NetworkUtils.openApp(this, "com.lorderex.strategiesplatform");
    }

    private void onTimeframe600Click(View view) {
        setChartTimeframe(10 * 60);
    }

    private void onAssetsUpdateEvent(Object[] args) {
        // Resubscribes only when selectAssetFromList returns true. If no asset is selected, the
        // stored one is loaded. The result is checked again rather than assumed non-null.
        if (selectAssetFromList(args)) {
            if (AppState.getInstance().currentAsset == null) {
                Logger.log("Socket on update assets - Asset is null");
                AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
            }
            if (AppState.getInstance().currentAsset != null) {
                changeSymbol(AppState.getInstance().currentAsset.symbol, chartTimeframe);
            }
        }
    }

    private void runChartStateRefresh() {
        applyChartState();
    }

    public static void applyHideBottomMenu(MainActivity activity, boolean animate) {
        activity.hideBottomMenu(animate);
    }

    private void onCommodityTabClick(View view) {
        highlightAssetCategory("commodity");
    }

    private void onWithdrawalClick(View view) {
        setSideMenuOpen(false);
        if (AppState.getInstance().user != null) {
            // Only a real-account login opens the withdrawal page; any other login opens the
            // account panel instead. For example, language "de" gives a "de/" path segment, while
            // blank or "en" gives none.
            if (AppState.getInstance().user.isLoginOnReal) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("toolbar", getString(R.string.withdrawal));
                intent.putExtra("money_webview", true);
                // Non-English languages get their own path prefix.
                intent.putExtra("url", ConfigRepository.getBaseUrl() + "/" +
                        (AppState.getInstance().language != null && !AppState.getInstance().language.trim().isEmpty()
                        && !AppState.getInstance().language.equals("en") ? AppState.getInstance().language.trim() + "/" : "")
                        + "cabinet/withdrawal?token=" + AppState.getInstance().user.token + "&device=android");
                startActivity(intent);
            } else {
                updateAccountPanel(false);
            }
        }
    }

    private void onTimeframe900Click(View view) {
        setChartTimeframe(15 * 60);
    }

    private void onClosedDealsEvent(Object[] args) {
        onClosedDealsUpdate(args);
    }

    private void showErrorToast() {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    public static ValueCallback getFilePathCallback(MainActivity activity) {
        return activity.fileChooserCallback;
    }

    private void onStockTabClick(View view) {
        highlightAssetCategory("stock");
    }

    private void onTradingHistoryClick(View view) {
        showTradingHistory();
    }

    private void onTimeframe1800Click(View view) {
        setChartTimeframe(30 * 60);
    }

    private void onBalanceEvent(Object[] args) {
        handleBalanceUpdate(args);
    }

    private void addOrderAnnotations(CustomAnnotation first, LineAnnotation line, CustomAnnotation second) {
        Collections.addAll(chartSurface.getAnnotations(), new BaseAnnotation[]{first, line, second});
    }

    public static ValueCallback setFilePathCallback(MainActivity activity, ValueCallback callback) {
        activity.fileChooserCallback = callback;
        return callback;
    }

    private void onIndexTabClick(View view) {
        highlightAssetCategory("index");
    }

    private void onTimeframe3600Click(View view) {
        setChartTimeframe(60 * 60);
    }

    private void onOpenedDealsEvent(Object[] args) {
        handleOpenOrders(args);
    }

    private void updateSeriesTime() {
        // Milliseconds become whole seconds by integer division, e.g. 90500 ms gives 90.
        seriesManager.updateServerTime(serverTime.time / 1000L);
    }

    public static String getCameraPhotoPath(MainActivity activity) {
        return activity.cameraPhotoPath;
    }

    private void handleRangeAfterNow() {
        showFutureRangeState();
    }

    private void onSupportClick(View view) {
        setSideMenuOpen(false);
        if (AppState.getInstance().user != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("toolbar", getString(R.string.support));
            // Unlike the withdrawal URL, this path always has a language segment, with blank or
            // null falling back to "en".
            intent.putExtra("url", ConfigRepository.getBaseUrl() + "/" +
                    (AppState.getInstance().language != null && !AppState.getInstance().language.trim().isEmpty()
                    ? AppState.getInstance().language.trim() : "en")
                    + "/cabinet/support/view/?mobile=1&token=" + AppState.getInstance().user.token + "&device=android");
            startActivity(intent);
        }
    }

    private void onTimeframe14400Click(View view) {
        setChartTimeframe(4 * 60 * 60);
    }

    private void onOrderFailedEvent(Object[] args) {
        handleTradeError(args);
    }

    private void onPriceUpdate(double first, double second) {
        updateChartState(false);
        updatePriceLabel(first, second);
        // Trade mode 2 (fixed expiry) ticks its clock; every other mode the quick-trade timer.
        if (AppState.getInstance().tradeMode == 2) {
            updateClock(false);
        } else {
            updateLineChart();
        }
    }

    public static String setCameraPhotoPath(MainActivity activity, String path) {
        activity.cameraPhotoPath = path;
        return path;
    }

    private void handleRangeIncludesNow() {
        showCurrentRangeState();
    }

    private void onRefreshClick(View view) {
        hidePopupMenu(false);
        reloadData();
    }

    private void onTimeframe86400Click(View view) {
        setChartTimeframe(24 * 60 * 60);
    }

    private void onOpenOrderEvent(Object[] args) {
        addTradeAnnotation(args);
    }

    private void setEmptyListVisibility(int visibility) {
        closeOrdersButton.setVisibility(visibility);
        // The annotation manager is refreshed after every visibility change of the empty-list
        // text.
        openOrdersAdapter.refresh();
    }

    public static LinearLayout getOurAppsSubmenu(MainActivity activity) {
        return activity.ourAppsSubmenu;
    }

    private void updateScrollButton() {
        // && binds tighter than ||. The button shows when the range starts before now without
        // ending after it, or whenever showsLatestData is false.
        if (rangeStartsBeforeNow && !rangeEndsAfterNow || !showsLatestData) {
            showScrollRightButton();
        } else {
            hideScrollRightButton();
        }
    }

    private void onRotationToggleClick(View view) {
        // The stored preference defaults to true when absent, and the toggled value is written
        // back before use.
        boolean rotationEnabled = !App.getPreferences().getBoolean("rotation", true);
        AnalyticsUtils.putBoolean("rotation", rotationEnabled);
        screenRotateIcon.setImageDrawable(ResourceCompat.getDrawable(this,
                rotationEnabled ? R.drawable.ic_screen_rotate_enabled : R.drawable.ic_screen_rotate_disabled));
        // Disabling rotation freezes the current orientation.
        setRequestedOrientation(rotationEnabled ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void onTradeModePickerOverlayClick(View view) {
        hideTradeModePicker(true);
    }

    private void onAuthEvent(Object[] args) {
        socketOnAuthSuccess(args);
    }

    private void onAnnotationProfitClick(View view) {
        chartSurface.getAnnotations().remove(profitAnnotation);
    }

    // Loads older history when scrolled past the first point and tracks where the visible range sits.
    private void onVisibleRangeChanged(Axis axis, Range oldRange, Range newRange, boolean isAnimating) {
        // The line series is used when it holds data; otherwise the candle series is used. If
        // neither has data, nothing is tracked.
        boolean usePriceSeries = priceSeries != null && priceSeries.hasData() && priceSeries.getXRange() != null;
        if (!usePriceSeries) {
            if (candleSeries == null || !candleSeries.hasData() || candleSeries.getXRange() == null) {
                return;
            }
        }
        // historyPending blocks further requests while one is outstanding. It is set here and
        // never cleared by this method. The method returns early, so the viewport is not
        // recomputed on the scroll that triggers loading.
        if (!historyPending && (usePriceSeries && newRange.getMin().compareTo(priceSeries.getXRange().getMin()) < 0
                || !usePriceSeries && newRange.getMin().compareTo(candleSeries.getXRange().getMin()) < 0)) {
            historyPending = true;
            requestHistoryForTimeframe();
            return;
        }
        Date rangeSize = (Date) newRange.getDiff();
        long time;
        if (usePriceSeries) {
            time = ((Date) priceSeries.getXRange().getMax()).getTime();
        } else {
            time = ((Date) candleSeries.getXRange().getMax()).getTime();
        }
        // The viewport end is based on the latest of: the series' last point, lastViewportTime,
        // and any annotation time.
        if (lastViewportTime > time) {
            time = lastViewportTime;
        }
        // A snapshot of annotationList is iterated, so changes to the list during the loop don't
        // disturb it. Null entries are logged and skipped.
        for (AnnotationInfo annotation : new ArrayList<>(annotationList)) {
            if (annotation == null) {
                Logger.log("initChart annotation is null for some reason");
                continue;
            }
            if (annotation.time > time) {
                time = annotation.time;
            }
        }
        // The window is one minute (60000 ms) before the latest time found above.
        showsLatestData = chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMax().compareTo(new Date(time - 60000L)) > 0;
        // Leaves 40% of the visible span as space past the latest time. A 10-minute span (600000
        // ms) puts viewportEnd 240000 ms after it.
        viewportEnd = time + (long) (rangeSize.getTime() * 0.4);
        visibleRangeLimit.setMinMax(new Date(0L), new Date(viewportEnd));
        if (chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMin().compareTo(new Date(serverTime.time)) > 0) {
            // UI work goes through runOnUiThread so it reaches the main thread whatever thread
            // delivers this callback.
            runOnUiThread(() -> handleRangeAfterNow());
        } else {
            runOnUiThread(() -> handleRangeIncludesNow());
        }
        rangeEndsAfterNow = chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMax().compareTo(new Date(serverTime.time)) > 0;
        rangeStartsBeforeNow = chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMin().compareTo(new Date(serverTime.time)) < 0;
        // Once set by the earlier check, showsLatestData stays true here; the range flags can only
        // turn it on.
        showsLatestData = showsLatestData || !rangeEndsAfterNow && rangeStartsBeforeNow;
        runOnUiThread(() -> updateScrollButton());
    }

    private void onSoundToggleClick(View view) {
        AppState.getInstance().soundEnabled = !AppState.getInstance().soundEnabled;
        AnalyticsUtils.putBoolean("sound_ringtones", AppState.getInstance().soundEnabled);
        soundToggleIcon.setImageDrawable(ResourceCompat.getDrawable(this,
                AppState.getInstance().soundEnabled ? R.drawable.ic_sound_on : R.drawable.ic_sound_off));
    }

    private void onAccountClick(View view) {
        // A non-real login is sent to the login prompt before any account switch.
        if (!AppState.getInstance().user.isLoginOnReal) {
            hideTradeModePicker(false);
            showRegistration();
            return;
        }
        // Switching away from a non-zero type re-authenticates. sendAuth reads user.type after
        // clearTournamentToken, so that order must be kept. If type is already 0, only the popup
        // is shown.
        if (AppState.getInstance().user.type != TokenIsDemoPair.TYPE_REAL) {
            AppState.getInstance().user.clearTournamentToken(TokenIsDemoPair.TYPE_REAL);
            resetChartOnAccountChange();
            sendAuth(AppState.getInstance().user.type);
            AnalyticsUtils.saveToken(AppState.getInstance().user);
            refreshAccountData();
            hideTradeModePicker(false);
        } else {
            hideTradeModePicker(true);
        }
    }

    private void onSignalsEvent(Object[] args) {
        onMarketForecast(args);
    }

    private void showOrderProfit(String profitText, int color, OrderCloseResult result) {
        // The profit annotation is added once and then only moved.
        if (!chartSurface.getAnnotations().contains(profitAnnotation)) {
            Collections.addAll(chartSurface.getAnnotations(), new CustomAnnotation[]{profitAnnotation});
        }
        if (profitValueText == null) {
            // The views are looked up lazily, and the click listener is attached only on the first
            // successful lookup. If profit_value is absent, the method returns before the order's
            // annotations are removed and before the sound plays.
            if ((profitValueText = (TextView) findViewById(R.id.profit_value)) == null) {
                return;
            }
            FrameLayout profitBox = (FrameLayout) findViewById(R.id.annotation_profit_box);
            if (profitBox != null) {
                profitBox.setOnClickListener(v -> onAnnotationProfitClick(v));
            }
        }
        profitValueText.setText(profitText);
        profitValueText.setTextColor(color);
        profitAnnotation.setX1(result.closeTime);
        profitAnnotation.setY1(result.closePrice);
        // Removes the closed order's own annotations, leaving the profit marker in their place.
        chartSurface.getAnnotations().removeAll(collectOrderAnnotations(result.orderIds));
        playSound("sound_close_order");
    }

    private void onChartInitialized() {
        updateChartState(true);
        setChartInteractive(true);
        chartReady = true;
    }

    private void onOpenOrdersClick(View view) {
        showOpenOrders();
    }

    private void onDemoClick(View view) {
        // Mirrors onAccountClick for type 1: switch and re-authenticate only when not already on
        // it.
        if (AppState.getInstance().user.type != TokenIsDemoPair.TYPE_DEMO) {
            AppState.getInstance().user.clearTournamentToken(TokenIsDemoPair.TYPE_DEMO);
            resetChartOnAccountChange();
            sendAuth(AppState.getInstance().user.type);
            AnalyticsUtils.saveToken(AppState.getInstance().user);
            refreshAccountData();
            hideTradeModePicker(false);
        } else {
            hideTradeModePicker(true);
        }
    }

    private void onHistoryEvent(Object[] args) {
        onHistoryLoadSuccess(args);
    }

    private void onTournamentSwitchClick(View view) {
        AppState.getInstance().user.clearTournamentToken(TokenIsDemoPair.TYPE_REAL);
        resetChartOnAccountChange();
        sendAuth(AppState.getInstance().user.type);
        AnalyticsUtils.saveToken(AppState.getInstance().user);
        ViewFader.hide(tournamentFinishedOverlay, true);
        refreshAccountData();
    }

    private void initChartAxes(Axis xAxis, Axis yAxis) {
        Collections.addAll(chartSurface.getXAxes(), new Axis[]{xAxis});
        Collections.addAll(chartSurface.getYAxes(), new Axis[]{yAxis});
        // The "x_main" id must match the axis looked up in onVisibleRangeChanged and
        // updateScrollButton.
        chartSurface.getXAxes().getAxisById("x_main").setVisibleRangeLimit(visibleRangeLimit);
        Collections.addAll(chartSurface.getAnnotations(),
                new BaseAnnotation[]{horizontalLine, blinkingPoint, expireAnnotation, bidAnnotation, closeAnnotation});
        BaseScaleListener scaleListener = new ScaleListener();
        Direction2D direction = Direction2D.XDirection;
        scaleListener.setDirection(direction);
        scaleListener.setScaleFactor(1.0F);
        // Panning and pinch scaling are both restricted to the X direction.
        Collections.addAll(chartSurface.getChartModifiers(),
                new ChartModifier[]{((ModifierBuilders.AxisDragModifierBuilder) chartBuilder.newModifierGroup().withZoomPanModifier().withReceiveHandledEvents(true).withXyDirection(direction).withClipModeTargetX(ClipModeTarget.VisibleRangeLimit).withClipModeX(ClipMode.ClipAtMax).build().withXAxisDragModifier().withReceiveHandledEvents(true))
                .withDragMode(AxisDragMode.Pan).build().build(), scaleListener});
        // The expire-time view is looked up once and reused.
        if (clockText == null) {
            clockText = (TextView) findViewById(R.id.annotation_expire_time_value);
        }
        updateExpireAnnotation();
        pulseAnimation((ImageView) findViewById(R.id.annotation_image_line), 0.6F);
        applyTimeframe(chartTimeframe);
        // The initial viewport end is last point + 0.4 × visible span, as in onVisibleRangeChanged.
        Date visibleSpan = (Date) chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff();
        if (priceSeries != null && priceSeries.hasData()) {
            visibleRangeLimit.setMinMax(new Date(0L), new Date(((Date) priceSeries.getXRange().getMax()).getTime() + (long) (visibleSpan.getTime() * 0.4)));
        } else if (candleSeries != null && candleSeries.hasData()) {
            visibleRangeLimit.setMinMax(new Date(0L), new Date(((Date) candleSeries.getXRange().getMax()).getTime() + (long) (visibleSpan.getTime() * 0.4)));
        }
        // Posting defers onChartInitialized until after this setup returns. chartReady therefore
        // becomes true only after axes, annotations and timeframe are in place.
        new Handler().post(() -> onChartInitialized());
    }

    private void onScrollToggleClick(View view) {
        AppState.getInstance().updateViewportEveryTick = !AppState.getInstance().updateViewportEveryTick;
        AnalyticsUtils.putBoolean("update_viewport_every_tick", AppState.getInstance().updateViewportEveryTick);
        chartScrollIcon.setImageDrawable(ResourceCompat.getDrawable(this,
                AppState.getInstance().updateViewportEveryTick ? R.drawable.ic_chart_scroll_on_tick : R.drawable.ic_chart_scroll_rare));
    }

    private void onAccountsListClick(View view) {
        updateAccountPanel(false);
    }

    private void onStreamEvent(Object[] args) {
        handlePriceTick(args);
    }

    private void showTournamentFinished() {
        // The stub is inflated and its views bound only on the first call. Later calls just update
        // the title with the current tournament name.
        if (tournamentFinishedOverlay == null) {
            findViewById(R.id.stub_tournament_finished).setVisibility(View.VISIBLE);
            tournamentFinishedOverlay = (FrameLayout) findViewById(R.id.tournaments_finished_popup_overlay);
            tournamentFinishedTitle = (TextView) findViewById(R.id.tournament_finished_title);
            findViewById(R.id.tournament_finished_switch_to_real).setOnClickListener(v -> onTournamentSwitchClick(v));
        }
        tournamentFinishedTitle.setText(App.getContext().getString(R.string.tournament_finished_param,
                AppState.getInstance().tournament.name));
    }

    private void onChartReloaded() {
        updateChartState(true);
        setChartInteractive(true);
        chartReady = true;
    }

    private void addSeriesAction(IndicatorHolder holder, BaseRenderableSeries series) {
        holder.pane.surface.getXAxes().getAxisById(holder.pane.xAxisId).setVisibleRangeLimit(visibleRangeLimit);
        BaseScaleListener scaleListener = new ScaleListener();
        Direction2D direction = Direction2D.XDirection;
        scaleListener.setDirection(direction);
        scaleListener.setScaleFactor(1.0F);
        Collections.addAll(holder.pane.surface.getChartModifiers(),
                new ChartModifier[]{((ModifierBuilders.AxisDragModifierBuilder) chartBuilder.newModifierGroup().withZoomPanModifier().withReceiveHandledEvents(true).withXyDirection(direction).withClipModeTargetX(ClipModeTarget.VisibleRangeLimit).withClipModeX(ClipMode.ClipAtMax).build().withXAxisDragModifier().withReceiveHandledEvents(true))
                .withDragMode(AxisDragMode.Pan).build().build(), scaleListener});
        // Existing series are cleared so the surface ends up holding only the series passed in.
        if (holder.pane.surface.getRenderableSeries() != null) {
            holder.pane.surface.getRenderableSeries().clear();
        }
        Collections.addAll(holder.pane.surface.getRenderableSeries(), new BaseRenderableSeries[]{series});
    }

    private void onTournamentsClick(View view) {
        updateAccountPanel(true);
    }

    private void onCloseOrderEvent(Object[] args) {
        handleProfitUpdate(args);
    }

    private void updateAssetName() {
        // Shows the current asset's name, so AppState's currentAsset must be set before this runs.
        assetNameText.setText(AppState.getInstance().currentAsset.name);
    }

    private void reloadChartAnnotations() {
        updateExpireAnnotation();
        applyTimeframe(chartTimeframe);
        // Deferred like initChartAxes, so chartReady is set only after the reload steps have run.
        new Handler().post(() -> onChartReloaded());
    }

    private void attachSeries(IndicatorHolder holder, BaseRenderableSeries series) {
        UpdateSuspender.using(holder.pane.surface, () -> addSeriesAction(holder, series));
    }

    private void onTimeClick(View view) {
        showTimePanel(true);
    }

    private void onChartsEvent(Object[] args) {
        onChartsUpdate(args);
    }

    private void refreshOrdersList() {
        openOrdersAdapter.setItems(openOrders);
    }

    private void onAmountClick(View view) {
        showAmountPanel(true);
    }

    private void addSeriesPairAction(IndicatorHolder holder, BaseRenderableSeries series, BandRenderable secondSeries) {
        holder.pane.surface.getXAxes().getAxisById(holder.pane.xAxisId).setVisibleRangeLimit(visibleRangeLimit);
        BaseScaleListener scaleListener = new ScaleListener();
        Direction2D direction = Direction2D.XDirection;
        scaleListener.setDirection(direction);
        scaleListener.setScaleFactor(1.0F);
        Collections.addAll(holder.pane.surface.getChartModifiers(),
                new ChartModifier[]{((ModifierBuilders.AxisDragModifierBuilder) chartBuilder.newModifierGroup().withZoomPanModifier().withReceiveHandledEvents(true).withXyDirection(direction).withClipModeTargetX(ClipModeTarget.VisibleRangeLimit).withClipModeX(ClipMode.ClipAtMax).build().withXAxisDragModifier().withReceiveHandledEvents(true))
                .withDragMode(AxisDragMode.Pan).build().build(), scaleListener});
        // Both series are added in one call after clearing, giving this surface exactly these two.
        if (holder.pane.surface.getRenderableSeries() != null) {
            holder.pane.surface.getRenderableSeries().clear();
        }
        Collections.addAll(holder.pane.surface.getRenderableSeries(), new BaseRenderableSeries[]{series, secondSeries});
    }

    private void onTimeLabelClick(View view) {
        showTimePanel(true);
    }

    private void onTournamentEvent(Object[] args) {
        handleTournamentsFinished(args);
    }

    private void addDealAnnotations(CustomAnnotation first, LineAnnotation line, CustomAnnotation second) {
        Collections.addAll(chartSurface.getAnnotations(), new BaseAnnotation[]{first, line, second});
    }

    private void onAmountLabelClick(View view) {
        showAmountPanel(true);
    }

    private void attachSeriesPair(IndicatorHolder holder, BaseRenderableSeries series, BandRenderable secondSeries) {
        UpdateSuspender.using(holder.pane.surface, () -> addSeriesPairAction(holder, series, secondSeries));
    }

    private void onTimeIconClick(View view) {
        showTimePanel(true);
    }

    private void reinitializeChartKeepState() {
        reinitializeChart(true, false);
    }

    private void onDismissDialogClick(View view) {
        ViewFader.hide(logoutConfirmOverlay, true);
    }

    private void showUploadError() {
        Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
    }

    private void onPanelToggleClick(View view) {
        togglePanel();
    }

    /**
     * Reads the DATA column of the first row; no cursor or no row gives null. The cursor is closed
     * in finally even when the lookup throws.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] columnProjection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, columnProjection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void onAccountSwitchClick(View view) {
        // For type 1 the overlay just closes. Any other type clears tournament token 1, resets,
        // re-authenticates with the unchanged current type, stores the account, then reloads.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_DEMO) {
            hideAccountOverlay(true);
        } else {
            AppState.getInstance().user.clearTournamentToken(TokenIsDemoPair.TYPE_DEMO);
            resetChartOnAccountChange();
            sendAuth(AppState.getInstance().user.type);
            AnalyticsUtils.saveToken(AppState.getInstance().user);
            hideAccountOverlay(false);

            refreshAccountData();
        }
    }

    private void onLogoutClick(View view) {
        logout();
    }

    private void onRateAppLaterClick(View view) {
        // Stores "rate_app" as true so the prompt is recorded as answered, whichever button was
        // pressed.
        AnalyticsUtils.putBoolean("rate_app", true);
        ViewFader.hide(rateAppOverlay, true);
    }

    private void updateTotalProfit() {
        // Account type 2 gets its own currency suffix. All other types get "$".
        String currency = AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT ? "\u0554" : "$";
        // Locale.US keeps a dot as the decimal mark on every device. A total of 12.5 gives "12.50"
        // followed by the currency suffix.
        String formatted = String.format(Locale.US, "%.2f", TradeHistoryItem.totalProfit);
        totalProfitValue.setText(formatted + currency);
        // The history list is rebuilt only while its view is visible.
        if (NetworkUtils.isVisible(historyLoadingView)) {
            showTradingHistory();
        }
    }

    private void onOpenDepositClick(View view) {
        hideAccountOverlay(false);
        openDepositPage();
    }

    private void onCloseDialogClick(View view) {
        ViewFader.hide(logoutConfirmOverlay, true);
    }

    private void onRateAppClick(View view) {
        AnalyticsUtils.putBoolean("rate_app", true);
        openPlayStore();
        rateAppTitle.setText(getString(R.string.thanks_for_feedback));

        rateUsButton.setVisibility(View.GONE);
    }

    private void loadTradesFirstPage() {
        // fetchingHistory is true only while the load below runs. Both branches replace
        // tradeHistory rather than appending to it.
        fetchingHistory = true;
        // Tournament trades are used only for type 2 with a tournament set. Type 2 without one
        // falls through to loadTrades with fetchOpen false.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null) {
            tradeHistory = ConfigRepository.loadTournamentTrades(AppState.getInstance().user.token, AppState.getInstance().tournament.id, 0);
        } else {
            boolean fetchOpen = (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_DEMO);
            tradeHistory = ConfigRepository.loadTrades(AppState.getInstance().user.token, 0, fetchOpen);
        }
        EndlessScrollListener.hasMore = tradeHistory != null && tradeHistory.size() == 20;
        fetchingHistory = false;
        // Posted to the UI thread because this method may run on a worker thread and views must
        // only be touched on the UI thread.
        runOnUiThread(this::updateTotalProfit);
    }

    /**
     * Mode 0 in "trade_amount_type" uses the shared AppState amount. Any other mode uses the
     * cached value. Returns null when no amount is cached, so callers must handle null.
     */
    public final Double getTradeAmount() {
        int amountType = App.getPreferences().getInt("trade_amount_type", 0);
        if (amountType == 0) {
            return AppState.getInstance().tradeAmount;
        }
        PercentSetting setting = percentSetting;
        if (setting != null) {
            return setting.amount;
        }
        return null;
    }

    public final void bindFlagIcon() {
        languageIcon = findViewById(R.id.flag_icon);
        languageIcon.setOnClickListener(this::onLanguagePickerToggle);
    }

    /**
     * Empties annotationList and returns three annotations per entry. Taking them off the chart
     * surface is left to the caller, unlike clearAnnotations.
     */
    public final ArrayList<Object> collectAnnotations() {
        ArrayList<Object> annotations = new ArrayList<>();
        Iterator<AnnotationInfo> iterator = annotationList.iterator();
        while (iterator.hasNext()) {
            AnnotationInfo info = iterator.next();
            annotations.add(info.openMarker);
            annotations.add(info.line);
            annotations.add(info.closeMarker);
            iterator.remove();
        }
        return annotations;
    }

    public final void loadChat() {
        // View lookup and WebView setup run only on the first call. Later calls reuse the same
        // WebView and just reload the page.
        if (chatBox == null) {
            chatBox = findViewById(R.id.chat_box);
            webView = findViewById(R.id.chat_web_view);
            findViewById(R.id.close_chat_icon).setOnClickListener(this::onCloseChatClick);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            // API 21+ also blocks mixed content. Below 19 a software layer is used instead of a
            // hardware one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            String userAgent = webSettings.getUserAgentString();
            String appTag = "app:" + getApplicationContext().getPackageName();
            // The page receives the stock user agent with "; app:<package name>" appended.
            webSettings.setUserAgentString(userAgent + "; " + appTag);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // A callback still pending from an earlier chooser is answered with null
                    // before it is replaced. WebView expects each callback to receive exactly one
                    // value.
                    if (MainActivity.getFilePathCallback(MainActivity.this) != null) {
                        MainActivity.getFilePathCallback(MainActivity.this).onReceiveValue(null);
                    }
                    MainActivity.setFilePathCallback(MainActivity.this, filePathCallback);
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = NetworkUtils.createImageFile();
                            cameraIntent.putExtra("PhotoPath", MainActivity.getCameraPhotoPath(MainActivity.this));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If no temp file could be created, the camera option is dropped and only
                        // the gallery picker is offered.
                        if (photoFile != null) {
                            MainActivity.setCameraPhotoPath(MainActivity.this, "file:" + photoFile.getAbsolutePath());
                            // A content URI of the app's file provider: the camera app may write
                            // to it, where a file URI would be refused.
                            cameraIntent.putExtra("output", FileProvider.getUriForFile(MainActivity.this,
                                    getPackageName() + ".fileprovider", photoFile));
                            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            cameraIntent = null;
                        }
                    }

                    Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
                    galleryIntent.addCategory("android.intent.category.OPENABLE");
                    galleryIntent.setType("*/*");

                    // The camera intent is listed as an extra choice next to the gallery intent
                    // inside one chooser.
                    Intent[] extraIntents = cameraIntent != null ? new Intent[]{cameraIntent} : new Intent[0];

                    Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
                    chooserIntent.putExtra("android.intent.extra.INTENT", galleryIntent);
                    chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
                    chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", extraIntents);

                    // The result arrives under request code 100, so the code checked on return
                    // must match it.
                    startActivityForResult(chooserIntent, 100);
                    // Returning true tells WebView the app has taken over and will deliver the
                    // result through the stored callback.
                    return true;
                }
            });
        }

        // With no account the WebView is still prepared, but no page is loaded.
        if (AppState.getInstance().user == null) return;
        String url = ConfigRepository.getBaseUrl() + "/chat-mobile?token=" + AppState.getInstance().user.token;
        webView.loadUrl(url);
        runOnUiThread(this::showChatBox);
    }

    public final void toggleAccountType() {
        ViewFader.hide(firstLaunchOverlay, true);

        // Maps type 0 to 1 and 1 to 0. Type 2 becomes 1, since (2 + 1) % 2 is 1. The result is
        // always 0 or 1.
        AppState.getInstance().user.type = (AppState.getInstance().user.type + 1) % 2;
        // The state is reset before sendAuth so the new type is authenticated on a cleared
        // account. Data is reloaded only after that.
        resetChartOnAccountChange();
        sendAuth(AppState.getInstance().user.type);
        refreshAccountData();
    }

    // Closes every open overlay and panel; returns whether anything was closed.
    public final boolean dismissOverlays(boolean animate) {
        boolean dismissed = false;

        // Only one trade layer closes per call: the info overlay first, then the options overlay,
        // then the panel itself.
        if (tradeManager != null) {
            if (NetworkUtils.isVisible(tradeManager.infoOverlay)) {
                ViewFader.hide(tradeManager.infoOverlay, false);
                dismissed = true;
            } else if (NetworkUtils.isVisible(tradeManager.optionsOverlay)) {
                ViewFader.hide(tradeManager.optionsOverlay, false);
                dismissed = true;
            } else if (tradeManager.isOpen()) {
                tradeManager.close(animate);
                dismissed = true;
            }
        }

        if (sideNavDrawer != null && NetworkUtils.isVisible(sideNavDrawer.subMenu)) {
            sideNavDrawer.hideSubMenu(animate);
            dismissed = true;
        }

        if (NetworkUtils.isVisible(chartLoadingLayer)) {
            hideChartLoadingLayer(animate);
            dismissed = true;
        }
        if (NetworkUtils.isVisible(tradeOverlay)) {
            dismissed = true;
            hideTradeOverlay(animate);
        }
        if (NetworkUtils.isVisible(chartToolsOverlay)) {
            dismissed = true;
            hideChartTools(animate, true);
        }
        if (NetworkUtils.isVisible(lowBalanceOverlay)) {
            dismissed = true;
            ViewFader.hide(lowBalanceOverlay, animate);
        }
        if (NetworkUtils.isVisible(languagePickerOverlay)) {
            dismissed = true;
            ViewFader.hide(languagePickerOverlay, animate);
        }
        if (NetworkUtils.isVisible(tradeHistoryOverlay)) {
            dismissed = true;
            hideTradeHistoryOverlay(animate);
        }

        if (infoPanel != null) {
            if (infoPanel.isShown()) {
                dismissed = true;
                // The panel is closed outright only when closeInner reports that no inner layer
                // was closed.
                if (!infoPanel.closeInner(animate)) {
                    infoPanel.close(animate);
                }
            }
        }

        if (NetworkUtils.isVisible(timeframePickerOverlay)) {
            dismissed = true;
            hideTimeframePicker(animate);
        }
        if (sideNavDrawer != null && sideNavDrawer.isOpen()) {
            dismissed = true;
            hideSideMenu(animate);
        }
        if (popupMenu != null && popupMenu.isShowing()) {
            dismissed = true;
            hidePopupMenu(animate);
        }
        if (NetworkUtils.isVisible(depositDemoOverlay)) {
            dismissed = true;
            ViewFader.hide(depositDemoOverlay, animate);
        }
        // While the color picker is open, only the picker closes this time and the chart header
        // panel is left as is.
        if (NetworkUtils.isVisible(colorPickerOverlay)) {
            dismissed = true;
            closeColorPicker();
        } else if (NetworkUtils.isVisible(drawingsPickerOverlay)) {
            dismissed = true;
            hideDrawingsPicker(animate);
        }
        if (NetworkUtils.isVisible(assetPickerOverlay)) {
            dismissed = true;
            hideAssetPanel(animate);
        }
        if (NetworkUtils.isVisible(chartStylePickerOverlay)) {
            dismissed = true;
            hideChartStylePicker(animate);
        }
        if (NetworkUtils.isVisible(logoutConfirmOverlay)) {
            dismissed = true;
            ViewFader.hide(logoutConfirmOverlay, animate);
        }
        if (NetworkUtils.isVisible(firstLaunchOverlay)) {
            dismissed = true;
            ViewFader.hide(firstLaunchOverlay, animate);
        }
        if (NetworkUtils.isVisible(accountOverlay)) {
            dismissed = true;
            hideAccountOverlay(animate);
        }
        if (NetworkUtils.isVisible(drawerOverlay)) {
            dismissed = true;
            hideSideMenu(animate);
        }
        if (NetworkUtils.isVisible(withdrawalHistoryOverlay)) {
            dismissed = true;
            hideWithdrawalHistoryOverlay(animate);
        }

        return dismissed;
    }

    /**
     * Reads chartType and chartTimeframe while binding, so both must hold their values before this
     * runs.
     */
    public final void bindViews() {
        mainView = findViewById(R.id.main_view);
        loadingLayout = findViewById(R.id.loading);
        chartSurface = findViewById(R.id.chart_main);
        chartSurface.setBackground(ResourceCompat.getDrawable(this, R.drawable.app_bg));
        chartSurfaces.addSurface(chartSurface);
        indicatorContainer = findViewById(R.id.indicators_box);
        indicatorLegend = findViewById(R.id.on_chart_indicator_names_box);
        marketForecastText = findViewById(R.id.market_forecast);
        marketForecastArrow = findViewById(R.id.market_forecast_arrow);
        assetNameText = findViewById(R.id.current_asset);
        assetsPriceChangeArrow = findViewById(R.id.assets_price_change_arrow);
        assetCurrentPrice = findViewById(R.id.asset_current_price);
        assetPriceChangeBox = findViewById(R.id.asset_price_change_box);
        timeUntilPurchaseTitle = findViewById(R.id.time_until_purchase_title);
        timeUntilPurchaseTimer = findViewById(R.id.time_until_purchase_timer);
        timeUntilPurchaseModeIcon = findViewById(R.id.time_until_purchase_mode_icon);
        tradeAmountTitle = findViewById(R.id.trade_amount_title);
        tradeAmountInput = findViewById(R.id.trade_amount_input);
        tradeAmountTypeButton = findViewById(R.id.trade_amount_type_btn);
        payoutPercentValue = findViewById(R.id.payout_percent_value);
        payoutDollarValue = findViewById(R.id.payout_dollar_value);
        payoutProfitValue = findViewById(R.id.payout_profit_value);
        balanceText = findViewById(R.id.balance);
        currentAccountText = findViewById(R.id.current_account);
        chartTypeIcon = findViewById(R.id.menu_current_chart_style);
        updateChartTypeIcon(chartType);
        chartTypeIcon.setOnClickListener(this::onChartTypeIconClick);
        findViewById(R.id.menu_trading_history_icon).setOnClickListener(this::onTradingHistoryIconClick);
        findViewById(R.id.menu_tournaments_icon).setOnClickListener(this::onTournamentsClick);
        findViewById(R.id.drawer_hamburger).setOnClickListener(this::onHamburgerClick);
        menuTimeframeBox = findViewById(R.id.menu_timeframe_box);
        menuTimeframeText = findViewById(R.id.menu_timeframe);
        menuTimeframeIcon = findViewById(R.id.menu_timeframe_icon);
        menuTimeframeText.setText(NetworkUtils.formatTimeframe(chartTimeframe));
        tradeAmountTypeButton.setOnClickListener(this::onToggleTradeAmountType);
        menuTimeframeBox.setOnClickListener(this::onTimeframeBoxClick);
        findViewById(R.id.asset_menu_picker_box).setOnClickListener(this::onAssetsClick);
        findViewById(R.id.time_until_purchase_box).setOnClickListener(this::onTimeUntilPurchaseClick);
        timeUntilPurchaseModeIcon.setOnClickListener(this::onPurchaseModeIconClick);
        tradeAmountInput = findViewById(R.id.trade_amount_input);
        tradeAmountInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) view.post(new FocusSelectRunnable(this, tradeAmountInput.length()));
        });
        observeKeyboard();
        // The timeframe box is hidden when chartTimeframe is 1 (the line chart has no timeframes).
        updateTimeframeButton(chartTimeframe == 1);
        findViewById(R.id.buy_btn_box).setOnClickListener(this::onBuyClick);
        findViewById(R.id.sell_btn_box).setOnClickListener(this::onSellClick);
        findViewById(R.id.demo_real_switch_box).setOnClickListener(this::onLoginModeClick);
        menuChartToolsIcon = findViewById(R.id.menu_chart_tools_icon);
        menuChartToolsIcon.setOnClickListener(this::onChartToolsClick);
        findViewById(R.id.tv_btn_deposit).setOnClickListener(this::onDepositClick);
        updateTimeframeIcon();
    }

    // Removes and returns the annotations of every entry that does not match the given asset and account type.
    public final ArrayList<Object> collectAnnotationsExcept(String asset, int accountType, Tournament tournament) {
        ArrayList<Object> annotations = new ArrayList<>();
        try {
            Iterator<AnnotationInfo> iterator = annotationList.iterator();
            while (iterator.hasNext()) {
                AnnotationInfo info = iterator.next();
                boolean multiMatch = false;
                // The tournament id is compared only when accountType is 2 and a tournament is given.
                // An entry whose tournamentId equals tournament.id then counts as matching even if
                // its account type differs.
                if (accountType == TokenIsDemoPair.TYPE_TOURNAMENT && tournament != null) {
                    Integer tournamentId = info.tournamentId;
                    if (tournamentId != null && tournament.id == tournamentId.intValue()) {
                        multiMatch = true;
                    }
                }
                // An entry is kept only when its asset equals asset and its account type equals
                // accountType (or it passed the tournament test above). For example, with asset
                // "A", accountType 1: asset "A" type 1 stays, asset "A" type 3 is removed, and asset "B"
                // type 1 is removed.
                if (!info.asset.equals(asset) || (info.accountType != accountType && !multiMatch)) {
                    // Each removed entry adds three objects in first, second, third order.
                    // Removing 4 entries yields a list of 12.
                    annotations.add(info.openMarker);
                    annotations.add(info.line);
                    annotations.add(info.closeMarker);
                    iterator.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return annotations;
    }

    public final void showFirstLaunchOverlay() {
        firstLaunch = true;
        // The stub is made visible before first_launch_overlay is looked up. For a ViewStub, this
        // inflation is what puts the overlay into the view tree.
        findViewById(R.id.stub_first_launch_demo_overlay).setVisibility(View.VISIBLE);

        firstLaunchOverlay = findViewById(R.id.first_launch_overlay);
        firstLaunchOverlay.setOnClickListener(this::onFirstLaunchOverlayClick);

        findViewById(R.id.btn_switch_to_real).setOnClickListener(this::onSwitchToRealClick);
        findViewById(R.id.btn_continue_demo).setOnClickListener(this::onFirstLaunchContinueDemoClick);
    }

    public final void updatePriceLabel(double oldPrice, double newPrice) {
        // Uses priceFormat, six decimals by default, so 1.2345 shows as "1.234500".
        assetCurrentPrice.setText(String.format(Locale.US, priceFormat, newPrice));

        if (newPrice > oldPrice) {
            assetPriceChangeBox.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_green_price));
            assetsPriceChangeArrow.setImageDrawable(priceUpDrawable);
        } else if (newPrice < oldPrice) {
            assetPriceChangeBox.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_red_price));
            assetsPriceChangeArrow.setImageDrawable(priceDownDrawable);
        }
    }

    /**
     * Does nothing when the panel is already hidden. The flag is only passed on to ViewFader.hide.
     */
    public void hideAssetPanel(boolean animate) {
        if (!NetworkUtils.isVisible(assetPickerOverlay))
            return;
        ViewFader.hide(assetPickerOverlay, animate);
    }

    public final void clearAnnotations() {
        ArrayList<Object> annotationsToRemove = new ArrayList<>();

        Iterator<AnnotationInfo> iterator = annotationList.iterator();
        while (iterator.hasNext()) {
            AnnotationInfo info = iterator.next();
            annotationsToRemove.add(info.openMarker);
            annotationsToRemove.add(info.line);
            annotationsToRemove.add(info.closeMarker);
            iterator.remove();
        }

        // The chart's annotation collection is touched only when at least one entry existed.
        if (!annotationsToRemove.isEmpty()) {
            chartSurface.getAnnotations().removeAll(annotationsToRemove);
        }
    }

    public final void showPopupMenu() {
        // Created once and reused. The side menu is hidden before the popup is shown.
        if (popupMenu == null) {
            popupMenu = new MenuPopup(this, this);
        }
        hideSideMenu(false);
        popupMenu.show(true);
    }

    public void applyAssetSettings() {
        // Tournament users (type 2) cannot trade cryptocurrency or stock assets. Such an asset is
        // swapped for a currency asset before anything else reads it.
        if (AppState.getInstance().tournament != null && AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT
                && AppState.getInstance().currentAsset != null) {
            String category = AppState.getInstance().currentAsset.category;
            if (category.equals("cryptocurrency") || category.equals("stock")) {
                AppState.getInstance().currentAsset = AssetRepository.getInstance().findByCategory("currency");
            }
        }
        // When nothing is selected, the saved asset is used. If that is also missing, the method
        // stops before touching any formats.
        if (AppState.getInstance().currentAsset == null) {
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
        }
        Asset asset = AppState.getInstance().currentAsset;
        if (asset == null) {
            return;
        }
        ArrayList<Integer> expirations = asset.expirations;
        if (expirations != null && !expirations.isEmpty()) {
            int tradeMode = AppState.getInstance().tradeMode;
            boolean needsTimeUpdate = true;
            if (tradeMode == 1) {
                boolean clampedToMax;
                boolean changed;
                // The quick-trade time is capped at the asset's longest expiration. For example, a
                // 5 minute maximum caps 400 s down to 300 s. Each change is saved under
                // "qt_time_seconds" so it survives a restart.
                if (AppState.getInstance().quickTradeSeconds > asset.getMaxExpirationMinutes() * 60) {
                    AppState.getInstance().quickTradeSeconds = asset.getMaxExpirationMinutes() * 60;
                    AnalyticsUtils.putLong("qt_time_seconds", AppState.getInstance().quickTradeSeconds);
                    clampedToMax = true;
                    changed = true;
                } else {
                    clampedToMax = false;
                    changed = false;
                }
                PriceTick tick = this.serverTime;
                // Without a server time, the minimum is computed from time 0.
                long minSeconds = ExpirationPicker.getMinSeconds(tick != null ? tick.time / 1000L : 0L);
                // Raising to the minimum always needs a time update. Otherwise an update is needed
                // only if the value was capped at the maximum above.
                if (AppState.getInstance().quickTradeSeconds < minSeconds) {
                    AppState.getInstance().quickTradeSeconds = minSeconds;
                    AnalyticsUtils.putLong("qt_time_seconds", AppState.getInstance().quickTradeSeconds);
                    changed = true;
                } else {
                    needsTimeUpdate = clampedToMax;
                }
                if (needsTimeUpdate) {
                    updateCurrentTime(false);
                }
                if (changed) {
                    // runOnUiThread runs the task at once on the UI thread, and posts it from any
                    // other thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.refreshTradeTimer();
                        }
                    });
                }
            }
        }
        int precision = asset.precision;
        // Both formats follow the asset precision. Precision 3 gives "%.3f" for prices and
        // "#0.000" for the main y axis.
        this.priceFormat = "%." + precision + "f";
        char[] zeros = new char[precision];
        Arrays.fill(zeros, '0');
        this.axisFormat = "#0." + new String(zeros);
        // The axis is updated only when "y_main" already exists. Otherwise it keeps its earlier
        // format until it is built.
        if (this.chartSurface.getYAxes().getAxisById("y_main") != null) {
            this.chartSurface.getYAxes().getAxisById("y_main").setTextFormatting(this.axisFormat);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.applyAssetPrecision();
            }
        });
    }

    public final void closeColorPicker() {
        // Without a saved "chdr_clr", the header uses the fixed default color.
        this.drawingColorBackground.setBackgroundColor(App.getPreferences().getInt("chdr_clr", -6541317));
        ViewFader.hide(this.colorPickerOverlay, true);
    }

    /**
     * Matching entries are removed from annotationList through the iterator, which avoids a
     * ConcurrentModificationException. Each match adds its open marker, line and close marker in that
     * order. The result is empty when no id matches.
     */
    public final ArrayList<Object> collectOrderAnnotations(String id) {
        ArrayList<Object> annotations = new ArrayList<>();
        Iterator<AnnotationInfo> iterator = this.annotationList.iterator();
        while (iterator.hasNext()) {
            AnnotationInfo info = iterator.next();
            if (info.id.equals(id)) {
                annotations.add(info.openMarker);
                annotations.add(info.line);
                annotations.add(info.closeMarker);
                iterator.remove();
            }
        }
        return annotations;
    }

    public final void openIndicatorSetup(boolean z) {
        startActivity(new Intent(this, SetupIndicatorsActivity.class));
        hideChartTools(false, true);
    }

    // Moves the visible range along with the server time; 1 means "follow the clock", other values are seconds.
    public final void scrollChartByOffset(int offsetSeconds) {
        if (!this.visibleRange.isDefined()) {
            return;
        }
        boolean pastEnd = true;
        if (offsetSeconds == 1 && this.lastScrollTime == 0L) {
            this.lastScrollTime = this.serverTime.time;
            return;
        }
        // While the user is dragging, every offset is ignored. That includes the auto-scroll case,
        // so the chart never fights a manual scroll.
        if (this.userScrolling) {
            return;
        }
        if (AppState.getInstance().updateViewportEveryTick) {
            long shift;
            // Following the clock shifts the range by the real time elapsed since the last tick.
            // Any other value is taken as whole seconds, so 5 shifts by 5000 ms.
            if (offsetSeconds == 1) {
                long now = this.serverTime.time;
                shift = now - this.lastScrollTime;
                this.lastScrollTime = now;
            } else {
                shift = offsetSeconds * 1000;
            }
            Range<Date> range = (ChartDateRange) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange();
            this.visibleRange.setMinMax(new Date(range.getMin().getTime() + shift), new Date(range.getMax().getTime() + shift));
        } else {
            Range<Date> range = (ChartDateRange) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange();
            long start = range.getMin().getTime();
            long end = range.getMax().getTime();
            double width = end - start;
            double jump = 0.7d * width;
            long bandStart = (long) (jump + start);
            long bandEnd = (long) (0.75d * width + start);
            long now = this.serverTime.time;
            // Being past the end means the server time is later than the right edge of the visible
            // window.
            if (now <= end) {
                pastEnd = false;
            }
            if ((now >= bandStart && now <= bandEnd) || pastEnd) {
                // Past the end, the window jumps by 70% of its width. Inside the band it jumps by
                // 40%. With a 100 s width, that is 70 s or 40 s. Either way, the current time
                // lands back inside the view.
                long shift = pastEnd ? (long) jump : (long) (width * 0.4d);
                this.visibleRange.setMinMax(new Date(range.getMin().getTime() + shift), new Date(range.getMax().getTime() + shift));
            }
        }
    }

    public final void hideEventOverlay(boolean animate) {
        ViewFader.hide(this.eventOverlay, animate);
    }

    /**
     * Same as collectOrderAnnotations(String), but every entry whose id is in the given list is taken
     * out.
     */
    public final ArrayList<Object> collectOrderAnnotations(ArrayList<String> ids) {
        ArrayList<Object> annotations = new ArrayList<>();
        Iterator<AnnotationInfo> iterator = this.annotationList.iterator();
        while (iterator.hasNext()) {
            AnnotationInfo info = iterator.next();
            if (ids.contains(info.id)) {
                annotations.add(info.openMarker);
                annotations.add(info.line);
                annotations.add(info.closeMarker);
                iterator.remove();
            }
        }
        return annotations;
    }

    public final void showIndicatorView(int panelCount) {
        this.indicatorContainer.setVisibility(View.VISIBLE);
        this.chartSurface.getXAxes().getAxisById("x_main").setVisibility(View.GONE);
        updateXAxesVisibility(panelCount);
    }

    public final void hideChartStylePicker(boolean animate) {
        if (!NetworkUtils.isVisible(this.chartStylePickerOverlay)) {
            return;
        }
        ViewFader.hide(this.chartStylePickerOverlay, animate);
        updateChartTypeIcon(this.chartType);
    }

    public final void requestHistoryForTimeframe() {
        // A saved asset is loaded if none is set. Without one, no history is requested.
        if (AppState.getInstance().currentAsset == null) {
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
            if (AppState.getInstance().currentAsset == null) {
                return;
            }
        }
        // Timeframe 1 uses the line series, and every other timeframe uses the candles. The series
        // in use must already hold data, because the request starts at its first date.
        if (this.chartTimeframe == 1) {
            this.historyStartSeconds = this.priceSeries.getFirstDate().getTime() / 1000L;
        } else {
            this.historyStartSeconds = this.candleSeries.getFirstDate().getTime() / 1000L;
        }
        // Below 60, a fixed period of 3600 is requested. From 60 up, the period is timeframe × 60,
        // so timeframe 300 asks for 18000.
        if (this.chartTimeframe < 60) {
            requestHistory(AppState.getInstance().currentAsset.symbol, this.historyStartSeconds, 3600L, this.chartTimeframe);
        } else {
            requestHistory(AppState.getInstance().currentAsset.symbol, this.historyStartSeconds, this.chartTimeframe * 60, this.chartTimeframe);
        }
    }

    public final void showNetworkState() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        this.mainView.setVisibility(View.VISIBLE);
        ViewGroup viewGroup = this.networkErrorLayout;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
    }

    public final void hideChartTools(boolean animate, boolean z2) {
        if (!NetworkUtils.isVisible(this.chartToolsOverlay)) {
            return;
        }
        ViewFader.hide(this.chartToolsOverlay, animate);
    }

    public final void loadUserSessionAsync(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadProfile(token);
            }
        }).start();
    }

    public final void showLogoutConfirmOverlay(boolean animate) {
        // The overlay is built on first use before it is shown.
        if (this.logoutConfirmOverlay == null) {
            showLogoutConfirm();
        }
        ViewFader.show(this.logoutConfirmOverlay, animate);
    }

    public final void hideAccountOverlay(boolean animate) {
        ViewFader.hide(this.accountOverlay, animate);
        AccountPanel panel = this.accountPanel;
        if (panel != null) {
            panel.refresh();
        }
    }

    /**
     * All loading flags go back to their initial state, so the next data counts as a first load.
     */
    public final void resetChartOnAccountChange() {
        this.awaitingFirstTick = true;
        this.historyLoaded = false;
        this.indicatorsRestored = false;
        ArrayList<TradeHistoryItem> list = this.tradeHistory;
        if (list != null) {
            list.clear();
        }
        // Existing series are emptied and kept. A missing series is built only if the current
        // timeframe uses it.
        ChartDataSeries priceData = this.priceSeries;
        if (priceData != null) {
            priceData.clear();
        } else if (this.chartTimeframe == 1) {
            this.priceSeries = (LineDataSeries) ((SeriesBuilders.LineBuilder) this.chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build();
        }
        ChartDataSeries candleData = this.candleSeries;
        if (candleData != null) {
            candleData.clear();
        } else if (this.chartTimeframe != 1) {
            this.candleSeries = (CandleDataSeries) ((SeriesBuilders.CandleBuilder) this.chartBuilder.newCandleSeries(Date.class, Double.class).withDefaults()).build();
        }
        if (this.chartSurface.getRenderableSeries() != null) {
            this.chartSurface.getRenderableSeries().clear();
        }
        Logger.debug("============= resetChartOnAccountChange ");
        // Deal annotations are removed one by one before the remaining snapshot is removed in
        // bulk.
        if (AppState.getInstance().tradeAnnotations != null) {
            for (TradeAnnotation annotation : AppState.getInstance().tradeAnnotations) {
                this.chartSurface.getAnnotations().remove(annotation);
            }
        }
        this.chartSurface.getAnnotations().removeAll(collectAnnotations());
        clearIndicatorSeries();
    }

    public final void updateLowBalanceOverlay() {
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_DEMO) {
            showDepositDemoOverlay(true);
        } else {
            FrameLayout layout = this.lowBalanceOverlay;
            if (layout == null) {
                setupLowBalanceOverlay();
            } else {
                layout.setVisibility(View.VISIBLE);
            }
            if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
                this.lowBalanceText.setText(App.getContext().getString(com.lorderex.broker.R.string.low_balance_tournament));
                this.lowBalanceDepositButton.setText(App.getContext().getString(com.lorderex.broker.R.string.re_buy));
            } else {
                this.lowBalanceText.setText(App.getContext().getString(com.lorderex.broker.R.string.low_balance_popup));
                this.lowBalanceDepositButton.setText(App.getContext().getString(com.lorderex.broker.R.string.deposit));
            }
        }
    }

    public final void showChartView() {
        this.placeholderLayout.setVisibility(View.GONE);
        this.contentScroll.setVisibility(View.VISIBLE);
    }

    public final void reloadChartData() {
        reinitializeChart(false, true);
    }

    public final void showNetworkError() {
        // Views and click handlers are looked up and bound only on the first call. Later calls
        // just show the layout.
        if (this.networkErrorLayout == null) {
            this.networkErrorLayout = (ConstraintLayout) findViewById(com.lorderex.broker.R.id.network_error);
            findViewById(com.lorderex.broker.R.id.network_err_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onNetworkErrorLogoutClick(view);
                }
            });
            findViewById(com.lorderex.broker.R.id.network_err_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onConnectionCheck(view);
                }
            });
        }
        this.networkErrorLayout.setVisibility(View.VISIBLE);
    }

    public final void setProgressVisible(boolean shown) {
        ProgressOverlay overlay = this.progressOverlay;
        if (overlay != null) {
            overlay.setShown(shown);
        }
    }

    /**
     * Order matters here. The series are cleared and subscriptions stopped before reconnecting, so
     * no stale stream data lands in the emptied series. The session then reloads on a background
     * thread.
     */
    public final void reinitializeChart(boolean resetServers, boolean checkNetwork) {
        if (checkNetwork) {
            showNetworkState();
        }
        // Saved session data is dropped unless the app was told to keep it.
        if (!AppState.getInstance().keepSession) {
            AnalyticsUtils.clearSession();
        }
        this.awaitingFirstTick = true;
        this.historyLoaded = false;
        ChartDataSeries priceData = this.priceSeries;
        if (priceData != null) {
            priceData.clear();
        }
        ChartDataSeries candleData = this.candleSeries;
        if (candleData != null) {
            candleData.clear();
        }
        clearIndicatorSeries();
        stopSubscriptions();
        reconnectSocket(resetServers);
        loadUserSessionAsync(AppState.getInstance().user.token);
    }

    public final void showReadyForLiveOverlay(boolean animate) {
        FrameLayout layout = this.readyForLiveOverlay;
        // On first use, the overlay is set up and its buttons bound. The fade is used only on
        // later calls.
        if (layout == null) {
            findViewById(com.lorderex.broker.R.id.stub_ready_for_live_trading_overlay).setVisibility(View.VISIBLE);
            this.readyForLiveOverlay = (FrameLayout) findViewById(com.lorderex.broker.R.id.ready_for_live_overlay);
            this.readyForLiveOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onReadyForLiveOverlayClick(view);
                }
            });
            findViewById(com.lorderex.broker.R.id.ready_for_live_btn_go_real).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onGoRealClick(view);
                }
            });
            findViewById(com.lorderex.broker.R.id.ready_for_live_btn_continue_demo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onContinueDemoClick(view);
                }
            });
        } else {
            ViewFader.show(layout, animate);
        }
    }

    public final void hideIndicatorView() {
        this.indicatorContainer.setVisibility(View.GONE);
        this.chartSurface.getXAxes().getAxisById("x_main").setVisibility(View.VISIBLE);
    }

    public final void scrollChartToLatest() {
        if (showsLatestData) {
            zoomToFutureRange();
        } else {
            zoomToViewportEnd();
        }
    }

    public final void showScrollLeftButton() {
        // The button is looked up and its pulse and click handler are set once. Later calls only
        // make it visible.
        if (this.scrollLeftButton == null) {
            this.scrollLeftButton = (ImageView) findViewById(com.lorderex.broker.R.id.scroll_chart_to_the_left);
            pulseAnimation(this.scrollLeftButton, 0.8f);
            this.scrollLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onScrollLeftClick(view);
                }
            });
        }
        this.scrollLeftButton.setVisibility(View.VISIBLE);
    }

    public final void hideMainLayout(boolean delayed) {
        ViewGroup viewGroup = this.networkErrorLayout;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        if (delayed) {
            // When delayed, the fade waits 500 ms. Otherwise the fade runs immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewFader.hide(MainActivity.getChartLayout(MainActivity.this), true);
                }
            }, 500L);
        } else {
            ViewFader.hide(this.mainView, true);
        }
    }

    /**
     * The last data point is placed at 60% of the current visible width. For a 100 s width ending
     * its data at T, the new range is T−60 s to T+40 s.
     */
    public final void zoomToFutureRange() {
        long time;
        if (this.chartTimeframe == 1) {
            time = ((ChartDateRange) this.priceSeries.getXRange()).getMax().getTime();
        } else {
            time = ((ChartDateRange) this.candleSeries.getXRange()).getMax().getTime();
        }
        Date span = (Date) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff();
        this.visibleRange.setMinMax(new Date(time - ((long) (span.getTime() * 0.6d))), new Date(time + ((long) (span.getTime() * 0.4d))));
    }

    public final void showScrollRightButton() {
        ImageView imageView = this.scrollRightButton;
        if (imageView == null) {
            this.scrollRightButton = (ImageView) findViewById(com.lorderex.broker.R.id.scroll_chart_to_the_right);
            pulseAnimation(this.scrollRightButton, 0.8f);
            this.scrollRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.this.onScrollRightClick(view);
                }
            });
            return;
        }
        imageView.setVisibility(View.VISIBLE);
    }

    public final void hideReadyForLiveOverlay(boolean animate) {
        ViewFader.hide(this.readyForLiveOverlay, animate);
    }

    public final void zoomToViewportEnd() {
        // −1 means no viewport end has been recorded, so nothing moves.
        if (this.viewportEnd == -1L) {
            return;
        }
        Date span = (Date) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff();
        // The current visible width is kept, and the window's right edge is placed at the recorded
        // end.
        this.visibleRange.setMinMax(new Date(this.viewportEnd - span.getTime()), new Date(this.viewportEnd));
    }

    public final void showTradeModePicker() {
        FrameLayout layout = this.tradeModePickerOverlay;
        if (layout == null) {
            initTradeModePicker();
        } else {
            ViewFader.show(layout, true);
        }
    }

    public final void hideScrollLeftButton() {
        ImageView imageView = this.scrollLeftButton;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The timeframe is saved under "ch_tf". Chart interaction is turned off before the chart is
     * reset.
     */
    public final void setChartTimeframe(int timeframe) {
        this.chartTimeframe = timeframe;
        AnalyticsUtils.putInt("ch_tf", timeframe);
        this.menuTimeframeText.setText(NetworkUtils.formatTimeframe(timeframe));
        setChartInteractive(false);
        resetChart();
    }

    public final void showTimerDialog() {
        // The picker is built only once, and later calls reuse it with its original times. Without
        // a server time, "now" is 0.
        if (this.expirationPicker == null) {
            PriceTick tick = this.serverTime;
            long nowSeconds;
            if (tick != null) {
                nowSeconds = tick.time / 1000L;
            } else {
                nowSeconds = 0L;
            }
            long expiration;
            // In fixed mode, a set fixedExpiryMillis is turned into seconds. Otherwise the saved
            // offset (default 120 s) is added to the current time.
            if (AppState.getInstance().tradeMode == 2) {
                long fixed = this.fixedExpiryMillis;
                expiration = fixed > 0L ? fixed / 1000L : App.getPreferences().getLong("fixed_tm_offset", 120L) + nowSeconds;
            } else {
                expiration = AppState.getInstance().quickTradeSeconds;
            }
            this.expirationPicker = new ExpirationPicker(this, this, expiration, nowSeconds);
        }
        this.expirationPicker.show(true);
    }

    public final void hideScrollRightButton() {
        ImageView imageView = this.scrollRightButton;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    public void updateBalanceLabel() {
        // Type 0 shows the real balance, 1 the demo balance and 2 the tournament balance. Any
        // other type leaves the label unchanged.
        int type = AppState.getInstance().user.type;
        if (type != TokenIsDemoPair.TYPE_REAL) {
            if (type != TokenIsDemoPair.TYPE_DEMO) {
                if (type != TokenIsDemoPair.TYPE_TOURNAMENT) {
                    return;
                }
                // Locale.US fixes the grouping and decimal marks, so 1234.5 becomes "1,234.50" on
                // every device.
                this.balanceText.setText("\u0554 " + String.format(Locale.US, "%,.2f", AppState.getInstance().balances.tournament));
                return;
            }
            this.balanceText.setText("$ " + String.format(Locale.US, "%,.2f", AppState.getInstance().balances.demo));
            return;
        }
        this.balanceText.setText("$ " + String.format(Locale.US, "%,.2f", AppState.getInstance().balances.real));
    }

    public final void showTimeframePicker(boolean animate) {
        if (this.timeframePickerOverlay == null) {
            initTimeframePicker();
        }
        updateTimeframeButtons();
        ViewFader.show(this.timeframePickerOverlay, animate);
    }

    public final void setTimerDialogActive(boolean locked) {
        ExpirationPicker picker = this.expirationPicker;
        if (picker != null) {
            picker.setLocked(locked);
        }
    }

    /**
     * With a payout percent of 80 and an amount of 10, the total is 18.00 and the profit is 8.00.
     */
    public final void updatePayoutPreview(int percent, float amount) {
        float total = (percent + 100) / 100.0f * amount;
        float profit = percent / 100.0f * amount;
        String currency;
        // The tournament symbol is used only when the user is type 2 and a tournament is set.
        // Otherwise "$" is shown.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null) {
            currency = "\u0554";
        } else {
            currency = "$";
        }
        this.payoutDollarValue.setText(currency + String.format(Locale.US, "%.2f", total));
        this.payoutPercentValue.setText("+" + percent + "%");
        this.payoutProfitValue.setText("+" + currency + String.format(Locale.US, "%.2f", profit));
    }

    public final void showTradeMode(Integer type) {
        if (this.tradeModeSheet == null) {
            this.tradeModeSheet = new TradeModeSheet(this);
        }
        this.tradeModeSheet.open(type);
    }

    public final void setTimerDialogRunning(boolean locked) {
        ExpirationPicker picker = this.expirationPicker;
        if (picker != null) {
            picker.setLocked(locked);
        }
    }

    /**
     * The window looks back visibleCandleCount steps of the given timeframe. For example, 50 × 60
     * = 3000 is taken off the last x value.
     */
    public final void zoomToTimeframeRange(int timeframe) {
        int multiplier = 1;
        Range<Date> range;
        if (timeframe == 1) {
            multiplier = 2;
            range = new ChartDateRange((Date) this.priceSeries.getXRange().getMin(), (Date) this.priceSeries.getXRange().getMax());
        } else {
            range = new ChartDateRange((Date) this.candleSeries.getXRange().getMin(), (Date) this.candleSeries.getXRange().getMax());
        }
        long padding = this.rightPaddingCandles;
        long step = timeframe;
        long back = this.visibleCandleCount * step;
        long time = range.getMax().getTime();
        // Right padding is rightPaddingCandles steps, doubled for timeframe 1. Padding 5 at
        // timeframe 1 adds 5 × 1 × 2 = 10.
        range.setMinMax(new Date(time - back), new Date(time + padding * step * multiplier));
        this.visibleRange.setMinMax(range.getMin(), range.getMax());
    }

    public final void showChartLoadingLayer(boolean animate) {
        setIndicatorBarVisible(false);
        if (this.chartLoadingLayer == null) {
            initChartLoadingLayer();
        }
        if (NetworkUtils.isVisible(this.chartLoadingLayer)) {
            return;
        }
        prepareChartLoadingLayer();
        ViewFader.show(this.chartLoadingLayer, animate);
    }

    public final void hideTimeframePicker(boolean animate) {
        ViewFader.hide(this.timeframePickerOverlay, animate);
    }

    public final void registerSocketHandlers() {
        // Each event name must match what the server emits. on returns the client, so the handlers
        // chain.
        this.socket.on("successauth", args -> onAuthEvent(args)).on("NotAuthorized", args -> socketOnAuthFail(false))
                .on("rateApp", args -> showRateAppIfNeeded()).on("updateMinMaxBetAmount", args -> onUpdateMinMaxBetAmount(args))
                .on("updateAssets", args -> onAssetsUpdateEvent(args)).on("updateStream", args -> onStreamEvent(args))
                .on("loadHistoryPeriod", args -> onPeriodHistoryEvent(args)).on("updateHistory", args -> onHistoryEvent(args))
                .on("successopenOrder", args -> onOpenOrderEvent(args)).on("failopenOrder", args -> onOrderFailedEvent(args))
                .on("updateBalances", args -> onBalanceEvent(args)).on("successcloseOrder", args -> onCloseOrderEvent(args))
                .on("updateOpenedDeals", args -> onOpenedDealsEvent(args)).on("cancelSettings", args -> handleSettingsResponse(args))
                .on("successcancelOrder", args -> onCancelOrderSuccess(args)).on("failcancelOrder", args -> onCancelOrderFailed(args))
                .on("updateMarketForecast", args -> onSignalsEvent(args)).on("tournaments/finished", args -> onTournamentEvent(args))
                .on("reconnect", args -> onReloadEvent(args)).on("disconnect", args -> onConnectionStatusEvent(args));
    }

    public final void showTradeHistoryOverlay(boolean animate) {
        // Nothing happens without a user holding a non-empty token.
        if (AppState.getInstance().user != null && !AppState.getInstance().user.token.isEmpty()) {
            if (this.tradeHistoryOverlay == null) {
                initTradingHistory();
            }
            // The old history list is dropped and the adapter reset before the refresh thread
            // starts, so stale deals are not shown alongside new ones.
            this.tradeHistory = null;
            TradeHistoryAdapter adapter = this.tradeHistoryAdapter;
            if (adapter != null) {
                adapter.reset();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.loadTradesFirstPage();
                }
            }).start();
            ViewFader.show(this.tradeHistoryOverlay, animate);
            showOpenOrders();
        }
    }

    public final void hideChartLoadingLayer(boolean animate) {
        if (!NetworkUtils.isVisible(this.chartLoadingLayer)) {
            return;
        }
        ViewFader.hide(this.chartLoadingLayer, animate);
    }

    public final void updateAmountInput(float amount) {
        // Type 2 users get the same symbol as the tournament balance, and all others get " $". Two
        // decimals are always shown.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
            this.tradeAmountInput.setText(String.format(Locale.US, "%.2f", amount).concat(" ").concat("\u0554"));
        } else {
            this.tradeAmountInput.setText(String.format(Locale.US, "%.2f", amount).concat(" $"));
        }
    }

    public final void showOpenOrders() {
        // Tab 0 is the open orders tab.
        this.currentTab = 0;
        this.isCancelMode = false;
        this.closeOrdersButton.setText(getString(R.string.close_order));
        this.currentTabButton.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_orange_border_orange_fill));
        this.historyTabButton.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_orange_border));
        // A null or empty order list shows only the message. The list stays hidden and keeps its
        // old adapter.
        if (this.openOrders == null || this.openOrders.isEmpty()) {
            showEmptyMessage(getString(R.string.no_opened_orders));
            return;
        }
        ConstraintLayout historyHeader = this.historyTableHeader;
        if (historyHeader != null) {
            historyHeader.setVisibility(View.GONE);
        }
        this.historyErrorText.setVisibility(View.GONE);
        ConstraintLayout currentHeader = this.currentTableHeader;
        if (currentHeader != null) {
            currentHeader.setVisibility(View.VISIBLE);
        }
        this.historyList.setVisibility(View.VISIBLE);
        // A new adapter is created every time this tab is shown. It is bound to the list before
        // the orders are handed to it.
        this.openOrdersAdapter = new OpenOrdersAdapter(this);
        this.historyList.setAdapter(this.openOrdersAdapter);
        this.openOrdersAdapter.setItems(this.openOrders);
    }

    /**
     * Hiding the trade history overlay also leaves cancel mode.
     */
    public final void hideTradeHistoryOverlay(boolean animate) {
        ViewFader.hide(tradeHistoryOverlay, animate);
        isCancelMode = false;
    }

    /**
     * All four buttons are reset first, so exactly one ends up highlighted.
     */
    public final void selectLineType(int lineType) {
        horizontalLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_list_bg_color));
        verticalLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_list_bg_color));
        trendLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_list_bg_color));
        arrowLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_list_bg_color));
        switch (lineType) {
            case 1:
                trendLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            case 2:
                arrowLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            case 6:
                horizontalLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            case 7:
                verticalLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            default:
                // Any other type falls back to type 6
                AnalyticsUtils.putInt("chdr_lt", 6);
                horizontalLineTool.setBackgroundColor(ResourceCompat.getColor(this, R.color.indicator_picker_selected_item_bg));
                return;
        }
        // Only a recognised type is stored under "chdr_lt". The default branch stores 6 instead
        // and returns early.
        AnalyticsUtils.putInt("chdr_lt", lineType);
    }

    /**
     * This hides every table part and shows only the message text.
     */
    public final void showEmptyMessage(String message) {
        ConstraintLayout currentHeader = this.currentTableHeader;
        if (currentHeader != null) {
            currentHeader.setVisibility(View.GONE);
        }
        ConstraintLayout historyHeader = this.historyTableHeader;
        if (historyHeader != null) {
            historyHeader.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the list's layout space, while the header, the history layout and the
        // empty view are removed with GONE.
        this.historyList.setVisibility(View.INVISIBLE);
        this.historyLoadingView.setVisibility(View.GONE);
        this.historyErrorText.setVisibility(View.VISIBLE);
        this.historyErrorText.setText(message);
    }

    public final void hideWithdrawalHistoryOverlay(boolean animate) {
        ViewFader.hide(withdrawalHistoryOverlay, animate);
    }

    /**
     * Chart types 0 to 4 map to filledBox, lineBox, candlesBox, barsBox and heikenAshiBox, in
     * that order. Any other value leaves all backgrounds unchanged.
     */
    public final void updateChartStyleSelection() {
        switch (chartType) {
            case 0:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                heikenAshiBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
            case 1:
                lineBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                heikenAshiBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
            case 2:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                heikenAshiBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
            case 3:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                heikenAshiBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                break;
            case 4:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                heikenAshiBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
        }
    }

    public final void showTradingHistory() {
        // Tab 1 is the trading history tab. Switching tabs always leaves cancel mode.
        this.currentTab = 1;
        this.isCancelMode = false;
        this.historyTabButton.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_orange_border_orange_fill));
        this.currentTabButton.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_orange_border));
        this.historyErrorText.setVisibility(View.GONE);
        ConstraintLayout currentHeader = this.currentTableHeader;
        if (currentHeader != null) {
            currentHeader.setVisibility(View.GONE);
        }
        ConstraintLayout historyHeader = this.historyTableHeader;
        if (historyHeader != null) {
            historyHeader.setVisibility(View.VISIBLE);
        }
        // The action label is hidden while the history tab is shown.
        this.closeOrdersButton.setVisibility(View.INVISIBLE);
        // An unavailable history takes precedence over an empty one. It shows the dedicated empty
        // view instead of the text message.
        if (this.historyUnavailable) {
            this.historyList.setVisibility(View.INVISIBLE);
            this.historyLoadingView.setVisibility(View.VISIBLE);
            return;
        }
        if (this.tradeHistory == null || this.tradeHistory.isEmpty()) {
            showEmptyMessage(getString(R.string.trading_history_is_empty));
            return;
        }
        this.historyLoadingView.setVisibility(View.GONE);
        this.historyList.setVisibility(View.VISIBLE);
        // The adapter and the endless scroll listener are created together, only on the first
        // call. Later calls rebind the existing adapter and do not add a second scroll listener.
        if (this.tradeHistoryAdapter == null) {
            this.tradeHistoryAdapter = new TradeHistoryAdapter(this);
            this.historyList.setAdapter(this.tradeHistoryAdapter);
            this.tradeHistoryAdapter.setItems(this.tradeHistory);
            this.historyScrollListener = new EndlessScrollListener((LinearLayoutManager) this.historyList.getLayoutManager(), this) {
                private void appendTrades(ArrayList<TradeHistoryItem> trades) {
                    // The trade list may still be null here, so an empty one is created before the
                    // new page is added to it.
                    if (MainActivity.getTradeHistory(MainActivity.this) == null) {
                        MainActivity.setTradeHistory(MainActivity.this, new ArrayList<TradeHistoryItem>());
                    }
                    MainActivity.getTradeHistory(MainActivity.this).addAll(trades);
                    MainActivity.getHistoryAdapter(MainActivity.this).refresh();
                }

                private void loadMoreTrades() {
                    // Nothing is loaded without a logged-in user with a non-empty token, or while
                    // another page load is running.
                    if (AppState.getInstance().user == null || AppState.getInstance().user.token.isEmpty()
                            || MainActivity.isFetchingHistory(MainActivity.this)) {
                        return;
                    }
                    // The connecting flag lets only one page load run at a time. It is set before
                    // the request and cleared after it, and the check above skips any load started
                    // while it is set.
                    MainActivity.setFetchingHistory(MainActivity.this, true);
                    // Trades are loaded in pages of 20
                    int page = MainActivity.getHistoryAdapter(MainActivity.this).getTradeCount() / 20;
                    ArrayList<TradeHistoryItem> moreTrades;
                    // A type 2 user with a selected account loads that account's trades. Every
                    // other user loads by token, with the last argument true only for type 1.
                    if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null) {
                        moreTrades = ConfigRepository.loadTournamentTrades(AppState.getInstance().user.token,
                                AppState.getInstance().tournament.id, page);
                    } else {
                        moreTrades = ConfigRepository.loadTrades(AppState.getInstance().user.token, page,
                                AppState.getInstance().user.type == TokenIsDemoPair.TYPE_DEMO);
                    }
                    // A further page is requested only after a full page of 20 came back. A short,
                    // empty or null result stops endless loading.
                    EndlessScrollListener.hasMore = moreTrades != null && moreTrades.size() == 20;
                    if (moreTrades != null && !moreTrades.isEmpty()) {
                        // Appending touches the list and the adapter, so it is posted to the UI
                        // thread. The request itself runs on the worker thread started in
                        // onLoadMore.
                        MainActivity.this.runOnUiThread(() -> appendTrades(moreTrades));
                    }
                    MainActivity.setFetchingHistory(MainActivity.this, false);
                }

                @Override
                public void onLoadMore(int page) {
                    try {
                        // The network load runs on a new thread so scrolling does not block the UI
                        // thread.
                        new Thread(() -> loadMoreTrades()).start();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            };
            this.historyList.addOnScrollListener(this.historyScrollListener);
            return;
        }
        this.tradeHistoryAdapter.setItems(this.tradeHistory);
        this.historyList.setAdapter(this.tradeHistoryAdapter);
        this.tradeHistoryAdapter.refresh();
    }

    public final void editIndicator(int indicatorId) {
        // The setup screen receives the indicator id under "indicator_edit_id".
        Intent intent = new Intent(this, SetupIndicatorsActivity.class);
        intent.putExtra("indicator_edit_id", indicatorId);
        startActivity(intent);
    }

    /**
     * The icons use the same 0 to 4 numbering as the style boxes and addChartSeries. Any other
     * value keeps the current icon.
     */
    public final void updateChartTypeIcon(int chartType) {
        switch (chartType) {
            case 0:
                chartTypeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_chart_line_filled_with_line));
                break;
            case 1:
                chartTypeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_chart_line_with_line));
                break;
            case 2:
                chartTypeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_chart_candle_with_line));
                break;
            case 3:
                chartTypeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_chart_bar_with_line));
                break;
            case 4:
                chartTypeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_heiken_ashi));
                break;
        }
    }

    /**
     * Without a real-account login the side menu is hidden and the account state is cleared.
     * Otherwise the token is loaded and the panel is updated only once account info exists.
     */
    public void updateAccountView() {
        if (!AppState.getInstance().user.isLoginOnReal) {
            hideSideMenu(false);
            clearAccountState();
            return;
        }

        loadProfile(AppState.getInstance().user.token);
        if (AppState.getInstance().profile == null) {
            return;
        }
        if (this.accountPanel == null) {
            // The account panel is created once and then reused.
            this.accountPanel = new AccountPanel(this);
        }
        this.accountPanel.setRealAccount(true);
        if (NetworkUtils.isVisible(this.drawerOverlay)) {
            hideSideMenu(false);
        }
    }

    public final void setupAssetPicker() {
        // The stub is made visible first, so the overlay views below can be found afterwards.
        findViewById(R.id.stub_asset_picker_overlay).setVisibility(View.VISIBLE);
        this.assetPickerOverlay = (FrameLayout) findViewById(R.id.asset_picker_overlay);
        LinearLayout middleBox = (LinearLayout) findViewById(R.id.asset_picker_middle_box);

        this.currenciesTab = (TextView) findViewById(R.id.asset_category_currencies);
        this.cryptoTab = (TextView) findViewById(R.id.asset_category_cryptocurrencies);
        this.commoditiesTab = (TextView) findViewById(R.id.asset_category_commodities);
        this.stocksTab = (TextView) findViewById(R.id.asset_category_stocks);
        this.indicesTab = (TextView) findViewById(R.id.asset_category_indices);

        this.assetPickerOverlay.setOnClickListener(view -> onAssetPickerOverlayClick(view));
        this.currenciesTab.setOnClickListener(view -> onCurrencyTabClick(view));
        this.cryptoTab.setOnClickListener(view -> onCryptoTabClick(view));
        this.commoditiesTab.setOnClickListener(view -> onCommodityTabClick(view));
        this.stocksTab.setOnClickListener(view -> onStockTabClick(view));
        this.indicesTab.setOnClickListener(view -> onIndexTabClick(view));

        RecyclerView assetList = (RecyclerView) findViewById(R.id.asset_list);
        assetList.setLayoutManager(new LinearLayoutManager(this));
        assetAdapter = new AssetAdapter(this);
        assetList.setAdapter(assetAdapter);
        // Changes to the asset items do not change the list's own size.
        assetList.setHasFixedSize(true);
    }

    public final void setLanguageIcon(Context context) {
        // A stored language that is empty or only whitespace falls back to the language of the
        // context's locale.
        String language = App.getPreferences().getString("lang", "");
        if (language.trim().isEmpty()) {
            this.languageIcon.setImageDrawable(ResourceCompat.getDrawable(context,
                    NetworkUtils.getFlagDrawable(LocaleWrapper.getLocale(context).getLanguage())));
        } else {
            this.languageIcon.setImageDrawable(ResourceCompat.getDrawable(context, NetworkUtils.getFlagDrawable(language)));
        }
    }

    /**
     * A null withdrawalHistoryOverlay means the overlay has not been set up yet. The stub and its click
     * listeners are set up only on the first call, and later calls just show the overlay again.
     */
    public final void showWithdrawalHistory() {
        setSideMenuOpen(false);
        if (this.withdrawalHistoryOverlay == null) {
            findViewById(R.id.stub_withdrawal_history_overlay).setVisibility(View.VISIBLE);
            this.withdrawalHistoryOverlay = (FrameLayout) findViewById(R.id.withdrawal_history_overlay);
            this.withdrawalLoading = (FrameLayout) findViewById(R.id.withdrawal_history_loading);
            findViewById(R.id.withdrawal_history_overlay).setOnClickListener(view -> onWithdrawalOverlayClick(view));
            findViewById(R.id.ic_withdrawal_history_close).setOnClickListener(view -> onWithdrawalCloseClick(view));
            findViewById(R.id.withdrawal_history_btn_ok).setOnClickListener(view -> onWithdrawalOkClick(view));
        }
        this.withdrawalHistoryOverlay.setVisibility(View.VISIBLE);
        // The loading view is shown before the history is loaded on a background thread.
        this.withdrawalLoading.setVisibility(View.VISIBLE);
        new Thread(() -> loadWithdrawalHistory()).start();
    }

    /**
     * The series is appended to the surface's renderable series, not swapped in, so each call adds
     * one more series. Types 0 and 1 draw priceSeries; types 2, 3 and 4 draw candleSeries. Any
     * other type adds nothing.
     */
    public final void addChartSeries() {
        switch (chartType) {
            case 0: {
                LineAnimator lineAnimator = new LineAnimator();
                // "x_main" and "y_main" must match the ids of the axes on the chart surface, or
                // the series has no axes to draw against.
                lineAnimator.setXAxisId("x_main");
                lineAnimator.setYAxisId("y_main");
                lineAnimator.setDataSeries(priceSeries);
                lineAnimator.setAreaStyle(new GradientBrush(0, 0, 0, 1, -2003585326, 1922283218));
                lineAnimator.setStrokeStyle(chartBuilder.newPen().withColor(this.getColor(R.color.chart_price_line))
                        .withAntiAliasing(true).withThickness(1.3f).build());
                Collections.addAll(this.chartSurface.getRenderableSeries(), new LineAnimator[]{lineAnimator});
                break;
            }
            case 1: {
                LineAnimator lineAnimator = new LineAnimator();
                lineAnimator.setXAxisId("x_main");
                lineAnimator.setYAxisId("y_main");
                lineAnimator.setDataSeries(priceSeries);
                // Type 1 is the same line as type 0, but with a solid area brush instead of the
                // gradient.
                lineAnimator.setAreaStyle(new SolidBrush(0));
                lineAnimator.setStrokeStyle(chartBuilder.newPen().withColor(this.getColor(R.color.chart_price_line))
                        .withAntiAliasing(true).withThickness(1.3f).build());
                Collections.addAll(this.chartSurface.getRenderableSeries(), new LineAnimator[]{lineAnimator});
                break;
            }
            case 2: {
                CandlestickSeries candlestickSeries = (CandlestickSeries) ((SeriesBuilder.CandlestickSeriesBuilder) chartBuilder
                        .newCandlestickSeries().withXAxisId("x_main").withYAxisId("y_main").withUpStroke(-12274379)
                        .withUpFill(-12274379).withDownStroke(-49379).withDownFill(-49379)
                        .withDataSeries(this.candleSeries)).build();
                Collections.addAll(this.chartSurface.getRenderableSeries(), new CandlestickSeries[]{candlestickSeries});
                break;
            }
            case 3: {
                OhlcSeries ohlcSeries = (OhlcSeries) ((SeriesBuilder.OhlcSeriesBuilder) chartBuilder.newOhlcSeries()
                        .withXAxisId("x_main").withYAxisId("y_main").withUpStroke(-12274379).withDownStroke(-49379)
                        .withDataSeries(this.candleSeries)).build();
                Collections.addAll(this.chartSurface.getRenderableSeries(), new OhlcSeries[]{ohlcSeries});
                break;
            }
            case 4: {
                // Type 4 builds the same candlestick series as type 2; only the icon and the
                // selected box differ.
                CandlestickSeries candlestickSeries = (CandlestickSeries) ((SeriesBuilder.CandlestickSeriesBuilder) chartBuilder
                        .newCandlestickSeries().withXAxisId("x_main").withYAxisId("y_main").withUpStroke(-12274379)
                        .withUpFill(-12274379).withDownStroke(-49379).withDownFill(-49379)
                        .withDataSeries(this.candleSeries)).build();
                Collections.addAll(this.chartSurface.getRenderableSeries(), new CandlestickSeries[]{candlestickSeries});
                break;
            }
            default:
                return;
        }
    }

    public final void updateChart() {
        // firstRender must be read before the null check below creates horizontalLine; after that
        // block horizontalLine is never null, so every later call goes to the else branch at the
        // axis step.
        boolean firstRender = horizontalLine == null;
        if (horizontalLine == null) {
            horizontalLine = (HorizontalLineAnnotation) ((AnnotationBuilders.HorizontalLineBuilder)
                    ((AnnotationBuilders.HorizontalLineBuilder)
                            ((AnnotationBuilders.HorizontalLineBuilder)
                                    ((AnnotationBuilders.HorizontalLineBuilder)
                                            ((AnnotationBuilders.HorizontalLineBuilder)
                                                    chartBuilder.newHorizontalLineAnnotation()
                                                            .withXAxisId("x_main")
                                                            .withYAxisId("y_main")
                                                            .withYValue(0)
                                                            .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                                                            .withX1(0))
                                                    .withX2(1))
                                            .withStroke(1f, getResources().getColor(R.color.chart_horizontal_line)))
                                    .withHorizontalGravity(Gravity.RIGHT)
                                    .withIsEditable(false))
                            .withLabelPlacement(LabelPlacement.Axis))
                    .build();
        }
        // The blinking point and bottom label are built once and reused on every later update.
        // Only whether they are attached to the chart changes.
        if (blinkingPoint == null) {
            blinkingPoint = (CustomAnnotation) ((AnnotationBuilders.MarkerBuilder)
                    chartBuilder.newCustomAnnotation()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withLayout(R.layout.annotation_chart_point_blinking)
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Center)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Center))
                    .build();
        }
        if (bottomLabel == null) {
            bottomLabel = (TextAnnotation) ((AnnotationBuilders.TextLabelBuilder)
                    chartBuilder.newTextLabel()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                    .withPadding(6, 0, 0, 1)
                    .build();
        }
        // candleSeries is built by loadChartSettings only when chartTimeframe is not 1, and
        // priceSeries only when it is 1. So candle history may be appended only here, on the
        // candle path, where candleSeries is known to be non-null.
        if (chartTimeframe != 1) {
            candleSeries.append(candleHistory.dates, candleHistory.opens, candleHistory.highs, candleHistory.lows, candleHistory.closes);
        }
        if (firstRender) {
            // The time axis is set to AutoRange.Never, so its range moves only through code and
            // gestures, seen by the listener added below. The price axis uses AutoRange.Always and
            // refits to the data.
            TimeAxis xAxis = (TimeAxis) ((AxisBuilders.TimeAxisBuilder)
                    ((AxisBuilders.TimeAxisBuilder)
                            ((AxisBuilders.TimeAxisBuilder)
                                    ((AxisBuilders.TimeAxisBuilder)
                                            ((AxisBuilders.TimeAxisBuilder)
                                                    ((AxisBuilders.TimeAxisBuilder)
                                                            chartBuilder.newTimeAxis()
                                                                    .withAxisId("x_main")
                                                                    .withAutoRangeMode(AutoRange.Never)
                                                                    .withLabelProvider(timeLabelProvider)
                                                                    .withDrawLabels(true))
                                                            .withDrawMajorGridLines(false))
                                                    .withDrawMinorGridLines(false))
                                            .withDrawMajorBands(false))
                                    .withTextFormatting("HH:mm:ss"))
                            .withDrawMinorTicks(false))
                    .build();
            xAxis.setTickLabelStyle(new FontStyle(getLegendTextSize(), Color.WHITE));
            visibleRangeLimit = new ChartDateRange();
            // The zoom limits scale with the timeframe as 25 and 300 times chartTimeframe, times
            // 1000. For chartTimeframe 60 they are 1,500,000 and 18,000,000; for 5 they are
            // 125,000 and 1,500,000.
            xAxis.setMinZoomRange(chartTimeframe * 25000L);
            xAxis.setMaxZoomRange(chartTimeframe * 300000L);
            xAxis.addVisibleRangeChangeListener((axis, oldRange, newRange, force) -> onVisibleRangeChanged(axis, oldRange, newRange, force));
            PriceAxis yAxis = (PriceAxis) ((AxisBuilders.PriceAxisBuilder)
                    ((AxisBuilders.PriceAxisBuilder)
                            ((AxisBuilders.PriceAxisBuilder)
                                    ((AxisBuilders.PriceAxisBuilder)
                                            ((AxisBuilders.PriceAxisBuilder)
                                                    ((AxisBuilders.PriceAxisBuilder)
                                                            chartBuilder.newPriceAxis()
                                                                    .withAxisId("y_main")
                                                                    .withAutoRangeMode(AutoRange.Always)
                                                                    .withLabelProvider(new PriceLabelProvider())
                                                                    .withGrowBy(0.05, 0.18))
                                                            .withTextFormatting(axisFormat))
                                                    .withDrawMajorBands(false))
                                            .withDrawMajorGridLines(false))
                                    .withDrawMinorGridLines(false))
                            .withDrawMinorTicks(false))
                    .build();
            yAxis.setMinZoomRange(0.0);
            yAxis.setTickLabelStyle(new FontStyle(getLegendTextSize(), Color.WHITE));
            UpdateSuspender.using(chartSurface, () -> initChartAxes(xAxis, yAxis));
        } else {
            // Later renders use the same 25000 and 300000 multipliers as the first render, so a
            // timeframe change gives the same limits a fresh chart would get.
            chartSurface.getXAxes().getAxisById("x_main").setMinZoomRange(chartTimeframe * 25000L);
            chartSurface.getXAxes().getAxisById("x_main").setMaxZoomRange(chartTimeframe * 300000L);
            // The main time axis is hidden whenever any indicator pane is present, because the
            // bottom pane then draws the time labels.
            chartSurface.getXAxes().getAxisById("x_main").setVisibility(indicatorContainer.getChildCount() != 0 ? View.GONE : View.VISIBLE);
            UpdateSuspender.using(chartSurface, () -> reloadChartAnnotations());
        }
        // The bottom label is kept off line charts (timeframe 1) and off the chart while
        // annotations are disabled. The contains check keeps repeated calls from adding it twice.
        if (chartTimeframe == 1 || !annotationsEnabled) {
            chartSurface.getAnnotations().remove(bottomLabel);
        } else if (!chartSurface.getAnnotations().contains(bottomLabel)) {
            chartSurface.getAnnotations().add(bottomLabel);
        }

        // hasTradeMarkers is only ever set to true here, never cleared, so an empty trade list
        // leaves an earlier true in place.
        if (AppState.getInstance().tradeAnnotations != null && !AppState.getInstance().tradeAnnotations.isEmpty()) {
            hasTradeMarkers = true;
        }

        refreshIndicators(true);
    }

    public final void updateXAxesVisibility(int childCount) {
        // This runs only when the count passed in still matches the container. A call made with a
        // count taken before panes were added or removed does nothing.
        if (childCount == indicatorContainer.getChildCount() && indicators != null) {
            // only the bottom indicator pane shows its time axis
            for (IndicatorHolder indicator : indicators) {
                if (indicator.config.hasOwnChart && indicator.pane.surface.getXAxes().getAxisById(indicator.pane.xAxisId) != null) {
                    // Only indicators with their own chart and a resolvable x axis take part. The
                    // pane at the last index, childCount-1, is treated as the bottom one.
                    if (indicatorContainer.indexOfChild(indicator.pane.layout) == childCount-1) {
                        indicator.pane.surface.getXAxes().getAxisById(indicator.pane.xAxisId).setVisibility(View.VISIBLE);
                    } else {
                        indicator.pane.surface.getXAxes().getAxisById(indicator.pane.xAxisId).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void cancelOrder(String ticket) {
        // Without a socket client the cancel request is dropped silently; no error reaches the
        // caller.
        if (socket == null) {
            return;
        }
        String json = "{\"ticket\":\"" + ticket + "\"}";
        socket.emit("cancelOrder", json);
    }

    public final void addDrawing() {
        // The tool type is read from the "chdr_lt" preference, with 6 (horizontal line) as the
        // default. Any value other than 1, 2, 6 or 7 adds no drawing.
        int type = App.getPreferences().getInt("chdr_lt", 6);

        // new drawings are placed relative to the visible range of the chart
        switch (type) {
            case 1:
                // Both ends come from the same expression with factors 0.25 and 0.75, so x1 and x2
                // differ only in that factor. The y ends below follow the same pattern.
                Double x1 =
                        chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMinAsDouble()
                                + ((Date) chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff()).getTime()
                                * 0.25;
                Double x2 =
                        chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMinAsDouble()
                                + ((Date) chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff()).getTime()
                                * 0.75;
                Double y1 =
                        (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getMin()
                                + (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getDiff() * 0.25;
                Double y2 =
                        (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getMin()
                                + (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getDiff() * 0.75;
                // Stroke width comes from "chdr_thc2", default 3.0, and colour from "chdr_clr",
                // read fresh for each new drawing. That is why a change in the picker affects only
                // later drawings.
                LineAnnotation trendLineAnnotation =
                        (LineAnnotation)
                                ((AnnotationBuilders.TrendLineBuilder)
                                        ((AnnotationBuilders.TrendLineBuilder)
                                                ((AnnotationBuilders.TrendLineBuilder)
                                                        ((AnnotationBuilders.TrendLineBuilder)
                                                                ((AnnotationBuilders.TrendLineBuilder)
                                                                        chartBuilder.newTrendLine()
                                                                                .withStroke(
                                                                                        App.getPreferences()
                                                                                                .getFloat("chdr_thc2", 3.0f),
                                                                                        App.getPreferences().getInt("chdr_clr", -6541317))
                                                                                .withIsEditable(true)
                                                                                .withXAxisId("x_main")
                                                                                .withYAxisId("y_main"))
                                                                .withX1(x1))
                                                        .withX2(x2))
                                                .withY1(y1))
                                        .withY2(y2))
                                .build();
                // Each drawing goes both onto the chart and into AppState's drawings list; code
                // that removes drawings has to keep the two in step.
                chartSurface.getAnnotations().add(trendLineAnnotation);
                AppState.getInstance().drawings.add(trendLineAnnotation);
                break;
            case 2:
                Double arrowX1 =
                        chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMinAsDouble()
                                + ((Date) chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff()).getTime()
                                * 0.25;
                Double arrowX2 =
                        chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMinAsDouble()
                                + ((Date) chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff()).getTime()
                                * 0.75;
                Double arrowY1 =
                        (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getMin()
                                + (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getDiff() * 0.25;
                Double arrowY2 =
                        (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getMin()
                                + (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getDiff() * 0.75;
                ChartArrowLine arrowLineAnnotation =
                        (ChartArrowLine)
                                ((AnnotationBuilders.ArrowLineBuilder)
                                        ((AnnotationBuilders.ArrowLineBuilder)
                                                ((AnnotationBuilders.ArrowLineBuilder)
                                                        ((AnnotationBuilders.ArrowLineBuilder)
                                                                ((AnnotationBuilders.ArrowLineBuilder)
                                                                        chartBuilder.newArrowLine()
                                                                                .withStroke(
                                                                                        App.getPreferences()
                                                                                                .getFloat("chdr_thc2", 3.0f),
                                                                                        App.getPreferences().getInt("chdr_clr", -6541317))
                                                                                .withIsEditable(true)
                                                                                .withXAxisId("x_main")
                                                                                .withYAxisId("y_main"))
                                                                .withX1(arrowX1))
                                                        .withX2(arrowX2))
                                                .withY1(arrowY1))
                                        .withY2(arrowY2))
                                .build();
                chartSurface.getAnnotations().add(arrowLineAnnotation);
                AppState.getInstance().drawings.add(arrowLineAnnotation);
                break;
            case 6:
                // A single horizontal line uses the factor 0.5 where the two-point tools use 0.25
                // and 0.75.
                Double value =
                        (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getMin()
                                + (Double) chartSurface.getYAxes().getAxisById("y_main").getVisibleRange().getDiff() * 0.5;
                HorizontalLineAnnotation horizontalLineAnnotation =
                        (HorizontalLineAnnotation) ((AnnotationBuilders.HorizontalLineBuilder)
                                chartBuilder.newHorizontalLineAnnotation()
                                        .withStroke(
                                                App.getPreferences().getFloat("chdr_thc2", 3.0f),
                                                App.getPreferences().getInt("chdr_clr", -6541317))
                                        .withIsEditable(true)
                                        .withXAxisId("x_main")
                                        .withYAxisId("y_main"))
                                .withYValue(value)
                                .build();
                chartSurface.getAnnotations().add(horizontalLineAnnotation);
                AppState.getInstance().drawings.add(horizontalLineAnnotation);
                break;
            case 7:
                Double lineX =
                        chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getMinAsDouble()
                                + ((Date) chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff()).getTime()
                                * 0.5;
                VerticalLineAnnotation verticalLineAnnotation =
                        (VerticalLineAnnotation) ((AnnotationBuilders.VerticalLineBuilder)
                                chartBuilder.newVerticalLineAnnotation()
                                        .withStroke(
                                                App.getPreferences().getFloat("chdr_thc2", 3.0f),
                                                App.getPreferences().getInt("chdr_clr", -6541317))
                                        .withIsEditable(true)
                                        .withXAxisId("x_main")
                                        .withYAxisId("y_main"))
                                .withXValue(lineX)
                                .build();
                chartSurface.getAnnotations().add(verticalLineAnnotation);
                AppState.getInstance().drawings.add(verticalLineAnnotation);
                break;
        }
    }

    public final void setupDrawingsPicker() {
        // Making the stub visible must come first. Until then the picker views are not in the
        // hierarchy, and every findViewById below would return null.
        findViewById(R.id.stub_drawings_picker_overlay).setVisibility(View.VISIBLE);
        drawingsPickerOverlay =
                (FrameLayout) findViewById(R.id.chart_drawings_picker_overlay);
        drawingsPickerOverlay.setOnClickListener(v -> onDrawingsPickerOverlayClick(v));
        findViewById(R.id.ic_chart_drawings_picker_close)
                .setOnClickListener(v -> onDrawingsPickerCloseClick(v));
        findViewById(R.id.drawing_btn_cancel).setOnClickListener(v -> onDrawingsCancelClick(v));
        horizontalLineTool =
                (TextView) findViewById(R.id.drawing_tool_horizontal_line);
        verticalLineTool =
                (TextView) findViewById(R.id.drawing_tool_vertical_line);
        trendLineTool =
                (TextView) findViewById(R.id.drawing_tool_trend_line);
        arrowLineTool = (TextView) findViewById(R.id.drawing_tool_arrow_line);
        horizontalLineTool.setOnClickListener(v -> onHorizontalLineToolClick(v));
        verticalLineTool.setOnClickListener(v -> onVerticalLineToolClick(v));
        trendLineTool.setOnClickListener(v -> onTrendLineToolClick(v));
        arrowLineTool.setOnClickListener(v -> onArrowLineToolClick(v));
        drawingsSelectedColor =
                findViewById(R.id.drawings_picker_selected_color);
        colorSeekBar =
                (ColorSeekBar) findViewById(R.id.drawings_color_seek_bar);
        findViewById(R.id.drawing_btn_default_settings)
                .setOnClickListener(v -> onDrawingDefaultsClick(v));
        findViewById(R.id.drawing_btn_add)
                .setOnClickListener(v -> onAddDrawingClick(v));
        deleteAllDrawingsButton =
                (TextView) findViewById(R.id.drawings_delete_all_btn);
        deleteAllDrawingsButton.setOnClickListener(v -> onDeleteAllDrawingsClick(v));

        thicknessValue =
                (TextView) findViewById(R.id.drawing_thickness_param_val);
        thicknessSeekBar =
                (SeekBar) findViewById(R.id.drawing_thickness_seekbar);

        int color = ResourceCompat.getColor(this, R.color.indicator_picker_seekbar_color);
        // SRC_IN tints the thumb and the progress bar with the same picker colour while keeping
        // their shapes.
        thicknessSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        thicknessSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // thickness runs from 1 to 5
        thicknessSeekBar.setMax(4);
        thicknessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // The label shows progress + 1 so it matches the 1 to 5 value that is
                        // stored.
                        MainActivity.getThicknessValue(MainActivity.this).setText(String.valueOf(progress + 1));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The thickness is saved only when the drag ends, so intermediate
                        // positions are shown but never written to preferences.
                        AnalyticsUtils.putFloat(
                                "chdr_thc2", seekBar.getProgress() + 1);
                    }
                });
        drawingColorBackground = findViewById(R.id.drawing_color_bg);
        findViewById(R.id.drawing_color_box)
                .setOnClickListener(v -> onDrawingColorClick(v));
        colorPickerOverlay =
                (FrameLayout) findViewById(R.id.drawings_color_picker_overlay);
        colorPickerOverlay.setOnClickListener(v -> onColorPickerOverlayClick(v));
        colorSeekBar.setOnColorChangeListener(pickedColor -> applyDrawingColor(pickedColor));
        findViewById(R.id.drawings_color_picker_btn_default)
                .setOnClickListener(v -> onColorPickerDefaultClick(v));
    }

    public final void observeKeyboard() {
        KeyboardObserver.observe(this, result -> setupTradeAmountOnCloseKeyboard());
    }

    public final void depositDemo() {
        socket.emit("depositDemo");
    }

    public final void pulseAnimation(ImageView imageView, float scale) {
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(
                        imageView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
        // The image scales to f and back without end, each leg taking 1000 ms, so a full pulse
        // lasts 2 s.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(1000L);
        animator.start();
    }

    public final void loadChartSettings() {
        chartType = App.getPreferences().getInt("ch_st", 2);
        // Chart types 0 and 1 always use timeframe 1, which selects the line series. For other
        // types, a stored "ch_tf" of 1 is raised to 5, so timeframe 1 stays reserved for those two
        // types.
        if (chartType == 1 || chartType == 0) {
            chartTimeframe = 1;
        } else {
            chartTimeframe = App.getPreferences().getInt("ch_tf", 60);
            if (chartTimeframe == 1) {
                chartTimeframe = 5;
            }
        }
        // Only one of the two series is rebuilt per call. The other keeps whatever it held before,
        // so code must choose the series by chartTimeframe, not by a null check.
        if (chartTimeframe == 1) {
            priceSeries = (LineDataSeries<Date, Double>) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build();
        } else {
            candleSeries = (CandleDataSeries<Date, Double>) ((SeriesBuilders.CandleBuilder) chartBuilder.newCandleSeries(Date.class, Double.class).withDefaults()).build();
        }
        chartReloading = false;
    }

    public final void updateClockText() {
        if (serverTime == null) {
            return;
        }
        // serverTime.timestamp is divided by 1000 before conversion, and the offset is added in
        // the same unit as the result. The hour is taken modulo 24, so totals past a day wrap
        // around.
        long totalSeconds = ServerTimeUtils.getInstance().toLocalTime(serverTime.time / 1000) + AppState.getInstance().timeOffset;
        long hours = totalSeconds / 3600 % 24;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        // Each part under 10 gets a leading zero. For example, a totalSeconds of 45296 gives 12,
        // 34 and 56, shown as "12:34:56"; 3605 shows as "01:00:05".
        clockText.setText((hours > 9 ? String.valueOf(hours) : "0" + hours) + ":" + (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds));
    }

    public final void sendAuth(int accountType) {
        // A mode of 2 with a non-empty tournament session id goes to tournament auth, and this
        // method does nothing more. With any other mode, or no session id, the tournament is
        // cleared and isDemo is sent as given.
        if (accountType == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null && AppState.getInstance().tournament.sessionId != null
                && !AppState.getInstance().tournament.sessionId.isEmpty()) {
            authTournament(AppState.getInstance().tournament.sessionId);
            return;
        }
        authInProgress = false;
        AppState.getInstance().tournament = null;
        String json = "{\"sessionId\":\"" + AppState.getInstance().user.token + "\",\"isDemo\":" + accountType + "}";
        Logger.debug(TAG, "socketDoAuth: isDemo=" + accountType);
        // The auth timer starts before the message is sent, and only when a timer value is
        // present.
        if (AppState.getInstance().authTimerInfo != null && AppState.getInstance().authTimerInfo.value != null) {
            startAuthTimer(AppState.getInstance().authTimerInfo.value);
        }
        socket.emit("auth", json);
    }

    /**
     * Buy and sell flags share one layout and differ only in the drawable. Any type other than
     * ANNOTATION_BUY or ANNOTATION_SELL returns null, so callers must check.
     */
    public final CustomAnnotation createFlagAnnotation(int annotationType) {
        if (annotationType == ANNOTATION_BUY) {
            CustomAnnotation buyAnnotation =
                    (CustomAnnotation) ((AnnotationBuilders.MarkerBuilder)
                    chartBuilder.newCustomAnnotation()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withLayout(R.layout.annotation_order_flag)
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                    .build();
            ((ImageView) buyAnnotation.findViewById(R.id.annotation_image_flag))
                    .setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_order_flag_green));
            return buyAnnotation;
        } else if (annotationType != ANNOTATION_SELL) {
            return null;
        } else {
            CustomAnnotation sellAnnotation =
                    (CustomAnnotation) ((AnnotationBuilders.MarkerBuilder)
                    chartBuilder.newCustomAnnotation()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withLayout(R.layout.annotation_order_flag)
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                    .build();
            ((ImageView) sellAnnotation.findViewById(R.id.annotation_image_flag))
                    .setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_order_flag_red));
            return sellAnnotation;
        }
    }

    public final void setupChartStylePicker() {
        // As with the drawings picker, the stub must be made visible before its child views can be
        // looked up.
        findViewById(R.id.stub_chart_style_picker_overlay).setVisibility(View.VISIBLE);
        chartStylePickerOverlay =
                (FrameLayout) findViewById(R.id.chart_style_picker_overlay);
        ConstraintLayout constraintLayout = findViewById(R.id.picker_chart_style);
        lineBox = (ConstraintLayout) findViewById(R.id.chart_style_line_box);
        filledBox = (ConstraintLayout) findViewById(R.id.chart_style_filled_box);
        candlesBox = (ConstraintLayout) findViewById(R.id.chart_style_candles_box);
        heikenAshiBox = (ConstraintLayout) findViewById(R.id.chart_style_heiken_ashi_box);
        barsBox = (ConstraintLayout) findViewById(R.id.chart_style_bars_box);
        chartStylePickerOverlay.setOnClickListener(view -> onChartStylePickerOverlayClick(view));
        filledBox.setOnClickListener(view -> onFilledStyleClick(view));
        lineBox.setOnClickListener(view -> onLineStyleClick(view));
        candlesBox.setOnClickListener(view -> onCandlesStyleClick(view));
        heikenAshiBox.setOnClickListener(view -> onHeikenAshiStyleClick(view));
        barsBox.setOnClickListener(view -> onBarsStyleClick(view));
    }

    public final void resetChartPanels() {
        updateClock(false);
    }

    public final void authTournament(String sessionId) {
        authInProgress = false;
        // Tournament auth always sends isDemo 0. The token is stored and the auth state refreshed
        // before the message goes out.
        String json = "{\"sessionId\":\"" + sessionId + "\",\"isDemo\":" + 0 + "}";
        Logger.debug(TAG, "socketDoAuthTournament");
        AppState.getInstance().user.setTournamentToken(sessionId);
        refreshAuthState();
        socket.emit("auth", json);
    }

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped before it reaches the base class, so every resource lookup in
        // this activity goes through LocaleWrapper.
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    /**
     * Buy markers are anchored at their bottom edge and sell markers at their top, so a buy sits
     * above its point and a sell below it. Unknown types return null.
     */
    public final CustomAnnotation createOrderAnnotation(int annotationType) {
        CustomAnnotation annotation = null;

        if (annotationType == ANNOTATION_BUY) {
            annotation =
                    (CustomAnnotation)
                            ((AnnotationBuilders.MarkerBuilder)
                            chartBuilder.newCustomAnnotation()
                                    .withXAxisId("x_main")
                                    .withYAxisId("y_main")
                                    .withLayout(R.layout.annotation_order_buy)
                                    .withHorizontalAnchorPoint(HorizontalAnchorPoint.Center)
                                    .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                            .build();
        } else if (annotationType == ANNOTATION_SELL) {
            annotation =
                    (CustomAnnotation)
                            ((AnnotationBuilders.MarkerBuilder)
                                    chartBuilder.newCustomAnnotation()
                                            .withXAxisId("x_main")
                                            .withYAxisId("y_main")
                                            .withLayout(R.layout.annotation_order_sell)
                                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Center)
                                            .withVerticalAnchorPoint(VerticalAnchorPoint.Top))
                                    .build();
        }

        return annotation;
    }

  /**
   * The stub must be made visible first. The views looked up below belong to the stub's layout and
   * are not found until it is shown.
   */
  public final void initChangeAccountOverlay() {
    findViewById(R.id.stub_switch_account_overlay_with_tournaments).setVisibility(View.VISIBLE);
    accountOverlay = (FrameLayout) findViewById(R.id.change_account_overlay);
    liveAccountBox = (ConstraintLayout) findViewById(R.id.switch_to_live_box);
    liveBalanceText = (TextView) findViewById(R.id.switch_live_balance_value);
    demoAccountBox = (ConstraintLayout) findViewById(R.id.switch_to_demo_box);
    demoBalanceText = (TextView) findViewById(R.id.switch_demo_balance_value);
    tournamentsBlock = (ConstraintLayout) findViewById(R.id.switch_tournaments_block);
    tournamentsList = (RecyclerView) findViewById(R.id.switch_tournaments_list);
    tournamentsStatusView = (ConstraintLayout) findViewById(R.id.switch_tournaments_info_loading_overlay);
    tournamentsStatusText = (TextView) findViewById(R.id.switch_tournaments_loading_title);
    tournamentsSpinner = (SpinKitView) findViewById(R.id.switch_tournaments_loading_anim);
    tournamentsList.setLayoutManager(new LinearLayoutManager(this));
    tournamentsList.setHasFixedSize(true);
    tournamentsAdapter = new TournamentsAdapter(this);
    tournamentsList.setAdapter(tournamentsAdapter);
    accountOverlay.setOnClickListener(this::onAccountOverlayClick);
    liveAccountBox.setOnClickListener(this::onSwitchToLiveClick);
    demoAccountBox.setOnClickListener(this::onAccountSwitchClick);
    findViewById(R.id.switch_live_deposit_btn).setOnClickListener(this::onOpenDepositClick);
    findViewById(R.id.switch_demo_deposit_btn).setOnClickListener(this::onDemoDepositClick);
  }

  /**
   * Runs only in trade mode 2. It returns without touching the views while the synced time is
   * still 0, so no clock built from time 0 is shown. The time is formatted in the device's default
   * zone, for example "13:05:09". The clock view gets a leading space.
   */
  public final void updateClock(boolean force) {
    if (AppState.getInstance().tradeMode != 2) return;
    SyncedTime syncedTime = getSyncedTime();
    if (syncedTime.timeMillis == 0L) return;
    String format = new SimpleDateFormat("HH:mm:ss").format(new Date(syncedTime.timeMillis));
    setTimerText(format);
    clockText.setText(" " + format);
    // The current time is refreshed only when the synced time reports a change.
    if (syncedTime.changed) updateCurrentTime(true);
  }

  /**
   * Handles a history reply from the socket. The server config is loaded on demand, because its
   * time offset is needed for parsing. Nothing happens without it.
   */
  public final void socketDoRequestHistory(Object... args) {
    Logger.debug("MainActivity", "socketDoRequestHistory: GOT HISTORY ON CONNECT");
    if (AppState.getInstance().serverConfig == null) {
      AppState.getInstance().serverConfig = AnalyticsUtils.loadServerConfig();
    }
    if (AppState.getInstance().serverConfig == null) return;
    // With no payload, or before the chart is ready, historyPending stays set.
    if (args.length > 0 && chartReady) {
      if (historyLoaded) {
        // chart type 1 is the line chart, the others are candle based
        if (chartType == 1) {
          LineHistory history = SocketParser.parseLineHistory(args[0].toString(),
                  AppState.getInstance().serverConfig.timeOffset, historyStartSeconds);
          if (history != null && history.values.size() > 0) {
            int count = priceSeries.getCount();
            // Older points are prepended at index 0. The count from before the insert is handed to
            // the indicator update.
            priceSeries.insertRange(0, history.dates, history.values);
            updateIndicatorsWithSeries(priceSeries, count);
            historyLoaded = true;
          } else {
            // An empty or unparsable reply leaves the series unchanged. Only the previous size and
            // the payload length are logged.
            Logger.warn("socketDoRequestHistory added history is null/empty, prevsize = " + priceSeries.getCount()
                    + " json.len = " + args[0].toString().length());
          }
        } else {
          CandleHistory history = SocketParser.parseCandleHistory(args[0].toString(),
                  AppState.getInstance().serverConfig.timeOffset, chartTimeframe, chartType == 4, historyStartSeconds);
          if (history != null && history.dates.size() > 0) {
            int count = candleSeries.getCount();
            candleSeries.insertRange(0, history.dates, history.opens, history.highs, history.lows, history.closes);
            // Candle indicators are recomputed only once the series holds more than 35 points.
            if (candleSeries.getCount() > 35) {
              updateIndicators(candleSeries, count);
            }
            historyLoaded = true;
          } else {
            Logger.warn("socketDoRequestHistory added history is null/empty, prevsize = " + candleSeries.getCount()
                    + " json.len = " + args[0].toString().length());
          }
        }
      }
      // This is cleared whenever a payload arrived and the chart was ready, even if nothing was
      // merged.
      historyPending = false;
    }
  }

  /**
   * Flips between modes 2 and 1; any other stored value becomes 2. The new mode is persisted
   * before it is applied.
   */
  public final void toggleTradeMode() {
    if (AppState.getInstance().tradeMode == 2) {
      AppState.getInstance().tradeMode = 1;
    } else {
      AppState.getInstance().tradeMode = 2;
    }
    AnalyticsUtils.putInt("trade_mode", AppState.getInstance().tradeMode);
    updateTimeframeIcon();
    updateCurrentTime(true);
  }

  public final void initDepositDemoOverlay() {
    findViewById(R.id.stub_deposit_demo_overlay).setVisibility(View.VISIBLE);
    depositDemoOverlay = (FrameLayout) findViewById(R.id.deposit_demo_overlay);
    depositDemoOverlay.setOnClickListener(this::onDepositDemoOverlayClick);
    findViewById(R.id.deposit_btn_ok).setOnClickListener(this::onDepositDemoOkClick);
    findViewById(R.id.deposit_btn_cancel).setOnClickListener(this::onDepositDemoCancelClick);
    findViewById(R.id.deposit_btn_go_real).setOnClickListener(this::onDepositGoRealClick);
  }

  public final void refreshTradeTimer() {
    updateTradeTimer(false);
  }

  /**
   * Clears the tournament token and resets the socket before deciding about the saved token. Both
   * paths end on the login screen and finish this activity.
   */
  public final void socketOnAuthFail(boolean force) {
    Logger.debug("MainActivity", "socketOnAuthFail");
    AppState.getInstance().user.clearTournamentToken();
    socket.reset();
    if (!force) {
      // The default of 1 means a failure with no stored count clears the token at once. A stored 0
      // is only bumped to 1 and the token is kept. The next failure, seeing 1, clears the token,
      // resets the count to 0 and notifies the user.
      int failCount = App.getPreferences().getInt("fail_auth", 1);
      if (failCount >= 1) {
        AnalyticsUtils.saveToken(new TokenIsDemoPair());
        AnalyticsUtils.putInt("fail_auth", 0);
        runOnUiThread(this::showSocketAuthError);
      } else {
        AnalyticsUtils.putInt("fail_auth", failCount + 1);
      }
    } else {
      // A forced failure always clears the token and the count, but does not notify.
      AnalyticsUtils.saveToken(new TokenIsDemoPair());
      AnalyticsUtils.putInt("fail_auth", 0);
    }
    startActivity(new Intent(this, LoginActivity.class));
    finish();
  }

  public final void setTimerText(String text) {
    timeUntilPurchaseTimer.setText(text);
  }

  /**
   * The social trading entries are always hidden here.
   */
  public final void initDrawer() {
    findViewById(R.id.stub_drawer_overlay).setVisibility(View.VISIBLE);
    findViewById(R.id.icon_social_trading).setVisibility(View.GONE);
    findViewById(R.id.drawer_menu_social_trading).setVisibility(View.GONE);
    findViewById(R.id.divider_social_trading).setVisibility(View.GONE);
    drawerOverlay = (FrameLayout) findViewById(R.id.drawer_overlay);
    drawerView = (ScrollView) findViewById(R.id.drawer_view);
    drawerAccountTypeText = (TextView) findViewById(R.id.drawer_user_account_type);
    drawerUserName = (TextView) findViewById(R.id.drawer_user_name);
    withdrawalSubmenu = (LinearLayout) findViewById(R.id.drawer_withdrawal_submenu);
    withdrawalExpandArrow = (ImageView) findViewById(R.id.drawer_withdrawal_expand_arrow);
    ourAppsSubmenu = (LinearLayout) findViewById(R.id.drawer_our_apps_submenu);
    ourAppsExpandArrow = (ImageView) findViewById(R.id.drawer_our_apps_expand_arrow);
    rateAppDivider = findViewById(R.id.divider_5_rate_app);
    rateAppIcon = (ImageView) findViewById(R.id.icon_rate_app);
    rateAppText = (TextView) findViewById(R.id.drawer_menu_rate_app);
    drawerOverlay.setOnClickListener(this::onDrawerOverlayClick);
    updateAccountTypeLabel();
    findViewById(R.id.open_user_profile_click_area).setOnClickListener(this::onUserProfileAreaClick);
    drawerProfileText = (TextView) findViewById(R.id.drawer_menu_profile);
    drawerProfileText.setOnClickListener(this::onDrawerProfileClick);
    findViewById(R.id.close_drawer_icon).setOnClickListener(this::onCloseDrawerClick);
    findViewById(R.id.drawer_menu_trade_mode).setOnClickListener(this::onDrawerTradeModeClick);
    drawerLogoutText = (TextView) findViewById(R.id.drawer_menu_logout);
    drawerLogoutText.setOnClickListener(this::onLogoutClick);
    findViewById(R.id.drawer_menu_deposit).setOnClickListener(this::onDrawerDepositClick);
    findViewById(R.id.drawer_withdrawal_click_area).setOnClickListener(this::onWithdrawalExpandClick);
    findViewById(R.id.drawer_our_apps_click_area).setOnClickListener(this::onLayoutToggleClick);
    findViewById(R.id.drawer_our_apps_analytics).setOnClickListener(this::onAnalyticsClick);
    findViewById(R.id.drawer_our_apps_signals).setOnClickListener(this::onSignalsClick);
    findViewById(R.id.drawer_our_apps_strategies).setOnClickListener(this::onStrategiesClick);
    findViewById(R.id.drawer_submenu_withdrawal).setOnClickListener(this::onWithdrawalClick);
    findViewById(R.id.drawer_submenu_withdrawal_history).setOnClickListener(this::onWithdrawalHistoryClick);
    findViewById(R.id.drawer_menu_livechat).setOnClickListener(this::onLiveChatClick);
    findViewById(R.id.drawer_menu_support).setOnClickListener(this::onSupportClick);
    // Any stored "rate_app" value hides the entry, whatever its value. It is shown only while the
    // key is absent.
    if (!App.getPreferences().contains("rate_app")) {
      rateAppDivider.setVisibility(View.VISIBLE);
      rateAppIcon.setVisibility(View.VISIBLE);
      rateAppText.setVisibility(View.VISIBLE);
      rateAppText.setOnClickListener(this::onDrawerRateAppClick);
    } else {
      rateAppDivider.setVisibility(View.GONE);
      rateAppIcon.setVisibility(View.GONE);
      rateAppText.setVisibility(View.GONE);
    }
    userAvatar = (RoundImageView) findViewById(R.id.drawer_user_avatar);
    // String.valueOf turns a null avatar path into the text "null" instead of throwing.
    if (AppState.getInstance().profile != null) {
      Drawable drawable = ResourceCompat.getDrawable(this, R.drawable.user_default_avatar);
      Picasso.get()
              .load(ConfigRepository.getBaseUrl().concat(String.valueOf(AppState.getInstance().profile.avatarPath)))
              .placeholder(drawable)
              .error(drawable)
              .into(userAvatar);
    }
    screenRotateIcon = (ImageView) findViewById(R.id.screen_rotate_icon);
    screenRotateIcon.setImageDrawable(ResourceCompat.getDrawable(this,
            App.getPreferences().getBoolean("rotation", true) ? R.drawable.ic_screen_rotate_enabled
                    : R.drawable.ic_screen_rotate_disabled));
    screenRotateIcon.setOnClickListener(this::onRotationToggleClick);
    soundToggleIcon = (ImageView) findViewById(R.id.sound_toggle_icon);
    soundToggleIcon.setImageDrawable(ResourceCompat.getDrawable(this,
            AppState.getInstance().soundEnabled ? R.drawable.ic_sound_on : R.drawable.ic_sound_off));
    soundToggleIcon.setOnClickListener(this::onSoundToggleClick);
    findViewById(R.id.font_size_icon).setOnClickListener(this::onFontSizeClick);
    chartScrollIcon = (ImageView) findViewById(R.id.chart_scroll_icon);
    chartScrollIcon.setImageDrawable(ResourceCompat.getDrawable(this,
            AppState.getInstance().updateViewportEveryTick ? R.drawable.ic_chart_scroll_on_tick
                    : R.drawable.ic_chart_scroll_rare));
    chartScrollIcon.setOnClickListener(this::onScrollToggleClick);
  }

  /**
   * Runs only in trade mode 1. Without a server time the day-seconds are computed from 0.
   */
  public final void updateTradeTimer(boolean force) {
    if (AppState.getInstance().tradeMode != 1) return;
    long unixSeconds = this.serverTime != null ? this.serverTime.time / 1000 : 0;
    // The stored trade time only moves forward. It is raised to the current day-seconds and
    // persisted when it is behind.
    if (AppState.getInstance().quickTradeSeconds < TimeUtils.toDaySeconds(unixSeconds)) {
      AppState.getInstance().quickTradeSeconds = TimeUtils.toDaySeconds(unixSeconds);
      AnalyticsUtils.putLong("qt_time_seconds", AppState.getInstance().quickTradeSeconds);
    }
    long totalSeconds = AppState.getInstance().quickTradeSeconds;
    // For example, 45296 s gives 12, 34 and 56 and shows "12:34:56". Hours wrap at 24.
    final long hours = totalSeconds / 3600 % 24;
    final long minutes = totalSeconds % 3600 / 60;
    final long seconds = totalSeconds % 60;
    setTimerText((hours > 9 ? String.valueOf(hours) : "0" + hours)
            + ':'
            + (minutes > 9 ? (String.valueOf(minutes)) : "0" + minutes)
            + ':'
            + (seconds > 9 ? (String.valueOf(seconds)) : "0" + seconds));
  }

  /**
   * With no payload the previous authInfo is kept.
   */
  public final void socketOnAuthSuccess(Object... args) {
    Logger.debug("MainActivity", "socketOnAuthSuccess: " + (args.length > 0 ? args[0].toString() : ""));
    if (args.length > 0) {
      AppState.getInstance().authInfo = SocketParser.parse(args[0].toString());
    }
    // Resets the counter that socketOnAuthFail uses to decide when to drop the saved token.
    if (App.getPreferences().getInt("fail_auth", 0) != 0) {
      Logger.warn("TOKEN WAS INVALID, BUT NOW OK. TRY COUNT: " + App.getPreferences().getInt("fail_auth", -1));
      AnalyticsUtils.putInt("fail_auth", 0);
    }
    runOnUiThread(this::onAuthorized);
  }

  /**
   * Only the first call does anything. pingInProgress is never cleared here.
   */
  public final void startPolling() {
    if (this.pingInProgress) return;
    this.pingInProgress = true;
    // new Handler() needs a looper on the calling thread, so one is prepared if missing. The 30 s
    // reset is queued on that thread's looper. The socket connection itself runs on a new thread.
    if (Looper.myLooper() == null) Looper.prepare();
    final Handler handler = new Handler();
    handler.postDelayed(this::resetPingInProgress, 30000L);
    new Thread(() -> pingServers(handler))
            .start();
  }

  /**
   * The indicator is bound to the candle series before its data ids and line series are read
   * below. The renderable is built on the calling thread but attached on the UI thread.
   */
  public final void initAtr(IndicatorHolder indicator) {
    indicator.attachCandles(candleSeries);
    LineRenderable line = (LineRenderable) chartBuilder.newLineSeries()
            .withXAxisId(indicator.pane.xAxisId)
            .withYAxisId(indicator.pane.yAxisId)
            .withDataSeries(indicator.pane.dataSeries)
            .build();
    line.setStrokeStyle(chartBuilder.newPen()
            .withColor(indicator.config.color)
            .withAntiAliasing(true)
            .withThickness(1.0f)
            .build());
    runOnUiThread(() -> attachSeries(indicator, line));
  }

  /**
   * Showing the button also resets its icon and label colour.
   */
  public final void updateTimeframeButton(boolean hidden) {
    if (hidden) {
      menuTimeframeBox.setVisibility(View.GONE);
    } else {
      menuTimeframeBox.setVisibility(View.VISIBLE);
      menuTimeframeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_timeframe));
      menuTimeframeText.setTextColor(ResourceCompat.getColor(this, R.color.menu_light_white));
    }
  }

  /**
   * For a tournament account (type 2), only the tournament balance is replaced, and it takes the
   * parsed demo value. Live and demo are kept.
   */
  public final void handleBalanceUpdate(Object... args) {
    if (args.length > 0) {
      Balances balances = SocketParser.parseBalances(args[0].toString());
      boolean isTournament = AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT;
      if (isTournament) {
        AppState.getInstance().balances.tournament = balances.demo;
      } else {
        AppState.getInstance().balances = balances;
      }
      runOnUiThread(this::updateBalanceLabel);
      // This check happens once, and only on a demo account. The flag stays set through updates on
      // other account types.
      if (firstBalanceUpdate && AppState.getInstance().user.type == TokenIsDemoPair.TYPE_REAL) {
        firstBalanceUpdate = false;
        if (!isTournament && AppState.getInstance().balances.demo < AppState.getInstance().limits.minDemoBalance) {
          runOnUiThread(MainActivity.this::offerLiveTrading);
        }
      }
      // With amount type 1 the trade amount follows the balance of the current account type. An
      // unknown type skips this step.
      if (App.getPreferences().getInt("trade_amount_type", 0) == 1) {
        double balance;
        String currency;
        switch (AppState.getInstance().user.type) {
          case 0:
            balance = balances.real;
            currency = "$";
            break;
          case 1:
            balance = balances.demo;
            currency = "$";
            break;
          case 2:
            balance = AppState.getInstance().balances.tournament;
            currency = "\u0554";
            break;
          default:
            return;
        }
        runOnUiThread(() -> applyTradeAmount(balance, currency));
      }
    }
  }

  /**
   * The account overlay is closed even when the selection turns out to be a no-op.
   */
  @Override
  public void onAssetSelected(Asset asset) {
    if (NetworkUtils.isVisible(accountOverlay)) {
      hideAccountOverlay(false);
    }
    // Reselecting the same asset on a tournament account does nothing further.
    if (AppState.getInstance().currentAsset != null
            && AppState.getInstance().currentAsset.id == asset.id
            && AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
      return;
    }
    AppState.getInstance().currentAsset = asset;
    AnalyticsUtils.post(new OrderSelectedEvent(asset));
    updateAssetHeader();
    // The header is updated before the chart reload.
    resetChart();
  }

  /**
   * Releases each indicator but leaves the list itself in place. A null or empty list is allowed.
   */
  public final void clearIndicators() {
    ArrayList<IndicatorHolder> list = this.indicators;
    if (list != null && !list.isEmpty()) {
      for (IndicatorHolder indicator : this.indicators) {
        indicator.release();
      }
    }
  }

  /**
   * Like initAtr, but adds a band with upper and lower edge strokes.
   */
  public final void initAdx(IndicatorHolder indicator) {
    indicator.attachCandles(candleSeries);
    LineRenderable line = (LineRenderable) chartBuilder.newLineSeries()
            .withXAxisId(indicator.pane.xAxisId)
            .withYAxisId(indicator.pane.yAxisId)
            .withDataSeries(indicator.pane.dataSeries)
            .build();
    line.setStrokeStyle(chartBuilder.newPen()
            .withColor(indicator.config.color)
            .withAntiAliasing(true)
            .withThickness(1.0f)
            .build());
    BandRenderable band = (BandRenderable) ((SeriesBuilder.BandBuilder) ((SeriesBuilder.BandBuilder) chartBuilder.newBandSeries()
            .withXAxisId(indicator.pane.xAxisId)
            .withYAxisId(indicator.pane.yAxisId)
            .withDataSeries(indicator.pane.bandDataSeries)
            .withStrokeStyle(chartBuilder.newPen()
                    .withColor(indicator.config.secondaryColor)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build()))
            .withStrokeY1Style(chartBuilder.newPen()
                    .withColor(indicator.config.color3)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build())
            .withOpacity(0.0d))
            .build();
    // The band fill is transparent and its opacity is 0, so only the two edge lines are visible.
    int color = ResourceCompat.getColor(this, R.color.transparent);
    band.setFillBrushStyle(new SolidBrush(color));
    band.setFillY1BrushStyle(new SolidBrush(color));
    runOnUiThread(() -> attachSeriesPair(indicator, line, band));
  }

    /**
     * Every button is reset to the unselected colour first, so only one stays highlighted. Case
     * values are seconds, with 86400 being one day. Timeframe 1, or any value not listed, leaves
     * no button selected.
     */
    public final void updateTimeframeButtons() {
        int defaultBg = getResources().getColor(R.color.chart_style_unselected_bg);
        timeframe5sButton.setBackgroundColor(defaultBg);
        timeframe10sButton.setBackgroundColor(defaultBg);
        timeframe15sButton.setBackgroundColor(defaultBg);
        timeframe30sButton.setBackgroundColor(defaultBg);
        timeframe1mButton.setBackgroundColor(defaultBg);
        timeframe2mButton.setBackgroundColor(defaultBg);
        timeframe3mButton.setBackgroundColor(defaultBg);
        timeframe5mButton.setBackgroundColor(defaultBg);
        timeframe10mButton.setBackgroundColor(defaultBg);
        timeframe15mButton.setBackgroundColor(defaultBg);
        timeframe30mButton.setBackgroundColor(defaultBg);
        timeframe1hButton.setBackgroundColor(defaultBg);
        timeframe4hButton.setBackgroundColor(defaultBg);
        timeframe1dButton.setBackgroundColor(defaultBg);

        switch (chartTimeframe) {
            case 5:    timeframe5sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 10:   timeframe10sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 15:   timeframe15sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 30:   timeframe30sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 60:   timeframe1mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 120:  timeframe2mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 180:  timeframe3mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 300:  timeframe5mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 600:  timeframe10mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 900:  timeframe15mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 1800: timeframe30mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 3600: timeframe1hButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 14400: timeframe4hButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 86400: timeframe1dButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
        }
    }

    /**
     * Parsing happens on the calling thread and only the toast is posted to the UI thread. Nothing
     * is shown when the parser returns null.
     */
    public final void onCancelOrderFailed(Object... args) {
        final String errorMessage = SocketParser.parseMessage(args[0].toString());
        if (errorMessage != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(errorMessage);
                }
            });
    }

    public final void clearIndicatorSeries() {
        if (indicators != null && !indicators.isEmpty()) {
            for (IndicatorHolder indicator : indicators) {
                if (indicator.pane.surface.getRenderableSeries() != null)
                    indicator.pane.surface.getRenderableSeries().clear();
            }
        }
    }

    /**
     * Chart types 0 and 1 follow priceSeries, and types 2 to 4 follow candleSeries. Any other type
     * is logged and nothing is added. Series are built on the calling thread and only added to the
     * chart on the UI thread.
     */
    public final void initBollingerBands(final IndicatorHolder indicator) {
        LineRenderable mainLine;
        switch (chartType) {
            case 0:
            case 1:
                indicator.attachLine(priceSeries);
                // Line charts get a 160 ms animated series.
                mainLine = new AnimatedLineSeries(160L);
                mainLine.setXAxisId(indicator.pane.xAxisId);
                mainLine.setYAxisId(indicator.pane.yAxisId);
                mainLine.setDataSeries(indicator.pane.dataSeries);
                break;
            case 2:
            case 3:
            case 4:
                indicator.attachCandles(candleSeries);
                mainLine = (LineRenderable) chartBuilder.newLineSeries()
                        .withXAxisId(indicator.pane.xAxisId)
                        .withYAxisId(indicator.pane.yAxisId)
                        .withDataSeries(indicator.pane.dataSeries)
                        .build();
                break;
            default:
                Logger.logException(new IllegalStateException("initBollingerBands Unexpected value: " + chartType));
                return;
        }

        mainLine.setStrokeStyle(chartBuilder.newPen().withColor(indicator.config.secondaryColor).withAntiAliasing(true).withThickness(1.0f).build());

        final BandRenderable bandFill = (BandRenderable) ((SeriesBuilder.BandBuilder) ((SeriesBuilder.BandBuilder) chartBuilder.newBandSeries()
                .withXAxisId(indicator.pane.xAxisId)
                .withYAxisId(indicator.pane.yAxisId)
                .withDataSeries(indicator.pane.bandDataSeries)
                .withStrokeStyle(chartBuilder.newPen().withColor(indicator.config.color).withAntiAliasing(true).withThickness(1.0f).build()))
                .withStrokeY1Style(chartBuilder.newPen().withColor(indicator.config.color).withAntiAliasing(true).withThickness(1.0f).build())
                .withZeroLine(0.0))
                .build();

        // Both band fills share one colour derived from secondaryColor.
        int fillColor = ColorUtil.withAlpha(indicator.config.secondaryColor, 30);
        bandFill.setFillBrushStyle(new SolidBrush(fillColor));
        bandFill.setFillY1BrushStyle(new SolidBrush(fillColor));

        final LineRenderable finalMainLine = mainLine;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addPairedSeries(finalMainLine, bandFill);
            }
        });
    }

    /**
     * Non-forced refresh: redraws from current state without recomputing the amount from a
     * percent.
     */
    public final void resetTradeAmount() {
        setupTradeAmount(false);
    }

    /**
     * The currency symbol is chosen before posting. Account type 2 gets its own prefix and every
     * other type gets "$".
     */
    public final void onCancelOrderSuccess(Object... args) {
        final RefundResult refundInfo = SocketParser.parseRefund(args[0].toString());
        if (refundInfo != null) {
            final String orderId = refundInfo.getOrderId();
            final String currencySymbol = AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT ? "\u0554" : "$";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onOrderRefunded(currencySymbol, refundInfo, orderId);
                }
            });
        }
    }

    /**
     * Slides the scroll view left by its own width. fillAfter keeps it there after the animation
     * ends. With duration 0 the listener still runs, so the flags are reset either way.
     * drawerOverlay is hidden at once, not at the end of the animation.
     */
    public final void hideSideMenu(boolean animated) {
        Animation translateAnim = new TranslateAnimation(0.0f, -drawerView.getWidth(), 0.0f, 0.0f);
        if (animated) translateAnim.setDuration(200L);
        else translateAnim.setDuration(0L);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                MainActivity.applyHideTopMenu(MainActivity.this, false);
                MainActivity.applyHideBottomMenu(MainActivity.this, false);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        translateAnim.setFillAfter(true);
        drawerView.startAnimation(translateAnim);
        ViewFader.hide(drawerOverlay, true);
    }

    /**
     * Attaches to candleSeries whatever chartType is.
     */
    public final void initCci(final IndicatorHolder indicator) {
        indicator.attachCandles(candleSeries);
        final LineRenderable mainLine = (LineRenderable) chartBuilder.newLineSeries()
                .withXAxisId(indicator.pane.xAxisId)
                .withYAxisId(indicator.pane.yAxisId)
                .withDataSeries(indicator.pane.dataSeries)
                .build();
        mainLine.setStrokeStyle(chartBuilder.newPen().withColor(indicator.config.color).withAntiAliasing(true).withThickness(1.0f).build());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachSeries(indicator, mainLine);
            }
        });
    }

    /**
     * Preference trade_amount_type 0 is fixed-amount mode and any other value is percent mode.
     * Without force, amount mode only redraws the stored tradeAmount. An unknown account type
     * returns before anything is shown.
     */
    public final void setupTradeAmount(boolean force) {
        Logger.debug("setupTradeAmount " + (AppState.getInstance().balances != null));

        if (App.getPreferences().getInt("trade_amount_type", 0) == 0) {
            if (force && AppState.getInstance().balances != null) {
                double tradeValue;
                switch (AppState.getInstance().user.type) {
                    case 0: tradeValue = AppState.getInstance().balances.real; break;
                    case 1: tradeValue = AppState.getInstance().balances.demo; break;
                    case 2: tradeValue = AppState.getInstance().balances.tournament; break;
                    default: return;
                }
                // Amount is balance times percent over 100, clamped. For example, 1000 at 5% gives
                // 50, and if max is 30 the result is 30. Max is applied before min, so min wins if
                // the limits cross. A null or non-positive percent keeps the old tradeAmount.
                if (percentSetting != null && percentSetting.percent != null && percentSetting.percent > 0.0) {
                    double amount = tradeValue * percentSetting.percent / 100.0;
                    if (amount > AppState.getInstance().amountLimits.max) amount = AppState.getInstance().amountLimits.max;
                    if (amount < AppState.getInstance().amountLimits.min) amount = AppState.getInstance().amountLimits.min;
                    AppState.getInstance().tradeAmount = amount;
                    AnalyticsUtils.putFloat("trade_amount", (float) amount);
                }
            }
            updateTradeAmountView(AppState.getInstance().tradeAmount);
        } else if (AppState.getInstance().balances != null) {
            double tradeValue;
            String prefix = "$";
            switch (AppState.getInstance().user.type) {
                case 0: tradeValue = AppState.getInstance().balances.real; break;
                case 1: tradeValue = AppState.getInstance().balances.demo; break;
                case 2: tradeValue = AppState.getInstance().balances.tournament; prefix = "\u0554"; break;
                default: return;
            }
            double percentValue;
            // Converts the current amount back into a percent, for example 25 of 500 gives 5. The
            // tradeValue > 0 check avoids dividing by zero. Otherwise the saved percent is used,
            // defaulting to 1.
            if (force && tradeValue > 0.0)
                percentValue = (AppState.getInstance().tradeAmount / tradeValue) * 100.0;
            else
                percentValue = App.getPreferences().getFloat("percent_trade_amount", 1.0f);
            setTradeAmountPercent(tradeValue, percentValue, prefix);
        }
    }

    public final void onCancelSettings(Object... args) {
        AppState.getInstance().cancelSettings = SocketParser.parseSettings(args[0].toString());
    }

    /**
     * Returns early when the menu is not visible, so the end listener cannot run twice for one
     * close. Shrinks from ourAppsSubmenuHeight to 0 and marks the layout GONE only when the animation
     * ends.
     */
    public final void hideBottomMenu(boolean animated) {
        if (!NetworkUtils.isVisible(ourAppsSubmenu)) return;

        ourAppsExpandArrow.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.arrow_down_menu_light_white));
        Animation heightAnim = new HeightAnimation(ourAppsSubmenu, ourAppsSubmenuHeight, 0);
        if (animated) heightAnim.setDuration(280L);
        else heightAnim.setDuration(0L);

        heightAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                MainActivity.getOurAppsSubmenu(MainActivity.this).setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        ourAppsSubmenu.startAnimation(heightAnim);
    }

    /**
     * Candle types draw the series as a digital (stepped) line, while line types use the animated
     * series. Any other chartType attaches and adds nothing, without logging.
     */
    public final void initMovingAverage(IndicatorHolder indicator) {
        switch (chartType) {
            case 0:
            case 1: {
                indicator.attachLine(priceSeries);
                final LineRenderable histogramSeries = new AnimatedLineSeries(160L);
                histogramSeries.setXAxisId(indicator.pane.xAxisId);
                histogramSeries.setYAxisId(indicator.pane.yAxisId);
                histogramSeries.setDataSeries(indicator.pane.dataSeries);
                histogramSeries.setStrokeStyle(chartBuilder.newPen().withColor(indicator.config.color).withAntiAliasing(true).withThickness(1.0f).build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addLineIndicatorSeries(histogramSeries);
                    }
                });
                break;
            }
            case 2:
            case 3:
            case 4: {
                indicator.attachCandles(candleSeries);
                final LineRenderable histogramSeries = (LineRenderable) chartBuilder.newLineSeries()
                        .withXAxisId(indicator.pane.xAxisId)
                        .withYAxisId(indicator.pane.yAxisId)
                        .withDataSeries(indicator.pane.dataSeries)
                        .build();
                histogramSeries.setDigitalLine(true);
                histogramSeries.setStrokeStyle(chartBuilder.newPen().withColor(indicator.config.color).withAntiAliasing(true).withThickness(1.0f).build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addLineIndicatorSeries(histogramSeries);
                    }
                });
                break;
            }
        }
    }

    /**
     * Always shows "$". The percent path passes its own prefix through setTradeAmountPercent.
     */
    public final void updateTradeAmountView(double amount) {
        updateAmountInput((float) amount);
        tradeAmountTitle.setText(getString(R.string.amount));
        tradeAmountTypeButton.setText("$");
    }

    public final void onHistoryLoadSuccess(Object... args) {
        // On the first load no asset may be chosen yet, so the saved one is used.
        if (AppState.getInstance().currentAsset == null) {
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
        }
        // Drops the annotations returned for this symbol, account type and tournament before the
        // stored trade annotations are refreshed and added back.
        if (AppState.getInstance().currentAsset != null)
            chartSurface.getAnnotations().removeAll(collectAnnotationsExcept(AppState.getInstance().currentAsset.symbol, AppState.getInstance().user.type, AppState.getInstance().tournament));

        if (!AppState.getInstance().tradeAnnotations.isEmpty()) {
            for (TradeAnnotation annotation : AppState.getInstance().tradeAnnotations) {
                annotation.refresh();
                chartSurface.getAnnotations().add(annotation);
            }
        }
        // historyLoaded is cleared before parsing, so any failed parse below leaves it false. One
        // historyRetryCount serves both branches, and a success in either branch resets it to 0.
        // Each fallback switches to the other chart kind with the count at 2, so a failure there
        // takes the final else. That gives at most three requests (first, retry, fallback) before
        // logout(). Without an asset there is nothing to match the history against.
        if (args.length > 0 && AppState.getInstance().currentAsset != null) {
            historyLoaded = false;
            // A timeframe of 1 selects line history. Every other value is parsed as candles.
            if (chartTimeframe == 1) {
                LineHistory lineHistory = SocketParser.parseLineHistory(args[0].toString(), AppState.getInstance().currentAsset.symbol, chartTimeframe);
                if (lineHistory != null && lineHistory.values.size() > 0) {
                    priceSeries.clear();
                    priceSeries.append(lineHistory.dates, lineHistory.values);
                    historyLoaded = true;
                    historyRetryCount = 0;
                } else {
                    Logger.error("socketOnHistoryOnConnect, line history: sockedHistoryLoadFails: " + historyRetryCount + ", symbol: "
                            + AppState.getInstance().currentAsset.symbol + " tf: " + chartTimeframe + ", data: " + args[0].toString());
                    Logger.log("MainActivity", "socketOnHistoryOnConnect, line history: sockedHistoryLoadFails: " + historyRetryCount + ", symbol: "
                            + AppState.getInstance().currentAsset.symbol + " tf: " + chartTimeframe + ", data: " + args[0].toString());
                    // Retry once, then fall back to 5s candles, then give up
                    if (historyRetryCount < 1) {
                        historyRetryCount++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHistory();
                            }
                        });
                    } else if (historyRetryCount < 2) {
                        historyRetryCount++;
                        AnalyticsUtils.putInt("ch_tf", 5);
                        AnalyticsUtils.putInt("ch_st", 2);
                        chartTimeframe = 5;
                        chartType = 2;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAll();
                            }
                        });
                    } else {
                        historyRetryCount = 0;
                        logout();
                    }
                }
            } else {
                // chartType 4 is the only type that passes true as the last parser argument. An
                // empty list counts as a failure just like a null result.
                candleHistory = SocketParser.parseCandleHistory(args[0].toString(), AppState.getInstance().currentAsset.symbol, chartTimeframe, chartType == 4);
                if (candleHistory != null && candleHistory.dates.size() > 0) {
                    historyLoaded = true;
                    historyRetryCount = 0;
                } else {
                    Logger.error("socketOnHistoryOnConnect, candle history: sockedHistoryLoadFails: " + historyRetryCount + ", symbol: "
                            + AppState.getInstance().currentAsset.symbol + " tf: " + chartTimeframe + ", data: " + args[0].toString());
                    // Retry once, then fall back to the line chart, then give up
                    if (historyRetryCount < 1) {
                        historyRetryCount++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHistory();
                            }
                        });
                    } else if (historyRetryCount < 2) {
                        historyRetryCount++;
                        AnalyticsUtils.putInt("ch_tf", 1);
                        AnalyticsUtils.putInt("ch_st", 1);
                        chartTimeframe = 1;
                        chartType = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAll();
                            }
                        });
                    } else {
                        historyRetryCount = 0;
                        logout();
                    }
                }
            }
        }
    }

    /**
     * Same pattern as hideBottomMenu, using withdrawalSubmenuHeight as the starting height.
     */
    public final void hideTopMenu(boolean animated) {
        if (!NetworkUtils.isVisible(withdrawalSubmenu)) return;

        withdrawalExpandArrow.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.arrow_down_menu_light_white));
        Animation heightAnim = new HeightAnimation(withdrawalSubmenu, withdrawalSubmenuHeight, 0);
        if (animated) heightAnim.setDuration(280L);
        else heightAnim.setDuration(0L);

        heightAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                MainActivity.getWithdrawalSubmenu(MainActivity.this).setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        withdrawalSubmenu.startAnimation(heightAnim);
    }

    /**
     * Unlike the other indicator setups, an unknown chartType still builds and adds both series,
     * only without attaching a source.
     */
    public final void initMacd(final IndicatorHolder indicator) {
        switch (chartType) {
            case 0:
            case 1:
                indicator.attachLine(priceSeries);
                break;
            case 2:
            case 3:
            case 4:
                indicator.attachCandles(candleSeries);
                break;
        }

        final MountainSeries envelopeLine = (MountainSeries) ((SeriesBuilder.MountainBuilder) ((SeriesBuilder.MountainBuilder) chartBuilder.newMountainSeries()
                .withXAxisId(indicator.pane.xAxisId)
                .withYAxisId(indicator.pane.yAxisId)
                .withDataSeries(indicator.pane.dataSeries)
                .withAreaFillColor(indicator.config.color3)
                .withStrokeColor(indicator.config.color3))
                .withZeroLine(0.0))
                .build();

        final BandRenderable bandFill = (BandRenderable) ((SeriesBuilder.BandBuilder) ((SeriesBuilder.BandBuilder) chartBuilder.newBandSeries()
                .withXAxisId(indicator.pane.xAxisId)
                .withYAxisId(indicator.pane.yAxisId)
                .withDataSeries(indicator.pane.bandDataSeries)
                .withStrokeStyle(chartBuilder.newPen().withColor(indicator.config.color).withAntiAliasing(true).withThickness(1.0f).build()))
                .withStrokeY1Style(chartBuilder.newPen().withColor(indicator.config.secondaryColor).withAntiAliasing(true).withThickness(1.0f).build())
                .withZeroLine(0.0))
                .build();
        // Band fills are transparent, so only the two band strokes show. The area fill comes from
        // the mountain series.
        int transparentColor = ResourceCompat.getColor(this, R.color.transparent);
        bandFill.setFillBrushStyle(new SolidBrush(transparentColor));
        bandFill.setFillY1BrushStyle(new SolidBrush(transparentColor));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachSeriesPair(indicator, envelopeLine, bandFill);
            }
        });
    }

    /**
     * Rounds to two decimals, for example 7.456 becomes 745.6, then 746, then 7.46. An in-range
     * value is stored only when forceUpdate is set. A clamp to min or max always stores it.
     */
    public final void setTradeAmount(double amount, boolean forceUpdate) {
        double roundedAmount = Math.round(amount * 100.0) / 100.0;
        if (roundedAmount < AppState.getInstance().amountLimits.min) {
            roundedAmount = AppState.getInstance().amountLimits.min;
            forceUpdate = true;
        } else if (roundedAmount > AppState.getInstance().amountLimits.max) {
            roundedAmount = AppState.getInstance().amountLimits.max;
            forceUpdate = true;
        }
        if (forceUpdate) {
            AppState.getInstance().tradeAmount = roundedAmount;
            AnalyticsUtils.putFloat("trade_amount", (float) roundedAmount);
        }
        // The view and the per-asset amount get the rounded value even when tradeAmount is not
        // changed.
        updateTradeAmountView(roundedAmount);
        if (AppState.getInstance().currentAsset != null)
            updateAssetTradeAmount(AppState.getInstance().currentAsset.id, (float) roundedAmount);
    }

    public final void onMarketForecast(Object... args) {
        final Double upPercent = SocketParser.parseForecast(args[0].toString());
        if (upPercent != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showForecast(upPercent);
                }
            });
    }

    /**
     * In trade time mode 1 the value is kept as a duration in seconds for quick trades. Otherwise
     * it is server time and is converted to milliseconds for lastServerTime.
     */
    @Override
    public void onTimeReceived(long secondsSinceStart) {
        if (AppState.getInstance().tradeMode == 1) {
            AnalyticsUtils.putLong("qt_time_seconds", secondsSinceStart);
            AppState.getInstance().quickTradeSeconds = secondsSinceStart;
            refreshTradeTimer();
        } else {
            lastServerTime = secondsSinceStart * 1000L;
            resetChartPanels();
            updateCurrentTime(true);
        }
    }

    /**
     * Account types map as in setupTradeAmount: 0 uses the real balance, 1 the demo and 2 the
     * tournament. Type 2 applies the fixed amount only while a tournament is active. A null
     * account does nothing after panels close.
     */
    public void applyTradeSettings() {
        dismissOverlays(false);
        if (AppState.getInstance().user != null) {
            switch (AppState.getInstance().user.type) {
                case 0:
                    openDepositPage();
                    break;
                case 1:
                    showDepositDemoOverlay(false);
                    break;
                case 2:
                    if (AppState.getInstance().tournament != null)
                        setTradeAmount(AppState.getInstance().tournament.fixedAmount, true);
                    break;
            }
        }
    }

    /**
     * Types 0 and 1 draw the indicator as a scatter over the price line. Types 2 to 4 draw it over
     * the candles.
     */
    public final void initRsi(IndicatorHolder indicator) {
        LineRenderable marker = null;
        if (chartType == 0 || chartType == 1) {
            indicator.attachLine(priceSeries);
            marker = new AnimatedLineSeries(160L);
            marker.setXAxisId(indicator.pane.xAxisId);
            marker.setYAxisId(indicator.pane.yAxisId);
            marker.setDataSeries(indicator.pane.dataSeries);
        } else if (chartType == 2 || chartType == 3 || chartType == 4) {
            indicator.attachCandles(candleSeries);
            marker = (LineRenderable) chartBuilder.newLineSeries()
                    .withXAxisId(indicator.pane.xAxisId)
                    .withYAxisId(indicator.pane.yAxisId)
                    .withDataSeries(indicator.pane.dataSeries)
                    .build();
        }
        marker.setStrokeStyle(chartBuilder.newPen()
                .withColor(indicator.config.color)
                .withAntiAliasing(true)
                .withThickness(1.0f)
                .build());
        int overbought = indicator.config.overbought;
        int oversold = indicator.config.oversold;
        Axis yAxis = (Axis) indicator.pane.surface.getYAxes().getAxisById(indicator.pane.yAxisId);
        // Showing either level fixes the indicator axis to 0..100 with auto-range off. Otherwise
        // the axis auto-ranges. A level of 0 or below is never drawn.
        if ((overbought > 0 && indicator.config.showUpperLevel)
                || (oversold > 0 && indicator.config.showLowerLevel)) {
            // Level lines are drawn on a fixed 0..100 scale
            yAxis.setAutoRange(AutoRange.Never);
            yAxis.setVisibleRange(new DoubleRange(0d, 100d));
            yAxis.setVisibleRangeLimit(new DoubleRange(0d, 100d));
            if (overbought > 0 && indicator.config.showUpperLevel) {
                HorizontalLineAnnotation overboughtLine = (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -16727425)
                        .withIsEditable(false)
                        .withXAxisId(indicator.pane.xAxisId)
                        .withYAxisId(indicator.pane.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withYValue(overbought)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(overbought))
                        .build();
                indicator.pane.surface.getAnnotations().add(overboughtLine);
            }
            if (oversold > 0 && indicator.config.showLowerLevel) {
                HorizontalLineAnnotation oversoldLine = (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -792260)
                        .withIsEditable(false)
                        .withXAxisId(indicator.pane.xAxisId)
                        .withYAxisId(indicator.pane.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withYValue(oversold)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(oversold))
                        .build();
                indicator.pane.surface.getAnnotations().add(oversoldLine);
            }
        } else {
            yAxis.setAutoRange(AutoRange.Always);
        }
        // A separate final copy is needed because the lambda may only capture effectively final
        // locals.
        LineRenderable finalMarker = marker;
        runOnUiThread(() -> attachSeries(indicator, finalMarker));
    }

    public final void setupTradeAmountDollarUI(String text) {
        tradeAmountTitle.setText(getString(R.string.amount));
        tradeAmountTypeButton.setText("$");
        // If both parses fail, the amount falls back to the minimum trade limit.
        float amount = AppState.getInstance().amountLimits.min;
        try {
            amount = Float.parseFloat(text);
        } catch (Exception e) {
            Logger.log("setupTradeAmountDollarUI parseFloat error: " + text);
            // The second attempt swaps a comma for a dot, so "12,5" parses as 12.5.
            String dotted = text.replace(",", ".");
            try {
                amount = Float.parseFloat(dotted);
            } catch (Exception e2) {
                Logger.log("setupTradeAmountDollarUI parseFloat error: " + dotted);
            }
        }
        setTradeAmount(amount, true);
    }

    /**
     * Dispatches on the parsed reason, ignoring case. Unknown reasons show the generic error. A
     * call with no arguments does nothing.
     */
    public final void handleTradeError(Object... args) {
        if (args.length > 0) {
            String error = SocketParser.parseErrorReason(args[0].toString());
            if (error.equalsIgnoreCase("IncorrectExpTime")) {
                runOnUiThread(() -> {
                    showIncorrectExpirationToast();
                });
            } else if (error.equalsIgnoreCase("NotEnoughFunds")) {
                runOnUiThread(() -> {
                    updateLowBalanceOverlay();
                });
            } else {
                runOnUiThread(() -> {
                    showErrorToast();
                });
            }
        }
    }

    /**
     * The spinner is shown on the calling thread, and the trade list loads on a new thread.
     */
    public final void loadTournaments() {
        showTournamentsLoading();
        new Thread(() -> loadTournamentList()).start();
    }

    /**
     * Builds the same series as initRsi, but leaves the indicator axis and level lines
     * untouched.
     */
    public final void initMomentum(IndicatorHolder indicator) {
        LineRenderable marker = null;
        if (chartType != 0 && chartType != 1) {
            if (chartType == 2 || chartType == 3 || chartType == 4) {
                indicator.attachCandles(candleSeries);
                marker = (LineRenderable) chartBuilder.newLineSeries()
                        .withXAxisId(indicator.pane.xAxisId)
                        .withYAxisId(indicator.pane.yAxisId)
                        .withDataSeries(indicator.pane.dataSeries)
                        .build();
            }
        } else {
            indicator.attachLine(priceSeries);
            marker = new AnimatedLineSeries(160L);
            marker.setXAxisId(indicator.pane.xAxisId);
            marker.setYAxisId(indicator.pane.yAxisId);
            marker.setDataSeries(indicator.pane.dataSeries);
        }
        marker.setStrokeStyle(chartBuilder.newPen()
                .withColor(indicator.config.color)
                .withAntiAliasing(true)
                .withThickness(1.0f)
                .build());
        LineRenderable finalMarker = marker;
        runOnUiThread(() -> attachSeries(indicator, finalMarker));
    }

    public final void setupTradeAmountOnCloseKeyboard() {
        Logger.log("setupTradeAmountOnCloseKeyboard");
        SharedPreferences sharedPrefs = App.getPreferences();
        // Type 0 is a fixed amount; any other value is treated as a percentage.
        if (sharedPrefs.getInt("trade_amount_type", 0) == 0) {
            String amountText = tradeAmountInput.getText().toString();
            // The currency sign is cut off only when it follows at least one character. A leading
            // sign leaves the text unchanged.
            int signIndex = amountText.indexOf(AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT ? "\u0554" : "$");
            if (signIndex > 0) {
                amountText = amountText.substring(0, signIndex);
            }
            setupTradeAmountDollarUI(amountText);
            return;
        }
        String percentText = tradeAmountInput.getText().toString();
        int percentIndex = percentText.indexOf("%");
        if (percentIndex > 0) {
            percentText = percentText.substring(0, percentIndex);
        }
        // The percentage is stored only if one of the two parses succeeded. The amount is reset
        // either way.
        boolean parsed = true;
        float percent = 1.0f;
        try {
            percent = Float.parseFloat(percentText);
        } catch (Exception e) {
            Logger.log("setupTradeAmountOnCloseKeyboard parseFloat error: " + percentText);
            String dotted = percentText.replace(",", ".");
            try {
                percent = Float.parseFloat(dotted);
            } catch (Exception e2) {
                parsed = false;
                Logger.log("setupTradeAmountOnCloseKeyboard parseFloat error: " + dotted);
            }
        }
        if (parsed) {
            AnalyticsUtils.putFloat("percent_trade_amount", percent);
        }
        resetTradeAmount();
    }

    /**
     * The tournament id is passed only for account type 2 with an active tournament. If the order
     * cannot be parsed, nothing is drawn or recorded.
     */
    public final void addTradeAnnotation(Object... args) {
        if (args.length > 0) {
            OpenOrder openOrder;
            Integer tournamentId = null;
            if ((AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) && AppState.getInstance().tournament != null) {
                tournamentId = AppState.getInstance().tournament.id;
            }
            if ((openOrder = SocketParser.parseOpenOrder(args[0].toString(), tournamentId)) != null) {
                CustomAnnotation orderMarker = createOrderAnnotation(openOrder.direction);
                // Snap the open time to the start of its candle
                long x1 = chartTimeframe == 1 ? openOrder.openTime : openOrder.openTime - (openOrder.openTime % (chartTimeframe * 1000));
                orderMarker.setX1(x1);
                orderMarker.setY1(openOrder.openPrice);
                String currency = (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) ? "\u0554" : "$";
                ((TextView) orderMarker.findViewById(R.id.bet_value)).setText(currency + " " + String.format(Locale.US, "%.2f", openOrder.amount));
                CustomAnnotation flagMarker = createFlagAnnotation(openOrder.direction);
                flagMarker.setX1(openOrder.closeTime);
                flagMarker.setY1(openOrder.openPrice);
                // Direction 0 is drawn green and every other direction red.
                int color = openOrder.direction == 0 ? ResourceCompat.getColor(this, R.color.color_chart_annotation_green) : ResourceCompat.getColor(this, R.color.color_chart_annotation_red);
                LineAnnotation line = (LineAnnotation) chartBuilder.newLineAnnotation().withXAxisId("x_main").withYAxisId("y_main").withLineStyle(1).withStroke(1.0f, color).withIsEditable(false)
                        .withPosition(x1, openOrder.openPrice, openOrder.closeTime, openOrder.openPrice).build();
                // The record is kept in the list before the annotations are added to the surface.
                annotationList.add(new AnnotationInfo(openOrder.id, openOrder.accountType, openOrder.asset, openOrder.closeTime, openOrder.tournamentId, orderMarker, line, flagMarker));
                UpdateSuspender.using(chartSurface, () -> {
                    addOrderAnnotations(orderMarker, line, flagMarker);
                });
            }
        }
    }

    @Override
    public void onTick() {
        updateCurrentTime(false);
    }

    /**
     * Mode 2 takes the synced snapshot. Other modes add the offset, given in seconds, to server
     * time, so an offset of 3 adds 3000 ms. Without a stored tick, nothing moves.
     */
    public final void updateCurrentTime(boolean force) {
        boolean changed;
        SyncedTime syncedTime;
        if (serverTime == null) {
            return;
        }
        if (AppState.getInstance().tradeMode == 2) {
            syncedTime = getSyncedTime();
            lastViewportTime = syncedTime.timeMillis;
            changed = syncedTime.changed;
        } else {
            lastViewportTime = serverTime.time + ((long) AppState.getInstance().timeOffset * 1000L);
            changed = true;
        }
        // Skips the redraw unless the time changed, the update is forced, or a marker refresh is
        // pending. That pending flag is used up once.
        if (!changed && !force && !hasTradeMarkers) {
            return;
        }
        if (hasTradeMarkers) {
            hasTradeMarkers = false;
        }
        long time = lastViewportTime;
        closeAnnotation.setX1(time);
        bidAnnotation.setX1(time);
        if (indicators != null && !indicators.isEmpty()) {
            Iterator<IndicatorHolder> iterator = indicators.iterator();
            while (iterator.hasNext()) {
                IndicatorHolder indicator = iterator.next();
                if (indicator.config.showMarker) {
                    // A selected marker is deselected before being moved to the current time.
                    if (indicator.pane.marker.isSelected()) {
                        indicator.pane.marker.deselect();
                    }
                    indicator.pane.marker.setX1(time);
                }
            }
        }
    }

    public final void initEma(IndicatorHolder indicator) {
        LineRenderable marker = null;
        // Line charts hand the series to addLineIndicatorSeries, and candle charts to
        // addCandleIndicatorSeries. Only the candle series is set visible explicitly.
        if (chartType == 0 || chartType == 1) {
            indicator.attachLine(priceSeries);
            marker = new AnimatedLineSeries(160L);
            marker.setXAxisId(indicator.pane.xAxisId);
            marker.setYAxisId(indicator.pane.yAxisId);
            marker.setDataSeries(indicator.pane.dataSeries);
            marker.setStrokeStyle(chartBuilder.newPen()
                    .withColor(indicator.config.color)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build());

            LineRenderable finalMarker = marker;
            runOnUiThread(() -> addLineIndicatorSeries(finalMarker));
        } else if (chartType == 2 || chartType == 3 || chartType == 4) {
            indicator.attachCandles(candleSeries);
            marker = (LineRenderable) chartBuilder.newLineSeries()
                    .withXAxisId(indicator.pane.xAxisId)
                    .withYAxisId(indicator.pane.yAxisId)
                    .withDataSeries(indicator.pane.dataSeries)
                    .build();
            marker.setVisible(true);
            marker.setStrokeStyle(chartBuilder.newPen()
                    .withColor(indicator.config.color)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build());
            LineRenderable finalMarker = marker;
            runOnUiThread(() -> addLineIndicatorSeries(finalMarker));
        }
    }

    public final void setTradeAmountPercent(double balance, double percent, String currency) {
        // 0.01 is the lowest percentage kept, and 100 is the highest.
        double clampedPercent = 0.01f;
        if (percent > 100.0d) {
            percent = 100.0d;
        } else if (percent < 0.01f) {
            percent = 0.01f;
        }
        double amount = (balance * percent) / 100.0d;
        // Clamping the amount to the trade limits recomputes the percentage. With a balance of 50
        // and 1 %, the amount is 0.5. A minimum of 1 raises it to 1 and the percentage to 2.
        if (amount < AppState.getInstance().amountLimits.min) {
            amount = AppState.getInstance().amountLimits.min;
            percent = (amount / balance) * 100.0d;
        }
        if (amount > AppState.getInstance().amountLimits.max) {
            amount = AppState.getInstance().amountLimits.max;
            percent = (amount / balance) * 100.0d;
        }
        // The recomputed percentage is clamped again for display and storage, but the amount is
        // not. With a balance of 0.5 and a minimum of 1, the percentage stays 100 while the amount
        // stays 1.
        if (!(percent < 0.01f)) {
            clampedPercent = percent > 100.0d ? 100.0d : percent;
        }
        AnalyticsUtils.putFloat("percent_trade_amount", (float) clampedPercent);
        percentSetting = new PercentSetting(clampedPercent, amount);
        tradeAmountTitle.setText(getString(R.string.trade_noun) + " " + currency + String.format(Locale.US, "%.2f", amount));
        tradeAmountInput.setText(String.format(Locale.US, "%.2f %%", clampedPercent));
        tradeAmountTypeButton.setText("%");
        AppState.getInstance().tradeAmount = amount;
        float storedAmount = (float) amount;
        AnalyticsUtils.putFloat("trade_amount", storedAmount);
        if (AppState.getInstance().currentAsset != null) {
            updateAssetTradeAmount(AppState.getInstance().currentAsset.id, storedAmount);
        }
    }

    public final void handlePriceTick(Object... args) {
        if (args.length > 0) {
            if (AppState.getInstance().currentAsset == null) {
                AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
                if (AppState.getInstance().currentAsset == null) {
                    return;
                }
            }
            PriceTick tick = SocketParser.parsePriceTick(args[0].toString(), AppState.getInstance().currentAsset.symbol);
            if (tick.time != 0) {
                // Pings once at each whole minute of server time. lastPingMinute stops several
                // ticks in the same :00 second from pinging twice. For example, 120300 ms gives
                // 120 s, and 120 % 60 == 0.
                long seconds = tick.time / 1000;
                if (seconds % 60 == 0 && lastPingMinute != seconds) {
                    lastPingMinute = seconds;
                    pingServer();
                }
            }
            // endTime is in seconds and tick time in ms. Once the tournament has ended, the tick
            // is stored, the tournament token is dropped and auth is resent. No chart update
            // happens for this tick.
            if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null && AppState.getInstance().tournament.endTime * 1000 < tick.time) {
                serverTime = tick;
                AppState.getInstance().user.clearTournamentToken();
                sendAuth(AppState.getInstance().user.type);
                return;
            }

            // Ticks not newer than the last stored one are dropped, so a duplicate or late tick
            // never moves the chart backwards.
            if (serverTime != null && serverTime.time >= tick.time) {
                return;
            }

            serverTime = tick;
            // The start of the day the quick-trade time counts from (TimeUtils.toDaySeconds).
            serverTimeInfo = new ServerTimeInfo();
            serverTimeInfo.offset = (tick.time / 1000 - TimeUtils.toDaySeconds(tick.time / 1000)) * 1000;
            if (seriesManager != null) {
                runOnUiThread(() -> updateSeriesTime());
            }

            // The first tick after history loads triggers one full chart update instead of an
            // append. Clearing awaitingFirstTick makes this happen only once.
            if (awaitingFirstTick && historyLoaded) {
                awaitingFirstTick = false;
                runOnUiThread(() -> updateChart());
                return;
            }
            if (historyLoaded) {
                if (chartSurface.getXAxes().getAxisById("x_main") == null) {
                    return;
                }
                // The old and new prices are copied into locals so the UI-thread callback sees
                // this tick's values even if lastPrice changes before it runs.
                double prevLastPrice = lastPrice;
                double newPrice = serverTime.price;
                runOnUiThread(() -> onPriceUpdate(prevLastPrice, newPrice));
                // lastPrice moves only on a change larger than 1e-7, so float noise does not count
                // as a price change.
                if (Math.abs(serverTime.price - lastPrice) > 1e-07d) {
                    lastPrice = serverTime.price;
                }
                if (chartTimeframe == 1) {
                    if (!priceSeries.hasData()) {
                        return;
                    }
                    priceSeries.append(new Date(serverTime.time), serverTime.price);
                    if (!annotationsEnabled) {
                        // Unless annotations are enabled, the oldest point is dropped for each one
                        // appended, so the series length stays the same.
                        priceSeries.removeAt(0);
                    }
                    refreshSeries();

                    if (chartReady) {
                        if (isNowInVisibleRange()) {
                            scrollChartByOffset(1);
                        } else {
                            blinkingPoint.setX1(new Date(serverTime.time));
                            blinkingPoint.setY1(serverTime.price);
                            horizontalLine.setY1(serverTime.price);
                        }
                    }
                } else {
                    if (!candleSeries.hasData()) {
                        return;
                    }
                    // addTick takes the candle length in ms and returns true when this tick opened
                    // a new candle.
                    boolean newCandle = candleHistory.addTick(new Date(serverTime.time), serverTime.price, ((long) chartTimeframe) * 1000L, chartType == 4);
                    int lastIndex = candleHistory.dates.size() - 1;
                    // A size of -1 means the candle history is empty, so there is no last candle
                    // to label.
                    if (lastIndex == -1) {
                        return;
                    }
                    horizontalLine.setY1(serverTime.price);
                    if (countdownVisible) {
                        // Time left until the current candle closes, as [h:]mm:ss
                        int secondsLeft = (int) (chartTimeframe - (serverTime.time / 1000 - ServerTimeUtils.getInstance().getTimeShift()) % chartTimeframe);
                        int hours = secondsLeft / 3600;
                        int minutes = secondsLeft % 3600 / 60;
                        int seconds = secondsLeft % 60;
                        String countdown = new StringBuilder()
                                .append(hours > 0 ? hours + ":" : "")
                                .append(minutes > 9 ? String.valueOf(minutes) : "0" + minutes)
                                .append(':')
                                .append(seconds > 9 ? String.valueOf(seconds) : "0" + seconds)
                                .toString();
                        bottomLabel.setText(countdown);
                        bottomLabel.setX1(candleHistory.dates.getDate(lastIndex));
                        bottomLabel.setY1(serverTime.price);
                    }
                    blinkingPoint.setX1(candleHistory.dates.getDate(lastIndex));
                    blinkingPoint.setY1(serverTime.price);
                    // An empty candle series has no last bar to append to or update.
                    if (candleSeries.getCount() == 0) {
                        return;
                    }
                    if (newCandle) {
                        int candleIndex = candleHistory.dates.size() - 1;
                        candleSeries.append(candleHistory.dates.getDate(candleIndex), candleHistory.opens.get(candleIndex), candleHistory.highs.get(candleIndex), candleHistory.lows.get(candleIndex), candleHistory.closes.get(candleIndex));
                        if (!annotationsEnabled) {
                            candleSeries.removeAt(0);
                        }

                        if (chartReady) {
                            scrollChartByOffset(chartTimeframe);
                        }
                    } else {
                        int candleIndex = candleHistory.dates.size() - 1;
                        // The tick belongs to the open candle, so the last bar is overwritten in
                        // place and no bar is added.
                        candleSeries.update(candleSeries.getCount() - 1, candleHistory.opens.get(candleIndex), candleHistory.highs.get(candleIndex), candleHistory.lows.get(candleIndex), candleHistory.closes.get(candleIndex));
                    }
                    // Indicators are refreshed only once the series holds more than 35 candles,
                    // on the UI thread, since a new candle rebuilds their views.
                    if (candleSeries.getCount() > 35) {
                        runOnUiThread(() -> refreshIndicators(newCandle));
                    }
                }
                // The expiry check runs only while the chart container is shown and no history
                // retry is in progress.
                if (NetworkUtils.isVisible(tradeHistoryOverlay) && historyRetryCount == 0) {
                    if (openOrdersAdapter != null && openOrders != null && !openOrders.isEmpty() && serverTime != null) {
                        long nowSeconds = serverTime.time / 1000;

                        // Visible while at least one open order can still be doubled
                        int visibility = View.INVISIBLE;

                        for (OpenOrder order : openOrders) {
                            long openSeconds = order.openTime / 1000;
                            long closeSeconds = order.closeTime / 1000;
                            // Only orders with more than the minimum number of seconds left are
                            // considered. An asset with a count of 0, or a duration with no step
                            // entry, never counts.
                            if (closeSeconds - nowSeconds > AppState.getInstance().cancelSettings.getMinSecondsLeft()) {
                                int count = ExpirationTable.getInstance().getCount(order.asset);
                                if (count != 0) {
                                    // Rounds the order length, less 30 s, up to whole minutes. A
                                    // 90 s order gives ceil(60 / 60) * 60 = 60. A 95 s order gives
                                    // ceil(65 / 60) * 60 = 120. The int cast binds before the
                                    // multiplication by 60.
                                    int duration = (int) Math.ceil(((closeSeconds - openSeconds) - 30) / 60.0) * 60;
                                    Double step = (Double) AppState.getInstance().cancelSettings.getStepDurations().get(duration);
                                    if (step != null) {
                                        // Steps still available are count, minus the reserved
                                        // count, minus the steps already used. With count 5,
                                        // reserved 1, 100 s elapsed and a 30 s step: 5 - 1 -
                                        // ceil(3.33) = 0, so this order does not make the control
                                        // visible.
                                        if (count - AppState.getInstance().cancelSettings.getReservedCount() - (int) Math.ceil((nowSeconds - openSeconds) / step) > 0) {
                                            visibility = View.VISIBLE;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // When no order qualifies, cancel mode is switched off together with
                        // hiding the control.
                        if (visibility == View.INVISIBLE) {
                            isCancelMode = false;
                        }

                        int finalVisibility = visibility;
                        runOnUiThread(() -> setEmptyListVisibility(finalVisibility));
                    }
                }
                // The refresh flag is cleared before acting on it, so each request is handled
                // once.
                if (AppState.getInstance().refreshPending) {
                    AppState.getInstance().refreshPending = false;
                    refreshAfterStateChange();
                }
            }
        }
    }

    /**
     * Nothing runs while the chart is updating or the price series is not ready. A pending reset
     * takes precedence over indicator updates, and frozen indicators are left as they are.
     */
    public final void refreshSeries() {
        if (!chartState.updating && priceSeries != null && priceSeries.hasData()) {
            if (chartState.refreshPending) {
                runOnUiThread(() -> runPendingIndicatorRefresh());
            } else if (indicators != null && !indicators.isEmpty()) {
                for (IndicatorHolder indicator : indicators) {
                    if (!indicator.config.frozen) {
                        indicator.update(priceSeries, annotationsEnabled);
                    }
                }
            }
        }
    }

    public final void initStochastic(IndicatorHolder item) {
        item.attachCandles(candleSeries);
        BandRenderable band = chartBuilder.newBandSeries()
                .withXAxisId(item.pane.xAxisId)
                .withYAxisId(item.pane.yAxisId)
                .withDataSeries(item.pane.bandDataSeries)
                .withStrokeStyle(
                        chartBuilder.newPen()
                                .withColor(item.config.color)
                                .withAntiAliasing(true)
                                .withThickness(1f)
                                .build()
                )
                .withStrokeY1Style(
                        chartBuilder.newPen()
                                .withColor(item.config.secondaryColor)
                                .withAntiAliasing(true)
                                .withThickness(1f)
                                .build()
                )
                .withZeroLine(0d)
                .build();
        // Both band fills are transparent, so only the two strokes are drawn.
        int transparent = ResourceCompat.getColor(this, R.color.transparent);
        band.setFillBrushStyle(new SolidBrush(transparent));
        band.setFillY1BrushStyle(new SolidBrush(transparent));

        // The Y axis is fixed to 0-100 when at least one level is positive and shown. Otherwise it
        // autoranges. For example, upper 70 shown and lower 30 hidden gives a 0-100 axis with a
        // single line at 70.
        int bandTop = item.config.overbought;
        int bandBottom = item.config.oversold;

        Axis yAxis = (Axis) item.pane.surface.getYAxes().getAxisById(item.pane.yAxisId);
        if ((bandTop <= 0 || !item.config.showUpperLevel) && (bandBottom <= 0 || !item.config.showLowerLevel)) {
            yAxis.setAutoRange(AutoRange.Always);
        } else {
            yAxis.setAutoRange(AutoRange.Never);
            yAxis.setVisibleRange(new DoubleRange(0d, 100d));
            yAxis.setVisibleRangeLimit(new DoubleRange(0d, 100d));

            if (bandTop > 0 && item.config.showUpperLevel) {
                // RelativeX with X1 0 and X2 1 stretches the level line across the whole visible
                // width. It is not editable by touch.
                HorizontalLineAnnotation levelLine = (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -16727425)
                        .withIsEditable(false)
                        .withXAxisId(item.pane.xAxisId)
                        .withYAxisId(item.pane.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withYValue(bandTop)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandTop))
                        .build();
                item.pane.surface.getAnnotations().add(levelLine);
            }

            if (bandBottom > 0 && item.config.showLowerLevel) {
                HorizontalLineAnnotation levelLine =
                        (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                                .withStroke(0.5f, -792260)
                                .withIsEditable(false)
                                .withXAxisId(item.pane.xAxisId)
                                .withYAxisId(item.pane.yAxisId)
                                .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                                .withX1(0)
                                .withX2(1)
                                .withYValue(bandBottom)
                                .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandBottom))
                                .build();
                item.pane.surface.getAnnotations().add(levelLine);
            }
        }

        // Surface setup is posted to the UI thread because this method may run off it.
        runOnUiThread(() -> attachSeries(item, band));
    }

    public final void updateTradeModePickerBoxes() {
        // Type 2 highlights neither box, type 0 highlights the real box, and any other type
        // highlights the demo box.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
            this.quickTradingRealBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
            this.quickTradingDemoBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
        } else if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_REAL) {
            this.quickTradingRealBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
            this.quickTradingDemoBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
        } else {
            this.quickTradingRealBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
            this.quickTradingDemoBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
        }
    }

    public final void handleProfitUpdate(Object... args) {
        // An empty argument list is ignored. A null parse result also returns before anything is
        // shown.
        if (args.length > 0) {
            OrderCloseResult result = SocketParser.parseCloseResult(args[0].toString());
            if (result == null) return;
            // Nothing to show when every received id is already known
            boolean shouldShow = false;
            // The list is shown only if it differs from knownOrderIds. Sizes differ, or some
            // received id is absent. With knownOrderIds [a, b], ids [b, a] are skipped, [a, b, c]
            // are shown, and [a, a] are also skipped because both entries are already known. This
            // method reads knownOrderIds but never changes it.
            if (knownOrderIds.size() == result.orderIds.size()) {
                for (String id : result.orderIds) { if (!knownOrderIds.contains(id)) { shouldShow = true; break; } }
            } else { shouldShow = true; }
            if (!shouldShow) return;

            String currencySymbol = "$";
            // Type 2 users see a different currency symbol in place of "$".
            if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
                currencySymbol = "\u0554";
            }

            String label;
            int color;
            // A positive profit of 12.5 gives "+ $12.50" in green. Zero or a negative profit
            // always gives a white "$0.00", not the actual value. Locale.US keeps the decimal
            // point as a dot on every device.
            if (result.profit > 0) {
                label = "+ " + currencySymbol + String.format(Locale.US, "%.2f", result.profit);
                color = ResourceCompat.getColor(this, R.color.chart_profit_annotation_green);
            } else {
                label = currencySymbol + String.format(Locale.US, "%.2f", 0.0);
                color = Color.WHITE;
            }
            runOnUiThread(() -> showOrderProfit(label, color, result));
        }
    }

    public final void updateIndicatorsOnTick(boolean fullUpdate) {
        // Nothing is recomputed while paused or before the price series has data.
        if (!chartState.updating) {
            LineDataSeries<Date, Double> series = this.priceSeries;
            if (series != null && series.hasData()) {
                // A pending reload replaces the incremental update. The chart is reloaded on the
                // UI thread and indicators are not touched in this pass.
                if (chartState.refreshPending) {
                    runOnUiThread(this::resetChart);
                    return;
                }
                ArrayList<IndicatorHolder> items = this.indicators;
                if (items != null && !items.isEmpty()) {
                    for (IndicatorHolder item : this.indicators) {
                        // historyPending is passed through so items can tell history loading apart
                        // from live ticks.
                        item.update(this.priceSeries, historyPending, fullUpdate);
                    }
                }
            }
        }
    }

    /**
     * The level checks here compare with zero the other way round from initStochastic. Only
     * negative levels that are shown get a line and the fixed 0-100 axis.
     */
    public final void initWilliamsR(IndicatorHolder item) {
        item.attachCandles(candleSeries);
        LineRenderable line = (LineRenderable) chartBuilder.newLineSeries()
                .withXAxisId(item.pane.xAxisId)
                .withYAxisId(item.pane.yAxisId)
                .withDataSeries(item.pane.dataSeries)
                .build();
        line.setStrokeStyle(
                chartBuilder.newPen()
                        .withColor(item.config.color)
                        .withAntiAliasing(true)
                        .withThickness(1f)
                        .build()
        );

        int bandTop = item.config.overbought;
        int bandBottom = item.config.oversold;

        Axis yAxis = (Axis) item.pane.surface.getYAxes().getAxisById(item.pane.yAxisId);
        if ((bandTop >= 0 || !item.config.showUpperLevel) && (bandBottom >= 0 || !item.config.showLowerLevel)) {
            yAxis.setAutoRange(AutoRange.Always);
        } else {
            yAxis.setAutoRange(AutoRange.Never);
            yAxis.setVisibleRange(new DoubleRange(0d, 100d));
            yAxis.setVisibleRangeLimit(new DoubleRange(0d, 100d));

            if (bandTop < 0 && item.config.showUpperLevel) {
                HorizontalLineAnnotation levelLine = (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -16727425)
                        .withIsEditable(false)
                        .withXAxisId(item.pane.xAxisId)
                        .withYAxisId(item.pane.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withYValue(bandTop)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandTop))
                        .build();
                item.pane.surface.getAnnotations().add(levelLine);
            }

            if (bandBottom < 0 && item.config.showLowerLevel) {
                HorizontalLineAnnotation levelLine = (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -792260)
                        .withIsEditable(false)
                        .withXAxisId(item.pane.xAxisId)
                        .withYAxisId(item.pane.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withYValue(bandBottom)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandBottom))
                        .build();
                item.pane.surface.getAnnotations().add(levelLine);
            }
        }

        // Line setup is posted to the UI thread, like the band series.
        runOnUiThread(() -> attachSeries(item, line));
    }

    public final void showRateAppIfNeeded() {
        // Only the presence of the "rate_app" key is checked, not its value. Once the key is
        // stored the dialog never shows again.
        if (!App.getPreferences().contains("rate_app")) {
            runOnUiThread(this::showRateAppDialog);
        }
    }

    public final void updateTimeframeIcon() {
        // Modes other than 1 and 2 leave the icon, label and panels unchanged.
        switch (AppState.getInstance().tradeMode) {
            case 1:
                timeUntilPurchaseModeIcon.setImageDrawable(ResourceCompat.getDrawable(App.getContext(), R.drawable.ic_timeframe));
                timeUntilPurchaseTitle.setText(getResources().getString(R.string.time));
                refreshTradeTimer();
                updateClockText();
                break;
            case 2:
                timeUntilPurchaseModeIcon.setImageDrawable(ResourceCompat.getDrawable(App.getContext(), R.drawable.ic_flag_regular_trading));
                timeUntilPurchaseTitle.setText(getResources().getString(R.string.time) + " (UTC+2)");
                resetChartPanels();
                break;
        }
    }

    public final void handleTournamentsFinished(Object... args) {
        // At least one argument is required. The tournament-finished screen appears only for type
        // 2 users whose current tournament id is in the received list.
        if (
                AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT
                && AppState.getInstance().tournament != null
                && SocketParser.parseIdList(args[0].toString())
                .contains(AppState.getInstance().tournament.id)
        ) {
            runOnUiThread(this::showTournamentFinished);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing intent data ends here for every request code. The web view
        // chooser's callback still gets its answer: the camera's photo (the camera returns no
        // data), else null.
        if (resultCode == RESULT_CANCELED || data == null) {
            if (requestCode == 100 && fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(resultCode == Activity.RESULT_OK && cameraPhotoPath != null
                        ? new Uri[]{Uri.parse(cameraPhotoPath)} : null);
                fileChooserCallback = null;
            }
            return;
        }
        // File chooser opened from the web view
        if (requestCode == 100) {
            // From API 21 the chooser reports through the array callback, otherwise through the
            // single-Uri one. Each callback is cleared after use so it receives exactly one value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                // A result other than OK hands null to the callback. An OK result with no data
                // string also hands null.
                if (resultCode == Activity.RESULT_OK) {
                    if (fileChooserCallback == null) { return; }
                    String dataString = data.getDataString();
                    if (dataString != null) { results = new Uri[] {
                            Uri.parse(dataString)
                    }; }
                }
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
            } else {
                if (legacyFileCallback == null) return;
                Uri result = resultCode != Activity.RESULT_OK ? null : data.getData();
                legacyFileCallback.onReceiveValue(result);
                legacyFileCallback = null;
            }
            return;
        }

        // Codes 1-4 and 20 upload the picked content Uri as is. Codes 5-8 read a "path" extra,
        // re-encode it as PNG and upload that copy. In both groups the pairs match: 1/5 details,
        // 2/6 document, 3/7 second document, 4/8 avatar.
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 20:
                try {
                    ApiService service = ApiFactory
                            .from(this)
                            .create(ApiService.class);

                    // The picked Uri is turned into a file path first, because the upload body is
                    // built from a File.
                    String filePath = getFilePathFromUri(this, data.getData());
                    if (filePath == null) { showUploadError(); break; }
                    Uri path = Uri.parse(filePath);

                    File file = new File(path.getPath());

                    RequestBody requestFile = RequestBody.create(
                            MediaType.parse("image/*"),
                            file
                    );
                    MultipartBody.Part body =
                            MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                    Call<ResponseBody> call;
                    RequestBody pin;
                    RequestBody secret;
                    RequestBody message;
                    // The user token is sent as a plain-text form part on every upload, not as a
                    // header.
                    RequestBody tokenPart = RequestBody.create(
                            MediaType.parse("text/plain"),
                            AppState.getInstance().user.token
                    );

                    switch (requestCode) {
                        case 1:
                            // Details uploads need the message, pin and secret held by
                            // accountPanel. Without them only an error toast is shown and nothing
                            // is sent.
                            if (accountPanel == null || accountPanel.uploadInfo == null) {
                                Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            message = RequestBody.create(MediaType.parse("text/plain"), accountPanel.uploadInfo.message);
                            pin = RequestBody.create(MediaType.parse("text/plain"), accountPanel.uploadInfo.pin);
                            secret = RequestBody.create(MediaType.parse("text/plain"), accountPanel.uploadInfo.secret);
                            call = service.uploadDetailsFile(tokenPart, message, pin, secret, body);
                            break;
                        case 2:
                            call = service.uploadDocument(tokenPart, body);
                            break;
                        case 3:
                            call = service.uploadSecondDocument(tokenPart, body);
                            break;
                        case 4:
                            call = service.uploadAvatar(tokenPart, body);
                            break;
                        case 20:
                            // Attachment uploads need both attachmentUploadId and attachmentToken set beforehand.
                            // Both are cleared after a successful response, so each pair is used
                            // once.
                            if (this.attachmentUploadId == null || this.attachmentToken == null) { return; }
                            call = service.uploadAttachment(tokenPart, this.attachmentUploadId, this.attachmentToken, body);
                            break;
                        default:
                            return;
                    }

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(MainActivity.this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                            Logger.log("UPLOAD: " + t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // An avatar upload flags profile and avatar as changed so other
                            // screens reload them. The open panel reloads the profile, or
                            // documents for the other codes.
                            if (requestCode == 4) { AppState.getInstance().profileChanged = true; AppState.getInstance().avatarChanged = true; if (MainActivity.getAccountPanel(MainActivity.this) != null && MainActivity.getAccountPanel(MainActivity.this).isActive()) { MainActivity.getAccountPanel(MainActivity.this).reloadProfile(); } } else if (requestCode == 20) { attachmentToken = null; attachmentUploadId = null; if (MainActivity.getAccountPanel(MainActivity.this) != null && MainActivity.getAccountPanel(MainActivity.this).isActive()) { MainActivity.getAccountPanel(MainActivity.this).reloadDocuments(); if (MainActivity.getAccountPanel(MainActivity.this).selectedItem != null) { MainActivity.getAccountPanel(MainActivity.this).refreshSelectedItem(); } } } else if (MainActivity.getAccountPanel(MainActivity.this) != null && MainActivity.getAccountPanel(MainActivity.this).isActive()) { MainActivity.getAccountPanel(MainActivity.this).reloadDocuments(); }
                            if (MainActivity.getAccountPanel(MainActivity.this) != null && NetworkUtils.isVisible(MainActivity.getAccountPanel(MainActivity.this).loadingView)) { MainActivity.getAccountPanel(MainActivity.this).hideLoading(); }
                            Toast.makeText(MainActivity.this, getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                    Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                try {
                    String path = data.getExtras().getString("path");
                    Bitmap bitmap = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), Uri.parse(path));
                    File directory =
                            new ContextWrapper(getApplicationContext()).getDir("profile", Context.MODE_PRIVATE);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    // Every upload from codes 5-8 overwrites the same thumbnail.png in the private
                    // "profile" directory.
                    File file = new File(directory, "thumbnail.png");
                    FileOutputStream stream = new FileOutputStream(file);
                    // Quality 100 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();

                    ApiService service = ApiFactory
                            .from(this)
                            .create(ApiService.class);

                    RequestBody requestFile = RequestBody.create(
                            MediaType.parse("image/*"),
                            file
                    );

                    MultipartBody.Part body =
                            MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                    Call<ResponseBody> call;
                    RequestBody pin;
                    RequestBody secret;
                    RequestBody message;
                    RequestBody tokenPart = RequestBody.create(
                            MediaType.parse("text/plain"),
                            AppState.getInstance().user.token
                    );
                    switch (requestCode) {
                        case 5:
                            if (accountPanel ==
                                    null) {
                                Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (accountPanel.uploadInfo == null) {
                                Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            message = RequestBody.create(MediaType.parse("text/plain"), accountPanel.uploadInfo.message);
                            pin = RequestBody.create(MediaType.parse("text/plain"), accountPanel.uploadInfo.pin);
                            secret = RequestBody.create(MediaType.parse("text/plain"), accountPanel.uploadInfo.secret);

                            call = service.uploadDetailsFile(tokenPart, message, pin, secret, body);
                            break;
                        case 6:
                            call = service.uploadDocument(tokenPart, body);
                            break;
                        case 7:
                            call = service.uploadSecondDocument(tokenPart, body);
                            break;
                        case 8:
                            call = service.uploadAvatar(tokenPart, body);
                            break;
                        default:
                            return;
                    }

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(MainActivity.this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            Toast.makeText(MainActivity.this, getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                            if (MainActivity.getAccountPanel(MainActivity.this) != null
                                    && NetworkUtils.isVisible(MainActivity.getAccountPanel(MainActivity.this).loadingView)) {
                                MainActivity.getAccountPanel(MainActivity.this).hideLoading();
                            }
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(this::showUploadError);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the gate overlay is visible, back does nothing.
        if (NetworkUtils.isVisible(tournamentFinishedOverlay)) {
            return;
        }
        // Other overlays get first chance to consume back. Then an open dialog overlay is hidden,
        // and only then is the menu closed.
        if (dismissOverlays(true)) { return; }
        if (NetworkUtils.isVisible(logoutConfirmOverlay)) { ViewFader.hide(logoutConfirmOverlay, true); } else { closeMenu(true); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is reloaded once before deciding. Only if the type is still 3 is the saved
        // token cleared and the login screen opened.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_ERROR) {
            AnalyticsUtils.reloadUser();
            if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_ERROR) {
                AnalyticsUtils.saveToken(new TokenIsDemoPair("", 0, false));
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                );
                startActivity(intent);
                finish();
                // Returning before setContentView leaves no views or annotations built, so nothing
                // below may run for this case.
                return;
            }
        }

        // The screen stays on while this activity is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        setContentView(R.layout.activity_main);

        updateLayoutSizes();

        priceUpDrawable = ResourceCompat.getDrawable(this, R.drawable.ic_signal_arrow_up_light_white);
        priceDownDrawable = ResourceCompat.getDrawable(this, R.drawable.ic_signal_arrow_down_light_white);

        // ChartBuilder must be initialised with this context before getInstance is used.
        ChartBuilder.init(this);
        chartBuilder = ChartBuilder.getInstance();
        loadChartSettings();

        // RelativeY with Y1 0 and Y2 1 makes the box span the full chart height at any price
        // scale. All annotations here bind to the "x_main" and "y_main" axes.
        expireAnnotation = (BoxAnnotation) chartBuilder.newBoxAnnotation()
                .withBackgroundColor(getResources().getColor(R.color.trade_zone_color))
                .withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withY1(0d)
                .withY2(1d)
                .build();

        // The vertical line starts at position 0 and covers the full height through the same
        // relative Y range.
        bidAnnotation = (VerticalLineAnnotation) chartBuilder.newVerticalLineAnnotation()
                .withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withY1(0d)
                .withY2(1d)
                .withXValue(0)
                .withStroke(1f, getResources().getColor(R.color.quick_trading_trade_line))
                .build();

        closeAnnotation = (CustomAnnotation) chartBuilder.newCustomAnnotation()
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withLayout(R.layout.annotation_expiration_time)
                .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                .withVerticalAnchorPoint(VerticalAnchorPoint.Top)
                .build();

        profitAnnotation = (CustomAnnotation) chartBuilder.newCustomAnnotation()
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withLayout(R.layout.annotation_profit_popup)
                .withHorizontalAnchorPoint(HorizontalAnchorPoint.Right)
                .withVerticalAnchorPoint(VerticalAnchorPoint.Center)
                .build();

        initOverlays();
        loadUserSessionAsync(AppState.getInstance().user.token);


        Intent intent = getIntent();
        // The demo account is opened from the "fl_demo" extra only while startup has not
        // completed. A recreated activity does not reopen it.
        if (!firstLaunch && intent != null && intent.getBooleanExtra("fl_demo", false)) {
            showFirstLaunchOverlay();
        }

        // Rotation defaults to enabled when the preference was never saved. Disabling it locks the
        // current orientation instead of forcing one.
        boolean rotation = App.getPreferences().getBoolean("rotation", true);
        if (rotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        connectionTimer.cancel();
        // Pending delayed callbacks are cancelled first so none of them runs after the activity
        // has been paused.
        cancelDelayedCallbacks();
        EditText editText = tradeAmountInput;
        if (editText != null) {
            editText.clearFocus();
        }
        SocketConnection socket = this.socket;
        if (socket != null) {
            socket.pause();
        }
        SeriesManager manager = seriesManager;
        if (manager != null) {
            manager.onPause();
        }
        // This flag makes the next onResume call restoreChart. The chart state is saved right
        // after it, before the socket is disconnected.
        chartReloading = true;
        saveChartState();
        disconnectSocket();
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewLoginFragment.activityResumed = true;
        // The server blacklist is cleared on every resume, so servers excluded earlier are tried
        // again.
        blackListedServers = new ArrayList<>();
        // The chart is restored before connectSocket, so it is in place before the socket is
        // connected again.
        if (chartReloading) {
            restoreChart();
        }
        connectSocket();
        if (AppState.getInstance().needsReload) {
            // The flag is cleared before resetChart runs, so a pending reload happens once.
            AppState.getInstance().needsReload = false;
            resetChart();
        }
        // A page's Profile link (WebViewActivity) asks for the profile once this screen is back.
        if (AppState.getInstance().openProfileRequested) {
            AppState.getInstance().openProfileRequested = false;
            updateAccountView();
        }
        connectionTimer = new Timer();
        connectionTimer.schedule(new ConnectionCheckTask(this), 0L, 5000L);
    }

    @Override
    public void setAxisFontSize(int size) {
        AppState.getInstance().axisFontSize = size;
        // The size is stored in state and persisted before the axes are restyled, so they use the
        // new size.
        AnalyticsUtils.putInt("chart_axis_font_size", size);
        applyAxisFontSize();
    }

    public final void updateIndicators(CandleDataSeries<Date, Double> series, int previousCount) {
        // The updating flag is held for the whole loop so other code can tell the indicator data
        // is in flux.
        chartState.updating = true;
        ArrayList<IndicatorHolder> list = this.indicators;
        if (list != null && !list.isEmpty()) {
            for (IndicatorHolder holder : this.indicators) {
                holder.updateCandles(series, previousCount);
            }
        }
        chartState.updating = false;
    }

    public void updateTradeValue(double value) {
        // Without trade settings the value is ignored and the order panel is not refreshed.
        if (AppState.getInstance().cancelSettings != null) {
            AppState.getInstance().cancelSettings.value = value;
            updateOrderPanel();
        }
    }

    public final void showNoTournaments() {
        tournamentsStatusView.setVisibility(View.VISIBLE);
        tournamentsStatusText.setText(App.getInstance().getString(com.lorderex.broker.R.string.no_current_tournaments));
        tournamentsSpinner.setVisibility(View.GONE);
        tournamentsStatusView.setOnClickListener(null);
    }

    // Selects the saved asset from the received list, falling back to the first one.
    // Returns whether a fallback was used, or true on the first received list.
    public final boolean selectAssetFromList(Object... args) {
        boolean result = true;
        boolean usedFallback = false;
        // With no arguments the result is false and assetListReceived is left unchanged.
        if (args.length > 0) {
            ArrayList<Asset> list = SocketParser.parseAssets(args[0].toString());
            if (!list.isEmpty()) {
                AssetRepository.getInstance().setAssets(list);
                if (AppState.getInstance().currentAsset != null) {
                    usedFallback = true;
                    for (Asset asset : list) {
                        if (asset.id == AppState.getInstance().currentAsset.id) {
                            AnalyticsUtils.post(new OrderSelectedEvent(asset));
                            usedFallback = false;
                            break;
                        }
                    }
                    if (usedFallback) {
                        boolean found = false;
                        // If the saved asset's id is absent, a type 0 asset is looked up by its
                        // realId and any other type by its demoId. The saved selectedAsset itself
                        // is not replaced here; only a selection event is posted.
                        if (AppState.getInstance().currentAsset.type == 0) {
                            // search by the real market id
                            for (Asset asset : list) {
                                if (asset.id == AppState.getInstance().currentAsset.realId) {
                                    AnalyticsUtils.post(new OrderSelectedEvent(asset));
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            // search by the demo market id
                            for (Asset asset : list) {
                                if (asset.id == AppState.getInstance().currentAsset.demoId) {
                                    AnalyticsUtils.post(new OrderSelectedEvent(asset));
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            AnalyticsUtils.post(new OrderSelectedEvent(list.get(0)));
                        }
                    }
                } else {
                    AnalyticsUtils.post(new OrderSelectedEvent(list.get(0)));
                    AppState.getInstance().currentAsset = list.get(0);
                    usedFallback = true;
                }
                refreshAssetList();
                runOnUiThread(() -> updateAssetHeader());
            }
            // The first response always returns true, even when its list was empty. Later
            // responses return whether a fallback selection was made, and false for an empty list.
            if (!assetListReceived) {
                assetListReceived = true;
            } else {
                result = usedFallback;
            }
        } else {
            result = false;
        }
        return result;
    }

    public final void updateIndicatorsWithSeries(LineDataSeries<Date, Double> series, int previousCount) {
        chartState.updating = true;
        ArrayList<IndicatorHolder> list = this.indicators;
        if (list != null && !list.isEmpty()) {
            for (IndicatorHolder holder : this.indicators) {
                // Unlike updateIndicators, this path skips disabled indicators.
                if (!holder.config.frozen) {
                    holder.updatePrices(series, previousCount);
                }
            }
        }
        chartState.updating = false;
    }

    public final void refreshIndicators(boolean reset) {
        int count;
        // Timeframe 1 reads the tick price series; every other timeframe reads the candle series.
        // If the chosen series does not exist yet, the request is parked in chartState for a later
        // refresh.
        if (chartTimeframe == 1) {
            ChartDataSeries series = this.priceSeries;
            if (series == null) {
                chartState.pendingReset = reset;
                chartState.refreshPending = true;
                return;
            }
            count = series.getCount();
        } else {
            ChartDataSeries series = this.candleSeries;
            if (series == null) {
                chartState.pendingReset = reset;
                chartState.refreshPending = true;
                return;
            }
            count = series.getCount();
        }
        // not enough points yet: refresh later
        if (count <= 35) {
            chartState.pendingReset = reset;
            chartState.refreshPending = true;
            return;
        }
        chartState.updating = true;
        // If reset is false and indicators already exist, the existing holders are cleared and
        // reused. Otherwise holders and surfaces are rebuilt from the saved configs.
        if (!reset && this.indicators != null) {
            clearIndicators();
        } else {
            initIndicatorsWithSurfaces();
        }
        int panelCount = 0;
        ArrayList<IndicatorHolder> list = this.indicators;
        if (list != null && !list.isEmpty()) {
            for (IndicatorHolder holder : this.indicators) {
                // panelCount counts only the types that get their own panel (1, 3, 4, 5, 7, 8, 11,
                // 12). Types 2, 6, 9 and 10 never add to it.
                switch (holder.config.type) {
                    case IndicatorConfig.ADX:
                        // This type, like 7, 8, 11 and 12, is built only on candle timeframes. On
                        // the tick chart its buffers are emptied and its panel is taken out of the
                        // container.
                        if (chartTimeframe != 1) {
                            initAdx(holder);
                            panelCount++;
                        } else {
                            ChartDataSeries mainBuffer = holder.pane.dataSeries;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            ChartDataSeries secondaryBuffer = holder.pane.bandDataSeries;
                            if (secondaryBuffer != null) {
                                secondaryBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.pane.layout);
                        }
                        break;
                    case IndicatorConfig.BOLLINGER_BANDS:
                        initBollingerBands(holder);
                        break;
                    case IndicatorConfig.MACD:
                        initMacd(holder);
                        panelCount++;
                        break;
                    case IndicatorConfig.MOMENTUM:
                        initMomentum(holder);
                        panelCount++;
                        break;
                    case IndicatorConfig.RSI:
                        initRsi(holder);
                        panelCount++;
                        break;
                    case IndicatorConfig.SMA:
                        initMovingAverage(holder);
                        break;
                    case IndicatorConfig.STOCHASTIC:
                        if (chartTimeframe != 1) {
                            initStochastic(holder);
                            panelCount++;
                        } else {
                            ChartDataSeries secondaryBuffer = holder.pane.bandDataSeries;
                            if (secondaryBuffer != null) {
                                secondaryBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.pane.layout);
                        }
                        break;
                    case IndicatorConfig.ATR:
                        if (chartTimeframe != 1) {
                            initAtr(holder);
                            panelCount++;
                        } else {
                            ChartDataSeries mainBuffer = holder.pane.dataSeries;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.pane.layout);
                        }
                        break;
                    case IndicatorConfig.EMA:
                        initEma(holder);
                        break;
                    case IndicatorConfig.WMA:
                        initMovingAverage(holder);
                        break;
                    case IndicatorConfig.WILLIAMS_R:
                        if (chartTimeframe != 1) {
                            initWilliamsR(holder);
                            panelCount++;
                        } else {
                            ChartDataSeries mainBuffer = holder.pane.dataSeries;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.pane.layout);
                        }
                        break;
                    case IndicatorConfig.CCI:
                        if (chartTimeframe != 1) {
                            initCci(holder);
                            panelCount++;
                        } else {
                            ChartDataSeries mainBuffer = holder.pane.dataSeries;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.pane.layout);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The pending flag is cleared only after a full pass, so a deferred refresh stays pending
        // until enough data exists.
        this.chartState.refreshPending = false;
        // With no panels the panel area is hidden, so zero panels never leaves empty space.
        if (panelCount > 0) {
            showIndicatorView(panelCount);
        } else {
            hideIndicatorView();
        }
        this.chartState.updating = false;
        updateChartLayout(true);
    }

    public final void openDepositPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("toolbar", getString(com.lorderex.broker.R.string.top_up_your_account));
        intent.putExtra("money_webview", true);
        // The language path segment is added only when a language is set. The user's token and the
        // device go in the query string.
        intent.putExtra("url",
                ConfigRepository.getBaseUrl() + "/" + (AppState.getInstance().language != null && !AppState.getInstance().language.isEmpty()
                        ? AppState.getInstance().language + "/" : "")
                + "cabinet/deposit-step-1?token=" + AppState.getInstance().user.token + "&device=android");
        startActivity(intent);
    }

    public final void hideTournamentPanel() {
        tournamentsBlock.setVisibility(View.GONE);
    }

    public final void handleSettingsResponse(Object... args) {
        // Settings are replaced only when the response carries an argument. Otherwise the previous
        // settings stay in place.
        if (args.length > 0) {
            AppState.getInstance().cancelSettings = SocketParser.parseSettings(args[0].toString());
        }
    }

    public final int getIndicatorsHeight() {
        int childCount = indicatorContainer.getChildCount();
        if (childCount <= 3) {
            // Both branches give 10 per child, e.g. 4 children give 40.
            return childCount * 10;
        }
        return childCount * 10;
    }

    public final void initIndicatorsWithSurfaces() {
        indicatorContainer.removeAllViews();
        indicatorLegend.removeAllViews();
        // Without saved configs the views are still emptied, but indicators keeps its previous
        // list.
        if (AppState.getInstance().indicatorConfigs == null) {
            return;
        }
        indicators = new ArrayList<>(AppState.getInstance().indicatorConfigs.size());
        for (IndicatorConfig config : AppState.getInstance().indicatorConfigs) {
            LinearLayout layout = null;
            IndicatorPane surface;
            // Configs flagged onMainChart get fresh price and volume series and are tied to
            // indicatorContainer. All others are created with no layout.
            if (config.hasOwnChart) {
                layout = indicatorContainer;
                surface = createOwnChartPane(config,
                        (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build(),
                        (BandDataSeries) ((SeriesBuilders.BandBuilder) chartBuilder.newBandSeries(Date.class, Double.class).withDefaults()).build(), -1);
            } else {
                surface = createMainChartPane(config);
            }
            // A config whose surface cannot be created is skipped. The holder list can therefore
            // be shorter than the config list.
            if (surface == null) {
                Logger.error("initIndicatorsWithSurfaces surface == null");
                continue;
            }
            indicators.add(new IndicatorHolder(config, surface, layout));
        }
        LinearLayout layout = indicatorLegend;
        // The legend is hidden whenever no legend entries exist.
        layout.setVisibility(layout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void showAccountMenu() {
        if (drawerOverlay == null) {
            // The account menu views are inflated lazily, only on first use.
            initDrawer();
        }
        int type = AppState.getInstance().user.type;
        String name = "";
        // Account type 0 is shown as the real account, 1 as demo and 2 as tournament. Any other
        // value clears the label.
        if (type != TokenIsDemoPair.TYPE_REAL) {
            if (type != TokenIsDemoPair.TYPE_DEMO) {
                if (type != TokenIsDemoPair.TYPE_TOURNAMENT) {
                    drawerAccountTypeText.setText("");
                } else {
                    String title = AppState.getInstance().tournament != null ? AppState.getInstance().tournament.name
                            : App.getInstance().getString(com.lorderex.broker.R.string.tournament);
                    drawerAccountTypeText.setText(title);
                    drawerAccountTypeText.setTextColor(ResourceCompat.getColor(this, com.lorderex.broker.R.color.tournament_acc_text_color));
                }
            } else {
                drawerAccountTypeText.setText(getString(com.lorderex.broker.R.string.demo_account));
                drawerAccountTypeText.setTextColor(ResourceCompat.getColor(this, com.lorderex.broker.R.color.demo_acc_text_color));
            }
        } else {
            drawerAccountTypeText.setText(getString(com.lorderex.broker.R.string.real_account));
            drawerAccountTypeText.setTextColor(ResourceCompat.getColor(this, com.lorderex.broker.R.color.real_acc_text_color));
        }
        if (AppState.getInstance().user.isLoginOnReal) {
            drawerLogoutText.setText(getString(com.lorderex.broker.R.string.logout));
        } else {
            drawerLogoutText.setText(getString(com.lorderex.broker.R.string.registration));
        }
        if (AppState.getInstance().profile != null) {
            name = AppState.getInstance().profile.firstName + " " + AppState.getInstance().profile.lastName;
        }
        // When the profile is missing or both name parts are empty, the name is "" or " ". Both
        // are at most one character long, so "unknown user" is shown.
        if (name.length() <= 1) {
            drawerUserName.setText(getString(com.lorderex.broker.R.string.unknown_user));
        } else {
            drawerUserName.setText(name);
        }
        updateAccountBalances(this);
        ViewFader.show(drawerOverlay, true);
        drawerView.post(() -> scrollAccountMenuToTop());
        // The avatar is reloaded only after it has changed, and the flag is cleared first. Memory
        // and network caching are both bypassed so the new image replaces the old one at the same
        // path.
        if (AppState.getInstance().avatarChanged && AppState.getInstance().profile != null) {
            AppState.getInstance().avatarChanged = false;
            Drawable drawable = ResourceCompat.getDrawable(this, com.lorderex.broker.R.drawable.user_default_avatar);
            Picasso.get().load(ConfigRepository.getBaseUrl().concat(String.valueOf(AppState.getInstance().profile.avatarPath))).placeholder(drawable)
                    .error(drawable).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(userAvatar);
        }
    }

    public final void showTournamentsLoading() {
        tournamentsStatusView.setVisibility(View.VISIBLE);
        tournamentsStatusText.setText(App.getInstance().getString(com.lorderex.broker.R.string.loading));
        tournamentsSpinner.setVisibility(View.VISIBLE);
        tournamentsStatusView.setOnClickListener(null);
    }

    public final void handleOpenOrders(Object... args) {
        if (args.length > 0) {
            if (AppState.getInstance().currentAsset == null) {
                AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
            }
            // Existing order annotations for the selected asset are removed before the response is
            // parsed. A null parse result returns after that removal and keeps the previous
            // openOrders.
            if (AppState.getInstance().currentAsset != null) {
                chartSurface.getAnnotations().removeAll(collectAnnotationsExcept(AppState.getInstance().currentAsset.symbol,
                        AppState.getInstance().user.type, AppState.getInstance().tournament));
            }
            // A tournament id is passed to the parser only for tournament accounts with a current
            // tournament. For every other account it is null.
            Integer tournamentId = AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null
                    ? Integer.valueOf(AppState.getInstance().tournament.id) : null;
            ArrayList<OpenOrder> list = SocketParser.parseOpenOrders(args[0].toString(), tournamentId);
            if (list == null) {
                return;
            }
            openOrders = list;
            // The orders list is redrawn only while its container is visible.
            if (openOrdersAdapter != null && NetworkUtils.isVisible(tradeHistoryOverlay)) {
                runOnUiThread(() -> refreshOrdersList());
            }
            int size = list.size();
            ArrayList<OpenOrder> newOrders = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                OpenOrder order = list.get(index);
                // While the user is on a tournament account, orders reported with account type 0
                // are also drawn. Otherwise the order's account type must equal the user's.
                boolean tournamentOrder = order.accountType == TokenIsDemoPair.TYPE_REAL && AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT;
                if ((order.accountType == AppState.getInstance().user.type || tournamentOrder)
                        && order.asset.equals(AppState.getInstance().currentAsset.symbol)) {
                    // only orders that have no annotation yet
                    boolean isNew = true;
                    try {
                        for (AnnotationInfo info : annotationList) {
                            if (order.id.equals(info.id)) {
                                isNew = false;
                                break;
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                    if (isNew) {
                        newOrders.add(order);
                    }
                }
            }
            for (OpenOrder order : newOrders) {
                CustomAnnotation openMarker = createOrderAnnotation(order.direction);
                int timeframe = chartTimeframe;
                long openTime;
                // Timeframe 1 is the tick chart, where the exact open time is used.
                if (timeframe == 1) {
                    openTime = order.openTime;
                } else {
                    long time = order.openTime;
                    // On candle charts the open marker is snapped to the start of its candle. With
                    // a 60 s timeframe and an open time of 1000125500 ms, 1000125500 % 60000 =
                    // 45500, so the marker goes to 1000080000. The close marker below keeps the
                    // exact close time.
                    openTime = time - time % (timeframe * 1000);
                }
                openMarker.setX1(openTime);
                openMarker.setY1(order.openPrice);
                // Tournament accounts (type 2) show a separate currency sign. All other accounts
                // show "$".
                String currency = AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT ? "\u0554" : "$";
                ((TextView) openMarker.findViewById(com.lorderex.broker.R.id.bet_value))
                        .setText(currency + " " + String.format(Locale.US, "%.2f", order.amount));
                CustomAnnotation closeMarker = createFlagAnnotation(order.direction);
                closeMarker.setX1(order.closeTime);
                closeMarker.setY1(order.openPrice);
                int color = order.direction == 0 ? ResourceCompat.getColor(this, com.lorderex.broker.R.color.color_chart_annotation_green)
                        : ResourceCompat.getColor(this, com.lorderex.broker.R.color.color_chart_annotation_red);
                LineAnnotation line = (LineAnnotation) ((AnnotationBuilders.LineBuilder) ((AnnotationBuilders.LineBuilder) chartBuilder.newLineAnnotation()
                        .withXAxisId("x_main").withYAxisId("y_main").withLineStyle(1).withStroke(1.0F, color).withIsEditable(false))
                        .withPosition(openTime, order.openPrice, order.closeTime, order.openPrice)).build();
                // The order is recorded in annotationList immediately, before the chart draws it.
                // A following response will therefore find its id and skip it.
                annotationList.add(new AnnotationInfo(order.id, order.accountType, order.asset, order.closeTime, order.tournamentId,
                        openMarker, line, closeMarker));
                // The annotations are attached through UpdateSuspender.using, not added directly to the
                // surface here.
                UpdateSuspender.using(chartSurface, () -> addOrderAnnotations(openMarker, line, closeMarker));
            }
        }
    }

    public final void showBottomMenu() {
        // Returning early when the menu is already visible keeps the expand animation from
        // restarting.
        if (NetworkUtils.isVisible(ourAppsSubmenu)) {
            return;
        }
        ourAppsExpandArrow.setImageDrawable(ResourceCompat.getDrawable(this, com.lorderex.broker.R.drawable.arrow_up_menu_light_white));
        ourAppsSubmenu.setVisibility(View.VISIBLE);
        // The menu expands from 0 to ourAppsSubmenuHeight over 280 ms. That height starts at 0, so it
        // must be set beforehand for the menu to open.
        Animation animation = new HeightAnimation(ourAppsSubmenu, 0, ourAppsSubmenuHeight);
        animation.setDuration(280L);
        ourAppsSubmenu.startAnimation(animation);
    }

    public final void showLogoutConfirm() {
        findViewById(com.lorderex.broker.R.id.stub_confirm_logout_overlay).setVisibility(View.VISIBLE);
        (logoutConfirmOverlay = (FrameLayout) findViewById(com.lorderex.broker.R.id.logout_confirm_overlay))
                .setOnClickListener(view -> onLogoutOverlayClick(view));
        findViewById(com.lorderex.broker.R.id.logout_btn_ok).setOnClickListener(view -> onLogoutConfirmClick(view));
        findViewById(com.lorderex.broker.R.id.logout_btn_cancel).setOnClickListener(view -> onLogoutCancelClick(view));
    }

    public final void openOrder(int direction, Double amount) {
        if (AppState.getInstance().currentAsset == null) {
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();
        }
        if (AppState.getInstance().currentAsset != null && amount != null) {
            playSound("sound_open_order");
            // The request id is the current wall-clock time in milliseconds plus a random 0–999.
            // Two orders opened in the same millisecond are therefore unlikely to share an id.
            long requestId = Calendar.getInstance().getTimeInMillis() + new Random().nextInt(1000);
            // Locale.US forces two decimals with a dot whatever the device locale is, e.g. 12.5
            // becomes "12.50". That string is inserted into the JSON as a number.
            String formattedAmount = String.format(Locale.US, "%.2f", amount);
            if (AppState.getInstance().tradeMode == 2) {
                // In mode 2 the expiration is a duration in milliseconds, truncated to whole
                // seconds. For example, 90500 ms sends 90. Anything under 1000 ms gives 0, and
                // then no order is sent.
                long seconds = lastServerTime / 1000L;
                if (seconds > 0L) {
                    sendOpenOrder(direction, seconds, requestId, formattedAmount, AppState.getInstance().currentAsset.symbol);
                }
            } else {
                // The other modes send an absolute expiration time together with the server clock
                // offset. Until the server time info has arrived, opening an order does nothing.
                if (serverTimeInfo == null) {
                    return;
                }
                sendTimedOrder(direction, AppState.getInstance().quickTradeSeconds, requestId, formattedAmount,
                        AppState.getInstance().currentAsset.symbol, serverTimeInfo.offset);
            }
        }
    }

    public final void showTournamentsError() {
        tournamentsStatusView.setVisibility(View.VISIBLE);
        tournamentsStatusText.setText(App.getInstance().getString(com.lorderex.broker.R.string.connection_error));
        tournamentsSpinner.setVisibility(View.GONE);
        // Only the error state makes the status view clickable. The loading and empty states set
        // the listener to null, so an earlier handler does not stay active.
        tournamentsStatusView.setOnClickListener(view -> onTournamentStatusClick(view));
    }

    public final void sendOpenOrder(int direction, long expiration, long requestId, String amount, String asset) {
        // The close time is converted to server time before the tournament check. The check itself
        // compares the unconverted expiration with the tournament's end time.
        long closeAt = ServerTimeUtils.getInstance().toServerTime(expiration);
        // the order must expire before the current tournament ends
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null
                && expiration > AppState.getInstance().tournament.endTime) {
            // The toast must be shown on the UI thread. No order is emitted in this case.
            runOnUiThread(() -> showIncorrectExpirationToast());
            return;
        }
        // The request is assembled as JSON text by concatenation. The amount goes in unquoted as a
        // number, so it must already use a dot as the decimal separator. The asset is placed
        // inside quotes as given.
        String request = "{\"command\":" + direction + ",\"optionType\":100,\"closeAt\":" + closeAt + ",\"requestId\":" + requestId
                + ",\"amount\":" + amount + ",\"asset\":\"" + asset + "\"}";
        socket.emit("openOrder", request);
    }

    /**
     * Returns early if the submenu is already visible, so the animation never restarts. It expands
     * from 0 to withdrawalSubmenuHeight, which stays 0 until updateLayoutSizes has run.
     */
    public final void showWithdrawalSubmenu() {
        if (NetworkUtils.isVisible(withdrawalSubmenu)) {
            return;
        }
        withdrawalExpandArrow.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.arrow_up_menu_light_white));
        withdrawalSubmenu.setVisibility(View.VISIBLE);
        HeightAnimation anim = new HeightAnimation(withdrawalSubmenu, 0, withdrawalSubmenuHeight);
        anim.setDuration(280);
        withdrawalSubmenu.startAnimation(anim);
    }

    /**
     * Making the stub visible inflates its layout, so the lookups below only succeed after this
     * line.
     */
    public final void setupLowBalanceOverlay() {
        findViewById(R.id.stub_low_balance).setVisibility(View.VISIBLE);
        lowBalanceOverlay = findViewById(R.id.low_balance_overlay);
        lowBalanceText = findViewById(R.id.low_balance_text);
        lowBalanceDepositButton = findViewById(R.id.low_balance_deposit_btn);
        lowBalanceDepositButton.setOnClickListener(this::onLowBalanceDepositClick);
        findViewById(R.id.low_balance_btn_cancel).setOnClickListener(this::onLowBalanceCancelClick);
        lowBalanceOverlay.setOnClickListener(this::onLowBalanceOverlayClick);
    }

    /**
     * The sound is named as a raw resource. If no such resource exists, the exception that follows
     * is caught and only logged.
     */
    public final void playSound(String soundName) {
        if (AppState.getInstance().soundEnabled) {
            try {
                MediaPlayer player = MediaPlayer.create(MainActivity.this, getResources().getIdentifier(soundName, "raw", getPackageName()));
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }

        }
    }

    /**
     * The category is loaded lazily, and the panel is built on first use. The method returns early
     * when there is no category or the panel is already showing.
     */
    public final void updateAssetPanel(boolean animate) {
        if (AppState.getInstance().currentAsset == null)
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();

        if (AppState.getInstance().currentAsset == null)
            return;

        if (assetPickerOverlay == null)
            setupAssetPicker();

        if (NetworkUtils.isVisible(assetPickerOverlay))
            return;

        String category = AppState.getInstance().currentAsset.category;
        // Tournament type-2 accounts cannot pick cryptocurrency or stock. A current choice in
        // either is swapped for currency.
        if (AppState.getInstance().tournament != null && AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT) {
            cryptoTab.setVisibility(View.GONE);
            stocksTab.setVisibility(View.GONE);
            if ("cryptocurrency".equals(category) || "stock".equals(category))
                AppState.getInstance().currentAsset = AssetRepository.getInstance().findByCategory("currency");
        } else {
            cryptoTab.setVisibility(View.VISIBLE);
            stocksTab.setVisibility(View.VISIBLE);
        }

        // findCategory may yield null, so this is checked again before highlighting.
        if (AppState.getInstance().currentAsset != null)
            highlightAssetCategory(AppState.getInstance().currentAsset.category);

        ViewFader.show(assetPickerOverlay, animate);
    }

    public final void sendTimedOrder(int command, long time, long requestId, String amount, String asset, long dayStartMillis) {
        // dayStartMillis is divided by 1000 before time is added. For example, 30,000 with time 60
        // gives 90, and that sum is compared against the tournament end.
        final long closeSeconds = dayStartMillis / 1000 + time;
        // Only tournament accounts (type 2 with a tournament set) are checked. Past the end, the
        // error is shown on the UI thread and nothing is sent.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null) {
            if (closeSeconds > AppState.getInstance().tournament.endTime) {
                runOnUiThread(this::showIncorrectExpirationToast);
                return;
            }
        }
        // amount goes in unquoted, so it must already be numeric text. asset is quoted. optionType
        // is always 100.
        final String request = "{\"command\":" + command + ",\"optionType\":100,\"time\":" + time + ",\"requestId\":" + requestId
                + ",\"amount\":" + amount + ",\"asset\":\"" + asset + "\"}";
        this.socket.emit("openOrder", request);
    }

    /**
     * Every tab is reset to white and then at most one is made yellow. An unknown name leaves all
     * of them white.
     */
    public final void highlightAssetCategory(String category) {
        if (AppState.getInstance().currentAsset == null)
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();

        if (AppState.getInstance().currentAsset == null)
            return;

        assetAdapter.setItems(AssetRepository.getInstance().getAssets(category), AppState.getInstance().currentAsset);
        int white = ResourceCompat.getColor(this, R.color.white);
        int yellow = ResourceCompat.getColor(this, R.color.asset_picker_yellow);
        currenciesTab.setTextColor(white);
        cryptoTab.setTextColor(white);
        commoditiesTab.setTextColor(white);
        stocksTab.setTextColor(white);
        indicesTab.setTextColor(white);
        switch (category) {
            case "currency":
                currenciesTab.setTextColor(yellow);
                break;
            case "cryptocurrency":
                cryptoTab.setTextColor(yellow);
                break;
            case "commodity":
                commoditiesTab.setTextColor(yellow);
                break;
            case "stock":
                stocksTab.setTextColor(yellow);
                break;
            case "index":
                indicesTab.setTextColor(yellow);
                break;
        }
    }

    /**
     * Does nothing when the server info or its url is missing or empty.
     */
    public final void connectSocket(ServerInfo info, boolean demo) {
        if (info != null && info.url != null && !info.url.isEmpty()) {
            try {
                SocketConnector.Options options = new SocketConnector.Options();
                // Only the websocket transport is allowed. Reconnects are retried every 5 s.
                options.transports = new String[]{"websocket"};
                final SocketConnection socket = SocketConnector.connect(info.url, options);
                socket.getManager().setReconnectionDelay(5000L);
                socket.getManager().setReconnection(true);
                // The connect handler is registered before connect() so the first connect event is
                // not missed.
                socket.on("connect", (Object... args) -> onServerConnected(info, demo, socket, args));
                info.startPing();
                socket.connect();
            } catch (URISyntaxException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Clears the tournament token, drawings, profile and session state, and saves an empty
     * non-demo token before returning to login.
     */
    public void logout() {
        AppState.getInstance().user.clearTournamentToken();
        if (AppState.getInstance().drawings != null)
            AppState.getInstance().drawings.clear();
        AnalyticsUtils.putBoolean("server_auto", true);
        AppState.getInstance().profile = null;
        // The withdrawal token is cleared on a separate thread, so it may finish after this
        // activity is gone.
        new Thread(MainActivity::refreshToken).start();
        AnalyticsUtils.saveToken(new TokenIsDemoPair("", 0, false));
        AppState.getInstance().session = null;
        AppState.getInstance().accountState = null;
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        // CLEAR_TOP with finish() leaves the login screen without this activity beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The stored color (or its default) tints the preview immediately. The seek bar update is
     * posted so it runs after the overlay just made visible has been laid out.
     */
    public final void showColorPicker() {
        colorPickerOverlay.setVisibility(View.VISIBLE);
        final int color = App.getPreferences().getInt("chdr_clr", -6541317);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawingsSelectedColor.getBackground().setColorFilter(filter);
        colorSeekBar.post(() -> setColorSeekBarColor(color));
    }

    /**
     * The caller's time is converted to server time before sending. index is always 0.
     */
    public final void requestHistory(String symbol, long time, long offset, int period) {
        final String code = "loadHistoryPeriod";
        long serverSeconds = ServerTimeUtils.getInstance().toServerTime(time);
        final String payload = "{\"asset\":\"" + symbol + "\",\"index\":0,\"time\":" + serverSeconds + ",\"offset\":" + offset
                + ",\"period\":" + period + "}";
        this.socket.emit(code, payload);
    }

    /**
     * Updates the statics shared by all instances before telling the server, then runs the UI step
     * on the UI thread.
     */
    public void changeSymbol(String symbol, int period) {
        this.currentPeriod = period;
        this.currentSymbol = symbol;
        this.chartTimeframe = period;
        String code = "changeSymbol";
        String payload = "{\"asset\":\"" + symbol + "\",\"period\":" + period + "}";
        this.socket.emit(code, payload);

        runOnUiThread(this::closeAssetAndTimeframePickers);
    }

    /**
     * Font size choice 0 gives 22, 2 gives 32, and any other value gives 27.
     */
    public final float getLegendTextSize() {
        switch (AppState.getInstance().axisFontSize) {
            case 0:
                return 22;
            case 2:
                return 32;
        }
        return 27;
    }

    public final IndicatorPane createOwnChartPane(IndicatorConfig indicator, ChartDataSeries<Date, Double> lineData, BandDataSeries<Date, Double> bandData, int position) {
        // -1 means "no position" and inserts at the top.
        if (position == -1)
            position = 0;

        // Computed before the wrapper is inserted, so it is true only when the new indicator goes
        // at the end of the container.
        boolean last = indicatorContainer.getChildCount() == position;

        FrameLayout wrapper = new FrameLayout(this);
        indicatorContainer.addView(wrapper, position);

        boolean tablet = NetworkUtils.isTablet();

        // The cast works only after addView, since the parent then supplies LinearLayout params.
        LinearLayout.LayoutParams wrapperParams = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        // Zero height with a weight lets the container split its height by weight. The last
        // indicator gets 1.5 shares, the others 1.
        wrapperParams.height = 0;
        wrapperParams.weight = last ? 1.5f : 1.0f;
        wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wrapperParams.gravity = Gravity.BOTTOM;
        wrapper.setLayoutParams(wrapperParams);

        LinearLayout legend = new LinearLayout(this);
        wrapper.addView(legend);
        legend.setOnClickListener(view -> onPresetClick(indicator, view));

        FrameLayout.LayoutParams legendParams = (FrameLayout.LayoutParams) legend.getLayoutParams();
        // dp to px with rounding: 18 dp at density 2.0 is 36.5, truncated to 36.
        legendParams.height = (int) ((tablet ? 30 : 18) * AppState.getInstance().density + 0.5f);
        legendParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        legendParams.leftMargin = (int) ((tablet ? 12 : 2) * AppState.getInstance().density + 0.5f);
        legendParams.gravity = Gravity.BOTTOM;
        // Only the last indicator gets a bottom margin for its legend.
        if (last)
            legendParams.bottomMargin = (int) ((tablet ? 24 : 16) * AppState.getInstance().density + 0.5f);
        legend.setLayoutParams(legendParams);
        legend.setBackground(ResourceCompat.getDrawable(this, R.drawable.shape_indicator_legend));

        TextView text = new TextView(this);
        legend.addView(text);

        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text.getLayoutParams();
        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textParams.rightMargin = (int) ((tablet ? 12 : 4) * AppState.getInstance().density + 0.5f);
        textParams.leftMargin = (int) ((tablet ? 12 : 4) * AppState.getInstance().density + 0.5f);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        text.setLayoutParams(textParams);

        text.setTextColor(Color.WHITE);
        text.setText(indicator.getName() + " " + indicator.getParamsText());
        text.setTextSize(tablet ? 14 : 9);

        IxveVioSurface surface = new IxveVioSurface(this);
        // Index 0 puts the chart under the legend, so the legend stays clickable on top.
        wrapper.addView(surface, 0);

        FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) surface.getLayoutParams();
        surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surface.setLayoutParams(surfaceParams);

        // The indicator box height is recomputed after every insertion, so it follows the current
        // indicator count: getIndicatorsHeight is the percent of the screen's height it takes.
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.constrainPercentHeight(R.id.indicators_box, getIndicatorsHeight() / 100f);
        constraintSet.applyTo(rootLayout);

        surface.setBackgroundColor(ResourceCompat.getColor(this, R.color.chart_indicator_bg));
        chartSurfaces.addSurface(surface);

        // Axis ids carry indicator.id so the annotation and axes bind only to this indicator's
        // surface.
        final String xAxisId = "ind_x_axis_id_" + indicator.id;
        final String yAxisId = "ind_y_axis_id_" + indicator.id;

        final AnnotationBuilders.LineBuilder annotationBuilder = chartBuilder.newLineAnnotation();
        // RelativeY from 0 to 1 makes the line span the full chart height at X1.
        LineAnnotation timeAnnotation = annotationBuilder.withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                .withXAxisId(xAxisId)
                .withYAxisId(yAxisId)
                .withY1(0.0d)
                .withY2(1.0d)
                .withX1(0)
                .withStroke(1.0f, getResources().getColor(R.color.quick_trading_trade_line))
                .build();

        // The time axis never auto-ranges, so its visible range has to be set from elsewhere.
        TimeAxis timeAxis = chartBuilder.newTimeAxis()
                .withAxisId(xAxisId)
                .withLabelProvider(timeLabelProvider)
                .withAutoRangeMode(AutoRange.Never)
                .withDrawLabels(true)
                .withDrawMinorTicks(false)
                .withDrawMajorTicks(false)
                .withDrawMajorGridLines(false)
                .withDrawMinorGridLines(false)
                .withTextFormatting("HH:mm:ss")
                .build();
        timeAxis.setTickLabelStyle(new FontStyle(getLegendTextSize(), Color.WHITE));

        // The value axis always auto-ranges, with 5% padding above and below the data.
        PriceAxis priceAxis = chartBuilder.newPriceAxis()
                .withAxisId(yAxisId)
                .withAutoRangeMode(AutoRange.Always)
                .withLabelProvider(new PriceLabelProvider())
                .withGrowBy(0.05d, 0.05d)
                .withDrawMajorGridLines(false)
                .withDrawMinorTicks(false)
                .withAxisAlignment(Gravity.LEFT)
                .withDrawMajorTicks(false)
                .withDrawMajorBands(true)
                .withDrawMinorGridLines(false)
                .build();
        priceAxis.setMinZoomRange(0.0d);
        priceAxis.setTickLabelStyle(new FontStyle(getLegendTextSize(), Color.WHITE));

        IndicatorPane pane = new IndicatorPane(wrapper, surface, lineData, bandData, timeAnnotation, xAxisId, yAxisId);
        Collections.addAll(pane.surface.getXAxes(), timeAxis);
        Collections.addAll(pane.surface.getYAxes(), priceAxis);
        Collections.addAll(pane.surface.getAnnotations(), timeAnnotation);

        return pane;
    }

    /**
     * Same pattern: inflate the stub first, then look up its views.
     */
    public final void setupRegisterOverlay() {
        findViewById(R.id.stub_profile_only_for_reg_overlay).setVisibility(View.VISIBLE);
        registerOverlay = findViewById(R.id.profile_for_registered_overlay);
        registerOverlay.setOnClickListener(this::onRegisterOverlayClick);
        findViewById(R.id.section_reg_go_register).setOnClickListener(this::onLogoutClick);
        findViewById(R.id.section_reg_btn_cancel).setOnClickListener(this::onRegisterCancelClick);
    }

    /**
     * Tries the store app's scheme first and falls back to the web page when no app can handle it.
     */
    public final void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorderex.broker")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorderex.broker")));
        }
    }

    /**
     * Other panels are hidden first, and the picker is built on first use.
     */
    public final void showDrawingsPicker(boolean animate) {
        dismissOverlays(false);
        if (this.drawingsPickerOverlay == null)
            setupDrawingsPicker();

        // The deleteAllDrawingsButton shows only when there are saved drawings.
        if (AppState.getInstance().drawings != null && !AppState.getInstance().drawings.isEmpty()) {
            deleteAllDrawingsButton.setVisibility(View.VISIBLE);
        } else {
            deleteAllDrawingsButton.setVisibility(View.GONE);
        }

        int lineType = App.getPreferences().getInt("chdr_lt", 6);
        selectLineType(lineType);
        drawingColorBackground.setBackgroundColor(App.getPreferences().getInt("chdr_clr", -6541317));
        updateDrawingControls(false, false);

        ViewFader.show(this.drawingsPickerOverlay, animate);

        // Thickness is stored as a float and clamped to at least 1. The seek bar is zero-based, so
        // 3 maps to progress 2.
        int thickness = (int) App.getPreferences().getFloat("chdr_thc2", 3);
        if (thickness < 1)
            thickness = 1;

        thicknessSeekBar.setProgress(thickness - 1);
        thicknessValue.setText(String.valueOf(thickness));
    }

    public final void pingServer() {
        this.socket.emit("pingServer");
    }

    /**
     * Returns the cached server-side time, pushing it forward by the fixed offset (preference
     * seconds, default 120) when needed. The flag is true only when the returned value differs
     * from the one held before the call. With neither a cached value nor a serverTime, it returns
     * 0 flagged as a resync.
     */
    public final SyncedTime getSyncedTime() {
        long startTime = lastServerTime;
        boolean isResync = false;
        if (lastServerTime != 0) {
            // Once the server time has caught up with the cached time, move the cached time forward by the fixed offset
            if (App.getPreferences().getBoolean("fixed_tm_offset_enable", true) && this.serverTime != null) {
                // Example: cached 1,000,000 ms with a 60 s offset gives 940,000; once serverTime
                // reaches that, the cache becomes 1,120,000 with the default 120 s.
                long localTimestampMs = lastServerTime - TimeUtils.getOffsetSeconds() * 1000L;
                if (localTimestampMs <= this.serverTime.time) {
                    lastServerTime = lastServerTime + App.getPreferences().getLong("fixed_tm_offset", 120) * 1000L;
                }
            }

            isResync = startTime != lastServerTime;
            return new SyncedTime(lastServerTime, isResync);
        }
        if (this.serverTime != null) {
            // First call with a known server time seeds the cache at server time plus the offset,
            // e.g. 500,000 ms becomes 620,000.
            lastServerTime = this.serverTime.time + App.getPreferences().getLong("fixed_tm_offset", 120) * 1000L;
            isResync = startTime != lastServerTime;
            return new SyncedTime(lastServerTime, isResync);
        }

        return new SyncedTime(0, true);
    }

    /**
     * Landscape gets the longer pair of values (40000/60000 versus 30000/50000).
     */
    public final void updateLayoutSizes() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.rightPaddingCandles = 40000;
            this.visibleCandleCount = 60000;
        } else {
            this.rightPaddingCandles = 30000;
            this.visibleCandleCount = 50000;
        }
        float cellHeight = this.getResources().getDimension(R.dimen.drawer_cell_height);
        // Example: a cell height of 100 px at density 2.0 gives 200 + 1.5 = 201 for
        // withdrawalSubmenuHeight, and 300 + 2.5 = 302 for ourAppsSubmenuHeight.
        this.withdrawalSubmenuHeight = (int) (cellHeight * 2 + (AppState.getInstance().density * 0.5f + 0.5f));
        this.ourAppsSubmenuHeight = (int) (cellHeight * 3 + (AppState.getInstance().density * 1.0f + 0.5f));
    }

    /**
     * rate runs 0 to 5. Each image below is filled when rate reaches its position (1, 2, 3, 4, 5
     * in order).
     */
    public final void updateRatingStars(int rate) {
        // Captured before hasRated is set below, so the thanks text appears only on the first
        // rating.
        boolean isFirstRating = !hasRated;

        // The side menu's rate entry goes, if the menu has been built (the backend may ask first).
        if (rateAppText != null) {
            rateAppDivider.setVisibility(View.GONE);
            rateAppIcon.setVisibility(View.GONE);
            rateAppText.setVisibility(View.GONE);
            rateAppText.setOnClickListener(null);
        }

        if (rate >= 1) {
            rateStar1.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_filled));
            hasRated = true;
        } else {
            rateStar1.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_empty));
            rateAppTitle.setText(getString(R.string.rate_app_in_google_play));
        }

        if (rate >= 2) {
            rateStar2.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_filled));
        } else {
            rateStar2.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_empty));
        }

        if (rate >= 3) {
            rateStar3.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_filled));
        } else {
            rateStar3.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_empty));
        }

        if (rate >= 4) {
            rateStar4.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_filled));
            rateUsButton.setVisibility(View.VISIBLE);
        } else {
            rateStar4.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_empty));
            // Reached only for ratings 1 to 3 that are the first rating.
            if (rate != 0 && isFirstRating) rateAppTitle.setText(getString(R.string.thanks_for_feedback));
        }

        if (rate >= 5) {
            rateStar5.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_filled));
        } else {
            rateStar5.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_star_empty));
        }
    }

    /**
     * Builds the chart-style picker on first use. Returns early if the layout is already visible.
     */
    public final void showChartStylePicker(boolean animate) {
        if (this.chartStylePickerOverlay == null)
            setupChartStylePicker();

        if (NetworkUtils.isVisible(chartStylePickerOverlay))
            return;

        updateChartStyleSelection();

        ViewFader.show(this.chartStylePickerOverlay, animate);
    }

    public final void initTimeframePicker() {
        // Making the stub visible inflates the overlay. The lookups below find their views only
        // after this.
        findViewById(com.lorderex.broker.R.id.stub_timeframe_picker_overlay).setVisibility(View.VISIBLE);
        timeframePickerOverlay = findViewById(com.lorderex.broker.R.id.timeframe_picker_overlay);
        ConstraintLayout timeframeMiddleBox = findViewById(com.lorderex.broker.R.id.timeframe_picker_middle_box);
        timeframe5sButton = findViewById(com.lorderex.broker.R.id.tf_s5_box);
        timeframe10sButton = findViewById(com.lorderex.broker.R.id.tf_s10_box);
        timeframe15sButton = findViewById(com.lorderex.broker.R.id.tf_s15_box);
        timeframe30sButton = findViewById(com.lorderex.broker.R.id.tf_s30_box);
        timeframe1mButton = findViewById(com.lorderex.broker.R.id.tf_m1_box);
        timeframe2mButton = findViewById(com.lorderex.broker.R.id.tf_m2_box);
        timeframe3mButton = findViewById(com.lorderex.broker.R.id.tf_m3_box);
        timeframe5mButton = findViewById(com.lorderex.broker.R.id.tf_m5_box);
        timeframe10mButton = findViewById(com.lorderex.broker.R.id.tf_m10_box);
        timeframe15mButton = findViewById(com.lorderex.broker.R.id.tf_m15_box);
        timeframe30mButton = findViewById(com.lorderex.broker.R.id.tf_m30_box);
        timeframe1hButton = findViewById(com.lorderex.broker.R.id.tf_h1_box);
        timeframe4hButton = findViewById(com.lorderex.broker.R.id.tf_h4_box);
        timeframe1dButton = findViewById(com.lorderex.broker.R.id.tf_d1_box);
        // Each button's handler is named for its timeframe in seconds, from 5 up to 86400 for one
        // day.
        timeframePickerOverlay.setOnClickListener(view -> onTimeframePickerOverlayClick(view));
        timeframe5sButton.setOnClickListener(view -> onDuration5Click(view));
        timeframe10sButton.setOnClickListener(view -> onDuration10Click(view));
        timeframe15sButton.setOnClickListener(view -> onDuration15Click(view));
        timeframe30sButton.setOnClickListener(view -> onDuration30Click(view));
        timeframe1mButton.setOnClickListener(view -> onDuration60Click(view));
        timeframe2mButton.setOnClickListener(view -> onTimeframe120Click(view));
        timeframe3mButton.setOnClickListener(view -> onTimeframe180Click(view));
        timeframe5mButton.setOnClickListener(view -> onTimeframe300Click(view));
        timeframe10mButton.setOnClickListener(view -> onTimeframe600Click(view));
        timeframe15mButton.setOnClickListener(view -> onTimeframe900Click(view));
        timeframe30mButton.setOnClickListener(view -> onTimeframe1800Click(view));
        timeframe1hButton.setOnClickListener(view -> onTimeframe3600Click(view));
        timeframe4hButton.setOnClickListener(view -> onTimeframe14400Click(view));
        timeframe1dButton.setOnClickListener(view -> onTimeframe86400Click(view));
    }

    public void resetChart() {
        // Subscriptions are stopped before anything is cleared, so late data for the old symbol
        // does not refill the series.
        prepareChartReset();
        stopSubscriptions();
        awaitingFirstTick = true;
        this.historyLoaded = false;

        // An existing series is emptied and reused. A new one is built only when none exists, and
        // only for the current chart type: 1 means line, anything else means candles.
        ChartDataSeries lineSeries = this.priceSeries;
        if (lineSeries != null) {
            lineSeries.clear();
        } else if (chartType == 1) {
            priceSeries = (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build();
        }
        ChartDataSeries ohlcSeries = this.candleSeries;
        if (ohlcSeries != null) {
            ohlcSeries.clear();
        } else if (chartType != 1) {
            candleSeries = (CandleDataSeries) ((SeriesBuilders.CandleBuilder) chartBuilder.newCandleSeries(Date.class, Double.class).withDefaults()).build();
        }
        // Renderable series and indicator series are dropped before changeSymbol, so the new
        // symbol's data is not drawn over the old one's.
        chartSurface.getRenderableSeries().clear();
        this.clearIndicatorSeries();

        // Falls back to the default asset when none is selected. The symbol is changed only if
        // some asset is available after that.
        if (AppState.getInstance().currentAsset == null)
            AppState.getInstance().currentAsset = AnalyticsUtils.loadSavedAsset();

        if (AppState.getInstance().currentAsset != null) changeSymbol(AppState.getInstance().currentAsset.symbol, chartTimeframe);
    }

    public final void showChartTools(boolean visible) {
        // The stub is inflated and its listeners set only on the first call. The null check keeps
        // listeners from being set again.
        if (chartToolsOverlay == null) {
            findViewById(com.lorderex.broker.R.id.stub_indicator_and_drawing_menu_overlay).setVisibility(View.VISIBLE);
            chartToolsOverlay = findViewById(com.lorderex.broker.R.id.chart_tools_overlay);
            ConstraintLayout indicatorAndDrawingMenuMiddleBox = findViewById(com.lorderex.broker.R.id.chart_tools_middle_box);
            chartToolsOverlay.setOnClickListener(view -> onChartToolsOverlayClick(view));
            findViewById(com.lorderex.broker.R.id.indicators_menu_box).setOnClickListener(view -> onIndicatorsMenuClick(view));
            findViewById(com.lorderex.broker.R.id.drawings_menu_box).setOnClickListener(view -> onDrawingsMenuClick(view));
        }
        ViewFader.show(chartToolsOverlay, visible);
    }

    public final void startAuthTimer(String token) {
        Logger.log("startConnectAuthTimer");
        // Scheduling happens on the UI thread whatever thread calls this.
        runOnUiThread(() -> scheduleAuthTimeout(token));
    }

    public final void initTradeModePicker() {
        findViewById(com.lorderex.broker.R.id.stub_trade_mode_picker_overlay).setVisibility(View.VISIBLE);
        tradeModePickerOverlay = findViewById(com.lorderex.broker.R.id.trade_mode_picker_overlay);
        quickTradingRealBox = findViewById(com.lorderex.broker.R.id.quick_trading_real_box);
        quickTradingDemoBox = findViewById(com.lorderex.broker.R.id.quick_trading_demo_box);
        tradeModePickerOverlay.setOnClickListener(view -> onTradeModePickerOverlayClick(view));
        quickTradingRealBox.setOnClickListener(view -> onAccountClick(view));
        quickTradingDemoBox.setOnClickListener(view -> onDemoClick(view));
    }

    /**
     * The main axes and every visible indicator pane get the same tick label size, the legend
     * text size. Hidden indicators are skipped.
     */
    public final void applyAxisFontSize() {
        float textSize = getLegendTextSize();
        if (chartSurface != null) {
            if (chartSurface.getXAxes().getAxisById("x_main") != null)
                chartSurface.getXAxes().getAxisById("x_main").setTickLabelStyle(new FontStyle(textSize, Color.WHITE));
            if (chartSurface.getYAxes().getAxisById("y_main") != null)
                chartSurface.getYAxes().getAxisById("y_main").setTickLabelStyle(new FontStyle(textSize, Color.WHITE));
        }

        if (this.indicators != null && !this.indicators.isEmpty()) {
            for (final IndicatorHolder indicator : this.indicators) {
                if (!indicator.config.visible) continue;
                // An axis is padded only if its id is found on the pane's surface.
                if (indicator.pane.surface.getXAxes().getAxisById(indicator.pane.xAxisId) != null)
                    indicator.pane.surface.getXAxes().getAxisById(indicator.pane.xAxisId).setTickLabelStyle(new FontStyle(textSize, Color.WHITE));
                if (indicator.pane.surface.getYAxes().getAxisById(indicator.pane.yAxisId) != null)
                    indicator.pane.surface.getYAxes().getAxisById(indicator.pane.yAxisId).setTickLabelStyle(new FontStyle(textSize, Color.WHITE));
            }
        }
    }

    public final void updateAccountPanel(boolean showPanel) {
        // The first call builds the overlay. Later calls only make it visible again.
        if (accountOverlay == null) {
            initChangeAccountOverlay();
        } else {
            ViewFader.show(accountOverlay, true);
        }
        // String.format without a Locale uses the device locale, so the decimal separator can be a
        // comma.
        liveBalanceText.setText("$ " + String.format("%.2f", AppState.getInstance().balances.real));
        demoBalanceText.setText("$ " + String.format("%.2f", AppState.getInstance().balances.demo));
        // Type 0 selects the real box. Type 2 with a tournament leaves both unselected. Every
        // other case selects demo, including type 2 without a tournament.
        if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_REAL) {
            liveAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_selected);
            demoAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
        } else if (AppState.getInstance().user.type == TokenIsDemoPair.TYPE_TOURNAMENT && AppState.getInstance().tournament != null) {
            liveAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
            demoAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
        } else {
            demoAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_selected);
            liveAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
        }
        if (showPanel) {
            tournamentsBlock.setVisibility(View.VISIBLE);
            loadTournaments();
        } else {
            hideTournamentPanel();
        }
    }

    public final void reconnectSocket(boolean resetServers) {
        // Any existing connection is closed first, so two sockets are never open at the same time.
        if (socket != null) {
            Logger.debug("MainActivity", "startSocket: SENDING EVENT DISCONNECT TO SOCKET");
            socket.disconnect();
        }
        // Clearing the server list forces a fresh one to be fetched before connecting.
        if (resetServers) AppState.getInstance().servers = null;
        // Fetching servers runs on a new thread, off the UI thread. A cached non-empty server list
        // connects at once instead.
        if (AppState.getInstance().servers == null || AppState.getInstance().servers.isEmpty()) {
            new Thread(() -> connectToServers(resetServers)).start();
        } else {
            connectSocket(AppState.getInstance().activeServer, true);
        }
    }

    public final IndicatorPane createMainChartPane(IndicatorConfig config) {
        LinearLayout linearContainer = new LinearLayout(this);
        View colorLine = new View(this);
        linearContainer.addView(colorLine);
        boolean tablet = NetworkUtils.isTablet();
        // The cast works only because the view was already added to a LinearLayout, which gives it
        // LinearLayout.LayoutParams. Adding it later would leave the params null.
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) colorLine.getLayoutParams();
        // Converts dp to pixels, rounded to the nearest pixel. For example, 8 dp at density 2.75
        // gives 22.0 + 0.5, which becomes 22.
        lineParams.leftMargin = (int) ((tablet ? 12.0F : 8.0F) * AppState.getInstance().density + 0.5F);
        lineParams.width = (int) ((tablet ? 12.0F : 8.0F) * AppState.getInstance().density + 0.5F);
        lineParams.height = (int) ((tablet ? 3.0F : 2.0F) * AppState.getInstance().density + 0.5F);
        // The colour line and the label line up in the middle of the row.
        lineParams.gravity = Gravity.CENTER_VERTICAL;
        colorLine.setLayoutParams(lineParams);
        colorLine.setBackgroundColor(config.color);
        TextView textView = new TextView(this);
        linearContainer.addView(textView);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textParams.topMargin = (int) ((tablet ? 6.0F : 4.0F) * AppState.getInstance().density + 0.5F);
        textParams.bottomMargin = (int) ((tablet ? 6.0F : 4.0F) * AppState.getInstance().density + 0.5F);
        textParams.rightMargin = (int) ((tablet ? 12.0F : 8.0F) * AppState.getInstance().density + 0.5F);
        textParams.leftMargin = (int) ((tablet ? 6.0F : 4.0F) * AppState.getInstance().density + 0.5F);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textParams);
        textView.setTextColor(Color.WHITE);
        textView.setText(config.getName() + " " + config.getParamsText());
        textView.setTextSize(tablet ? 14.0F : 9.0F);
        // The legend row is added before the type check, so a config that returns null below still
        // gets a row and a click listener.
        indicatorLegend.addView(linearContainer);
        ViewGroup.MarginLayoutParams legendParams = (ConstraintLayout.LayoutParams) indicatorLegend.getLayoutParams();
        legendParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        legendParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        indicatorLegend.setLayoutParams(legendParams);
        linearContainer.setOnClickListener(view -> onPresetClick(config, view));

        // Types 6, 9 and 10 draw a single line on the main chart. Type 2 adds a band series next
        // to its line. Any other type gets no pane.
        switch (config.type) {
            case IndicatorConfig.SMA:
            case IndicatorConfig.EMA:
            case IndicatorConfig.WMA:
                return new IndicatorPane(null, chartSurface, (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build(), null, null, "x_main", "y_main");
            case IndicatorConfig.BOLLINGER_BANDS:
                return new IndicatorPane(null, chartSurface, (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build(), (BandDataSeries) ((SeriesBuilders.BandBuilder) chartBuilder.newBandSeries(Date.class, Double.class).withDefaults()).build(), null, "x_main", "y_main");

            default:
                return null;
        }
    }

    public final void initTradingHistory() {
        findViewById(com.lorderex.broker.R.id.stub_trading_history_overlay).setVisibility(View.VISIBLE);
        tradeHistoryOverlay = findViewById(com.lorderex.broker.R.id.trade_history_overlay);
        historyLoadingView = findViewById(com.lorderex.broker.R.id.history_loading);
        currentTabButton = findViewById(com.lorderex.broker.R.id.trading_history_current_tab_btn);
        historyTabButton = findViewById(com.lorderex.broker.R.id.trading_history_history_tab_btn);
        closeOrdersButton = findViewById(com.lorderex.broker.R.id.trading_history_close_orders_btn);
        totalProfitValue = findViewById(com.lorderex.broker.R.id.trading_history_total_profit_value);
        currentTableHeader = findViewById(com.lorderex.broker.R.id.tab_current_trades_table_header);
        historyTableHeader = findViewById(com.lorderex.broker.R.id.tab_history_trades_table_header);
        historyErrorText = findViewById(com.lorderex.broker.R.id.trading_history_error);
        historyList = findViewById(com.lorderex.broker.R.id.trading_history_list);
        LinearLayoutManager layoutManager;

        // Landscape or tablet lists vertically, otherwise horizontally
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || NetworkUtils.isTablet()) {
            layoutManager = new LinearLayoutManager(this);
        } else {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }
        historyList.setLayoutManager(layoutManager);
        // Fixed size lets the list skip re-measuring itself when its items change.
        historyList.setHasFixedSize(true);
        currentTabButton.setOnClickListener(view -> onOpenOrdersClick(view));
        historyTabButton.setOnClickListener(view -> onTradingHistoryClick(view));
        tradeHistoryOverlay.setOnClickListener(view -> onTradeHistoryOverlayClick(view));

        findViewById(com.lorderex.broker.R.id.trading_history_btn_ok).setOnClickListener(view -> onTradingHistoryOkClick(view));
        findViewById(com.lorderex.broker.R.id.ic_trading_history_picker_close).setOnClickListener(view -> onTradeHistoryCloseClick(view));
        closeOrdersButton.setOnClickListener(view -> onCloseOrdersClick(view));

    }

    public void startDataLoad() {
        // Panel work runs on the UI thread, while withdrawal history loads on a background thread.
        runOnUiThread(() -> showWithdrawalLoading());
        new Thread(() -> loadWithdrawalHistory()).start();

    }

    public final void showDepositDemoOverlay(boolean animate) {
        if (depositDemoOverlay == null) {
            initDepositDemoOverlay();
        }
        ViewFader.show(depositDemoOverlay, animate);
    }

    /**
     * Removes every pending callback and message, then drops the handler. Later posting needs a
     * new handler.
     */
    public final void cancelDelayedCallbacks() {
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

    }

    // ---- Startup, connection and auth ----

    /**
     * Binds the main screen once its layout is set. rootLayout is the main view, whose
     * ConstraintSet sizes the indicator box (createOwnChartPane).
     */
    private void initOverlays() {
        bindViews();
        rootLayout = mainView;
        bindFlagIcon();
        setLanguageIcon(this);
        setupTradeAmount(false);
    }

    private void connectSocket() {
        reconnectSocket(false);
    }

    /**
     * Runs on a worker thread. Connects to every listed server that is not blacklisted; the first
     * one to connect becomes the active server (onServerConnected). Without a config the network
     * error screen offers a retry.
     */
    private void connectToServers(boolean resetServers) {
        ConfigResponse config = ConfigRepository.getConfig();
        ArrayList list = config != null ? VersionUtils.parseServers(config.body) : null;
        if (list == null || list.isEmpty()) {
            runOnUiThread(this::showNetworkError);
            return;
        }
        AppState.getInstance().servers = list;
        AppState.getInstance().activeServer = null;
        for (ServerInfo server : (ArrayList<ServerInfo>) list) {
            if (!blackListedServers.contains(server.url)) {
                connectSocket(server, false);
            }
        }
    }

    private void disconnectSocket() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * Auth timer: the value is the wait in milliseconds. Unless onAuthorized cancels it first, the
     * active server is blacklisted and the socket moves to another server.
     */
    private void scheduleAuthTimeout(String delay) {
        cancelDelayedCallbacks();
        handler = new Handler();
        handler.postDelayed(() -> {
            blackListedServers.add(AppState.getInstance().activeServer.url);
            reconnectSocket(true);
        }, Long.parseLong(delay));
    }

    /**
     * Every successful auth (connect, reconnect, account switch) cancels the auth timer and loads
     * the current asset's chart for the authorised account.
     */
    private void onAuthorized() {
        cancelDelayedCallbacks();
        resetChart();
    }

    // The tournament token just set is stored with the user.
    private void refreshAuthState() {
        AnalyticsUtils.saveToken(AppState.getInstance().user);
    }

    // After the socket reconnects the session is authorised again (onAuthorized reloads the chart).
    private void reloadData() {
        sendAuth(AppState.getInstance().user.type);
    }

    private void stopLoading() {
        runOnUiThread(() -> updateChartState(false));
    }

    // A lost connection shows the network error only while the device itself is offline.
    private void updateConnectionStatus(boolean connected) {
        if (!connected) {
            runOnUiThread(this::showNetworkState);
        }
    }

    private void onUpdateMinMaxBetAmount(Object... args) {
        if (args.length > 0) {
            AppState.getInstance().amountLimits = SocketParser.parseAmountLimits(args[0].toString());
        }
    }

    private void handleSocketMessage(Object... args) {
        Logger.debug(TAG, "socket message: " + (args.length > 0 ? args[0].toString() : ""));
    }

    private void onChartsUpdate(Object... args) {
        Logger.debug(TAG, "charts update: " + (args.length > 0 ? args[0].toString() : ""));
    }

    // Closed deals change the trading history, so a shown history is loaded again.
    private void onClosedDealsUpdate(Object... args) {
        if (NetworkUtils.isVisible(tradeHistoryOverlay)) {
            new Thread(this::loadTradesFirstPage).start();
        }
    }

    public static boolean isFetchingHistory(MainActivity activity) {
        return activity.fetchingHistory;
    }

    public static boolean setFetchingHistory(MainActivity activity, boolean connecting) {
        activity.fetchingHistory = connecting;
        return connecting;
    }

    // ---- Account, balance and amount ----

    // After an account switch the balance label and the trade amount follow the new account type.
    private void refreshAccountData() {
        updateBalance();
        setupTradeAmount(false);
    }

    private void refreshAccount() {
        if (accountPanel != null) {
            accountPanel.refresh();
        }
    }

    private void clearAccountState() {
        if (accountPanel != null) {
            accountPanel.setRealAccount(false);
        }
    }

    // Balances are known only after the first updateBalances event.
    private void updateBalance() {
        if (AppState.getInstance().balances != null) {
            updateBalanceLabel();
        }
    }

    public static void updateAccountBalances(MainActivity activity) {
        activity.updateBalance();
    }

    // In percent mode the amount is the saved percent of the balance just received.
    private void applyTradeAmount(double balance, String currency) {
        setTradeAmountPercent(balance, App.getPreferences().getFloat("percent_trade_amount", 1.0F), currency);
    }

    // The demo balance fell below the minimum: the user is offered live trading.
    private void offerLiveTrading() {
        showReadyForLiveOverlay(true);
    }

    private void updateAssetTradeAmount(int assetId, float amount) {
        AnalyticsUtils.putFloat("trade_amount_" + assetId, amount);
    }

    private void placeTrade(double amount, float percent, String direction) {
        openOrder(Integer.parseInt(direction), amount);
    }

    private void updateOrderPanel() {
        if (openOrdersAdapter != null) {
            openOrdersAdapter.refresh();
        }
    }

    // Runs on the thread loadTournaments starts; the list or its status is shown on the UI thread.
    private void loadTournamentList() {
        ArrayList<Tournament> list = ConfigRepository.getTournaments(AppState.getInstance().user.token);
        runOnUiThread(() -> {
            if (list == null) {
                showTournamentsError();
            } else if (list.isEmpty()) {
                showNoTournaments();
            } else {
                tournamentsStatusView.setVisibility(View.GONE);
                tournamentsAdapter.setItems(list);
            }
        });
    }

    // ---- Asset ----

    private void updateAssetHeader() {
        updateAssetName();
        applyAssetSettings();
    }

    // The shown price is formatted again with the new asset's precision.
    private void applyAssetPrecision() {
        updatePriceLabel(lastPrice, lastPrice);
    }

    // A shown asset picker lists the new assets of the current category.
    private void refreshAssetList() {
        runOnUiThread(() -> {
            Asset asset = AppState.getInstance().currentAsset;
            if (asset != null && NetworkUtils.isVisible(assetPickerOverlay)) {
                highlightAssetCategory(asset.category);
            }
        });
    }

    // Runs after changeSymbol: the picker that chose the asset or the timeframe closes.
    private void closeAssetAndTimeframePickers() {
        hideAssetPanel(true);
        if (NetworkUtils.isVisible(timeframePickerOverlay)) {
            hideTimeframePicker(true);
        }
    }

    // ---- Chart ----

    private void requestHistory() {
        if (AppState.getInstance().currentAsset != null) {
            changeSymbol(AppState.getInstance().currentAsset.symbol, chartTimeframe);
        }
    }

    /**
     * A chart style is stored under "ch_st" and the chart is loaded again: types 0 and 1 use the
     * line series at timeframe 1, the others candles (loadChartSettings).
     */
    private void applyChartType(int type) {
        AnalyticsUtils.putInt("ch_st", type);
        hideChartStylePicker(true);
        refreshAll();
    }

    // Reloads the chart with the stored style and timeframe, e.g. after a history fallback.
    private void refreshAll() {
        loadChartSettings();
        updateChartTypeIcon(chartType);
        updateTimeframeButton(chartTimeframe == 1);
        menuTimeframeText.setText(NetworkUtils.formatTimeframe(chartTimeframe));
        resetChart();
    }

    private void redrawChart() {
        chartSurface.getRenderableSeries().clear();
        addChartSeries();
    }

    // The main series is drawn again and the time axis shows the timeframe's window.
    private void applyTimeframe(int timeframe) {
        redrawChart();
        chartSurface.getXAxes().getAxisById("x_main").setVisibleRange(visibleRange);
        zoomToTimeframeRange(timeframe);
    }

    // The expiry label and the time annotations follow the trade mode's clock.
    private void updateExpireAnnotation() {
        if (AppState.getInstance().tradeMode == 2) {
            updateClock(false);
        } else {
            updateClockText();
        }
        updateCurrentTime(true);
    }

    // Modes other than 2 tick the quick-trade timer and the expiry label with each price.
    private void updateLineChart() {
        refreshTradeTimer();
        updateClockText();
        updateCurrentTime(false);
    }

    // The loading view over the chart goes once the chart is built and stays away while prices arrive.
    private void updateChartState(boolean animate) {
        if (NetworkUtils.isVisible(loadingLayout)) {
            ViewFader.hide(loadingLayout, animate);
        }
    }

    private void prepareChartReset() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    // Until the chart is built again no history is merged and no request counts as pending.
    private void stopSubscriptions() {
        chartReady = false;
        historyPending = false;
    }

    private void setChartInteractive(boolean enabled) {
        chartSurface.setEnabled(enabled);
    }

    // The chart is rebuilt from the stored settings when the next history arrives.
    private void restoreChart() {
        awaitingFirstTick = true;
        historyLoaded = false;
        loadChartSettings();
    }

    // The style is stored for restoreChart; the timeframe is stored when it is picked.
    private void saveChartState() {
        AnalyticsUtils.putInt("ch_st", chartType);
    }

    private void stopAnimations() {
        marketForecastArrow.clearAnimation();
    }

    private void updateAutoScroll(boolean autoScroll) {
        if (autoScroll) {
            scrollChartToLatest();
        }
    }

    // The refresh that refreshIndicators parked is run again, with the reset it asked for.
    private void runPendingIndicatorRefresh() {
        refreshIndicators(chartState.pendingReset);
    }

    // Indicator settings changed elsewhere: the indicators are built again.
    private void refreshAfterStateChange() {
        runOnUiThread(() -> refreshIndicators(true));
    }

    private void updateChartLayout(boolean animate) {
        updateXAxesVisibility(indicatorContainer.getChildCount());
    }

    // A visible range that starts after now offers the way back to the latest price.
    private void showFutureRangeState() {
        showScrollLeftButton();
    }

    private void showCurrentRangeState() {
        hideScrollLeftButton();
    }

    private void onScrollLeftClick(View view) {
        zoomToFutureRange();
    }

    private void onScrollRightClick(View view) {
        scrollChartToLatest();
    }

    private void initChartLoadingLayer() {
        chartLoadingLayer = findViewById(R.id.chart_loading_layer);
    }

    private void prepareChartLoadingLayer() {
        chartLoadingLayer.bringToFront();
    }

    private void setIndicatorBarVisible(boolean visible) {
        indicatorLegend.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Indicators on the main chart add their series next to the price series.
    private void addLineIndicatorSeries(BaseRenderableSeries series) {
        Collections.addAll(chartSurface.getRenderableSeries(), new BaseRenderableSeries[]{series});
    }

    private void addPairedSeries(BaseRenderableSeries series, BandRenderable band) {
        Collections.addAll(chartSurface.getRenderableSeries(), new BaseRenderableSeries[]{series, band});
    }

    // A legend click opens the indicator's settings.
    private void onPresetClick(IndicatorConfig config, View view) {
        editIndicator(config.id);
    }

    // ---- Panels ----

    // The side menu slides in when shown; hamburger and account item open it.
    private void showAccountMenu(boolean show) {
        if (show) {
            showAccountMenu();
            animateSideMenuIn();
        }
    }

    // Menu items that lead elsewhere close the side menu first.
    private void setSideMenuOpen(boolean open) {
        if (open) {
            showAccountMenu(true);
        } else if (NetworkUtils.isVisible(drawerOverlay)) {
            hideSideMenu(false);
        }
    }

    private void togglePanel() {
        if (NetworkUtils.isVisible(drawerOverlay)) {
            hideSideMenu(true);
        } else {
            showAccountMenu(true);
        }
    }

    // Back with nothing left to close asks whether to log out.
    private void closeMenu(boolean animate) {
        showLogoutConfirmOverlay(animate);
    }

    private void scrollAccountMenuToTop() {
        drawerView.scrollTo(0, 0);
    }

    public static void applyHideTopMenu(MainActivity activity, boolean animate) {
        activity.hideTopMenu(animate);
    }

    public static TextView getThicknessValue(MainActivity activity) {
        return activity.thicknessValue;
    }

    public static LinearLayout getWithdrawalSubmenu(MainActivity activity) {
        return activity.withdrawalSubmenu;
    }

    // The "only for registered users" prompt; its button leads to the login screen (onLogoutClick).
    private void showRegistration() {
        if (registerOverlay == null) {
            setupRegisterOverlay();
        } else {
            ViewFader.show(registerOverlay, true);
        }
    }

    // Hides the trade-mode (real/demo) picker.
    private void hideTradeModePicker(boolean animate) {
        if (NetworkUtils.isVisible(tradeModePickerOverlay)) {
            ViewFader.hide(tradeModePickerOverlay, animate);
        }
    }

    private void hidePopupMenu(boolean animate) {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    private void hideDrawingsPicker(boolean animate) {
        ViewFader.hide(drawingsPickerOverlay, animate);
    }

    private void hideTradeOverlay(boolean animate) {
        ViewFader.hide(tradeOverlay, animate);
    }

    // The drawings picker opens with its colour picker closed.
    private void updateDrawingControls(boolean colorPickerShown, boolean animate) {
        if (colorPickerShown) {
            showColorPicker();
        } else if (NetworkUtils.isVisible(colorPickerOverlay)) {
            ViewFader.hide(colorPickerOverlay, animate);
        }
    }

    private void setColorSeekBarColor(int color) {
        colorSeekBar.setColor(color);
    }

    private void showChatBox() {
        ViewFader.show(chatBox, true);
    }

    private void showTradeHistoryError() {
        showEmptyMessage(getString(R.string.error));
    }

    private void showTradeHistoryEmpty() {
        showEmptyMessage(getString(R.string.trading_history_is_empty));
    }

    private void showSettingsPanel(boolean animate) {
        showTradeMode(App.getPreferences().getInt("trade_amount_type", 0));
    }

    private void showTimePanel(boolean animate) {
        showTimerDialog();
    }

    private void showAmountPanel(boolean animate) {
        ViewFader.show(amountOverlay, animate);
    }

    private void closeAmountPanel(boolean animate) {
        ViewFader.hide(amountOverlay, animate);
    }

    private void closeIndicatorsPanel(boolean animate) {
        ViewFader.hide(indicatorsOverlay, animate);
    }

    private void closeWalletPanel(boolean animate) {
        ViewFader.hide(depositOverlay, animate);
    }

    private void showTradePanel() {
        ViewFader.show(tradePanel, true);
    }

    private void selectOption(int id) {
        hidePopupMenu(true);
    }

    // ---- Clicks bound in bindViews and bindFlagIcon ----

    private void onChartTypeIconClick(View view) {
        showChartStylePicker(true);
    }

    private void onTradingHistoryIconClick(View view) {
        showTradeHistoryOverlay(true);
    }

    private void onHamburgerClick(View view) {
        showAccountMenu(true);
    }

    private void onToggleTradeAmountType(View view) {
        showTradeMode(App.getPreferences().getInt("trade_amount_type", 0));
    }

    private void onTimeframeBoxClick(View view) {
        showTimeframePicker(true);
    }

    private void onTimeUntilPurchaseClick(View view) {
        showTimerDialog();
    }

    private void onPurchaseModeIconClick(View view) {
        toggleTradeMode();
    }

    private void onBuyClick(View view) {
        openOrder(ANNOTATION_BUY, getTradeAmount());
    }

    private void onSellClick(View view) {
        openOrder(ANNOTATION_SELL, getTradeAmount());
    }

    // The real/demo switch opens the trade-mode picker with the current account marked.
    private void onLoginModeClick(View view) {
        showTradeModePicker();
        updateTradeModePickerBoxes();
    }

    private void onChartToolsClick(View view) {
        showChartTools(true);
    }

    // The flag lists the languages; a choice is stored and the screen is built again in it.
    private void onLanguagePickerToggle(View view) {
        String[] languages = getResources().getStringArray(R.array.languages);
        new AlertDialog.Builder(this).setItems(languages, (dialog, which) -> {
            AnalyticsUtils.saveValue("lang", languages[which]);
            AppState.getInstance().language = languages[which];
            recreate();
        }).show();
    }

    // ---- Overlay clicks ----

    private void onReadyForLiveOverlayClick(View view) {
        hideReadyForLiveOverlay(true);
    }

    private void onGoRealClick(View view) {
        hideReadyForLiveOverlay(false);
        onAccountClick(view);
    }

    private void onContinueDemoClick(View view) {
        hideReadyForLiveOverlay(true);
    }

    private void onNetworkErrorLogoutClick(View view) {
        logout();
    }

    private void onConnectionCheck(View view) {
        reloadChartData();
    }

    private void onWithdrawalOkClick(View view) {
        hideWithdrawalHistoryOverlay(true);
    }

    private void onFirstLaunchContinueDemoClick(View view) {
        ViewFader.hide(firstLaunchOverlay, true);
    }

    private void onFirstLaunchOverlayClick(View view) {
        ViewFader.hide(firstLaunchOverlay, true);
    }

    private void onSwitchToRealClick(View view) {
        toggleAccountType();
    }

    private void onCloseChatClick(View view) {
        ViewFader.hide(chatBox, true);
    }

    private void onTournamentStatusClick(View view) {
        loadTournaments();
    }

    private void onLogoutOverlayClick(View view) {
        ViewFader.hide(logoutConfirmOverlay, true);
    }

    private void onLogoutConfirmClick(View view) {
        logout();
    }

    private void onLogoutCancelClick(View view) {
        ViewFader.hide(logoutConfirmOverlay, true);
    }

    private void onLowBalanceDepositClick(View view) {
        ViewFader.hide(lowBalanceOverlay, true);
        applyTradeSettings();
    }

    private void onLowBalanceCancelClick(View view) {
        ViewFader.hide(lowBalanceOverlay, true);
    }

    private void onLowBalanceOverlayClick(View view) {
        ViewFader.hide(lowBalanceOverlay, true);
    }

    private void onRegisterOverlayClick(View view) {
        ViewFader.hide(registerOverlay, true);
    }

    private void onRegisterCancelClick(View view) {
        ViewFader.hide(registerOverlay, true);
    }

    private void onTimeframePickerOverlayClick(View view) {
        hideTimeframePicker(true);
    }

    // ---- Chart tools, drawings and chart style ----

    private void onChartToolsOverlayClick(View view) {
        hideChartTools(true, true);
    }

    private void onIndicatorsMenuClick(View view) {
        openIndicatorSetup(true);
    }

    private void onDrawingsMenuClick(View view) {
        showDrawingsPicker(true);
    }

    private void onDrawingsPickerOverlayClick(View view) {
        hideDrawingsPicker(true);
    }

    private void onDrawingsPickerCloseClick(View view) {
        hideDrawingsPicker(true);
    }

    private void onDrawingsCancelClick(View view) {
        hideDrawingsPicker(true);
    }

    private void onHorizontalLineToolClick(View view) {
        selectLineType(6);
    }

    private void onVerticalLineToolClick(View view) {
        selectLineType(7);
    }

    private void onTrendLineToolClick(View view) {
        selectLineType(1);
    }

    private void onArrowLineToolClick(View view) {
        selectLineType(2);
    }

    // Back to the defaults the drawing code falls back to: horizontal line, -6541317, thickness 3.
    private void onDrawingDefaultsClick(View view) {
        selectLineType(6);
        AnalyticsUtils.putInt("chdr_clr", -6541317);
        AnalyticsUtils.putFloat("chdr_thc2", 3.0F);
        drawingColorBackground.setBackgroundColor(-6541317);
        thicknessSeekBar.setProgress(2);
        thicknessValue.setText("3");
    }

    // The "add" button draws the selected tool and closes the picker.
    private void onAddDrawingClick(View view) {
        addDrawing();
        hideDrawingsPicker(true);
    }

    private void onDeleteAllDrawingsClick(View view) {
        chartSurface.getAnnotations().removeAll(AppState.getInstance().drawings);
        AppState.getInstance().drawings.clear();
        deleteAllDrawingsButton.setVisibility(View.GONE);
    }

    private void onDrawingColorClick(View view) {
        showColorPicker();
    }

    private void onColorPickerOverlayClick(View view) {
        closeColorPicker();
    }

    // The picked colour is stored for new drawings and shown in the preview.
    private void applyDrawingColor(int color) {
        AnalyticsUtils.putInt("chdr_clr", color);
        drawingsSelectedColor.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    private void onColorPickerDefaultClick(View view) {
        applyDrawingColor(-6541317);
        setColorSeekBarColor(-6541317);
    }

    private void onChartStylePickerOverlayClick(View view) {
        hideChartStylePicker(true);
    }

    private void onFilledStyleClick(View view) {
        applyChartType(0);
    }

    private void onLineStyleClick(View view) {
        applyChartType(1);
    }

    private void onCandlesStyleClick(View view) {
        applyChartType(2);
    }

    private void onBarsStyleClick(View view) {
        applyChartType(3);
    }

    private void onHeikenAshiStyleClick(View view) {
        applyChartType(4);
    }

    // ---- Account overlay and deposit ----

    private void onAccountOverlayClick(View view) {
        hideAccountOverlay(true);
    }

    private void onSwitchToLiveClick(View view) {
        hideAccountOverlay(true);
        onAccountClick(view);
    }

    private void onDemoDepositClick(View view) {
        hideAccountOverlay(false);
        showDepositDemoOverlay(true);
    }

    private void onDepositDemoOverlayClick(View view) {
        ViewFader.hide(depositDemoOverlay, true);
    }

    private void onDepositDemoOkClick(View view) {
        depositDemo();
        ViewFader.hide(depositDemoOverlay, true);
    }

    private void onDepositDemoCancelClick(View view) {
        ViewFader.hide(depositDemoOverlay, true);
    }

    private void onDepositGoRealClick(View view) {
        ViewFader.hide(depositDemoOverlay, true);
        onAccountClick(view);
    }

    // ---- Side menu ----

    private void onDrawerOverlayClick(View view) {
        hideSideMenu(true);
    }

    private void onCloseDrawerClick(View view) {
        hideSideMenu(true);
    }

    private void onUserProfileAreaClick(View view) {
        updateAccountView();
    }

    private void onDrawerProfileClick(View view) {
        updateAccountView();
    }

    private void onDrawerTradeModeClick(View view) {
        hideSideMenu(false);
        onLoginModeClick(view);
    }

    private void onDrawerDepositClick(View view) {
        applyTradeSettings();
    }

    private void onWithdrawalExpandClick(View view) {
        if (NetworkUtils.isVisible(withdrawalSubmenu)) {
            hideTopMenu(true);
        } else {
            showWithdrawalSubmenu();
        }
    }

    private void onWithdrawalHistoryClick(View view) {
        showWithdrawalHistory();
    }

    private void onLiveChatClick(View view) {
        setSideMenuOpen(false);
        loadChat();
    }

    private void onDrawerRateAppClick(View view) {
        setSideMenuOpen(false);
        showRateAppDialog();
    }

    // The chart font size steps through its three sizes.
    private void onFontSizeClick(View view) {
        setAxisFontSize((AppState.getInstance().axisFontSize + 1) % 3);
    }

    // ---- Trading history ----

    private void onTradeHistoryOverlayClick(View view) {
        hideTradeHistoryOverlay(true);
    }

    private void onTradingHistoryOkClick(View view) {
        hideTradeHistoryOverlay(true);
    }

    private void onTradeHistoryCloseClick(View view) {
        hideTradeHistoryOverlay(true);
    }

    // "Close order" switches the open orders list in and out of cancel mode.
    private void onCloseOrdersClick(View view) {
        isCancelMode = !isCancelMode;
        if (openOrdersAdapter != null) {
            openOrdersAdapter.refresh();
        }
    }

    /**
     * Line series that animates its newest point from the previous one to its real position.
     */
    public class LineAnimator extends LineSeriesBase implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        public double previousX;

        public double previousY;

        public double currentX;

        public double currentY;

        /**
         * Volatile because the animator callbacks write these values and drawing reads them,
         * possibly on a different thread.
         */
        public volatile float progress;

        public volatile boolean animating;

        public final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        public LineAnimator() {
            animator.setInterpolator(new DecelerateInterpolator());
            // A short 160 ms decelerating slide that settles on the real value.
            animator.setDuration(160L);
            animator.addUpdateListener(this);
            animator.addListener(this);
        }

        private void startAnim() {
            // A new point restarts the animation from the beginning instead of letting an older
            // one finish.
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();

        }

        @Override
        public void drawSeries(DrawContext drawContext, DrawingAssets assets) {
            super.drawSeries(drawContext, assets);
            if (animating) {
                if (!MainActivity.isNowInVisibleRange()) return;
                final LineSeriesRenderData series = (LineSeriesRenderData) getRenderData();

                // x moves straight from previousX to currentX as progress goes from 0 to 1, and y
                // is read off the line between the two points. With (10, 1.0) to (20, 2.0) at
                // progress 0.5, x is 15 and y is 1.5.
                Double xValue = previousX + ((currentX - previousX) * progress);
                double yValue = interpolate(xValue, this.previousX, this.previousY, this.currentX, this.currentY);

                int index = series.size() - 1;

                // Both the data values and the pixel coordinates of the last point are
                // overwritten. Otherwise the point would be drawn at the spot where
                // updateRenderData left it.
                series.xValues.set(index, xValue);
                series.yValues.set(index, yValue);

                float pixelX = series.getXCalculator().getCoordinate(xValue);

                float pixelY = series.getYCalculator().getCoordinate(yValue);

                series.xCoords.set(index, pixelX);
                series.yCoords.set(index, pixelY);

                // The rate and order markers take the same animated values, so they follow the
                // line's moving end instead of jumping to the final price.
                getHorizontalLine(MainActivity.this).setY1(yValue);
                getLastPointMarker(MainActivity.this).setX1(xValue);
                getLastPointMarker(MainActivity.this).setY1(yValue);

            }
        }

        @Override
        public void updateRenderData(SeriesRenderData renderData, DataSeriesSource<?, ?> source, SamplingOption sampling, PointReducer reducer) throws Exception {
            super.updateRenderData(renderData, source, sampling, reducer);

            if (renderData.size() < 2) return;
            if (!MainActivity.isNowInVisibleRange()) return;

            final LineSeriesRenderData series = (LineSeriesRenderData) renderData;

            final DoubleValues xValues = series.xValues;
            final DoubleValues yValues = series.yValues;

            int pointCount = series.size();

            // Remember the last two points so drawing can slide the newest point from the one
            // before it to its real place. Fewer than two points return early above, because there
            // is no earlier point to start from.
            previousX = xValues.get(pointCount - 2);
            previousY = yValues.get(pointCount - 2);

            currentX = xValues.get(pointCount - 1);
            currentY = yValues.get(pointCount - 1);

            // FIRST HIDE LAST POINT, WITH ANIM SHOW IT AGAIN
            xValues.set(pointCount - 1, previousX);
            yValues.set(pointCount - 1, previousY);
            // Cleared before the animation starts so drawing does not use the old progress.
            // onAnimationStart sets it back to true with progress at 0.
            animating = false;
            // ValueAnimator has to be started on a thread with a Looper, and this method may not
            // run on one, so the start is posted to the main thread.
            ThreadUtils.runOnMain(this::startAnim);
        }

        // Linear interpolation of y at x on the line through (x0, y1) and (x1, y2)
        public final double interpolate(double x, double x0, double y1, double x1, double y2) {
            return y1 + ((y2 - y1) * (x - x0)) / (x1 - x0);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            progress = 0.0f;
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // animating stays true after the animation ends. Later draws keep the last point at
            // progress 1, which is its real position.
            progress = 1.0f;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            progress = 0.0f;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = animation.getAnimatedFraction();

            invalidate();
        }
    }
}
