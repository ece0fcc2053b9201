/*
 * Robolectric tests of the signed-in home screen, each starting from a freshly seeded backend and
 * reaching screens through real clicks and intents. Helpers find the fragment held in
 * R.id.container, lay out feed rows at a fixed size so their view holders exist, and map backend
 * items to feed rows by index, which assumes the feed keeps the server's order. Tests that change
 * shared backend state, such as the app version or an account email, put it back in finally
 * blocks, and the per-test backend rule covers the rest. Launched activities are read one by one
 * from Robolectric's queue, so each test consumes them in the order they were started.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceParentViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.DocumentsFolderActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventDetailsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FormsListActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.HomeFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.NotificationFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.SettingsFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.VideosFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeFilterActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.LinksWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PDFWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PhotoGridActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.Registration.MainActivity;
import com.mivenix.colegiovasconcelos.Registration.SpalshScreenActivity;
import com.mivenix.colegiovasconcelos.UserSupportActivity;
import com.mivenix.colegiovasconcelos.Utils.CustomTypefaceSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: drawer, header, version and status checks, sign-out, feed, filter, tiles and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {


    /** The camera is allowed, as HomeFragment asks for it on every start. */
    @Before
    public void allowCamera() {
        // Granted on the application before any activity is built, so it holds for every home
        // screen a test creates, including recreated ones.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Each test gets a freshly seeded backend, so the feed's first page holds the seeded items alone. */
    @Rule
    public final ExternalResource ownBackend = freshBackend();

    private static String token() {
        // Null once a sign-out or a session failure clears it; tests use the value to call the
        // backend as the same signed-in user.
        return prefs().getString("accessToken", null);
    }

    private static Fragment shown(HomeScreenActivity home) {
        // Null when no fragment has been attached to the container yet.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(HomeScreenActivity home) {
        return ((TextView) home.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    private static String started(Activity activity) {
        // Consumes the next queued started activity and returns its class name; the intent must
        // name a component.
        return nextStarted(activity).getComponent().getClassName();
    }

    /** The home feed's list, once the backend's answer fills it. */
    private static RecyclerView feed(HomeScreenActivity home) {
        RecyclerView rv = shown(home).getView().findViewById(R.id.recycler_view);
        // The feed fills from an asynchronous backend answer, so callers get the list only after
        // it holds at least one item.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** The row at pos, laid out on screen. */
    private static View row(RecyclerView rv, int pos) {
        // Rows are scrolled into range and laid out at an exact 480 by 800 size, since Robolectric
        // does no layout on its own; without this, findViewHolderForAdapterPosition returns null
        // for rows never bound.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The title a row shows (the first line of each row layout that names the item). */
    private static String text(View row) {
        // Each item type has its own row layout with its own title id, so the ids are tried in
        // turn; null means the row uses none of them.
        for (int id : new int[]{R.id.tv_title_home_events, R.id.tv_title_photos_home, R.id.tv_title_messsages_home,
                R.id.tv_title_videos_home, R.id.tv_title_links_home, R.id.tv_title_documents_home}) {
            TextView t = row.findViewById(id);
            if (t != null) return t.getText().toString();
        }
        return null;
    }

    /** Taps a view in the first feed row whose backend item has this type (and folder or not). */
    private static void tapRow(RecyclerView rv, JSONArray data, String type, boolean folder, int viewId) throws JSONException {
        // Feed position i is taken to be backend item i, so this only holds while the list shows
        // items in the server's order.
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.getJSONObject(i);
            // A document folder carries folder_created_at, which tells it from a loose document of
            // the same type.
            if (o.getString("type").equals(type) && o.has("folder_created_at") == folder) {
                row(rv, i).findViewById(viewId).performClick();
                return;
            }
        }
        // Fails when no item matches, so a missing type cannot lead to a click on some other row.
        throw new AssertionError("no " + type + " row");
    }

    /** Publishes an app version in the backend stand-in's state. */
    private static void setVersion(int version, int force) {
        // The shared state object is edited in place, so the new version lasts until the caller
        // resets it; the version tests put back 2 and 0 in finally.
        JsonObject appVersion = storedState().getAsJsonObject("app_version");
        appVersion.addProperty("android_version", version);
        appVersion.addProperty("android_force_update", force);
    }

    @Test
    public void drawerIsBuiltFromTheServerAndRebuiltFromTheTable() throws JSONException {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        // The expected drawer is read straight from the sidebar endpoint with the signed-in token,
        // so the checks follow whatever entries the seed holds.
        JSONArray entries = http("GET", "/api/mobile/sidebar", null, token()).getJSONArray("data");
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(entries.length(), menu.size());
        for (int i = 0; i < entries.length(); i++) {
            // Each menu item's id is the entry's sort value rather than its position, and its
            // title carries exactly one typeface span covering its first character.
            assertEquals(entries.getJSONObject(i).getInt("sort"), menu.getItem(i).getItemId());
            assertEquals(entries.getJSONObject(i).getString("display_name"), menu.getItem(i).getTitle().toString());
            assertTrue(menu.getItem(i).getIcon() != null);
            assertEquals(1, ((Spanned) menu.getItem(i).getTitle()).getSpans(0, 1, CustomTypefaceSpan.class).length);
        }
        screenshot(home, "home-drawer");

        // The next start, with no backend answering: the drawer comes from the stored entries.
        String first = entries.getJSONObject(0).getString("display_name");
        // The second activity is built while the backend cannot be reached, so a drawer with the
        // same size and first title can only come from entries kept by the first start.
        offline(() -> {
            HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
            Menu stored = ((NavigationView) again.findViewById(R.id.navigation_view)).getMenu();
            assertEquals(entries.length(), stored.size());
            assertEquals(first, stored.getItem(0).getTitle().toString());
        });
    }

    @Test
    public void drawerActionsOpenTheirScreens() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        // The messages entry swaps the fragment in place and sets the toolbar title, while
        // attendance launches a separate activity instead.
        pickDrawer(home, "messages");
        assertTrue(shown(home) instanceof NotificationFragment);
        assertEquals("Mensajes", title(home));
        pickDrawer(home, "attendance");
        assertEquals(AttendanceParentViewActivity.class.getName(), started(home));
    }

    @Test
    public void headerShowsTheUserAndOpensSettings() {
        // The splash screen runs first and the activity it starts is consumed, so the queue read
        // by started afterwards holds only what home launches.
        SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class).setup().get();
        nextStarted(splash);
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        assertEquals("María José López", ((TextView) home.findViewById(R.id.tv_student_name)).getText().toString());
        View header = home.findViewById(R.id.ll_header);
        // The header background must be a plain ColorDrawable; the cast fails for any other
        // drawable.
        assertEquals(Color.parseColor("#F4A300"), ((ColorDrawable) header.getBackground()).getColor());

        // After support was picked, a header tap still opens settings.
        pickDrawer(home, "support");
        assertEquals(UserSupportActivity.class.getName(), started(home));
        ((DrawerLayout) home.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        header.performClick();
        // frames advances the looper in 50 ms steps and draws each time, like real animation
        // frames; the settings fragment is then polled for.
        frames(home);
        waitFor(() -> shown(home) instanceof SettingsFragment);
        assertEquals("Ajustes", title(home));
    }

    @Test
    public void optionalUpdateOffersTheStore() {
        // A newer version without force: the dialog must be cancelable with its negative button
        // visible, and the positive button must start a store intent for this package.
        setVersion(3, 0);
        try {
            HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(dialog).isCancelable());
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=com.mivenix.colegiovasconcelos", nextStarted(home).getDataString());
        } finally {
            // Restored even when an assertion fails, so no later test in this backend meets an
            // update prompt.
            setVersion(2, 0);
        }
    }

    private static long updateDialogs() {
        // Counts every AlertDialog shown so far in the test, not only the visible ones, so a
        // second showing after resume raises the count to 2.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndReturnsOnResume() {
        setVersion(3, 1);
        try {
            // Built through a controller rather than home() so that the same activity can be
            // paused and resumed.
            ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, logIn(PARENT_EMAIL, PARENT_PASSWORD)).setup();
            waitFor(() -> updateDialogs() == 1);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            // Pausing and resuming must show the forced dialog again, which lifts the shown count
            // to 2.
            c.pause().resume();
            waitFor(() -> updateDialogs() == 2);
        } finally {
            setVersion(2, 0);
        }
    }

    @Test
    public void statusCheckRefreshesTheStoredStudents() {
        Intent toHome = logIn(PARENT_EMAIL, PARENT_PASSWORD);
        // Stored students are cleared after sign-in but before home starts, so the two rows
        // counted later can only come from home's status check.
        StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);
        Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup();
        waitFor(() -> StudentLoginResponsePojo.count(StudentLoginResponsePojo.class) == 2);
        assertEquals("Ana", StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).get(0).getFirst_name());
    }

    @Test
    public void revokedOrChangedSessionLeadsBackToLogin() throws JSONException {
        // 403: the token was revoked (signed out elsewhere).
        Intent toHome = logIn(PARENT_EMAIL, PARENT_PASSWORD);
        // Signing out on the server with the stored token revokes it while the app still holds it
        // in its preferences.
        http("POST", "/api/user/signout", "{}", token());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup().get();
        // The app must answer the revoked token by clearing it and opening login; afterwards the
        // remaining started activities are drained so the staff part starts from an empty queue.
        assertEquals(MainActivity.class.getName(), started(home));
        assertNull(token());
        assertTrue(ShadowToast.showedToast(home.getString(R.string.please_login_again)));
        while (shadowOf(home).getNextStartedActivity() != null) ;

        // 406: the account's email was changed since this login.
        toHome = logIn(STAFF_EMAIL, STAFF_PASSWORD);
        String t = token();
        // Changing the staff email on the server after login makes the next home start meet a
        // changed account; the finally puts the email back using the same token.
        http("POST", "/api/user/update", new JSONObject().put("email_id", "carmen.ruiz@colegio.test").toString(), t);
        try {
            home = Robolectric.buildActivity(HomeScreenActivity.class, toHome).setup().get();
            assertEquals(MainActivity.class.getName(), started(home));
            assertNull(token());
        } finally {
            http("POST", "/api/user/update", new JSONObject().put("email_id", STAFF_EMAIL).toString(), t);
        }
    }

    @Test
    public void signOutRevokesTheTokenAndOpensLogin() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        String t = token();
        pickDrawer(home, "sign_out");
        assertEquals(MainActivity.class.getName(), started(home));
        assertNull(token());
        assertTrue(home.isFinishing());
        // The old token must fail on a later sidebar call, which proves the sign-out reached the
        // server and did not only clear the local preferences.
        assertTrue(http("GET", "/api/mobile/sidebar", null, t).has("error"));
    }

    @Test
    public void feedShowsTheLatestItemsAndPullReloads() throws JSONException {
        HomeScreenActivity home = home(ADMIN_EMAIL, ADMIN_PASSWORD);
        RecyclerView rv = feed(home);
        // The admin feed's first page of ten at offset 0 is read directly, so the count check
        // matches the backend's first page.
        JSONArray data = http("GET", "/api/mobile/home/screen/admin?limit=10&offset=0", null, token()).getJSONArray("data");
        assertEquals(data.length(), rv.getAdapter().getItemCount());
        screenshot(home, "home-feed");

        // A new message for group 3 is added as admin while the feed still shows the old page.
        http("POST", "/api/notification/add", "{\"title\":\"Simulacro\",\"description\":\"Simulacro de sismo.\",\"group_ids\":[3]}", token());
        SwipeRefreshLayout swipe = shown(home).getView().findViewById(R.id.swiperefresh_links);
        JSONArray now = http("GET", "/api/mobile/home/screen/admin?limit=10&offset=0", null, token()).getJSONArray("data");
        int i = 0;
        while (!"Simulacro".equals(now.getJSONObject(i).optString("title"))) i++;
        // The search assumes the new item lies in the first page; if it does not, getJSONObject
        // throws once it runs past the end.
        int at = i;
        pull(swipe);
        // Refreshing must be on right after the listener runs, so the app turns on the spinner
        // itself; the wait then needs the new row in its expected place and the spinner off.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> "Simulacro".equals(text(row(rv, at))) && !swipe.isRefreshing());
    }

    /** Draws the screen frame by frame for a second, as a device does while views animate. */
    private static void frames(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // Sizes are clamped to at least 1 because createBitmap rejects a zero width or height when
        // the window has not been laid out; twenty 50 ms steps make one second.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            v.draw(new Canvas(bitmap));
        }
    }

    /** Pulls to refresh: the listener SwipeRefreshLayout calls once the user's pull ends (its spinner
     * animation needs real frames, which Robolectric does not draw). */
    private static void pull(SwipeRefreshLayout swipe) {
        try {
            // Reads the private mListener field by reflection; a missing field surfaces as a
            // RuntimeException wrapping the reflection error, and an unset listener as a null
            // pointer.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void feedRowsOpenTheirScreens() throws JSONException {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The feed shows a first page of ten: the loose document trades dates with the folder
        // Circulares, so that a folder and a loose document are both on it.
        JsonObject loose = stored("documents").stream().filter(d -> d.get("document_folder_id").getAsInt() == 0).findFirst().get();
        JsonObject circulares = stored("folders").stream().filter(f -> f.get("folder_name").getAsString().equals("Circulares")).findFirst().get();
        JsonElement dated = loose.get("created_at");
        loose.add("created_at", circulares.get("created_at"));
        circulares.add("created_at", dated);
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        RecyclerView rv = feed(home);
        // Fetched without limit and offset; tapRow relies on its order matching the feed rows.
        JSONArray data = http("GET", "/api/mobile/home/screen", null, token()).getJSONArray("data");

        tapRow(rv, data, "event", false, R.id.ll_events_home);
        assertEquals(EventDetailsActivity.class.getName(), started(home));
        tapRow(rv, data, "album", false, R.id.iv_home_photos);
        assertEquals(PhotoGridActivity.class.getName(), started(home));
        tapRow(rv, data, "link", false, R.id.tv_title_links_home);
        assertEquals(LinksWebViewer.class.getName(), started(home));
        tapRow(rv, data, "document", false, R.id.tv_title_documents_home);
        assertEquals(PDFWebViewer.class.getName(), started(home));

        String videoId = null;
        // Walking backwards leaves the id of the first video in the list; it stays null if the
        // feed holds no video.
        for (int i = data.length() - 1; i >= 0; i--) if (data.getJSONObject(i).getString("type").equals("video")) videoId = data.getJSONObject(i).getString("video_id");
        // A resolvable activity is registered for exactly the intent the YouTube player builds for
        // this id, so the app finds a player and the tap must launch an intent whose data ends
        // with that id.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                YouTubeStandalonePlayer.createVideoIntent(home, "", videoId, 0, false, false), player);
        tapRow(rv, data, "video", false, R.id.iv_home_videos);
        assertTrue(nextStarted(home).getDataString().endsWith(videoId));

        // A folder opens with its id, and loads its documents.
        tapRow(rv, data, "document", true, R.id.tv_title_documents_home);
        Intent folder = nextStarted(home);
        // The folder intent starts a real DocumentsFolderActivity, which must load at least one
        // document for the folder id the intent carries.
        DocumentsFolderActivity docs = Robolectric.buildActivity(DocumentsFolderActivity.class, folder).setup().get();
        RecyclerView list = docs.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        tapRow(rv, data, "message", false, R.id.ll_messages);
        // The looper is idled so a pending fragment change is applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof NotificationFragment);
    }

    @Test
    public void filterReplacesTheFeedWithOneKindOfTheLastDays() throws JSONException {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        RecyclerView rv = feed(home);
        home.findViewById(R.id.iv_search).performClick();
        // The filter is started for a result, so it is read from the for-result queue and its
        // result is delivered back by hand.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeFilterActivity.class.getName(), request.intent.getComponent().getClassName());

        HomeFilterActivity filter = Robolectric.buildActivity(HomeFilterActivity.class, request.intent).setup().get();
        // Chooses the messages type and the last-seven-days range, then applies the filter.
        filter.findViewById(R.id.rl_messages).performClick();
        filter.findViewById(R.id.rl_last_7_days).performClick();
        filter.findViewById(R.id.btn_apply_filter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // Expected rows come from the notification endpoint with a seven-day range and the first
        // page of ten, matching the filter chosen on screen.
        JSONArray want = http("POST", "/api/notification", "{\"limit\":\"10\",\"offset\":\"0\",\"date_diff\":\"7\"}", token()).getJSONArray("data");
        // Waits for both the count and a message row at position 0, since the old feed could
        // briefly show the same count.
        waitFor(() -> rv.getAdapter().getItemCount() == want.length() && row(rv, 0).findViewById(R.id.ll_messages) != null);
        for (int i = 0; i < want.length(); i++) assertEquals(want.getJSONObject(i).getString("title"), text(row(rv, i)));
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        View tiles = shown(home).getView();
        tiles.findViewById(R.id.ll_forms).performClick();
        assertEquals(FormsListActivity.class.getName(), started(home));
        tiles.findViewById(R.id.ll_attendance).performClick();
        assertEquals(AttendanceParentViewActivity.class.getName(), started(home));
        tiles.findViewById(R.id.ll_bus_tracking).performClick();
        Intent bus = nextStarted(home);
        // The bus tile's intent is opened as MapsActivity only to take a screenshot; nothing is
        // asserted about it.
        screenshot(Robolectric.buildActivity(MapsActivity.class, bus).setup().get(), "bus");
        tiles.findViewById(R.id.ll_settings_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals("Ajustes", title(home));
    }

    @Test
    public void staffIsKeptFromParentScreens() {
        HomeScreenActivity home = home(STAFF_EMAIL, STAFF_PASSWORD);
        // A header tap comes first; for staff it must leave the home fragment in place, which the
        // last check confirms.
        home.findViewById(R.id.ll_header).performClick();
        View tiles = shown(home).getView();
        // The toast count is taken before the two taps, so exactly two new toasts, one per blocked
        // tile, are required.
        int toasts = ShadowToast.shownToastCount();
        tiles.findViewById(R.id.ll_settings_home).performClick();
        tiles.findViewById(R.id.ll_forms).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.feature_not_for_admin_staff), ShadowToast.getTextOfLatestToast());
        tiles.findViewById(R.id.ll_attendance).performClick();
        // Staff attendance opens AttendanceActivity rather than the parent view.
        assertEquals(AttendanceActivity.class.getName(), started(home));
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void backReturnsHomeThenCloses() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "video");
        assertTrue(shown(home) instanceof VideosFragment);
        // The first back press returns from another fragment to home and resets the title; only a
        // second press, on the home fragment, finishes the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals(home.getString(R.string.home_screen_title), title(home));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeShowsOneScreen() {
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, logIn(PARENT_EMAIL, PARENT_PASSWORD)).setup();
        // Recreation restores saved fragments, so exactly one fragment in the container shows that
        // none is added again on top of the restored one.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count());
    }

    @Test
    public void supportAndAttendanceOpenOnceNotOnTheNextDrawerClose() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        for (String action : new String[]{"support", "attendance"}) {
            // After each action's activity is consumed, opening and closing the drawer again must
            // start nothing, so the action is not run a second time on a later close.
            pickDrawer(home, action);
            nextStarted(home);
            drawer.openDrawer(GravityCompat.START, false);
            drawer.closeDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void instituteLinksThatNoAppOpensDoNotCrash() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "institute_info");
        // With this set, starting an activity that no app resolves throws, so either tap would
        // fail the test if the app let that escape.
        shadowOf((Application) app()).checkActivities(true);
        // no Twitter address: the server sends none
        home.findViewById(R.id.btn_twitter).performClick();
        TextView name = home.findViewById(R.id.tv_title_institute);
        // Waits for the institute name so the server's links have loaded before the Facebook tap.
        waitFor(() -> name.getText().length() > 0);
        // an address that no app on the device opens
        home.findViewById(R.id.btn_facebook).performClick();
        // No activity is queued, since the link could not be resolved.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
