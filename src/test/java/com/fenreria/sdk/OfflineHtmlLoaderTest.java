/*
 * Tests OfflineHtmlLoader, which fetches a page through HttpClient and ResourceCache, finds the
 * images, scripts, stylesheets and stylesheet url(...) references in it, and saves them. It then
 * writes a JSON record under OfflineHelper.getRecordDir, named by UrlUtils.toKey of the page URL.
 * Each test runs against a local SdkServer that serves files from
 * stubs/fenreria/server/files/offline, with some routes overridden per test. load turns the record
 * into a map from URL to saved path, and that map is what the assertions compare. Freshness comes
 * from Cache-Control headers stored through updateHeaders.
 */
package com.fenreria.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenreria.server.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineHtmlLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ResourceCache cache = new ResourceCache(app);
    /**
     * Listener log, with entries like "ok page.html" or "fail gone.html".
     */
    private final List<String> heard = new ArrayList<>();
    private SdkServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // base depends on the port the server got, so it can only be set after start.
        base = "http://" + server.getHost() + "/offline/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This initialiser runs before setUp, but the listener reads base only when it is called, and
     * by then setUp has set it.
     */
    private final OfflineHtmlLoader loader = new OfflineHtmlLoader.OfflineHtmlLoaderBuilder(app, new OfflineSink(app),
            new HttpClient(cache), cache).setListener(new OfflineHtmlLoader.OfflineLoadListener() {
                public void onSuccess(String u, String r) {
                    heard.add("ok " + u.substring(base.length()));
                }

                public void onFailure(String u) {
                    heard.add("fail " + u.substring(base.length()));
                }
            }).build();

    private Map<String, String> load(String name) throws Exception {
        String url = base + name;
        int before = heard.size();
        loader.load(url, null);
        // Polls up to 1000 times, 10 ms apart (about 10 s), until the listener has been heard.
        // Idling the main looper lets results posted there get delivered.
        for (int i = 0; i < 1000 && heard.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        File f = new File(OfflineHelper.getRecordDir(app), UrlUtils.toKey(url) + ".json");
        Map<String, String> files = new TreeMap<>();
        if (f.exists()) {
            JsonObject r = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), UTF_8)).getAsJsonObject();
            // The page URL maps to the html entry's path, and every resource maps to its path. A
            // resource with no path, meaning a fetch that failed, maps to null.
            files.put(url, r.getAsJsonObject("html").get("path").getAsString());
            for (JsonElement b : r.getAsJsonArray("resources")) {
                JsonElement path = b.getAsJsonObject().get("path");
                files.put(b.getAsJsonObject().get("url").getAsString(), path == null ? null : path.getAsString());
            }
        }
        return files;
    }

    private void cachePage(String name, String html) throws Exception {
        // Overwrites the HTML the cache holds for this URL without touching its stored headers.
        Files.write(cache.getHtmlFile(base + name).toPath(), html.getBytes(UTF_8));
    }

    private Set<String> urls(String... names) {
        Set<String> set = new TreeSet<>();
        for (String n : names) {
            set.add(base + n);
        }
        return set;
    }

    @Test
    public void savesThePageWithItsImageScriptStylesheetAndBackground() throws Exception {
        Map<String, String> files = load("page.html");
        assertEquals(Arrays.asList("ok page.html"), heard);
        // Five URLs: the page, its image, script and stylesheet, and a background image that the
        // stylesheet refers to, resolved against the stylesheet's own URL.
        assertEquals(urls("page.html", "img.png", "app.js", "css/style.css", "css/bg.png"), files.keySet());
        for (String url : files.keySet()) {
            // Each saved file must match, byte for byte, the file the server serves for that URL.
            byte[] served = Files.readAllBytes(new File("stubs/fenreria/server/files/offline/" + url.substring(base.length())).toPath());
            assertArrayEquals(url, served, Files.readAllBytes(new File(files.get(url)).toPath()));
        }
    }

    @Test
    public void anUnexpiredPageAndItsResourcesComeFromTheCache() throws Exception {
        // max-age=600 keeps this page fresh for ten minutes.
        server.route("/offline/fresh.html", r -> {
            SdkServer.Answer a = new SdkServer.Answer(200, "text/html", "<img src=img.png>".getBytes(UTF_8));
            a.headers.put("Cache-Control", "max-age=600");
            return a;
        });
        load("fresh.html");
        // The second load is served from the cache, so the server sees each URL only once.
        assertEquals(urls("fresh.html", "img.png"), load("fresh.html").keySet());
        assertEquals(Arrays.asList("ok fresh.html", "ok fresh.html"), heard);
        assertEquals(1, server.requests("/offline/fresh.html").size());
        assertEquals(1, server.requests("/offline/img.png").size());
    }

    @Test
    public void aFreshlyFetchedPageFetchesItsExpiredResourcesAfterALoadFromTheCache() throws Exception {
        // Fills the cache by hand: a page that stays fresh for 600 s, and an image holding "old"
        // with no headers.
        cache.save(base + "page.html", "<img src=img.png>".getBytes(UTF_8));
        cache.updateHeaders(base + "page.html", Map.of("Cache-Control", List.of("max-age=600")));
        cache.save(base + "img.png", "old".getBytes(UTF_8));
        // A page taken from the cache also takes its image from the cache, even though the image
        // has no freshness headers.
        load("page.html");
        assertEquals(0, server.requests("/offline/img.png").size());
        // With its headers cleared the page is stale, so it is fetched again, and this time the
        // image is fetched as well, replacing "old".
        cache.updateHeaders(base + "page.html", Map.of());
        Map<String, String> files = load("page.html");
        assertEquals(1, server.requests("/offline/img.png").size());
        assertArrayEquals(Files.readAllBytes(new File("stubs/fenreria/server/files/offline/img.png").toPath()),
                Files.readAllBytes(new File(files.get(base + "img.png")).toPath()));
    }

    @Test
    public void aFailedStylesheetIsSkippedAndEveryUrlOnAStylesheetLineIsCached() throws Exception {
        // The first stylesheet isn't served and the second one is.
        server.route("/offline/two.html", r -> new SdkServer.Answer(200, "text/html",
                "<link rel=stylesheet href=gone.css><link rel=stylesheet href=css/two.css>".getBytes(UTF_8)));
        // Both url(...) references are on one line. The relative bg.png resolves against css/, and
        // the path that starts with a slash resolves against the host.
        server.route("/offline/css/two.css", r -> new SdkServer.Answer(200, "text/css",
                "p { background: url(bg.png) } div { background-image: url(/offline/img.png) }".getBytes(UTF_8)));
        Map<String, String> files = load("two.html");
        // The missing stylesheet doesn't fail the page, and its record entry has no path.
        assertEquals(Arrays.asList("ok two.html"), heard);
        assertEquals(urls("two.html", "gone.css", "css/two.css", "css/bg.png", "img.png"), files.keySet());
        assertNull(files.get(base + "gone.css"));
        assertTrue(new File(files.get(base + "css/bg.png")).isFile());
        assertTrue(new File(files.get(base + "img.png")).isFile());
    }

    @Test
    public void aNotModifiedOrMissingAnswerUsesTheCachedPage() throws Exception {
        load("page.html");
        // The server answers the second load, yet the resources listed come from this edited
        // cached copy, so only app.js appears.
        cachePage("page.html", "<script src=app.js></script>");
        assertEquals(urls("page.html", "app.js"), load("page.html").keySet());
        assertEquals(2, server.requests("/offline/page.html").size());
        // With the server down the request gets no answer; the cached page is used, and img.png
        // can only come from the copy saved by the first load.
        server.stop();
        cachePage("page.html", "<img src=img.png>");
        Map<String, String> files = load("page.html");
        assertEquals(urls("page.html", "img.png"), files.keySet());
        assertTrue(new File(files.get(base + "img.png")).isFile());
        assertEquals(Collections.nCopies(3, "ok page.html"), heard);
    }

    @Test
    public void failsWithoutAPageUnlessAnEarlierCopyIsOffline() throws Exception {
        // gone.html isn't served yet, so this first load fails.
        load("gone.html");
        // The status sits in an array so the route lambda sees later changes to it.
        int[] code = {200};
        server.route("/offline/gone.html", r -> new SdkServer.Answer(code[0], "text/html", "<p>".getBytes(UTF_8)));
        load("gone.html");
        // After one good load, a 500 still ends in success because the earlier offline copy
        // exists.
        code[0] = 500;
        load("gone.html");
        assertEquals(Arrays.asList("fail gone.html", "ok gone.html", "ok gone.html"), heard);
    }

    @Test
    public void parseResourcesResolvesAgainstThePageLessExclusionsAndDataUris() {
        // Mixes quote styles, upper-case tags, a data: URI, a root-relative URL and a
        // protocol-relative URL.
        String html = "<img src=\"a.png\"><IMG SRC='data:image/png;base64,AA=='><script src=\"/js/b.js\"></script>"
                + "<link rel=stylesheet href=//cdn.example/c.css><img src=https://o.example/d.png>";
        String page = "https://h.example/p/page.html";
        // The data: URI is dropped. Relative, root-relative and protocol-relative URLs all resolve
        // against the https page.
        assertEquals(new HashSet<>(Arrays.asList("https://h.example/p/a.png", "https://h.example/js/b.js",
                        "https://cdn.example/c.css", "https://o.example/d.png")),
                OfflineHtmlLoader.parseResources(page, html.getBytes(UTF_8), null));
        // The third argument lists tag names to skip; with img and link skipped, only the script
        // is left.
        assertEquals(Collections.singleton("https://h.example/js/b.js"),
                OfflineHtmlLoader.parseResources(page, html.getBytes(UTF_8), new String[]{"img", "link"}));
    }
}
