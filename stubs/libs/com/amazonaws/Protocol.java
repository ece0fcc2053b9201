// Stand-in for com.amazonaws.Protocol: the scheme a client talks to its endpoint with.
package com.amazonaws;

public enum Protocol {
    /**
     * Only HTTPS here; the SDK's enum also has HTTP.
     */
    HTTPS;

    @Override
    public String toString() {
        return "https";
    }
}
