// Plain stand-in for the Hydra VPN SDK's error type.
package com.anchorfree.hydrasdk.exceptions;

public class HydraException extends Exception {

    private static final long serialVersionUID = 1L;

    public HydraException(String message) {
        super(message);
    }
}
