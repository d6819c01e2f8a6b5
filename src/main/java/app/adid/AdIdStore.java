package app.adid;

/**
 * Holds the advertising id and the limit-ad-tracking flag that AdvertisingIdTask found. A null id
 * means none could be had, so callers fall back to the Android ID.
 */
public final class AdIdStore {
    /**
     * Volatile so that a value set on the task's thread is seen by readers on any other thread.
     */
    private static volatile String adId;
    private static volatile boolean limitAdTracking;

    private AdIdStore() {
    }

    public static String getAdId() {
        return adId;
    }

    public static void setAdId(String id) {
        adId = id;
    }

    public static boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public static void setLimitAdTracking(boolean limit) {
        limitAdTracking = limit;
    }
}
