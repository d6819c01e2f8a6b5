/*
 * Singleton file cache for downloaded assets, kept in a fixed subdirectory of the app cache dir.
 * saveFile moves a downloaded file in under a name derived from its URL, and getFile looks it up
 * and refreshes its modified time. trimCache deletes the least recently touched files once the
 * folder passes its size limit, so modified time is the recency order. getInstance must run first,
 * since the constructor sets the shared static directory.
 */
package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class AssetCache {
	private static AssetCache instance;
	private static File cacheDir;

	/**
	 * Lazily builds one instance under the class lock; later calls ignore their context.
	 */
	public static AssetCache getInstance(final Context context) {
		synchronized (AssetCache.class) {
			if (instance == null) {
				instance = new AssetCache(context);
			}
			return instance;
		}
	}

	private AssetCache(final Context context) {
		// Falls back to the external cache dir only when getCacheDir returns null.
		cacheDir = context.getCacheDir() != null ? new File(context.getCacheDir(), "adflyassets")
                : new File(context.getExternalCacheDir(), "adflyassets");

        if (cacheDir.getParentFile() != null && !cacheDir.getParentFile().exists()) {
            cacheDir.getParentFile().mkdir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
	}

	public File getFile(final String url) {
		String fileName = cacheFileName(url);
		String localFilePath = cacheDir+File.separator+fileName;

		File localFile = new File(localFilePath);
		// Refreshing the modified time moves this file to the end of the deletion order used by
		// trimCache.
		if (localFile.exists()) {
			// touch file
			touch(localFile);
			return localFile;
		}
		return null;
	}

    private synchronized void touch(final File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    public File saveFile(final String url, final File sourceFile) {
		String fileName = cacheFileName(url);
		String localFilePath = cacheDir + File.separator + fileName;	
		File localFile = new File(localFilePath);
		if (localFile.exists()) {
			localFile.delete();
		}
		// renameTo moves the file; on failure null is returned and no trim runs.
		if (sourceFile.renameTo(localFile)) {
			trimCache();
			return localFile;
		} else {
			return null;
		}
	}

	public synchronized void trimCache() {
		if (!cacheDir.exists()) {
			return;
		}
		final long MAX_CACHE_SIZE = 150 * 1024 * 1024; //150M
		final double DELETE_RATE = 0.4;
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		String tag = "dirSize: " + SizeFormatter.format(dirSize);
		if (dirSize > MAX_CACHE_SIZE) {
			tag = "dirSize large then " + SizeFormatter.format(MAX_CACHE_SIZE) + ", free cache";
			// Deletes about 40% of the files plus one, oldest first: 10 files give (int)(4.0 + 1)
			// = 5 deletions, whatever their sizes.
			int deleteCount = (int)(files.length * DELETE_RATE + 1);
			Arrays.sort(files, new FileAgeComparator());
			for (int i = 0; i < deleteCount; i++) {
				files[i].delete();
			}
		}
	}
	
    private static class FileAgeComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

	/**
	 * The same URL always maps to the same name: the hash of the URL plus its suffix.
	 */
	public static String cacheFileName(final String url) {
		return HashUtil.hash(url) + FileSuffixUtils.getSuffix(url);
	}

    public String getDirPath() {
        // Recreates the directory if it was removed after construction.
        if (cacheDir.getParentFile() != null && !cacheDir.getParentFile().exists()) {
            cacheDir.getParentFile().mkdir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir.getAbsolutePath();
    }
}
