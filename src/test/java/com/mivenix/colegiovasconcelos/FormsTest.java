/*
 * Robolectric tests of the parent e-forms flow, driven through real views and a seeded test
 * backend. openList signs in and taps the home forms tile, tapForm lays out the list and clicks
 * the matching row, and openForm returns only once the form's field container has children. The
 * helpers all, submit and fillRequired then reach widgets by type and index inside that container,
 * so they depend on the order in which the form adds its widgets and on the submit button being
 * its last child. After a submit, sent reads the app's private formPojo by reflection and fetch
 * reads uploaded files back from the test server, so each test can check both the request body and
 * the stored files.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FormActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FormsListActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-forms: a parent lists the forms, fills one (every field type, picture and signature) and submits it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest extends AppTest {

    /** Parent: opens the forms tile on home, picks the child (null: a parent of one child) and taps the form with this name. */
    static FormActivity openForm(String email, String child, String name) {
        // Both permissions are granted on the application before any screen starts, so no
        // permission request interrupts the picture or signature steps of any test that uses this
        // helper.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FormsListActivity list = openList(email);
        if (child != null) AttendanceTest.pickChild(list, child);
        FormActivity form = tapForm(list, name);
        LinearLayout fields = form.findViewById(R.id.ll_parent);
        // The fields are built only after the form definition loads, so returning earlier would
        // leave all() with empty lists and every get(i) would fail.
        waitFor(() -> fields.getChildCount() > 0);
        return form;
    }

    /** Taps the form with this name once the list shows it, and returns the form screen it opens. */
    static FormActivity tapForm(FormsListActivity list, String name) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // Robolectric runs no layout pass on its own, so the list is measured and laid out at a
        // fixed 480 by 2000 pixels. Only rows that fit that height become children, so a form
        // placed further down the list would never be found or clicked.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        // The loop does not stop at the first match, so several forms with the same name would
        // each be clicked.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_form_name)).getText().toString()))
                rv.getChildAt(i).findViewById(R.id.cardview_notification_row).performClick();
        return AttendanceTest.open(list, FormActivity.class);
    }

    /**
     * Signs in as a parent with the shared parent password, taps the forms tile on home and
     * returns the list screen that this tap started.
     */
    static FormsListActivity openList(String email) {
        HomeScreenActivity home = home(email, PARENT_PASSWORD);
        home.findViewById(R.id.ll_forms).performClick();
        return AttendanceTest.open(home, FormsListActivity.class);
    }

    /** The form's widgets of one type, in order. */
    static <T extends View> List<T> all(FormActivity form, Class<T> type) {
        LinearLayout fields = form.findViewById(R.id.ll_parent);
        List<T> r = new ArrayList<>();
        // Only direct children of ll_parent are checked, so a widget nested inside another layout
        // is skipped. An index counts widgets of the asked type only: get(1) on EditText is the
        // second text field, whatever other widgets sit between the two.
        for (int i = 0; i < fields.getChildCount(); i++) if (type.isInstance(fields.getChildAt(i))) r.add(type.cast(fields.getChildAt(i)));
        return r;
    }

    static Button submit(FormActivity form) {
        LinearLayout fields = form.findViewById(R.id.ll_parent);
        // Returns whatever is the last child of the container; if the form ever added a widget
        // after the button, this cast would fail or the wrong view would be clicked.
        return (Button) fields.getChildAt(fields.getChildCount() - 1);
    }

    /** Fills the required fields that come before the picture and the signature. */
    static void fillRequired(FormActivity form) {
        // The first two text fields, the first checkbox and the first radio option together pass
        // the empty, email, at-least-one and choice checks in the order
        // eachFieldsCheckShowsItsToastAndSendsNothing walks through them.
        all(form, EditText.class).get(0).setText("Sofía Pérez");
        all(form, EditText.class).get(1).setText("maria.lopez@correo.test");
        all(form, CheckBox.class).get(0).setChecked(true);
        ((RadioButton) all(form, RadioGroup.class).get(0).getChildAt(0)).setChecked(true);
    }

    /** Waits for the progress dialog shown last to go away. */
    static void waitForProgress() {
        // The dialog is captured once, before waiting, so the wait follows this dialog and not
        // whichever dialog becomes the latest later.
        Dialog pd = ShadowDialog.getLatestDialog();
        waitFor(() -> !pd.isShowing());
    }

    /** The field values the form sent, by field name (the app's own FormPojo, as Gson writes the body). */
    static JSONObject sent(FormActivity form) throws Exception {
        Field f = FormActivity.class.getDeclaredField("formPojo");
        f.setAccessible(true);
        // Serializing with Gson matches the way the body is written. Gson drops null members by
        // default, so a field sent without a value has no value key, and optString then yields an
        // empty string for it.
        JSONArray data = new JSONObject(new Gson().toJson(f.get(form))).getJSONArray("data");
        JSONObject r = new JSONObject();
        for (int i = 0; i < data.length(); i++) r.put(data.getJSONObject(i).getString("field_name"), data.getJSONObject(i).optString("value"));
        return r;
    }

    /** GETs an address the app stored, on the backend stand-in (as the host rewrite sends it). */
    static byte[] fetch(String address) throws Exception {
        // Only the path of the stored address is kept and joined to the test server's base URL, so
        // the file is read from this server whatever host the app saved.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + new URL(address).getPath()).openConnection();
        // A non-200 answer yields null, which the signature waits below treat as not uploaded yet.
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) { return in.readAllBytes(); }
    }

    @Test
    public void parentFillsAFormWithPictureAndSignature() throws Exception {
        // The child is named, so openForm picks that child before tapping the form.
        FormActivity form = openForm(PARENT_EMAIL, "Luis", "Inscripción a talleres");
        List<EditText> texts = all(form, EditText.class);
        texts.get(0).setText("Ana López");
        texts.get(1).setText("maria.lopez@correo.test");
        texts.get(2).setText("9");
        // The fourth text field opens a date picker rather than taking typed text; the chosen date
        // is later expected back in ISO year-month-day form.
        texts.get(3).performClick();
        AttendanceTest.pickDate(LocalDate.of(2027, 1, 11));
        // The second and third checkboxes are ticked; the sent value joins their labels with a
        // comma, in screen order.
        all(form, CheckBox.class).get(1).setChecked(true);
        all(form, CheckBox.class).get(2).setChecked(true);
        ((RadioButton) all(form, RadioGroup.class).get(0).getChildAt(1)).setChecked(true);
        // The first image button is the picture field and the second the signature field, in the
        // order the form adds them.
        all(form, ImageButton.class).get(0).performClick();
        File picture = AttendanceTest.pickPicture(form);
        all(form, ImageButton.class).get(1).performClick();
        AttendanceTest.sign();
        ((View) submit(form).getParent().getParent()).scrollTo(0, 10000);
        screenshot(form, "form");
        submit(form).performClick();
        // Only once the activity finishes is the submit complete, so the toast and the stored
        // submission are checked after this wait.
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.form_success), ShadowToast.getTextOfLatestToast());
        // The stored submission carries the selected child's user id, which proves the child
        // picked in the list travels with the form.
        assertEquals("102", last("form_submissions").get("selected_user_id").getAsString());

        JSONObject v = sent(form);
        assertEquals("2027-01-11", v.getString("Fecha de inicio"));
        assertEquals("Música,Robótica", v.getString("Talleres"));
        assertEquals("Tarde", v.getString("Turno"));
        // The picture must come back byte for byte from the address the form sent for it.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(v.getString("Comprobante de pago")));
        // The signature address is polled rather than checked once; an exception while it is not
        // reachable counts as not ready yet.
        waitFor(() -> { try { return fetch(v.getString("Firma del tutor")) != null; } catch (Exception e) { return false; } });
    }

    @Test
    public void eachFieldsCheckShowsItsToastAndSendsNothing() {
        FormActivity form = openForm(PARENT_EMAIL, "Ana", "Inscripción a talleres");
        List<EditText> texts = all(form, EditText.class);
        // Each submit stops at the first failing field in form order and names that field in the
        // toast, so the fields are fixed one at a time.
        submit(form).performClick();
        assertEquals(form.getString(R.string.please_enter) + " Nombre del alumno", ShadowToast.getTextOfLatestToast());
        texts.get(0).setText("Ana López");
        texts.get(1).setText("maria.lopez");
        submit(form).performClick();
        assertEquals(form.getString(R.string.please_enter_valid) + " Correo del tutor", ShadowToast.getTextOfLatestToast());
        texts.get(1).setText("maria.lopez@correo.test");
        submit(form).performClick();
        assertEquals(form.getString(R.string.pleas_select_atleast_one) + " Talleres", ShadowToast.getTextOfLatestToast());
        all(form, CheckBox.class).get(0).setChecked(true);
        submit(form).performClick();
        assertEquals(form.getString(R.string.pleas_select_atleast_one) + " Turno", ShadowToast.getTextOfLatestToast());
        // Three seconds of main-looper time are run so that any delayed submit would have had time
        // to finish the activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(form.isFinishing());
    }

    @Test
    public void withoutAPictureTheFormGoesWithTheSignatureAlone() throws Exception {
        // This account has one child, so no child is picked.
        FormActivity form = openForm("jorge.perez@correo.test", null, "Inscripción a talleres");
        all(form, EditText.class).get(0).setText("Sofía Pérez");
        all(form, EditText.class).get(1).setText("maria.lopez@correo.test");
        all(form, CheckBox.class).get(0).setChecked(true);
        ((RadioButton) all(form, RadioGroup.class).get(0).getChildAt(0)).setChecked(true);
        // Only the signature button is used, which leaves the picture field empty.
        all(form, ImageButton.class).get(1).performClick();
        AttendanceTest.sign();
        submit(form).performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.form_success), ShadowToast.getTextOfLatestToast());
        assertEquals("103", last("form_submissions").get("selected_user_id").getAsString());
        JSONObject v = sent(form);
        // The skipped picture is still sent, as an empty value rather than a missing field.
        assertEquals("", v.getString("Comprobante de pago"));
        waitFor(() -> { try { return fetch(v.getString("Firma del tutor")) != null; } catch (Exception e) { return false; } });
    }

    @Test
    public void withoutASignatureTheServersAnswerEndsTheWait() throws Exception {
        FormActivity form = openForm("jorge.perez@correo.test", null, "Inscripción a talleres");
        // Counted before the submit, so the final check proves the rejected request stored
        // nothing.
        int before = stored("form_submissions").size();
        fillRequired(form);
        submit(form).performClick();
        waitForProgress();
        // The message comes from the server's answer: with no signature drawn, the sent value is
        // empty and the server names the missing field.
        assertEquals("Falta el campo Firma del tutor", ShadowToast.getTextOfLatestToast());
        assertEquals("", sent(form).getString("Firma del tutor"));
        assertEquals(before, stored("form_submissions").size());
    }

    @Test
    public void aFailedUploadEndsTheWaitWithAMessage() {
        FormActivity form = openForm("jorge.perez@correo.test", null, "Inscripción a talleres");
        fillRequired(form);
        all(form, ImageButton.class).get(0).performClick();
        AttendanceTest.pickPicture(form);
        all(form, ImageButton.class).get(1).performClick();
        AttendanceTest.sign();
        // The picture and signature uploads and the submit all run while the backend cannot be
        // reached; the progress dialog must still close and the form stay open.
        offline(() -> {
            submit(form).performClick();
            waitForProgress();
        });
        assertEquals(form.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aRequiredFieldAfterTheUploadsStopsTheSubmit() {
        // Form 73's stored definition is edited in place, appending a required text field after
        // the picture and signature fields so its check falls after the uploads.
        JsonArray fields = stored("forms").stream().filter(f -> f.get("form_id").getAsInt() == 73).findFirst().get().getAsJsonArray("fields");
        JsonObject phone = new JsonObject();
        phone.addProperty("field_name", "Teléfono del tutor");
        phone.addProperty("field_type", "text");
        phone.addProperty("is_required", 1);
        fields.add(phone);
        try {
            FormActivity form = openForm("jorge.perez@correo.test", null, "Inscripción a talleres");
            int before = stored("form_submissions").size();
            fillRequired(form);
            all(form, ImageButton.class).get(1).performClick();
            AttendanceTest.sign();
            submit(form).performClick();
            // A fixed three seconds of wall time is waited instead of a dialog, giving any upload
            // callbacks time to submit; none may be stored.
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(form.getString(R.string.please_enter) + " Teléfono del tutor", ShadowToast.getTextOfLatestToast());
            assertEquals(before, stored("form_submissions").size());
        } finally {
            // The added field is removed again even if an assertion fails, so the shared form
            // definition is unchanged afterwards.
            fields.remove(phone);
        }
    }

    @Test
    public void aFormThatCannotLoadEndsTheWait() {
        // The list and its items load online first; only the tap on the form runs offline, so the
        // form definition request is the one that fails.
        FormsListActivity list = openList(PARENT_EMAIL);
        AttendanceTest.pickChild(list, "Luis");
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        offline(() -> {
            FormActivity form = tapForm(list, "Inscripción a talleres");
            waitForProgress();
            assertEquals(form.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void cancellingTheChildChoiceClosesTheList() {
        FormsListActivity list = openList(PARENT_EMAIL);
        // Passing null cancels the child picker, after which the list screen must finish.
        AttendanceTest.pickChild(list, null);
        assertTrue(list.isFinishing());
    }
}
