package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.api.CacheStore;
import com.lordavia.p7zipapp.model.MediaStoreInfo;
import com.lordavia.preference.PreferenceStore;

import java.io.File;

import org.junit.Test;

/**
 * Checks the cache service returned for "DISK_CACHE_SERVICE". A lookup hits only for the same
 * source path and md5, and past 500 MB the least recently used entries are removed together with
 * their folders.
 */
public class DiskCacheStoreTest extends AppTestBase {

    private static final long MB = 1024 * 1024;

    private static CacheStore cache() {
        return (CacheStore) AppLogger.getService("DISK_CACHE_SERVICE");
    }

    /**
     * Makes the cache folder under the card (key "/a.zip" gives cache/a.zip) and stores an entry
     * of the given size for it.
     */
    private static File put(String key, String md5, long size) throws Exception {
        File folder = new File(Host.SDCARD, "cache" + key);
        folder.mkdirs();
        MediaStoreInfo info = new MediaStoreInfo();
        info.setSourcePath(key);
        info.setMd5(md5);
        info.setCachePath(folder.getAbsolutePath());
        info.setSize(size);
        cache().putCache(info);
        // Rows are ordered by their last access time in milliseconds.
        Thread.sleep(5);
        return folder;
    }

    @Test
    public void aHitNeedsTheSameMd5AndAChangedFileDropsItsEntry() throws Exception {
        File folder = put("/a.zip", "md5-1", MB);
        MediaStoreInfo hit = cache().findCache("/a.zip", "md5-1");
        assertEquals(folder.getAbsolutePath(), hit.getCachePath());
        assertEquals(MB, hit.getSize());
        // The same md5 under another source path is a miss.
        assertNull(cache().findCache("/b.zip", "md5-1"));

        // The md5-2 miss drops the entry, so md5-1 misses afterwards too.
        assertNull(cache().findCache("/a.zip", "md5-2"));
        assertNull(cache().findCache("/a.zip", "md5-1"));
    }

    @Test
    public void pastFiveHundredMegabytesTheLeastRecentlyUsedGoFirst() throws Exception {
        File first = put("/first.zip", "1", 200 * MB);
        File second = put("/second.zip", "2", 200 * MB);
        // Looking up first leaves second as the least recently used entry.
        cache().findCache("/first.zip", "1");
        Thread.sleep(5);
        put("/third.zip", "3", 200 * MB);

        // 600 MB is past 500 MB: the oldest used entry goes, which frees more than a third of 500 MB.
        assertNull(cache().findCache("/second.zip", "2"));
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(first.getAbsolutePath(), cache().findCache("/first.zip", "1").getCachePath());
        PreferenceStore preferences = (PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE");
        // The 200 MB each of first and third remain, stored as the cache size preference.
        assertEquals(400 * MB, preferences.getLong("DISK_CACHE_SIZE"));
    }
}
