// Stand-in for com.google.firebase.iid.FirebaseInstanceId: getToken() gives this install's token,
// the one InstanceID keeps.
package com.google.firebase.iid;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The application is found as Firebase's own init provider would have it. */
    public static FirebaseInstanceId getInstance() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) throw new IllegalStateException("No application");
            return new FirebaseInstanceId(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers at once with the stored UUID; the library's getToken may give null until a token has
     * been fetched.
     */
    public String getToken() {
        try {
            return InstanceID.getInstance(context).getToken(null, "FCM", null);
        } catch (IOException e) {
            return null;
        }
    }
}
