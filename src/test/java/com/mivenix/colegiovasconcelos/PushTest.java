/*
 * Tests hand a data map to the app's messaging service, as the push client does, and check the
 * single notification it posts and the intent that tapping it starts. There is one test per
 * notification_type, plus one for a missing or unknown type. Each test builds a fresh service,
 * calls onMessageReceived directly, and reads the posted notifications through Robolectric's
 * NotificationManager shadow. The content PendingIntent's saved intent tells which screen opens
 * and with which extras.
 */
package com.mivenix.colegiovasconcelos;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.mivenix.colegiovasconcelos.AfterLoginModules.AttendanceParentViewActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.DocumentsFolderActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.EventDetailsActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.Fragments.NotificationFragment;
import com.mivenix.colegiovasconcelos.AfterLoginModules.FormsListActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.AfterLoginModules.PhotoGridActivity;
import com.mivenix.colegiovasconcelos.FCM.MyFirebaseMessaginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the data map handed to the messaging service, as the push client does; the notification and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Reads arguments as key, value pairs: data("a", "1", "b", "2") gives {a=1, b=2}. A repeated
     * key keeps its last value, and an odd count throws on the final key.
     */
    private static Map<String, String> data(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Delivers the message, checks the one notification it posts, and returns the intent that tapping it starts. */
    private static Intent deliver(Map<String, String> data, String title, String text) {
        // create() runs the service's onCreate, as the system would before delivering a message.
        MyFirebaseMessaginService service = Robolectric.buildService(MyFirebaseMessaginService.class).create().get();
        // The message goes straight to onMessageReceived, bypassing the service's intent dispatch.
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification; a second one posted for the same message fails here.
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("my_channel_01", n.getChannelId());
        assertEquals(title, shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
        // The saved intent is what the system would start when the notification is tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the component class name, so an intent with no explicit component throws here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void messagingServiceIsDeclaredWithItsIntentFilter() {
        PackageManager pm = app().getPackageManager();
        // Resolves the messaging action within this package through the merged manifest; an
        // undeclared service leaves the list empty and get(0) throws.
        List<ResolveInfo> msg = pm.queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0);
        assertEquals(MyFirebaseMessaginService.class.getName(), msg.get(0).serviceInfo.name);
    }

    @Test
    public void eventOpensEventDetails() {
        Intent i = deliver(data("notification_type", "event", "title", "Reunión de padres", "notification_id", "11",
                "description", "Entrega de calificaciones", "start_date", "2026-12-18", "end_date", "2026-12-18",
                "start_time", "18:00:00", "end_time", "19:30:00", "location", "Salón de actos",
                "groups", "[{\"group_id\":\"1\",\"group_name\":\"1º A\"},{\"group_id\":\"4\",\"group_name\":\"Coro\"}]"),
                "Reunión de padres", "Entrega de calificaciones");
        assertOpens(EventDetailsActivity.class, i);
        assertTrue(i.getBooleanExtra("push", false));
        assertEquals("Reunión de padres", i.getStringExtra("title"));
        assertEquals("Entrega de calificaciones", i.getStringExtra("desc"));
        assertEquals("2026-12-18", i.getStringExtra("start_date"));
        assertEquals("18:00:00", i.getStringExtra("start_time"));
        assertEquals("19:30:00", i.getStringExtra("end_time"));
        assertEquals("Salón de actos", i.getStringExtra("location"));
        // The groups JSON string becomes a list of group names in array order.
        assertEquals(Arrays.asList("1º A", "Coro"), i.getStringArrayListExtra("groups"));
    }

    @Test
    public void messageOpensHomeOnItsSection() {
        Intent i = deliver(data("notification_type", "message", "title", "Uniforme", "description", "El lunes de gala",
                "notification_id", "62"), "Uniforme", "El lunes de gala");
        assertOpens(HomeScreenActivity.class, i);
        // The home screen reads the type extra to decide which section to show.
        assertEquals("message", i.getStringExtra("type"));
        // Building the home screen needs a logged-in token in prefs, so one is stored first.
        prefs().edit().putString("accessToken", login(PARENT_EMAIL, PARENT_PASSWORD).optString("api_token")).commit();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, i).setup().get();
        // A message-type push lands on NotificationFragment in the container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationFragment);
    }

    @Test
    public void documentOpensItsFolder() {
        Intent i = deliver(data("notification_type", "document", "title", "Circular 03", "notification_id", "305",
                "description", "{\"desc\":\"Nuevo horario\",\"document_folder_id\":\"31\"}"), "Circular 03", "Nuevo horario");
        assertOpens(DocumentsFolderActivity.class, i);
        assertTrue(i.getBooleanExtra("push", false));
        assertEquals("31", i.getStringExtra("folder_id"));
    }

    @Test
    public void albumOpensPhotoGrid() {
        // With no description, the notification text is empty.
        Intent i = deliver(data("notification_type", "album", "title", "Festival", "notification_id", "21", "album_id", "21"),
                "Festival", "");
        assertOpens(PhotoGridActivity.class, i);
        assertTrue(i.getBooleanExtra("push", false));
        // album_id arrives as the string 21 and is put on the intent as an int.
        assertEquals(21, i.getIntExtra("album_id", 0));
    }

    @Test
    public void attendanceOpensParentView() {
        Intent i = deliver(data("notification_type", "attendance", "title", "Asistencia", "description", "Ana faltó hoy",
                "user_id", "101", "status", "absent"), "Asistencia", "Ana faltó hoy");
        assertOpens(AttendanceParentViewActivity.class, i);
        // Attendance passes user_id and status through as strings.
        assertEquals("101", i.getStringExtra("user_id"));
        assertEquals("absent", i.getStringExtra("status"));
    }

    @Test
    public void eformOpensFormsList() {
        Intent i = deliver(data("notification_type", "eform", "title", "Nuevo formulario", "description", "Autorización de salida"),
                "Nuevo formulario", "Autorización de salida");
        assertOpens(FormsListActivity.class, i);
        assertTrue(i.getBooleanExtra("push", false));
    }

    @Test
    public void missingOrUnknownTypePostsNothing() {
        MyFirebaseMessaginService service = Robolectric.buildService(MyFirebaseMessaginService.class).create().get();
        // One message has no notification_type and the other an unknown one; neither posts
        // anything.
        service.onMessageReceived(new RemoteMessage(data("title", "Aviso")));
        service.onMessageReceived(new RemoteMessage(data("notification_type", "news", "title", "Aviso", "description", "Mañana no hay clases")));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
