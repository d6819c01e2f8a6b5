/*
 * Carries video ad playback events to one VideoAd's listener through broadcasts sent only to this
 * app's package. The static send methods build one intent per event, tagged with the ad's session
 * id and video URL. Each registered receiver drops any broadcast whose session id or URL does not
 * match its own VideoAd, then forwards the event to that ad's current listener. A close event
 * clears the ad's showing state, notifies the listener and unregisters the receiver. A separate
 * static showing flag is shared by every instance.
 */
package com.fenreria.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.media.VideoAdInfo;

public class VideoAdEventReceiver extends BroadcastReceiver {
    private final Context context;
    private final VideoAd videoAd;
    /**
     * Guarded by receiverLock, so repeated register or unregister calls never register twice and
     * never unregister a receiver that is not registered.
     */
    private boolean registered = false;
    /**
     * Static, so every receiver instance shares one flag; it is read and written only through
     * isShowing and setShowing under showingLock.
     */
    private static boolean showing;
    private final Object receiverLock = new Object();
    private static final Object showingLock = new Object();

    public VideoAdEventReceiver(Context context, VideoAd videoAd) {
        this.context = context;
        this.videoAd = videoAd;
    }

    /**
     * Does nothing if already registered; otherwise listens for exactly the five actions that the
     * send methods broadcast.
     */
    public synchronized void register() {
        synchronized (receiverLock) {
            if (registered) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenreria.sdk.core.action_videoad_showed");
            filter.addAction("com.fenreria.sdk.core.action_videoad_show_error");
            filter.addAction("com.fenreria.sdk.core.action_videoad_show_completed");
            filter.addAction("com.fenreria.sdk.core.action_videoad_click");
            filter.addAction("com.fenreria.sdk.core.action_videoad_close");
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // to it; the send methods already target this app's package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            registered = true;
        }
    }

    /**
     * Returns early when not registered, so a second call, for example after a close event has
     * already unregistered it, has no effect.
     */
    public synchronized void unregister() {
        synchronized (receiverLock) {
            if (!registered) {
                return;
            }
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        String sessionId = intent.getStringExtra("com.fenreria.sdk.core.extra_sid");
        String videoUrl = intent.getStringExtra("com.fenreria.sdk.core.extra_url");

        // Both the session id and the URL must match this receiver's ad, so a broadcast meant for
        // another VideoAd, or one arriving before the ad has its data, is ignored.
        // TextUtils.equals treats two nulls as equal, so a missing sid extra matches an ad whose
        // sid is also null.
        AdvertData advertData = videoAd.getAdvertData();
        VideoAdInfo videoAdInfo = videoAd.getVideoAdInfo();
        if (advertData == null) {
            return;
        }
        if (videoAdInfo == null) {
            return;
        }
        if (!TextUtils.equals(sessionId, advertData.getSid())) {
            return;
        }
        if (!TextUtils.equals(videoUrl, videoAdInfo.getUrl())) {
            return;
        }

        if ("com.fenreria.sdk.core.action_videoad_showed".equals(action)) {
            final VideoAdEventListener adEventListener = videoAd.getEventListener();
            if (adEventListener != null) {
                adEventListener.onAdShowed(videoAd);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_show_error".equals(action)) {
            final VideoAdEventListener adEventListener = videoAd.getEventListener();
            // The error code defaults to 0 when the extra is missing. The VideoAd's showing flag
            // is cleared before the listener runs, so the listener already sees the ad as not
            // showing.
            int errorCode = intent.getIntExtra("com.fenreria.sdk.core.extra_error_code", 0);
            String errorMsg = intent.getStringExtra("com.fenreria.sdk.core.extra_error_msg");
            videoAd.setShowing(false);
            AdLoadError error = new AdLoadError(errorCode, errorMsg);
            if (adEventListener != null) {
                adEventListener.onAdShowError(videoAd, error);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_show_completed".equals(action)) {
            final VideoAdEventListener adEventListener = videoAd.getEventListener();
            if (adEventListener != null) {
                adEventListener.onAdShowCompleted(videoAd);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_click".equals(action)) {
            final VideoAdEventListener adEventListener = videoAd.getEventListener();
            if (adEventListener != null) {
                adEventListener.onAdClicked(videoAd);
            }
        } else if ("com.fenreria.sdk.core.action_videoad_close".equals(action)) {
            // Showing is cleared before the listener runs, and the receiver unregisters only
            // afterwards. From then on it hears nothing until register is called again.
            videoAd.setShowing(false);
            final VideoAdEventListener adEventListener = videoAd.getEventListener();
            if (adEventListener != null) {
                adEventListener.onAdClosed(videoAd);
            }
            unregister();
        }

    }

    /**
     * Broadcasts a close for the given ad and clears the static showing flag shared by all
     * receivers. advertData must be non-null because its sid is read.
     */
    public static void sendClose(Context context, AdvertData advertData, String videoUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_close");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.fenreria.sdk.core.extra_sid", advertData.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", videoUrl);
        context.sendBroadcast(intent);
        setShowing(false);
    }

    public static void sendShowCompleted(Context context, AdvertData advertData, String videoUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_show_completed");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.fenreria.sdk.core.extra_sid", advertData.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", videoUrl);
        context.sendBroadcast(intent);
    }

    public static void sendShowed(Context context, AdvertData advertData, String videoUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_showed");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.fenreria.sdk.core.extra_sid", advertData.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", videoUrl);
        context.sendBroadcast(intent);
    }

    /**
     * The code and message travel as extras, and onReceive rebuilds them into an AdLoadError for
     * the listener.
     */
    public static void sendShowError(Context context, AdvertData advertData, String videoUrl, int errorCode, String errorMsg) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_show_error");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.fenreria.sdk.core.extra_sid", advertData.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", videoUrl);
        intent.putExtra("com.fenreria.sdk.core.extra_error_code", errorCode);
        intent.putExtra("com.fenreria.sdk.core.extra_error_msg", errorMsg);
        context.sendBroadcast(intent);
    }

    public static void sendClick(Context context, AdvertData advertData, String videoUrl) {
        Intent intent = new Intent("com.fenreria.sdk.core.action_videoad_click");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.fenreria.sdk.core.extra_sid", advertData.getSid());
        intent.putExtra("com.fenreria.sdk.core.extra_url", videoUrl);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the static flag under showingLock. This flag is separate from each VideoAd's own
     * showing state, which onReceive sets.
     */
    public static boolean isShowing() {
        synchronized (showingLock) {
            return showing;
        }
    }

    public static void setShowing(boolean b) {
        synchronized (showingLock) {
            showing = b;
        }
    }
}
