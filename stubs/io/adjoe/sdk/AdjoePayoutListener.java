// Stand-in for Adjoe's payout listener.
package io.adjoe.sdk;

public interface AdjoePayoutListener {
    void onPayoutExecuted(int coins);

    void onPayoutError(AdjoePayoutError error);
}
