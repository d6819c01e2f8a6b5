/*
 * Drives one rewarded-video ad unit through load, ready and show. loadAd starts a request through
 * the shared AdLoaderHub, or first waits for SDK initialization, and a 120-second timer bounds the
 * wait. loadCallback stores the loaded VideoAd, and showListener then follows its playback. show
 * fills the placement id into the ad's tracking data and launches a cache activity that plays the
 * locally cached video file. State lives in currentAd and loading, which every callback checks
 * before acting so that late or stale events are dropped. Listener calls and stat events go out
 * through the notify methods.
 */
package com.fenreria.sdk.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.AssetCache;
import com.fenreria.sdk.CacheStatEvent;
import com.fenreria.sdk.EventReporter;
import com.fenreria.sdk.LoadStatEvent;
import com.fenreria.sdk.ShowStatEvent;
import com.fenreria.sdk.StatEvent;
import com.fenreria.sdk.media.VideoAdInfo;
import com.fenreria.sdk.launch.ActivityTracker;
import com.fenreria.sdk.launch.AdError;
import com.fenreria.sdk.launch.AdInstance;
import com.fenreria.sdk.launch.LoadTimeoutListener;
import com.fenreria.sdk.launch.Logger2;
import com.fenreria.sdk.launch.SdkContext;
import com.fenreria.sdk.launch.SdkState;
import com.fenreria.sdk.launch.UrlPreloader;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.fenreria.sdk.rewardedvideo.RewardedVideoError;
import com.fenreria.sdk.video.VideoAd;
import com.fenreria.sdk.video.VideoAdEventListener;
import com.fenreria.sdk.video.VideoAdEventReceiver;
import com.fenreria.sdk.video.VideoAdLoadCallback;
import com.safedk.android.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

class AdControllerImpl implements AdController, AdInstance {
    private final String adId;
    private AdListener listener;

    /**
     * The loaded ad. It is non-null from a successful load until the ad closes or fails to show, a
     * new load starts, or destroy runs.
     */
    private VideoAd currentAd;
    /**
     * True from startLoad until the first of load success, load failure, timeout or destroy.
     * loadAd uses it to ignore repeated calls.
     */
    private boolean loading = false;
    /**
     * Receiver for the ad being shown. Each show replaces it, so only one is registered at a time.
     */
    private VideoAdEventReceiver eventReceiver;
    /**
     * The pending 120-second timeout; null when no timer runs.
     */
    private io.reactivex.disposables.Disposable timeoutTask;

    /**
     * Time of the latest loadAd call, and 0 until the first one. notifyShowError and notifyShown
     * measure durations from it and send no stats while it is 0.
     */
    private long loadStartTime;
    /**
     * Time of the latest show call. notifyLoadError and notifyLoaded measure durations from it and
     * send no stats while it is 0.
     */
    private long showStartTime;

    public AdControllerImpl(String adId) {
        this.adId = adId;
    }

    /**
     * Disposing stops the timer, so onLoadTimeout never fires for a load that has already
     * finished. Nulling the field lets later calls see that no timer runs.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.dispose();
            timeoutTask = null;
        }
    }

    /**
     * Runs on the main thread when the timer fires; the Long value from the timer is unused.
     * loading is cleared first, so a loadCallback result that arrives later is dropped by its
     * isLoading check.
     */
    private void onLoadTimeout(Long l) {
        if (!isLoading()) {
            return;
        }
        loading = false;
        timeoutTask = null;
        SdkContext.getInstance().removeTimeoutListener(timeoutListener);
        // The hub's cancelAd cancels the pending request for this id, ending the load.
        AdLoaderHub.getInstance().cancelAd(adId, loadCallback);
        // LOAD_TIMEOUT is reported through notifyShowError only when no ad is held.
        if (!hasCurrentAd()) {
            notifyShowError(RewardedVideoError.LOAD_TIMEOUT);
        }
    }

