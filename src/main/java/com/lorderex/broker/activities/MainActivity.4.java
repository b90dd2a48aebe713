package com.lorderex.broker.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.lorderex.broker.App;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import unnamed.AccountPanel;
import unnamed.AnalyticsUtils;
import unnamed.AppState;
import unnamed.Asset;
import unnamed.AssetRepository;
import unnamed.BaseActivity;
import unnamed.CandleDataSeries;
import unnamed.ChartBuilder;
import unnamed.ChartDataSeries;
import unnamed.ChartDateRange;
import unnamed.ChartListener;
import unnamed.ChartRange;
import unnamed.DealAnnotation;
import unnamed.DealHistoryItem;
import unnamed.DealsListAdapter;
import unnamed.ExpirationListener;
import unnamed.ExpirationPicker;
import unnamed.FadeAnimator;
import unnamed.IndicatorEntry;
import unnamed.LineDataSeries;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.OrderFormState;
import unnamed.ProgressOverlay;
import unnamed.SeriesBuilders;
import unnamed.ServerTime;
import unnamed.SocketClient;
import unnamed.TradeListener;
import unnamed.TradeModeSheet;

public class MainActivity extends BaseActivity implements ExpirationListener, TradeListener, ChartListener {
    /**
     * Static, so the choice is shared by every instance of this activity.
     */
    public static boolean followLatestCandle = true;
    public IxveVioSurface chartSurface;
    public ConstraintLayout mainConstraint;
    public ArrayList<DealHistoryItem> dealHistoryItems;
    public SocketClient socketClient;
    public ConstraintLayout networkErrorLayout;
    public TextView timeframeLabel;
    public FrameLayout logoutConfirmOverlay;
    public FrameLayout tradingHistoryPanel;
    public FrameLayout bottomPanel;
    public FrameLayout tradeModePickerLayout;
    public ExpirationPicker expirationPicker;
    public ProgressOverlay progressOverlay;
    public FrameLayout readyForLiveOverlay;
    public DealsListAdapter dealsAdapter;
    public FrameLayout lowBalanceOverlay;
    public TextView lowBalanceMessage;
    public TextView lowBalanceButton;
    public TradeModeSheet tradeModeSheet;
    public OrderFormState orderFormState;
    public AccountPanel accountPanel;
    public FrameLayout accountOverlay;
    public FrameLayout chartToolsOverlay;
    public EditText amountInput;
    public FrameLayout eventOverlay;
    public int timeframe;
    public int chartType;
    public TextView payoutPercentLabel;
    public TextView payoutTotalLabel;
    public TextView payoutProfitLabel;
    public TextView statusLabel;
    public ImageView scrollRightButton;
    public long rightPaddingCandles;
    public ImageView scrollLeftButton;
    public long visibleCandleCount;
    public TextView balanceLabel;
    public ChartBuilder chartBuilder;
    public ScrollView contentScroll;
    public TextView subtitleLabel;
    public View chartHeader;
    public LineDataSeries<Date, Double> lineSeries;
    public RoundImageView avatarImage;
    public FrameLayout chartStylePicker;
    public CandleDataSeries<Date, Double> candleSeries;
    public TextView userNameLabel;
    public FrameLayout chartHeaderLayout;
    public TextView accountLabel;
    public ConstraintLayout tradePanel;
    public FrameLayout menuOverlay;
    public LinearLayout placeholderLayout;
    public ConstraintLayout profileLayout;
    public ConstraintLayout settingsLayout;
    public FrameLayout chartLoadingLayer;
    public ImageView menuIcon;
    public ImageView closeIcon;
    public ServerTime serverTime;
    public ImageView profileIcon;
    public long historyStartSeconds;
    public String pendingMessage;
    public FrameLayout tradeOverlay;
    public String pendingLink;
    public LinearLayout indicatorAxesLayout;
    public final ChartDateRange visibleRange = new ChartDateRange();
    public ArrayList<IndicatorEntry> indicators = new ArrayList<>();
    /**
     * −1 marks that no viewport end is known yet.
     */
    public long viewportEndTime = -1L;
    public boolean awaitingInitialData = true;
    public boolean historyLoaded = false;
    public boolean indicatorsRestored = false;
    public boolean userScrolling = false;
    public long fixedExpiryMillis = 0L;
    public long lastScrollTime = 0L;
    /**
     * Six-digit defaults apply until an asset's precision replaces them.
     */
    public String priceFormat = "%.6f";
    public String axisFormat = "#0.000000";

