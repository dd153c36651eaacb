package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>RowHeaderInSynthesisItemRule class is used as object which contains methods 
 * that add functionality to transform row-header element in synthesisitem to para
 * element.</p>
 */
public class RowHeaderInSynthesisItemRule extends DTDChangeRule {
    
    /**
     * getID() returns the rule ID.
     * 
     * @return ID   ID of the RowHeaderInSynthesisItemRule class Rule.
     * @exception -
     */
    public String getID() {
        return "v10-to-v9";
    }
    
    /**
     * getName() returns the rule name.
     * 
     * @return name   name of the RowHeaderInSynthesisItemRule class Rule.
     * @exception -
     */
    public String getName() {
        return "row-header in synthesisitem";
    }
    
    /**
     * getLevel() returns the level.
     * 
     * @return "warning".
     * @exception -
     */
    public String getLevel() {
        return "warning";
    }
    
    /**
     * getMessage() returns the message.
     * 
     * @return String  message.
     * @exception -
     */    public String getMessage() {
        return "row-header element replaced by para element "
                + "in {ancestor-name} element ("
                + "{ancestor-attr-name}={ancestor-attr-value}"
                + ") "
                + "in file {file-name}"
                ;
    }
    
    /**
     * getQuery() returns query.
     * 
     * @return  String query.
     * @exception -
     */
    public String getQuery() {
        // Only a row-header directly under an entry at any depth inside a synthesisitem matches.
        // Other row-headers are left alone.
        return "//synthesisitem/descendant::entry/row-header";
    }
    
    /**
     * apply() processing on document to transform row-header element in
     * synthesisitem to para element.
     * 
     * @return PerformStatus.
     * @param document   
     *            DOM document containing the nodes 
     *            to apply the rule on.
     * @exception -
     */ 
    public IRule.PerformStatus apply(final Object document) {
        IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
        try {
            // The query associated to this rule will give us all the nodes
            // in the document
            final List<Node> nodeList = applyQueryOnDoc((Document) document
                                                        , getQuery());
            
            // renameNode may replace the node. The original reference is still used for the
            // context, so this relies on an in-place rename.
            for (final Node rowheader : nodeList) {
                // rename node from document.
                ((Document) document).renameNode(rowheader, rowheader.getNamespaceURI()
                                                                        , "para");

                // record element context.
                recordNewContextElement(getFirstAncestorAttributeValue(
                                        (Element) rowheader));
                
                status = IRule.PerformStatus.PASSED;
            }
        } catch (final Exception e) {
            getLogger().fatal("Error executing query '"
                    + getQuery() + "'. Reason is: "
                    + e.getLocalizedMessage(), e);
            status = IRule.PerformStatus.FAILED;
        }
        return status;
    }
    
    /**
     * recordNewContextElement() records the element context of the change.
     * 
     * @param ancestor this is parent manual code.
     * @exception -
     */     
    private void recordNewContextElement (String ancestor) {
        getElementContextList().add(new RuleFailContext("row-header", 
                                                            ancestor));
    }
}
