package com.lorderex.broker.activities;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.lorderex.broker.objects.TokenIsDemoPair;
import com.squareup.picasso.Picasso;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import unnamed.AccountEventListener;
import unnamed.AnalyticsUtils;
import unnamed.AppState;
import unnamed.Asset;
import unnamed.AssetSelectListener;
import unnamed.AssetSession;
import unnamed.AuthParser;
import unnamed.Balances;
import unnamed.BandRenderable;
import unnamed.BaseActivity;
import unnamed.BaseScaleGestureListener;
import unnamed.CandleDataSeries;
import unnamed.CandleHistory;
import unnamed.ChartBuilder;
import unnamed.ChartEventListener;
import unnamed.ChartIndicator;
import unnamed.ChartState;
import unnamed.LineDataSeries;
import unnamed.LineHistory;
import unnamed.LineRenderable;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ResourceCompat;
import unnamed.SeriesBuilder;
import unnamed.ServerTime;
import unnamed.SocketManager;
import unnamed.SocketParser;
import unnamed.SolidBrush;
import unnamed.SyncedTime;
import unnamed.TimeUtils;
import unnamed.TournamentsAdapter;

/**
 * Main trading screen. It receives asset selection, chart and account events through the three
 * listener interfaces. Its views are looked up lazily by the init methods, so each field stays
 * null until its init method has run.
 */
