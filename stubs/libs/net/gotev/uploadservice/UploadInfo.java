// Stand-in for net.gotev.uploadservice.UploadInfo: the event's upload (the callers read nothing of it).
package net.gotev.uploadservice;

/**
 * Carries no data; the library's getters, such as getUploadId, are absent.
 */
public class UploadInfo {

    UploadInfo() {
    }
}
