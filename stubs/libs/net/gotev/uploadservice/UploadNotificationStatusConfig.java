// Stand-in for net.gotev.uploadservice.UploadNotificationStatusConfig: the settings of one
// notification state (this stand-in posts no notifications).
package net.gotev.uploadservice;

/**
 * Only autoClear exists, and nothing reads it.
 */
public class UploadNotificationStatusConfig {

    public boolean autoClear = false;
}
