package com.lordavia.p7zipapp.api;

import com.lordavia.p7zipapp.model.MediaStoreInfo;

public interface CacheStore {
    /**
     * Looks up a cached entry for path; the token decides whether the stored entry still matches.
     */
    MediaStoreInfo findCache(String path, String token);

    void putCache(MediaStoreInfo info);
}