public class MainActivity extends BaseActivity
        implements AssetSelectListener, ChartEventListener, AccountEventListener {

  public LinearLayout timeframeBox;
  public SocketManager socketClient;
  public TextView timeframeLabel;
  public ImageView timeframeIcon;
  public FrameLayout depositDemoOverlay;
  public TextView clockText;
  public AssetSession sessionHolder;
  public TournamentsAdapter tournamentsAdapter;
  public FrameLayout accountOverlay;
  public TextView timerText;
  public ConstraintLayout switchToLiveBox;
  public TextView liveBalanceText;
  public ConstraintLayout switchToDemoBox;
  public int chartType;
  public TextView demoBalanceText;
  public int chartTimeframe;
  public ConstraintLayout tournamentsBlock;
  public RecyclerView tournamentsList;
  public ConstraintLayout tournamentsLoadingOverlay;
  public TextView tournamentsLoadingTitle;
  public SpinKitView tournamentsLoadingAnim;
  public FrameLayout drawerOverlay;
  public TextView infoText;
  public ChartBuilder chartBuilder;
  public ScrollView drawerView;
  public LineDataSeries<Date, Double> priceSeries;
  public RoundImageView userAvatar;
  public CandleDataSeries<Date, Double> candleSeries;
  public TextView drawerProfileText;
  public TextView drawerAccountTypeText;
  public TextView drawerUserName;
  public TextView drawerLogoutText;
  public ConstraintLayout firstPanel;
  public ConstraintLayout secondPanel;
  public ImageView screenRotateIcon;
  public ImageView soundToggleIcon;
  public ImageView chartScrollIcon;
  public String uploadFilePath;
  public ServerTime serverTime;
  public ValueCallback<Uri> fileUploadCallback;
  public LinearLayout withdrawalSubmenu;
  public ValueCallback<Uri[]> filePathCallback;
  public ImageView withdrawalExpandArrow;
  public Drawable placeholderDrawable;
  public long lastHistoryTime;
  public String captureFilePath;
  public LinearLayout ourAppsSubmenu;
  public ImageView ourAppsExpandArrow;
  public ArrayList<ChartIndicator> indicators;
  public View rateAppDivider;
  public LinearLayout contentLayout;
  public ImageView rateAppIcon;
  public TextView rateAppText;
  public ChartState chartState = new ChartState();
  public int retryCount = 0;
  public boolean historyPending = false;
  public boolean historyLoaded = false;
  public boolean chartReady = false;
  public boolean firstBalanceUpdate = true;
  public boolean connectionStarted = false;

  /**
   * Sets the activity's scaling flag for the whole pinch. It is set before the base class handles
   * the start and cleared only after the base class handles the end, so the flag covers all of the
   * base handling.
   */
  public class ChartScaleListener extends BaseScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      MainActivity.setScaling(MainActivity.this, true);
      return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      super.onScaleEnd(detector);
      MainActivity.setScaling(MainActivity.this, false);
    }
  }

  /**
   * The stub must be made visible first. The views looked up below belong to the stub's layout and
   * are not found until it is shown.
   */
  public final void initChangeAccountOverlay() {
    findViewById(R.id.stub_switch_account_overlay_with_tournaments).setVisibility(View.VISIBLE);
    accountOverlay = (FrameLayout) findViewById(R.id.change_account_overlay);
    switchToLiveBox = (ConstraintLayout) findViewById(R.id.switch_to_live_box);
    liveBalanceText = (TextView) findViewById(R.id.switch_live_balance_value);
    switchToDemoBox = (ConstraintLayout) findViewById(R.id.switch_to_demo_box);
    demoBalanceText = (TextView) findViewById(R.id.switch_demo_balance_value);
    tournamentsBlock = (ConstraintLayout) findViewById(R.id.switch_tournaments_block);
    tournamentsList = (RecyclerView) findViewById(R.id.switch_tournaments_list);
    tournamentsLoadingOverlay = (ConstraintLayout) findViewById(R.id.switch_tournaments_info_loading_overlay);
    tournamentsLoadingTitle = (TextView) findViewById(R.id.switch_tournaments_loading_title);
    tournamentsLoadingAnim = (SpinKitView) findViewById(R.id.switch_tournaments_loading_anim);
    tournamentsList.setLayoutManager(new LinearLayoutManager(this));
    tournamentsList.setHasFixedSize(true);
    tournamentsAdapter = new TournamentsAdapter(this);
    tournamentsList.setAdapter(tournamentsAdapter);
    accountOverlay.setOnClickListener(this::onAccountOverlayClick);
    switchToLiveBox.setOnClickListener(this::onSwitchToLiveClick);
    switchToDemoBox.setOnClickListener(this::onSwitchToDemoClick);
    findViewById(R.id.switch_live_deposit_btn).setOnClickListener(this::onLiveDepositClick);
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
    Logger.d("MainActivity", "socketDoRequestHistory: GOT HISTORY ON CONNECT");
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
                  AppState.getInstance().serverConfig.timeOffset, lastHistoryTime);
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
                  AppState.getInstance().serverConfig.timeOffset, chartType, chartTimeframe == 4, lastHistoryTime);
          if (history != null && history.dates.size() > 0) {
            int count = candleSeries.getCount();
            candleSeries.insertRange(0, history.dates, history.open, history.high, history.low, history.close);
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
    applyTradeMode();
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
    Logger.d("MainActivity", "socketOnAuthFail");
    AppState.getInstance().account.clearTournamentToken();
    socketClient.reset();
    if (!force) {
      // The default of 1 means a failure with no stored count clears the token at once. A stored 0
      // is only bumped to 1 and the token is kept. The next failure, seeing 1, clears the token,
      // resets the count to 0 and notifies the user.
      int failCount = App.getPrefs().getInt("fail_auth", 1);
      if (failCount >= 1) {
        AnalyticsUtils.saveToken(new TokenIsDemoPair());
        AnalyticsUtils.putInt("fail_auth", 0);
        runOnUiThread(this::notifyAuthFailed);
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

  public final void setTimerText(String str) {
    timerText.setText(str);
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
    refreshDrawerAccount();
    findViewById(R.id.open_user_profile_click_area).setOnClickListener(this::onUserProfileAreaClick);
    drawerProfileText = (TextView) findViewById(R.id.drawer_menu_profile);
    drawerProfileText.setOnClickListener(this::onDrawerProfileClick);
    findViewById(R.id.close_drawer_icon).setOnClickListener(this::onCloseDrawerClick);
    findViewById(R.id.drawer_menu_trade_mode).setOnClickListener(this::onDrawerTradeModeClick);
    drawerLogoutText = (TextView) findViewById(R.id.drawer_menu_logout);
    drawerLogoutText.setOnClickListener(this::onLogoutClick);
    findViewById(R.id.drawer_menu_deposit).setOnClickListener(this::onDrawerDepositClick);
    findViewById(R.id.drawer_withdrawal_click_area).setOnClickListener(this::onWithdrawalExpandClick);
    findViewById(R.id.drawer_our_apps_click_area).setOnClickListener(this::onOurAppsExpandClick);
    findViewById(R.id.drawer_our_apps_analytics).setOnClickListener(this::onAnalyticsAppClick);
    findViewById(R.id.drawer_our_apps_signals).setOnClickListener(this::onSignalsAppClick);
    findViewById(R.id.drawer_our_apps_strategies).setOnClickListener(this::onStrategiesAppClick);
    findViewById(R.id.drawer_submenu_withdrawal).setOnClickListener(this::onWithdrawalClick);
    findViewById(R.id.drawer_submenu_withdrawal_history).setOnClickListener(this::onWithdrawalHistoryClick);
    findViewById(R.id.drawer_menu_livechat).setOnClickListener(this::onLiveChatClick);
    findViewById(R.id.drawer_menu_support).setOnClickListener(this::onSupportClick);
    // Any stored "rate_app" value hides the entry, whatever its value. It is shown only while the
    // key is absent.
    if (!App.getPrefs().contains("rate_app")) {
      rateAppDivider.setVisibility(View.VISIBLE);
      rateAppIcon.setVisibility(View.VISIBLE);
      rateAppText.setVisibility(View.VISIBLE);
      rateAppText.setOnClickListener(this::onRateAppClick);
    } else {
      rateAppDivider.setVisibility(View.GONE);
      rateAppIcon.setVisibility(View.GONE);
      rateAppText.setVisibility(View.GONE);
    }
    userAvatar = (RoundImageView) findViewById(R.id.drawer_user_avatar);
    // String.valueOf turns a null avatar path into the text "null" instead of throwing.
    if (AppState.getInstance().user != null) {
      Drawable drawable = ResourceCompat.getDrawable(this, R.drawable.user_default_avatar);
      Picasso.get()
              .load("https://cdn.example".concat(String.valueOf(AppState.getInstance().user.avatarPath)))
              .i(drawable)
              .c(drawable)
              .into(userAvatar);
    }
    screenRotateIcon = (ImageView) findViewById(R.id.screen_rotate_icon);
    screenRotateIcon.setImageDrawable(ResourceCompat.getDrawable(this,
            App.getPrefs().getBoolean("rotation", true) ? R.drawable.ic_screen_rotate_enabled
                    : R.drawable.ic_screen_rotate_disabled));
    screenRotateIcon.setOnClickListener(this::onScreenRotateClick);
    soundToggleIcon = (ImageView) findViewById(R.id.sound_toggle_icon);
    soundToggleIcon.setImageDrawable(ResourceCompat.getDrawable(this,
            AppState.getInstance().soundEnabled ? R.drawable.ic_sound_on : R.drawable.ic_sound_off));
    soundToggleIcon.setOnClickListener(this::onSoundToggleClick);
    findViewById(R.id.font_size_icon).setOnClickListener(this::onFontSizeClick);
    chartScrollIcon = (ImageView) findViewById(R.id.chart_scroll_icon);
    chartScrollIcon.setImageDrawable(ResourceCompat.getDrawable(this,
            AppState.getInstance().chartScrollOnTick ? R.drawable.ic_chart_scroll_on_tick
                    : R.drawable.ic_chart_scroll_rare));
    chartScrollIcon.setOnClickListener(this::onChartScrollClick);
  }

  /**
   * Runs only in trade mode 1. Without a server time the day-seconds are computed from 0.
   */
  public final void updateTradeTimer(boolean force) {
    if (AppState.getInstance().tradeMode != 1) return;
    long unixSeconds = this.serverTime != null ? this.serverTime.millis / 1000 : 0;
    // The stored trade time only moves forward. It is raised to the current day-seconds and
    // persisted when it is behind.
    if (AppState.getInstance().tradeTimeSeconds < TimeUtils.toDaySeconds(unixSeconds)) {
      AppState.getInstance().tradeTimeSeconds = TimeUtils.toDaySeconds(unixSeconds);
      AnalyticsUtils.putLong("qt_time_seconds", AppState.getInstance().tradeTimeSeconds);
    }
    long totalSeconds = AppState.getInstance().tradeTimeSeconds;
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
    Logger.d("MainActivity", "socketOnAuthSuccess: " + (args.length > 0 ? args[0].toString() : ""));
    if (args.length > 0) {
      AppState.getInstance().authInfo = AuthParser.parse(args[0].toString());
    }
    // Resets the counter that socketOnAuthFail uses to decide when to drop the saved token.
    if (App.getPrefs().getInt("fail_auth", 0) != 0) {
      Logger.warn("TOKEN WAS INVALID, BUT NOW OK. TRY COUNT: " + App.getPrefs().getInt("fail_auth", -1));
      AnalyticsUtils.putInt("fail_auth", 0);
    }
    runOnUiThread(this::onAuthorized);
  }

  /**
   * Only the first call does anything. connectionStarted is never cleared here.
   */
  public final void startPolling() {
    if (this.connectionStarted) return;
    this.connectionStarted = true;
    // new Handler() needs a looper on the calling thread, so one is prepared if missing. The 30 s
    // reset is queued on that thread's looper. The socket connection itself runs on a new thread.
    if (Looper.myLooper() == null) Looper.prepare();
    final Handler handler = new Handler();
    handler.postDelayed(this::resetPingPending, 30000L);
    new Thread(() -> connectPingSockets(handler))
            .start();
  }

  /**
   * The indicator is bound to the candle series before its data ids and line series are read
   * below. The renderable is built on the calling thread but attached on the UI thread.
   */
  public final void initChartSeries(ChartIndicator indicator) {
    indicator.bindSeries(candleSeries);
    LineRenderable line = (LineRenderable) chartBuilder.newLineSeries()
            .withXAxisId(indicator.data.xAxisId)
            .withYAxisId(indicator.data.yAxisId)
            .withDataSeries(indicator.data.lineSeries)
            .build();
    line.setStrokeStyle(chartBuilder.newPen()
            .withColor(indicator.style.lineColor)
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
      timeframeBox.setVisibility(View.GONE);
    } else {
      timeframeBox.setVisibility(View.VISIBLE);
      timeframeIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_timeframe));
      timeframeLabel.setTextColor(ResourceCompat.getColor(this, R.color.menu_light_white));
    }
  }

  /**
   * For a tournament account (type 2), only the tournament balance is replaced, and it takes the
   * parsed demo value. Live and demo are kept.
   */
  public final void handleBalanceUpdate(Object... args) {
    if (args.length > 0) {
      Balances balances = SocketParser.parseBalances(args[0].toString());
      boolean isTournament = AppState.getInstance().account.type == 2;
      if (isTournament) {
        AppState.getInstance().balances.tournament = balances.demo;
      } else {
        AppState.getInstance().balances = balances;
      }
      runOnUiThread(this::updateBalanceViews);
      // This check happens once, and only on a demo account. The flag stays set through updates on
      // other account types.
      if (firstBalanceUpdate && AppState.getInstance().account.type == 0) {
        firstBalanceUpdate = false;
        if (!isTournament && AppState.getInstance().balances.demo < AppState.getInstance().limits.minDemoBalance) {
          runOnUiThread(MainActivity.this::refreshChartHeader);
        }
      }
      // With amount type 1 the trade amount follows the balance of the current account type. An
      // unknown type skips this step.
      if (App.getPrefs().getInt("trade_amount_type", 0) == 1) {
        double balance;
        String currency;
        switch (AppState.getInstance().account.type) {
          case 0:
            balance = balances.demo;
            currency = "$";
            break;
          case 1:
            balance = balances.live;
            currency = "$";
            break;
          case 2:
            balance = balances.tournament;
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
      closeAccountOverlay(false);
    }
    // Reselecting the same asset on a tournament account does nothing further.
    if (AppState.getInstance().selectedAsset != null
            && AppState.getInstance().selectedAsset.id == asset.id
            && AppState.getInstance().account.type == 2) {
      return;
    }
    AppState.getInstance().selectedAsset = asset;
    updateAssetHeader();
    // The header is updated before the chart reload, and tournament auth comes last.
    reloadChart();
    authTournament(asset.name);
  }

  /**
   * Releases each indicator but leaves the list itself in place. A null or empty list is allowed.
   */
  public final void clearIndicators() {
    ArrayList<ChartIndicator> list = this.indicators;
    if (list != null && !list.isEmpty()) {
      for (ChartIndicator indicator : this.indicators) {
        indicator.release();
      }
    }
  }

  /**
   * Like initChartSeries, but adds a band with upper and lower edge strokes.
   */
  public final void setupSeriesOverlay(ChartIndicator indicator) {
    indicator.bindSeries(candleSeries);
    LineRenderable line = (LineRenderable) chartBuilder.newLineSeries()
            .withXAxisId(indicator.data.xAxisId)
            .withYAxisId(indicator.data.yAxisId)
            .withDataSeries(indicator.data.lineSeries)
            .build();
    line.setStrokeStyle(chartBuilder.newPen()
            .withColor(indicator.style.lineColor)
            .withAntiAliasing(true)
            .withThickness(1.0f)
            .build());
    BandRenderable band = (BandRenderable) ((SeriesBuilder.Builder) ((SeriesBuilder.Builder) chartBuilder.newBandSeries()
            .withXAxisId(indicator.data.xAxisId)
            .withYAxisId(indicator.data.yAxisId)
            .withDataSeries(indicator.data.bandSeries)
            .withStrokeStyle(chartBuilder.newPen()
                    .withColor(indicator.style.upperLineColor)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build()))
            .withStrokeY1Style(chartBuilder.newPen()
                    .withColor(indicator.style.lowerLineColor)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build())
            .withOpacity(0.0d))
            .build();
    // The band fill is transparent and its opacity is 0, so only the two edge lines are visible.
    int color = ResourceCompat.getColor(this, R.color.transparent);
    band.setFillBrushStyle(new SolidBrush(color));
    band.setFillY1BrushStyle(new SolidBrush(color));
    runOnUiThread(() -> attachSeriesRenderable(indicator, line, band));
  }
}
