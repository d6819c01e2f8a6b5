// Stand-in for Adjoe's exception for calls made before a successful init.
package io.adjoe.sdk;

public class AdjoeNotInitializedException extends AdjoeException {
    AdjoeNotInitializedException(String message) {
        super(message);
    }
}
