// Stand-in for net.gotev.uploadservice.UploadStatusDelegate (3.x): an upload's events, on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

/**
 * MultipartUploadRequest here never calls onCancelled, as it offers no way to cancel.
 */
public interface UploadStatusDelegate {

    void onProgress(Context context, UploadInfo uploadInfo);

    void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

    void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(Context context, UploadInfo uploadInfo);
}