    /**
     * 将广告跟踪链接中的 XB_ENTRY_ID 宏替换为实际的 Entry ID。
     */
    private void replaceEntryId(String entryId) {
        // Any missing piece (empty id, no ad, no advert data, no entry stats) leaves the ad
        // untouched. A null entry stat also skips the tracker and video URL replacements below.
        // Strings are rewritten in place in the ad's own data, so once the first call has run no
        // XB_ENTRY_ID remains, and a later show with another placement id changes nothing.
        if (TextUtils.isEmpty(entryId)) {
            return;
        }
        if (currentAd == null) {
            return;
        }
        AdvertData ad = currentAd.getAdvertData();
        if (ad == null) {
            return;
        }
        AdvertData.EntryStat entryStat = ad.getEntryStat();
        if (entryStat == null) {
            return;
        }
        // The trimmed id is inserted; for example, placement " p1 " turns "e=XB_ENTRY_ID&k=1" into
        // "e=p1&k=1".
        entryId = entryId.trim();

        String entryPlay = entryStat.getEntryPlay();
        if (entryPlay != null) {
            entryPlay = entryPlay.replace("XB_ENTRY_ID", entryId);
            entryStat.setEntryPlay(entryPlay);
        }

        AdvertData.AdImpTracker[] impTrackers = ad.getImpTrackers();
        if (impTrackers != null) {
            for (AdvertData.AdImpTracker t : impTrackers) {
                String[] urls = t.getUrls();
                if (urls != null) {
                    // An index loop is used so that each replaced string is written back into the
                    // tracker's own array.
                    for (int i = 0; i < urls.length; i++) {
                        String u = urls[i];
                        if (u != null) {
                            u = u.replace("XB_ENTRY_ID", entryId);
                            urls[i] = u;
                        }
                    }
                }
            }
        }
        String[] clickTrackers = ad.getClickTrackers();
        if (clickTrackers != null) {
            for (int i = 0; i < clickTrackers.length; i++) {
                String u = clickTrackers[i];
                if (u != null) {
                    u = u.replace("XB_ENTRY_ID", entryId);
                    clickTrackers[i] = u;
                }
            }
        }

        // Only the ad object's video URL is rewritten, and a null object or null video is skipped.
        AdObject adObj = ad.getAdObject();
        if (adObj != null && adObj.getVideo() != null) {
            String url = adObj.getVideo().getVideoUrl();
            if (url != null) {
                url = url.replace("XB_ENTRY_ID", entryId);
                adObj.getVideo().setVideoUrl(url);
            }
        }
    }

    /**
     * 开始加载广告。
     */
    private void startLoad() {
        // A load requested during playback is refused with error 5009 through notifyShowError, and
        // the playing ad stays in currentAd.
        if (currentAd != null && currentAd.isShowing()) {
            notifyShowError(new RewardedVideoError(5009, "Video is showing"));
            return;
        }

        // Any previously loaded ad is dropped, so isReady stays false until this load succeeds.
        currentAd = null;
        loading = true;

        // No request is sent in this branch. The registered timeout listener later calls startLoad
        // again; that retry sends the request if the SDK is initialized by then, or initializes it
        // again otherwise. The 120-second timer bounds each attempt.
        if (!SdkContext.isInitialized()) {
            SdkContext.getInstance().initialize();
            scheduleTimeout();

            SdkContext.getInstance().addTimeoutListener(timeoutListener);
        } else {
            scheduleTimeout();
            // The hub's loadAd starts the actual load request.
            AdLoaderHub.getInstance().loadAd(adId, loadCallback);
        }
    }


    private boolean isLoading() {
        return loading;
    }

