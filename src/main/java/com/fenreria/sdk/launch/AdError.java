/*
 * Holds an immutable error code and message.
 */
package com.fenreria.sdk.launch;

/**
 * An error code with its message.
 */
public class AdError {
    private final int errorCode;
    private final String message;

    public AdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints the runtime class's simple name, for example AdError(3, timeout); a subclass
        // prints its own name.
        return getClass().getSimpleName() + "(" + errorCode + ", " + message + ")";
    }
}
