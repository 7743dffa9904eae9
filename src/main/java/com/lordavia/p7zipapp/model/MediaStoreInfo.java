package com.lordavia.p7zipapp.model;

/**
 * Disk-cache entry: the source archive, its MD5, the folder it was extracted to and that
 * folder's size in bytes.
 */
public class MediaStoreInfo {
    private String sourcePath;
    private long size;
    private String cachePath;
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
