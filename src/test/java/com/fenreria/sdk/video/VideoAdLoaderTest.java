/*
 * Checks the video cache behind a unit. A delivered ad fills the cache, and a later load reports
 * the cached creative ids instead of downloading again. No more than two downloads run at once.
 * Progress is read from AdManager log lines that end in the cached count.
 */
package com.fenreria.sdk.video;

import static org.junit.Assert.*;

import com.fenreria.sdk.loader.AdFixture;
import com.fenreria.sdk.loader.AdRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdLoaderTest extends AdFixture {
    private static boolean cached(int count) {
        // True once any AdManager message ends with "cached " plus count. Logs stay in ShadowLog,
        // so once true it stays true for the test.
        return ShadowLog.getLogsForTag("AdManager").stream().anyMatch(l -> l.msg.endsWith("cached " + count));
    }

    @Test
    public void aDeliveredAdRefillsTheCacheAndTheNextLoadIsServedFromIt() {
        init(true);
        AdRegistry ad = unit("rv_demo_1001");
        ad.loadAd();
        await(() -> cached(2));
        // Two downloads of the same video fill the cache to two.
        assertEquals(2, server.requests("/v1/video/demo1.mp4").size());
        ad.destroy();
        ad = unit("rv_demo_1001");
        ad.loadAd();
        awaitCalls("init", "onShown", "onShown");
        String query = server.requests("/v1/ad").get(1).query;
        // The second /v1/ad query ends with both cached creative ids, in either order, joined by
        // %2C (the encoded comma). No further download follows.
        assertTrue(query, query.matches(".*&crids=cr_demo_0(1%2Ccr_demo_02|2%2Ccr_demo_01)"));
        assertEquals(2, server.requests("/v1/video/demo1.mp4").size());
        assertTrue(ad.isReady());
    }

    @Test
    public void atMostTwoDownloadsRunAtOnce() throws Exception {
        // The preload answer for u6 allows three cached items and lists three assets on distinct
        // URLs of one file.
        serve("/v1/ad/preload", "ad/preload", d -> {
            JsonObject settings = d.getAsJsonObject("settings");
            settings.addProperty("wid", "u6");
            settings.addProperty("max_cache_count", 3);
            JsonArray assets = new JsonArray();
            for (int i = 0; i < 3; i++) {
                JsonObject a = new JsonObject();
                a.addProperty("crid", "c" + i);
                a.addProperty("url", "http://" + server.getHost() + "/v1/video/demo2.mp4?n=" + i);
                assets.add(a);
            }
            d.add("assets", assets);
        });
        init(true);
        unit("u6").loadAd();
        await(() -> calls.contains("onShown"));
        // With the clock held, the third waits for the check that follows a finished download.
        await(() -> cached(2), 0);
        // Real time for a third download to start if one were allowed. The idle runs posted work
        // without moving the clock.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(cached(3));
        assertEquals(2, server.requests("/v1/video/demo2.mp4").size());
        // Steps of 2000 ms let the delayed check run, and only then is the third file fetched.
        await(() -> cached(3), 2000);
        assertEquals(3, server.requests("/v1/video/demo2.mp4").size());
    }
}
