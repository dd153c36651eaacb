package com.briviza.dtdtoolbox.commons.report.model;

import com.briviza.dtdtoolbox.commons.rules.IRule;

import java.util.List;
import java.util.Map;

/**
 * A rule applied during a run, with what it found or changed in each file.
 */
public interface IRuleApplied {

    /**
     * @return the rule
     */
    IRule getRule();

    /**
     * @return the live map of the contexts found, keyed by file name
     */
    Map<String, List<IRuleFailContext>> getFileChecks();

    /**
     * @return the number of occurrences
     */
    int getOccurences();

    /**
     * @param pOccurences
     *            the number of occurrences
     */
    void setOccurences(int pOccurences);
}
