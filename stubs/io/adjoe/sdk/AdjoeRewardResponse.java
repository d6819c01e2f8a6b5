// Stand-in for Adjoe's reward totals: coins earned, available for payout, already paid out.
package io.adjoe.sdk;

public class AdjoeRewardResponse {
    private final int reward;
    private final int availablePayoutCoins;
    private final int alreadySpentCoins;

    AdjoeRewardResponse(int reward, int availablePayoutCoins, int alreadySpentCoins) {
        this.reward = reward;
        this.availablePayoutCoins = availablePayoutCoins;
        this.alreadySpentCoins = alreadySpentCoins;
    }

    public int getReward() {
        return reward;
    }

    public int getAvailablePayoutCoins() {
        return availablePayoutCoins;
    }

    public int getAlreadySpentCoins() {
        return alreadySpentCoins;
    }
}
