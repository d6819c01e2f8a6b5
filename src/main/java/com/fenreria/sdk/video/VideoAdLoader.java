/*
 * Queues preload and ad requests for one ad unit and turns them into downloaded video ads, with
 * all queue work run on the main looper. Entry points post messages to the handler. Fetch tasks
 * run one at a time and either preload assets or serve a request from the cache or the network.
 * Their results become download tasks, and at most two downloads run at once. Each finished fetch
 * or download schedules a delayed recheck of its queue, which starts the next task. setCache must
 * be called before a request or a preload result is processed, because the cache is used without a
 * null check.
 */
package com.fenreria.sdk.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.Downloader;
import com.fenreria.sdk.PreloadResult;
import com.fenreria.sdk.VideoAsset;
import com.fenreria.sdk.launch.AdError;
import com.fenreria.sdk.launch.LogUtils;
import com.fenreria.sdk.launch.SdkContext;

import java.util.LinkedList;
import java.util.List;

class VideoAdLoader {
    private final String adUnitId;
    private final VideoAdConfig config;
    private VideoCache cache;

    private final FetchQueue fetchQueue = new FetchQueue();
    private final DownloadQueue downloadQueue = new DownloadQueue();
    private final List<FetchQueue.FetchTask> fetchTasks = new LinkedList<>();
    private final List<DownloadQueue.DownloadTask> downloadTasks = new LinkedList<>();

    /**
     * Set once a request callback has been given a loaded ad; nothing here clears it.
     */
    private boolean adCached = false;
    /**
     * True from preload() until the preload fetch fails, queues no asset, or a callback-less
     * download ends. While it is true, further preload calls are dropped.
     */
    private boolean preloading = false;

    private final String logTag;

    // message types handled on the main looper
    private static final int TYPE_ENQUEUE_FETCH = 2;
    private static final int TYPE_FETCH = 4;
    private static final int TYPE_DOWNLOAD = 3;
    private static final int TYPE_CHECK_DOWNLOAD = 5;
    private static final int TYPE_CANCEL_LOAD = 6;

    /**
     * Every queue and in-flight list change is funneled through this main-looper handler, so the
     * post methods only hand work over from whatever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_ENQUEUE_FETCH: {
                    FetchQueue.FetchTask fetchTask = (FetchQueue.FetchTask) msg.obj;
                    fetchQueue.add(fetchTask);
                    processFetchQueue();
                    break;
                }

                case TYPE_FETCH: {
                    processFetchQueue();
                    break;
                }

                case TYPE_DOWNLOAD: {
                    DownloadQueue.DownloadTask task = (DownloadQueue.DownloadTask) msg.obj;
                    downloadQueue.add(task);
                    downloadNext();
                    break;
                }

                case TYPE_CHECK_DOWNLOAD: {
                    downloadNext();
                    break;
                }

                case TYPE_CANCEL_LOAD: {
                    VideoAdLoadCallback callback = (VideoAdLoadCallback) msg.obj;
                    handleCancel(callback);
                    break;
                }
            }
        }
    };

    public VideoAdLoader(String adUnitId, VideoAdConfig config) {
        this.adUnitId = adUnitId;
        this.config = config;
        this.logTag = "VideoAdLoader-" + adUnitId;
    }

    /**
     * Rechecks the fetch queue after one second. It is called whenever a fetch ends, because
     * processFetchQueue returns early while a fetch is in flight and would otherwise never start
     * the next one.
     */
    private void scheduleFetch() {
        handler.sendEmptyMessageDelayed(TYPE_FETCH, 1000);
    }

    private void downloadNext() {
        // Proceeds only when zero or one download is running, so at most two download tasks are
        // active at once.
        if (downloadTasks.size() > 1) {
            return;
        }
        DownloadQueue.DownloadTask task = downloadQueue.poll();
        if (task == null) {
            return;
        }
        final VideoAdLoadCallback callback = task.getCallback();

        // On each early failure the task never joins downloadTasks. A task with no request
        // callback is a preload asset, so its failure ends the preload state instead of notifying
        // anyone.
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            if (callback != null) {
                callback.onAdLoadFailure(new AdLoadError(5008, "Sdk initialize error, context is null."));
            } else {
                preloading = false;
            }
            scheduleDownload();
            return;
        }
        final String mediaUrl = task.getMediaUrl();
        if (TextUtils.isEmpty(mediaUrl) || !URLUtil.isValidUrl(mediaUrl)) {
            if (callback != null) {
                callback.onAdLoadFailure(new AdLoadError(4001, "Invalid data format."));
            } else {
                preloading = false;
            }
            scheduleDownload();
            return;
        }

