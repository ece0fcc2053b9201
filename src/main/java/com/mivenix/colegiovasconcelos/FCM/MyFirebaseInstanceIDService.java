/*
 * Keeps the device's push registration stored whenever Firebase reports a new token.
 * onTokenRefresh saves the Firebase token in the default preferences. sendRegistrationToServer
 * then starts a thread that fetches a GCM token for the app's sender ID and records whether that
 * worked. The default preferences end up holding the Firebase token under "tokenToServer", while
 * the "colegiovasconcelos" preferences hold the GCM token under the same key. When the thread
 * finishes, the local "registrationComplete" broadcast is sent, whether or not the fetch
 * succeeded.
 */
package com.mivenix.colegiovasconcelos.FCM;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivenix.colegiovasconcelos.R;
import com.mivenix.colegiovasconcelos.Utils.Constants;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {

        String tok = FirebaseInstanceId.getInstance().getToken();

        Log.w("notifications", "token refreshed");

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        sharedPreferences.edit()
                .putString("tokenToServer", tok)
                .apply();

        sendRegistrationToServer(tok);
    }

    private void sendRegistrationToServer(final String token) {
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(MyFirebaseInstanceIDService.this);
        // InstanceID is obtained on the calling thread, but its getToken is a blocking call, so it
        // runs inside the new thread below.
        final InstanceID instanceID = InstanceID.getInstance(this);
        System.out.println("On handle Intent called");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // If this throws, all the writes below are skipped and sentTokenToServer is
                    // set to false instead.
                    Constants.GCM_REG_ID = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
                    editor = sharedPreferences.edit();
                    System.out.println("gcm token received");
                    sharedPreferences.edit()
                            .putString("tokenToServer", token)
                            .apply();
                    sharedPreferences.edit()
                            .putBoolean("sentTokenToServer", true)
                            .apply();
                    // commit writes synchronously, which is acceptable here because this code runs
                    // off the main thread.
                    editor = getSharedPreferences("colegiovasconcelos", MODE_PRIVATE).edit();
                    editor.putString("tokenToServer", Constants.GCM_REG_ID);
                    editor.commit();

                } catch (Exception e) {
                    System.out.println("exc: "+e);
                    sharedPreferences.edit()
                            .putBoolean("sentTokenToServer", false)
                            .apply();

                }

                // Notify UI that registration has completed.
                Intent registrationComplete = new Intent("registrationComplete");
                // The broadcast is sent on both the success and the failure path, so a listener
                // must read sentTokenToServer to learn which one happened.
                LocalBroadcastManager.getInstance(MyFirebaseInstanceIDService.this).sendBroadcast(registrationComplete);

            }
        }).start();
    }
}
