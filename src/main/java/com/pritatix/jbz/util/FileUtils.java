/*
 * Deletes files and folder trees recursively.
 */
package com.pritatix.jbz.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file, or a folder's content; the folder itself only when deleteSelf.
     */
    public static void deleteFile(File file, boolean deleteSelf) {
        // listFiles returns null for a plain file or an unreadable folder, so those have no
        // children to walk.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        // Children always pass true, so only the top folder can survive; a file is deleted even
        // when deleteSelf is false.
        if (deleteSelf || file.isFile()) {
            file.delete();
        }
    }
}
