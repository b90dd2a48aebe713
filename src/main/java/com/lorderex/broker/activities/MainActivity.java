package com.lorderex.broker.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.customViews.ColorSeekBar;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import unnamed.AccountListener;
import unnamed.AccountPanel;
import unnamed.AppState;
import unnamed.AssetAdapter;
import unnamed.AxisController;
import unnamed.BaseActivity;
import unnamed.BaseScaleListener;
import unnamed.BidAnnotation;
import unnamed.BottomLabel;
import unnamed.CandleBuffer;
import unnamed.CandleDataSeries;
import unnamed.ChartAnnotation;
import unnamed.ChartBuilder;
import unnamed.ChartDrawer;
import unnamed.ChartListener;
import unnamed.ChartState;
import unnamed.ColorHelper;
import unnamed.ConfigRepository;
import unnamed.ConfigResponse;
import unnamed.ExpiryAnnotation;
import unnamed.HistoryController;
import unnamed.HorizontalLine;
import unnamed.Indicator;
import unnamed.LanguageAdapter;
import unnamed.LineDataSeries;
import unnamed.Logger;
import unnamed.MenuOption;
import unnamed.NetworkUtils;
import unnamed.OpenOrder;
import unnamed.OpenOrdersAdapter;
import unnamed.PointMarker;
import unnamed.Quote;
import unnamed.RefundResult;
import unnamed.ServerClock;
import unnamed.ServerInfo;
import unnamed.SocketConnection;
import unnamed.SocketConnector;
import unnamed.SocketListener;
import unnamed.SoundPlayer;
import unnamed.TimerController;
import unnamed.TradeHistoryAdapter;
import unnamed.TradeManager;
import unnamed.VersionUtils;
import unnamed.ViewFader;
import unnamed.ViewportPanel;
import unnamed.ViewportState;
import unnamed.WithdrawalHistoryAdapter;

public class MainActivity extends BaseActivity implements ChartListener, AccountListener, SocketListener {

