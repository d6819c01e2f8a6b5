// Stand-in for Adjoe's reward request error: the exception behind it.
package io.adjoe.sdk;

public class AdjoeRewardResponseError {
    private final Exception exception;

    AdjoeRewardResponseError(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
