package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>TechLabelElementTypeAttributeRule class is used as object which contains methods 
 * that add functionality to change the old value with corresponding new value and 
 * insert text content after the tech-label element in S1000DDV10 files.</p>
 */
public class TechLabelElementTypeAttributeRule extends DTDChangeRule {
    /**
     * Reference the Id.
     */
    private static final String ID = "v10-to-v9";
    /**
     * Reference the name.
     */
    private static final String NAME = "tech-label with type attribute";
    /**
     * Reference of String which is inserted in document.
     */
    private static final String TEXT_PAGE = " page";
    /**
     * Reference of String which is inserted in document.
     */
    private static final String TEXT_SMPAGE = " SD MORE page";
    /**
     * Reference of String which is inserted in document.
     */
    private static final String TEXT_MPAGE = " MORE page";
    
    /**
     * Reference to map of the old and new value of type attribute of technical
     * techlabelElement element.
     */
    private Map<String, String> oldNewValueMap = new HashMap<String, String>();

    /**
     * TechLabelElementTypeAttributeRule() constructor creates the rule with an
     * empty map of old and new values.
     */
	public TechLabelElementTypeAttributeRule() {
		// The map starts empty, so every tech-label is ignored until entries are added.
		super();
	}
	
    /**
     * getID() returns the ID of rule.
     * 
     * @return ID  ID of rule.
     * @exception -
     */
    public String getID() {
        return ID;
    }
    
    /**
     * getName() returns the name of rule.
     * 
     * @return name   name of rule.
     * @exception -
     */
    public String getName() {
        return NAME;
    }

    /**
     * getLevel() returns the level of rule.
     * 
     * @return level.
     * @exception -
     */    
    public String getLevel() {
        return "information";
    }
    
    /**
     * getMessage() returns the message.
     * 
     * @return String  message.
     * @exception -
     */
    public String getMessage() {
        
        return "Value of type attribute ('{old-value}') changed to 'tech-label'"
                + " and text '{text-value}' inserted after the tech-label element in " 
                + "{ancestor-name} element ("
                + "{ancestor-attr-name}"
                + "={ancestor-attr-value}"
                + ") "
                + "in file {file-name}"
                ;
    }
    
    /**
     * getQuery() returns query for tech-label element.
     * 
     * @return  String query.
     * @exception -
     */    
    public String getQuery() {

        return  "//tech-label";
    }

    /**
     * apply() processing on document to change old value with corresponding 
     * new value and insert the matching page text after the tech-label element.
     * 
     * @return PerformStatus.
     * @param document DOM document containing the nodes to apply the rule on.
     * @exception -
     */ 
    public IRule.PerformStatus apply(final Object document) {
        IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
        try {
            // The query associated to this rule will give us all the nodes
            // in the document
            final List<Node> nodeList = applyQueryOnDoc((Document) document
                                                        , getQuery());
     
            Node parentNode;
            String value;
            String textContent = "";
            for (final Node currentNode : nodeList) {
                // The false flag passed here must give a value the map can hold. A type not in the
                // map leaves the element unchanged.
                value = NodeUtils.getNamedAttribute(currentNode, "type", false);
                // Only types in the map are rewritten and get text inserted. The status stays
                // IGNORED if no tech-label type matches.
                if (oldNewValueMap.containsKey(value)) {
                    // replace old value with corresponding new value of techlabel
                    NodeUtils.setAttribute((Element) currentNode, "type"
                                                , oldNewValueMap.get(value));
                    // insert text value corresponding to type of tech-label 
                    if (value.equalsIgnoreCase("page")) {
                        // textContent is declared outside the loop and never reset. A mapped type
                        // other than page, m-page or sm-page reuses the text of the previous
                        // match, or an empty string on the first one.
                        textContent = TEXT_PAGE;
                    }
        
                    if (value.equalsIgnoreCase("m-page")) {
                        textContent = TEXT_MPAGE;
                    }
        
                    if (value.equalsIgnoreCase("sm-page")) {
                        textContent = TEXT_SMPAGE;
                    }
                    
                    // Using the next sibling as the reference places the text right after the
                    // tech-label. When there is no next sibling, insertBefore with null appends
                    // it.
                    parentNode = currentNode.getParentNode();
                    // insert the page text after the tech-label element
                    parentNode.insertBefore(((Document) document)
                                                .createTextNode(textContent)
                                                , currentNode.getNextSibling());
                    
                    // record element context
                    recordNewContextElement(getFirstAncestorAttributeValue(
                                                (Element) currentNode)
                                                , value, textContent);
                    status = IRule.PerformStatus.PASSED;
                }                
            }
        } catch (final Exception e) {
            getLogger().fatal("Error executing query '" + getQuery()
                            + "'. Reason is: "
                            + e.getLocalizedMessage(), e);
            status = IRule.PerformStatus.FAILED;
        }
        return status;
    }
    
    /**
     * getOldNewValueMap() this function returns the map that contains the old and 
     * new value of type attribute of technical techlabelElement
     * 
     * @return oldNewValueMap.
     * @exception -
     */    
    public Map<String, String> getOldNewValueMap() {
        
        // The live map is returned, so changes the caller makes affect later calls to apply.
        return oldNewValueMap;
    }
    
    /**
     * setOldNewValueMap() this function sets the old and new value of type 
     * attribute of technical techlabelElement
     * 
     * @param pOldNewValueMap. 
     * @exception -
     */
    public void setOldNewValueMap(final Map<String, String> pOldNewValueMap) {
        
        // The given map is stored by reference and is not copied.
        oldNewValueMap  = pOldNewValueMap;
    }
    
    /**
     * addOldNewValueInMap() this function adds an old and new value of type 
     * attribute of technical techlabelElement
     * 
     * @param oldValue old value of type attribute.
     * @param newValue new value of type attribute.
     * @exception -
     */
    public void addOldNewValueInMap(final String oldValue, final String newValue) {
        
        oldNewValueMap.put(oldValue, newValue);
    }
    
    /**
     * recordNewContextElement() records the element context of the change.
     * 
     * @param ancestor this is parent manual code.
     * @param oldValue oldValue this is old type value of tech-label.
     * @param newValue newValue this is the text inserted after the tech-label.
     * @exception -
     */
    private void recordNewContextElement(final String ancestor, final String oldValue, final String newValue) {
        String type;
        
        type = "@old-value='" + oldValue 
                + "';" + "@text-value='" + newValue + "';" 
                + ancestor + ";";
        getElementContextList().add(new RuleFailContext("tech-label-type", type));
    }
	
}
