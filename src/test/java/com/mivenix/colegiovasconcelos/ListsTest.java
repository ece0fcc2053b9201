/*
 * Robolectric tests for the drawer's list screens (messages, links, videos, documents and
 * institute info), run against a backend seeded afresh for each test. Each test follows the same
 * order: change the backend through http or storedState, open home as a user, pick a drawer entry,
 * wait with list, then read row texts with texts. Taps and pulls are real touch streams built by
 * touch, so rows and the refresh layout handle them as they would a finger. Screens a tap starts
 * are not launched for the test: nextStarted takes the intent, and Robolectric builds the child
 * activity from it so its views can be checked.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenix.colegiovasconcelos.AfterLoginModules.AddLinksActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddNotificationActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.DocumentsFolderActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.GroupsPopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.LinksWebViewer;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PDFWebViewer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, links, videos, documents and institute info, opened from the drawer, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest extends AppTest {
    /** Each test gets a freshly seeded backend, so what one adds shows nowhere else. */
    @Rule
    public final ExternalResource ownBackend = freshBackend();

    /** A list of 28 rows shows a first page of 20; scrolling to its end adds the other 8, each row once, and asks no more. */
    static void pagesOnScroll(RecyclerView rv, int title) {
        // Callers arrange 28 rows in all (25 added plus those already there), so the first page is
        // 20 and the second must bring exactly 28 - 20 = 8.
        assertEquals(20, rv.getAdapter().getItemCount());
        // A scroll far past the end lands on the last row, which asks for the next page; the wait
        // ends when the adapter holds all 28.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 28);
        // A second scroll at the end, with the looper run dry, must leave the count at 28: any
        // further page asked for and answered with rows would raise it.
        rv.scrollBy(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(28, rv.getAdapter().getItemCount());
        List<String> all = new ArrayList<>();
        // Only attached rows are bound, so the loop scrolls to each position in turn and gathers
        // what is then on screen; overlaps repeat titles, and the set then counts the distinct
        // ones, which must be 28.
        for (int i = 0; i < 28; i++) {
            rv.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            all.addAll(texts(rv, title));
        }
        assertEquals(28, new HashSet<>(all).size());
    }

    /** The next page finds no backend: the rows stay shown, and the next scroll asks again. */
    static void failsNextPage(Activity a, RecyclerView rv) {
        offline(() -> {
            // Cleared first so that a toast left by earlier steps cannot end the wait below.
            ShadowToast.reset();
            rv.scrollBy(0, 100000);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // A failed page must not swap the rows for the empty text: the list stays visible and
            // tv_comingsoon stays hidden.
            assertEquals(View.VISIBLE, rv.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.tv_comingsoon).getVisibility());
        });
        // Moving back up, once the backend answers again, takes the list off its end, so the next
        // scroll to the end in pagesOnScroll asks for the page afresh; its first check of 20 rows
        // shows that the failed page added nothing.
        rv.scrollBy(0, -500);
    }

    /** Waits for the list on screen to show rows (or its empty text) and returns it. */
    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // The null check lets screens whose layout has no tv_comingsoon use this too; there only a
        // laid-out row ends the wait.
        waitFor(() -> rv.getChildCount() > 0 || a.findViewById(R.id.tv_comingsoon) != null && a.findViewById(R.id.tv_comingsoon).getVisibility() == View.VISIBLE);
        return rv;
    }

    /** The texts of the view with this id in each row now on screen. */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> r = new ArrayList<>();
        // Rows whose layout lacks the id are skipped, so two lists read this way line up index for
        // index only when every row has both views; tests rely on that when they pair titles with
        // names by indexOf.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) r.add(t.getText().toString());
        }
        return r;
    }

    /**
     * Sends a down at (x, y0), a move to each y in ys 20 ms apart, then an up at the last y, or at
     * y0 when ys is empty, which makes a plain tap. All events share the down time t and advance
     * only their event time: six moves put them at t+20 through t+120, with the up at t+140. The
     * main looper is then run so that handlers and posted work finish before the caller looks.
     */
    static void touch(View v, float x, float y0, float... ys) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (float y : ys) v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, ys.length > 0 ? ys[ys.length - 1] : y0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the row at this position, as a finger does. */
    static void tapRow(RecyclerView rv, int pos) {
        // a second apart, so that two taps are not one double tap
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // getChildAt counts attached children, so pos matches the adapter position only while the
        // list is scrolled to the top. The tap goes to the centre of that child in the
        // RecyclerView's own coordinates, which is what getLeft and getTop give.
        View c = rv.getChildAt(pos);
        touch(rv, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f);
    }

    /** Pulls the list down until it refreshes. */
    static void pull(Activity a) {
        pull((SwipeRefreshLayout) a.findViewById(R.id.swiperefresh_links));
    }

    static void pull(SwipeRefreshLayout s) {
        // A drag from y 20 to 360 in 60-pixel steps, 340 pixels in all, sent as one gesture so the
        // layout sees a steady pull rather than a jump.
        touch(s, s.getWidth() / 2f, 20, 60, 120, 180, 240, 300, 360);
        try { // Robolectric ends the spinner's animation without telling the view; the framework's draw would
            // onAnimationEnd is protected on View, so it is reached by reflection and called on
            // every child except the list itself. A failed lookup is rethrown unchecked so the
            // test fails instead of leaving the spinner running.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < s.getChildCount(); i++) if (!(s.getChildAt(i) instanceof RecyclerView)) end.invoke(s.getChildAt(i));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens home as this user and drops what it started on its own (the camera permission request). */
    static HomeScreenActivity open(String email, String pw) {
        // Draining the queue of started activities means later nextStarted calls see only intents
        // caused by the test's own taps.
        HomeScreenActivity home = home(email, pw);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    static String token(String email, String pw) {
        // The login response's api_token lets the test call the backend directly as that user;
        // optString yields an empty string when the field is absent.
        return login(email, pw).optString("api_token");
    }

    static String today(int days) {
        // Negative days go back in time; the dd-MM-yyyy pattern is compared against the date texts
        // the rows show.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** Picks these groups in the group popup the form opens, and hands the choice back to the form. */
    static void pickGroups(Activity form, int field, String... names) {
        // The field's click starts the popup by intent; the popup is built here from that same
        // intent, because nothing else launches it under Robolectric.
        form.findViewById(field).performClick();
        Intent i = nextStarted(form);
        GroupsPopupActivity popup = Robolectric.buildActivity(GroupsPopupActivity.class, i).setup().get();
        ListView lv = popup.findViewById(R.id.list);
        // Group names load asynchronously, so the clicks wait until rows exist.
        waitFor(() -> lv.getCount() > 0);
        // Items are compared to the given strings, so the list holds group names; a name with no
        // matching row is passed over without failing.
        for (int p = 0; p < lv.getCount(); p++)
            if (Arrays.asList(names).contains(lv.getItemAtPosition(p))) lv.performItemClick(null, p, p);
        popup.findViewById(R.id.btn_confirm_popup).performClick();
        // Hands the popup's result code and intent to the form as the answer to intent i, the way
        // finishing the popup would.
        shadowOf(form).receiveResult(i, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    @Test
    public void messagesNewestFirstForTheirStudentsAndRefreshed() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "messages");
        RecyclerView rv = list(home);
        screenshot(home, "messages");
        // The three row lists line up: newest first, and a message for the groups of both children
        // names both, joined by a comma and a space.
        assertEquals(Arrays.asList("Entrenamiento cancelado", "Uniforme de gala", "Bienvenidos"), texts(rv, R.id.tv_title_notification));
        assertEquals(Arrays.asList("Luis", "Ana", "Ana, Luis"), texts(rv, R.id.tv_for_messages));
        assertEquals(Arrays.asList(today(0), today(-2), today(-15)), texts(rv, R.id.tv_date_notifications));
        assertEquals("07:30 AM", texts(rv, R.id.tv_time_notification).get(0));
        // Parents get no add button on this screen.
        assertEquals(View.GONE, home.findViewById(R.id.iv_add).getVisibility());

        // Posted as the admin for group 2, then fetched by a pull; the refresh is asynchronous,
        // hence the wait, and the row's name is looked up at that title's index.
        http("POST", "/api/notification/add", "{\"title\":\"Simulacro\",\"description\":\"Simulacro de sismo.\",\"group_ids\":[2]}",
                token(ADMIN_EMAIL, ADMIN_PASSWORD));
        pull(home);
        waitFor(() -> texts(rv, R.id.tv_title_notification).contains("Simulacro"));
        assertEquals("Luis", texts(rv, R.id.tv_for_messages).get(texts(rv, R.id.tv_title_notification).indexOf("Simulacro")));
    }

    @Test
    public void adminMessagesComePageByPageOnScrollAndAFailedPageIsAskedAgain() {
        // The 25 messages added to group 3, together with the messages already seeded, give the 28
        // rows that pagesOnScroll expects.
        String admin = token(ADMIN_EMAIL, ADMIN_PASSWORD);
        for (int i = 1; i <= 25; i++)
            http("POST", "/api/notification/add", "{\"title\":\"Aviso " + i + "\",\"description\":\"Texto\",\"group_ids\":[3]}", admin);
        HomeScreenActivity home = open(ADMIN_EMAIL, ADMIN_PASSWORD);
        pickDrawer(home, "messages");
        RecyclerView rv = list(home);
        // The admin's rows hide the line that names children.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.ll_for).getVisibility());

        // Must run before pagesOnScroll, which then proves the failed page added nothing and that
        // the next scroll asks again.
        failsNextPage(home, rv);
        pagesOnScroll(rv, R.id.tv_title_notification);
    }

    @Test
    public void staffSendsAMessageToAGroupItsParentsThenSee() {
        HomeScreenActivity staff = open(STAFF_EMAIL, STAFF_PASSWORD);
        pickDrawer(staff, "messages");
        list(staff);
        // Staff do get the add button, and it starts AddNotificationActivity.
        staff.findViewById(R.id.iv_add).performClick();
        AddNotificationActivity add = Robolectric.buildActivity(AddNotificationActivity.class, nextStarted(staff)).setup().get();

        ((EditText) add.findViewById(R.id.et_title_add_notification)).setText("Junta de grupo");
        // Each step fills one more field, and the form refuses to send until title, description
        // and groups are all set.
        add.findViewById(R.id.btn_add_notification).performClick();
        assertEquals(add.getString(R.string.screens_enter_all_details), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_description_add_notification)).setText("El viernes a las 8.");
        add.findViewById(R.id.btn_add_notification).performClick();
        assertEquals(add.getString(R.string.screens_enter_all_details), ShadowToast.getTextOfLatestToast());

        pickGroups(add, R.id.et_groups_add_notification, "1º A");
        add.findViewById(R.id.btn_add_notification).performClick();
        // The form closes only after the message is sent, so the success toast is checked after
        // the wait.
        waitFor(add::isFinishing);
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());

        // A fresh home as the parent shows the new title in the home feed, then in the messages
        // list, where the group picked earlier is named by the parent's child in it.
        HomeScreenActivity parent = open(PARENT_EMAIL, PARENT_PASSWORD);
        assertTrue(texts(list(parent), R.id.tv_title_messsages_home).contains("Junta de grupo"));
        pickDrawer(parent, "messages");
        RecyclerView rv = list(parent);
        // indexOf gives -1 when the title is missing, and get then throws, which fails the test.
        int row = texts(rv, R.id.tv_title_notification).indexOf("Junta de grupo");
        assertEquals("Ana", texts(rv, R.id.tv_for_messages).get(row));
    }

    @Test
    public void emptyListsSayThereIsNothing() {
        // A user added with no children or groups, so every list is empty for them.
        http("POST", "/api/user/add", "{\"first_name\":\"Pedro\",\"last_name\":\"Sola\",\"email_id\":\"pedro@correo.test\",\"password\":\"nuevo123\"}",
                token(ADMIN_EMAIL, ADMIN_PASSWORD));
        HomeScreenActivity home = open("pedro@correo.test", "nuevo123");
        String[][] cases = {{"messages", home.getString(R.string.no_messages)}, {"link", home.getString(R.string.no_links_message)},
                {"video", home.getString(R.string.no_videos_message)}, {"document", home.getString(R.string.no_documents_message)}};
        // Each case swaps the drawer entry in the same activity; list returns once the empty text
        // shows, and that text must be the one for this screen.
        for (String[] c : cases) {
            pickDrawer(home, c[0]);
            RecyclerView rv = list(home);
            assertEquals(0, rv.getAdapter().getItemCount());
            assertEquals(c[1], ((TextView) home.findViewById(R.id.tv_comingsoon)).getText().toString());
        }
    }

    @Test
    public void listsShowTheServersRefusal() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        // The session the app stored at login is ended on the server, so every list request
        // afterwards is refused.
        String token = prefs().getString("accessToken", null);
        http("POST", "/api/user/signout", "{}", token);
        String[][] cases = {{"messages", home.getString(R.string.no_messages)}, {"link", home.getString(R.string.no_links_message)},
                {"video", home.getString(R.string.no_videos_message)}, {"document", home.getString(R.string.no_documents_message)}};
        for (String[] c : cases) {
            // Cleared on each pass so that the wait sees this list's toast and not the previous
            // one.
            ShadowToast.reset();
            pickDrawer(home, c[0]);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Sesión no válida. Inicie sesión de nuevo.", ShadowToast.getTextOfLatestToast());
            // After a refusal the list falls back to its empty text.
            waitFor(() -> home.findViewById(R.id.tv_comingsoon).getVisibility() == View.VISIBLE);
            assertEquals(c[1], ((TextView) home.findViewById(R.id.tv_comingsoon)).getText().toString());
        }
    }

    @Test
    public void linksOpenInTheWebViewer() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "link");
        RecyclerView rv = list(home);
        screenshot(home, "links");
        assertEquals(Arrays.asList("Tareas de 3º B", "Calendario escolar"), texts(rv, R.id.tv_title));
        // tv_url shows each link's description, not its address.
        assertEquals(Arrays.asList("Tareas de la semana.", "Fechas importantes del ciclo."), texts(rv, R.id.tv_url));
        assertEquals(Arrays.asList("Luis", "Ana, Luis"), texts(rv, R.id.tv_for_links));
        assertEquals(View.GONE, home.findViewById(R.id.iv_add).getVisibility());

        // A row click starts LinksWebViewer, which gets the link's title for its toolbar and loads
        // the link's address in its WebView.
        rv.getChildAt(0).performClick();
        Intent i = nextStarted(home);
        assertEquals(LinksWebViewer.class.getName(), i.getComponent().getClassName());
        LinksWebViewer viewer = Robolectric.buildActivity(LinksWebViewer.class, i).setup().get();
        assertEquals("Tareas de 3º B", ((TextView) viewer.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("http://colegio.example/tareas/3b", shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void adminSharesALinkWithAGroup() {
        HomeScreenActivity admin = open(ADMIN_EMAIL, ADMIN_PASSWORD);
        pickDrawer(admin, "link");
        list(admin);
        admin.findViewById(R.id.iv_add).performClick();
        AddLinksActivity add = Robolectric.buildActivity(AddLinksActivity.class, nextStarted(admin)).setup().get();
        ((EditText) add.findViewById(R.id.et_link_name_add_links)).setText("Lista de útiles");
        ((EditText) add.findViewById(R.id.et_link_desc_add_links)).setText("Para el segundo bimestre.");
        pickGroups(add, R.id.et_groups_add_links, "3º B");
        // Groups and name are set but the URL is still empty, so the form refuses; once the URL is
        // filled the link posts and the form closes.
        add.findViewById(R.id.btn_add_links).performClick();
        assertEquals(add.getString(R.string.screens_enter_all_details), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_link_url_add_links)).setText("https://colegio.example/utiles");
        add.findViewById(R.id.btn_add_links).performClick();
        waitFor(add::isFinishing);
        assertEquals("Enlace publicado", ShadowToast.getTextOfLatestToast());

        HomeScreenActivity parent = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(parent, "link");
        RecyclerView rv = list(parent);
        // The parent's list names Luis for the link shared with 3º B.
        assertEquals("Luis", texts(rv, R.id.tv_for_links).get(texts(rv, R.id.tv_title).indexOf("Lista de útiles")));
    }

    @Test
    public void videosPlayInThePlayerOrSayThereIsNone() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "video");
        RecyclerView rv = list(home);
        screenshot(home, "videos");
        assertEquals(Arrays.asList("Festival de primavera", "Concierto del coro"), texts(rv, R.id.tv_title_videos));
        assertEquals(Arrays.asList("Ana, Luis", "Ana"), texts(rv, R.id.tv_for_videos));
        assertEquals(today(-4), texts(rv, R.id.tv_date_videos).get(0));

        // With nothing that can handle the video's view intent, a thumbnail tap starts nothing and
        // shows a dialog.
        rv.getChildAt(0).findViewById(R.id.iv_video_thumbnail).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Registers a handler for exactly this view intent, so the second tap resolves and starts
        // it with the same action and data.
        Intent play = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.youtube.com/watch?v=aBcDeFgHiJ1"));
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "Player";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(play, player);
        rv.getChildAt(0).findViewById(R.id.iv_video_thumbnail).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(play.getData(), started.getData());
    }

    @Test
    public void aLinkForAChildEnrolledSinceLoginNamesNoOtherChild() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        // Pablo joins this parent's children in 5º C, and the older link is now for 5º C alone.
        storedState().getAsJsonArray("students").add(JsonParser.parseString("{\"user_id\":104,\"first_name\":\"Pablo\",\"group_ids\":[3]}"));
        stored("users").stream().filter(u -> PARENT_EMAIL.equals(u.get("email").getAsString())).findFirst().get().getAsJsonArray("students").add(104);
        stored("links").stream().filter(l -> l.get("id").getAsInt() == 51).findFirst().get().add("group_ids", JsonParser.parseString("[3]"));
        // The edits above come after login, so the app's children are still the ones it learned
        // then: the first link still names Luis, and the older link, now for 5º C alone, names no
        // child.
        pickDrawer(home, "link");
        RecyclerView rv = list(home);
        assertEquals(Arrays.asList("Tareas de 3º B", "Calendario escolar"), texts(rv, R.id.tv_title));
        assertEquals(Arrays.asList("Luis", ""), texts(rv, R.id.tv_for_links));
    }

    @Test
    public void documentsOpenInTheViewerAndFoldersListTheirDocuments() {
        // Granted up front so that document taps open straight away; documentsAskForStorageFirst
        // covers the request.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "document");
        RecyclerView rv = list(home);
        screenshot(home, "documents");
        // Row 2 is a single document that opens in the viewer, and row 1 is a folder that opens
        // DocumentsFolderActivity.
        assertEquals(Arrays.asList("Tareas 1º A", "Circulares", "Reglamento interno"), texts(rv, R.id.tv_title_documents));
        assertEquals("Ana, Luis", texts(rv, R.id.tv_for_documents).get(2));

        tapRow(rv, 2);
        Intent doc = nextStarted(home);
        assertEquals(PDFWebViewer.class.getName(), doc.getComponent().getClassName());
        PDFWebViewer viewer = Robolectric.buildActivity(PDFWebViewer.class, doc).setup().get();
        assertEquals("Reglamento interno", ((TextView) viewer.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The viewer loads the file from the backend's base URL under /files/.
        assertEquals(server.baseUrl() + "/files/reglamento.pdf", shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());

        tapRow(rv, 1);
        Intent folderIntent = nextStarted(home);
        assertEquals(DocumentsFolderActivity.class.getName(), folderIntent.getComponent().getClassName());
        DocumentsFolderActivity folder = Robolectric.buildActivity(DocumentsFolderActivity.class, folderIntent).setup().get();
        RecyclerView docs = list(folder);
        screenshot(folder, "documents_folder");
        assertEquals("Circulares", ((TextView) folder.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Compared as sets because this test does not fix the folder's order.
        assertEquals(new HashSet<>(Arrays.asList("Circular 01", "Circular 02")), new HashSet<>(texts(docs, R.id.tv_title_documents)));
        docs.getChildAt(0).performClick();
        Intent inFolder = nextStarted(folder);
        assertEquals(PDFWebViewer.class.getName(), inFolder.getComponent().getClassName());
        // The urltitle and url extras are what the viewer reads for its title and address; either
        // circular's file name fits the prefix.
        assertEquals(texts(docs, R.id.tv_title_documents).get(0), inFolder.getStringExtra("urltitle"));
        assertTrue(inFolder.getStringExtra("url").startsWith(server.baseUrl() + "/files/circular-0"));
    }

    @Test
    public void adminDocumentsComePageByPageOnScroll() {
        JsonArray folders = storedState().getAsJsonArray("folders");
        // 25 folders with no groups and zero-padded day numbers, so they keep the stored timestamp
        // format; with the rows already visible to the admin they make 28.
        for (int i = 1; i <= 25; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("id", 900 + i);
            f.addProperty("folder_name", "Carpeta " + i);
            f.add("group_ids", new JsonArray());
            f.addProperty("created_at", String.format("2020-02-%02d 10:00:00", i));
            folders.add(f);
        }
        HomeScreenActivity home = open(ADMIN_EMAIL, ADMIN_PASSWORD);
        pickDrawer(home, "document");
        RecyclerView rv = list(home);
        failsNextPage(home, rv);
        pagesOnScroll(rv, R.id.tv_title_documents);
    }

    @Test
    public void documentsWithoutAReadableDateStillList() {
        JsonObject rules = null;
        // Document 304 loses its date and 301 gets a date in a slash format, so both rows must
        // list with an empty date rather than fail.
        for (JsonObject d : stored("documents")) {
            if (d.get("id").getAsInt() == 304) (rules = d).remove("created_at");  // on the home feed too
            if (d.get("id").getAsInt() == 301) d.addProperty("created_at", "05/12/2025");
        }
        // a long folder, dated documents first: the undated ones below take their recycled rows
        for (int i = 10; i < 36; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", 900 + i);
            d.addProperty("name", "Circular " + i);
            d.addProperty("document_folder_id", 31);
            d.addProperty("file", "circular-01.pdf");
            if (i < 22) d.addProperty("created_at", "2025-12-05 09:00:00");
            storedState().getAsJsonArray("documents").add(d);
        }
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "document");
        RecyclerView rv = list(home);
        List<String> titles = texts(rv, R.id.tv_title_documents);
        assertEquals(new HashSet<>(Arrays.asList("Tareas 1º A", "Circulares", "Reglamento interno")), new HashSet<>(titles));
        // The undated document still lists, with an empty date text.
        assertEquals("", texts(rv, R.id.tv_date_documents).get(titles.indexOf("Reglamento interno")));

        tapRow(rv, titles.indexOf("Circulares"));
        DocumentsFolderActivity folder = Robolectric.buildActivity(DocumentsFolderActivity.class, nextStarted(home)).setup().get();
        RecyclerView docs = list(folder);
        List<String> inFolder = texts(docs, R.id.tv_title_documents);
        assertEquals(Arrays.asList("Circular 01", "Circular 02"), inFolder.subList(0, 2));
        assertEquals("", texts(docs, R.id.tv_date_documents).get(0));
        // endsWith allows for text shown before the date.
        assertTrue(texts(docs, R.id.tv_date_documents).get(1).endsWith(today(-3)));
        // Scrolls through all 28 positions; whenever an undated circular from 22 up is on screen,
        // its date must be empty, so a recycled row never keeps the date of an earlier dated one.
        // The regex matches Circular 20 to 39 and compareTo drops 20 and 21, since titles of equal
        // length compare digit by digit.
        for (int i = 0; i < 28; i++) {
            docs.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            List<String> t = texts(docs, R.id.tv_title_documents), dates = texts(docs, R.id.tv_date_documents);
            for (int j = 0; j < t.size(); j++)
                if (t.get(j).matches("Circular [23]\\d") && t.get(j).compareTo("Circular 22") >= 0) assertEquals(t.get(j), "", dates.get(j));
        }

        // a refreshed list binds its rows anew: once the rules lose their date again, no row shows one
        rules.addProperty("created_at", "2025-12-05 09:00:00");
        // The pull must show the reformatted date for the rules row, which proves a refresh
        // rebinds that row.
        pull(home);
        waitFor(() -> texts(rv, R.id.tv_date_documents).get(texts(rv, R.id.tv_title_documents).indexOf("Reglamento interno")).endsWith("05-12-2025"));
        rules.remove("created_at");
        // With the date removed once more, every date text must go blank after the next pull.
        pull(home);
        waitFor(() -> texts(rv, R.id.tv_date_documents).stream().allMatch(String::isEmpty));
    }

    @Test
    public void documentScreensSurviveRotation() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is built from a logged-in intent; the wait lets the drawer menu fill before
        // an entry is picked, and the loop drains the intents the start caused.
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, logIn(PARENT_EMAIL, PARENT_PASSWORD)).setup();
        waitFor(() -> ((NavigationView) c.get().findViewById(R.id.navigation_view)).getMenu().size() > 0);
        while (shadowOf(c.get()).getNextStartedActivity() != null) ;
        pickDrawer(c.get(), "document");
        tapRow(list(c.get()), 1);
        Intent folder = nextStarted(c.get());
        // Recreating stands for a rotation: the list must come back with the same three rows, and
        // the folder screen with its two.
        c.recreate();
        assertEquals(3, list(c.get()).getAdapter().getItemCount());

        ActivityController<DocumentsFolderActivity> f = Robolectric.buildActivity(DocumentsFolderActivity.class, folder).setup();
        list(f.get());
        f.recreate();
        assertEquals(2, list(f.get()).getAdapter().getItemCount());
    }

    @Test
    public void documentsAskForStorageFirst() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "document");
        RecyclerView rv = list(home);
        // The document list's fragment, whose permission callback the test calls directly to
        // answer the request.
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);

        tapRow(rv, 2);
        // Without the storage permission a tap starts nothing and asks for it.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A denial shows a toast and still opens nothing.
        f.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.no_storage_permission_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting afterwards opens the document tapped before the request, so the tapped row is
        // kept while the request is pending.
        f.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Reglamento interno", nextStarted(home).getStringExtra("urltitle"));
    }

    @Test
    public void instituteInfoShowsItsDetailsAndSocialLinks() {
        HomeScreenActivity home = open(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "institute_info");
        TextView name = home.findViewById(R.id.tv_title_institute);
        // The details load asynchronously, so the checks wait for the name.
        waitFor(() -> name.getText().length() > 0);
        screenshot(home, "institute_info");
        // Read straight from the API so that address, website and social links are compared with
        // the server's own values.
        JSONObject inst = http("GET", "/api/client/details", null, token(PARENT_EMAIL, PARENT_PASSWORD)).optJSONArray("data").optJSONObject(0);
        assertEquals("Colegio Vasconcelos", name.getText().toString());
        assertEquals(inst.optString("address"), ((TextView) home.findViewById(R.id.tv_address_institute)).getText().toString());
        // Several addresses show in one line, joined by a comma and a space.
        assertEquals("contacto@colegio.test, admisiones@colegio.test", ((TextView) home.findViewById(R.id.tv_email_institute)).getText().toString());
        assertEquals("5555550100", ((TextView) home.findViewById(R.id.tv_contact_institute)).getText().toString());
        assertEquals(inst.optString("website_link"), ((TextView) home.findViewById(R.id.tv_web_institute)).getText().toString());
        // The seeded institute shows no Instagram or Twitter button.
        assertEquals(View.GONE, home.findViewById(R.id.btn_instagram).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_twitter).getVisibility());

        // Each social button starts a view intent whose data is the matching link from the
        // details.
        home.findViewById(R.id.btn_facebook).performClick();
        Intent fb = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertEquals(inst.optString("fb_link"), fb.getDataString());
        home.findViewById(R.id.btn_youtube).performClick();
        assertEquals(inst.optString("youtube_link"), nextStarted(home).getDataString());
    }
}
