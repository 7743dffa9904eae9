package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.MediaStoreInfo;

public interface CacheStore {
    /**
     * Looks up a cached entry for sourcePath; the md5 decides whether the stored entry still matches.
     */
    MediaStoreInfo findCache(String sourcePath, String md5);

    void putCache(MediaStoreInfo info);
}
