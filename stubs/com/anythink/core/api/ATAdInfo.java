// Stand-in for TopOn's impression info. The ads come from the stand-in itself (network firm id 0), for
// the placement they were loaded for, each earning one plain revenue figure in USD.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Fixed here; TopOn reports each impression's revenue.
     */
    public Double getPublisherRevenue() {
        return 0.001;
    }

    public String getEcpmPrecision() {
        return "exact";
    }

    public String getCurrency() {
        return "USD";
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }
}
