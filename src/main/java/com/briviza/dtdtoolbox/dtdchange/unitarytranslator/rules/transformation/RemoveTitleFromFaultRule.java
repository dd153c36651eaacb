package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>RemoveTitleFromFaultRule class is used as object which contains methods that add
 * functionality to remove title element from fault element and insert its content before
 * the content of fault-symptom element in fault element from S1000DDV10 files.</p>
 */
public class RemoveTitleFromFaultRule extends DTDChangeRule {

    /** Reference to the ID of the rule. */
    private static final String ID = "v10-to-v9";
    
    /** Reference to the name of the rule. */
    private static final String NAME = "title in fault";

    /**
     * RemoveTitleFromFaultRule() constructor creates the rule.
     */
    public RemoveTitleFromFaultRule() {
        super();
    }

    /**
     * getID() returns the rule ID.
     * 
     * @return ID   ID of the RemoveTitleFromFaultRule class Rule.
     * @exception -
     */
    public String getID() {
        return ID;
    }
    
    /**
     * getName() returns the rule name.
     * 
     * @return name   name of the RemoveTitleFromFaultRule class Rule.
     * @exception -
     */
    public String getName() {
        return NAME;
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
     */
    public String getMessage() {
        return "title element removed in fault element (" 
                    + "{lid-value}"
                    + ")"
                    + ", "
                    + "content inserted in fault-sympton element "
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
        return "//fault/title";
    }
    
    /**
     * getSecondQuery() returns query.
     * 
     * @return  String query.
     * @exception -
     */
    public String getSecondQuery() {
        return "//fault-symptom/text()";
    }
    
    /**
     * apply() processing on document to remove title element of fault element 
     * and insert its content before the content of fault-symptom element.
     * 
     * @return PerformStatus.
     * @param document   
     *            DOM document containing the nodes 
     *            to apply the rule on.
     * @exception -
     */ 
    public IRule.PerformStatus apply(final Object document) {
        // IGNORED is kept when there is no fault/title. Every title found is removed, even when no
        // fault-symptom exists to take its content.
        IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
        try {
            // The query associated to this rule will give us all the nodes
            // in the document
            final List<Node> nodeList = applyQueryOnDoc((Document) document,
                                                        getQuery());     
            Node parentNode;
            String lidValue;
            
            for (final Node title : nodeList) {
                // get parent node of title element 
                parentNode = title.getParentNode();
                // get the value of lid attribute
                lidValue = NodeUtils.getNamedAttribute(parentNode, "lid");
                // if lid is null then set lidValue as blank ("")
                if (null == lidValue) {
                    // An empty value keeps the @lid-value entry well formed in the report context.
                    lidValue = "";
                }
                // get the fault-symptom child of parentNode
                Node faultSymptom = NodeUtils.getNamedChild(parentNode
                                                            , "fault-symptom");
                // if faultSympton is not null then add dash(-) and title in
                // faultSymptom element as first child node.
                
                if (null != faultSymptom) {
                    // if faultSymptom child has text value then add -(Dash) 
                    if (!NodeUtils.getTextContent(faultSymptom).isEmpty()) {
                        // Create node object of dash(-) and added in faultSympton
                        // as first child node.
                        faultSymptom.insertBefore(((Document) document)
                                .createTextNode(" - ")
                                , faultSymptom.getFirstChild());
                    }
                    
                    // array of title child nodes
                    final List<Node> titleChild = NodeUtils.getChildren(title);
                    
                    // Add title child node in faultSymptom element.
                    for (int i = titleChild.size() - 1; i >= 0; i--) {
                        faultSymptom.insertBefore(titleChild.get(i), faultSymptom
                                .getFirstChild());
                    }
                }
                
                // remove title node from document.
                parentNode.removeChild(title);
                
                // Record element context.
                recordNewContextElement(getFirstAncestorAttributeValue(
                                        (Element) parentNode), lidValue);
                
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
     * @param lidValue value of lid attribute of the fault element.
     * @exception -
     */
    private void recordNewContextElement (String ancestor, final String lidValue) {
        String type;

        // Example: lid "F1" gives "@lid-value='F1';" followed by the ancestor value and ";".
        type = "@lid-value='" + lidValue + "';" + ancestor
                    + ";";

        getElementContextList().add(new RuleFailContext("title-in-fault", type));
    }
}
