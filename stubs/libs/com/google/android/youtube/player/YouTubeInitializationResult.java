// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult: the error dialog
// is a plain dialog saying that no program can play the video.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /**
     * The request code is unused here; the library's dialog offers to install or update the
     * YouTube app.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("No hay ninguna aplicación instalada para reproducir este video.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
