/*
 * Robolectric tests drive the photo-album screens against the test server reached through AppTest
 * helpers. They cover listing albums from the drawer, opening one into a grid, paging full screen,
 * uploading pictures and creating an album. Static helpers seed the emulated MediaStore with
 * pictures, drive the image picker and hand its result back to the activity that opened it, and
 * search view trees; SettingsTest imports several of them. Screens are chained inside each test: a
 * click records an intent, the test takes it with nextStarted, and Robolectric.buildActivity
 * builds the next screen from it. Server state is then checked with direct HTTP calls rather than
 * through the UI.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AddAlbumActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FullScreenViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.GroupsPopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PhotoGridActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo albums: the list, an album's grid, the full-screen pager, uploading photos and adding an album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTest {

    // ---------- helpers (also used by SettingsTest) ----------

    /** Saves small PNG pictures into the device's gallery (MediaStore), as a camera app would; returns their files. */
    static File[] pictures(String... names) {
        // One file per name, in the same order; no names gives an empty array.
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            // Only the display name and MIME type are set; the media provider chooses the file
            // path, which is read back from the DATA column below.
            v.put(MediaStore.Images.Media.DISPLAY_NAME, names[i] + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The insert creates the row first and returns its content Uri; the picture's bytes
            // are written through that Uri afterwards.
            android.net.Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // Adding i * 40 to the fill gives each picture different pixels, so no two saved files
            // have the same content.
            b.eraseColor(0xFF2196F3 + i * 40);
            // Try-with-resources closes the output stream, which finishes the PNG on disk, and the
            // cursor, even when a step throws.
            try (java.io.OutputStream out = app().getContentResolver().openOutputStream(uri);
                 android.database.Cursor c = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // PNG is lossless, so the quality argument has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                c.moveToFirst();
                // The path from DATA is what pick later compares against the picker grid's items.
                files[i] = new File(c.getString(0));
            } catch (Exception e) {
                // Checked exceptions are wrapped so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        return files;
    }

    /** In the picker the caller opened, picks these pictures of the device's gallery. */
    static void pick(Activity caller, File... files) {
        // The caller's latest started intent must be the picker's; the assert below fails
        // otherwise.
        Intent started = nextStarted(caller);
        assertEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the gallery grid is filled before it is
        // searched.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (File f : files)
            for (int i = 0; i < grid.getCount(); i++) if (f.getPath().equals(grid.getItemAtPosition(i))) grid.performItemClick(null, i, i);
        // Clicks the first Button found depth-first in the picker's window, taken as its confirm
        // button.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // Activities built separately are not linked, so the picker's result code and intent are
        // delivered to the caller's onActivityResult by hand.
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for a toast with this text. */
    static void toast(String text) {
        // Only the latest toast counts; if another toast replaces the expected text first, this
        // waits in vain.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first, pre-order search that returns the view itself when it matches, the first
     * matching descendant otherwise, and null when none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static void layout(View v) {
        // Test windows have no real screen size. An exact 480 by 800 measure and layout makes
        // containers such as GridView create child views that getChildAt can return.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens Albums from the drawer and returns each row as the adapter binds it, by album name. */
    private static List<View> albums(HomeScreenActivity home) {
        pickDrawer(home, "album");
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The wait ends either on the first row or on the visible empty-state text, so an account
        // with no albums does not wait forever.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || home.findViewById(R.id.tv_comingsoon).getVisibility() == View.VISIBLE);
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each item is bound into a fresh holder of view type 0 rather than read from attached
            // children. That returns every row, including rows that would not fit on screen.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            rows.add(h.itemView);
        }
        return rows;
    }

    private static View row(List<View> rows, String name) {
        // Matches the title exactly; returns null when absent, so callers that chain on it fail
        // with a NullPointerException.
        for (View r : rows) if (text(r, R.id.tv_photos_title).equals(name)) return r;
        return null;
    }

    /** Opens the album's grid by tapping its card, and waits for its photos. */
    private static PhotoGridActivity open(HomeScreenActivity home, String name) {
        row(albums(home), name).findViewById(R.id.cardview_notification_row).performClick();
        // The card click started PhotoGridActivity; building it from that intent carries the album
        // extras.
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, nextStarted(home)).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        waitFor(() -> cells.getCount() > 0);
        // Lays out after the photos arrive, so the grid's cells exist for getChildAt.
        layout(grid.getWindow().getDecorView());
        return grid;
    }

    private static int photosIn(int albumId, String email, String password) {
        try {
            // Logs in afresh on each call and counts the entries in data, e.g. three images give
            // 3; the album id is sent as a JSON string.
            JSONArray a = http("POST", "/api/album_images", "{\"album_id\":\"" + albumId + "\"}",
                    login(email, password).getString("api_token")).getJSONArray("data");
            return a.length();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------- jobs ----------

    @Test
    public void parentSeesAlbumsForTheirChildren() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        List<View> rows = albums(home);
        // Rows are looked up by title; a missing title makes the assertions below throw.
        View festival = row(rows, "Festival de primavera"), football = row(rows, "Torneo de fútbol");
        // The for-row joins the account's children linked to the album, comma-separated.
        assertEquals("Ana, Luis", text(festival, R.id.tv_for_photos));
        assertEquals("Luis", text(football, R.id.tv_for_photos));
        assertEquals("2 fotos", text(football, R.id.tv_photos_count));
        assertEquals(View.VISIBLE, football.findViewById(R.id.ll_for).getVisibility());
        // A parent gets no add-album button.
        assertEquals(View.GONE, home.findViewById(R.id.iv_add).getVisibility());
        screenshot(home, "albums");
    }

    @Test
    public void adminSeesEveryAlbumWithoutForRowAndUserWithoutStudentsSeesNone() throws JSONException {
        HomeScreenActivity admin = home(ADMIN_EMAIL, ADMIN_PASSWORD);
        List<View> rows = albums(admin);
        // Admin rows hide the for-row entirely rather than leave it empty.
        assertEquals(View.GONE, row(rows, "Torneo de fútbol").findViewById(R.id.ll_for).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.iv_add).getVisibility());

        // An admin token creates a new account with no students linked, which is the case checked
        // next.
        String token = login(ADMIN_EMAIL, ADMIN_PASSWORD).getString("api_token");
        http("POST", "/api/user/add", new JSONObject().put("first_name", "Sin").put("last_name", "Alumnos")
                .put("email_id", "sin.alumnos@correo.test").put("password", "clave123").toString(), token);
        HomeScreenActivity none = home("sin.alumnos@correo.test", "clave123");
        // An empty list means albums() ended its wait on the empty-state text.
        assertTrue(albums(none).isEmpty());
        assertEquals(none.getString(R.string.no_photos), text(none, R.id.tv_comingsoon));
    }

    @Test
    public void albumShowsItsPhotosAndTappedPhotoOpensFullScreen() {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        PhotoGridActivity grid = open(home, "Festival de primavera");
        GridView cells = grid.findViewById(R.id.gridview);
        // A lower bound rather than an exact count.
        assertTrue(cells.getCount() >= 3);
        assertEquals("Festival de primavera", text(grid, R.id.tv_toolbar_title));
        assertEquals(View.GONE, grid.findViewById(R.id.iv_add).getVisibility());
        // Index 1 is the second cell; its position is what the full-screen pager should open on.
        ImageView second = (ImageView) cells.getChildAt(1);
        // Thumbnails load asynchronously; the screenshot waits until this cell holds a bitmap.
        waitFor(() -> second.getDrawable() instanceof BitmapDrawable);
        screenshot(grid, "album-grid");

        second.performClick();
        Intent started = nextStarted(grid);
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, started).setup().get();
        ViewPager pager = full.findViewById(R.id.view_pager_full_screen);
        // The pager holds every photo in the album, not just the tapped one.
        assertEquals(cells.getCount(), pager.getAdapter().getCount());
        // The pager opens on the tapped index, 1.
        assertEquals(1, pager.getCurrentItem());
        // The toolbar shows the tapped photo's name.
        assertEquals("Bailables", text(full, R.id.tv_toolbar_title));
        layout(full.getWindow().getDecorView());
        screenshot(full, "full-screen");
    }

    @Test
    public void refreshedGridLeavesAPhotoWithoutThumbnailEmpty() {
        PhotoGridActivity grid = open(home(PARENT_EMAIL, PARENT_PASSWORD), "Torneo de fútbol");
        GridView cells = grid.findViewById(R.id.gridview);
        ImageView first = (ImageView) cells.getChildAt(0);
        // Waits for the first thumbnail so a later empty cell comes from the refresh and not from
        // an unfinished load.
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);

        // a photo with no picture file (so no thumbnail) is now the album's first
        JsonObject album = stored("albums").stream().filter(a -> a.get("id").getAsInt() == 22).findFirst().get();
        // Builds a new images array with the blank entry first, followed by the original ones.
        JsonArray images = album.getAsJsonArray("images"), withBlank = new JsonArray();
        JsonObject blank = new JsonObject();
        blank.addProperty("id", 299);
        blank.addProperty("image_name", "Sin imagen");
        withBlank.add(blank);
        withBlank.addAll(images);
        album.add("images", withBlank);
        try {
            // A pull on the SwipeRefreshLayout makes the grid request the album again.
            ListsTest.pull((SwipeRefreshLayout) grid.findViewById(R.id.swiperefresh_photo_grid));
            // Three cells means the album's two photos plus the blank one.
            waitFor(() -> cells.getCount() == 3);
            layout(grid.getWindow().getDecorView());
            // Idling the main looper runs queued image loads, so a missing drawable below reflects
            // the photo and not pending work.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(((ImageView) cells.getChildAt(0)).getDrawable());
        } finally {
            // Restores the original array even when an assertion fails, so later tests see the
            // album as it was.
            album.add("images", images);
        }
    }

    @Test
    public void staffUploadsPhotosToAnAlbum() {
        // Grants the storage and camera permissions before the picker is opened.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Counts album 21 on the server before the upload, so the check does not rely on a fixed
        // number.
        int before = photosIn(21, STAFF_EMAIL, STAFF_PASSWORD);
        PhotoGridActivity grid = open(home(STAFF_EMAIL, STAFF_PASSWORD), "Festival de primavera");
        grid.findViewById(R.id.iv_add).performClick();
        pick(grid, pictures("patio", "salon"));
        // The toast reports how many photos were uploaded, here 2.
        toast("Se subieron 2 fotos");
        assertEquals(before + 2, photosIn(21, STAFF_EMAIL, STAFF_PASSWORD));
    }

    @Test
    public void uploadOfAPictureGoneFromTheDeviceShowsTheServersError() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        int before = photosIn(21, STAFF_EMAIL, STAFF_PASSWORD);
        PhotoGridActivity grid = open(home(STAFF_EMAIL, STAFF_PASSWORD), "Festival de primavera");
        grid.findViewById(R.id.iv_add).performClick();
        // The picture is created in the gallery and then deleted once the picker intent has been
        // taken. The result sent back therefore names a file that no longer exists.
        File gone = pictures("borrada")[0];
        Intent started = nextStarted(grid);
        gone.delete();
        // The result is built by hand under the image_uris key, with a Uri parsed from the bare
        // file path.
        Intent result = new Intent().putParcelableArrayListExtra("image_uris", new ArrayList<>(List.of(android.net.Uri.parse(gone.getPath()))));
        shadowOf(grid).receiveResult(started, Activity.RESULT_OK, result);
        toast("No se recibió ninguna imagen");
        // The failed upload adds nothing to the album on the server.
        assertEquals(before, photosIn(21, STAFF_EMAIL, STAFF_PASSWORD));
    }

    @Test
    public void staffAddsAnAlbumForAGroupThatParentsThenSee() throws JSONException {
        HomeScreenActivity staff = home(STAFF_EMAIL, STAFF_PASSWORD);
        // Opening Albums first puts the add button on screen.
        albums(staff);
        staff.findViewById(R.id.iv_add).performClick();
        AddAlbumActivity add = Robolectric.buildActivity(AddAlbumActivity.class, nextStarted(staff)).setup().get();
        ((EditText) add.findViewById(R.id.et_album_name_add_album)).setText("Ensayo general");
        ((EditText) add.findViewById(R.id.et_album_desc_add_album)).setText("Fotos del ensayo del coro.");
        add.findViewById(R.id.btn_add_album).performClick();
        // Without a group the form is rejected at once; the toast is read directly because no
        // request is made.
        assertEquals(add.getString(R.string.screens_enter_all_details), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.et_groups_add_album).performClick();
        Intent started = nextStarted(add);
        GroupsPopupActivity groups = Robolectric.buildActivity(GroupsPopupActivity.class, started).setup().get();
        ListView list = groups.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        // Selects the entry whose text equals Coro; no match leaves nothing selected.
        for (int i = 0; i < list.getCount(); i++) if ("Coro".equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        groups.findViewById(R.id.btn_confirm_popup).performClick();
        // Forwards the popup's result to the form, which fills the groups field.
        shadowOf(add).receiveResult(started, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        add.findViewById(R.id.btn_add_album).performClick();
        // The form finishes once the server has saved the album.
        waitFor(add::isFinishing);
        assertEquals("Álbum creado", ShadowToast.getTextOfLatestToast());

        View row = row(albums(home(PARENT_EMAIL, PARENT_PASSWORD)), "Ensayo general");
        // The parent sees the new album through a child in the chosen group, with no photos.
        assertEquals("Ana", text(row, R.id.tv_for_photos));
        assertEquals("0 fotos", text(row, R.id.tv_photos_count));
    }
}
