/*
 * Drives the launcher screen under Robolectric in three cases (no stored token, a token from
 * login(), and inside offline()) and checks which activity it starts next. Each intent taken from
 * the splash with nextStarted() is then used to build that next activity, so the next screen
 * starts as the app would start it. The colour checks read their expected values live from
 * /user/color, so they follow whatever the backend holds.
 */
package com.mivenix.colegiovasconcelos;

import android.content.Intent;

import com.mivenix.colegiovasconcelos.AfterLoginModules.HomeScreenActivity;
import com.mivenix.colegiovasconcelos.Registration.MainActivity;
import com.mivenix.colegiovasconcelos.Registration.SpalshScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher fetches the colours and opens the login screen, or home with a stored token. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {


    @Test
    public void withoutTokenOpensLogin() {
        SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class).setup().get();
        screenshot(splash, "splash");
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the first element of the data array is used; an empty array gives null here, and
        // the test then throws on the next line.
        JSONObject colors = http("GET", "/user/color", null, null).optJSONArray("data").optJSONObject(0);
        assertEquals(colors.optString("android_primary_color"), prefs().getString("primary_color", null));
        assertEquals(colors.optString("android_secondary_color"), prefs().getString("secondary_color", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling the main looper runs the work posted during setup before the views are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.btn_login));
        assertNotNull(main.findViewById(R.id.et_login_email_or_number));
        screenshot(main, "login");
    }

    @Test
    public void withTokenOpensHome() {
        // The token is committed before the splash is built, so it is already in preferences when
        // setup() runs the lifecycle; commit() writes it at once.
        prefs().edit().putString("accessToken", login(PARENT_EMAIL, PARENT_PASSWORD).optString("api_token")).commit();
        SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screenshot(home, "home");
    }

    @Test
    public void backendDownShowsErrorAndGoesOn() {
        offline(() -> {
            SpalshScreenActivity splash = Robolectric.buildActivity(SpalshScreenActivity.class).setup().get();
            // The toast may not exist yet when setup() returns, so the test waits for one before
            // reading its text.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(splash.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
            // Even after the error, the splash is expected to go on to the login screen.
            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        });
    }
}
