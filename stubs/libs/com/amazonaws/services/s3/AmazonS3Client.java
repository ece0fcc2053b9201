// Stand-in for com.amazonaws.services.s3.AmazonS3Client: putObject POSTs the file (raw body) to
// <api.base.url>/s3/<bucket>/<key>, the backend stand-in's store, which serves it back at that
// path with GET. Without api.base.url it goes to <protocol>://<endpoint>/<key> as the code gives it.
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AmazonS3Client implements AmazonS3 {

    private final ClientConfiguration configuration;
    private String endpoint;

    /**
     * The credentials provider is ignored, so requests are not signed as the SDK signs them.
     */
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setRegion(Region region) {
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void putObject(PutObjectRequest request) {
        String base = System.getProperty("api.base.url");
        String url = base != null && !base.isEmpty()
                ? base.replaceAll("/+$", "") + "/s3/" + request.getBucketName() + "/" + request.getKey()
                : configuration.getProtocol() + "://" + endpoint.replaceAll("/+$", "") + "/" + request.getKey();
        IOException failure = null;
        for (int attempt = 0; attempt <= configuration.getMaxErrorRetry(); attempt++) {
            try {
                upload(url, request);
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        // Fails with IllegalStateException here; the SDK throws AmazonClientException or
        // AmazonServiceException.
        throw new IllegalStateException("Unable to upload " + request.getKey() + " to " + url, failure);
    }

    private void upload(String url, PutObjectRequest request) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(configuration.getConnectionTimeout());
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            String type = URLConnection.guessContentTypeFromName(request.getFile().getName());
            c.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            if (request.getCannedAcl() != null) c.setRequestProperty("x-amz-acl", request.getCannedAcl().toString());
            c.setFixedLengthStreamingMode(request.getFile().length());
            try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = c.getOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException("Server answered " + code);
        } finally {
            c.disconnect();
        }
    }
}