    // Marks the chart as being pinch-zoomed while a scale gesture is in progress
    public class ScaleListener extends BaseScaleListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The flag is raised before the base handling runs and lowered only after it on end,
            // so isScaling is true for the whole gesture.
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    public static int lastSelectedAssetId;
    public static String lastSelectedAssetName;
    public static boolean uiActive = true;
    public static boolean networkActive = true;
    public static boolean firstStart = true;
    /**
     * Static, so all probes of a ping round share one counter.
     */
    public static int pendingPingCount;
    public IxveVioSurface chartSurface;
    public AssetAdapter assetAdapter;
    public ConstraintLayout chartLayout;
    public ArrayList<Quote> quoteList;
    public LinearLayout tournamentsLayout;
    public SocketConnection socket;
    public ConstraintLayout tradePanel;
    public TextView tournamentTitleText;
    public Handler handler;
    public FrameLayout chartFrame;
    public FrameLayout openOrdersOverlay;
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
    public ExpiryAnnotation expireAnnotation;
    public TimerController timeController;
    public OpenOrdersAdapter openOrdersAdapter;
    public TextView tournamentTimeText;
    public ViewportPanel viewportPanel;
    public TextView tournamentFeeText;
    public FrameLayout drawingToolsOverlay;
    public ChartDrawer chartDrawer;
    public TextView tournamentParticipantsText;
    public HorizontalLine horizontalLine;
    public FrameLayout expirationOverlay;
    public HistoryController historyAdapter;
    public TextView tournamentRebuyText;
    public PointMarker lastPointMarker;
    public TextView expirationTimeText;
    public TextView closedOrdersEmptyText;
    public TextView tournamentStatusText;
    public PointMarker highPointMarker;
    public TextView amountText;
    public TextView profitText;
    public TextView tournamentBalanceText;
    public TextView assetNameText;
    public FrameLayout amountOverlay;
    public TextView payoutText;
    public TextView tournamentProfitText;
    public BidAnnotation bidAnnotation;
    public TextView expirationLabel;
    public ConstraintLayout buyButton;
    public TextView tournamentRulesText;
    public TradeManager tradeManager;
    public ConstraintLayout sellButton;
    public TextView tournamentStartText;
    public BottomLabel bottomLabel;
    public AccountPanel accountPanel;
    public TextView buyText;
    public TextView tournamentEndText;
    public PointMarker lowPointMarker;
    public TradeHistoryAdapter tradeHistoryAdapter;
    public TextView sellText;
    public TextView tournamentJoinText;
    public TextView payoutLabel;
    public FrameLayout tradeHistoryOverlay;
    public TextView timerText;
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
    public EditText amountInput;
    public FrameLayout withdrawalHistoryOverlay;
    public int chartType;
    public TextView tradeHistoryOpenedTab;
    public AppCompatButton amountApplyButton;
    public TextView withdrawalTitle;
    public int selectedPeriod;
    public ConstraintLayout tradeHistoryErrorLayout;
    public TextView amountCurrencyText;
    public TextView withdrawalAmountText;
    public AxisController secondaryAxisController;
    public RecyclerView tradeHistoryList;
    public TextView amountMinText;
    public TextView withdrawalMethodText;
    public ConstraintLayout tradeHistoryLoadingLayout;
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
    public FrameLayout sideMenuOverlay;
    public TextView balanceText;
    public TextView indicatorPeriodText;
    public ChartBuilder chartBuilder;
    public ScrollView sideMenuScroll;
    public TextView accountTypeText;
    public View indicatorColorPreview;
    public LineDataSeries<Date, Double> priceSeries;
    public RoundImageView avatarImage;
    public FrameLayout accountSwitchOverlay;
    public View indicatorColorBackground;
    public CandleDataSeries<Date, Double> candleSeries;
    public TextView userNameText;
    public ImageView accountSwitchArrow;
    public ColorSeekBar indicatorColorSeekBar;
    public CandleBuffer candleHistory;
    public TextView userEmailText;
    public ConstraintLayout realAccountItem;
    public FrameLayout indicatorSettingsOverlay;
    public TextView userIdText;
    public ConstraintLayout demoAccountItem;
    public TextView userLevelText;
    public ConstraintLayout tournamentAccountItem;
    public FrameLayout rateAppOverlay;
    public LinearLayout sideMenuItems;
    public ConstraintLayout depositButton;
    public TextView rateAppTitle;
    public WebView webView;
    public ConstraintLayout withdrawButton;
    public ImageView rateStar1;
    public ImageView soundIcon;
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
    public String pendingUrl;
    public ServerClock serverTime;
    public LanguageAdapter languageAdapter;
    public TextView connectionText;
    public ValueCallback<Uri> filePathCallback;
    public LinearLayout assetsPanel;
    public LinearLayout connectionLayout;
    public ValueCallback<Uri[]> filePathCallback2;
    public ImageView assetsSearchIcon;
    public Drawable selectedTabDrawable;
    public long lastTickTime;
    public FrameLayout assetsOverlay;
    public Drawable unselectedTabDrawable;
    public String currentAssetSymbol;
    public FrameLayout withdrawalLoadingView;
    public FrameLayout periodOverlay;
    public String currentAssetName;
    public SoundPlayer soundPlayer;
    public LinearLayout favoritesLayout;
    public TextView periodTitle;
    public ImageView favoritesIcon;
    public TextView periodValueText;
    public ArrayList<Indicator> indicators;
    public View favoritesDivider;
    public TextView periodMinText;
    public LinearLayout indicatorsLayout;
    public ImageView assetCategoryIcon;
    public TextView periodMaxText;
    public TextView assetCategoryText;
    public TextView periodHintText;
    public int selectedTab = 0;
    public ChartState chartState = new ChartState();
    public int candlesLoadAttempts = 0;
    public int reconnectAttempts = 0;
    public final AxisController axisController = new AxisController();
    public ArrayList<String> favoriteSymbols = new ArrayList<>();
    public boolean chartReady = false;
    public ArrayList<OpenOrder> openOrders = new ArrayList<>();
    public ArrayList<ChartAnnotation> chartAnnotations = new ArrayList<>();
    public boolean autoScrollEnabled = true;
    public boolean historyLoading = false;
    public long lastHistoryRequestTime = -1L;
    public boolean firstHistoryLoad = true;
    public boolean historyLoaded = false;
    public boolean chartInitialized = false;
    public boolean reconnecting = false;
    public boolean paused = false;
    public boolean showSignals = true;
    public boolean isScaling = false;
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
    public String pricePattern = "#0.000000";
    public boolean annotationsHidden = false;
    public final ViewportState viewportState = new ViewportState();
    public int selectedCategory = 0;
    public boolean sideMenuOpen = false;
    public boolean openOrdersLoaded = false;
    public boolean rateAppShown = false;
    public boolean pingInProgress = false;
    /**
     * Starts empty for each new instance.
     */
    public ArrayList<String> blackListedServers = new ArrayList<>();