    /**
     * Requires currentAd to be non-null; show calls this only after the loaded and ready checks
     * pass.
     */
    private void startShow() {
        RewardedVideoError error = null;
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            error = new RewardedVideoError(5003, "Sdk initialize error, context is null.");
        } else {
            // 启动
            Activity activity = AdRegistry.getActivity();
            // An activity is preferred as the launch context: first the one stored in AdRegistry,
            // then the tracker's. Without either, the SDK context is used.
            if (activity == null) {
                ActivityTracker tracker = SdkContext.getInstance().getActivityTracker();
                if (tracker != null) {
                    activity = tracker.getActivity();
                }
            }
            if (activity != null) {
                context = activity;
            }
            AdvertData ad = currentAd.getAdvertData();
            if (ad.getAdObject() == null) {
                return;
            }
            VideoAdInfo videoInfo = currentAd.getVideoAdInfo();
            if (videoInfo != null) {
                String url = videoInfo.getUrl();
                String name = videoInfo.getTitle();

                int skipTime = SdkState.getInstance().interstitialSkipTime;
                // Only a video already in AssetCache under its URL can be played. With no cached
                // file, or no intent created, the result is CACHE_MISSING.
                File file = AssetCache.getInstance(context).getFile(url);
                if (file != null) {
                    Uri localUri = Uri.fromFile(file);
                    Intent intent = RewardedVideoCacheActivity.createIntent(context, null,
                            null, "sharp", url, localUri.toString(), name, skipTime, ad);
                    if (intent != null) {
                        // Both the ad and the static VideoAdEventReceiver flag are marked showing
                        // before launch. show and isReady on every controller then refuse a second
                        // ad.
                        currentAd.setShowing(true);
                        VideoAdEventReceiver.setShowing(true);
                        // The receiver from an earlier show is unregistered so that two never
                        // listen at once.
                        if (eventReceiver != null) {
                            eventReceiver.unregister();
                        }

                        eventReceiver = new VideoAdEventReceiver(context, currentAd);
                        eventReceiver.register();
                        EventReporter.report(new StatEvent[]{new CacheStatEvent(true, ad.getType(), null, ad.getSid())});
                        // The new-task flag is required because context may be a non-activity
                        // context, and Android needs it to start an activity from one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
                        return;
                    }
                }

                error = RewardedVideoError.CACHE_MISSING;
            } else {
                error = RewardedVideoError.CACHE_MISSING;
            }
        }
        // Failures here go through notifyLoadError, meaning listener.onLoadError plus a
        // LoadStatEvent timed from showStartTime.
        notifyLoadError(error);
    }

    private void scheduleTimeout() {
        // Any earlier timer is disposed first, so timers never stack and each startLoad gets a
        // full 120 seconds.
        cancelTimeout();
        // 120 秒后回调 onLoadTimeout
        timeoutTask = io.reactivex.Observable.timer(120L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onLoadTimeout);
    }

    public boolean hasCurrentAd() {
        return currentAd != null;
    }

    @Override
    public void show(String placementId) {
        // Recorded before validation, so the failure stats below are also timed from this call.
        showStartTime = System.currentTimeMillis();

        RewardedVideoError error = null;
        // Checks run in order: SDK initialized, no ad showing in any controller, an ad loaded,
        // that ad ready. The first check that fails is reported through notifyLoadError.
        if (!SdkContext.isInitialized()) {
            error = RewardedVideoError.NOT_INITIALIZED;
        } else {
            if (VideoAdEventReceiver.isShowing()) {
                error = new RewardedVideoError(5009, "Ad is already showing.");
            } else {
                if (!hasCurrentAd()) {
                    error = new RewardedVideoError(5003, "Ad is not loaded.");
                } else {
                    if (!isAdNotReady()) {
                        // The placement id is filled into the tracking data before the entry-play
                        // URL is preloaded and the activity is started.
                        replaceEntryId(placementId);
                        AdvertData ad = currentAd.getAdvertData();
                        if (ad.getEntryStat() != null) {
                            String entryPlay = ad.getEntryStat().getEntryPlay();
                            if (!TextUtils.isEmpty(entryPlay)) {
                                UrlPreloader.getInstance().preload(new String[]{ad.getEntryStat().getEntryPlay()});
                            }
                        }
                        startShow();
                        return;
                    } else {
                        error = RewardedVideoError.NOT_READY;
                    }
                }
            }
        }
        notifyLoadError(error);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so nothing is notified during teardown. Then the hub
        // request, receiver and timer are released, and loading is cleared so late loadCallback
        // results are dropped.
        listener = null;
        currentAd = null;
        AdLoaderHub.getInstance().cancelAd(adId, loadCallback);
        if (eventReceiver != null) {
            eventReceiver.unregister();
        }
        cancelTimeout();
        SdkContext.getInstance().removeTimeoutListener(timeoutListener);
        loading = false;
    }

    /**
     * Follows playback of the loaded ad. Each handler acts only on events from the ad currently
     * held, so events from a closed or replaced ad do nothing.
     */
    private final VideoAdEventListener showListener = new VideoAdEventListener() {
        @Override
        public void onAdClosed(VideoAd ad) {
            if (!hasCurrentAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }
            // Clearing currentAd means a new loadAd is required before the next show.
            currentAd = null;
            // currentAd is set only in onLoaded, and eventReceiver is assigned before the ad can show,
            // so it is non-null here.
            eventReceiver.unregister();
            if (listener != null) {
                listener.onDismissed(AdControllerImpl.this);
            }
        }

        @Override
        public void onAdShowed(VideoAd ad) {
            if (!hasCurrentAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }
            // The start of playback is reported as listener.onLoaded, with a successful
            // LoadStatEvent timed from showStartTime.
            notifyLoaded();
        }

        @Override
        public void onAdShowError(VideoAd ad, AdError error) {
            if (!hasCurrentAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }
            currentAd = null;
            eventReceiver.unregister();
            // The ad is released first, then the SDK error is wrapped and passed to
            // notifyLoadError.
            notifyLoadError(new RewardedVideoError(error));
        }

        @Override
        public void onAdClicked(VideoAd ad) {
            if (!hasCurrentAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }
            if (listener != null) {
                // A click is passed on to the listener as onClosed.
                listener.onClosed(AdControllerImpl.this);
            }
        }

        @Override
        public void onAdShowCompleted(VideoAd ad) {
            if (!hasCurrentAd()) {
                return;
            }
            if (currentAd != ad) {
                return;
            }
        }
    };

    /**
     * Fires listener.onShowError, then reports a failed ShowStatEvent measured from loadStartTime;
     * a null error gives code 0 and no message. This path is used for load failures, load timeouts
     * and an invalid unit.
     */
    protected void notifyShowError(RewardedVideoError error) {
        if (listener != null) {
            listener.onShowError(this, error);
        }
        if (loadStartTime > 0) {
            long spend = System.currentTimeMillis() - loadStartTime;
            int code = error != null ? error.getErrorCode() : 0;
            String message = error != null ? error.getMessage() : null;
            ShowStatEvent.ShowStat stat = new ShowStatEvent.ShowStat(false, code, message, spend);
            EventReporter.report(new StatEvent[]{new ShowStatEvent(adId, stat)});
        }
    }


    public String getAdId() {
        return adId;
    }

    @Override
    public boolean isReady() {
        // hasCurrentAd is checked first, so isAdNotReady, which dereferences currentAd, never runs
        // on null.
        return hasCurrentAd() && !isAdNotReady() && !VideoAdEventReceiver.isShowing();
    }

    /**
     * Precondition: currentAd must be non-null.
     */
    public boolean isAdNotReady() {
        return !currentAd.isReady();
    }

    /**
     * Fires listener.onLoadError, then reports a failed LoadStatEvent. For example, a show at 1000
     * ms that fails at 1250 ms reports a duration of 250.
     */
    protected void notifyLoadError(RewardedVideoError error) {
        if (listener != null) {
            listener.onLoadError(this, error);
        }
        if (showStartTime > 0) {
            long spend = System.currentTimeMillis() - showStartTime;
            int code = error != null ? error.getErrorCode() : 0;
            String message = error != null ? error.getMessage() : null;
            LoadStatEvent.LoadStat stat = new LoadStatEvent.LoadStat(false, code, message, spend);
            EventReporter.report(new StatEvent[]{new LoadStatEvent(adId, stat)});
        }
    }

    @Override
    public synchronized void loadAd() {
        loadStartTime = System.currentTimeMillis();

        // The unit check runs only when unitInfo is known; otherwise any id goes on to load.
        if (SdkState.getInstance().unitInfo != null) {
            if (!SdkState.getInstance().unitInfo.isRewardedVideoWid(getAdId())) {
                RewardedVideoError error = RewardedVideoError.UNIT_INVALID;
                Logger2.log("InterstitialAd", "loadAd fail: " + error);
                notifyShowError(error);
                return;
            }
        }

        // A call made during a load is ignored, although loadStartTime above has already been
        // reset to this call.
        if (isLoading()) {
            // 正在加载
            Logger2.log("InterstitialAd", "loadAd, is loading, skip.");
            return;
        }
        startLoad();
    }

    /**
     * Called on load success: listener.onShown, then a successful ShowStatEvent timed from
     * loadStartTime.
     */
    protected void notifyShown() {
        if (listener != null) {
            listener.onShown(this);
        }
        if (loadStartTime > 0) {
            long spend = System.currentTimeMillis() - loadStartTime;
            ShowStatEvent.ShowStat stat = new ShowStatEvent.ShowStat(true, 0, null, spend);
            EventReporter.report(new StatEvent[]{new ShowStatEvent(adId, stat)});
        }
    }

    /**
     * Called when playback starts.
     */
    protected void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded(this);
        }
        if (showStartTime > 0) {
            long spend = System.currentTimeMillis() - showStartTime;
            LoadStatEvent.LoadStat stat = new LoadStatEvent.LoadStat(true, 0, null, spend);
            EventReporter.report(new StatEvent[]{new LoadStatEvent(adId, stat)});
        }
    }



    /**
     * Receives the hub's result for this controller's request. Both handlers drop the result when
     * an ad is already held or no load is pending, for example after a timeout or destroy.
     */
    private final VideoAdLoadCallback loadCallback = new VideoAdLoadCallback() {

        @Override
        public void onAdLoadFailure(AdError error) {
            if (hasCurrentAd()) {
                return;
            }
            if (!isLoading()) {
                return;
            }
            loading = false;
            cancelTimeout();

            SdkContext.getInstance().removeTimeoutListener(timeoutListener);

            // Removes this callback from the hub once the outcome is known.
            AdLoaderHub.getInstance().cancelAd(adId, loadCallback);
            notifyShowError(new RewardedVideoError(error));
        }

        @Override
        public void onAdLoaded(VideoAd ad) {
            if (hasCurrentAd()) {
                return;
            }
            if (!isLoading()) {
                return;
            }
            loading = false;
            cancelTimeout();

            currentAd = ad;
            // showListener is attached before the ad can show, so close, error and click events
            // reach this controller.
            currentAd.setListener(showListener);

            SdkContext.getInstance().removeTimeoutListener(timeoutListener);

            AdLoaderHub.getInstance().cancelAd(adId, loadCallback);

            // Load success is reported as listener.onShown, together with a ShowStatEvent.
            notifyShown();
        }
    };

    /**
     * Registered with SdkContext while the SDK is not yet initialized. If it fires during a
     * pending load, it restarts startLoad, which rearms the timer and either sends the request or
     * initializes again.
     */
    private final LoadTimeoutListener timeoutListener = new LoadTimeoutListener() {
        @Override
        public void onTimeout() {
            if (!isLoading()) {
                return;
            }
            cancelTimeout();
            startLoad();
        }
    };

    /**
     * Logs the call, returns early on a null intent, and otherwise starts the activity from the
     * given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }
}
