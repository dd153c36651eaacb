/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks on folders and arrays of files.
 */
public final class ToolSet {

    private ToolSet() {
    }

    /**
     * @param dir a folder
     * @throws IOException if it is not a folder
     */
    public static void checkIsDirectory(File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException(dir + " is not a directory");
        }
    }

    /**
     * @param file a file or folder
     * @throws IOException if it can't be read
     */
    public static void checkCanRead(File file) throws IOException {
        if (!file.canRead()) {
            throw new IOException(file + " can not be read");
        }
    }

    /**
     * @param file a file or folder
     * @throws IOException if it can't be written
     */
    public static void checkCanWrite(File file) throws IOException {
        if (!file.canWrite()) {
            throw new IOException(file + " can not be written");
        }
    }

    /**
     * @param files some files
     * @param toRemove the file to leave out
     * @return the files without toRemove
     */
    public static File[] removeFromArray(File[] files, File toRemove) {
        List<File> kept = new ArrayList<File>(Arrays.asList(files));
        kept.remove(toRemove);
        return kept.toArray(new File[0]);
    }
}
