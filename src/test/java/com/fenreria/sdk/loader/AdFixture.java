/*
 * Sets up the rewarded-video tests. Before each test it starts a local SdkServer, points the SDK's
 * host at it, serves an init answer whose rewarded-video list names the test units, and gives
 * AdRegistry a host activity. After each test it stops the server. Tests then call init and unit,
 * which record each init callback and listener call as text in the shared calls list. They wait on
 * that list, or on the server's request log, with await, awaitCalls and events. Waiting turns
 * Robolectric's main looper while real time passes, so work on other threads and posts to the main
 * thread both move on.
 */
package com.fenreria.sdk.loader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fenreria.sdk.InitApi;
import com.fenreria.sdk.launch.AdError;
import com.fenreria.sdk.launch.AdInstance;
import com.fenreria.sdk.launch.HostConfig;
import com.fenreria.sdk.launch.InitConfig;
import com.fenreria.sdk.launch.SdkContext;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenreria.server.SdkServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the SDK against the stand-in server (its config lists the test units) with a host
 * activity, and records the listener's calls ("onShown", "onShowError 5006", ...).
 */
public abstract class AdFixture {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every helper. Entries appear in the order the callbacks ran, and tests compare the
     * list as a whole.
     */
    protected final List<String> calls = new ArrayList<>();
    protected SdkServer server;
    protected String video;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        // A new server for each test. video is the demo1.mp4 URL on this server, and tests use it
        // to look up the cached file and to check request queries.
        video = "http://" + server.getHost() + "/v1/video/demo1.mp4";
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registers a package named com.google.android.gms with the shadow package manager, so
        // code that looks that package up finds it installed.
        shadowOf(app.getPackageManager()).installPackage(gms);
        HostConfig.getInstance().setOverride(app, "http", server.getHost());
        // Replaces the init answer's rewardedVideoWids with the ids the tests use. An id left out
        // of this list, such as "none", is not among them.
        serve(InitApi.PATH, "sdk/init", d -> d.getAsJsonObject("styleWids").add("rewardedVideoWids",
                new Gson().toJsonTree(new String[]{"rv_demo_1001", "u1", "u2", "u3", "u4", "u5", "u6"})));
        AdRegistry.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves files/v1/NAME.json at path with its data object edited. */
    protected void serve(String path, String name, Consumer<JsonObject> edit) throws Exception {
        // Reads the stub from a path relative to the working directory and fills each {{host}}
        // with the server's host before parsing, so URLs in it lead back to this server.
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                "stubs/fenreria/server/files/v1/" + name + ".json"))).replace("{{host}}", server.getHost())).getAsJsonObject();
        edit.accept(root.getAsJsonObject("data"));
        // root is edited once and serialized on each request, so every request to path gets the
        // same edited body.
        server.route(path, r -> new SdkServer.Answer(200, "application/json", root.toString().getBytes()));
    }

    protected void init(boolean wait) {
        SdkContext.init(app, new InitConfig("demo-app", "demo-secret"), () -> calls.add("init"));
        // With wait false this returns at once, and "init" lands in calls whenever the SDK
        // finishes, which may be after calls made in the meantime.
        if (wait) await(() -> calls.contains("init"));
    }

    protected AdRegistry unit(String id) {
        AdRegistry ad = AdRegistry.getInstance(id);
        ad.setListener(new AdListener() {
            public void onShowError(AdInstance a, AdError e) { calls.add("onShowError " + e.getErrorCode()); }
            public void onLoaded(AdInstance a) { calls.add("onLoaded"); }
            public void onShown(AdInstance a) { calls.add("onShown"); }
            public void onClosed(AdInstance a) { calls.add("onClosed"); }
            public void onDismissed(AdInstance a) { calls.add("onDismissed"); }
            public void onLoadError(AdInstance a, AdError e) { calls.add("onLoadError " + e.getErrorCode()); }
        });
        return ad;
    }

    /** Runs the main looper (its clock moving stepMs a turn) until done. */
    protected static void await(BooleanSupplier done, long stepMs) {
        // Runs at most 500 turns. Each turn advances the looper clock by stepMs and sleeps 10 ms
        // of real time so threads outside the looper can progress. With the default 50 ms that is
        // up to 25 s of looper time; with 0, only tasks already due run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // Fails the test when done is still false after the last turn.
        assertTrue(done.getAsBoolean());
    }

    protected static void await(BooleanSupplier done) {
        await(done, 50);
    }

    protected void awaitCalls(String... expected) {
        // Waits only for the count, then demands exact equality, so an extra, missing or reordered
        // call fails with the recorded list as the message.
        await(() -> calls.size() >= expected.length);
        assertTrue(calls.toString(), calls.equals(List.of(expected)));
    }

    /** The event names reported to the server so far. */
    protected List<String> events() {
        // Gives one entry per /v1/log request, in the order the server holds them, taken from the
        // event field of the JSON body.
        return server.requests("/v1/log").stream()
                .map(r -> JsonParser.parseString(r.body).getAsJsonObject().get("event").getAsString()).collect(Collectors.toList());
    }

    /** Starts the activity that show() asked for, as Android would. */
    protected ActivityController<RewardedVideoCacheActivity> player() {
        // getNextStartedActivity takes the intent off the shadow application's queue, so each
        // started activity can be built only once. setup runs create, start and resume.
        return Robolectric.buildActivity(RewardedVideoCacheActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }
}
