/*
 * Pairs one rule with what it found in each file and an occurrence count set from outside.
 * Equality and hashing use only the rule's ID and name, so two instances wrapping different rule
 * objects with the same ID and name count as one in sets and list lookups.
 */
package com.briviza.dtdtoolbox.commons.report.model.impl;

import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A rule applied during a run. Two instances are equal when their rules share ID and name.
 */
public class RuleApplied implements IRuleApplied {

    private final IRule rule;
    /**
     * Insertion order is kept, which is the file order the XML and HTML writers iterate.
     */
    private final Map<String, List<IRuleFailContext>> fileChecks = new LinkedHashMap<String, List<IRuleFailContext>>();
    /**
     * Not derived from fileChecks; stays 0 until setOccurences is called.
     */
    private int occurences;

    /**
     * Creates the applied rule.
     * 
     * @param pRule
     *            the rule
     */
    public RuleApplied(final IRule pRule) {
        this.rule = pRule;
    }

    @Override
    public IRule getRule() {
        return this.rule;
    }

    @Override
    public Map<String, List<IRuleFailContext>> getFileChecks() {
        return this.fileChecks;
    }

    @Override
    public int getOccurences() {
        return this.occurences;
    }

    @Override
    public void setOccurences(final int pOccurences) {
        this.occurences = pOccurences;
    }

    @Override
    public boolean equals(final Object obj) {
        // Also returns false for null.
        if (!(obj instanceof RuleApplied)) {
            return false;
        }
        final IRule other = ((RuleApplied) obj).rule;
        // Objects.equals treats two null IDs or names as equal.
        return Objects.equals(this.rule.getID(), other.getID())
                && Objects.equals(this.rule.getName(), other.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.rule.getID(), this.rule.getName());
    }
}
