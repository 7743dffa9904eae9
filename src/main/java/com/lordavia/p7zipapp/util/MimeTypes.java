package com.lordavia.p7zipapp.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * MIME types looked up by file extension.
 */
public class MimeTypes {

    /**
     * MIME type for the file's extension, or the match-all type when there is none or it is
     * unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        // Only the text after the last dot is looked up, so "a.tar.gz" gives the type for "gz".
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // Locale.US keeps "A.ZIP" matching "zip" under any device locale.
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "*/*";
    }
}
