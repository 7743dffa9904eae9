/*
 * Mutable holder filled through setters; every field starts at its Java default of 0 or null and
 * is never validated.
 */
package com.lordavia.p7zipapp.model;

/**
 * A recent archive: its path, title, extension, content URI, file type, size and modified date
 * (seconds); extension and content URI have setters only.
 */
public class ArchiveEntry {
    /**
     * A bare int code; this class defines no meaning for its values.
     */
    private int fileType;
    /**
     * If the value is in seconds, as stated above, multiply it by 1000 before passing it to
     * millisecond APIs such as java.util.Date, so 60 becomes 60000.
     */
    private long dateModified;
    private String extension;
    private long size;
    private String path;
    private String title;
    /**
     * Kept as a raw String and never parsed into a Uri.
     */
    private String contentUri;

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
