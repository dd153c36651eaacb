package com.briviza.dtdtoolbox.commons.report.model.impl;

import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;

/**
 * One thing a rule found or changed.
 */
public class RuleFailContext implements IRuleFailContext {

    /**
     * All fields are final, so a context cannot change once it is listed in a report.
     */
    private final String element;
    private final String type;
    private final String message;

    /**
     * Creates a context reported with the rule's message.
     * 
     * @param pElement
     *            the element
     * @param pType
     *            the values, as "@key='value';" pairs
     */
    public RuleFailContext(final String pElement, final String pType) {
        // A null message makes the reports fall back to the rule's message.
        this(pElement, pType, null);
    }

    /**
     * Creates a context reported with its own message.
     * 
     * @param pElement
     *            the element
     * @param pType
     *            the values, as "@key='value';" pairs
     * @param pMessage
     *            the message, with {key} placeholders
     */
    public RuleFailContext(final String pElement, final String pType, final String pMessage) {
        this.element = pElement;
        // The type is only read through the "@key='value'" pattern of ReportOutputter. Text
        // outside that shape is skipped, and a null type fills no placeholder.
        this.type = pType;
        this.message = pMessage;
    }

    @Override
    public String getElement() {
        return this.element;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
