// Stand-in for com.guardanis.sigcap.NoSignatureException: saving was asked with nothing drawn.
package com.guardanis.sigcap;

public class NoSignatureException extends Exception {

    public NoSignatureException(String message) {
        super(message);
    }
}
