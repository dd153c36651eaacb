/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.service;

/**
 * Result of the check of one file.
 */
public enum Result {
    /** The file has the digest listed. */
    VALID_HASH_CODE("valid"),
    /** The file has changed. */
    INVALID_HASH_CODE("invalid"),
    /** The file is missing. */
    MISSING_FILE("missing");

    private final String value;

    Result(String pValue) {
        value = pValue;
    }

    /**
     * @return the value written in the report
     */
    public String getValue() {
        return value;
    }
}
