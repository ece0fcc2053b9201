/*
 * Records the token field as the app's registration token and then announces completion.
 * onHandleIntent starts a thread that copies the token into Constants.GCM_REG_ID and into the
 * default preferences under "tokenToServer". It marks "sentTokenToServer" true, or false if
 * anything throws, and always sends the local "registrationComplete" broadcast.
 */
package com.mivenix.colegiovasconcelos.FCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.mivenix.colegiovasconcelos.Utils.Constants;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    String token = "";
    private static final String[] TOPICS = {"global"};
    SharedPreferences sharedPreferences;

    public RegistrationIntentService() {

        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        System.out.println("On handle Intent called");
        // The work runs on a separate thread, so onHandleIntent returns before the preferences are
        // written and the broadcast is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Constants.GCM_REG_ID = token;

                    System.out.println("gcm token is "+Constants.GCM_REG_ID);
                    sharedPreferences.edit()
                            .putString("tokenToServer", token)
                            .apply();
                    sharedPreferences.edit()
                            .putBoolean("sentTokenToServer", true)
                            .apply();

                } catch (Exception e) {
                    System.out.println("exc: "+e);
                    sharedPreferences.edit()
                            .putBoolean("sentTokenToServer", false)
                            .apply();

                }

                // Notify UI that registration has completed.
                Intent registrationComplete = new Intent("registrationComplete");
                // Listeners get this broadcast on both paths and must read sentTokenToServer to
                // learn the outcome.
                LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);

            }
        }).start();

    }

}
