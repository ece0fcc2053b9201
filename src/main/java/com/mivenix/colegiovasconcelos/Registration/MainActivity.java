/*
 * Entry screen of the app: it starts the push registration service and shows the login form inside
 * R.id.login_container. All of the login work lives in LoginFragment.
 */
package com.mivenix.colegiovasconcelos.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivenix.colegiovasconcelos.FCM.RegistrationIntentService;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Registration.Fragments.LoginFragment;

/**
 * Login screen: hosts LoginFragment, which finishes this activity after a successful login, and
 * starts the push registration service (RegistrationIntentService).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs on every creation, including re-creation after a configuration change, so the
        // registration service is started again each time.
        startService(new Intent(this, RegistrationIntentService.class));

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, new LoginFragment())
                    .commit();
        }
    }
}
