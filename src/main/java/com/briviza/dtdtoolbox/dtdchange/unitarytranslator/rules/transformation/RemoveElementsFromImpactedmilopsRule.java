/*
 * Moves cons-cond and ex-cons-cond children out of an impactedmilops element and turns each one
 * into a sibling impactedmilops placed right after it. Each moved child is renamed, loses its
 * attributes, has its intro child renamed to title and takes the label attribute of the original.
 * One context entry is recorded for each moved child. The original is then removed if it has no
 * consequence child, so it survives only if it still carries its own consequence.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class definition to remove cons-cond and ex-cons-cond element from impacted milops in V10 and move it to sibling of impacted milops for V9.
 */
public class RemoveElementsFromImpactedmilopsRule extends DTDChangeRule {

    /** The ID. */
    private static final String ID = "v10-to-v9";

    /** The name. */
    private static final String NAME = "cons-cond and ex-cons-cond in impactedmilops";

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
        return "{cond-element-name} element replaced by impactedmilops element "
                + " in  {ancestor-name} element ({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
    }

    @Override
    public String getQuery() {
        // Selects only impactedmilops elements that have at least one direct cons-cond or
        // ex-cons-cond child.
        return "//impactedmilops[child::ex-cons-cond or child::cons-cond]";

    }

    @Override
    public PerformStatus apply(Object document) {
        PerformStatus status = PerformStatus.IGNORED;

        try {
            List<Node> nodeList = this.applyQueryOnDoc(((Document) document), getQuery());

            Node newImpactedMilops;
            for (Node impactedmilops : nodeList) {

                List<Node> childList = NodeUtils.getChildrenNodes(impactedmilops);

                // Walking backwards while always inserting right after the original keeps document
                // order: for children [A, B], B goes in first giving [orig, B], then A gives
                // [orig, A, B].
                for (int i = (childList.size() - 1); i >= 0; i--) {
                    Node child = childList.get(i);
                    if (child.getNodeName().equals("cons-cond") || child.getNodeName().equals("ex-cons-cond")) {
                        newImpactedMilops = childList.get(i);
                        String eltName = newImpactedMilops.getNodeName();
                        // The node returned by renameNode is used from here on, since the DOM may
                        // return a different node than the one passed in.
                        newImpactedMilops = ((Document) document).renameNode(newImpactedMilops, newImpactedMilops.getNamespaceURI(),
                                "impactedmilops");
                        NodeUtils.removeAttributes(newImpactedMilops);
                        Node titleNode = NodeUtils.getNamedChild(newImpactedMilops, "intro");
                        ((Document) document).renameNode(titleNode, titleNode.getNamespaceURI(), "title");
                        String value = NodeUtils.getNamedAttribute(impactedmilops, "impactedmilops-label", false);
                        NodeUtils.setAttribute((Element) newImpactedMilops, "impactedmilops-label", value);
                        // insertBefore detaches the renamed node from the original before placing
                        // it, so the node is moved, not copied.
                        impactedmilops.getParentNode().insertBefore(newImpactedMilops, impactedmilops.getNextSibling());
                        recordNewContextElement(getFirstAncestorAttributeValue((Element) impactedmilops), eltName);
                        status = PerformStatus.PASSED;
                    }
                }

                Node consequence = NodeUtils.getNamedChild(impactedmilops, "consequence");

                // The consequence check runs after the moves, so the removed element and any other
                // children it still holds leave the document together.
                if (consequence == null) {
                    impactedmilops.getParentNode().removeChild(impactedmilops);
                }
            }

        } catch (Exception e) {
            this.getLogger().fatal("Error executing query '" + getQuery() + "'. Reason is: " + e.getLocalizedMessage(), e);
            status = PerformStatus.FAILED;
        }

        return status;
    }

    /**
     * Record new context element.
     *
     * @param ancestor the ancestor
     * @param nodeName the node name
     */
    private void recordNewContextElement(String ancestor, String nodeName) {
        // Produces, for example, "@cond-element-name='cons-cond';<ancestor>;", which supplies the
        // {cond-element-name} placeholder of getMessage.
        String type = "@cond-element-name=" + "'" + nodeName + "'" + ";" + ancestor + ";";
        getElementContextList().add(new RuleFailContext("impactedmilops", type));
    }

}
