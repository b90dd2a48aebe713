package com.lorderex.broker.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import unnamed.AccountPanel;
import unnamed.AppPreferences;
import unnamed.AppState;
import unnamed.AssetAdapter;
import unnamed.BaseActivity;
import unnamed.CandleDataSeries;
import unnamed.CandlestickSeries;
import unnamed.ChartBuilder;
import unnamed.ChartListener;
import unnamed.ChartSettings;
import unnamed.ConfigRepository;
import unnamed.EndlessScrollListener;
import unnamed.GradientBrush;
import unnamed.LocaleWrapper;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.OhlcSeries;
import unnamed.OpenOrder;
import unnamed.OpenOrdersAdapter;
import unnamed.OrderListener;
import unnamed.PriceDataSeries;
import unnamed.ResourceHelper;
import unnamed.SeriesBuilder;
import unnamed.SolidBrush;
import unnamed.TimerListener;
import unnamed.TradeHistoryAdapter;
import unnamed.TradeHistoryItem;
import unnamed.VisibilityHelper;

public class MainActivity extends BaseActivity implements ChartListener, OrderListener, TimerListener {
    public IxveVioSurface chartSurface;
    public String authToken;
    public String sessionId;
    public TradeHistoryAdapter historyAdapter;
    public OpenOrdersAdapter annotationManager;

    public PriceDataSeries<Date, Double> priceSeries;
    public CandleDataSeries<Date, Double> candleSeries;

    public ChartBuilder chartBuilder;
    public ChartSettings chartSettings;

    public int chartType;

    public ConstraintLayout barsBox;
    public ConstraintLayout filledBox;
    public ConstraintLayout chartContainer2;
    public ConstraintLayout candlesBox;
    public ConstraintLayout lineBox;
    public ImageView chartTypeIcon;
    public RoundImageView avatarImage;
    public ImageView menuArrow;
    public TextView balanceText3;
    public TextView statusText;
    public TextView timerText;
    public TextView titleText;
    public FrameLayout loadingOverlay;
    public FrameLayout chartContainer3;
    public FrameLayout withdrawalLoading;
    public FrameLayout assetPanel;
    public TextView currenciesTab;
    public TextView cryptoTab2;
    public TextView commoditiesTab;
    public TextView chartLabel;
    public TextView indexTab;
    public TextView lineType6Button;
    public TextView lineType7Button;
    public TextView lineType1Button;
    public TextView lineType2Button;
    public FrameLayout accountContainer;
    public AccountPanel accountPanel;
    public AssetAdapter assetAdapter;
    public ArrayList<TradeHistoryItem> quoteList;
    public RecyclerView historyList;
    public FrameLayout historyEmptyView;
    public EndlessScrollListener historyScrollListener;
    public ConstraintLayout historyLayout;


    public int menuHeightSmall = 0;


    public ArrayList<OpenOrder> openOrders = new ArrayList<OpenOrder>();
    public int currentTab = 0;
    public boolean historyUnavailable = false;

    public boolean isCancelMode = false;

    public final void showOpenOrders() {
        // Tab 0 is the open orders tab.
        this.currentTab = 0;
        this.isCancelMode = false;
        this.actionLabel.setText(getString(R.string.close_order));
        this.currentTabButton.setBackground(ResourceHelper.getDrawable(this, R.drawable.shape_orange_border_orange_fill));
        this.historyTabButton.setBackground(ResourceHelper.getDrawable(this, R.drawable.shape_orange_border));
        // A null or empty order list shows only the message. The list stays hidden and keeps its
        // old adapter.
        if (this.openOrders == null || this.openOrders.isEmpty()) {
            showEmptyMessage(getString(R.string.no_opened_orders));
            return;
        }
        ConstraintLayout constraintLayout = this.historyLayout;
        if (constraintLayout != null) {
            constraintLayout.setVisibility(8);
        }
        this.emptyMessage.setVisibility(8);
        ConstraintLayout constraintLayout2 = this.currentTableHeader;
        if (constraintLayout2 != null) {
            constraintLayout2.setVisibility(0);
        }
        this.historyList.setVisibility(0);
        // A new adapter is created every time this tab is shown. It is bound to the list before
        // the orders are handed to it.
        this.annotationManager = new OpenOrdersAdapter(this);
        this.historyList.setAdapter(this.annotationManager);
        this.annotationManager.setOrders(this.openOrders);
    }

