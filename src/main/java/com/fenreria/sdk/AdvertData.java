/*
 * Holds one ad response item as Gson maps it from JSON keys, and carries it between Android
 * components as a Parcelable. Gson fills the annotated fields after the no-argument constructors
 * run. The Parcel constructor and writeToParcel mirror each other field by field, and the nested
 * AdImpTracker, AdConfig, AppExt and EntryStat types write themselves through their own CREATORs.
 * Two fields are not plain Parcel values: extra travels as its JSON text, and the transient
 * adObject is written through AdObject.toJson and rebuilt by AdObject.parse using the already-read
 * styleId.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Getters hand out the stored arrays and JsonObject references themselves, so a change made
 * through a returned value shows in this instance and in what it later writes to a Parcel.
 */
public class AdvertData implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance from the data writeToParcel produced,
     * and newArray when a whole AdvertData array is read; the field must keep the name CREATOR to
     * be found.
     */
    public static final Creator<AdvertData> CREATOR = new Creator<AdvertData>() {
        @Override
        public AdvertData createFromParcel(Parcel in) {
            return new AdvertData(in);
        }

        @Override
        public AdvertData[] newArray(int size) {
            return new AdvertData[size];
        }
    };
    @SerializedName("impid")
    String impId;
    @SerializedName("styleid")
    String styleId;
    @SerializedName("type")
    String type;
    @SerializedName("order_id")
    String orderId;
    @SerializedName("sid")
    String sid;
    @SerializedName("crid")
    String crid;
    @SerializedName("click_id")
    String clickId;
    @SerializedName("source")
    String source;
    @SerializedName("bill_type")
    String billType;
    /**
     * An absent key leaves 0 here, because Gson only assigns keys present in the JSON.
     */
    @SerializedName("landing_page_version")
    long landingPageVersion;
    /**
     * Kept as a raw Gson tree so arbitrary keys survive; it crosses a Parcel as a string and is
     * parsed back with a new Gson instance.
     */
    @SerializedName("extra")
    JsonObject extra;
    /**
     * writeTypedArray and writeStringArray record null separately from empty, so a null array
     * comes back as null rather than as a zero-length array.
     */
    @SerializedName("imptrackers")
    AdImpTracker[] impTrackers;
    @SerializedName("clicktrackers")
    String[] clickTrackers;
    @SerializedName("config")
    AdConfig config;
    @SerializedName("app_ext")
    AppExt appExt;
    @SerializedName("entry_stat")
    EntryStat entryStat;
    /**
     * With Gson's default settings a transient field is neither read from nor written to JSON, so
     * this is filled by setAdObject or restored from a Parcel.
     */
    transient AdObject adObject;

    public AdvertData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a Parcel carries no field names, so adding,
     * removing or reordering a value in one method without the other shifts every later read.
     * styleId must stay ahead of the final step, which passes it to AdObject.parse.
     */
    protected AdvertData(Parcel in) {
        this.impId = in.readString();
        this.styleId = in.readString();
        this.type = in.readString();
        this.orderId = in.readString();
        this.sid = in.readString();
        this.crid = in.readString();
        this.clickId = in.readString();
        this.source = in.readString();
        this.billType = in.readString();
        this.landingPageVersion = in.readLong();
        // A null string means extra was absent when written; skipping the parse then leaves the
        // field null.
        String extraStr = in.readString();
        if (extraStr != null) {
            this.extra = new GsonBuilder().create().fromJson(extraStr, JsonObject.class);
        }
        this.impTrackers = in.createTypedArray(AdImpTracker.CREATOR);
        this.clickTrackers = in.createStringArray();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be
        // resolved; a null written by writeParcelable comes back as null.
        this.config = in.readParcelable(AdConfig.class.getClassLoader());
        this.appExt = in.readParcelable(AppExt.class.getClassLoader());
        this.entryStat = in.readParcelable(EntryStat.class.getClassLoader());
        // Null here mirrors the null written for an unset adObject and leaves the field null.
        String adObjectJson = in.readString();
        if (adObjectJson != null) {
            this.adObject = AdObject.parse(adObjectJson, this.styleId);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.impId);
        dest.writeString(this.styleId);
        dest.writeString(this.type);
        dest.writeString(this.orderId);
        dest.writeString(this.sid);
        dest.writeString(this.crid);
        dest.writeString(this.clickId);
        dest.writeString(this.source);
        dest.writeString(this.billType);
        dest.writeLong(this.landingPageVersion);
        // JsonObject is not Parcelable, so extra goes out as its JSON text; for example {"k":1} is
        // written as that string and parsed back into an equal tree.
        dest.writeString(this.extra != null ? this.extra.toString() : null);
        dest.writeTypedArray(this.impTrackers, flags);
        dest.writeStringArray(this.clickTrackers);
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.appExt, flags);
        dest.writeParcelable(this.entryStat, flags);
        // Exactly one string slot is always written, null when there is no adObject, so the
        // reader's final readString stays aligned.
        if (this.adObject != null)
            dest.writeString(AdObject.toJson(this.adObject));
        else
            dest.writeString(null);
    }

    /**
     * Zero tells Android that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return source;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getType() {
        return type;
    }

    public boolean isValid() {
        return true;
    }

    public AdObject getAdObject() {
        return adObject;
    }

    public void setAdObject(AdObject adObject) {
        this.adObject = adObject;
    }

    public AppExt getAppExt() {
        return appExt;
    }

    public String getBillType() {
        return billType;
    }

    public String getClickId() {
        return clickId;
    }

    public String[] getClickTrackers() {
        return clickTrackers;
    }

    public AdConfig getConfig() {
        return config;
    }

    public String getCrid() {
        return crid;
    }

    public EntryStat getEntryStat() {
        return entryStat;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public String getImpId() {
        return impId;
    }

    public AdImpTracker[] getImpTrackers() {
        return impTrackers;
    }

    /**
     * Arrays go through Arrays.deepToString so their elements print instead of array identities,
     * and a null array prints as null; config and appExt have no toString of their own and print
     * as class name and hash.
     */
    @Override
    public String toString() {
        return "AdvertData(impid=" + this.getImpId() + ", styleId=" + this.getStyleId() + ", type=" + this.getType() + ", orderId=" + this.getOrderId() + ", sid=" + this.getSid() + ", crid=" + this.getCrid() + ", clickId=" + this.getClickId() + ", source=" + this.getSource() + ", billType=" + this.getBillType() + ", landingPageVersion=" + this.getLandingPageVersion() + ", extra=" + this.getExtra() + ", imptrackers=" + Arrays.deepToString(this.getImpTrackers()) + ", clickTrackers=" + Arrays.deepToString(this.getClickTrackers()) + ", config=" + this.getConfig() + ", appExt=" + this.getAppExt() + ", entryStat=" + this.getEntryStat() + ", adObject=" + this.getAdObject() + ")";
    }

    public long getLandingPageVersion() {
        return landingPageVersion;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Parceled as float, int, int, then the URL array, and both the constructor and writeToParcel
     * must keep that order.
     */
    public static class AdImpTracker implements Parcelable {
        public static final Creator<AdImpTracker> CREATOR = new Creator<AdImpTracker>() {
            @Override
            public AdImpTracker createFromParcel(Parcel in) {
                return new AdImpTracker(in);
            }

            @Override
            public AdImpTracker[] newArray(int size) {
                return new AdImpTracker[size];
            }
        };
        @SerializedName("imp_min_rate")
        private float impMinRate;
        @SerializedName("imp_min_time")
        private int impMinTime;
        @SerializedName("imp_dup_time")
        private int impDupTime;
        @SerializedName("urls")
        private String[] urls;

        public AdImpTracker() {
        }

        protected AdImpTracker(Parcel in) {
            this.impMinRate = in.readFloat();
            this.impMinTime = in.readInt();
            this.impDupTime = in.readInt();
            this.urls = in.createStringArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.impMinRate);
            dest.writeInt(this.impMinTime);
            dest.writeInt(this.impDupTime);
            dest.writeStringArray(this.urls);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * 广告重复上报时间
         */
        public int getImpDupTime() {
            return impDupTime;
        }

        /**
         * 广告上报的最小可见比例
         */
        public float getImpMinRate() {
            return impMinRate;
        }

        /**
         * 广告上报的最小可见时间
         */
        public int getImpMinTime() {
            return impMinTime;
        }

        public String[] getUrls() {
            return urls;
        }

        @Override
        public String toString() {
            return "AdvertData.AdImpTracker(impMinRate=" + this.getImpMinRate() + ", impMinTime=" + this.getImpMinTime() + ", impDupTime=" + this.getImpDupTime() + ", urls=" + Arrays.deepToString(this.getUrls()) + ")";
        }
    }

    /**
     * Carries only showTime, parceled as one int; it is 0 when the JSON lacks show_time.
     */
    public static class AdConfig implements Parcelable {
        public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
            @Override
            public AdConfig createFromParcel(Parcel in) {
                return new AdConfig(in);
            }

            @Override
            public AdConfig[] newArray(int size) {
                return new AdConfig[size];
            }
        };
        @SerializedName("show_time")
        private int showTime;

        public AdConfig() {
        }

        protected AdConfig(Parcel in) {
            this.showTime = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.showTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Three strings written and read in the order bundle, appName, icon.
     */
    public static class AppExt implements Parcelable {
        public static final Creator<AppExt> CREATOR = new Creator<AppExt>() {
            @Override
            public AppExt createFromParcel(Parcel in) {
                return new AppExt(in);
            }

            @Override
            public AppExt[] newArray(int size) {
                return new AppExt[size];
            }
        };
        @SerializedName("bundle")
        private String bundle;
        @SerializedName("app_name")
        private String appName;
        @SerializedName("icon")
        private String icon;

        public AppExt() {
        }

        protected AppExt(Parcel in) {
            this.bundle = in.readString();
            this.appName = in.readString();
            this.icon = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.bundle);
            dest.writeString(this.appName);
            dest.writeString(this.icon);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Unlike the other nested types it can change after parsing through setEntryPlay, and the
     * changed value is what later gets parceled and printed.
     */
    public static class EntryStat implements Parcelable {
        public static final Creator<EntryStat> CREATOR = new Creator<EntryStat>() {
            @Override
            public EntryStat createFromParcel(Parcel in) {
                return new EntryStat(in);
            }

            @Override
            public EntryStat[] newArray(int size) {
                return new EntryStat[size];
            }
        };
        @SerializedName("entry_play")
        private String entryPlay;

        public EntryStat() {
        }

        protected EntryStat(Parcel in) {
            this.entryPlay = in.readString();
        }

        public String getEntryPlay() {
            return entryPlay;
        }

        public void setEntryPlay(String entryPlay) {
            this.entryPlay = entryPlay;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.entryPlay);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "AdvertData.EntryStat(entryPlay=" + this.getEntryPlay() + ")";
        }
    }
}
