/*
 * Removes every highlight whose automatic/hl-move child has an idto or idfrom child with type
 * product. It then removes hl-ref elements that point at highlights no longer present before their
 * nearest rev-marks ancestor. For each highlight, a further query reads its idto children to
 * decide whether idto or idfrom is reported. A single context entry is recorded when either pass
 * removed something; it holds the id and that choice from the last highlight processed.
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
 * Class definition to remove the highlight containing hl-move element.
 */
public class RemoveHighLightWithHLMOVEElementRule extends DTDChangeRule {

    /** The ID. */
    private static final String ID = "v10-to-v9";

    /** The name. */
    private static final String NAME = "hl-move highlight";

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
        return "highlight element (@{idValue}) with hl-move element with {idTo} attribute set to 'product' removed in"
                + " file {file-name}";
    }

    @Override
    public String getQuery() {
        // The union in the last step is an XPath 2.0 path expression, so a highlight is matched
        // when either idto or idfrom carries type product.
        return "//highlight[automatic/hl-move/(idto[@type='product']|idfrom[@type='product'])]";

    }

    public String getSecondQuery() {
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
            String idToOrFrom = "";
            for (Node highlight : nodeList) {
                parentNode = highlight.getParentNode();
                idValue = NodeUtils.getNamedAttribute(highlight, "hl-id");
                // Quotes are doubled so the id stays inside the XPath string literal
                String escapedIdValue = String.valueOf(idValue).replace("'", "''");
                // Looks the highlight up again by its hl-id across the whole document; if several
                // highlights share that id, the idto children of all of them are read.
                List<Node> nodeListIdTO = this.applyQueryOnDoc(((Document) document), "//highlight[@hl-id='" + escapedIdValue + "']/automatic/hl-move/idto");
                // The last idto read decides: type product gives idto and any other type gives
                // idfrom. With no idto child, the value from the previous highlight, or the empty
                // string, is kept.
                for (Node idTo : nodeListIdTO) {
                    String idToType = NodeUtils.getNamedAttribute(idTo, "type");
                    if (idToType.equalsIgnoreCase("product")) {
                        idToOrFrom = "idto";
                    } else {
                        idToOrFrom = "idfrom";
                    }
                }
                parentNode.removeChild(highlight);
                success = true;
            }

            // This runs after all removals so that hl-ref elements pointing at the removed
            // highlights are found.
            List<Node> secondQueryNodes = this.applyQueryOnDoc((Document) document, getSecondQuery());

            for (Node hlref : secondQueryNodes) {
                Node hlrefParentNode = hlref.getParentNode();
                hlrefParentNode.removeChild(hlref);
                success = true;
            }

            // PASSED needs at least one removal from either pass.
            if (success) {
                recordNewContextElement(idValue, idToOrFrom);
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
     * @param idToOrFrom the hl-move child set to 'product'
     */
    private void recordNewContextElement(String idValue, String idToOrFrom) {

        String type = "@idValue=" + "'" + idValue + "'" + ";" + "@idTo=" + "'" + idToOrFrom + "'" + ";";
        getElementContextList().add(new RuleFailContext("highlight-hlmove", type));
    }

}
