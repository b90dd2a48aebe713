package com.lorderex.broker.activities;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Locale;
import unnamed.AnalyticsUtils;
import unnamed.AnnotationInfo;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.ChartEventListener;
import unnamed.ChartSurfaceManager;
import unnamed.ConfigRepository;
import unnamed.HistoryItem;
import unnamed.Indicator;
import unnamed.InfoPanel;
import unnamed.MenuEventListener;
import unnamed.MenuPopup;
import unnamed.NetworkUtils;
import unnamed.PanelEventListener;
import unnamed.ResourceUtils;
import unnamed.ScreenState;
import unnamed.SideNavDrawer;
import unnamed.TradeAmount;
import unnamed.TradePanel;
import unnamed.ViewUtils;

public class MainActivity extends BaseActivity implements ChartEventListener, PanelEventListener, MenuEventListener {

    public IxveVioSurface chartSurface;
    public ConstraintLayout loadingLayout;
    public ArrayList<HistoryItem> quoteHistory;
    public LinearLayout menuTimeframeBox;
    public TextView menuTimeframeText;
    public FrameLayout dialogOverlay;
    public FrameLayout chartContainer;
    public ImageView menuTimeframeModeIcon;
    public FrameLayout depositDemoOverlay;
    public FrameLayout historyEmptyView;
    public FrameLayout bottomPanel;
    public ConstraintLayout mainView;
    public FrameLayout overlayFrame;
    public TextView totalProfitValue;
    public SideNavDrawer sideNavDrawer;
    public MenuPopup popupMenu;
    public FrameLayout tradeOverlay;
    public FrameLayout lowBalanceOverlay;
    public TradePanel tradeManager;
    public InfoPanel infoPanel;
    public ScreenState screenState;
    public TextView timeUntilPurchaseTitle;
    public FrameLayout accountOverlay;
    public TextView timeUntilPurchaseTimer;
    public LinearLayout onChartIndicatorNamesBox;
    public ImageView timeUntilPurchaseModeIcon;
    public FrameLayout chartToolsOverlay;
    public TextView marketForecastText;
    public TextView tradeAmountTitle;
    public ImageView menuChartToolsIcon;
    public ImageView marketForecastArrow;
    public EditText tradeAmountInput;
    public FrameLayout chartHeaderPanel;
    public int chartTimeframe;
    public AppCompatButton tradeAmountTypeButton;
    public int chartType;
    public TextView payoutPercentValue;
    public TextView payoutDollarValue;
    public TextView payoutProfitValue;
    public FrameLayout accountContainer;
    public TextView balanceTextView;
    public TextView currentAccountText;
    public RoundImageView roundImage;
    public FrameLayout chartStylePickerOverlay;
    public ImageView menuCurrentChartStyle;
    public FrameLayout colorPickerOverlay;
    public TextView labelText;
    public ConstraintLayout contentLayout;
    public FrameLayout chartFrame;
    public LinearLayout chatBox;
    public TextView rateAppTitle;
    public WebView webView;
    public FrameLayout chartLoadingLayer;
    public ImageView languageIcon;
    public TextView currentAssetText;
    public FrameLayout languagePickerOverlay;
    public ImageView assetsPriceChangeArrow;
    public TextView balanceText3;
    public TextView assetCurrentPrice;
    public LinearLayout assetPriceChangeBox;
    public ImageView iconImage;
    public Drawable placeholderDrawable;
    public FrameLayout chartContainer3;
    public Drawable unselectedDrawable;
    public String authToken;
    public FrameLayout assetPanel;
    public TradeAmount cachedTradeAmount;
    public LinearLayout indicatorBox;
    public boolean firstLaunch = false;
    public ArrayList<AnnotationInfo> annotationList = new ArrayList<>();
    public String priceFormat = "%.6f";
    public final ChartSurfaceManager chartSurfaces = new ChartSurfaceManager();
    public boolean fetchingHistory = false;

    private void onDismissDialogClick(View view) {
        ViewUtils.hide(dialogOverlay, true);
    }

