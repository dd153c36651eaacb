/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.io.IOException;

/**
 * Checks files against a hash file.
 */
public interface IVerify {

    /**
     * @param dir the folder
     * @param name the name of the hash file, without .lst
     * @return the digests that name.lst lists
     * @throws IOException if it can't be read
     */
    IHashCodes loadHashCodes(File dir, String name) throws IOException;

    /**
     * @param codes the digests listed
     * @param dir the folder the paths are relative to
     * @return the result of each listed file
     * @throws IOException if a file can't be read
     */
    IReport verify(IHashCodes codes, File dir) throws IOException;

    /**
     * Writes name-report.xml in dir, one hashedfile element per file.
     *
     * @param report the results
     * @param dir the folder
     * @param name the name of the hash file, without .lst
     * @throws IOException if it can't be written
     */
    void saveReport(IReport report, File dir, String name) throws IOException;
}
