/*
 * Saves a web page and the resources it references for offline use, tracking each saved file in an
 * OfflineRecord. load resets the per-call state and starts an RxJava chain. fetchHtml gets the
 * HTML from cache or network on the io scheduler, and parseResources extracts tag references. Each
 * URL is entered into the record on the main thread, loadResourcePath downloads it on the io
 * scheduler, stylesheets are scanned for background image URLs to download too, and saved paths go
 * back into the record. Completion hands the record to the OfflineSink and calls onSuccess; on
 * error, the result depends on an offline copy being found.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class OfflineHtmlLoader {
    private static final String TAG = "t2";

    private final HttpClient httpClient;
    private final ResourceCache resourceCache;
    private final Context context;
    /**
     * Receives the finished record when a load completes.
     */
    private final OfflineSink offlineSink;

    /**
     * Per-load state, reset by each load call and read by the steps of its chain.
     */
    private OfflineRecord record;
    private OfflineLoadListener listener;
    /**
     * Set once the HTML came from the cache; resource downloads then prefer cached files even when
     * expired.
     */
    private boolean usedCache = false;
    private String url;

    public OfflineHtmlLoader(final Context context,
                             final OfflineSink offlineSink,
                             final HttpClient httpClient,
                             final ResourceCache resourceCache) {
        this.context = context;
        this.offlineSink = offlineSink;
        this.httpClient = httpClient;
        this.resourceCache = resourceCache;
    }

    private static String resolveUrl(String baseUrl, String resource) {
        if (resource.startsWith("/")) {
            String base = resource.startsWith("//") ? Uri.parse(baseUrl).getScheme() + ":" : UrlUtils.getOrigin(baseUrl);
            return base + resource;
        } else if (!resource.startsWith("http")) {
            String base = baseUrl;
            int i = base.lastIndexOf("/");
            if (i > 0 && i <= base.length()) {
                base = base.substring(0, i + 1);
                return base + resource;
            }
        }
        return resource;
    }

    /**
     * Collects the absolute URLs of resources referenced by the page. exclusions holds tag names
     * ("img", "link", "script", "style") whose references are skipped. Duplicates collapse in the
     * set; a null byte array yields an empty set.
     */
    public static Set<String> parseResources(final String pageUrl,
                                             final byte[] bytes,
                                             final String[] exclusions) {
        final Set<String> exclusionSet = new HashSet<>();
        if (exclusions != null && exclusions.length > 0) {
            exclusionSet.addAll(Arrays.asList(exclusions));
        }
        final Set<String> resourceSet = new HashSet<>();
        String content = StreamUtils.bytesToString(bytes, "utf-8");
        if (content != null) {
            final boolean enableImg = !exclusionSet.contains("img");
            final boolean enableLink = !exclusionSet.contains("link");
            final boolean enableScript = !exclusionSet.contains("script");
            final boolean enableStyle = !exclusionSet.contains("style");

            // Tag attribute values also go through resolveCssUrl, so quotes and spaces are
            // stripped and data: URIs are dropped.
            HtmlParser.HtmlTagHandler tagHandler = new HtmlParser.HtmlTagHandler() {
                @Override
                public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
                    if (opening) {
                        String src = null;
                        if ("img".equals(tag) && enableImg) {
                            src = HtmlParser.getAttribute(attributes, "src");
                        } else if ("link".equals(tag) && enableLink) {
                            src = HtmlParser.getAttribute(attributes, "href");
                        } else if ("script".equals(tag) && enableScript) {
                            src = HtmlParser.getAttribute(attributes, "src");
                        } else if ("style".equals(tag) && enableStyle) {
                            src = HtmlParser.getAttribute(attributes, "src");
                        }
                        if (src != null) {
                            src = resolveCssUrl(pageUrl, src);
                            if (src != null) {
                                resourceSet.add(src);
                            }
                        }
                    }
                    return false;
                }
            };
            HtmlParser.parse(content, tagHandler);
        }
        return resourceSet;
    }

    /**
     * Returns the page bytes, or null when neither network nor cache yields any. A cached copy is
     * used without a request unless the cache marks the URL expired. A null response falls back to
     * the cache, 304 reuses the cache and refreshes its headers, 2xx saves the body, and any other
     * status returns null. Cache reads set usedCache and the record's html part as side effects.
     */
    private byte[] fetchHtml(String url) {
        final boolean forceReq = resourceCache.isExpired(url);
        byte[] cachedHtml = null;
        if (!forceReq) {
            cachedHtml = readCachedHtml(url);
            if (cachedHtml != null) {
                usedCache = true;
                return cachedHtml;
            }
        }
        HttpResponse response = httpClient.requestHtml(context, url, null, 10 * 1000);
        if (response == null) {
            cachedHtml = readCachedHtml(url);
            if (cachedHtml != null) {
                usedCache = true;
            }
            return cachedHtml;
        }

        // The finally below closes the response on every branch, including the early returns.
        try {
            Map<String, List<String>> headers = response.getHeaders();
            if (response.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                cachedHtml = readCachedHtml(url);
                if (cachedHtml != null) {
                    usedCache = true;
                    resourceCache.updateHeaders(url, headers);
                    // record.getHtml() is the part readCachedHtml just set, so the update time
                    // lands on the cached entry.
                    record.getHtml().setUpdateTime(System.currentTimeMillis());
                }
                return cachedHtml;
            } else if (response.getCode() >= 200 && response.getCode() < 300) {
                byte[] data = null;
                try {
                    data = response.getBody();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An unreadable body returns null without touching the cache headers or the
                // record.
                if (data == null) {
                    return null;
                }
                resourceCache.updateHeaders(url, headers);

                // The record stores the local path returned by save.
                String savePath = resourceCache.save(url, data);

                OfflineRecord.Builder recordPartBuilder = new OfflineRecord.Builder();
                recordPartBuilder.setUrl(url);
                recordPartBuilder.setPath(savePath);
                recordPartBuilder.setCreateTime(System.currentTimeMillis());
                recordPartBuilder.setUpdateTime(System.currentTimeMillis());
                record.setHtml(recordPartBuilder);
                return data;
            }
        } finally {
            //close response
            response.close();
        }
        // Reached only for codes other than 304 and 2xx, when cachedHtml is still null.
        return cachedHtml;
    }

    /**
     * Turns each URL into a one-item Observable on the io scheduler carrying {url, path}. The path
     * is null when the download failed, and later steps check for that. A new Function is made per
     * call; it is used for page resources and for images found in CSS.
     */
    private Function<String, ObservableSource<String[]>> downloadResourceFlow() {
        return new Function<String, ObservableSource<String[]>>() {
            @Override
            public ObservableSource<String[]> apply(final String resourceUrl) {
                return Observable.create(new ObservableOnSubscribe<String[]>() {
                    @Override
                    public void subscribe(ObservableEmitter<String[]> emitter) {
                        String resourcePath = loadResourcePath(resourceUrl);
                        emitter.onNext(new String[]{resourceUrl, resourcePath});
                        emitter.onComplete();
                    }
                }).subscribeOn(SchedulerProvider.io());
            }
        };
    }

    /**
     * Tries, in order: any cached file if the HTML came from cache, a cached file if not expired,
     * then the network. A null response or a 304 falls back to the cache file, refreshing headers
     * only when the file exists. A 2xx saves the body and returns the saved path; other statuses
     * and unreadable bodies return null.
     */
    private String loadResourcePath(String resourceUrl) {
        if (usedCache) {
            File cachedResource = resourceCache.getResourceFile(resourceUrl);
            final String cachedPath = cachedResource != null ? cachedResource.getAbsolutePath() : null;
            if (cachedPath != null) {
                return cachedPath;
            }
        }

        final boolean forceReq = resourceCache.isExpired(resourceUrl);
        if (!forceReq) {
            File cachedResource = resourceCache.getResourceFile(resourceUrl);
            final String cachedPath = cachedResource != null ? cachedResource.getAbsolutePath() : null;
            if (cachedPath != null) {
                return cachedPath;
            }
        }

        HttpResponse response = httpClient.requestResource(context, resourceUrl, null, 8000);
        if (response == null) {
            File cachedResource = resourceCache.getResourceFile(resourceUrl);
            final String cachedPath = cachedResource != null ? cachedResource.getAbsolutePath() : null;
            if (cachedResource == null) {
                Log.e(TAG, "offlineResource error: response error, cache not found.");
            }
            return cachedPath;
        }
        try {
            Map<String, List<String>> headers = response.getHeaders();
            if (response.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                File cachedResource = resourceCache.getResourceFile(resourceUrl);
                final String cachedPath = cachedResource != null ? cachedResource.getAbsolutePath() : null;
                if (cachedPath == null) {
                    Log.e(TAG, "offlineResource error: response 304, cache not found.");
                } else {
                    resourceCache.updateHeaders(resourceUrl, headers);
                }
                return cachedPath;
            } else if (response.getCode() >= 200 && response.getCode() < 300) {
                byte[] data = null;
                try {
                    data = response.getBody();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    return null;
                }
                resourceCache.updateHeaders(resourceUrl, headers);
                return resourceCache.save(resourceUrl, data);
            }
        } finally {
            //close response
            response.close();
        }
        return null;
    }

    /**
     * Sets the cache file as the record's html part before reading, so the part is set even if the
     * read then throws. Returns null when no file exists or reading fails.
     */
    private byte[] readCachedHtml(String url) {
        File file = resourceCache.getHtmlFile(url);
        if (file == null) {
            return null;
        }
        OfflineRecord.Builder recordPartBuilder = new OfflineRecord.Builder();
        recordPartBuilder.setUrl(url);
        recordPartBuilder.setPath(file.getPath());
        record.setHtml(recordPartBuilder);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return StreamUtils.readBytes(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Pulls url(...) values from background and background-image declarations in a saved CSS file.
     * Relative values are resolved against the CSS file URL. An unreadable file gives an empty set.
     */
    private static Set<String> parseCssUrls(String cssUrl, String filePath) {
        Set<String> resourceSet = new HashSet<>();
        String fileContent = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            fileContent = StreamUtils.readString(is, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (fileContent == null) {
            return resourceSet;
        }
        // Matches only when url( follows the colon and optional whitespace. "background-image:
        // url('img/bg.png')" yields 'img/bg.png', while "background: #fff url(x.png)" does not
        // match. The group stops at the first ).
        Pattern p = Pattern.compile("background(?:-image)?:\\s*url\\(([^)]+)\\)");
        Matcher m = p.matcher(fileContent);
        while (m.find()) {
            String url = m.group(1);
            if (url != null && url.length() > 0) {
                url = resolveCssUrl(cssUrl, url);
                if (url != null) {
                    resourceSet.add(url);
                }
            }
        }
        return resourceSet;
    }

    /**
     * Strips quotes, turns backslashes into spaces, then drops all spaces: " 'a b.png' " becomes
     * "ab.png". Empty results and inline data: URIs give null, so callers skip them.
     */
    private static String resolveCssUrl(String baseUrl, String src) {
        src = src.replaceAll("[\"']", "");
        src = src.replace('\\', ' ');
        src = src.replaceAll(" ", "");

        if (TextUtils.isEmpty(src)) {
            return null;
        }

        if (src.startsWith("data:")) {
            return null;
        }
        return resolveUrl(baseUrl, src);
    }

    /**
     * Resets usedCache and the record on the calling thread before the chain starts, since
     * fetchHtml and readCachedHtml write into the record. recordDir is read here for the error
     * handler.
     */
    public void load(final String url, final String[] exclusions) {
        this.url = url;
        usedCache = false;
        final String recordDir = OfflineHelper.getRecordDir(context);
        record = new OfflineRecord();
        record.setKey(UrlUtils.toKey(url));

        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) {
                byte[] bytes = fetchHtml(url);
                if (bytes != null) {
                    emitter.onNext(bytes);
                } else {
                    // A null page sends the chain to the error handler; RxJava ignores the
                    // onComplete that follows a terminal event.
                    emitter.onError(new IOException("html null"));
                }
                emitter.onComplete();
            }
        }).subscribeOn(SchedulerProvider.io())
                .flatMap(new Function<byte[], ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(byte[] bytes) {
                        // Emits one item per resource URL; an empty set lets the chain complete
                        // with only the HTML recorded.
                        Set<String> resources = parseResources(url, bytes, exclusions);
                        return Observable.fromArray(resources.toArray(new String[0]));
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final String resourceUrl) {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) {
                                // Each page resource gets a record entry, without a path, before
                                // its download starts.
                                OfflineRecord.Builder recordPartBuilder = new OfflineRecord.Builder();
                                recordPartBuilder.setUrl(resourceUrl);
                                record.addResource(recordPartBuilder);
                                emitter.onNext(resourceUrl);
                                emitter.onComplete();
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    }
                })
                .flatMap(downloadResourceFlow())
                .flatMap(new Function<String[], ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(String[] data) {
                        String resourceUrl = data[0];
                        String filePath = data[1];
                        // Only stylesheets that were saved are scanned. The CSS pair itself is
                        // emitted first, followed by pairs for its images. Image URLs found this
                        // way do not pass through the addResource step above.
                        if (resourceUrl.endsWith(".css") && filePath != null) {
                            Set<String> imgResources = parseCssUrls(resourceUrl, filePath);
                            if (imgResources.size() > 0) {
                                Observable<String[]> imgResourcesFlow = Observable.fromArray(imgResources.toArray(new String[0]))
                                        .flatMap(downloadResourceFlow());
                                return Observable.just(data).concatWith(imgResourcesFlow);
                            }
                        }
                        return Observable.just(data);
                    }
                })
                .flatMap(new Function<String[], ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(final String[] data) {
                        return Observable.create(new ObservableOnSubscribe<String[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<String[]> emitter) {
                                String resourceUrl = data[0];
                                String filePath = data[1];
                                // A null path leaves the entry as it was added, without a file
                                // path.
                                if (filePath != null) {
                                    record.updateResource(resourceUrl, filePath, System.currentTimeMillis());
                                }
                                emitter.onNext(data);
                                emitter.onComplete();
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Consumer<String[]>() {

                   @Override
                   public void accept(String[] data) {
                       // each resource is already recorded in the previous step
                   }
               }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The record of this call is not saved here; success is reported only if
                        // OfflineHelper.getOfflineHtml finds an offline HTML for the url in
                        // recordDir.
                        boolean htmlSuccess = OfflineHelper.getOfflineHtml(recordDir, url, true) != null;
                        if (htmlSuccess) {
                            if (listener != null) {
                                listener.onSuccess(url, null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(url);
                            }
                        }
                    }
                }, new Action() {

                            @Override
                            public void run() {
                                // Runs after every resource and CSS image step has finished. The
                                // record goes to the sink before the listener hears success.
                                offlineSink.save(record);
                                if (listener != null) {
                                    listener.onSuccess(url, null);
                                }
                            }
                        });
    }

    /**
     * The resources argument of onSuccess is null in every call this class makes.
     */
    public interface OfflineLoadListener {
        public void onSuccess(String url, String resources);

        public void onFailure(String url);
    }

    /**
     * Sets the listener directly on the single loader it wraps; build returns that same instance
     * each time.
     */
    public static class OfflineHtmlLoaderBuilder {

        private final OfflineHtmlLoader loader;

        public OfflineHtmlLoaderBuilder(Context context, OfflineSink offlineSink, HttpClient httpClient,
                                        ResourceCache resourceCache) {
            loader = new OfflineHtmlLoader(context, offlineSink, httpClient, resourceCache);
        }

        public OfflineHtmlLoaderBuilder setListener(OfflineLoadListener listener) {
            loader.listener = listener;
            return this;
        }

        public OfflineHtmlLoader build() {
            return loader;
        }
    }
}
