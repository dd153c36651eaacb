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
 * <p>RemoveReasonForRevisionRule class is used as object which contains methods 
 * that add functionality to remove reason-for-revision element from S1000DDV10 files.</p>
 */
public class RemoveReasonForRevisionRule extends DTDChangeRule {

    /** Reference to the ID of the rule. */
    private static final String ID = "v10-to-v9";
    
    /** Reference to the name of the rule. */
    private static final String NAME = "reason-for-revision";
    
    /**
     * RemoveReasonForRevisionRule() constructor creates the rule.
     */
    public RemoveReasonForRevisionRule() {
        super();
    }

    /**
     * getID() returns the rule ID.
     * 
     * @return ID   ID of the RemoveReasonForRevisionRule class Rule.
     * @exception -
     */
    public String getID() {
        return ID;
    }
    
    /**
     * getName() returns the rule name.
     * 
     * @return name   name of the RemoveReasonForRevisionRule class Rule.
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
        return "reason-for-revision element removed, "
                + "content moved in reason-for-issue element in {ancestor-name} "
                + "element ("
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
        return "//reason-for-revision";
    }
    
    /**
     * apply() processing on document to remove reason-for-revision,
     * restructure element inside of it and insert into reason-for-issue element.
     * 
     * @return PerformStatus.
     * @param document   
     *            DOM document containing the nodes 
     *            to apply the rule on.
     * @exception -
     */     
    public IRule.PerformStatus apply(final Object document) {
        // IGNORED is kept when the document holds no reason-for-revision element.
        IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
        try {
            // The query associated to this rule will give us all the nodes
            // in the document
            
            final List<Node> nodeList = applyQueryOnDoc((Document) document,
                                                        getQuery());
            List<Node> childNodes;
            Node parentNode;
            Node issueReason;
            // issueReason first child node
            Node firstChildIssueReason;
            // Each reason-for-revision needs a sibling reason-for-issue. If there is none,
            // issueReason is null and the next call throws, which fails the rule.
            for (final Node revisionReason : nodeList) {
                // Get the 'reason-for-revision' element parent node.
                parentNode = revisionReason.getParentNode();
                // Get the array of child nodes
                childNodes = NodeUtils.getChildrenNodes(revisionReason);
                // get reason-for-issue node
                issueReason = NodeUtils.getNamedChild(parentNode 
                                                        , "reason-for-issue" );
                // Get first child of issueReason node
                firstChildIssueReason = issueReason.getFirstChild();
                
                // All children go before the same original first child, so they keep their order
                // and sit ahead of the existing content. An empty reason-for-issue has a null
                // first child, and then they are appended.
                for (int iChildCount = 0; 
                        iChildCount < childNodes.size();
                        iChildCount++) {

                    // Move the child node at the start of 'reason-for-issue' node.
                    issueReason.insertBefore(childNodes.get(iChildCount)
                                                , firstChildIssueReason);
                }
                
                // remove reason-for-revision node from document.
                parentNode.removeChild(revisionReason);
                
                // Record element context
                recordNewContextElement(getFirstAncestorAttributeValue(
                                        (Element) issueReason));
                
                // The context is taken from reason-for-issue, because reason-for-revision has
                // already been detached from the document.
                status = IRule.PerformStatus.PASSED;
            }
        } catch (Exception e) {
            getLogger().fatal("Error executing query '" + getQuery()
                    + "'. Reason is: " + e.getLocalizedMessage(), e);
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
        getElementContextList().add(new RuleFailContext("reason-for-revision", 
                                                            ancestor));
    }
}
