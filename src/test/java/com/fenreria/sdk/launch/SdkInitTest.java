/*
 * Tests SdkContext.init against a local SdkServer: the init request, what the answer puts into
 * SdkState, Prefs and UserIdStore, the signed sdkInitialization report sent to /v1/log, and the
 * retry schedule after failures. setUp registers a package under a fixed name and points
 * HostConfig at the server, so start only has to call init and count the init and timeout
 * callbacks. The helpers poll the main looper, move its clock on, count "init failed" log lines
 * under the tag FenreRia, and parse report bodies.
 */
package com.fenreria.sdk.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenreria.sdk.HashUtil;
import com.fenreria.sdk.InitApi;
import com.fenreria.sdk.Prefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenreria.server.SdkServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final InitConfig config = new InitConfig("demo-app", "demo-secret");
    private SdkServer server;
    private int inits;
    private int timeouts;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        HostConfig.getInstance().setOverride(app, "http", server.getHost());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() {
        SdkContext.init(app, config, () -> inits++);
        // The timeout listener is added after init; the tests expect one call per successful start
        // of the schedule and none during failures.
        SdkContext.getInstance().addTimeoutListener(() -> timeouts++);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 10 ms, about 15 s, and then the assert fails the test if the
        // condition still doesn't hold.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long millis) {
        // Moves the looper clock on without real waiting, so scheduled retries fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static long failures() {
        return ShadowLog.getLogsForTag("FenreRia").stream().filter(l -> l.msg.startsWith("init failed")).count();
    }

    private List<JsonObject> reports() {
        return server.requests("/v1/log").stream()
                .map(r -> JsonParser.parseString(r.body).getAsJsonObject()).collect(Collectors.toList());
    }

    @Test
    public void initialisesFromTheServerAndReportsIt() throws Exception {
        start();
        await(() -> inits == 1);
        assertTrue(SdkContext.isInitialized());
        assertEquals(1, timeouts);
        String adId = Prefs.getString(app, "advertiser_id", "");
        // 36 characters, the length of a UUID in its hyphenated text form.
        assertEquals(36, adId.length());
        JsonObject asked = JsonParser.parseString(server.requests(InitApi.PATH).get(0).body).getAsJsonObject();
        assertEquals("demo-app", asked.get("appKey").getAsString());
        assertEquals(adId, asked.get("advertiserId").getAsString());
        assertEquals("fr-u-20220812-0001", UserIdStore.get(app));
        SdkState state = SdkState.getInstance();
        assertTrue(state.unitInfo.isRewardedVideoWid("rv_demo_1001"));
        assertEquals(5, state.interstitialSkipTime);
        // The config names its own apiHost, yet the report still reaches the local server.
        assertEquals("api.fenreria.example", state.apiHost);
        assertTrue(state.publisherFlag.getAsJsonObject().get("test_mode").getAsBoolean());
        assertNotNull(state.featureConfig.getRewardVideo());
        // The report goes to the host setting, not the config's host, signed over path + secret.
        await(() -> reports().size() == 1);
        // The query signs the path followed by the log secret: hash("/v1/log" +
        // "demo-log-secret").
        assertEquals("sign=" + HashUtil.hash("/v1/log" + "demo-log-secret"), server.requests("/v1/log").get(0).query);
        JsonObject report = reports().get(0);
        assertEquals("sdkInitialization", report.get("event").getAsString());
        assertTrue(report.get("success").getAsBoolean());
        assertEquals("demo-log-key", report.get("key").getAsString());
        assertEquals("fr-u-20220812-0001", report.get("uid").getAsString());
        // The "noce" field is expected to be six characters long.
        assertEquals(6, report.get("noce").getAsString().length());
    }

    @Test
    public void aConfigWithoutItsSecretGivesNoReportUrl() throws Exception {
        // Serves the usual init answer with easyLogInfo.secret removed.
        JsonObject served = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/fenreria/server/files/v1/sdk/init.json")))).getAsJsonObject();
        served.getAsJsonObject("data").getAsJsonObject("easyLogInfo").remove("secret");
        server.route(InitApi.PATH, r -> new SdkServer.Answer(200, "application/json", served.toString().getBytes()));
        start();
        await(() -> inits == 1);
        // Gives a report 300 ms of real time to arrive before asserting that none came.
        Thread.sleep(300);
        assertTrue(server.requests("/v1/log").isEmpty());
    }

    @Test
    public void failedInitRetriesOnScheduleInForegroundAndOnReconnect() throws Exception {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, every init attempt fails.
        cm.setActiveNetworkInfo(null);
        start();
        // Keeps an activity in the foreground, which the retry schedule depends on.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        await(() -> failures() == 1);
        long expected = 1;
        // Retries come 10, 40 and 90 s after the failure before. Each loop idles to 100 ms short
        // of the delay and checks that the count hasn't changed, and the last 100 ms brings the
        // next failure. For example, after the first failure nothing happens at 9.9 s, and the
        // second failure comes at 10 s.
        for (long delay : new long[]{10, 40, 90}) {
            idle(delay * 1000 - 100);
            assertEquals(expected, failures());
            idle(100);
            long next = ++expected;
            await(() -> failures() == next);
        }
        // Failures don't fire the timeout listener.
        assertEquals(1, timeouts);
        activity.pause().stop();
        // In the background, 600 s pass without a retry.
        idle(600_000);
        assertEquals(4, failures());
        activity.start().resume();
        // Coming back to the foreground retries at once.
        await(() -> failures() == 5);
        cm.setActiveNetworkInfo(network);
        // A connectivity broadcast with the network back makes the next attempt succeed, and the
        // timeout listener fires again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> inits == 1);
        assertEquals(2, timeouts);
        // The failures waited for a report URL and went out with the success.
        await(() -> reports().size() == 6);
        // Six reports: the success plus the five failures, each with the message "network
        // unavailable".
        assertEquals(5, reports().stream().filter(r -> !r.get("success").getAsBoolean()
                && r.get("msg").getAsString().equals("network unavailable")).count());
    }
}
