/*
 * Event reporting the outcome of SDK initialization through success, status, message and response
 * fields, serialized by Gson under their annotated keys ("msg" for message). It returns the same
 * fixed category string as the rewarded video begin event.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class SdkInitResponse extends BaseEvent {
    @SerializedName("success")
    private boolean success;
    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String message;
    @SerializedName("response")
    private String response;

    public SdkInitResponse(final boolean success, final int status, final String message, final String response) {
        this.success = success;
        this.status = status;
        this.message = message;
        this.response = response;
    }

    @Override
    public String eventName() {
        return "sdkInitialization";
    }

    @Override
    public String eventCategory() {
        return "adflysdk_rewarded_video";
    }
}
