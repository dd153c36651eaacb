/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;

import java.io.File;
import java.io.IOException;

/**
 * Makes hash files.
 */
public interface IHash {

    /**
     * @param dir the folder
     * @param patterns glob patterns of the files to take, relative to dir ("**" takes every file)
     * @param excludes glob patterns of the files to leave out, or null
     * @return the files found, sorted
     * @throws IOException if the folder can't be walked
     */
    File[] getFiles(File dir, String[] patterns, String[] excludes) throws IOException;

    /**
     * @param dir the folder the paths are relative to
     * @param files the files
     * @return the digest of each file
     * @throws IOException if a file can't be read
     */
    IHashCodes computeHashCodes(File dir, File[] files) throws IOException;

    /**
     * Writes name.lst in dir: one line per file, its digest and its path relative to dir.
     *
     * @param codes the digests
     * @param dir the folder
     * @param name the name of the hash file, without .lst
     * @throws IOException if the file can't be written
     */
    void saveHashCodes(IHashCodes codes, File dir, String name) throws IOException;
}
