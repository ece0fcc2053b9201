// Stand-in for net.gotev.uploadservice.MultipartUploadRequest (3.x): sends the multipart/form-data
// POST itself on a background thread and reports to the delegate on the main thread. When the
// system property api.base.url is set, it replaces the URL's scheme and host (path and query kept).
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The builder methods fill the parameters, files and headers. startUpload then runs send on a new
 * thread, retrying only on IOException, up to maxRetries more times. Each attempt posts at most
 * one onProgress, and afterwards exactly one onCompleted for a 2xx answer or onError otherwise,
 * all on the main looper. onCancelled is never called.
 */
public class MultipartUploadRequest {

    private final Context context;
    private final String uploadId;
    private final URL url;
    private final List<String[]> parameters = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Charset charset = StandardCharsets.US_ASCII;
    private int maxRetries = 0;
    private UploadStatusDelegate delegate;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) throws MalformedURLException {
        this.context = context;
        this.uploadId = uploadId;
        String base = System.getProperty("api.base.url");
        URL given = new URL(serverUrl);
        this.url = base == null || base.isEmpty() ? given : new URL(base.replaceAll("/+$", "") + given.getFile());
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        return addFileToUpload(path, parameterName, new File(path).getName());
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName, String fileName) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException("Could not find file at path: " + path);
        files.add(new String[]{parameterName, path, fileName});
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value == null ? "" : value});
        return this;
    }

    /** Each value goes as its own part under the same name. */
    public MultipartUploadRequest addArrayParameter(String name, String... values) {
        for (String value : values) addParameter(name, value);
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public MultipartUploadRequest setUtf8Charset() {
        charset = StandardCharsets.UTF_8;
        return this;
    }

    /**
     * The config is ignored and no notification appears, whereas the library's UploadService shows
     * one for each upload state.
     */
    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public String startUpload() {
        final UploadInfo info = new UploadInfo();
        new Thread(() -> {
            ServerResponse response = null;
            Exception failure = null;
            // Retries follow at once, with no back-off wait between attempts like the library's
            // service uses.
            for (int attempt = 0; attempt <= maxRetries; attempt++) {
                try {
                    response = send(info);
                    failure = null;
                    break;
                } catch (IOException e) {
                    failure = e;
                }
            }
            final ServerResponse r = response;
            final Exception f = failure != null ? failure
                    : r.httpCode / 100 == 2 ? null : new IOException("Server answered " + r.httpCode);
            main.post(() -> {
                if (delegate == null) return;
                if (f == null) delegate.onCompleted(context, info, r);
                else delegate.onError(context, info, r, f);
            });
        }, "upload-" + uploadId).start();
        return uploadId;
    }

    private ServerResponse send(final UploadInfo info) throws IOException {
        String boundary = "-------UploadService" + System.nanoTime();
        // The whole body is built in memory before sending, while the library streams the files
        // from disk.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] p : parameters) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=" + charset.name() + "\r\n\r\n");
            body.write(p[1].getBytes(charset));
            write(body, "\r\n");
        }
        for (String[] f : files) {
            String type = URLConnection.guessContentTypeFromName(f[2]);
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"; filename=\"" + f[2] + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            copy(new FileInputStream(f[1]), body);
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");

        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (!h.getKey().equalsIgnoreCase("Content-Type")) c.setRequestProperty(h.getKey(), h.getValue());
            }
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setFixedLengthStreamingMode(body.size());
            // A single progress event comes before the body is written; the library reports bytes
            // sent repeatedly during the upload.
            main.post(() -> { if (delegate != null) delegate.onProgress(context, info); });
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            int code = c.getResponseCode();
            Map<String, String> responseHeaders = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) responseHeaders.put(h.getKey(), h.getValue().get(0));
            }
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) copy(in, answer);
            return new ServerResponse(code, answer.toByteArray(), responseHeaders);
        } finally {
            c.disconnect();
        }
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        try (InputStream in = from) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) to.write(buf, 0, n);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
