// Stand-in for net.gotev.uploadservice.ServerResponse: the server's status code, body and headers.
package net.gotev.uploadservice;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A null body becomes empty, and httpCode is a package-private field read directly, with no
 * getHttpCode getter as in the library.
 */
public class ServerResponse {

    final int httpCode;
    private final byte[] body;
    private final Map<String, String> headers;

    public ServerResponse(int httpCode, byte[] body, Map<String, String> headers) {
        this.httpCode = httpCode;
        this.body = body != null ? body : new byte[0];
        this.headers = headers;
    }

    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "ServerResponse{httpCode=" + httpCode + ", headers=" + headers + ", body=" + getBodyAsString() + "}";
    }
}
