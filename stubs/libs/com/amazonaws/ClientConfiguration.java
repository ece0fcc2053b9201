// Stand-in for com.amazonaws.ClientConfiguration: the scheme, timeout and retries AmazonS3Client uses.
package com.amazonaws;

public class ClientConfiguration {

    private Protocol protocol = Protocol.HTTPS;
    private int connectionTimeout = 15000;
    /**
     * The default here is no retries; in the SDK, the default leaves retries to its retry policy,
     * which does retry failed requests.
     */
    private int maxErrorRetry = 0;

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }
}
