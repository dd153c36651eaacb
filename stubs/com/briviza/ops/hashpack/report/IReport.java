/*
 * Stand-in for the outside hashpack library (com.briviza.ops.hashpack), which no registry serves:
 * only the members that dtdchange calls, computing real SHA-256 digests.
 */
package com.briviza.ops.hashpack.report;

import com.briviza.ops.hashpack.service.Result;

import java.util.Map;

/**
 * Results of a check against a hash file.
 */
public interface IReport {

    /**
     * @return the result of each listed file, by its relative path
     */
    Map<String, Result> getResults();
}
