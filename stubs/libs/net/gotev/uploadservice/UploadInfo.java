// Stand-in for net.gotev.uploadservice.UploadInfo: names the upload an event is about.
package net.gotev.uploadservice;

public class UploadInfo {

    final String uploadId;

    UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }
}
