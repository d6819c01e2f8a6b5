/*
 * Describes the SDK settings that Gson maps from a JSON document: API host, publisher identity,
 * per-ad-type feature settings, a logging endpoint and lists of slot ids grouped by ad style.
 * Fields absent from the JSON stay null or 0, and no setters are exposed. Style-dependent settings
 * stay as a raw JsonObject that AdPlacement reads on demand, returning a fixed fallback when a
 * level is missing. StyleWids answers whether a slot id appears in one of its lists.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SdkConfig {

    @SerializedName("publisherName")
    private String publisherName;
    @SerializedName("apiHost")
    private String apiHost;
    @SerializedName("uid")
    private String uid;
    @SerializedName("feature_config")
    private FeatureConfig featureConfig;
    @SerializedName("easyLogInfo")
    private UrlConfig easyLogInfo;
    /**
     * An absent key leaves 0, because Gson only assigns keys present in the JSON.
     */
    @SerializedName("interstitial_skip_time")
    private int interstitialSkipTime;
    /**
     * Kept as a JsonElement so an object, array or primitive is accepted without a mapping class.
     */
    @SerializedName("publisher_flag")
    private JsonElement publisherFlag;
    @SerializedName("styleWids")
    private StyleWids styleWids;

    public String getApiHost() {
        return apiHost;
    }

    public UrlConfig getEasyLogInfo() {
        return easyLogInfo;
    }

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    public int getInterstitialSkipTime() {
        return interstitialSkipTime;
    }

    public JsonElement getPublisherFlag() {
        return publisherFlag;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public StyleWids getStyleWids() {
        return styleWids;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Reward video and interstitial share the AdPlacement shape, while the splash entry has its
     * own type.
     */
    public static class FeatureConfig {

        @SerializedName("splash_ad")
        private SplashAd splashAd;
        @SerializedName("reward_video")
        private AdPlacement rewardVideo;
        @SerializedName("interstitial")
        private AdPlacement interstitial;

        public AdPlacement getInterstitial() {
            return interstitial;
        }

        public AdPlacement getRewardVideo() {
            return rewardVideo;
        }

        public static class SplashAd {
            @SerializedName("skip_ad_interval")
            private int skipAdInterval;
        }

        /**
         * Splits placement settings into a typed general part and a styles object keyed by style
         * name, whose entries are only read when a getter below asks for one style.
         */
        public static class AdPlacement {

            @SerializedName("styles")
            private JsonObject styles;
            @SerializedName("general")
            private GeneralConfig general;

            public GeneralConfig getGeneral() {
                return general;
            }

            public String[] getClickAreas(String style) {
                if (styles == null) {
                    return null;
                }
                // Looked up per style name. Each style-based getter here checks both the result of
                // this lookup and styleTmp.isJsonObject() before reading fields, and falls back to its
                // default otherwise.
                JsonElement styleTmp = styles.get(style);
                if (styleTmp != null && styleTmp.isJsonObject()) {
                    return JsonUtils.getStringArray(styleTmp.getAsJsonObject(), "click_areas");
                }
                return null;
            }

            /**
             * -1 marks "no configured time" at every level: with styles
             * {"a":{"close_icon_show_time":3}}, style "a" reaches JsonUtils.getInt with fallback
             * -1, while style "b" finds no entry and returns -1 directly.
             */
            public int getCloseIconShowTime(String style) {
                if (styles == null) {
                    return -1;
                }
                JsonElement styleTmp = styles.get(style);
                if (styleTmp != null && styleTmp.isJsonObject()) {
                    return JsonUtils.getInt(styleTmp.getAsJsonObject(), "close_icon_show_time", -1);
                }
                return -1;
            }

            public JsonObject getStyles() {
                return styles;
            }

            /**
             * Goes one level deeper than the other getters, because the position string sits
             * inside the style's last_overlay_ad object, so a style without that object yields
             * null just as a missing style does.
             */
            public String getLastOverlayPosition(String style) {
                if (styles == null) {
                    return null;
                }
                JsonElement styleTmp = styles.get(style);
                if (styleTmp != null && styleTmp.isJsonObject()) {
                    JsonObject overlay = JsonUtils.getObject(styleTmp.getAsJsonObject(), "last_overlay_ad");
                    if (overlay == null) {
                        return null;
                    }
                    return JsonUtils.getString(overlay, "position", null);
                }
                return null;
            }

            /**
             * Defaults to clickable: a missing styles object, style entry or last_overlay_ad
             * object each return true, and the flag is only read from inside last_overlay_ad.
             */
            public boolean isPlayAreaClickable(String style) {
                if (styles == null) {
                    return true;
                }
                JsonElement styleTmp = styles.get(style);
                if (styleTmp != null && styleTmp.isJsonObject()) {
                    JsonObject overlay = JsonUtils.getObject(styleTmp.getAsJsonObject(), "last_overlay_ad");
                    if (overlay == null) {
                        return true;
                    }
                    return JsonUtils.getBoolean(overlay, "play_area_clickable", true);
                }
                return true;
            }

            public static class GeneralConfig {

                @SerializedName("neg_feedback")
                private NegFeedback negFeedback;

                public NegFeedback getNegFeedback() {
                    return negFeedback;
                }

                /**
                 * Both values are 0 when absent from the JSON, since they are primitives.
                 */
                public static class NegFeedback {
                    @SerializedName("close_times_threshold")
                    private int closeTimesThreshold;
                    @SerializedName("total_show_times")
                    private int totalShowTimes;

                    /**
                     * 设置总关闭次数超过多少次时，需要进行反馈
                     */
                    public int getCloseTimesThreshold() {
                        return closeTimesThreshold;
                    }

                    /**
                     * 设置广告最多展示次数
                     */
                    public int getTotalShowTimes() {
                        return totalShowTimes;
                    }
                }
            }

        }
    }

    /**
     * Lists that are absent from the JSON stay null, which contains treats as holding no ids.
     */
    public static class StyleWids {

        @SerializedName("nativeWids")
        private String[] nativeWids;
        @SerializedName("splashWids")
        private String[] splashWids;
        @SerializedName("bannerWids")
        private String[] bannerWids;
        @SerializedName("popupBannerWids")
        private String[] popupBannerWids;
        @SerializedName("interstitialWids")
        private String[] interstitialWids;
        @SerializedName("floatIconWids")
        private String[] floatIconWids;
        @SerializedName("rewardedVideoWids")
        private String[] rewardedVideoWids;
        @SerializedName("landingPageWids")
        private String[] landingPageWids;


        /**
         * Linear scan with TextUtils.equals, which compares by content and treats two nulls as
         * equal, so a null sid matches a null entry; for example ["a","b"] with "b" returns true
         * on the second item, and a null array returns false.
         */
        private static boolean contains(String array[], String sid) {
            if (array == null) {
                return false;
            }
            for (String item : array) {
                if (TextUtils.equals(item, sid)) {
                    return true;
                }
            }
            return false;
        }

        public String[] getBannerWids() {
            return bannerWids;
        }

        public String[] getFloatIconWids() {
            return floatIconWids;
        }

        public String[] getInterstitialWids() {
            return interstitialWids;
        }

        public String[] getLandingPageWids() {
            return landingPageWids;
        }

        public String[] getNativeWids() {
            return nativeWids;
        }


        public String[] getPopupBannerWids() {
            return popupBannerWids;
        }

        public String[] getRewardedVideoWids() {
            return rewardedVideoWids;
        }

        public String[] getSplashWids() {
            return splashWids;
        }

        /**
         * Each is...Wid check delegates to contains on a single list, so one sid can appear in
         * several lists and each check answers on its own.
         */
        public boolean isBannerWid(String sid) {
            return contains(bannerWids, sid);
        }

        public boolean isInterstitialWid(String sid) {
            return contains(interstitialWids, sid);
        }

        public boolean isNativeWid(String sid) {
            return contains(nativeWids, sid);
        }

        public boolean isRewardedVideoWid(String sid) {
            return contains(rewardedVideoWids, sid);
        }
    }

    /**
     * Holds the endpoint parts and credential strings read for easyLogInfo; it only stores them
     * and builds no URL itself.
     */
    public static class UrlConfig {

        @SerializedName("host")
        private String host;
        @SerializedName("scheme")
        private String scheme;
        @SerializedName("path")
        private String path;
        @SerializedName("key")
        private String key;
        @SerializedName("secret")
        private String secret;

        public String getHost() {
            return host;
        }

        public String getKey() {
            return key;
        }

        public String getPath() {
            return path;
        }

        public String getScheme() {
            return scheme;
        }

        public String getSecret() {
            return secret;
        }
    }

}
