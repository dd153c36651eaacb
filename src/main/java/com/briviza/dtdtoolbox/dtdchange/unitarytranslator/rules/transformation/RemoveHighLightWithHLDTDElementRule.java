/*
 * Removes every highlight whose automatic child contains hl-dtd. It then removes every hl-ref
 * whose ref no longer matches an hl-id of the highlights before its nearest rev-marks ancestor.
 * The second pass runs after the first, so references to the highlights just removed are caught
 * too. One context entry is recorded for the whole run, not one per removal.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Class definition to remove the highlight containing hl-dtd element.
 */
public class RemoveHighLightWithHLDTDElementRule extends DTDChangeRule {

    /** The ID. */
    private static final String ID = "v10-to-v9";

    /** The name. */
    private static final String NAME = "hl-dtd highlight";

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
        return "highlight element (@{idValue}) with hl-dtd element removed in"
                + " in file {file-name}";
    }

    @Override
    public String getQuery() {
        return "//highlight[automatic/hl-dtd]";

    }

    public String getSecondQuery() {
        // Uses the XPath 2.0 functions index-of and empty, so the query engine behind
        // applyQueryOnDoc must support XPath 2.0. An hl-ref with no rev-marks ancestor is compared
        // against an empty sequence and is always selected.
        return "//hl-ref[empty(index-of((ancestor::rev-marks[1]/preceding-sibling::highlights/highlight/@hl-id),@ref))]";

    }

    @Override
    public PerformStatus apply(Object document) {
        PerformStatus status = PerformStatus.IGNORED;

        try {

            String idValue = "";

            boolean success = false;

            List<Node> nodeList = this.applyQueryOnDoc(((Document) document), getQuery());

            Node parentNode = null;

            for (Node highlight : nodeList) {
                parentNode = highlight.getParentNode();
                // This is overwritten on every pass, so only the hl-id of the last removed
                // highlight reaches the context entry.
                idValue = NodeUtils.getNamedAttribute(highlight, "hl-id");

                parentNode.removeChild(highlight);
                success = true;
            }

            List<Node> nodeListSecondQuery = this.applyQueryOnDoc(((Document) document), getSecondQuery());

            for (Node hlref : nodeListSecondQuery) {
                Node hlrefParentNode = hlref.getParentNode();
                hlrefParentNode.removeChild(hlref);
                success = true;
            }

            // Either pass sets success, so PASSED is returned even when only dangling hl-ref
            // elements were removed; in that case idValue is still empty.
            if (success) {
                recordNewContextElement(idValue);
                status = PerformStatus.PASSED;
            }

        } catch (Exception e) {
            this.getLogger().error("Error executing query '" + getQuery() + "'. Reason is: " + e.getLocalizedMessage());
            status = PerformStatus.FAILED;
        }

        return status;

    }

    /**
     * Record new context element.
     *
     * @param idValue the highlight id value
     */
    private void recordNewContextElement(String idValue) {

        String type = "@idValue=" + "'" + idValue + "'" + ";";
        getElementContextList().add(new RuleFailContext("highlight-hldtd", type));
    }

}
