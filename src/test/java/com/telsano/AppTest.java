/*
 * Starts each Robolectric test with sign-in details saved in preferences and the static flags that
 * tests change reset, then runs an in-process HTTP server on Init.API_PATH's host and port. The
 * server records each request's form fields under its path in requests and answers with the test's
 * text from replies, or with a 500 when none is set; the hold latch can pause every answer. The
 * static helpers open MainActivity on a menu entry and run the main looper until a condition
 * holds, a progress dialog is gone, or an alert with a given title appears, since Volley delivers
 * replies on that looper.
 */
package com.telsano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpExchange;
import com.telsano.earnmore.EarnMoreFragment;
import com.telsano.menu.MainActivity;
import com.telsano.task.ViewTaskActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests: a signed-in user in the preferences, the shared state as a fresh start has it,
 * and a small HTTP server at Init.API_PATH that answers each path with the JSON a test gives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Keys are paths without the leading slash, e.g. "wallet". The maps are concurrent because the
     * server thread writes and reads them while the test also uses them.
     */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * This keeps the last request's decoded form for each path; a later request to the same path
     * replaces it.
     */
    protected final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
    /** While set, the backend holds every answer until the test counts it down. */
    protected volatile CountDownLatch hold;
    private HttpServer server;

    @Before
    public void startBackend() throws IOException {
        // commit writes synchronously, so these values are stored before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", "7").putString("mobile_no", "9990001111").putString("my_pin", "PIN77")
                .putString("balance", "120").commit();
        Utils.isAdsClickable = false;
        Utils.isFacebookAds = false;
        Utils.isClickedOnFullScreen = false;
        ViewTaskActivity.isClickedOnBanner = false;
        ViewTaskActivity.isClickedOnInterstitial = false;
        EarnMoreFragment.NewAppInstall = false;
        EarnMoreFragment.clickedPackageName = "";
        ApplicationInstallBroadcastReceiver.Init(RuntimeEnvironment.getApplication());
        URI uri = URI.create(Init.API_PATH);
        // A backlog of 0 takes the system default; the host and port are parsed from API_PATH.
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        // A single context at the root catches every path.
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopBackend() {
        // This releases any answer still held, so the server thread can finish before stop(0)
        // closes the server at once.
        if (hold != null) {
            hold.countDown();
        }
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Drops the leading slash, so "/faq" becomes "faq" and the root becomes "".
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        // An empty body splits into one empty string, which has no '=' and is skipped, leaving the
        // form empty.
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.contains("=")) {
                // The limit of 2 keeps any further '=' in the value; e.g. "a=b=c" gives key a and
                // value b=c.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        // The request is recorded before the hold, so a test can watch requests to learn that the
        // call was made while its answer is still pending.
        requests.put(path, form);
        if (hold != null) {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // The interruption is wrapped because a handler may only throw IOException.
                throw new IOException(e);
            }
        }
        String reply = replies.get(path);
        byte[] body = (reply == null ? "no reply" : reply).getBytes(StandardCharsets.UTF_8);
        // A missing reply sends a 500 with the body "no reply", which Volley passes to the
        // screen's error listener.
        exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the app as its launcher does and opens a menu entry (0 for Home). */
    protected static MainActivity open(int item) {
        // setup runs create, start, postCreate, resume and visible, so Home is in place before the
        // click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click goes through onOptionsItemSelected with the given id, which equals the menu
        // index.
        shadowOf(activity).clickMenuItem(item);
        idle();
        return activity;
    }

    protected static View screen(MainActivity activity) {
        // Returns the view of the fragment now in the container, either Home or the chosen screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Runs the main looper until the condition holds, as Volley delivers its replies there. */
    protected static void await(BooleanSupplier condition) {
        // There is a ten-second limit. Each pass runs the main thread's queued work and then
        // sleeps 20 ms so the background threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no progress dialog shows, that is until the screen's request has its answer. */
    protected static void awaitReply() {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No dialog yet, an alert shown in place of the progress dialog, or a dismissed
            // progress dialog all count as done; only a showing dialog that is not an alert keeps
            // the wait going.
            return dialog == null || dialog instanceof AlertDialog || !dialog.isShowing();
        });
    }

    /** The Volley dispatcher threads alive now; a queue's threads end when it stops. */
    protected static Set<Thread> volleyThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Volley's dispatchers subclass Thread, so a type check finds them among all live
            // threads.
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Waits for an alert dialog with this title and gives its message. */
    protected static String awaitAlert(String title) {
        // Only the latest alert is checked, so an earlier alert with the same title that a later
        // one replaced does not count.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message of the alert with that title, e.g. the server's message for a status
        // other than success.
        return shadowOf(dialog).getMessage().toString();
    }
}
