/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.hashcodes;

import java.util.Map;

/**
 * Digests of files.
 */
public interface IHashCodes {

    /**
     * @return the hexadecimal digest of each file, by its path relative to the hashed folder
     */
    Map<String, String> getCodes();
}
