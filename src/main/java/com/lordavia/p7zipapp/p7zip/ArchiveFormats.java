/*
 * Holds shared constant tables: a list of format ids, compression levels one to nine, and a map in
 * which each of four archive extensions maps to itself.
 */
package com.lordavia.p7zipapp.p7zip;

import java.util.HashMap;

public final class ArchiveFormats {
    public static final int[] FORMAT_IDS = {1, 2, 7, 3};

    public static final int[] LEVELS = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static final HashMap<String, String> SUPPORTED_EXTENSIONS = new HashMap<>();

    static {
        SUPPORTED_EXTENSIONS.put("zip", "zip");
        SUPPORTED_EXTENSIONS.put("7z", "7z");
        SUPPORTED_EXTENSIONS.put("iso", "iso");
        SUPPORTED_EXTENSIONS.put("tar", "tar");
    }
}