    public void applyAssetSettings() {
        // Tournament users (type 2) cannot trade cryptocurrency or stock assets. Such an asset is
        // swapped for a currency asset before anything else reads it.
        if (AppState.getInstance().tournament != null && AppState.getInstance().user.type == 2) {
            String str = AppState.getInstance().asset.category;
            if (str.equals("cryptocurrency") || str.equals("stock")) {
                AppState.getInstance().asset = AssetRepository.getInstance().findByCategory("currency");
            }
        }
        // When nothing is selected, the saved asset is used. If that is also missing, the method
        // stops before touching any formats.
        if (AppState.getInstance().asset == null) {
            AppState.getInstance().asset = AnalyticsUtils.loadSavedAsset();
        }
        Asset asset = AppState.getInstance().asset;
        if (asset == null) {
            return;
        }
        ArrayList<Integer> arrayList = asset.expirations;
        if (arrayList != null && !arrayList.isEmpty()) {
            int i = AppState.getInstance().timeMode;
            boolean needsTimeUpdate = true;
            if (i == 1) {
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
                ServerTime time = this.serverTime;
                // Without a server time, the minimum is computed from time 0.
                long minSeconds = ExpirationPicker.getMinSeconds(time != null ? time.timeMillis / 1000L : 0L);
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
                            MainActivity.this.refreshQuickTradeTime();
                        }
                    });
                }
            }
        }
        int i2 = asset.precision;
        // Both formats follow the asset precision. Precision 3 gives "%.3f" for prices and
        // "#0.000" for the main y axis.
        this.priceFormat = "%." + i2 + "f";
        char[] cArr = new char[i2];
        Arrays.fill(cArr, '0');
        this.axisFormat = "#0." + new String(cArr);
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

    public final void applyChartHeaderColor() {
        // Without a saved "chdr_clr", the header uses the fixed default color.
        this.chartHeader.setBackgroundColor(App.getPreferences().getInt("chdr_clr", -6541317));
        FadeAnimator.hide(this.chartHeaderLayout, true);
    }

    /**
     * Matching entries are removed from indicators through the iterator, which avoids a
     * ConcurrentModificationException. Each match adds its first, second and third series in that
     * order. The result is empty when no name matches.
     */
    public final ArrayList<Object> extractIndicatorsByName(String str) {
        ArrayList<Object> arrayList = new ArrayList<>();
        Iterator<IndicatorEntry> it = this.indicators.iterator();
        while (it.hasNext()) {
            IndicatorEntry next = it.next();
            if (next.name.equals(str)) {
                arrayList.add(next.firstSeries);
                arrayList.add(next.secondSeries);
                arrayList.add(next.thirdSeries);
                it.remove();
            }
        }
        return arrayList;
    }

    public final void openIndicatorSetup(boolean z) {
        startActivity(new Intent(this, SetupIndicatorsActivity.class));
        setChartToolsVisible(false, true);
    }

    // Moves the visible range along with the server time; 1 means "follow the clock", other values are seconds.
    public final void scrollChartByOffset(int i) {
        if (!this.visibleRange.isDefined()) {
            return;
        }
        boolean pastEnd = true;
        if (i == 1 && this.lastScrollTime == 0L) {
            this.lastScrollTime = this.serverTime.timeMillis;
            return;
        }
        // While the user is dragging, every offset is ignored. That includes the auto-scroll case,
        // so the chart never fights a manual scroll.
        if (this.userScrolling) {
            return;
        }
        if (AppState.getInstance().autoScroll) {
            long j;
            // Following the clock shifts the range by the real time elapsed since the last tick.
            // Any other value is taken as whole seconds, so i = 5 shifts by 5000 ms.
            if (i == 1) {
                long now = this.serverTime.timeMillis;
                j = now - this.lastScrollTime;
                this.lastScrollTime = now;
            } else {
                j = i * 1000;
            }
            ChartRange<Date> range = (ChartDateRange) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange();
            this.visibleRange.setMinMax(new Date(range.getMin().getTime() + j), new Date(range.getMax().getTime() + j));
        } else {
            ChartRange<Date> range2 = (ChartDateRange) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange();
            long time = range2.getMin().getTime();
            long time2 = range2.getMax().getTime();
            double d = time2 - time;
            double d2 = 0.7d * d;
            double d3 = time;
            long j2 = (long) (d2 + d3);
            long j3 = (long) (0.75d * d + d3);
            long j4 = this.serverTime.timeMillis;
            // Being past the end means the server time is later than the right edge of the visible
            // window.
            if (j4 <= time2) {
                pastEnd = false;
            }
            if ((j4 >= j2 && j4 <= j3) || pastEnd) {
                // Past the end, the window jumps by 70% of its width. Inside the band it jumps by
                // 40%. With a 100 s width, that is 70 s or 40 s. Either way, the current time
                // lands back inside the view.
                long j5 = pastEnd ? (long) d2 : (long) (d * 0.4d);
                this.visibleRange.setMinMax(new Date(range2.getMin().getTime() + j5), new Date(range2.getMax().getTime() + j5));
            }
        }
    }

    public final void setEvent(boolean z) {
        FadeAnimator.hide(this.eventOverlay, z);
    }

    /**
     * Same as extractIndicatorsByName, but every entry whose name is in the given list is taken
     * out.
     */
    public final ArrayList<Object> extractIndicatorsByNames(ArrayList<String> arrayList) {
        ArrayList<Object> arrayList2 = new ArrayList<>();
        Iterator<IndicatorEntry> it = this.indicators.iterator();
        while (it.hasNext()) {
            IndicatorEntry next = it.next();
            if (arrayList.contains(next.name)) {
                arrayList2.add(next.firstSeries);
                arrayList2.add(next.secondSeries);
                arrayList2.add(next.thirdSeries);
                it.remove();
            }
        }
        return arrayList2;
    }

    public final void showIndicatorView(int i) {
        this.indicatorAxesLayout.setVisibility(0);
        this.chartSurface.getXAxes().getAxisById("x_main").setVisibility(8);
        updateXAxesVisibility(i);
    }

    public final void setChartStylePickerVisible(boolean z) {
        if (!NetworkUtils.isVisible(this.chartStylePicker)) {
            return;
        }
        FadeAnimator.hide(this.chartStylePicker, z);
        updateChartTypeIcon(this.chartType);
    }

    public final void requestHistoryForTimeframe() {
        // A saved asset is loaded if none is set. Without one, no history is requested.
        if (AppState.getInstance().asset == null) {
            AppState.getInstance().asset = AnalyticsUtils.loadSavedAsset();
            if (AppState.getInstance().asset == null) {
                return;
            }
        }
        // Timeframe 1 uses the line series, and every other timeframe uses the candles. The series
        // in use must already hold data, because the request starts at its first date.
        if (this.timeframe == 1) {
            this.historyStartSeconds = this.lineSeries.getFirstDate().getTime() / 1000L;
        } else {
            this.historyStartSeconds = this.candleSeries.getFirstDate().getTime() / 1000L;
        }
        // Below 60, a fixed period of 3600 is requested. From 60 up, the period is timeframe × 60,
        // so timeframe 300 asks for 18000.
        if (this.timeframe < 60) {
            requestHistory(AppState.getInstance().asset.symbol, this.historyStartSeconds, 3600L, this.timeframe);
        } else {
            String str = AppState.getInstance().asset.symbol;
            long j = this.historyStartSeconds;
            int i = this.timeframe;
            requestHistory(str, j, i * 60, i);
        }
    }

    public final void showNetworkState() {
        if (!NetworkUtils.isConnected(this)) {
            showNetworkError();
            return;
        }
        this.mainConstraint.setVisibility(0);
        ViewGroup viewGroup = this.networkErrorLayout;
        if (viewGroup != null) {
            viewGroup.setVisibility(8);
        }
    }

    public final void setChartToolsVisible(boolean z, boolean z2) {
        if (!NetworkUtils.isVisible(this.chartToolsOverlay)) {
            return;
        }
        FadeAnimator.hide(this.chartToolsOverlay, z);
    }

    public final void loadUserSessionAsync(final String str) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadUserSession(str);
            }
        }).start();
    }

    public final void setDialogOverlayVisible(boolean z) {
        // The overlay is built on first use before it is shown.
        if (this.logoutConfirmOverlay == null) {
            showLogoutConfirm();
        }
        FadeAnimator.show(this.logoutConfirmOverlay, z);
    }

    public final void setAccountOverlayVisible(boolean z) {
        FadeAnimator.hide(this.accountOverlay, z);
        AccountPanel panel = this.accountPanel;
        if (panel != null) {
            panel.refresh();
        }
    }

    /**
     * All loading flags go back to their initial state, so the next data counts as a first load.
     */
    public final void resetChartOnAccountChange() {
        this.awaitingInitialData = true;
        this.historyLoaded = false;
        this.indicatorsRestored = false;
        ArrayList<DealHistoryItem> list = this.dealHistoryItems;
        if (list != null) {
            list.clear();
        }
        // Existing series are emptied and kept. A missing series is built only if the current
        // timeframe uses it.
        ChartDataSeries series = this.lineSeries;
        if (series != null) {
            series.clear();
        } else if (this.timeframe == 1) {
            this.lineSeries = (LineDataSeries) ((SeriesBuilders.LineBuilder) this.chartBuilder.newLineSeries(Date.class, Double.class).withDefaults()).build();
        }
        ChartDataSeries series2 = this.candleSeries;
        if (series2 != null) {
            series2.clear();
        } else if (this.timeframe != 1) {
            this.candleSeries = (CandleDataSeries) ((SeriesBuilders.CandleBuilder) this.chartBuilder.newCandleSeries(Date.class, Double.class).withDefaults()).build();
        }
        if (this.chartSurface.getRenderableSeries() != null) {
            this.chartSurface.getRenderableSeries().clear();
        }
        Logger.debug("============= resetChartOnAccountChange ");
        // Deal annotations are removed one by one before the remaining snapshot is removed in
        // bulk.
        if (AppState.getInstance().dealAnnotations != null) {
            for (DealAnnotation annotation : AppState.getInstance().dealAnnotations) {
                this.chartSurface.getAnnotations().remove(annotation);
            }
        }
        this.chartSurface.getAnnotations().removeAll(getAnnotationsSnapshot());
        clearIndicatorSeries();
    }

    public final void updateLowBalanceOverlay() {
        if (AppState.getInstance().user.type == 1) {
            setOverlayVisible(true);
        } else {
            FrameLayout layout = this.lowBalanceOverlay;
            if (layout == null) {
                setupLowBalanceOverlay();
            } else {
                layout.setVisibility(0);
            }
            if (AppState.getInstance().user.type == 2) {
                this.lowBalanceMessage.setText(App.getContext().getString(com.lorderex.broker.R.string.low_balance_tournament));
                this.lowBalanceButton.setText(App.getContext().getString(com.lorderex.broker.R.string.re_buy));
            } else {
                this.lowBalanceMessage.setText(App.getContext().getString(com.lorderex.broker.R.string.low_balance_popup));
                this.lowBalanceButton.setText(App.getContext().getString(com.lorderex.broker.R.string.deposit));
            }
        }
    }

    public final void showChartView() {
        this.placeholderLayout.setVisibility(8);
        this.contentScroll.setVisibility(0);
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
        this.networkErrorLayout.setVisibility(0);
    }

    public final void setProgressVisible(boolean z) {
        ProgressOverlay overlay = this.progressOverlay;
        if (overlay != null) {
            overlay.setShown(z);
        }
    }

    /**
     * Order matters here. The series are cleared and subscriptions stopped before reconnecting, so
     * no stale stream data lands in the emptied series. The session then reloads on a background
     * thread.
     */
    public final void reinitializeChart(boolean z, boolean z2) {
        if (z2) {
            showNetworkState();
        }
        // Saved session data is dropped unless the app was told to keep it.
        if (!AppState.getInstance().keepSession) {
            AnalyticsUtils.clearSession();
        }
        this.awaitingInitialData = true;
        this.historyLoaded = false;
        ChartDataSeries series = this.lineSeries;
        if (series != null) {
            series.clear();
        }
        ChartDataSeries series2 = this.candleSeries;
        if (series2 != null) {
            series2.clear();
        }
        clearIndicatorSeries();
        stopSubscriptions();
        reconnectSocket(z);
        loadUserSessionAsync(AppState.getInstance().user.token);
    }

    public final void showReadyForLiveOverlay(boolean z) {
        FrameLayout layout = this.readyForLiveOverlay;
        // On first use, the overlay is set up and its buttons bound. The fade is used only on
        // later calls.
        if (layout == null) {
            findViewById(com.lorderex.broker.R.id.stub_ready_for_live_trading_overlay).setVisibility(0);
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
            FadeAnimator.show(layout, z);
        }
    }

    public final void hideIndicatorView() {
        this.indicatorAxesLayout.setVisibility(8);
        this.chartSurface.getXAxes().getAxisById("x_main").setVisibility(0);
    }

    public final void scrollChartToLatest() {
        if (followLatestCandle) {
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
        this.scrollLeftButton.setVisibility(0);
    }

    public final void showMainLayout(boolean z) {
        ViewGroup viewGroup = this.networkErrorLayout;
        if (viewGroup != null) {
            viewGroup.setVisibility(8);
        }
        if (z) {
            // With z set, the fade waits 500 ms. Without it, the fade runs immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FadeAnimator.hide(MainActivity.getMainConstraint(MainActivity.this), true);
                }
            }, 500L);
        } else {
            FadeAnimator.hide(this.mainConstraint, true);
        }
    }

    /**
     * The last data point is placed at 60% of the current visible width. For a 100 s width ending
     * its data at T, the new range is T−60 s to T+40 s.
     */
    public final void zoomToFutureRange() {
        long time;
        if (this.timeframe == 1) {
            time = ((ChartDateRange) this.lineSeries.getXRange()).getMax().getTime();
        } else {
            time = ((ChartDateRange) this.candleSeries.getXRange()).getMax().getTime();
        }
        Date date = (Date) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff();
        double time2 = date.getTime();
        double time3 = date.getTime();
        this.visibleRange.setMinMax(new Date(time - ((long) (time3 * 0.6d))), new Date(time + ((long) (time2 * 0.4d))));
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
        imageView.setVisibility(0);
    }

    public final void setReadyForLiveOverlayVisible(boolean z) {
        FadeAnimator.hide(this.readyForLiveOverlay, z);
    }

    public final void zoomToViewportEnd() {
        // −1 means no viewport end has been recorded, so nothing moves.
        if (this.viewportEndTime == -1L) {
            return;
        }
        Date date = (Date) this.chartSurface.getXAxes().getAxisById("x_main").getVisibleRange().getDiff();
        // The current visible width is kept, and the window's right edge is placed at the recorded
        // end.
        this.visibleRange.setMinMax(new Date(this.viewportEndTime - date.getTime()), new Date(this.viewportEndTime));
    }

    public final void showChartOverlay() {
        FrameLayout layout = this.tradeModePickerLayout;
        if (layout == null) {
            initTradeModePicker();
        } else {
            FadeAnimator.show(layout, true);
        }
    }

    public final void hideScrollLeftButton() {
        ImageView imageView = this.scrollLeftButton;
        if (imageView != null) {
            imageView.setVisibility(8);
        }
    }

    /**
     * The timeframe is saved under "ch_tf". Chart interaction is turned off before the chart is
     * reset.
     */
    public final void setChartTimeframe(int i) {
        this.timeframe = i;
        AnalyticsUtils.putInt("ch_tf", i);
        this.timeframeLabel.setText(NetworkUtils.formatTimeframe(i));
        setChartInteractive(false);
        resetChart();
    }

    public final void showTimerDialog() {
        // The picker is built only once, and later calls reuse it with its original times. Without
        // a server time, "now" is 0.
        if (this.expirationPicker == null) {
            ServerTime time = this.serverTime;
            long nowSeconds;
            if (time != null) {
                nowSeconds = time.timeMillis / 1000L;
            } else {
                nowSeconds = 0L;
            }
            long expiration;
            // In fixed mode, a set fixedExpiryMillis is turned into seconds. Otherwise the saved
            // offset (default 120 s) is added to the current time.
            if (AppState.getInstance().timeMode == 2) {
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
            imageView.setVisibility(8);
        }
    }

    public void updateBalanceLabel() {
        // Type 0 shows the real balance, 1 the demo balance and 2 the tournament balance. Any
        // other type leaves the label unchanged.
        int i = AppState.getInstance().user.type;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    return;
                }
                // Locale.US fixes the grouping and decimal marks, so 1234.5 becomes "1,234.50" on
                // every device.
                this.balanceLabel.setText("\u0554 " + String.format(Locale.US, "%,.2f", Double.valueOf(AppState.getInstance().balances.tournament)));
                return;
            }
            this.balanceLabel.setText("$ " + String.format(Locale.US, "%,.2f", Double.valueOf(AppState.getInstance().balances.demo)));
            return;
        }
        this.balanceLabel.setText("$ " + String.format(Locale.US, "%,.2f", Double.valueOf(AppState.getInstance().balances.real)));
    }

    public final void showBottomPanel(boolean z) {
        if (this.bottomPanel == null) {
            initTimeframePicker();
        }
        updateChartStyleButtons();
        FadeAnimator.show(this.bottomPanel, z);
    }

    public final void setTimerDialogActive(boolean z) {
        ExpirationPicker picker = this.expirationPicker;
        if (picker != null) {
            picker.setLocked(z);
        }
    }

    /**
     * i is the payout percent and f the amount. With i = 80 and f = 10, the total is 18.00 and the
     * profit is 8.00.
     */
    public final void updatePayoutPreview(int i, float f) {
        float f2 = (i + 100) / 100.0f * f;
        float f3 = i / 100.0f * f;
        String str;
        // The tournament symbol is used only when the user is type 2 and a tournament is set.
        // Otherwise "$" is shown.
        if (AppState.getInstance().user.type == 2 && AppState.getInstance().tournament != null) {
            str = "\u0554";
        } else {
            str = "$";
        }
        this.payoutTotalLabel.setText(str + String.format(Locale.US, "%.2f", Float.valueOf(f2)));
        this.payoutPercentLabel.setText("+" + i + "%");
        this.payoutProfitLabel.setText("+" + str + String.format(Locale.US, "%.2f", Float.valueOf(f3)));
    }

    public final void showTradeMode(Integer num) {
        if (this.tradeModeSheet == null) {
            this.tradeModeSheet = new TradeModeSheet(this);
        }
        this.tradeModeSheet.open(num);
    }

    public final void setTimerDialogRunning(boolean z) {
        ExpirationPicker picker = this.expirationPicker;
        if (picker != null) {
            picker.setLocked(z);
        }
    }

    /**
     * The window looks back visibleCandleCount steps of the given timeframe. For example, 50 × 60
     * = 3000 is taken off the last x value.
     */
    public final void zoomToTimeframeRange(int timeframe) {
        int multiplier = 1;
        ChartRange<Date> range;
        if (timeframe == 1) {
            multiplier = 2;
            range = new ChartDateRange((Date) this.lineSeries.getXRange().getMin(), (Date) this.lineSeries.getXRange().getMax());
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

    public final void showChartLoadingLayer(boolean z) {
        setIndicatorBarVisible(false);
        if (this.chartLoadingLayer == null) {
            initChartLoadingLayer();
        }
        if (NetworkUtils.isVisible(this.chartLoadingLayer)) {
            return;
        }
        prepareChartLoadingLayer();
        FadeAnimator.show(this.chartLoadingLayer, z);
    }

    public final void setBottomPanelVisible(boolean z) {
        FadeAnimator.hide(this.bottomPanel, z);
    }

    public final void registerSocketHandlers() {
        // Each event name must match what the server emits. on returns the client, so the handlers
        // chain.
        this.socketClient.on("successauth", args -> onSuccessAuth(args)).on("NotAuthorized", args -> onNotAuthorized(args))
                .on("rateApp", args -> onRateApp(args)).on("updateMinMaxBetAmount", args -> onUpdateMinMaxBetAmount(args))
                .on("updateAssets", args -> onUpdateAssets(args)).on("updateStream", args -> onUpdateStream(args))
                .on("loadHistoryPeriod", args -> onLoadHistoryPeriod(args)).on("updateHistory", args -> onUpdateHistory(args))
                .on("successopenOrder", args -> onSuccessOpenOrder(args)).on("failopenOrder", args -> onFailOpenOrder(args))
                .on("updateBalances", args -> onUpdateBalances(args)).on("successcloseOrder", args -> onSuccessCloseOrder(args))
                .on("updateOpenedDeals", args -> onUpdateOpenedDeals(args)).on("cancelSettings", args -> onCancelSettings(args))
                .on("successcancelOrder", args -> onSuccessCancelOrder(args)).on("failcancelOrder", args -> onFailCancelOrder(args))
                .on("updateMarketForecast", args -> onUpdateMarketForecast(args)).on("tournaments/finished", args -> onTournamentsFinished(args))
                .on("reconnect", args -> onReconnect(args)).on("disconnect", args -> onDisconnect(args));
    }

    public final void showChartContainer(boolean z) {
        // Nothing happens without a user holding a non-empty token.
        if (AppState.getInstance().user != null && !AppState.getInstance().user.token.isEmpty()) {
            if (this.tradingHistoryPanel == null) {
                initTradingHistory();
            }
            // The old history list is dropped and the adapter reset before the refresh thread
            // starts, so stale deals are not shown alongside new ones.
            this.dealHistoryItems = null;
            DealsListAdapter adapter = this.dealsAdapter;
            if (adapter != null) {
                adapter.reset();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.refreshChartSession();
                }
            }).start();
            FadeAnimator.show(this.tradingHistoryPanel, z);
            showOpenOrders();
        }
    }

    public final void setChartLoadingLayerVisible(boolean z) {
        if (!NetworkUtils.isVisible(this.chartLoadingLayer)) {
            return;
        }
        FadeAnimator.hide(this.chartLoadingLayer, z);
    }

    public final void updateAmountInput(float f) {
        // Type 2 users get the same symbol as the tournament balance, and all others get " $". Two
        // decimals are always shown.
        if (AppState.getInstance().user.type == 2) {
            this.amountInput.setText(String.format(Locale.US, "%.2f", Float.valueOf(f)).concat(" ").concat("\u0554"));
        } else {
            this.amountInput.setText(String.format(Locale.US, "%.2f", Float.valueOf(f)).concat(" $"));
        }
    }
}
