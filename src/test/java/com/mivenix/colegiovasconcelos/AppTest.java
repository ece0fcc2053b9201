package com.mivenix.colegiovasconcelos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in, api.base.url pointing at it, and waiting for its answers. */
public abstract class AppTest {
    protected static final String PARENT_EMAIL = "maria.lopez@correo.test", PARENT_PASSWORD = "padres123";
    protected static final String STAFF_EMAIL = "profesora@colegio.test", STAFF_PASSWORD = "profe123";
    protected static final String ADMIN_EMAIL = "directora@colegio.test", ADMIN_PASSWORD = "admin123";
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        if (server == null) server = BackendServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls the backend stand-in directly (a test's own view of its state); body may be null. */
    protected static JSONObject http(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in on the backend and returns the user's row as the login answers it. */
    protected static JSONObject login(String email, String password) {
        try {
            return http("POST", "/user/login", new JSONObject().put("email_id", email).put("password", password)
                    .put("device_type", "android").put("device_uuid", "test").put("device_token", "test").toString(), null)
                    .getJSONArray("data").getJSONObject(0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (and its clock) until cond holds, while Volley's threads talk to the backend. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Writes a PNG of the activity's window to target/screens/name.png. */
    protected static void screenshot(Activity activity, String name) {
        View v = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