    private void onCashierClick(View view) {
        closeWalletPanel(false);
        openCashier(false);
    }

    private void onExpirationOptionClick(View view) {
        ViewFader.hide(expirationOverlay, false);
        showTradePanel();
    }

    private void onRateStar1Click(View view) {
        setRating(1);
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
        setRating(2);
    }

    private void onWithdrawalCloseClick(View view) {
        closeWithdrawalPanel(true);
    }

    /**
     * Both flags are static, so the result is shared by every instance.
     */
    public static boolean isUiAndNetworkActive() {
        return uiActive && networkActive;
    }

    private void onTournamentsClick(View view) {
        closeAccountMenu(true);
        openTournaments();
    }

    private void onExpirationCloseClick(View view) {
        ViewFader.hide(expirationOverlay, true);
    }

    private void onRateStar3Click(View view) {
        setRating(3);
    }

    private void onWithdrawalBackClick(View view) {
        closeWithdrawalPanel(true);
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
            // Order matters here. The socket and activeServer must be set before onSocketReady
            // runs, and the account connects last. That final step reads user.type, so a user must
            // already exist.
            socket = connection;
            Logger.debug("MainActivity", "initPingSocket: CONNECTED " + server.url);
            AppState.getInstance().activeServer = server;
            onSocketReady();
            connectAccount(AppState.getInstance().user.type);
        }
    }

    private void onRateStar4Click(View view) {
        setRating(4);
    }

    private void onWithdrawalOverlayClick(View view) {
        closeWithdrawalPanel(true);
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
        closeAccountMenu(true);
        openWithdrawal();
    }

    private void onSupportOverlayClick(View view) {
        ViewFader.hide(supportOverlay, true);
    }

    private void onRateStar5Click(View view) {
        setRating(5);
    }

    /**
     * A null or empty list shows the empty-state message. Otherwise the list is reversed in place,
     * which also changes the caller's list, and shown through a fresh adapter on every call.
     */
    private void showWithdrawals(ArrayList list) {
        withdrawalLoadingView.setVisibility(View.GONE);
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

    public static HistoryController getHistoryAdapter(MainActivity activity) {
        return activity.historyAdapter;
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
            this.rateAppOverlay.setOnClickListener(this::onRateAppOverlayClick);
            rateUsButton.setOnClickListener(this::onRateUsClick);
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
        setRating(0);
    }

    private void showWithdrawalsUnavailable() {
        closeWithdrawalPanel(false);
        showWithdrawalUnavailable(false);
    }

    public static LinearLayout getAssetsPanel(MainActivity activity) {
        return activity.assetsPanel;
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
        openDeposit();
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
        Animation animation = new TranslateAnimation(-sideMenuScroll.getWidth(), 0.0F, 0.0F, 0.0F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        sideMenuScroll.startAnimation(animation);
    }

    private void showSocketAuthError() {
        Toast.makeText(this, getString(com.lorderex.broker.R.string.socket_auth_error), Toast.LENGTH_SHORT).show();
    }

    public static ConstraintLayout getChartLayout(MainActivity activity) {
        return activity.chartLayout;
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
                    // A server without a url ends the loop, so no server after it in the list is
                    // probed.
                    break;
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
                    Logger.logError(e.getMessage());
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
        openDeposit();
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
        if (type == 0) {
            accountTypeText.setText(getString(com.lorderex.broker.R.string.live_acc));
            accountTypeText.setTextColor(ColorHelper.getColor(this, com.lorderex.broker.R.color.real_acc_text_color));
        } else if (type == 1) {
            accountTypeText.setText(getString(com.lorderex.broker.R.string.demo_acc));
            accountTypeText.setTextColor(ColorHelper.getColor(this, com.lorderex.broker.R.color.demo_acc_text_color));
        } else if (type == 2) {
            // If no tournament is loaded, the generic tournament string is shown instead of its
            // title.
            String title = AppState.getInstance().tournament != null ? AppState.getInstance().tournament.title
                    : App.getInstance().getString(com.lorderex.broker.R.string.tournament);
            accountTypeText.setText(title);
            accountTypeText.setTextColor(ColorHelper.getColor(this, com.lorderex.broker.R.color.tournament_acc_text_color));
        }
    }

    public static HorizontalLine getHorizontalLine(MainActivity activity) {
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
                tradeHistoryLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    private void onAmountCloseClick(View view) {
        closeAmountPanel(true);
    }

    private void onDuration5Click(View view) {
        selectDuration(5);
    }

    private void showWithdrawalLoading() {
        withdrawalLoadingView.setVisibility(View.VISIBLE);
    }

    private void refreshAccountOnUi() {
        refreshAccount();
    }

    public static PointMarker getLastPointMarker(MainActivity activity) {
        return activity.lastPointMarker;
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
        selectDuration(10);
    }

    /**
     * Same display rules as showWithdrawals. The list is reversed in place and a new adapter is
     * built each time.
     */
    private void showWithdrawalHistory(ArrayList list) {
        withdrawalLoadingView.setVisibility(View.GONE);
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
        activity.isScaling = scaling;
        return scaling;
    }

    private void applyChartState() {
        updateAutoScroll(chartState.autoScroll);
    }

    /**
     * Users not logged in on real get the registration screen. Otherwise the menu is shown only
     * when closeAccountMenu(false) returns false.
     */
    private void onAccountClick(View view) {
        if (AppState.getInstance().user.isLoginOnReal) {
            showAccountMenu(!closeAccountMenu(false));
        } else {
            showRegistration();
        }
    }

    private void onDuration15Click(View view) {
        selectDuration(15);
    }

    /**
     * Requires a real login and a non-null token. Otherwise nothing is loaded and the loading view
     * stays as it was.
     */
    private void loadWithdrawalHistory() {
        if (AppState.getInstance().user != null && AppState.getInstance().user.isLoginOnReal
                && AppState.getInstance().user.token != null) {
            ArrayList list = ConfigRepository.getWithdrawals(AppState.getInstance().user.token);
            runOnUiThread(() -> showWithdrawalHistory(list));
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
        selectDuration(30);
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
    private void onOrderRefunded(String assetName, RefundResult result, String orderId) {
        Toast.makeText(this,
                getString(com.lorderex.broker.R.string.successfully_refunded_with_param, assetName, Double.valueOf(result.getAmount())),
                Toast.LENGTH_SHORT).show();
        // The open orders list is only updated while its overlay is visible. Otherwise openOrders
        // keeps the refunded order.
        if (NetworkUtils.isVisible(openOrdersOverlay)) {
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
        chartSurface.getAnnotations().removeAll(findOrderAnnotations(result.getOrderId()));
    }

    public static EditText getAmountInput(MainActivity activity) {
        return activity.amountInput;
    }

    private void onOptionClick(MenuOption option, View view) {
        selectOption(option.id);
    }

    private void onAssetsClick(View view) {
        if (NetworkUtils.isVisible(assetsPanel)) {
            closeAssetsPanel(true);
        } else {
            openAssetsPanel();
        }
    }

    private void onDuration60Click(View view) {
        selectDuration(60);
    }

    /**
     * Server time is updated before the message is handled, so the handler sees the current clock.
     */
    private void onSocketMessage(Object[] args) {
        updateServerTime();
        handleSocketMessage(args);
    }

    /**
     * The period is applied first so the redraw and the indicator reload both use it.
     */
    private void reloadChartData() {
        applyPeriod(selectedPeriod);
        redrawChart();
        reloadIndicators();
    }

    public static ArrayList getQuoteList(MainActivity activity) {
        return activity.quoteList;
    }

    private void onOptionItemClick(MenuOption option, View view) {
        selectOption(option.id);
    }
}
