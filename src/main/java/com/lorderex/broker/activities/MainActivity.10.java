package com.lorderex.broker.activities;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.lorderex.broker.objects.TokenIsDemoPair;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.LabelPlacement;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;
import com.ixvevio.charting.visuals.axes.AutoRange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import unnamed.UploadCallback;
import unnamed.ApiResponse;
import unnamed.ResponseBody;
import unnamed.AnnotationsPanel;
import unnamed.ContextCompat;
import unnamed.DataSeries;
import unnamed.MultipartBody;
import unnamed.NumericAxis;
import unnamed.RequestBody;
import unnamed.DoubleRange;
import unnamed.AppState;
import unnamed.CandleHistory;
import unnamed.NetworkUtils;
import unnamed.TimeAnnotation;
import unnamed.IAxis;
import unnamed.MediaType;
import unnamed.ChartBuilder;
import unnamed.IndicatorParser;
import unnamed.ExpireAnnotation;
import unnamed.PinchListener;
import unnamed.BaseActivity;
import unnamed.Annotation;
import unnamed.Logger;
import unnamed.ProfitInfo;
import unnamed.AssetSelectionListener;
import unnamed.IndicatorItem;
import unnamed.ViewUtils;
import unnamed.LineSeries;
import unnamed.StateListener;
import unnamed.ChartState;
import unnamed.ColorFill;
import unnamed.AnalyticsUtils;
import unnamed.Call;
import unnamed.BidAnnotation;
import unnamed.CandleSeries;
import unnamed.ApiService;
import unnamed.ApiFactory;
import unnamed.ChartListener;

