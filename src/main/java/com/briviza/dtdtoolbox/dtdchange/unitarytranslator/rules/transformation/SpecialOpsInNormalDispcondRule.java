package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.manual.FOElement;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>SpecialOpsInNormalDispcondRule class is used as object which contains methods 
 * that add functionality to remove special-ops element and 
 * insert, as child of normaldispcond, an airlineproc-ref element 
 * that has content derived from special-ops content in S1000DDV8 Files.</p>
 */
public class SpecialOpsInNormalDispcondRule extends DTDChangeRule {
    
    /**
     * getID() returns the rule ID.
     * 
     * @return ID   ID of the SpecialOpsInNormalDispcondRule class Rule.
     * @exception -
     */
    public String getID() {
        return "v8-to-v9";
    }
    
    /**
     * getName() returns the rule name.
     * 
     * @return name   name of the SpecialOpsInNormalDispcondRule class Rule.
     * @exception -
     */
    public String getName() {
        return "special-ops element in normal-dispcond element";
    }
    
    /**
     * getLevel() returns the level.
     * 
     * @return "information".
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
     */    public String getMessage() {
        return "special-ops element replaced by airlineproc-ref element "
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
        return "//normal-dispcond/special-ops";
    }
    
    /**
     * apply() processing on document to remove special-ops from 
     * normal-dispcond and inserting airlineproc-ref with content derived
     * from special-ops content.
     * 
     * @return PerformStatus.
     * @param document   
     *            DOM document containing the nodes 
     *            to apply the rule on.
     * @exception -
     */ 

    public IRule.PerformStatus apply(Object document) {
        IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
        // Only duref and symbol children are kept. Text and any other children are lost when
        // special-ops is removed.
        try {
            // The query associated to this rule will give us all the nodes
            // in the document
            List<Node> specialopsList = applyQueryOnDoc((Document) document, getQuery());
            
            Node normaldispcond;
            NodeList childList;
            Element airlineprocref;
            
            for (Node specialops : specialopsList) {
                // getChildNodes is live, so appending a child elsewhere shifts the later items
                // down by one.
                childList = specialops.getChildNodes();
                // get parent node of specialops(normal-dispcond)
                normaldispcond = specialops.getParentNode();
                // create element of airlineprocref node.
                airlineprocref = ((Document) document).createElement("airlineproc-ref");
                // add attribute to airlineprocref element.
                airlineprocref.setAttribute("caption", "special-ops");

                // Example: the children [duref, text, symbol] move duref at i=0 and stay on 0,
                // skip the text at 0, then move symbol at 1.
                for (int i = 0; i < childList.getLength(); i++) {
 
                    Node child = childList.item(i);
                    String childName = child.getNodeName();
                    // if duref or symbol is a specialops child then add in airlineprocref.
                    if (childName.equals(FOElement.DUREF) || childName.equals(FOElement.SYMBOL)) {
                      airlineprocref.appendChild(child);
                      // the moved child leaves the live list, so stay on this index
                      i--;
                    }
                }
                // insert airlineprocref node before specialops.
                normaldispcond.insertBefore(airlineprocref, specialops);
                // remove specialops node from document.
                normaldispcond.removeChild(specialops);
                //record element and its attributes for error report.
                recordNewContextElement(getFirstAncestorAttributeValue(airlineprocref));
                status = IRule.PerformStatus.PASSED;
            }
        } catch (Exception e) {
            getLogger().fatal(Messages.getMessage("DTDChangeRule.1", 
                                                    getQuery(), 
                                                    e.getLocalizedMessage()), 
                                e);
            status = IRule.PerformStatus.FAILED;
        }
        return status;
    }


    /**
     * recordNewContextElement() records element and its attribute.
     * 
     * @param ancestor this is parent manual code.
     * @exception -
     */
    private void recordNewContextElement (String ancestor) {
        getElementContextList().add(new RuleFailContext("special-ops-normal-dispcond",
                                                            ancestor));

    }
}
