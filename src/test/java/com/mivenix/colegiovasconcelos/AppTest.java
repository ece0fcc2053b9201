/*
 * Drives the app's screens in Robolectric against a backend server, and gives tests the helpers
 * they need for that. One static BackendServer is started on first use, and its base URL is
 * published as the api.base.url system property; freshBackend and offline change that property for
 * a while and always set it back. Before each test, a listener on the singleton Volley queue
 * counts requests queued minus finished, and after the test settleRequests runs the main looper
 * until that count is zero. Tests read backend state over HTTP (http, login) or by reflection into
 * the server's api object (stored, storedState, last). UI helpers log in, open the home screen and
 * tap drawer entries, all by polling with waitFor.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.MobileSideBarDataResponsePojo;
import com.mivenix.colegiovasconcelos.Registration.MainActivity;
import com.mivenix.colegiovasconcelos.Utils.Singleton;
import com.google.gson.JsonObject;
import com.orm.query.Select;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in, api.base.url pointing at it, and waiting for its answers. */
public abstract class AppTest {
    protected static final String PARENT_EMAIL = "maria.lopez@correo.test", PARENT_PASSWORD = "padres123";
    protected static final String STAFF_EMAIL = "profesora@colegio.test", STAFF_PASSWORD = "profe123";
    protected static final String ADMIN_EMAIL = "directora@colegio.test", ADMIN_PASSWORD = "admin123";
    /**
     * Static, so one server serves every test class in the JVM; freshBackend swaps it out for a
     * single test and puts it back.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        // The null check means only the first class starts a server; the property is still set for
        // every class so it names whichever server is current.
        if (server == null) server = BackendServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    /**
     * Queued minus finished requests; zero means no answer is still to come.
     */
    private final AtomicInteger underWay = new AtomicInteger();

