// Stand-in for com.amazonaws.Protocol: the scheme a client talks to its endpoint with.
package com.amazonaws;

public enum Protocol {
    HTTP("http"), HTTPS("https");

    private final String scheme;

    Protocol(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return scheme;
    }
}
