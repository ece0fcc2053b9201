// Stand-in for com.amazonaws.services.s3.model.PutObjectRequest: a file to store under bucket/key.
package com.amazonaws.services.s3.model;

import java.io.File;

/**
 * Keeps only bucket, key, file and ACL; the SDK class also carries object metadata.
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final File file;
    private CannedAccessControlList cannedAcl;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public PutObjectRequest withCannedAcl(CannedAccessControlList cannedAcl) {
        this.cannedAcl = cannedAcl;
        return this;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public CannedAccessControlList getCannedAcl() {
        return cannedAcl;
    }
}
