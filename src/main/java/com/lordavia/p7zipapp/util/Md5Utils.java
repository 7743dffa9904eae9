/*
 * Streams the file through an MD5 digest in 8 KB chunks and returns the 16-byte result as 32
 * lowercase hex characters.
 */
package com.lordavia.p7zipapp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of file contents.
 */
public class Md5Utils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex MD5 of the file's contents.
     */
    public static String computeMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            // Runs in finally, so the file is closed even when a read throws.
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // The mask after the shift drops sign-extension bits. For example, byte 0xa5 is -91,
            // (b >> 4) & 0xf is 0xa and b & 0xf is 5, which gives "a5".
            hex.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return hex.toString();
    }
}
