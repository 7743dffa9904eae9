/*
 * Keeps a SQLite index of cached files with one row per source key, holding the cached path, md5,
 * size, last access time and access count, and keeps the running total size in the preference
 * store under DISK_CACHE_SIZE. load must run first, since it opens the database helper and the
 * preference reference that findCache and putCache use. findCache returns a hit only when the
 * stored md5 matches, and it bumps that row's access data. putCache drops rows for the same cached
 * path, trims the cache, then inserts the new row. Trimming evicts the least recently accessed
 * rows and deletes their files.
 */
package com.lordavia.p7zipapp.api.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.core2.AppLogger;
import com.lordavia.core.LifecycleBase;
import com.lordavia.core.ServiceRef;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.p7zipapp.api.CacheStore;
import com.lordavia.p7zipapp.model.MediaStoreInfo;
import com.lordavia.p7zipapp.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class DiskCacheStore extends LifecycleBase implements CacheStore {

    private ServiceRef<PreferenceStore> preferences;
    /**
     * Cache limit in bytes: 500 × 1024 × 1024 = 524,288,000. Trimming starts when the stored total
     * plus a new entry exceeds it.
     */
    private long maxSize = 500 * 1024 * 1024;
    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, "disk_cache", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // KEY is the primary key, so each source key has at most one row; LAST_ACCESS_TIME and
            // ACCESS_COUNT decide the eviction order in trimToSize.
            String sql = "create table " + "DISK_CACHE" + "(KEY text PRIMARY KEY,PATH text,MD5 text,SIZE long,LAST_ACCESS_TIME long,ACCESS_COUNT integer)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
    private DbHelper dbHelper;
    @Override
    public void load() {
        super.load();
        dbHelper = new DbHelper(getRegistry().getContext());
        preferences = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
    }

    @Override
    public AppLogger getRegistry() {
        return AppLogger.getInstance();
    }

    @Override
    public MediaStoreInfo findCache(String key, String token) {
        MediaStoreInfo cache = null;
        boolean foundCache = false;
        boolean needDelete = false;
        // A writable handle is needed because a lookup may update or delete the row.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("DISK_CACHE", new String[]{"PATH", "SIZE", "MD5", "ACCESS_COUNT"}, "KEY=?", new String[]{key}, null, null, null);
        int access_count = 0;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("PATH"));
            long size = cursor.getLong(cursor.getColumnIndex("SIZE"));
            String md5 = cursor.getString(cursor.getColumnIndex("MD5"));
            access_count = cursor.getInt(cursor.getColumnIndex("ACCESS_COUNT"));
            // A matching md5 means the cached copy still fits the source; any other value marks
            // the row stale.
            if (md5.equals(token)) {//命中缓存
                cache = new com.lordavia.p7zipapp.model.MediaStoreInfo();
                cache.setSourcePath(key);
                cache.setMd5(token);
                cache.setCachePath(path);
                cache.setSize(size);
                foundCache = true;
            } else {//文件已经更新，本地缓存需要删除
                needDelete = true;
            }
        }
        cursor.close();
        // A hit refreshes LAST_ACCESS_TIME and raises ACCESS_COUNT, which moves the row later in
        // trimToSize's eviction order.
        if (foundCache) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("LAST_ACCESS_TIME", System.currentTimeMillis());
            contentValues.put("ACCESS_COUNT", ++access_count);
            database.update("DISK_CACHE", contentValues, "KEY=?", new String[]{key});
        }
        // A stale row is removed from the index, and the call then returns null.
        if (needDelete) {
            database.delete("DISK_CACHE", "KEY=?", new String[]{key});
        }
        return cache;
    }

    @Override
    public void putCache(MediaStoreInfo info) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Rows already pointing at the same cached path are removed first, and their sizes are
        // subtracted from the running total with a floor of zero, so the total doesn't count that
        // path twice when it is reused.
        Cursor cursor1 = database.query("DISK_CACHE", new String[]{"KEY", "SIZE"}, "PATH=?", new String[]{info.getCachePath()}, null, null, null);
        long cacheSize = -1;
        while (cursor1.moveToNext()) {
            // -1 is a sentinel meaning the total hasn't been read yet; the preference is read only
            // if some row matches.
            if (cacheSize == -1) {
                cacheSize = preferences.get().getLong("DISK_CACHE_SIZE");
            }
            String key = cursor1.getString(cursor1.getColumnIndex("KEY"));
            long size = cursor1.getLong(cursor1.getColumnIndex("SIZE"));
            database.delete("DISK_CACHE", "KEY=?", new String[]{key});
            cacheSize -= size;
            if (cacheSize < 0) cacheSize = 0;
            preferences.get().putLong("DISK_CACHE_SIZE", cacheSize);
        }
        cursor1.close();
        // Trimming runs before the insert, so the new row can't be evicted by it; trimToSize also
        // adds the new size to the stored total.
        trimToSize(info.getSize());
        ContentValues values = new ContentValues();
        values.put("KEY", info.getSourcePath());
        values.put("PATH", info.getCachePath());
        values.put("MD5", info.getMd5());
        values.put("SIZE", info.getSize());
        values.put("LAST_ACCESS_TIME", System.currentTimeMillis());
        // New rows start with one access and the current time, which places them last in eviction
        // order.
        values.put("ACCESS_COUNT", 1);
        database.insert("DISK_CACHE", null, values);
    }

    /**
     * Adds cacheSize to the stored total. If that would exceed maxSize, it first evicts rows,
     * oldest access first and fewest accesses on ties, until at least maxSize / 3 bytes are freed,
     * deleting both the rows and their files.
     */
    private void trimToSize(long cacheSize) {
        long preCacheSize = preferences.get().getLong("DISK_CACHE_SIZE");
        if (preCacheSize + cacheSize > maxSize) {//超过缓存阈值，删除一波，删除最不常用与最近没使用的
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("DISK_CACHE", new String[]{"KEY", "SIZE", "LAST_ACCESS_TIME", "ACCESS_COUNT", "PATH"}, null, null, null, null, "LAST_ACCESS_TIME ASC,ACCESS_COUNT ASC");
            ArrayList<String> deleteKeys = new ArrayList<>(1);
            ArrayList<String> deletePaths = new ArrayList<>(1);
            // The eviction target is a third of the limit: 524,288,000 / 3 = 174,762,666 bytes.
            // Example: a total of 450 MB plus a 60 MB entry exceeds 500 MB, so rows are gathered
            // until their sizes reach the target, and the row that crosses it is still taken.
            long max = maxSize / 3;
            long sumSize = 0;
            // Keys and paths are collected first and deleted only after the cursor is closed, so
            // no rows are removed while the query is still being read.
            while (cursor.moveToNext() && sumSize < max) {
                long size = cursor.getLong(cursor.getColumnIndex("SIZE"));
                String key = cursor.getString(cursor.getColumnIndex("KEY"));
                String path = cursor.getString(cursor.getColumnIndex("PATH"));
                sumSize += size;
                deleteKeys.add(key);
                deletePaths.add(path);
            }
            cursor.close();
            for (int i = 0; i < deleteKeys.size(); i++) {
                database.delete("DISK_CACHE", "KEY=?", new String[]{deleteKeys.get(i)});
                File file = new File(deletePaths.get(i));
                // Files that are missing or not writable stay on disk, but their rows are still
                // deleted and their sizes still subtracted.
                if (file.exists() && file.canWrite()) {
                    FileUtils.delete(file);
                }
            }
            // Example: 450 MB + 60 MB − 170 MB freed leaves 340 MB stored as the new total; a
            // negative result is clamped to 0.
            long leftSize = preCacheSize + cacheSize - sumSize;
            if (leftSize < 0) leftSize = 0;
            preferences.get().putLong("DISK_CACHE_SIZE", leftSize);
        } else {
            preferences.get().putLong("DISK_CACHE_SIZE", preCacheSize + cacheSize);
        }
    }
}
