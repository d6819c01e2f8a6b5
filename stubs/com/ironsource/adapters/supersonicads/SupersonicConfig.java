// Stand-in for IronSource's SupersonicConfig (offerwall settings): keeps the offerwall's custom params.
package com.ironsource.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();
    private final Map<String, String> offerwallCustomParams = new HashMap<>();

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setOfferwallCustomParams(Map<String, String> params) {
        offerwallCustomParams.clear();
        offerwallCustomParams.putAll(params);
    }

    /**
     * This map is only read for a log line when the offerwall opens.
     */
    public Map<String, String> getOfferwallCustomParams() {
        return offerwallCustomParams;
    }
}
