// Stand-in for Adjoe's exception.
package io.adjoe.sdk;

public class AdjoeException extends Exception {
    AdjoeException(String message) {
        super(message);
    }
}