public class MainActivity extends BaseActivity
        implements
        AssetSelectionListener,
        ChartListener,
        StateListener {
    public static int currentPeriod;
    public FrameLayout dialogOverlay;
    public FrameLayout chartOverlay;
    public ExpireAnnotation expireAnnotation;
    public TimeAnnotation closeAnnotation;
    public FrameLayout gateOverlay;
    public BidAnnotation bidAnnotation;
    public AnnotationsPanel accountPanel;
    public TimeAnnotation profitAnnotation;
    public TextView timeframeLabel;
    public ImageView timeframeIcon;
    public ConstraintLayout candlesBox;
    public SpinKitView loadingProgress;
    public FrameLayout accountContainer;
    public TextView balanceView;
    public ChartBuilder chartBuilder;
    public RoundImageView avatarImage;
    public DataSeries<Date, Double> priceSeries;
    public CandleHistory candleHistory;
    public TextView accountTypeView;
    public TextView authText;
    public ConstraintLayout accountBox;
    public WebView webView;
    public ImageView bottomArrowView;
    public ConstraintLayout quickTradingRealBox;
    public ConstraintLayout quickTradingDemoBox;
    public String pendingUrl;
    public ValueCallback<Uri> filePathCallback;
    public LinearLayout drawerWithdrawalSubmenu;
    public ValueCallback<Uri[]> filePathCallback2;
    public ImageView rotateVerticalImageView;
    public Drawable placeholderDrawable;
    public Drawable unselectedDrawable;
    public String authToken;
    public FrameLayout withdrawalLoading;
    public String uploadId;
    public ImageView menuArrowView;
    public ArrayList<IndicatorItem> indicators;
    public int historyRetryCount = 0;
    public ChartState chartState = new ChartState();
    public boolean startupDone = false;
    public boolean historyPending = false;
    public long viewportEnd = -1L;
    public double lastPrice = 0.0;
    public ArrayList<String> expandedAssets = new ArrayList<>();

    public class ScaleListener extends PinchListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The scaling flag is raised before the base handler runs and lowered after it ends.
            // It therefore covers the whole pinch gesture.
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    public final void applyUpSignal(IndicatorItem item) {
        item.bindData(priceSeries);
        LineSeries line = chartBuilder.newBandSeries()
                .withXAxisId(item.chart.xAxisId)
                .withYAxisId(item.chart.yAxisId)
                .withDataSeries(item.chart.bandData)
                .withStrokeStyle(
                        chartBuilder.newPen()
                                .withColor(item.settings.strokeColor)
                                .withAntiAliasing(true)
                                .withThickness(1f)
                                .build()
                )
                .withStrokeY1Style(
                        chartBuilder.newPen()
                                .withColor(item.settings.secondStrokeColor)
                                .withAntiAliasing(true)
                                .withThickness(1f)
                                .build()
                )
                .withZeroLine(0d)
                .build();
        // Both band fills are transparent, so only the two strokes are drawn.
        int colorId = ContextCompat.getColor(this, R.color.transparent);
        line.setFillBrushStyle(new ColorFill(colorId));
        line.setFillY1BrushStyle(new ColorFill(colorId));

        // The Y axis is fixed to 0-100 when at least one level is positive and shown. Otherwise it
        // autoranges. For example, upper 70 shown and lower 30 hidden gives a 0-100 axis with a
        // single line at 70.
        int bandTop = item.settings.upperLevel;
        int bandBottom = item.settings.lowerLevel;

        IAxis yAxis = (NumericAxis) item.chart.surface.getYAxes().getAxisById(item.chart.yAxisId);
        if ((bandTop <= 0 || !item.settings.showUpperLevel) && (bandBottom <= 0 || !item.settings.showLowerLevel)) {
            yAxis.setAutoRange(AutoRange.Always);
        } else {
            yAxis.setAutoRange(AutoRange.Never);
            yAxis.setVisibleRange(new DoubleRange(0d, 100d));
            yAxis.setVisibleRangeLimit(new DoubleRange(0d, 100d));

            if (bandTop > 0 && item.settings.showUpperLevel) {
                // RelativeX with X1 0 and X2 1 stretches the level line across the whole visible
                // width. It is not editable by touch.
                Annotation label = (Annotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -16727425)
                        .withIsEditable(false)
                        .withXAxisId(item.chart.xAxisId)
                        .withYAxisId(item.chart.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withLevel(bandTop)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandTop))
                        .build();
                item.chart.surface.getAnnotations().add(label);
            }

            if (bandBottom > 0 && item.settings.showLowerLevel) {
                Annotation label =
                        (Annotation) chartBuilder.newHorizontalLineAnnotation()
                                .withStroke(0.5f, -792260)
                                .withIsEditable(false)
                                .withXAxisId(item.chart.xAxisId)
                                .withYAxisId(item.chart.yAxisId)
                                .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                                .withX1(0)
                                .withX2(1)
                                .withLevel(bandBottom)
                                .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandBottom))
                                .build();
                item.chart.surface.getAnnotations().add(label);
            }
        }

        // Surface setup is posted to the UI thread because this method may run off it.
        runOnUiThread(() -> scheduleTradeLineChartSetup(item, line));
    }

    public final void updateChartStyleButtons() {
        // Type 2 highlights neither box, type 0 highlights the real box, and any other type
        // highlights the demo box.
        if (AppState.getInstance().user.type == 2) {
            this.quickTradingRealBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
            this.quickTradingDemoBox.setBackgroundColor(getResources().getColor(R.color.chart_style_unselected_bg));
        } else if (AppState.getInstance().user.type == 0) {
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
            ProfitInfo parsedInfo = IndicatorParser.parseProfit(args[0].toString());
            if (parsedInfo == null) return;
            // Nothing to show when every received id is already known
            boolean shouldShow = false;
            // The list is shown only if it differs from expandedAssets. Sizes differ, or some
            // received id is absent. With expandedAssets [a, b], ids [b, a] are skipped, [a, b, c]
            // are shown, and [a, a] are also skipped because both entries are already known. This
            // method reads expandedAssets but never changes it.
            if (expandedAssets.size() == parsedInfo.ids.size()) {
                for (String active : parsedInfo.ids) { if (!expandedAssets.contains(active)) { shouldShow = true; break; } }
            } else { shouldShow = true; }
            if (!shouldShow) return;

            String currencySymbol = "$";
            // Type 2 users see a different currency symbol in place of "$".
            if (AppState.getInstance().user.type == 2) {
                currencySymbol = "\u0554";
            }

            String label;
            int color;
            // A positive profit of 12.5 gives "+ $12.50" in green. Zero or a negative profit
            // always gives a white "$0.00", not the actual value. Locale.US keeps the decimal
            // point as a dot on every device.
            if (parsedInfo.profit > 0) {
                label = "+ " + currencySymbol + String.format(Locale.US, "%.2f", parsedInfo.profit);
                color = ContextCompat.getColor(this, R.color.chart_profit_annotation_green);
            } else {
                label = currencySymbol + String.format(Locale.US, "%.2f", 0.0);
                color = Color.WHITE;
            }
            runOnUiThread(() -> showProfitAnnotation(label, color, parsedInfo));
        }
    }

    public final void updateIndicators(boolean fullUpdate) {
        // Nothing is recomputed while paused or before the price series has data.
        if (!chartState.paused) {
            DataSeries<Date, Double> series = this.priceSeries;
            if (series != null && series.hasData()) {
                // A pending reload replaces the incremental update. The chart is reloaded on the
                // UI thread and indicators are not touched in this pass.
                if (chartState.needsReload) {
                    runOnUiThread(this::reloadChart);
                    return;
                }
                ArrayList<IndicatorItem> items = this.indicators;
                if (items != null && !items.isEmpty()) {
                    for (IndicatorItem item : this.indicators) {
                        // historyPending is passed through so items can tell history loading apart
                        // from live ticks.
                        item.update(this.priceSeries, historyPending, fullUpdate);
                    }
                }
            }
        }
    }

    /**
     * The level checks here compare with zero the other way round from applyUpSignal. Only
     * negative levels that are shown get a line and the fixed 0-100 axis.
     */
    public final void applyLineSignal(IndicatorItem item) {
        item.bindData(priceSeries);
        CandleSeries line = (CandleSeries) chartBuilder.newLineSeries()
                .withXAxisId(item.chart.xAxisId)
                .withYAxisId(item.chart.yAxisId)
                .withDataSeries(item.chart.lineData)
                .build();
        line.setStrokeStyle(
                chartBuilder.newPen()
                        .withColor(item.settings.strokeColor)
                        .withAntiAliasing(true)
                        .withThickness(1f)
                        .build()
        );

        int bandTop = item.settings.upperLevel;
        int bandBottom = item.settings.lowerLevel;

        IAxis yAxis = (NumericAxis) item.chart.surface.getYAxes().getAxisById(item.chart.yAxisId);
        if ((bandTop >= 0 || !item.settings.showUpperLevel) && (bandBottom >= 0 || !item.settings.showLowerLevel)) {
            yAxis.setAutoRange(AutoRange.Always);
        } else {
            yAxis.setAutoRange(AutoRange.Never);
            yAxis.setVisibleRange(new DoubleRange(0d, 100d));
            yAxis.setVisibleRangeLimit(new DoubleRange(0d, 100d));

            if (bandTop < 0 && item.settings.showUpperLevel) {
                Annotation label = (Annotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -16727425)
                        .withIsEditable(false)
                        .withXAxisId(item.chart.xAxisId)
                        .withYAxisId(item.chart.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withLevel(bandTop)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandTop))
                        .build();
                item.chart.surface.getAnnotations().add(label);
            }

            if (bandBottom < 0 && item.settings.showLowerLevel) {
                Annotation label = (Annotation) chartBuilder.newHorizontalLineAnnotation()
                        .withStroke(0.5f, -792260)
                        .withIsEditable(false)
                        .withXAxisId(item.chart.xAxisId)
                        .withYAxisId(item.chart.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withLevel(bandBottom)
                        .withAnnotationLabel(LabelPlacement.Right, String.valueOf(bandBottom))
                        .build();
                item.chart.surface.getAnnotations().add(label);
            }
        }

        // Line setup is posted to the UI thread, like the band series.
        runOnUiThread(() -> scheduleCandleChartBSetup(item, line));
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
        switch (AppState.getInstance().timeMode) {
            case 1:
                timeframeIcon.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.ic_timeframe));
                timeframeLabel.setText(getResources().getString(R.string.time));
                refreshTradeTimer();
                updateClock();
                break;
            case 2:
                timeframeIcon.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.ic_flag_regular_trading));
                timeframeLabel.setText(getResources().getString(R.string.time) + " (UTC+2)");
                resetChartPanels();
                break;
        }
    }

    public final void handleAssetUpdate(Object... args) {
        // At least one argument is required. The tournament-finished screen appears only for type
        // 2 users whose current tournament id is in the received list.
        if (
                AppState.getInstance().user.type == 2
                && AppState.getInstance().tournament != null
                && IndicatorParser.parseIdList(args[0].toString())
                .contains(AppState.getInstance().tournament.id)
        ) {
            runOnUiThread(this::showTournamentFinished);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing intent data ends here for every request code, including
        // the web view chooser below.
        if (resultCode == RESULT_CANCELED || data == null) { return; }
        // File chooser opened from the web view
        if (requestCode == 100) {
            // From API 21 the chooser reports through the array callback, otherwise through the
            // single-Uri one. Each callback is cleared after use so it receives exactly one value.
            if (Build.VERSION.SDK_INT >= 21) {
                Uri[] results = null;
                // A result other than OK hands null to the callback. An OK result with no data
                // string also hands null.
                if (resultCode == Activity.RESULT_OK) {
                    if (filePathCallback2 == null) { return; }
                    String dataString = data.getDataString();
                    if (dataString != null) { results = new Uri[] {
                            Uri.parse(dataString)
                    }; }
                }
                filePathCallback2.onReceiveValue(results);
                filePathCallback2 = null;
            } else {
                if (filePathCallback == null) return;
                Uri result = resultCode != Activity.RESULT_OK ? null : data.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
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
                    ApiService mService = ApiFactory
                            .from(this)
                            .create(ApiService.class);

                    // The picked Uri is turned into a file path first, because the upload body is
                    // built from a File.
                    Uri path = Uri.parse(resolvePath(this, data.getData()));

                    File file = new File(path.getPath());

                    RequestBody requestFile = RequestBody.fromFile(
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
                    RequestBody authHeader = RequestBody.fromString(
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
                            message = RequestBody.fromString(MediaType.parse("text/plain"), accountPanel.uploadInfo.message);
                            pin = RequestBody.fromString(MediaType.parse("text/plain"), accountPanel.uploadInfo.pin);
                            secret = RequestBody.fromString(MediaType.parse("text/plain"), accountPanel.uploadInfo.secret);
                            call = mService.uploadDetailsFile(authHeader, message, pin, secret, body);
                            break;
                        case 2:
                            call = mService.uploadDocument(authHeader, body);
                            break;
                        case 3:
                            call = mService.uploadSecondDocument(authHeader, body);
                            break;
                        case 4:
                            call = mService.uploadAvatar(authHeader, body);
                            break;
                        case 20:
                            // Attachment uploads need both uploadId and authToken set beforehand.
                            // Both are cleared after a successful response, so each pair is used
                            // once.
                            if (this.uploadId == null || this.authToken == null) { return; }
                            call = mService.uploadAttachment(authHeader, this.uploadId, this.authToken, body);
                            break;
                        default:
                            return;
                    }

                    call.enqueue(new UploadCallback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(MainActivity.this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                            Logger.log("UPLOAD: " + t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, ApiResponse<ResponseBody> response) {
                            // An avatar upload flags profile and avatar as changed so other
                            // screens reload them. The open panel reloads the profile, or
                            // documents for the other codes.
                            if (requestCode == 4) { AppState.getInstance().profileChanged = true; AppState.getInstance().avatarChanged = true; if (MainActivity.getAnnotationsPanel(MainActivity.this) != null && MainActivity.getAnnotationsPanel(MainActivity.this).isActive()) { MainActivity.getAnnotationsPanel(MainActivity.this).reloadProfile(); } } else if (requestCode == 20) { authToken = null; uploadId = null; if (MainActivity.getAnnotationsPanel(MainActivity.this) != null && MainActivity.getAnnotationsPanel(MainActivity.this).isActive()) { MainActivity.getAnnotationsPanel(MainActivity.this).reloadDocuments(); if (MainActivity.getAnnotationsPanel(MainActivity.this).selectedItem != null) { MainActivity.getAnnotationsPanel(MainActivity.this).refreshSelectedItem(); } } } else if (MainActivity.getAnnotationsPanel(MainActivity.this) != null && MainActivity.getAnnotationsPanel(MainActivity.this).isActive()) { MainActivity.getAnnotationsPanel(MainActivity.this).reloadDocuments(); }
                            if (MainActivity.getAnnotationsPanel(MainActivity.this) != null && NetworkUtils.isVisible(MainActivity.getAnnotationsPanel(MainActivity.this).loadingView)) { MainActivity.getAnnotationsPanel(MainActivity.this).hideLoading(); }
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

                    ApiService mService = ApiFactory
                            .from(this)
                            .create(ApiService.class);

                    RequestBody requestFile = RequestBody.fromFile(
                            MediaType.parse("image/*"),
                            file
                    );

                    MultipartBody.Part body =
                            MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                    Call<ResponseBody> call;
                    RequestBody pin;
                    RequestBody secret;
                    RequestBody message;
                    RequestBody authHeader = RequestBody.fromString(
                            MediaType.parse("text/plain"),
                            AppState.getInstance().user.token
                    );
                    switch (requestCode) {
                        case 5:
                            new HashMap<>();
                            if (accountPanel ==
                                    null) {
                                Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (accountPanel.uploadInfo == null) {
                                Toast.makeText(this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            message = RequestBody.fromString(MediaType.parse("text/plain"), accountPanel.uploadInfo.message);
                            pin = RequestBody.fromString(MediaType.parse("text/plain"), accountPanel.uploadInfo.pin);
                            secret = RequestBody.fromString(MediaType.parse("text/plain"), accountPanel.uploadInfo.secret);

                            call = mService.uploadDetailsFile(authHeader, message, pin, secret, body);
                            break;
                        case 6:
                            call = mService.uploadDocument(authHeader, body);
                            break;
                        case 7:
                            call = mService.uploadSecondDocument(authHeader, body);
                            break;
                        case 8:
                            call = mService.uploadAvatar(authHeader, body);
                            break;
                        default:
                            return;
                    }

                    call.enqueue(new UploadCallback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(MainActivity.this, getString(R.string.upload_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, ApiResponse<ResponseBody> response) {
                            Toast.makeText(MainActivity.this, getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                            if (MainActivity.getAnnotationsPanel(MainActivity.this) != null
                                    && NetworkUtils.isVisible(MainActivity.getAnnotationsPanel(MainActivity.this).loadingView)) {
                                MainActivity.getAnnotationsPanel(MainActivity.this).hideLoading();
                            }
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(this::showUploadFailed);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the gate overlay is visible, back does nothing.
        if (NetworkUtils.isVisible(gateOverlay)) {
            return;
        }
        // Other overlays get first chance to consume back. Then an open dialog overlay is hidden,
        // and only then is the menu closed.
        if (handleBackOverlay(true)) { return; }
        if (NetworkUtils.isVisible(dialogOverlay)) { ViewUtils.hide(dialogOverlay, true); } else { closeMenu(true); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is reloaded once before deciding. Only if the type is still 3 is the saved
        // token cleared and the login screen opened.
        if (AppState.getInstance().user.type == 3) {
            AnalyticsUtils.reloadUser();
            if (AppState.getInstance().user.type == 3) {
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

        placeholderDrawable = ContextCompat.getDrawable(this, R.drawable.ic_signal_arrow_up_light_white);
        unselectedDrawable = ContextCompat.getDrawable(this, R.drawable.ic_signal_arrow_down_light_white);

        // ChartBuilder must be initialised with this context before getInstance is used.
        ChartBuilder.init(this);
        chartBuilder = ChartBuilder.getInstance();
        loadChartSettings();

        // RelativeY with Y1 0 and Y2 1 makes the box span the full chart height at any price
        // scale. All annotations here bind to the "x_main" and "y_main" axes.
        expireAnnotation = (ExpireAnnotation) chartBuilder.newBoxAnnotation()
                .withBackgroundColor(getResources().getColor(R.color.trade_zone_color))
                .withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withY1(0d)
                .withY2(1d)
                .build();

        // The vertical line starts at position 0 and covers the full height through the same
        // relative Y range.
        bidAnnotation = (BidAnnotation) chartBuilder.newVerticalLineAnnotation()
                .withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withY1(0d)
                .withY2(1d)
                .withPosition(0)
                .withStroke(1f, getResources().getColor(R.color.quick_trading_trade_line))
                .build();

        closeAnnotation = (TimeAnnotation) chartBuilder.newCustomAnnotation()
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withContentLayout(R.layout.annotation_expiration_time)
                .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                .withVerticalAnchorPoint(VerticalAnchorPoint.Top)
                .build();

        profitAnnotation = (TimeAnnotation) chartBuilder.newCustomAnnotation()
                .withXAxisId("x_main")
                .withYAxisId("y_main")
                .withContentLayout(R.layout.annotation_profit_popup)
                .withHorizontalAnchorPoint(HorizontalAnchorPoint.Right)
                .withVerticalAnchorPoint(VerticalAnchorPoint.Center)
                .build();

        initOverlays();


        Intent intent = getIntent();
        // The demo account is opened from the "fl_demo" extra only while startup has not
        // completed. A recreated activity does not reopen it.
        if (!startupDone && intent != null && intent.getBooleanExtra("fl_demo", false)) {
            openDemoAccount();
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
}