    /** Counts the app's requests under way, so that each answers within the test that sent it. */
    @Before
    public void countRequests() {
        // Each event moves the count by one. For example, two requests queued and one finished
        // leaves 1, so settleRequests keeps waiting.
        Singleton.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) underWay.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) underWay.decrementAndGet();
        });
    }

    /** Lets the requests still under way answer here, not in the next test's screens. */
    @After
    public void settleRequests() {
        // Bounded by waitFor's 20-second deadline; a request that never finishes makes the test
        // fail with "timed out".
        waitFor(() -> underWay.get() == 0);
    }

    /** A rule that gives each test a freshly seeded backend, so that what one adds shows nowhere else. */
    protected static ExternalResource freshBackend() {
        return new ExternalResource() {
            // Keeps the class-wide server while the per-test one is in use.
            private BackendServer shared;

            @Override
            protected void before() {
                shared = server;
                server = BackendServer.start(0);
                // The property is switched before the test body runs, so every app request in the
                // test reaches the new server.
                System.setProperty("api.base.url", server.baseUrl());
            }

            @Override
            protected void after() {
                // The per-test server is stopped first; then the field and the property point at
                // the shared server again for later tests.
                server.stop();
                server = shared;
                System.setProperty("api.base.url", server.baseUrl());
            }
        };
    }

    /** Runs step with the backend unreachable (api.base.url on a closed port). */
    protected static void offline(Runnable step) {
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            // Because this is in finally, an assertion failing inside step still leaves later code
            // pointing at the live server.
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences file. */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("colegiovasconcelos", Context.MODE_PRIVATE);
    }

    /** Calls the backend stand-in directly (a test's own view of its state); body may be null. */
    protected static JSONObject http(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                // Output must be enabled before the body stream is opened; getResponseCode then
                // sends the request and reads the status.
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The backend stand-in's stored rows of one collection (its own state, as the test's view of it). */
    @SuppressWarnings("unchecked")
    protected static List<JsonObject> stored(String collection) {
        try {
            // Calls the private list(String) method of the server's api object, found through
            // backend().
            Method m = backend().getClass().getDeclaredMethod("list", String.class);
            m.setAccessible(true);
            return (List<JsonObject>) m.invoke(backend(), collection);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The backend stand-in's state as a whole (its "db"). */
    protected static JsonObject storedState() {
        try {
            Field f = backend().getClass().getDeclaredField("db");
            f.setAccessible(true);
            // Returns the object held in the private db field, so rows added to it are what the
            // server answers from afterwards.
            return (JsonObject) f.get(backend());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object backend() throws ReflectiveOperationException {
        // Read from the current static server, so after freshBackend it is the per-test server's
        // api.
        Field f = BackendServer.class.getDeclaredField("api");
        f.setAccessible(true);
        return f.get(server);
    }

    protected static JsonObject last(String collection) {
        List<JsonObject> rows = stored(collection);
        // Throws IndexOutOfBoundsException when the collection has no rows.
        return rows.get(rows.size() - 1);
    }

    /** Logs in on the backend and returns the user's row as the login answers it. */
    protected static JSONObject login(String email, String password) {
        try {
            // The device fields are fixed values. The result is the first element of the answer's
            // data array; a missing data array raises JSONException, which is rethrown unchecked.
            return http("POST", "/user/login", new JSONObject().put("email_id", email).put("password", password)
                    .put("device_type", "android").put("device_uuid", "test").put("device_token", "test").toString(), null)
                    .getJSONArray("data").getJSONObject(0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through the login screen as a user would; returns the intent that opens the home screen. */
    protected static Intent logIn(String email, String password) {
        // The permission is granted before the login screen is built, so the screen is set up with
        // the permission already held.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_login_email_or_number)).setText(email);
        ((EditText) main.findViewById(R.id.et_login_password)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
        // screens started earlier (answers still arriving, permission requests) are passed over
        Intent next;
        // Each nextStarted call takes one started intent off the queue. Intents with no component,
        // or for any other class, are skipped until the home screen's intent appears. If it never
        // appears, waitFor fails after 20 seconds.
        do next = nextStarted(main); while (!HomeScreenActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        return next;
    }

    /** Logs in and opens the home screen, once its drawer is built from the sidebar answer. */
    protected static HomeScreenActivity home(String email, String password) {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, logIn(email, password)).setup().get();
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // The drawer menu stays empty until the sidebar answer is handled, so a non-empty menu
        // marks the home screen as ready.
        waitFor(() -> nav.getMenu().size() > 0);
        return home;
    }

    /** Picks the drawer entry with this action, as a user taps it in the open drawer. */
    protected static void pickDrawer(HomeScreenActivity home, String action) {
        // The menu item id is the sort value of the stored sidebar entry with this action. If
        // several entries match, the last one wins; if none match, id stays -1 and no item is
        // triggered.
        int id = -1;
        for (MobileSideBarDataResponsePojo e : Select.from(MobileSideBarDataResponsePojo.class).list()) {
            if (action.equals(e.getAction())) id = e.getSort();
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        // Opened without animation, so the item's action runs while the drawer is really open.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        // Idling runs the work that the item selection posted. The drawer is closed again
        // afterwards, so it ends closed whatever that work did.
        shadowOf(Looper.getMainLooper()).idle();
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** Runs the main looper (and its clock) until cond holds, while Volley's threads talk to the backend. */
    protected static void waitFor(BooleanSupplier cond) {
        // The deadline is 20 seconds of real time. Each round moves the main looper's clock on by
        // 100 ms, then sleeps 20 ms so Volley's threads can deliver. A condition that is already
        // true returns at once.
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
        // A one-element array lets the lambda store its result. Each poll consumes one started
        // intent, so an intent returned here is gone from the queue.
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Writes a PNG of the activity's window to target/screens/name.png. */
    protected static void screenshot(Activity activity, String name) {
        View v = activity.getWindow().getDecorView();
        // A window that has not been laid out yet reports zero size, so 480 by 800 is used
        // instead.
        int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // The folder comes from the screens.dir property, or target/screens by default. If mkdirs
        // fails, the error shows up when the file is opened.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
