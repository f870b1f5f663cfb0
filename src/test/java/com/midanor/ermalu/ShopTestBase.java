package com.midanor.ermalu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midanor.ermalu.utils.PrefUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brilavik.ptsWebView;
import shopserver.ShopServer;

/** Starts the shop server stand-in for a test class and points the app at it; small helpers for driving the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("ermalu.api", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ermalu.api");
    }

    /** Lets tasks a test left queued run (ButterKnife's click guard re-arms through one); sets the server's clock back. */
    @After
    public void runQueuedTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        server.shift(0);
    }

    /** Starts a server that answers every request with the given body, and points the app at it. */
    protected static HttpServer answering(String body) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        s.start();
        System.setProperty("ermalu.api", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads), at most 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Logs in at the server as the given user and stores the token and user id as the app does. */
    protected static String login(String tel, String password, String userId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/?action=user&control=login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("tel=" + tel + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String token = new org.json.JSONObject(body).getString("token");
        PrefUtils.setPref("user_id", userId);
        PrefUtils.setPref("token", token);
        return token;
    }

    /**
     * Plays the web page's part: calls the JavaScript bridge from a background thread, as the WebView does, then
     * lets the main looper run.
     */
    protected static void page(ptsWebView webView, String funName, String json) {
        Thread bridge = new Thread(() -> webView.ptsWebViewAction(funName,
                Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
