// Stand-in for net.gotev.uploadservice.UploadNotificationConfig: the per-state notification
// settings the callers set (this stand-in posts no notifications).
package net.gotev.uploadservice;

/**
 * Nothing reads these three configs, and the clear-on-action flag is dropped rather than applied
 * to each status as the library does.
 */
public class UploadNotificationConfig {

    private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig cancelled = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();

    public UploadNotificationConfig setClearOnActionForAllStatuses(boolean clearOnAction) {
        return this;
    }

    public UploadNotificationStatusConfig getCompleted() {
        return completed;
    }

    public UploadNotificationStatusConfig getCancelled() {
        return cancelled;
    }

    public UploadNotificationStatusConfig getError() {
        return error;
    }
}
