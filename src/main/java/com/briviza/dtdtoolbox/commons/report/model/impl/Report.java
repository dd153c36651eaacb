package com.briviza.dtdtoolbox.commons.report.model.impl;

import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Report of a toolbox run.
 */
public class Report implements IReport {

    private final List<IRuleApplied> ruleApplied = new ArrayList<IRuleApplied>();
    /**
     * The LinkedHashMap keeps the order of addition for the summary and the XML. Re-adding a key
     * changes its value but keeps its place.
     */
    private final Map<String, String> miscellaneous = new LinkedHashMap<String, String>();
    /**
     * Milliseconds, 0 until set.
     */
    private long startTime;
    private long endTime;
    private String inputFile;
    private String inputType;

    @Override
    public List<IRuleApplied> getRuleApplied() {
        return this.ruleApplied;
    }

    @Override
    public Map<String, String> getMiscellaneous() {
        return this.miscellaneous;
    }

    /**
     * Adds a miscellaneous information.
     * 
     * @param key
     *            its name
     * @param value
     *            its value
     */
    public void addMiscellaneousInformation(final String key, final String value) {
        this.miscellaneous.put(key, value);
    }

    /**
     * @return -1 when no rule was applied or a rule of level error found something, else 1 when a
     *         rule of level warning found something, else 0
     */
    @Override
    public int getStatusCode() {
        // No rule applied at all counts as an error.
        int status = this.ruleApplied.isEmpty() ? -1 : 0;
        for (final IRuleApplied applied : this.ruleApplied) {
            // A rule counts once it has any file entry, even one with an empty list. Occurrences
            // are not looked at.
            if (!applied.getFileChecks().isEmpty()) {
                // Once an error is found the status stays -1, because the warning branch needs
                // status 0. Levels are compared case-sensitively, and any other level never
                // changes the status.
                if ("error".equals(applied.getRule().getLevel())) { //$NON-NLS-1$
                    status = -1;
                } else if ("warning".equals(applied.getRule().getLevel()) && status == 0) { //$NON-NLS-1$
                    // E.g. a warning rule with findings and an error rule without any give 1.
                    status = 1;
                }
            }
        }
        return status;
    }

    /**
     * @return the start time in milliseconds
     */
    public long getStartTime() {
        return this.startTime;
    }

    /**
     * @param pStartTime
     *            the start time in milliseconds
     */
    public void setStartTime(final long pStartTime) {
        this.startTime = pStartTime;
    }

    /**
     * @return the end time in milliseconds
     */
    public long getEndTime() {
        return this.endTime;
    }

    /**
     * @param pEndTime
     *            the end time in milliseconds
     */
    public void setEndTime(final long pEndTime) {
        this.endTime = pEndTime;
    }

    /**
     * @return the input file
     */
    public String getInputFile() {
        return this.inputFile;
    }

    /**
     * @param pInputFile
     *            the input file
     */
    public void setInputFile(final String pInputFile) {
        this.inputFile = pInputFile;
    }

    @Override
    public String getInputType() {
        return this.inputType;
    }

    /**
     * @param pInputType
     *            the input type
     */
    public void setInputType(final String pInputType) {
        this.inputType = pInputType;
    }
}
