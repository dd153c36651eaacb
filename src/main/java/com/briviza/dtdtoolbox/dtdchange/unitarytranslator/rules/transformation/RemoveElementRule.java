/*
 * Removes every element of a configured name that is a direct child of a configured parent element
 * from a DOM document, with one rule instance per name pair. The query built from the two names
 * selects the targets. apply detaches each match from its parent and records a context entry for
 * each removal. The returned status tells whether anything was removed.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to remove the specific element.
 */
public class RemoveElementRule extends DTDChangeRule {

    private String element;
    private String parentElement;
    private String name;
    private String id;

    /**
     * Instantiates a new remove element rule.
     *
     * @param translatorID the translator ID
     * @param ruleName the rule name
     * @param elementName the element name
     * @param parentElementName the parent element name
     */
    public RemoveElementRule(String translatorID, String ruleName, String elementName, String parentElementName) {
        this.element = elementName;
        this.parentElement = parentElementName;
        this.name = ruleName;
        this.id = translatorID;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getLevel() {
        return "warning";
    }

    @Override
    public String getMessage() {
        return this.element + " element removed from " + this.parentElement + " element in file {file-name}";
    }

    @Override
    public String getQuery() {
        // This uses the child axis only: with element "note" and parent "step" it gives
        // "//step/note", so a note nested deeper inside step is not matched.
        return "//" + this.parentElement + "/" + this.element;
    }

    @Override
    public PerformStatus apply(Object document) {

        // The status stays IGNORED when the query matches nothing and becomes PASSED after the
        // first removal.
        PerformStatus status = PerformStatus.IGNORED;

        try {

            List<Node> nodeList = this.applyQueryOnDoc(((Document) document), getQuery());

            for (Node childNode : nodeList) {
                Node parentNode = childNode.getParentNode();
                parentNode.removeChild(childNode);
                // The context is taken from the parent, which is still attached after its child is
                // removed.
                recordNewContextElement(getFirstAncestorAttributeValue((Element) parentNode));
                status = PerformStatus.PASSED;
            }

        } catch (Exception e) {
            this.getLogger().error("Error executing query '" + getQuery() + "'. Reason is: " + e.getLocalizedMessage());
            // Any exception, including a failed cast of document, yields FAILED after logging,
            // even if some elements were already removed.
            status = PerformStatus.FAILED;
        }

        return status;

    }

    /**
     * Record new context element.
     *
     * @param ancestor the ancestor
     */
    private void recordNewContextElement(String ancestor) {
        getElementContextList().add(new RuleFailContext("Element-Remove", ancestor));
    }
}
