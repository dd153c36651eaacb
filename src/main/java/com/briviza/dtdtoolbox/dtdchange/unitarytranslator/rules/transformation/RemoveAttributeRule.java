package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Remove attribute non-revisable rule Removal of the attributes and updation
 * of the second attribute.
 *
 */
public class RemoveAttributeRule extends DTDChangeRule {

    /**
     * element.
     */
    private final String element;
    /**
     * first attribute to be removed with this element.
     */
    private final String firstAttribute;
    /**
     * second attribute to be changed with this element.
     */
    private final String secondAttribute;
    /**
     * Map of oldvalue, newvalue of secondAttribute.
     */
    private Map<String, String> oldNewValueMap;
    /**
     * name of the rule.
     */
    private final String name;
    /**
     * ID of the Rule.
     */
    private final String id;
    /**
     * Report content when only the first attribute is removed.
     */
    private final String contentBgColor = "bgcolor attribute of emph element removed";
    /**
     * Report content when only the second attribute value is changed.
     */
    private final String contentColor = "Value of color attribute 'White' changed to 'Black'";
    /**
     * Report content when the first attribute is removed and the second one changed.
     */
    private final String contentAll = "bgcolor attribute of emph element removed, value of color attribute 'White' changed to 'Black'";

    /**
     * <b>Constructor.</b>
     *
     * @param translatorId
     *            Translator ID
     * @param ruleName
     *            Rule Name
     * @param elementName
     *            Name of the Element
     * @param firstAttributeName
     *            Name of the First Attribute
     * @param secondAttributeName
     *            Name of the Second Attribute
     */
    public RemoveAttributeRule(final String translatorId,
                               final String ruleName,
                               final String elementName,
                               final String firstAttributeName,
                               final String secondAttributeName) {
        this.element = elementName;
        this.firstAttribute = firstAttributeName;
        this.secondAttribute = secondAttributeName;
        this.oldNewValueMap = new HashMap<String, String>();
        this.name = ruleName;
        this.id = translatorId;
    }

    @Override
    public String getID() {
        return this.id;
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
        String returnString = "";
        if (firstAttribute.equalsIgnoreCase("rectification-interval")) {
            returnString = "rectification-interval attribute"
                    + " removed from as-required-by-regulation element in"
                    + " {ancestor-name} element ({ancestor-attr-name}={ancestor-attr-value})"
                    + " in file {file-name}";
        } else if (firstAttribute.equalsIgnoreCase("doc-usage")) {
            returnString = "doc-usage attribute"
                    + " removed from productmdata in"
                    + " file {file-name}";
        } else {
            returnString = "{content}"
                    + " in {ancestor-name} element ({ancestor-attr-name}={ancestor-attr-value})"
                    + " in file {file-name}";
        }
        return returnString;
    }

    @Override
    public String getQuery() {

        // Only elements that carry firstAttribute are selected, so elements that have only
        // secondAttribute are never changed by apply.
        return "//" + element + "[@" + firstAttribute + "]";
    }

    /**
     * API for returning Second Query.
     *
     * @return Returns second XPath Query.
     */
    public String getSecondQuery() {
        return "//" + element + "[@" + secondAttribute + "]";
    }

    @Override
    public PerformStatus apply(final Object document) {

        PerformStatus status = PerformStatus.IGNORED;
        try {

            List<Node> nodeList = applyQueryOnDoc((Document) document,
                    getQuery());

            // The second call receives the first call's status, but it can only raise that status
            // to PASSED, never undo it.
            for (Node currentNode : nodeList) {
                status = removeFirstAttribute(currentNode);
                status = replaceSecondAttribute(currentNode, status);
            }
        } catch (Exception e) {
            this.getLogger().error(
                    "Error executing query '" + getQuery() + "'. Reason is: "
                            + e.getLocalizedMessage());
            status = PerformStatus.FAILED;
        }

        return status;
    }

    /**
     * @return the oldNewValueMap
     */
    public Map<String, String> getOldNewValueMap() {
        return oldNewValueMap;
    }

    /**
     * @param pOldNewValueMap
     *            the oldNewValueMap to set
     */
    public void setOldNewValueMap(final Map<String, String> pOldNewValueMap) {
        this.oldNewValueMap = pOldNewValueMap;
    }

    /**
     * @param oldValue
     *            the oldValue to add
     * @param newValue
     *            the newValue
     */
    public void addOldNewValueInMap(final String oldValue,
                                    final String newValue) {
        this.oldNewValueMap.put(oldValue, newValue);
    }

    /**
     * @param ancestor
     *            ancestor context
     * @param content
     *            content value
     */
    private void recordNewContextElement(final String ancestor,
            final String content) {
        final String type = "@content='" + content + "';" + ancestor + ";";
        getElementContextList().add(
                new RuleFailContext(element + "-" + secondAttribute, type));
    }

    /**
     * @param currentNode
     *            current node
     * @return status
     */
    private PerformStatus removeFirstAttribute(final Node currentNode) {
        PerformStatus status = PerformStatus.IGNORED;
        if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
            Element ele = (Element) currentNode;
            //Remove the first attribute
            ele.removeAttribute(firstAttribute);
            final String value = NodeUtils.getNamedAttribute(currentNode, 
            		secondAttribute, false);
            // When the second attribute's value is mapped, it is rewritten here and the "all"
            // message is recorded. replaceSecondAttribute then looks up the new value, which
            // changes it again only if that new value is itself a key in the map.
            if ((null != value) && oldNewValueMap.containsKey(value)) {
                if (this.oldNewValueMap.containsKey(value)) {
                    NodeUtils.setAttribute((Element)currentNode,
                            secondAttribute, oldNewValueMap.get(value));
                    recordNewContextElement(
                            getFirstAncestorAttributeValue((Element) currentNode), contentAll);
                    status = PerformStatus.PASSED;
                }
            } else {
                recordNewContextElement(
                        getFirstAncestorAttributeValue((Element) currentNode), contentBgColor);
                status = PerformStatus.PASSED;

            }

        }
        return status;
    }

    /**
     * @param currentNode
     *            current node
     * @param status
     *            Status
     * @return status
     */
    private PerformStatus replaceSecondAttribute(
            final Node currentNode, final PerformStatus status) {
        PerformStatus newStatus = status;
        if (null != secondAttribute) {
            final String value = NodeUtils.getNamedAttribute(currentNode, 
            		secondAttribute, false);
            // A null value is looked up as a key too; HashMap allows a null key, so it matches
            // only if null was added to the map.
            if (this.oldNewValueMap.containsKey(value)) {
                NodeUtils.setAttribute((Element)currentNode,
                        secondAttribute, oldNewValueMap.get(value));
                recordNewContextElement(
                        getFirstAncestorAttributeValue((Element) currentNode), contentColor);
                newStatus = PerformStatus.PASSED;
            }

        }
        return newStatus;

    }

}