    /**
     * Changing the chart container's visibility also leaves cancel mode.
     */
    public final void setChartContainerVisible(boolean visible) {
        VisibilityHelper.setVisible(chartContainer, visible);
        isCancelMode = false;
    }

    /**
     * All four buttons are reset first, so exactly one ends up highlighted.
     */
    public final void selectLineType(int lineType) {
        lineType6Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_list_bg_color));
        lineType7Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_list_bg_color));
        lineType1Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_list_bg_color));
        lineType2Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_list_bg_color));
        switch (lineType) {
            case 1:
                lineType1Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            case 2:
                lineType2Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            case 6:
                lineType6Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            case 7:
                lineType7Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_selected_item_bg));
                break;
            default:
                // Any other type falls back to type 6
                AppPreferences.putInt("chdr_lt", 6);
                lineType6Button.setBackgroundColor(ResourceHelper.getColor(this, R.color.indicator_picker_selected_item_bg));
                return;
        }
        // Only a recognised type is stored under "chdr_lt". The default branch stores 6 instead
        // and returns early.
        AppPreferences.putInt("chdr_lt", lineType);
    }

    /**
     * This hides every table part and shows only the message text.
     */
    public final void showEmptyMessage(String message) {
        ConstraintLayout constraintLayout = this.currentTableHeader;
        if (constraintLayout != null) {
            constraintLayout.setVisibility(8);
        }
        ConstraintLayout constraintLayout2 = this.historyLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setVisibility(8);
        }
        // INVISIBLE keeps the list's layout space, while the header, the history layout and the
        // empty view are removed with GONE.
        this.historyList.setVisibility(4);
        this.historyEmptyView.setVisibility(8);
        this.emptyMessage.setVisibility(0);
        this.emptyMessage.setText(message);
    }

    public FrameLayout chartContainer;
    public TextView actionLabel;
    public ConstraintLayout currentTableHeader;
    public TextView currentTabButton;
    public TextView historyTabButton;
    public TextView emptyMessage;

    public final void setWithdrawalOverlayVisible(boolean visible) {
        VisibilityHelper.setVisible(chartContainer3, visible);
    }

    /**
     * Chart types 0 to 4 map to filledBox, lineBox, candlesBox, barsBox and chartContainer2, in
     * that order. Any other value leaves all backgrounds unchanged.
     */
    public final void updateChartStyleSelection() {
        switch (chartType) {
            case 0:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                chartContainer2.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
            case 1:
                lineBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                chartContainer2.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
            case 2:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                chartContainer2.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
            case 3:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                chartContainer2.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                barsBox.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                break;
            case 4:
                lineBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                filledBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                candlesBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                chartContainer2.setBackgroundResource(R.drawable.shape_menu_picker_selected);
                barsBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
                break;
        }
    }

    public final void showTradingHistory() {
        // Tab 1 is the trading history tab. Switching tabs always leaves cancel mode.
        this.currentTab = 1;
        this.isCancelMode = false;
        this.historyTabButton.setBackground(ResourceHelper.getDrawable(this, R.drawable.shape_orange_border_orange_fill));
        this.currentTabButton.setBackground(ResourceHelper.getDrawable(this, R.drawable.shape_orange_border));
        this.emptyMessage.setVisibility(8);
        ConstraintLayout constraintLayout = this.currentTableHeader;
        if (constraintLayout != null) {
            constraintLayout.setVisibility(8);
        }
        ConstraintLayout constraintLayout2 = this.historyLayout;
        if (constraintLayout2 != null) {
            constraintLayout2.setVisibility(0);
        }
        // The action label is hidden while the history tab is shown.
        this.actionLabel.setVisibility(4);
        // An unavailable history takes precedence over an empty one. It shows the dedicated empty
        // view instead of the text message.
        if (this.historyUnavailable) {
            this.historyList.setVisibility(4);
            this.historyEmptyView.setVisibility(0);
            return;
        }
        if (this.quoteList == null || this.quoteList.isEmpty()) {
            showEmptyMessage(getString(R.string.trading_history_is_empty));
            return;
        }
        this.historyEmptyView.setVisibility(8);
        this.historyList.setVisibility(0);
        // The adapter and the endless scroll listener are created together, only on the first
        // call. Later calls rebind the existing adapter and do not add a second scroll listener.
        if (this.historyAdapter == null) {
            this.historyAdapter = new TradeHistoryAdapter(this);
            this.historyList.setAdapter(this.historyAdapter);
            this.historyAdapter.setTrades(this.quoteList);
            this.historyScrollListener = new EndlessScrollListener((LinearLayoutManager) this.historyList.getLayoutManager(), this) {
                private void appendTrades(ArrayList<TradeHistoryItem> trades) {
                    // The trade list may still be null here, so an empty one is created before the
                    // new page is added to it.
                    if (MainActivity.getTradeList(MainActivity.this) == null) {
                        MainActivity.setQuoteList(MainActivity.this, new ArrayList<TradeHistoryItem>());
                    }
                    MainActivity.getTradeList(MainActivity.this).addAll(trades);
                    MainActivity.getDrawingController(MainActivity.this).refresh();
                }

                private void loadMoreTrades() {
                    // Nothing is loaded without a logged-in user with a non-empty token, or while
                    // another page load is running.
                    if (AppState.getInstance().user == null || AppState.getInstance().user.token.isEmpty()
                            || MainActivity.isSocketConnecting(MainActivity.this)) {
                        return;
                    }
                    // The connecting flag lets only one page load run at a time. It is set before
                    // the request and cleared after it, and the check above skips any load started
                    // while it is set.
                    MainActivity.setSocketConnecting(MainActivity.this, true);
                    // Trades are loaded in pages of 20
                    int page = MainActivity.getDrawingController(MainActivity.this).getTradeCount() / 20;
                    ArrayList<TradeHistoryItem> moreTrades;
                    // A type 2 user with a selected account loads that account's trades. Every
                    // other user loads by token, with the last argument true only for type 1.
                    if (AppState.getInstance().user.type == 2 && AppState.getInstance().selectedAccount != null) {
                        moreTrades = ConfigRepository.loadAccountTrades(AppState.getInstance().user.token,
                                AppState.getInstance().selectedAccount.id, page);
                    } else {
                        moreTrades = ConfigRepository.loadTrades(AppState.getInstance().user.token, page,
                                AppState.getInstance().user.type == 1);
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
                    MainActivity.setSocketConnecting(MainActivity.this, false);
                }

                @Override
                public void onLoadMore(int i) {
                    try {
                        // The network load runs on a new thread so scrolling does not block the UI
                        // thread.
                        new Thread(() -> loadMoreTrades()).start();
                    } catch (Exception e4) {
                        Logger.log(e4);
                    }
                }
            };
            this.historyList.k(this.historyScrollListener);
            return;
        }
        this.historyAdapter.setTrades(this.quoteList);
        this.historyList.setAdapter(this.historyAdapter);
        this.historyAdapter.refresh();
    }

    public final void openIndicatorSetup(int indicatorId) {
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
                chartTypeIcon.setImageDrawable(ResourceHelper.getDrawable(this, R.drawable.ic_chart_line_filled_with_line));
                break;
            case 1:
                chartTypeIcon.setImageDrawable(ResourceHelper.getDrawable(this, R.drawable.ic_chart_line_with_line));
                break;
            case 2:
                chartTypeIcon.setImageDrawable(ResourceHelper.getDrawable(this, R.drawable.ic_chart_candle_with_line));
                break;
            case 3:
                chartTypeIcon.setImageDrawable(ResourceHelper.getDrawable(this, R.drawable.ic_chart_bar_with_line));
                break;
            case 4:
                chartTypeIcon.setImageDrawable(ResourceHelper.getDrawable(this, R.drawable.ic_heiken_ashi));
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

        loadAccountToken(AppState.getInstance().user.token);
        if (AppState.getInstance().accountInfo == null) {
            return;
        }
        if (this.accountPanel == null) {
            // The account panel is created once and then reused.
            this.accountPanel = new AccountPanel(this);
        }
        this.accountPanel.setRealAccount(true);
        if (NetworkUtils.isVisible(this.accountContainer)) {
            hideSideMenu(false);
        }
    }

    public final void setupAssetPicker() {
        // The stub is made visible first, so the overlay views below can be found afterwards.
        findViewById(R.id.stub_asset_picker_overlay).setVisibility(0);
        this.assetPanel = (FrameLayout) findViewById(R.id.asset_picker_overlay);
        LinearLayout middleBox = (LinearLayout) findViewById(R.id.asset_picker_middle_box);

        this.currenciesTab = (TextView) findViewById(R.id.asset_category_currencies);
        this.cryptoTab2 = (TextView) findViewById(R.id.asset_category_cryptocurrencies);
        this.commoditiesTab = (TextView) findViewById(R.id.asset_category_commodities);
        this.chartLabel = (TextView) findViewById(R.id.asset_category_stocks);
        this.indexTab = (TextView) findViewById(R.id.asset_category_indices);

        this.assetPanel.setOnClickListener(view -> onShowIndicatorsClick(view));
        this.currenciesTab.setOnClickListener(view -> onCurrencyTabClick(view));
        this.cryptoTab2.setOnClickListener(view -> onCryptoTabClick(view));
        this.commoditiesTab.setOnClickListener(view -> onCommodityTabClick(view));
        this.chartLabel.setOnClickListener(view -> onStockTabClick(view));
        this.indexTab.setOnClickListener(view -> onIndexTabClick(view));

        RecyclerView assetList = (RecyclerView) findViewById(R.id.asset_list);
        assetList.setLayoutManager(new LinearLayoutManager(this));
        assetAdapter = new AssetAdapter(this);
        assetList.setAdapter(assetAdapter);
        // Changes to the asset items do not change the list's own size.
        assetList.setHasFixedSize(true);
    }

    public ImageView languageIcon;

    public final void setLanguageIcon(Context context) {
        // A stored language that is empty or only whitespace falls back to the language of the
        // context's locale.
        String language = App.getPreferences().getString("lang", "");
        if (language.trim().isEmpty()) {
            this.languageIcon.setImageDrawable(ResourceHelper.getDrawable(context,
                    NetworkUtils.getFlagDrawable(LocaleWrapper.getLocale(context).getLanguage())));
        } else {
            this.languageIcon.setImageDrawable(ResourceHelper.getDrawable(context, NetworkUtils.getFlagDrawable(language)));
        }
    }

    /**
     * A null chartContainer3 means the overlay has not been set up yet. The stub and its click
     * listeners are set up only on the first call, and later calls just show the overlay again.
     */
    public final void showWithdrawalHistory() {
        setOverlayVisible(false);
        if (this.chartContainer3 == null) {
            findViewById(R.id.stub_withdrawal_history_overlay).setVisibility(0);
            this.chartContainer3 = (FrameLayout) findViewById(R.id.withdrawal_history_overlay);
            this.withdrawalLoading = (FrameLayout) findViewById(R.id.withdrawal_history_loading);
            findViewById(R.id.withdrawal_history_overlay).setOnClickListener(view -> onWithdrawalOverlayClick(view));
            findViewById(R.id.ic_withdrawal_history_close).setOnClickListener(view -> onWithdrawalCloseClick(view));
            findViewById(R.id.withdrawal_history_btn_ok).setOnClickListener(view -> onWithdrawalOkClick(view));
        }
        this.chartContainer3.setVisibility(0);
        // The loading view is shown before the history is loaded on a background thread.
        this.withdrawalLoading.setVisibility(0);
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
}
