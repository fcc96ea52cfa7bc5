package com.fendatro.smartconnect;

/**
 * Thrown by the SDK's public calls when they cannot be carried out.
 */
public class SMCException extends Exception {

    public SMCException(String message) {
        super(message);
    }
}
