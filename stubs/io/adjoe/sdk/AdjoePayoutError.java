// Stand-in for Adjoe's payout error: its reason (Adjoe.UNKNOWN, Adjoe.NOT_ENOUGH_COINS).
package io.adjoe.sdk;

public class AdjoePayoutError {
    private final int reason;

    AdjoePayoutError(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
