/*
 * Covers the trading screen's menus and pages with clicks on views that are on screen, and checks
 * both what the app starts and what the Host's backend receives or serves. Each test begins
 * through start() with the disclosure answered and a real-account session saved, so the launcher
 * lands on MainActivity; start() then waits until its candle series has data. restart() destroys
 * the activity, replaces the Host and saves a new session, and must be followed by start() or a
 * launch. Tests use it to check what a fresh start reads back. tap and click fail on views that
 * are not shown, so each test opens the menus along the way.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.App;
import com.lorderex.broker.Host;
import com.lorderex.broker.R;
import com.lorderex.broker.backend.BrokerBackend;
import com.lorderex.broker.customViews.ColorSeekBar;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.socket.client.IO;
import io.socket.client.Socket;
import unnamed.AnalyticsUtils;
import unnamed.AppState;
import unnamed.BaseAnnotation;
import unnamed.ConfigRepository;
import unnamed.LineAnnotation;

/**
 * The trading screen's menus and pages (drawings, cashier and support pages, withdrawal history, uploads,
 * side menu, rating, language, toggles, logout) and its reconnecting, reached from the launcher with a
 * signed-in user, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private Host host;
    private MainActivity main;
    /**
     * The session token from the current backend's login; saveSession replaces it, so after
     * restart() it belongs to the new Host.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        host = new Host();
        // Storing the disclosure answer and the session before launch lets start() skip both the
        // prompt and the login.
        AnalyticsUtils.saveValue("disclosure_9", "1");
        saveSession();
        start();
    }

    private void saveSession() {
        // Must run after the Host is built, because the token has to come from that Host's
        // backend.
        token = host.backend.login("ann@example.com", "secret12");
        AnalyticsUtils.saveToken(new TokenIsDemoPair(token, TokenIsDemoPair.TYPE_REAL, true));
    }

    @After
    public void stop() {
        host.stop();
    }

    // The launcher leads to the trading screen, which waits for its chart.
    private void start() throws Exception {
        host.launch();
        // The result is not asserted; if the launch ended elsewhere, the cast below fails instead.
        host.until(() -> host.current() instanceof MainActivity && chartFilled((MainActivity) host.current()), 15000);
        main = (MainActivity) host.current();
    }

    // A new start of the program (a new process) with a new backend, which knows the user's session.
    private void restart() throws Exception {
        // The old activity is destroyed before its Host stops, and the new Host exists before
        // saveSession asks its backend for a token.
        host.controller.pause().stop().destroy();
        host.stop();
        host = new Host();
        saveSession();
    }

    private static boolean chartFilled(MainActivity activity) {
        // The series is null until the activity builds its chart, so the null check must come
        // first.
        return activity.candleSeries != null && activity.candleSeries.hasData();
    }

    // A click on a view that is on screen.
    private void tap(int id) {
        // The view's resource entry name is the failure message, so a failure names the view that
        // was not shown.
        assertTrue(main.getResources().getResourceEntryName(id), shown(id));
        // performClick returns true only if a click listener ran, so this also fails on views that
        // have no handler.
        assertTrue(main.findViewById(id).performClick());
    }

    private void click(int id) throws Exception {
        tap(id);
        // Waits 300 ms on the Host after the tap for effects that are not immediate; tap alone is
        // used where a started intent is read at once.
        host.run(300);
    }

    private boolean shown(int id) {
        View view = main.findViewById(id);
        // isShown is true only if the view and all its ancestors are visible and attached, so
        // items inside a closed menu count as hidden.
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int status(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the GET and reads only the status; the body is not read before
        // disconnect.
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private static String body(String url) throws IOException {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    // The page a click asked WebViewActivity to open (taken before the host starts the activity).
    private String pageOpenedBy(int id) {
        tap(id);
        // Read right after the tap, before the Host starts the activity, so the intent is the one
        // this click queued.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The "url" extra is the page WebViewActivity was asked to load.
        return intent.getStringExtra("url");
    }

    private static int drawable(View image) {
        // Compares icons by the drawable resource they were created from, not by their pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDrawingIsAddedWithTheToolAndTheColourPickedAndDeleteAllTakesTheDrawingsOff() throws Exception {
        click(R.id.menu_chart_tools_icon);
        click(R.id.drawings_menu_box);
        click(R.id.drawing_tool_trend_line);
        click(R.id.drawing_color_box);
        ColorSeekBar bar = main.findViewById(R.id.drawings_color_seek_bar);
        // The bar has no width until it is laid out; a touch before that would land at x = 0.
        assertTrue(host.until(() -> bar.getWidth() > 0, 2000));
        // A touch at half the bar's width must pick the colour that colorAt(0.5f) gives, the one
        // halfway along the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        int picked = ColorSeekBar.colorAt(0.5f);
        // Clicking the overlay closes the picker, and the swatch then shows the picked colour.
        click(R.id.drawings_color_picker_overlay);
        assertFalse(shown(R.id.drawings_color_picker_overlay));
        assertEquals(picked, ((ColorDrawable) main.findViewById(R.id.drawing_color_bg).getBackground()).getColor());

        click(R.id.drawing_btn_add);
        assertFalse(shown(R.id.chart_drawings_picker_overlay));
        LineAnnotation line = null;
        // The exact class comparison skips subclasses of LineAnnotation, and the last matching
        // child is the one kept.
        for (int i = 0; i < main.chartSurface.getChildCount(); i++) {
            if (main.chartSurface.getChildAt(i).getClass() == LineAnnotation.class) line = (LineAnnotation) main.chartSurface.getChildAt(i);
        }
        assertNotNull(line);
        // strokeColor is private to BaseAnnotation, so it is read by reflection to get the colour
        // the line was drawn with.
        java.lang.reflect.Field color = BaseAnnotation.class.getDeclaredField("strokeColor");
        color.setAccessible(true);
        assertEquals(picked, color.getInt(line));

        click(R.id.menu_chart_tools_icon);
        click(R.id.drawings_menu_box);
        click(R.id.drawings_delete_all_btn);
        assertFalse(shown(R.id.drawings_delete_all_btn));
        // Delete all removes the line both from the chart surface's view tree and from its
        // annotation list.
        assertNull(line.getParent());
        assertFalse(main.chartSurface.getAnnotations().contains(line));
    }

    @Test
    public void theCashierSupportAndChatPagesOpenOnTheBackendWithTheSessionToken() throws Exception {
        // Each page URL is built from ConfigRepository's base URL, and the cashier and support
        // pages also carry the session token and device=android.
        String base = ConfigRepository.getBaseUrl();
        click(R.id.drawer_hamburger);
        String deposit = pageOpenedBy(R.id.drawer_menu_deposit);
        assertEquals(base + "/cabinet/deposit-step-1?token=" + token + "&device=android", deposit);
        click(R.id.drawer_hamburger);
        // The withdrawal item sits in a submenu that the click area must expand first.
        click(R.id.drawer_withdrawal_click_area);
        String withdrawal = pageOpenedBy(R.id.drawer_submenu_withdrawal);
        assertEquals(base + "/cabinet/withdrawal?token=" + token + "&device=android", withdrawal);
        click(R.id.drawer_hamburger);
        String support = pageOpenedBy(R.id.drawer_menu_support);
        assertEquals(base + "/en/cabinet/support/view/?mobile=1&token=" + token + "&device=android", support);
        // Each page is then fetched from the backend and must answer 200; the page URL is the
        // failure message.
        for (String page : new String[]{deposit, withdrawal, support}) assertEquals(page, 200, status(page));

        click(R.id.drawer_hamburger);
        // Live chat opens inside MainActivity in chat_box, not through WebViewActivity, so its URL
        // is read from the embedded web view.
        click(R.id.drawer_menu_livechat);
        assertTrue(shown(R.id.chat_box));
        String chat = shadowOf((WebView) main.findViewById(R.id.chat_web_view)).getLastLoadedUrl();
        assertEquals(base + "/chat-mobile?token=" + token, chat);
        assertEquals(200, status(chat));

        // the chat's file input with a camera on the device: the photo the camera writes is handed to the page
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a resolver for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera, so the chooser offers a capture intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WebView chatView = main.findViewById(R.id.chat_web_view);
        // A one-slot array lets the lambda keep the URIs the chrome client delivers.
        Uri[][] delivered = {null};
        // Calls the chrome client's file chooser hook directly, with null FileChooserParams, as
        // the page's file input would.
        shadowOf(chatView).getWebChromeClient().onShowFileChooser(chatView, uris -> delivered[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The capture intent is the chooser's first initial intent, and its EXTRA_OUTPUT is where
        // the camera is told to write.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output is a content URI on the app's own FileProvider authority, which is the
        // package name plus ".fileprovider".
        assertEquals(main.getPackageName() + ".fileprovider", output.getAuthority());
        // RESULT_OK with null data is what a camera returns after writing to EXTRA_OUTPUT, and the
        // page must then receive exactly that one file.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(1, delivered[0].length);
        assertEquals(output.getLastPathSegment(), delivered[0][0].getLastPathSegment());
        // The delivered URI's path must name a file that exists on disk.
        assertTrue(new File(delivered[0][0].getPath()).exists());
    }

    @Test
    public void theWithdrawalHistoryListsTheBackendsWithdrawalsNewestFirstOrSaysThereAreNone() throws Exception {
        click(R.id.drawer_hamburger);
        click(R.id.drawer_withdrawal_click_area);
        click(R.id.drawer_submenu_withdrawal_history);
        // A loading view shows until the backend answers, so the empty message is checked only
        // after that view hides.
        assertTrue(host.until(() -> !shown(R.id.withdrawal_history_loading), 5000));
        assertTrue(shown(R.id.withdrawal_history_is_empty_error));
        click(R.id.ic_withdrawal_history_close);

        // the browser's part of the withdrawal page: two requests, $50 then $20
        for (String amount : new String[]{"50", "20"}) {
            // These posts go straight to the backend's withdrawal form, outside the app, and
            // record two withdrawals for this session.
            HttpURLConnection form = (HttpURLConnection) new URL(ConfigRepository.getBaseUrl() + "/cabinet/withdrawal").openConnection();
            // setDoOutput makes HttpURLConnection send a POST with the form body written below.
            form.setDoOutput(true);
            form.getOutputStream().write(("token=" + token + "&amount=" + amount).getBytes());
            assertEquals(200, form.getResponseCode());
        }
        click(R.id.drawer_hamburger);
        click(R.id.drawer_withdrawal_click_area);
        click(R.id.drawer_submenu_withdrawal_history);
        // Waits until the visible texts include the $50 row, which is formatted as "$ 50.00".
        assertTrue(host.until(() -> host.texts().contains("$ 50.00"), 5000));
        assertFalse(shown(R.id.withdrawal_history_is_empty_error));
        List<String> texts = host.texts();
        // The $20 request was made after the $50 one and must appear above it, so the list runs
        // newest first.
        assertTrue(texts.indexOf("$ 20.00") < texts.indexOf("$ 50.00"));
        // New withdrawals appear with the status "pending".
        assertTrue(texts.contains("pending"));
    }

    @Test
    public void anAvatarAndADocumentPickedFromTheAccountPanelReachTheBackendsUploads() throws Exception {
        click(R.id.drawer_hamburger);
        click(R.id.drawer_menu_profile);
        assertTrue(shown(R.id.account_panel));
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.account_panel_name)).getText().toString());
        File image = File.createTempFile("picked", ".png");
        // A small file that starts with the PNG signature bytes acts as the picked image; its
        // bytes are later compared with what the backend stored.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        // The avatar and the document follow the same path: a GET_CONTENT pick, a result with a
        // content URI, and then an upload.
        for (int id : new int[]{R.id.account_panel_avatar, R.id.account_panel_document}) {
            tap(id);
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // the gallery's part: a picked image, and its row with the file's path
            Uri picked = Uri.parse("content://gallery/images/" + id);
            // The content resolver answers a query for the picked URI with a one-row cursor whose
            // every column holds the temp file's path, so the app reads the file from disk.
            shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
                @Override
                public int getColumnIndexOrThrow(String column) {
                    return 0;
                }

                @Override
                public boolean moveToFirst() {
                    return true;
                }

                @Override
                public String getString(int column) {
                    return image.getPath();
                }

                @Override
                public void close() {
                }
            });
            // Counting uploads and resetting the toast first means the wait below sees only this
            // pick's upload and its toast.
            int uploads = host.backend.uploads.size();
            ShadowToast.reset();
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(host.until(() -> host.backend.uploads.size() > uploads
                    && main.getString(R.string.uploaded).equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        // Index 0 is the avatar because it was picked first in the loop; it must carry the
        // account's email.
        BrokerBackend.Upload avatar = host.backend.uploads.get(0);
        assertEquals("avatar", avatar.kind);
        assertEquals("ann@example.com", avatar.email);
        // The stored bytes must equal the file's bytes, so the upload sends the file unchanged.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(image.toPath()), avatar.data));
        assertEquals("document", host.backend.uploads.get(1).kind);
        // The panel's loading view must hide before the document row shows its uploaded label.
        assertTrue(host.until(() -> !shown(R.id.account_panel_loading), 5000));
        assertEquals(main.getString(R.string.account_panel_uploaded),
                ((TextView) main.findViewById(R.id.account_panel_document)).getText().toString());
    }

    @Test
    public void theSideMenuOpensItsSubmenusAndSendsOurAppsToTheStore() throws Exception {
        click(R.id.drawer_hamburger);
        assertTrue(shown(R.id.drawer_overlay));
        // The withdrawal click area toggles its submenu: the first click shows the history item
        // and the second hides it.
        click(R.id.drawer_withdrawal_click_area);
        assertTrue(shown(R.id.drawer_submenu_withdrawal_history));
        click(R.id.drawer_withdrawal_click_area);
        assertFalse(shown(R.id.drawer_submenu_withdrawal_history));

        int[] apps = {R.id.drawer_our_apps_analytics, R.id.drawer_our_apps_signals, R.id.drawer_our_apps_strategies};
        String[] names = {"analytics", "signals", "strategies"};
        for (int i = 0; i < apps.length; i++) {
            // Each store link closes the drawer, so the drawer and the apps submenu are reopened
            // only when they are hidden.
            if (!shown(R.id.drawer_overlay)) click(R.id.drawer_hamburger);
            if (!shown(apps[i])) click(R.id.drawer_our_apps_click_area);
            tap(apps[i]);
            Intent store = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Each item opens a store page whose id is built from the app's name plus "platform".
            assertEquals("market://details?id=com.lorderex." + names[i] + "platform", store.getDataString());
            host.run(300);
            assertFalse(shown(R.id.drawer_overlay));
        }
    }

    @Test
    public void theBackendsRateAppShowsTheRatingWhoseFiveStarsOpenTheStoreOnce() throws Exception {
        // another device of the same user wins three orders; the backend then asks every session to rate
        IO.Options options = new IO.Options();
        // A separate socket.io client, forced new and limited to websocket, acts as the user's
        // other device on the same trading server.
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        Socket device = IO.socket(AppState.getInstance().activeServer.url, options);
        CountDownLatch signedIn = new CountDownLatch(1);
        device.on("successauth", args -> signedIn.countDown());
        device.connect();
        // Authenticating with the same session token ties this connection to the same account,
        // with isDemo set to 1.
        device.emit("auth", "{\"sessionId\":\"" + token + "\",\"isDemo\":1}");
        assertTrue(signedIn.await(5, TimeUnit.SECONDS));
        // Orders close two seconds from now, counted in Unix seconds, so they settle well within
        // the 8 s wait below.
        long closeAt = System.currentTimeMillis() / 1000 + 2;
        for (int i = 0; i < 6; i++) {
            // i % 2 gives the commands 0, 1, 0, 1, 0, 1: three orders on each side, on the same
            // asset and with the same close time.
            device.emit("openOrder", "{\"command\":" + i % 2 + ",\"optionType\":100,\"closeAt\":" + closeAt
                    + ",\"requestId\":" + i + ",\"amount\":1.00,\"asset\":\"BTCUSD\"}");
        }
        assertTrue(host.until(() -> shown(R.id.rate_app_overlay), 8000));
        // The other device is closed once the overlay shows, so it holds no connection during the
        // later checks.
        device.close();

        click(R.id.rate_star_5);
        // Picking star 5 fills every star up to it; stars 1 and 5 are checked as the two ends.
        for (int star : new int[]{R.id.rate_star_1, R.id.rate_star_5}) {
            assertEquals(R.drawable.ic_star_filled, drawable(main.findViewById(star)));
        }
        tap(R.id.rate_us_btn);
        assertEquals("market://details?id=com.lorderex.broker", shadowOf(host.app).getNextStartedActivity().getDataString());
        // Exactly one store intent is queued, so rating opens the store once and the button then
        // hides.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(shown(R.id.rate_us_btn));
        assertEquals(main.getString(R.string.thanks_for_feedback),
                ((TextView) main.findViewById(R.id.rate_app_title)).getText().toString());
        click(R.id.rate_app_overlay);
        click(R.id.drawer_hamburger);
        // Once rated, the side menu stops offering the rate item.
        assertFalse(shown(R.id.drawer_menu_rate_app));
    }

    @Test
    public void aLanguagePickedAtTheFlagIsStoredAndTheScreenComesBackInIt() throws Exception {
        click(R.id.flag_icon);
        // The flag opens a list dialog of language codes, and item 1 is "es".
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("es", languages.getAdapter().getItem(1));
        languages.performItemClick(null, 1, 1);
        // Picking a language recreates the screen, so host.current() must become a new
        // MainActivity whose chart has filled.
        assertTrue(host.until(() -> host.current() != main && chartFilled((MainActivity) host.current()), 15000));
        assertEquals("es", App.getPreferences().getString("lang", ""));
        assertEquals("es", host.current().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // main now refers to the recreated activity, whose texts come from the Spanish resources.
        main = (MainActivity) host.current();
        assertEquals("Comprar", text(R.id.buy_btn_box));
        assertEquals("Vender", text(R.id.sell_btn_box));
        click(R.id.drawer_hamburger);
        int[] items = {R.id.drawer_menu_profile, R.id.drawer_menu_trade_mode, R.id.drawer_menu_deposit,
                R.id.drawer_menu_livechat, R.id.drawer_menu_support, R.id.drawer_menu_logout};
        String[] spanish = {"Perfil", "Modo de operación", "Depositar", "Chat en vivo", "Soporte", "Cerrar sesión"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(spanish[i], text(items[i]));
        }
        // The deposit URL carries the language as an /es/ path segment before /cabinet/.
        assertTrue(pageOpenedBy(R.id.drawer_menu_deposit).startsWith(ConfigRepository.getBaseUrl() + "/es/cabinet/"));
    }

    @Test
    public void theSoundRotationAndScrollTogglesAreReadBackByTheNextStart() throws Exception {
        click(R.id.drawer_hamburger);
        // Each toggle flips one setting: sound off, rotation locked, and chart scrolling set to
        // rare.
        click(R.id.sound_toggle_icon);
        click(R.id.screen_rotate_icon);
        click(R.id.chart_scroll_icon);
        assertEquals(R.drawable.ic_sound_off, drawable(main.findViewById(R.id.sound_toggle_icon)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());

        // A new Host and activity follow, so the values checked next are the ones the new start
        // read back.
        restart();
        start();
        assertFalse(AppState.getInstance().soundEnabled);
        // The rare chart scroll setting appears as updateViewportEveryTick being false.
        assertFalse(AppState.getInstance().updateViewportEveryTick);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());
        click(R.id.drawer_hamburger);
        assertEquals(R.drawable.ic_sound_off, drawable(main.findViewById(R.id.sound_toggle_icon)));
        assertEquals(R.drawable.ic_screen_rotate_disabled, drawable(main.findViewById(R.id.screen_rotate_icon)));
        assertEquals(R.drawable.ic_chart_scroll_rare, drawable(main.findViewById(R.id.chart_scroll_icon)));
    }

    @Test
    public void backAsksToLogOutAndTheLogoutReturnsToTheLoginScreenWithTheTokenCleared() throws Exception {
        main.onBackPressed();
        // Back on the trading screen opens the logout confirmation instead of leaving it.
        host.run(300);
        assertTrue(shown(R.id.logout_confirm_overlay));
        click(R.id.logout_btn_cancel);
        assertFalse(shown(R.id.logout_confirm_overlay));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        host.run(300);
        click(R.id.logout_btn_ok);
        assertTrue(host.until(() -> host.current() instanceof LoginActivity, 5000));
        assertEquals("", AppState.getInstance().user.token);
        // The stored token is an empty string, not a missing key; with a missing key the null
        // default would be returned and the check would fail.
        assertEquals("", App.getPreferences().getString("token", null));
    }

    @Test
    public void afterTheTradingServerRestartsTheScreenReconnectsSignsInAgainAndGetsPrices() throws Exception {
        // Kept by reference: a new sign-in replaces the object, so != shows that the screen signed
        // in again.
        JSONObject signedIn = AppState.getInstance().authInfo;
        host.backend.trading.stop();
        host.backend.trading.start();
        // Reconnecting and signing in again may take a while, so the Host waits up to 20 s for new
        // auth info and a filled chart.
        assertTrue(host.until(() -> AppState.getInstance().authInfo != signedIn && chartFilled(main), 20000));
        // As at the first start, a new candle or a changed last close shows that prices are
        // flowing again.
        int count = main.candleSeries.getCount();
        Object close = main.candleSeries.getCloseValues().get(count - 1);
        assertTrue(host.until(() -> main.candleSeries.getCount() > count
                || !close.equals(main.candleSeries.getCloseValues().get(count - 1)), 5000));
    }

    @Test
    public void anUnreachableConfigShowsTheNetworkErrorWhoseRetryConnectsOnceItIsBack() throws Exception {
        // restart() leaves no activity running, so the launch below is the first start with the
        // broken base URL.
        restart();
        String backend = ConfigRepository.getBaseUrl();
        int closed;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves a
        // local port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // commit writes synchronously, so the launch reads the unreachable base URL.
        App.getPreferences().edit().putString("broker_base_url", "http://127.0.0.1:" + closed).commit();
        host.launch();
        assertTrue(host.until(() -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).findViewById(R.id.network_error).isShown(), 15000));
        main = (MainActivity) host.current();

        // The working base URL is written back before the retry, so the retry can reach the
        // backend.
        App.getPreferences().edit().putString("broker_base_url", backend).commit();
        click(R.id.network_err_retry);
        assertTrue(host.until(() -> chartFilled(main), 15000));
        assertFalse(shown(R.id.network_error));
    }

    @Test
    public void theAssetPickedIsTheOneTheNextStartOpensOnShownWithItsPrecision() throws Exception {
        click(R.id.asset_menu_picker_box);
        click(R.id.asset_category_cryptocurrencies);
        RecyclerView list = main.findViewById(R.id.asset_list);
        // The first row of the cryptocurrency category must read BTC/USD.
        assertTrue(host.until(() -> list.getChildCount() > 0
                && "BTC/USD".equals(((TextView) list.getChildAt(0)).getText().toString()), 2000));
        list.getChildAt(0).performClick();
        // The symbol is kept without the slash, as BTCUSD, while the list and the title show
        // BTC/USD.
        assertTrue(host.until(() -> "BTCUSD".equals(MainActivity.currentSymbol) && chartFilled(main), 10000));

        restart();
        start();
        assertEquals("BTCUSD", MainActivity.currentSymbol);
        assertEquals("BTC/USD", ((TextView) main.findViewById(R.id.current_asset)).getText().toString());
        // The price must be digits, a dot and exactly two decimals, which is the precision this
        // asset is shown with.
        assertTrue(host.until(() -> ((TextView) main.findViewById(R.id.asset_current_price)).getText().toString()
                .matches("\\d+\\.\\d{2}"), 5000));
    }

    @Test
    public void theSideMenuHeaderShowsTheProfileLoadedAtTheStart() throws Exception {
        click(R.id.drawer_hamburger);
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.drawer_user_name)).getText().toString());
    }

    @Test
    public void theSupportPagesProfileLinkBringsTheScreenBackWithTheAccountPanel() throws Exception {
        // Kept so the trading screen can be resumed once the support page finishes.
        ActivityController<?> mainController = host.controller;
        click(R.id.drawer_hamburger);
        tap(R.id.drawer_menu_support);
        assertTrue(host.until(() -> host.current() instanceof WebViewActivity, 3000));
        WebViewActivity support = (WebViewActivity) host.current();
        // the web view's part: the page's Profile link is followed
        String page = shadowOf(support.webView).getLastLoadedUrl();
        // The support page's HTML is fetched, and the test finds the link whose href ends in
        // mobile_app_action=profile.
        Matcher href = Pattern.compile("href=\"([^\"]*mobile_app_action=profile)\"").matcher(body(page));
        assertTrue(href.find());
        // &amp; in the href is turned back into & and the link is resolved against the page URL,
        // giving the absolute URL the web view would start loading.
        String link = URI.create(page).resolve(href.group(1).replace("&amp;", "&")).toString();
        // Handing that URL to the web view client's onPageStarted makes WebViewActivity finish for
        // the profile action.
        shadowOf(support.webView).getWebViewClient().onPageStarted(support.webView, link, null);
        assertTrue(support.isFinishing());

        host.controller.pause().stop().destroy();
        // Restoring the trading screen this way, as in the indicator test, is what lets it act on
        // the profile request.
        host.controller = mainController.restart().start().resume();
        host.run(300);
        assertTrue(shown(R.id.account_panel));
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.account_panel_name)).getText().toString());
        // The request flag is cleared once the account panel has been opened.
        assertFalse(AppState.getInstance().openProfileRequested);
    }
}
