package com.lorderex.broker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorderex.broker.activities.MainActivity;
import com.lorderex.broker.backend.BrokerBackend;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigRepository;

/**
 * Does the Android system's part for the broker program under Robolectric: starts the stand-in backend
 * and points the app's setting at it, launches activities, lets time pass, starts the activities the
 * program asks for, and does the web view's part of loading a page.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BrokerBackend backend = new BrokerBackend();
    public ActivityController<? extends Activity> controller;

    public Host() throws Exception {
        // A test starts like a fresh process: the program's singletons are created anew.
        for (Class<?> type : new Class<?>[]{unnamed.AppState.class, unnamed.AssetRepository.class,
                unnamed.ServerTimeUtils.class, unnamed.ExpirationTable.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        App.getPreferences().edit().putString("broker_base_url", backend.start()).commit();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    public Activity current() {
        return controller.get();
    }

    /** Starts the program as the launcher does. */
    public Activity launch() throws ClassNotFoundException {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (controller != null) {
            controller.pause().stop();
            if (controller.get().isFinishing()) controller.destroy();
        }
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Lets the given real time pass, running the main thread and starting the program's activities. */
    public void run(long millis) throws Exception {
        until(() -> false, millis);
    }

    /** Runs as {@link #run} until the condition holds (true) or the time is up (false). */
    public boolean until(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        for (long end = System.nanoTime() + millis * 1_000_000L; !condition.getAsBoolean(); ) {
            if (System.nanoTime() > end) return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            }
        }
        return true;
    }

    /** Launches the program with the user's session stored and the disclosure accepted; waits for the chart's first candles. */
    public MainActivity launchSignedIn(String token) throws Exception {
        unnamed.AnalyticsUtils.saveValue("disclosure_9", "1");
        unnamed.AnalyticsUtils.saveToken(new com.lorderex.broker.objects.TokenIsDemoPair(token,
                com.lorderex.broker.objects.TokenIsDemoPair.TYPE_REAL, true));
        launch();
        until(() -> current() instanceof MainActivity && ((MainActivity) current()).candleSeries != null
                && ((MainActivity) current()).candleSeries.hasData(), 15000);
        return (MainActivity) current();
    }

    /** The browser's part of the web login page: submits the form and opens the page it leads to. */
    public void signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ConfigRepository.getBaseUrl() + "/login").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String location = connection.getHeaderField("Location");
        connection.getInputStream().close();
        WebView webView = find(current().getWindow().getDecorView(), WebView.class);
        if (location != null) {
            String page = ConfigRepository.getBaseUrl() + location;
            shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts on screen: every shown TextView's text, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        backend.stop();
    }
}
