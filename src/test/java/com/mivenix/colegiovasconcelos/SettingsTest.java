/*
 * Robolectric tests of the Settings section of the home screen, opened from the drawer. They cover
 * the selected student's profile form, saving it with or without a picked picture, input checks,
 * switching child, controls hidden for some accounts, and adding a user. Picture, picker, text and
 * toast helpers come from PhotosTest. Each update is checked against the server's copy of the
 * student, fetched by a direct POST. Popup activities are built separately and their results
 * forwarded by hand.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mivenix.colegiovasconcelos.AfterLoginModules.AddUserActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.ChildChoicePopupActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import static com.mivenix.colegiovasconcelos.PhotosTest.pick;
import static com.mivenix.colegiovasconcelos.PhotosTest.pictures;
import static com.mivenix.colegiovasconcelos.PhotosTest.text;
import static com.mivenix.colegiovasconcelos.PhotosTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the selected student's profile, its update with and without a picture, switching child, adding a user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

    /** Opens Settings from the drawer (storage and camera granted) and waits until the selected student's details fill the form. */
    private static HomeScreenActivity settings(String email, String password) {
        // Grants the permissions before the screen is built.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeScreenActivity home = home(email, password);
        pickDrawer(home, "setting");
        // A filled email field marks the end of the details load.
        waitFor(() -> !text(home, R.id.et_email_settings).isEmpty());
        return home;
    }

    private static void type(HomeScreenActivity home, int id, String value) {
        ((EditText) home.findViewById(id)).setText(value);
    }

    /** Taps Update and confirms it in the dialog, when one is shown. */
    private static Dialog update(HomeScreenActivity home) {
        // Clears recorded dialogs, so a null below means this tap opened no dialog.
        ShadowDialog.reset();
        home.findViewById(R.id.btn_update_settings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirms only a support AlertDialog; any other dialog, or none, is left as it is.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-thread work queued by the confirm click.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when validation stopped the update before any dialog.
        return d;
    }

    private static JSONObject details(int userId) {
        try {
            // Always fetched with the parent's login; element 0 of data holds the selected
            // student.
            return http("POST", "/api/user/details/selected", "{\"selected_user_id\":\"" + userId + "\"}",
                    login(PARENT_EMAIL, PARENT_PASSWORD).getString("api_token")).getJSONArray("data").getJSONObject(0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void showsTheFirstStudentsProfile() {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        JSONObject ana = details(101);
        // Expected values come from the server rather than literals, so they hold after other
        // tests change them.
        assertEquals(ana.optString("first_name"), text(home, R.id.et_first_name_settings));
        assertEquals(ana.optString("last_name"), text(home, R.id.et_last_name_settings));
        assertEquals("maria.lopez@correo.test", text(home, R.id.et_email_settings));
        assertEquals(ana.optString("mobile"), text(home, R.id.et_mobile_settings));
        assertEquals(ana.optString("dob"), text(home, R.id.et_dob_settings));
        assertTrue(((RadioButton) home.findViewById(R.id.rb_gender_female)).isChecked());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_switch).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_add_user_settings).getVisibility());
        screenshot(home, "settings");
    }

    @Test
    public void updatesWithoutPictureWithPickedDateAndNextLoadShowsIt() {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        type(home, R.id.et_mobile_settings, "5598765432");
        home.findViewById(R.id.et_dob_settings).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based: 2 shows as 03 in the field.
        picker.updateDate(2017, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2017-03-15", text(home, R.id.et_dob_settings));
        // Sends the update with the number and the picked date typed above.
        update(home);
        toast(home.getString(R.string.settings_update_success_message));

        // A successful update also stores mobile and dob in prefs.
        assertEquals("5598765432", prefs().getString("mobile", null));
        assertEquals("2017-03-15", prefs().getString("dob", null));
        assertEquals("5598765432", details(101).optString("mobile"));
        // A freshly built screen shows the saved date, so the field is loaded from the server and
        // not kept from the first screen.
        HomeScreenActivity again = settings(PARENT_EMAIL, PARENT_PASSWORD);
        assertEquals("2017-03-15", text(again, R.id.et_dob_settings));
    }

    @Test
    public void updatesWithPictureFromPicker() throws Exception {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        // Tapping the profile image opens the picker that pick drives.
        home.findViewById(R.id.img_profile).performClick();
        pick(home, pictures("retrato"));
        type(home, R.id.et_first_name_settings, "Ana María");
        // The changed first name is sent together with the picked picture.
        update(home);
        toast(home.getString(R.string.settings_update_success_message));

        JSONObject ana = details(101);
        assertEquals("Ana María", ana.optString("first_name"));
        // The saved picture is served under the test server's /files/ path.
        assertTrue(ana.optString("profile_image").startsWith(server.baseUrl() + "/files/"));
        // The new picture URL is stored in prefs as well.
        assertEquals(ana.optString("profile_image"), prefs().getString("image_url", null));
    }

    @Test
    public void uploadWithPictureThatFailsClosesItsDialog() throws Exception {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        home.findViewById(R.id.img_profile).performClick();
        pick(home, pictures("retrato"));
        // With the network off, the wait ends only when the latest dialog is a ProgressDialog that
        // has been dismissed.
        offline(() -> {
            update(home);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void badEmailOrMissingMobileShowsItsToastAndSendsNothing() {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        String mobile = details(101).optString("mobile");
        type(home, R.id.et_email_settings, "maria.lopez@");
        // An incomplete email is caught before any dialog opens.
        assertNull(update(home));
        toast(home.getString(R.string.email_validation_message));
        type(home, R.id.et_email_settings, "maria.lopez@correo.test");
        // A single space counts as no mobile number.
        type(home, R.id.et_mobile_settings, " ");
        assertNull(update(home));
        toast(home.getString(R.string.no_mobile_validation_message));
        // Neither failed attempt reached the server.
        assertEquals(mobile, details(101).optString("mobile"));
    }

    @Test
    public void switchesToAnotherChild() {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        home.findViewById(R.id.iv_switch).performClick();
        Intent started = nextStarted(home);
        ChildChoicePopupActivity popup = Robolectric.buildActivity(ChildChoicePopupActivity.class, started).setup().get();
        ListView list = popup.findViewById(R.id.list);
        // Two entries, one per linked student.
        assertEquals(2, list.getCount());
        assertEquals("Luis", list.getItemAtPosition(1));
        // Selects the second entry, position and id both 1.
        list.performItemClick(null, 1, 1);
        popup.findViewById(R.id.btn_confirm_popup).performClick();
        // The chosen child comes back to Settings through the forwarded result and triggers a
        // reload.
        shadowOf(home).receiveResult(started, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        waitFor(() -> "Luis".equals(text(home, R.id.et_first_name_settings)));
        // The date field is compared with the server's record for user 102.
        assertEquals(details(102).optString("dob"), text(home, R.id.et_dob_settings));
        assertTrue(((RadioButton) home.findViewById(R.id.rb_gender_male)).isChecked());
    }

    @Test
    public void switchAndAddUserHiddenForOneStudentOrStaff() {
        HomeScreenActivity jorge = settings("jorge.perez@correo.test", PARENT_PASSWORD);
        assertEquals("Sofía", text(jorge, R.id.et_first_name_settings));
        // An account with one student gets no switch button but can still add users.
        assertEquals(View.GONE, jorge.findViewById(R.id.iv_switch).getVisibility());
        assertEquals(View.VISIBLE, jorge.findViewById(R.id.btn_add_user_settings).getVisibility());

        HomeScreenActivity staff = home(STAFF_EMAIL, STAFF_PASSWORD);
        // Staff settings are opened without settings(), so no wait for the form to fill.
        pickDrawer(staff, "setting");
        assertEquals(View.GONE, staff.findViewById(R.id.iv_switch).getVisibility());
        assertEquals(View.GONE, staff.findViewById(R.id.btn_add_user_settings).getVisibility());
    }

    @Test
    public void expiredSessionShowsTheServersMessage() throws JSONException {
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        // Signs out on the server with the token the app holds, so the app's next request is
        // rejected.
        http("POST", "/api/user/signout", "{}", prefs().getString("accessToken", null));
        pickDrawer(home, "setting");
        toast("Sesión no válida. Inicie sesión de nuevo.");
        // The form stays empty after the rejected load.
        assertEquals("", text(home, R.id.et_email_settings));
    }

    @Test
    public void addsAUserWhoCanThenLogIn() {
        HomeScreenActivity home = settings(PARENT_EMAIL, PARENT_PASSWORD);
        home.findViewById(R.id.btn_add_user_settings).performClick();
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, nextStarted(home)).setup().get();
        ((EditText) add.findViewById(R.id.et_first_name_add_user)).setText("Pedro");
        ((EditText) add.findViewById(R.id.et_last_name_add_user)).setText("López");
        ((EditText) add.findViewById(R.id.et_email_add_user)).setText("pedro.lopez@correo.test");
        ((EditText) add.findViewById(R.id.et_mobile_add_user)).setText("5511112222");
        add.findViewById(R.id.btn_add_user).performClick();
        // A missing password is caught before any request.
        toast(add.getString(R.string.please_enter_password));
        ((EditText) add.findViewById(R.id.et_password_add_user)).setText("pedro123");

        ((EditText) add.findViewById(R.id.et_email_add_user)).setText(PARENT_EMAIL);
        add.findViewById(R.id.btn_add_user).performClick();
        // An existing email is rejected by the server, which supplies the toast text; the form
        // stays open.
        toast("Ya existe un usuario con ese correo");
        assertTrue(!add.isFinishing());

        ((EditText) add.findViewById(R.id.et_email_add_user)).setText("pedro.lopez@correo.test");
        add.findViewById(R.id.btn_add_user).performClick();
        // A successful add closes the form.
        waitFor(add::isFinishing);
        // The new account can log in and reaches the home screen.
        assertEquals(HomeScreenActivity.class.getName(), logIn("pedro.lopez@correo.test", "pedro123").getComponent().getClassName());
    }

}
