/*
 * Robolectric tests for the account screens. They drive real views (typing, clicks, keyboard
 * actions, activity results) and then check the toast shown and the state left behind:
 * preferences, Sugar rows, and the records the backend keeps, which are read with stored and last.
 * Each screen is built from the intent the previous screen started, so every hand-over between
 * screens is checked too. Server answers arrive asynchronously, so results that follow a request
 * are awaited with waitFor. Local validation messages are read right after the click.
 */
package com.mivenix.colegiovasconcelos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.colegiovasconcelos.FCM.MyFirebaseInstanceIDService;
import com.mivenix.colegiovasconcelos.FCM.RegistrationIntentService;
import com.mivenix.colegiovasconcelos.Registration.ForgotPasswordActivity;
import com.mivenix.colegiovasconcelos.Registration.MainActivity;
import com.mivenix.colegiovasconcelos.Utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, forgot password, contact support, push token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Before
    public void grant() {
        // Runs before each test, so the screens find these permissions already granted.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Returns as soon as any toast exists, even one shown earlier in the same test. A test that
     * needs the toast of a later request must reset ShadowToast first.
     */
    private static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Replaces the field's whole text. The view must be an EditText or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logInStoresTheUserAndStudentsAndOpensHome() {
        // The returned intent is the next activity started after logging in; only its class is
        // checked.
        Intent next = logIn(PARENT_EMAIL, PARENT_PASSWORD);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app().getString(R.string.login_successfull), ShadowToast.getTextOfLatestToast());
        // The token value varies, so only its presence is checked. The names and email must match
        // the backend's record for this parent.
        assertNotNull(prefs().getString("accessToken", null));
        assertEquals("María", prefs().getString("first_name", null));
        assertEquals("López", prefs().getString("last_name", null));
        assertEquals(PARENT_EMAIL, prefs().getString("email_id", null));
        // Both ids are expected as strings in preferences, although LoginDataResponsePojo parses
        // role_id and user_id as ints.
        assertEquals("4", prefs().getString("role_id", null));
        assertEquals("4", prefs().getString("user_id", null));
        // Each saved student becomes "user_id first_name", so one comparison checks the ids, the
        // names and the order that listAll returns.
        List<String> kids = StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).stream()
                .map(s -> s.getUser_id() + " " + s.getFirst_name()).collect(Collectors.toList());
        assertEquals(Arrays.asList("101 Ana", "102 Luis"), kids);
        // the push token sent is the push service's, kept for the next login
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        assertEquals(pushToken, prefs().getString("tokenToServer", null));
        // get() throws if no backend user has this email, which fails the test. That user's
        // device_token must equal the push token, which shows the login sent it.
        JsonObject user = stored("users").stream().filter(u -> PARENT_EMAIL.equals(u.get("email").getAsString())).findFirst().get();
        assertEquals(pushToken, user.get("device_token").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServerTextAndStays() {
        // setup() takes the activity through create, start and resume, so LoginFragment's views
        // can be found from the activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_login_email_or_number, PARENT_EMAIL);
        // A wrong password, submitted below through the keyboard's Done action instead of the
        // button, so that route must start the login too.
        type(main, R.id.et_login_password, "mala");
        ((EditText) main.findViewById(R.id.et_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The message is the server's own text, not a string resource, so the test waits for it
        // and compares it literally.
        assertEquals("Correo o contraseña incorrectos", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertNull(prefs().getString("accessToken", null));
    }

    @Test
    public void loginValidationSendsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first attempt leaves the email empty.
        type(main, R.id.et_login_password, PARENT_PASSWORD);
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(main.getString(R.string.please_enter_email_or_mobile), ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_login_email_or_number, PARENT_EMAIL);
        // A password of one space must be rejected like an empty one.
        type(main, R.id.et_login_password, " ");
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(main.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        // A digits-only entry still gets the email-or-mobile message.
        type(main, R.id.et_login_email_or_number, "5512345604");
        type(main, R.id.et_login_password, PARENT_PASSWORD);
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(main.getString(R.string.please_enter_email_or_mobile), ShadowToast.getTextOfLatestToast());
        // Joining the two texts checks both fields at once: after the last rejection each must be
        // empty.
        assertEquals("", text(main, R.id.et_login_email_or_number) + text(main, R.id.et_login_password));
        // No dialog of any kind was shown, meaning no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordRecordsAResetRequest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forgot link starts ForgotPasswordActivity. Building it from that intent keeps any
        // extras the login screen put in.
        main.findViewById(R.id.tv_forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted(main)).setup().get();
        // Counting first makes the check independent of records that were already stored.
        int before = stored("password_resets").size();
        type(forgot, R.id.et_email_id_forgot_password, PARENT_EMAIL);
        forgot.findViewById(R.id.btn_forgot_password_submit).performClick();
        assertEquals(forgot.getString(R.string.forgot_password_success_message), toast());
        assertEquals(before + 1, stored("password_resets").size());
        // last returns the newest record, which must carry the email that was typed.
        assertEquals(PARENT_EMAIL, last("password_resets").get("email").getAsString());
    }

    @Test
    public void forgotPasswordUnknownEmailAndValidation() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // The empty field comes first, then a value without a domain; both are rejected locally,
        // each with a different message.
        forgot.findViewById(R.id.btn_forgot_password_submit).performClick();
        assertEquals(forgot.getString(R.string.no_email_validation_message), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_email_id_forgot_password, "maria.lopez");
        forgot.findViewById(R.id.btn_forgot_password_submit).performClick();
        assertEquals(forgot.getString(R.string.email_validation_message), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Without this reset, toast() would return at once with the validation toast from the
        // previous click.
        ShadowToast.reset();
        type(forgot, R.id.et_email_id_forgot_password, "nadie@correo.test");
        forgot.findViewById(R.id.btn_forgot_password_submit).performClick();
        // An unknown address gets the server's own text.
        assertEquals("No existe una cuenta con ese correo", toast());
    }

    @Test
    public void forgotPasswordServerFailureSaysSo() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // the backend stand-in fails on its own state and answers 500
        JsonElement users = storedState().remove("users");
        // Replacing the users array with a string makes the backend fail while it handles the
        // request.
        storedState().addProperty("users", "");
        try {
            type(forgot, R.id.et_email_id_forgot_password, PARENT_EMAIL);
            forgot.findViewById(R.id.btn_forgot_password_submit).performClick();
            assertEquals(forgot.getString(R.string.server_error_message), toast());
        } finally {
            // Puts the removed array back even when an assertion fails.
            storedState().add("users", users);
        }
    }

    @Test
    public void supportFromLoginSendsTheMailWithItsPicture() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_support).performClick();
        Intent open = nextStarted(main);
        // The login screen marks this start with the boolean extra login.
        assertTrue(open.getBooleanExtra("login", false));
        UserSupportActivity support = Robolectric.buildActivity(UserSupportActivity.class, open).setup().get();
        type(support, R.id.et_name_support, "Ana López");
        type(support, R.id.et_email_support, PARENT_EMAIL);
        type(support, R.id.et_mobile_support, "5512345604");
        type(support, R.id.et_issues_support, "No veo las fotos");
        type(support, R.id.et_description_support, "El álbum aparece vacío");
        support.findViewById(R.id.ib_attachment_support).performClick();
        // The attachment button opens ImagePickerActivity for a result, which the test answers
        // itself below.
        Intent picker = shadowOf(support).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // A small file with an upper-case extension, written where the app can read it. Its bytes
        // are compared again after the upload.
        File picture = new File(app().getFilesDir(), "Captura.PNG");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        // Answers the way the picker would: an image_uris list holding the file's path.
        shadowOf(support).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("image_uris", new ArrayList<>(List.of(Uri.parse(picture.getPath())))));
        support.findViewById(R.id.btn_submit_support).performClick();
        // The screen finishes only after the send completes, so the test waits for that before
        // checking the stored mail.
        waitFor(support::isFinishing);
        assertEquals(support.getString(R.string.support_thanks), ShadowToast.getTextOfLatestToast());
        JsonObject mail = last("support_mails");
        assertEquals("Ana López", mail.get("student_name").getAsString());
        assertEquals(PARENT_EMAIL, mail.get("email_id").getAsString());
        assertEquals("5512345604", mail.get("mobile_number").getAsString());
        assertEquals("No veo las fotos", mail.get("title").getAsString());
        assertEquals("El álbum aparece vacío", mail.get("desc").getAsString());
        // instance_name carries the app's name, not anything the user typed.
        assertEquals(support.getString(R.string.app_name), mail.get("instance_name").getAsString());
        String image = mail.get("image").getAsString();
        // The stored name is expected to end with the file name in lower case, so only the ending
        // is compared.
        assertTrue(image.endsWith("captura.png"));
        // Fetches the stored file from the server and expects exactly the bytes that were written,
        // showing the upload kept them intact.
        try (InputStream in = new URL(server.baseUrl() + "/files/" + image).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void supportFromDrawerFillsTheStudentsDetailsAndChecksFields() {
        // Picking the drawer's support entry must start the activity that is built next from its
        // intent.
        HomeScreenActivity home = home(PARENT_EMAIL, PARENT_PASSWORD);
        pickDrawer(home, "support");
        UserSupportActivity support = Robolectric.buildActivity(UserSupportActivity.class, nextStarted(home)).setup().get();
        // The details arrive asynchronously, so the test waits until the mobile field is filled
        // before checking the fields.
        waitFor(() -> !text(support, R.id.et_mobile_support).isEmpty());
        // The name field gets the first student's first name, not the parent's.
        assertEquals("Ana", text(support, R.id.et_name_support));
        assertEquals(PARENT_EMAIL, text(support, R.id.et_email_support));
        assertEquals("5512345604", text(support, R.id.et_mobile_support));
        // When the screen is opened from the drawer, the email cannot be edited.
        assertFalse(support.findViewById(R.id.et_email_support).isFocusable());
        int before = stored("support_mails").size();
        // Submitting with the issue fields empty must show this message, keep the screen open and
        // send nothing.
        support.findViewById(R.id.btn_submit_support).performClick();
        assertEquals(support.getString(R.string.please_specify_your_issue), ShadowToast.getTextOfLatestToast());
        assertFalse(support.isFinishing());
        assertEquals(before, stored("support_mails").size());
    }

    @Test
    public void supportShowsTheDetailsErrorMessage() {
        // Stores only an access token in preferences, skipping the login screen.
        prefs().edit().putString("accessToken", login(PARENT_EMAIL, PARENT_PASSWORD).optString("api_token")).commit();
        // Gson builds a student row straight from JSON and Sugar saves it. The details request for
        // this student is expected to fail with the server's message.
        new Gson().fromJson("{\"first_name\":\"Nadie\",\"user_id\":\"999\"}", StudentLoginResponsePojo.class).save();
        // No interaction is needed, because the screen requests the student's details while it
        // starts.
        Robolectric.buildActivity(UserSupportActivity.class).setup();
        assertEquals("Usuario no encontrado", toast());
    }

    @Test
    public void tokenRefreshStoresThePushToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app().getPackageName());
        // Checks that the manifest routes the instance-id event to MyFirebaseInstanceIDService.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), app().getPackageManager().resolveService(event, 0).serviceInfo.name);
        // Robolectric does not run services by itself, so the service is created and started here
        // with the event.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token goes into two stores: the preferences read through prefs(), and the default
        // shared preferences, which also get sentTokenToServer. The test waits for both.
        waitFor(() -> token.equals(prefs().getString("tokenToServer", null)));
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app());
        waitFor(() -> defaults.getBoolean("sentTokenToServer", false));
        assertEquals(token, defaults.getString("tokenToServer", null));
        // The same token is also kept in Constants.GCM_REG_ID.
        assertEquals(token, Constants.GCM_REG_ID);
    }

    @Test
    public void loginScreenStartsThePushRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's onCreate started this service; Robolectric only records the start.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the recorded start by hand.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app());
        waitFor(() -> defaults.getBoolean("sentTokenToServer", false));
        // On this path the default preferences are expected to hold an empty token, unlike the
        // refresh path above.
        assertEquals("", defaults.getString("tokenToServer", null));
    }
}