        // Added before starting so handleCancel and the slot check see it as in flight. Both
        // callbacks remove it and schedule the next check, which frees the slot.
        downloadTasks.add(task);
        task.download(context, new Downloader.DownloadCallback() {
            @Override
            public void onFailure(String error) {
                LogUtils.d(logTag, "download error; " + error);
                if (callback != null) {
                    callback.onAdLoadFailure(new AdLoadError(5008, "Video download error."));
                } else {
                    preloading = false;
                }
                downloadTasks.remove(task);
                scheduleDownload();
            }

            @Override
            public void onSuccess(String filepath, String filename) {
                // A request receives the finished ad and marks the loader as having served a
                // cached ad.
                if (callback != null) {
                    callback.onAdLoaded(task.getVideoAd());
                    adCached = true;
                    AdManager.get(adUnitId).notifyAdLoaded();
                } else {
                    // preloaded asset without a waiting request goes to the cache
                    preloading = false;
                    if (task.getAsset() != null) {
                        cache.add(task.getAsset());
                    }
                }
                AdManager.get(adUnitId).notifyDownloadFinished();
                downloadTasks.remove(task);
                scheduleDownload();
            }
        });
    }

    /**
     * Cancels everything tied to this callback, compared by identity. Queued fetch and download
     * tasks are removed, and at most one in-flight fetch and one in-flight download are cancelled
     * and dropped before their queue is rechecked. Preload tasks carry no callback, so they cannot
     * be cancelled here.
     */
    private void handleCancel(VideoAdLoadCallback callback) {
        if (callback == null) {
            return;
        }
        fetchQueue.remove(callback);
        for (FetchQueue.FetchTask task : fetchTasks) {
            if (callback == task.getCallback()) {
                task.cancel();
                fetchTasks.remove(task);
                scheduleFetch();
                break;
            }
        }
        downloadQueue.remove(callback);
        for (DownloadQueue.DownloadTask task : downloadTasks) {
            if (callback == task.getCallback()) {
                task.cancel();
                downloadTasks.remove(task);
                scheduleDownload();
                break;
            }
        }
    }

    private void scheduleDownload() {
        handler.sendEmptyMessageDelayed(TYPE_CHECK_DOWNLOAD, 2000);
    }

    /**
     * Enqueueing goes through the handler rather than touching fetchQueue, so callers on other
     * threads never change the queue themselves.
     */
    private void postFetchTask(FetchQueue.FetchTask task) {
        Message msg = new Message();
        msg.what = TYPE_ENQUEUE_FETCH;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    private void postDownloadTask(DownloadQueue.DownloadTask task) {
        Message msg = new Message();
        msg.what = TYPE_DOWNLOAD;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    private void postCancel(VideoAdLoadCallback callback) {
        Message msg = new Message();
        msg.what = TYPE_CANCEL_LOAD;
        msg.obj = callback;
        handler.sendMessage(msg);
    }

    /**
     * Only one fetch runs at a time. The next one starts from the delayed TYPE_FETCH check
     * scheduled when the current one ends, or when a new task is enqueued.
     */
    private void processFetchQueue() {
        if (fetchTasks.size() > 0) {
            return;
        }
        FetchQueue.FetchTask task = fetchQueue.poll();
        if (task == null) {
            return;
        }

        // fetch types: 1 = preload, 2 = request ad
        int fetchType = task.getType();
        if (fetchType == 1) {
            preloadAd(task);
        } else if (fetchType == 2) {
            // A request prefers the cache. With an empty cache it goes to the network only if the
            // ad unit's config allows an empty cache; otherwise it fails at once.
            if (cache.size() > 0) {
                fetchFromCache(task);
            } else if (AdManager.get(adUnitId).getConfig().isAllowCacheEmpty()) {
                fetchFromNetwork(task);
            } else {
                LogUtils.d(logTag, "loadAd, no cache, and not allow cache empty");
                VideoAdLoadCallback callback = task.getCallback();
                if (callback != null) {
                    callback.onAdLoadFailure(new AdLoadError(4000, "No avaliable cache"));
                }
                scheduleFetch();
            }
        } else {
            // Any other type is dropped and the queue is rechecked.
            scheduleFetch();
        }
    }

    /**
     * A network load does not answer the caller yet. The loaded ad carries the caller's callback
     * into a download task, and the caller hears onAdLoaded only when downloadNext finishes the
     * video.
     */
    private void fetchFromNetwork(final FetchQueue.FetchTask task) {
        fetchTasks.add(task);
        task.loadFromNetwork(new VideoAdLoadCallback() {
            @Override
            public void onAdLoadFailure(AdError error) {
                LogUtils.d(logTag, "loadAd without cache, onAdLoadFailure: " + error);
                if (task.getCallback() != null) {
                    task.getCallback().onAdLoadFailure(error);
                }
                fetchTasks.remove(task);
                scheduleFetch();
            }

            @Override
            public void onAdLoaded(VideoAd videoAd) {
                videoAd.setLoadCallback(task.getCallback());
                enqueueVideoAd(videoAd);
                fetchTasks.remove(task);
                scheduleFetch();
            }
        });
    }

    /**
     * Hands all cached assets to the task. A result is accepted only if cache.get still finds an
     * entry for its creative id and media URL; a missing id or URL fails with a different code.
     * Results for a task without a callback are dropped.
     */
    private void fetchFromCache(FetchQueue.FetchTask task) {
        fetchTasks.add(task);
        task.loadFromCache(cache.getAll(), new VideoAdLoadCallback() {
            @Override
            public void onAdLoadFailure(AdError error) {
                LogUtils.d(logTag, "loadAd by cache, onAdLoadFailure: " + error);
                if (task.getCallback() != null) {
                    task.getCallback().onAdLoadFailure(error);
                }
                fetchTasks.remove(task);
                scheduleFetch();
            }

            @Override
            public void onAdLoaded(VideoAd videoAd) {
                VideoAdLoadCallback callback =  task.getCallback();
                if (callback != null) {
                    AdvertData advertData = videoAd.getAdvertData();
                    String creativeId = advertData != null ? advertData.getCrid() : null;
                    String mediaUrl = videoAd.getMediaUrl();
                    if (TextUtils.isEmpty(creativeId) || TextUtils.isEmpty(mediaUrl)) {
                        callback.onAdLoadFailure(new AdLoadError(4001, "No avaliable cache"));
                    } else if (cache.get(creativeId, mediaUrl) != null) {
                        callback.onAdLoaded(videoAd);
                        adCached = true;
                        AdManager.get(adUnitId).notifyAdLoaded();
                    } else {
                        callback.onAdLoadFailure(new AdLoadError(4000, "No avaliable cache"));
                    }
                }
                fetchTasks.remove(task);
                scheduleFetch();
            }
        });
    }

    private void preloadAd(final FetchQueue.FetchTask task) {
        fetchTasks.add(task);
        task.preload(new PreloadCallback() {
            @Override
            public void onAdLoadFailure(AdError error) {
                LogUtils.d(logTag, "preload, onAdLoadFailure.");
                preloading = false;
                if (task.getCallback() != null) {
                    task.getCallback().onAdLoadFailure(error);
                }
                fetchTasks.remove(task);
                scheduleFetch();
            }

            @Override
            public void onAdLoaded(PreloadResult settings, List<VideoAsset> assetList) {
                // Settings are stored only when they name this ad unit.
                if (settings != null && TextUtils.equals(settings.getAdUnitId(), adUnitId)) {
                    AdManager.get(adUnitId).setPreloadResult(settings);
                }
                boolean enqueue = false;
                int queued = 0;
                for (VideoAsset asset : assetList) {
                    // Downloads finish later, so the assets queued here count toward the limit.
                    int maxCacheCount = AdManager.get(adUnitId).getConfig().getMaxCacheCount();
                    int cachedCount = cache.size() + queued;
                    // Example: with maxCacheCount 3, a cache size of 1 and four assets, the first
                    // two pass (1+0 and 1+1 are below 3), and the third stops the loop at 1+2=3.
                    if (cachedCount >= maxCacheCount) {
                        break;
                    }
                    enqueue = true;
                    queued++;
                    enqueueAsset(asset);
                }
                // If nothing was queued, no download will clear preloading, so it is cleared here.
                // Otherwise the first callback-less download to finish or fail clears it.
                if (!enqueue) {
                    preloading = false;
                }
                fetchTasks.remove(task);
                scheduleFetch();
            }
        });
    }

    private void enqueueAsset(VideoAsset asset) {
        postDownloadTask(new DownloadQueue.DownloadTask(asset));
    }

    private void enqueueVideoAd(VideoAd videoAd) {
        postDownloadTask(new DownloadQueue.DownloadTask(videoAd));
    }

    /**
     * The flag is set before posting, so a second call made before the fetch runs is also
     * rejected.
     */
    void preload() {
        if (preloading) {
            LogUtils.d(logTag, "preload, has not finished preload task.");
            return;
        }
        preloading = true;
        postFetchTask(new FetchQueue.FetchTask(adUnitId, config, 1, null));
    }

    void setCache(VideoCache cache) {
        this.cache = cache;
    }

    /**
     * Null is ignored. The cancel runs on the main looper after messages already posted, so a
     * request posted just before it is found in the queue.
     */
    void cancelLoad(VideoAdLoadCallback adLoadCallback) {
        if (adLoadCallback == null) {
            return;
        }
        postCancel(adLoadCallback);
    }

    /**
     * Each call queues its own fetch, even when the same callback is passed again.
     */
    void requestAd(VideoAdLoadCallback callback) {
        postFetchTask(new FetchQueue.FetchTask(adUnitId, config, 2, callback));
    }

    boolean isAdCached() {
        return adCached;
    }
}
