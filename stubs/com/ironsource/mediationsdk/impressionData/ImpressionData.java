// Stand-in for IronSource's impression data: the revenue of one impression.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final Double revenue;

    public ImpressionData(double revenue) {
        this.revenue = revenue;
    }

    public Double getRevenue() {
        return revenue;
    }
}
