/*
 * Drives rewarded-video units through the fixture: loading waits for init, requests /v1/ad and
 * caches the video. Showing puts the placement into the trackers and plays the cached file in
 * RewardedVideoCacheActivity. The tests also check the error code each failed load or show hands
 * to the listener. Here a finished load reaches the listener as onShown, while playing and closing
 * the player give onLoaded, onClosed and onDismissed. Each test uses its own unit id from the list
 * the fixture serves at init.
 */
package com.fenreria.sdk.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.AssetCache;
import com.fenreria.sdk.InitApi;
import com.fenreria.sdk.core.activity.WebViewActivity;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;

import fenreria.server.SdkServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends AdFixture {
    @Test
    public void loadWaitsForInitThenDownloadsTheVideo() {
        // init is not awaited, so loadAd runs before init finishes. The request order checked
        // below shows the load waited for the init request.
        init(false);
        AdRegistry ad = unit("u1");
        ad.loadAd();
        awaitCalls("init", "onShown");
        assertEquals(InitApi.PATH, server.requests().get(0).path);
        // The unit id and the ad type travel as the query of the single /v1/ad request.
        assertEquals("wid=u1&type=reward_video", server.requests("/v1/ad").get(0).query);
        assertNotNull(AssetCache.getInstance(app).getFile(video));
        assertTrue(ad.isReady());
        // The stat event is sent separately after the load, so the test waits for it rather than
        // checking at once.
        await(() -> events().contains("rewardVideoShowStat"));
    }

    @Test
    public void showPlaysTheCachedVideoAndTurnsItsEventsIntoCalls() {
        init(true);
        AdRegistry ad = unit("u2");
        ad.loadAd();
        awaitCalls("init", "onShown");
        // The placement is passed with spaces around it, but the checks below expect entry=home,
        // so it is trimmed before use.
        ad.show(" home ");
        ActivityController<RewardedVideoCacheActivity> player = player();
        // XB_ENTRY_ID became the placement id everywhere but in the cached video's own URL.
        AdvertData sent = player.getIntent().getParcelableExtra("ad");
        assertEquals("http://" + server.getHost() + "/v1/track/click?entry=home", sent.getClickTrackers()[0]);
        assertTrue(sent.getImpTrackers()[0].getUrls()[0].endsWith("imp?entry=home"));
        assertEquals(video + "?entry=home", sent.getAdObject().getVideo().getVideoUrl());
        // The play tracker is fired separately, so the test waits until the server has seen it.
        await(() -> !server.requests("/v1/track/play").isEmpty());
        assertEquals("entry=home", server.requests("/v1/track/play").get(0).query);

        // The player's first content child is the VideoView, and its source is the local cached
        // file, not the remote video URL.
        VideoView view = (VideoView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView decoder = shadowOf(view);
        assertEquals(Uri.fromFile(AssetCache.getInstance(app).getFile(video)).toString(), decoder.getVideoURIString());
        // Prepared, a click (which opens WebViewActivity), completion, back and destroy, in this
        // order, give the listener calls checked below, after which the unit is no longer ready.
        decoder.getOnPreparedListener().onPrepared(null);
        view.performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(player.get()).getNextStartedActivity().getComponent().getClassName());
        decoder.getOnCompletionListener().onCompletion(null);
        player.get().onBackPressed();
        player.pause().stop().destroy();
        awaitCalls("init", "onShown", "onLoaded", "onClosed", "onDismissed");
        assertFalse(ad.isReady());
        await(() -> events().containsAll(List.of("rewardVideoCache", "rewardVideoPlayBegin", "rewardVideoLoadStat")));
    }

    @Test
    public void showAnswersEachErrorInTurn() throws Exception {
        // Each step meets one error, and the final list records its code. A show before init ends
        // gives onLoadError 5001, and a show after init with no load gives 5003. A load whose ad
        // lacks creative still reports onShown, but its show gives 5004. After a full reload, the
        // cached file is deleted and the show gives 5005. A second show while the first player is
        // pending gives 5009.
        init(false);
        AdRegistry ad = unit("u3");
        ad.show("p");
        init(true); // the same app: waits for the init already running
        ad.show("p");
        serve("/v1/ad", "ad", d -> d.remove("creative"));
        ad.loadAd();
        await(() -> calls.contains("onShown"));
        ad.show("p");
        serve("/v1/ad", "ad", d -> { });
        ad.loadAd();
        // onShown at index 5 marks the second successful load. Entries 0 to 4 are 5001, init,
        // 5003, the first onShown and 5004.
        await(() -> calls.lastIndexOf("onShown") == 5);
        assertTrue(AssetCache.getInstance(app).getFile(video).delete());
        ad.show("p");
        ad.loadAd();
        await(() -> calls.lastIndexOf("onShown") == 7);
        ad.show("p");
        ad.show("p");
        // Builds the player that the first of the two shows started. Finishing it before playback
        // adds nothing to calls.
        ActivityController<RewardedVideoCacheActivity> player = player();
        player.get().finish();
        player.pause().stop().destroy();
        assertEquals(List.of("onLoadError 5001", "init", "onLoadError 5003", "onShown", "onLoadError 5004", "onShown",
                "onLoadError 5005", "onShown", "onLoadError 5009"), calls);
    }

    @Test
    public void loadFailuresReachTheListenerWithTheirCodes() throws Exception {
        // Codes traced here: the unknown unit "none" gives 5006. A second load while the first
        // runs sends no second /v1/ad request. A 404 on the video gives 5008, a 204 code in the ad
        // answer is passed on as it is, and no active network gives 5007.
        init(true);
        unit("none").loadAd();
        AdRegistry ad = unit("u4");
        ad.loadAd();
        ad.loadAd();
        await(() -> calls.contains("onShown"));
        assertEquals(1, server.requests("/v1/ad").size());
        server.route("/v1/video/demo1.mp4", r -> new SdkServer.Answer(404, "text/plain", new byte[0]));
        ad.loadAd();
        await(() -> calls.size() == 4);
        server.route("/v1/ad", r -> new SdkServer.Answer(200, "application/json", "{\"code\": 204, \"msg\": \"no fill\"}".getBytes()));
        ad.loadAd();
        await(() -> calls.size() == 5);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ad.loadAd();
        awaitCalls("init", "onShowError 5006", "onShown", "onShowError 5008", "onShowError 204", "onShowError 5007");
    }

    @Test
    public void noAnswerIn120sFailsAndCancelsTheDownload() throws Exception {
        // The video route holds its answer for up to 10 s of real time, so the download is still
        // open when the looper clock jumps 120 s. That timeout gives 5002, and the late answer
        // leaves no file in the cache.
        CountDownLatch late = new CountDownLatch(1);
        server.route("/v1/video/demo1.mp4", r -> {
            try { late.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            return new SdkServer.Answer(200, "video/mp4", new byte[]{1});
        });
        init(true);
        unit("u5").loadAd();
        await(() -> !server.requests("/v1/video/demo1.mp4").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        late.countDown();
        await(() -> events().contains("rewardVideoShowStat"));
        // The real-time pause lets the released download finish on its thread before the looper
        // runs whatever it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AssetCache.getInstance(app).getFile(video));
        assertEquals(List.of("init", "onShowError 5002"), calls);
    }
}