    private void showUploadError() {
        Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
    }

    private void onPanelToggleClick(View view) {
        togglePanel();
    }

    /**
     * Reads the DATA column of the first row. The cursor is closed in finally even when the lookup
     * throws.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] columnProjection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, columnProjection, null, null, null);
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
        if (AppState.getInstance().account.type == 1) {
            hideAccountOverlay(true);
        } else {
            AppState.getInstance().account.clearTournamentToken(1);
            resetAccountState();
            sendAuth(AppState.getInstance().account.type);
            AnalyticsUtils.saveAccount(AppState.getInstance().account);
            hideAccountOverlay(false);

            reloadAccountData();
        }
    }

    private void onLogoutClick(View view) {
        logout();
    }

    private void onRateAppLaterClick(View view) {
        // Stores "rate_app" as true so the prompt is recorded as answered, whichever button was
        // pressed.
        AnalyticsUtils.putBoolean("rate_app", true);
        ViewUtils.hide(chartFrame, true);
    }

    private void updateBalanceText() {
        // Account type 2 gets its own currency suffix. All other types get "$".
        String currency = AppState.getInstance().account.type == 2 ? "\u0554" : "$";
        // Locale.US keeps a dot as the decimal mark on every device. A total of 12.5 gives "12.50"
        // followed by the currency suffix.
        String formatted = String.format(Locale.US, "%.2f", HistoryItem.totalProfit);
        totalProfitValue.setText(formatted + currency);
        // The history list is rebuilt only while its view is visible.
        if (NetworkUtils.isVisible(historyEmptyView)) {
            showTradingHistory();
        }
    }

    private void onOpenDepositClick(View view) {
        hideAccountOverlay(false);
        openDepositPage();
    }

    private void onCloseDialogClick(View view) {
        ViewUtils.hide(dialogOverlay, true);
    }

    private void onRateAppClick(View view) {
        AnalyticsUtils.putBoolean("rate_app", true);
        openPlayStore();
        rateAppTitle.setText(getString(R.string.thanks_for_feedback));

        balanceText3.setVisibility(View.GONE);
    }

    private void loadQuoteList() {
        // fetchingHistory is true only while the load below runs. Both branches replace
        // quoteHistory rather than appending to it.
        fetchingHistory = true;
        // Tournament trades are used only for type 2 with a tournament set. Type 2 without one
        // falls through to loadTrades with fetchOpen false.
        if (AppState.getInstance().account.type == 2 && AppState.getInstance().tournament != null) {
            quoteHistory = ConfigRepository.loadTournamentTrades(AppState.getInstance().account.token, AppState.getInstance().tournament.id, 0);
        } else {
            boolean fetchOpen = (AppState.getInstance().account.type == 1);
            quoteHistory = ConfigRepository.loadTrades(AppState.getInstance().account.token, 0, fetchOpen);
        }
        fetchingHistory = false;
        // Posted to the UI thread because this method may run on a worker thread and views must
        // only be touched on the UI thread.
        runOnUiThread(this::updateBalanceText);
    }

    /**
     * Mode 0 in "trade_amount_type" uses the shared AppState amount. Any other mode uses the
     * cached value. Returns null when no amount is cached, so callers must handle null.
     */
    public final Double getTradeAmount() {
        int tradeMode = App.getPrefs().getInt("trade_amount_type", 0);
        if (tradeMode == 0) {
            return AppState.getInstance().tradeAmount;
        }
        TradeAmount setting = cachedTradeAmount;
        if (setting != null) {
            return setting.value;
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
            annotations.add(info.firstAnnotation);
            annotations.add(info.secondAnnotation);
            annotations.add(info.thirdAnnotation);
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
            findViewById(R.id.close_chat_icon).setOnClickListener(this::onOpenMenuClick);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            // API 21+ also blocks mixed content. Below 19 a software layer is used instead of a
            // hardware one.
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= 19) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT < 19) {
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
                    if (MainActivity.getFileCallback(MainActivity.this) != null) {
                        MainActivity.getFileCallback(MainActivity.this).onReceiveValue(null);
                    }
                    MainActivity.setFileCallback(MainActivity.this, filePathCallback);
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = NetworkUtils.createImageFile();
                            cameraIntent.putExtra("PhotoPath", MainActivity.getCurrentUrl(MainActivity.this));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If no temp file could be created, the camera option is dropped and only
                        // the gallery picker is offered.
                        if (photoFile != null) {
                            MainActivity.setCurrentUrl(MainActivity.this, "file:" + photoFile.getAbsolutePath());
                            cameraIntent.putExtra("output", Uri.fromFile(photoFile));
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
        if (AppState.getInstance().account == null) return;
        String url = "https://broker.example/chat-mobile?token=" + AppState.getInstance().account.token;
        webView.loadUrl(url);
        runOnUiThread(this::showLoadingState);
    }

    public final void toggleAccountType() {
        ViewUtils.hide(overlayFrame, true);

        // Maps type 0 to 1 and 1 to 0. Type 2 becomes 0, since 3 % 2 is 1... wait, (2 + 1) % 2 is
        // 1, so type 2 becomes 1. The result is always 0 or 1.
        AppState.getInstance().account.type = (AppState.getInstance().account.type + 1) % 2;
        // The state is reset before sendAuth so the new type is authenticated on a cleared
        // account. Data is reloaded only after that.
        resetAccountState();
        sendAuth(AppState.getInstance().account.type);
        reloadAccountData();
    }

    // Closes every open overlay and panel; returns whether anything was closed.
    public final boolean dismissOverlays(boolean isR) {
        boolean dismissed = false;

        // Only one trade layer closes per call: the info overlay first, then the options overlay,
        // then the panel itself.
        if (tradeManager != null) {
            if (NetworkUtils.isVisible(tradeManager.infoOverlay)) {
                ViewUtils.hide(tradeManager.infoOverlay, false);
                dismissed = true;
            } else if (NetworkUtils.isVisible(tradeManager.optionsOverlay)) {
                ViewUtils.hide(tradeManager.optionsOverlay, false);
                dismissed = true;
            } else if (tradeManager.isOpen()) {
                tradeManager.close(isR);
                dismissed = true;
            }
        }

        if (sideNavDrawer != null && NetworkUtils.isVisible(sideNavDrawer.subMenu)) {
            sideNavDrawer.hideSubMenu(isR);
            dismissed = true;
        }

        if (NetworkUtils.isVisible(chartLoadingLayer)) {
            hideChartLoadingLayer(isR);
            dismissed = true;
        }
        if (NetworkUtils.isVisible(tradeOverlay)) {
            dismissed = true;
            hideTradeOverlay(isR);
        }
        if (NetworkUtils.isVisible(chartToolsOverlay)) {
            dismissed = true;
            hideChartTools(isR, true);
        }
        if (NetworkUtils.isVisible(lowBalanceOverlay)) {
            dismissed = true;
            ViewUtils.hide(lowBalanceOverlay, isR);
        }
        if (NetworkUtils.isVisible(languagePickerOverlay)) {
            dismissed = true;
            ViewUtils.hide(languagePickerOverlay, isR);
        }
        if (NetworkUtils.isVisible(chartContainer)) {
            dismissed = true;
            toggleMainOverlay(isR);
        }

        if (infoPanel != null) {
            if (infoPanel.isShown()) {
                dismissed = true;
                // The panel is closed outright only when closeInner reports that no inner layer
                // was closed.
                if (!infoPanel.closeInner(isR)) {
                    infoPanel.close(isR);
                }
            }
        }

        if (NetworkUtils.isVisible(bottomPanel)) {
            dismissed = true;
            hideBottomPanel(isR);
        }
        if (sideNavDrawer != null && sideNavDrawer.isOpen()) {
            dismissed = true;
            closeSideNavDrawer(isR);
        }
        if (popupMenu != null && popupMenu.isShowing()) {
            dismissed = true;
            hidePopupMenu(isR);
        }
        if (NetworkUtils.isVisible(depositDemoOverlay)) {
            dismissed = true;
            ViewUtils.hide(depositDemoOverlay, isR);
        }
        // While the color picker is open, only the picker closes this time and the chart header
        // panel is left as is.
        if (NetworkUtils.isVisible(colorPickerOverlay)) {
            dismissed = true;
            closeColorPicker();
        } else if (NetworkUtils.isVisible(chartHeaderPanel)) {
            dismissed = true;
            hideChartHeaderPanel(isR);
        }
        if (NetworkUtils.isVisible(assetPanel)) {
            dismissed = true;
            setAssetPanelVisible(isR);
        }
        if (NetworkUtils.isVisible(chartStylePickerOverlay)) {
            dismissed = true;
            hideChartStylePicker(isR);
        }
        if (NetworkUtils.isVisible(dialogOverlay)) {
            dismissed = true;
            ViewUtils.hide(dialogOverlay, isR);
        }
        if (NetworkUtils.isVisible(overlayFrame)) {
            dismissed = true;
            ViewUtils.hide(overlayFrame, isR);
        }
        if (NetworkUtils.isVisible(accountOverlay)) {
            dismissed = true;
            hideAccountOverlay(isR);
        }
        if (NetworkUtils.isVisible(accountContainer)) {
            dismissed = true;
            hideSideMenu(isR);
        }
        if (NetworkUtils.isVisible(chartContainer3)) {
            dismissed = true;
            setWithdrawalOverlayVisible(isR);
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
        chartSurface.setBackground(ResourceUtils.getDrawable(this, R.drawable.app_bg));
        chartSurfaces.attach(chartSurface);
        indicatorBox = findViewById(R.id.indicators_box);
        onChartIndicatorNamesBox = findViewById(R.id.on_chart_indicator_names_box);
        marketForecastText = findViewById(R.id.market_forecast);
        marketForecastArrow = findViewById(R.id.market_forecast_arrow);
        currentAssetText = findViewById(R.id.current_asset);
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
        balanceTextView = findViewById(R.id.balance);
        currentAccountText = findViewById(R.id.current_account);
        menuCurrentChartStyle = findViewById(R.id.menu_current_chart_style);
        updateChartTypeIcon(chartType);
        menuCurrentChartStyle.setOnClickListener(this::onToggleTradePanel);
        findViewById(R.id.menu_trading_history_icon).setOnClickListener(this::onTradingHistoryClick);
        findViewById(R.id.menu_tournaments_icon).setOnClickListener(this::onTournamentsClick);
        findViewById(R.id.drawer_hamburger).setOnClickListener(this::onHamburgerClick);
        menuTimeframeBox = findViewById(R.id.menu_timeframe_box);
        menuTimeframeText = findViewById(R.id.menu_timeframe);
        menuTimeframeModeIcon = findViewById(R.id.menu_timeframe_icon);
        menuTimeframeText.setText(NetworkUtils.formatTimeframe(chartTimeframe));
        tradeAmountTypeButton.setOnClickListener(this::onToggleTradeAmountType);
        menuTimeframeBox.setOnClickListener(this::onTimeframeBoxClick);
        findViewById(R.id.asset_menu_picker_box).setOnClickListener(this::onAssetPickerClick);
        findViewById(R.id.time_until_purchase_box).setOnClickListener(this::onTimeUntilPurchaseClick);
        timeUntilPurchaseModeIcon.setOnClickListener(this::onPurchaseModeIconClick);
        tradeAmountInput = findViewById(R.id.trade_amount_input);
        observeKeyboard();
        // The timeframe view is shown only when chartTimeframe is 1.
        setTimeframeVisible(chartTimeframe == 1);
        findViewById(R.id.buy_btn_box).setOnClickListener(this::onBuyClick);
        findViewById(R.id.sell_btn_box).setOnClickListener(this::onSellClick);
        findViewById(R.id.demo_real_switch_box).setOnClickListener(this::onLoginModeClick);
        menuChartToolsIcon = findViewById(R.id.menu_chart_tools_icon);
        menuChartToolsIcon.setOnClickListener(this::onChartToolsClick);
        findViewById(R.id.tv_btn_deposit).setOnClickListener(this::onDepositClick);
        updateTimeframeIcon();
    }

    // Removes and returns the annotations of every entry that does not match the given key and kind.
    public final ArrayList<Object> collectAnnotationsExcept(String excludeType, int excludeId, Indicator indicator) {
        ArrayList<Object> annotations = new ArrayList<>();
        try {
            Iterator<AnnotationInfo> iterator = annotationList.iterator();
            while (iterator.hasNext()) {
                AnnotationInfo info = iterator.next();
                boolean multiMatch = false;
                // The indicator id is compared only when excludeId is 2 and an indicator is given.
                // An entry whose indicatorId equals indicator.id then counts as matching even if
                // its kind differs.
                if (excludeId == 2 && indicator != null) {
                    Integer groupId = info.indicatorId;
                    if (groupId != null && indicator.id == groupId.intValue()) {
                        multiMatch = true;
                    }
                }
                // An entry is kept only when its key equals excludeType and its kind equals
                // excludeId (or it passed the indicator test above). For example, with excludeType
                // "A", excludeId 1: key "A" kind 1 stays, key "A" kind 3 is removed, and key "B"
                // kind 1 is removed.
                if (!info.key.equals(excludeType) || (info.kind != excludeId && !multiMatch)) {
                    // Each removed entry adds three objects in first, second, third order.
                    // Removing 4 entries yields a list of 12.
                    annotations.add(info.firstAnnotation);
                    annotations.add(info.secondAnnotation);
                    annotations.add(info.thirdAnnotation);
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

        overlayFrame = findViewById(R.id.first_launch_overlay);
        overlayFrame.setOnClickListener(this::onShowOverlayFrame);

        findViewById(R.id.btn_switch_to_real).setOnClickListener(this::onSwitchToRealClick);
        findViewById(R.id.btn_continue_demo).setOnClickListener(this::hideOverlayFrame);
    }

    public final void updatePriceLabel(double oldPrice, double newPrice) {
        // Uses priceFormat, six decimals by default, so 1.2345 shows as "1.234500".
        assetCurrentPrice.setText(String.format(Locale.US, priceFormat, newPrice));

        if (newPrice > oldPrice) {
            assetPriceChangeBox.setBackground(ResourceUtils.getDrawable(this, R.drawable.shape_green_price));
            assetsPriceChangeArrow.setImageDrawable(placeholderDrawable);
        } else if (newPrice < oldPrice) {
            assetPriceChangeBox.setBackground(ResourceUtils.getDrawable(this, R.drawable.shape_red_price));
            assetsPriceChangeArrow.setImageDrawable(unselectedDrawable);
        }
    }

    /**
     * Does nothing when the panel is already hidden. The flag is only passed on to ViewUtils.hide.
     */
    public void setAssetPanelVisible(boolean visible) {
        if (!NetworkUtils.isVisible(assetPanel))
            return;
        ViewUtils.hide(assetPanel, visible);
    }

    public final void clearAnnotations() {
        ArrayList<Object> annotationsToRemove = new ArrayList<>();

        Iterator<AnnotationInfo> iterator = annotationList.iterator();
        while (iterator.hasNext()) {
            AnnotationInfo info = iterator.next();
            annotationsToRemove.add(info.firstAnnotation);
            annotationsToRemove.add(info.secondAnnotation);
            annotationsToRemove.add(info.thirdAnnotation);
            iterator.remove();
        }

        // The chart's annotation collection is touched only when at least one entry existed.
        if (!annotationsToRemove.isEmpty()) {
            (chartSurface.getAnnotations()).removeAll(annotationsToRemove);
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

}
