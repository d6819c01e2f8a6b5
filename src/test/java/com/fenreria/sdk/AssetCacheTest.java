/*
 * Tests AssetCache, a shared file cache in the app's cache directory. saveFile stores a downloaded
 * temp file under HashUtil.hash of the URL plus the extension of the URL path, and trimCache
 * deletes the files with the oldest modification times once the directory grows too large.
 */
package com.fenreria.sdk;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetCacheTest {
    /**
     * The instance is a singleton, so files from an earlier test can still be there; the trim test
     * empties the directory first.
     */
    private final AssetCache cache = AssetCache.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Writes the body into a temp file in the cache directory and returns the file saveFile put in
     * its place.
     */
    private File save(String url, String body) throws Exception {
        File tmp = File.createTempFile("dl_", ".tmp", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(tmp.toPath(), body.getBytes());
        return cache.saveFile(url, tmp);
    }

    @Test
    public void savesUnderTheHashedNameAndReplaces() throws Exception {
        String url = "http://h.example/v/clip.mp4?x=1";
        save(url, "a");
        // Saving the same URL a second time replaces the file: a length of 2 shows the "bb" body
        // won. The query "?x=1" is dropped from the extension, which leaves ".mp4".
        File saved = save(url, "bb");
        assertEquals(new File(cache.getDirPath(), HashUtil.hash(url) + ".mp4"), saved);
        assertEquals(saved, cache.getFile(url));
        assertEquals(2, saved.length());
        // A URL that was never saved gives null.
        assertNull(cache.getFile("http://h.example/v/other.mp4"));
    }

    @Test
    public void pastTheLimitTheOldestFortyPercentPlusOneGo() throws Exception {
        File dir = new File(cache.getDirPath());
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Set<String> kept = new TreeSet<>();
        for (int i = 0; i < 10; i++) {
            File f = new File(dir, "old" + i);
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                // 16L << 20 is 16 MB per file, set as a length without writing any data.
                raf.setLength(16L << 20);
            }
            // Modification times run from 1,000,000 to 10,000,000 ms, which makes old0 the oldest
            // and old9 the newest.
            f.setLastModified(1_000_000L * (i + 1));
            if (i >= 5) {
                kept.add(f.getName());
            }
        }
        // 160 MB in 11 files: 5 go. What stays, 80 MB, is under the limit and stays.
        kept.add(save("http://h.example/v/new.mp4", "c").getName());
        cache.trimCache();
        assertEquals(kept, new TreeSet<>(Arrays.asList(dir.list())));
        // 150L << 20 is 157,286,400 bytes and prints as "150.0 MB". 1536 prints with one decimal
        // as "1.5 KB", and anything under 1024 prints as plain bytes.
        assertEquals("150.0 MB", SizeFormatter.format(150L << 20));
        assertEquals("1.5 KB 512 B", SizeFormatter.format(1536) + " " + SizeFormatter.format(512));
    }
}
