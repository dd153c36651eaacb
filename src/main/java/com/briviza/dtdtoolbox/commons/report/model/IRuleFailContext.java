package com.briviza.dtdtoolbox.commons.report.model;

/**
 * One thing a rule found or changed: its element, its values as "@key='value';" pairs and an
 * optional message that replaces the rule's own.
 */
public interface IRuleFailContext {

    /**
     * @return the element
     */
    String getElement();

    /**
     * @return the values, as "@key='value';" pairs
     */
    String getType();

    /**
     * @return the message of this context, or null for the rule's message
     */
    String getMessage();
}
