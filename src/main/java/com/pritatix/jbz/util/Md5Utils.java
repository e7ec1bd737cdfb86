/*
 * Computes MD5 digests of text or of file contents, converted to hex by DesUtils.bytesToHex.
 */
package com.pritatix.jbz.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 as lower-case hex; "" on error.
 */
public class Md5Utils {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The text is hashed as its UTF-8 bytes, so a string gives the same digest whatever
            // the platform's default charset.
            return DesUtils.bytesToHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFileMd5(File file) {
        // try-with-resources closes the stream on both return paths.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            // Reads 8192-byte chunks, so a large file is hashed without being loaded whole.
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return DesUtils.bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
