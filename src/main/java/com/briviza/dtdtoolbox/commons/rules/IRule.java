package com.briviza.dtdtoolbox.commons.rules;

import com.briviza.dtdtoolbox.commons.exception.DTDToolboxException;

/**
 * A rule of the DTD toolbox, applied to a document and listed in the reports.
 */
public interface IRule {

    /**
     * Outcome of a rule applied to a document.
     */
    enum PerformStatus {
        /** The rule changed or checked the document. */
        PASSED,
        /** The rule could not be applied. */
        FAILED,
        /** The rule found nothing to do. */
        IGNORED
    }

    /**
     * @return the identifier of the rule
     */
    String getID();

    /**
     * @return the name of the rule
     */
    String getName();

    /**
     * @return the level of the rule: information, warning or error
     */
    String getLevel();

    /**
     * @return the message of the rule, with {key} placeholders filled from each context
     */
    String getMessage();

    /**
     * @return the type of the rule: general or conversion
     */
    String getType();

    /**
     * Applies the rule.
     * 
     * @param iObject
     *            the object to apply the rule on
     * @return the status of the rule
     * @throws DTDToolboxException
     *             if the rule cannot be applied
     */
    PerformStatus apply(Object iObject) throws DTDToolboxException;
}
