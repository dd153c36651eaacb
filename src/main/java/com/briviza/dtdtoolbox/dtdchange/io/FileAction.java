package com.briviza.dtdtoolbox.dtdchange.io;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * File operations of the translator.
 */
public final class FileAction {

    private FileAction() {
    }

    /**
     * Deletes a file or a whole folder, without throwing.
     * 
     * @param file
     *            the file or folder
     */
    public static void deleteQuietly(final File file) {
        // Never throws. A folder is removed with all it holds, and null or a missing path is
        // ignored. The success flag is dropped.
        FileUtils.deleteQuietly(file);
    }

    /**
     * @param folder
     *            a folder
     * @return true if it is a readable folder
     */
    public static boolean isFolderReadable(final File folder) {
        // False for a path that does not exist.
        return folder.isDirectory() && folder.canRead();
    }

    /**
     * @param file
     *            a file
     * @return true if it is a readable file
     */
    public static boolean isFileReadable(final File file) {
        return file.isFile() && file.canRead();
    }
}
