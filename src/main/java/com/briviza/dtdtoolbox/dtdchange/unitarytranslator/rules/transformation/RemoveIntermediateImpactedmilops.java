/*
 * Flattens impactedmilops nesting of exactly two levels. Each impactedmilops with exactly one
 * impactedmilops ancestor is moved up to sit just before its parent node, and its title is
 * prefixed with that parent's title content followed by " - ". A parent left without
 * impactedmilops children is then removed, and one context entry is recorded for each moved
 * element. Any nesting deeper than two levels makes the rule throw before the document is changed.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.exception.DTDToolboxException;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class definition to remove impactedmilops element from impacted milops in V10 and move it to sibling of impacted milops for V9.
 */
public class RemoveIntermediateImpactedmilops extends DTDChangeRule {

    /** The ID. */
    private static final String ID = "v10-to-v9";

    /** The name. */
    private static final String NAME = "intermediate impactedmilops in impactedmilops";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getName() {
        return NAME;

    }

    @Override
    public String getLevel() {
        return "warning";
    }

    @Override
    public String getMessage() {
        return "intermediate impactedmilops element moved in {ancestor-name} element ({ancestor-attr-name}"
                + "={ancestor-attr-value}) in file {file-name}";
    }

    @Override
    public String getQuery() {
        // The count includes the element itself, so 2 selects an impactedmilops with exactly one
        // impactedmilops ancestor.
        return "//impactedmilops[count(ancestor-or-self::impactedmilops) = 2]";

    }

    public String getQueryForImpactedmilopsInError() {
        return "//impactedmilops[count(ancestor-or-self::impactedmilops) > 2]";

    }

    @Override
    public PerformStatus apply(Object document) throws DTDToolboxException {
        PerformStatus status = PerformStatus.IGNORED;

        try {

            List<Node> errorNodeList = this.applyQueryOnDoc(((Document) document), getQueryForImpactedmilopsInError());

            // The DTDToolboxException thrown here is caught by the catch below, logged and
            // rethrown with the same message, so the caller gets an exception rather than a FAILED
            // status.
            if (!errorNodeList.isEmpty()) {
                status = PerformStatus.FAILED;
                throw new DTDToolboxException("impactedmilops element with level greater than 2 found");
            }

            List<Node> nodeList = this.applyQueryOnDoc(((Document) document), getQuery());

            for (Node impactedMilops : nodeList) {
                Node parentImpactedMilops = impactedMilops.getParentNode();
                Node parentOfParentNode = parentImpactedMilops.getParentNode();

                List<Node> parentImpactedMilopsTitle = NodeUtils.getChildren(NodeUtils.getNamedChild(parentImpactedMilops, "title"));

                Node titleImpactedMilops = NodeUtils.getNamedChild(impactedMilops, "title");

                // The separator goes in first, then each of the parent's title children is
                // inserted at the front in reverse order: parent title "Engine" and own title
                // "Fuel" give "Engine - Fuel".
                titleImpactedMilops.insertBefore(((Document) document).createTextNode(" - "), titleImpactedMilops.getFirstChild());
                for (int i = (parentImpactedMilopsTitle.size() - 1); i >= 0; i--) {
                    // importNode always creates a copy, so the parent's own title keeps its
                    // children.
                    Node importedNode = ((Document) document).importNode(parentImpactedMilopsTitle.get(i), true);
                    titleImpactedMilops.insertBefore(importedNode, titleImpactedMilops.getFirstChild());

                }

                // Each moved element lands just before the parent, so siblings keep their order:
                // children C1 and C2 of P give [C1, P] and then [C1, C2, P].
                parentOfParentNode.insertBefore(impactedMilops, parentImpactedMilops);

                Node moreImpactedMilopsChild = NodeUtils.getNamedChild(parentImpactedMilops, "impactedmilops");
                // The parent is removed once no impactedmilops child is left, whatever other
                // content it still holds.
                if (null == moreImpactedMilopsChild) {
                    parentOfParentNode.removeChild(parentImpactedMilops);
                }

                // The context is taken from the grandparent, which is the moved element's parent
                // from now on.
                recordNewContextElement(getFirstAncestorAttributeValue((Element) parentOfParentNode));
                status = PerformStatus.PASSED;
            }

        } catch (Exception e) {
            this.getLogger().fatal("Error executing query '" + getQuery() + "'. Reason is: " + e.getLocalizedMessage(), e);
            status = PerformStatus.FAILED;
            throw new DTDToolboxException(e.getMessage());
        }

        return status;
    }

    /**
     * Record new context element.
     *
     * @param ancestor the ancestor
     */
    private void recordNewContextElement(String ancestor) {
        getElementContextList().add(new RuleFailContext("impactedmilops", ancestor));
    }

}
