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
 * <p>RemoveMFAFAItemRule class is used as object which contains methods that add 
 * functionality to transform malfunctionitem element in comment.</p>
 */
public class RemoveMFAFAItemRule extends DTDChangeRule {
    /**
     * Reference the element that must be modified.
     */    
    private final String element;
    /**
     * Reference the element that must be removed.
     */
    private final String childElement;
    /**
     * Reference the name.
     */
    private final String name;
    /**
     * Reference the Id.
     */   
    private final String id;
    
    /**
     * RemoveMFAFAItemRule() constructor defines Id, name, element and  
     * childElement of rule.
     * @param pId  Id of rule.
     * @param pName  name of rule.
     * @param pElement  element affected by rule.
     * @param pChildElement  element which will be removed.
     */
    public RemoveMFAFAItemRule (String pId, String pName, 
            String pElement, String pChildElement) {
        // The element and child names are joined into the XPath query unescaped, so they must be
        // plain element names.
        element = pElement;
        childElement  = pChildElement;
        name = pName;
        id = pId;
    }

    /**
     * getID() returns the ID of rule.
     * 
     * @return id   ID of rule.
     * @exception -
     */
    public String getID() {
        return id;
    }
    
    /**
     * getName() returns the name of rule.
     * 
     * @return name   name of rule.
     * @exception -
     */
    public String getName() {
        return name;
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
        
        // The braced placeholders are left as they are here and filled in from the recorded
        // context when the report is written.
        return childElement + " element removed, structure inserted in"
                + " comment element in {ancestor-name}"
                + " element ({ancestor-attr-name}={ancestor-attr-value})"
                + " in file {file-name}"
                ;
    }
    
    /**
     * getQuery() returns query.
     * 
     * @return  String query.
     * @exception -
     */
    public String getQuery() {
        // Only a childElement that is a direct child of element matches, so each match's parent is
        // the element to modify.
        return "//" + element + "/" + childElement;
    }
    
    /**
     * apply() processing on document to remove malfunctionitem element,
     * transform element inside of it and insert into comment element.
     * 
     * @return PerformStatus.
     * @param document   
     *            DOM document containing the nodes 
     *            to apply the rule on.
     * @exception -
     */     
    public IRule.PerformStatus apply(final Object document) {
        // The status stays IGNORED when the query finds nothing and becomes PASSED after the first
        // match; any exception turns the whole run into FAILED.
        IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
        try {
            // each 'malfunctionitem' elements in the document
            final List<Node> nodeList = applyQueryOnDoc((Document) document,
                                                        getQuery());

            // Matches run in query order, so the text of several items goes into the same comment
            // element in that order.
            for (final Node malfunctionitemelement : nodeList) {
                Node malfunctionassessment;
                Node commentNode;
                Node assessmentNode;
                // Get the 'malfunctionitem' element parent node.
                malfunctionassessment = malfunctionitemelement.getParentNode();
                // get comment node.
                commentNode = NodeUtils.getNamedChild(malfunctionassessment,
                                                        "comment");
                // get assessment node.
                assessmentNode = NodeUtils.getNamedChild(malfunctionassessment,
                                                        "assessment");

                // create a comment node if comment node does not exist. 
                if (null == commentNode) {
                    // insertBefore with a null assessment node appends, so a parent without an
                    // assessment child gets the new comment at its end.
                    commentNode = ((Document) document).createElement("comment");
                    malfunctionassessment.insertBefore(commentNode,
                                                        assessmentNode);
                }

                // Get the child nodes of 'malfunctionitem' element node.
                final List<Node> malfunctionitemelementChildNodes = NodeUtils
                        .getChildrenNodes(malfunctionitemelement);
                // add Child node in comment node.
                addChildNode(malfunctionitemelementChildNodes, commentNode, document);
                // remove malfunction element from document.
                malfunctionassessment.removeChild(malfunctionitemelement);
                // Record element context
                recordNewContextElement(getFirstAncestorAttributeValue( 
                                                        (Element) malfunctionassessment));

                // A failure partway through leaves the items already handled changed in the
                // document.
                status = IRule.PerformStatus.PASSED;
            }
        } catch (Exception e) {
            getLogger().error("Error executing query '" + getQuery()
                    + "'. Reason is: " + e.getLocalizedMessage());
            status = IRule.PerformStatus.FAILED;
        }
        return status;
    }
    
    /**
     * addChildNode() adds child node in comment node.
     * @param malfunctionitemelementChildNodes List of child nodes of 
     * malfunctionitem element.
     * @param commentNode comment node of malfunctionasessment element.
     * @param document   
     *            DOM document containing the nodes 
     *            to apply the rule on.
     */
    private void addChildNode (final List<Node> malfunctionitemelementChildNodes,
            Node commentNode, final Object document) {
        // The title is renamed and moved, not copied, so it leaves the item. The loop still works
        // because the list is a snapshot taken before any move.
        for (int iChildCount = 0; 
                iChildCount < malfunctionitemelementChildNodes.size();
                iChildCount++) {
            
            // Every child not named title, matched without regard to case, is treated as a body
            // and flattened. Text and other children are reached the same way.
            if (malfunctionitemelementChildNodes.get(iChildCount)
                    .getNodeName().equalsIgnoreCase("title")) {
                // Add a new 'para' element in comment element.
                final Node title = malfunctionitemelementChildNodes.get(iChildCount);
                
                // renameNode keeps the namespace and may return a new node. The returned node is
                // the one appended.
                commentNode.appendChild(((Document) document).
                            renameNode(title, title.getNamespaceURI(), "para"));
            } else {
                // Get the child nodes of 'body' element.
                final Node body = malfunctionitemelementChildNodes.get(iChildCount);
                final List<Node> bodyChild = NodeUtils.getChildrenNodes(body);
                // Add a 'body' element child node in 'comment' node.
                for (int i = 0; i < bodyChild.size(); i++) {                    
                    // Appending moves each body child out of the body, so the order in the comment
                    // follows the order in the body.
                    commentNode.appendChild((bodyChild.get(i)));
                 }
            }
        }
        
    }
    
    /**
     * recordNewContextElement() records the element context of the change.
     * 
     * @param ancestor this is parent manual code.
     * @exception -
     */    
    private void recordNewContextElement (String ancestor) {
        // The context is tagged comment-insertion whatever childElement is configured.
        getElementContextList().add(new RuleFailContext("comment-insertion", 
                                                        ancestor));
    }
}
