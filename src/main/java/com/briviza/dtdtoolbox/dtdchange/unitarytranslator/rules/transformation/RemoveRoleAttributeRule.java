package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.manual.Manual;
import com.briviza.dtdtoolbox.dtdchange.manual.XMLFile;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>RemoveRoleAttributeRule class is used as object which contains methods that add
 * functionality to remove role attribute from duref element.</p>
 */
public class RemoveRoleAttributeRule extends DTDChangeRule {
    /**
     * Reference the Id.
     */
    private static final String ID = "v10-to-v9";
    /**
     * Reference the name.
     */
    private static final String NAME = "role attribute on duref";
    /**
     * Separator.
     */
    private static final String SEPARATOR = "/";
    /**
     * String for message.
     */
    private static final String MESSAGE_STRING = ", linktext element inserted with content '";
    /**
     * Reference the level.
     */
    private final String level;   
    /**
     * Reference the manual.
     */
    private final Manual manual;
       
    /**
     * RemoveRoleAttributeRule() constructor defines level of rule.
     * @param pLevel  level of the rule.
     * @param pManual  object which contains dulink file.
     */
    public RemoveRoleAttributeRule(final String pLevel, final Manual pManual) {
        super();
        // The level comes from the caller, unlike the fixed levels of the other rules.
        level   = pLevel;
        // A null manual skips the link table lookup, and the linktext then holds only the role.
        manual  = pManual;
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
        return level;
    }
    
    /**
     * getMessage() returns the message.
     * 
     * @return String  message.
     * @exception -
     */
    public String getMessage() {
        
        return "role attribute removed from duref element{content} in "
                + "{ancestor-name} element ({ancestor-attr-name}"
                + "={ancestor-attr-value}) in file {file-name}"
                ;
    }
    
    /**
     * getQuery() returns query.
     * 
     * @return  String query.
     * @exception -
     */    
    public String getQuery() {

        return  "//duref[@role]";
    }
    
    /**
     * getDurefFromLinkTable() this function return the query to find the 
     * corresponding source in dulinkTable.
     * 
     * @param duInvRef  duInvRef object in product file.
     * @param duSolCode  solution code of manual.      
     * @return  String query.
     * @exception -
     */
    public String getDurefFromLinkTable(final String duInvRef,
                                                final String duSolCode) {
    
        // The values are put into the XPath as string literals.
        return  "//source[@solution-code='" + duSolCode + "']/duref"
                +"[@targetinvid='" + duInvRef + "']";
    }
    
    /**
     * getFuncCodeQuery() this function return the query to find the value of 
     * func-code attribute in product file.
     * 
     * @param duInvRef  duInvRef object in product file.
     * @return  String query.
     * @exception -
     */
    public String getFuncCodeQuery(final String duInvRef) {
        
        // Like the link table query, the code value is a string literal.
        return  "//du-inv" + "[@code='" + duInvRef + "']";
    }

    /**
     * apply() processing on document to remove role attribute,
     * insert linktext element into duref element and attributes and 
     * corresponding content in linktext element.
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
            // Only a duref that has no linktext child gets a generated one. The role is removed in
            // either case.
            for (final Node duref : nodeList) {
                Node linkText;
                // The empty content makes the report show no linktext text for a duref that
                // already had one.
                String content = "";
                // get linktext child of duref
                linkText = NodeUtils.getNamedChild(duref, "linktext");
                // if linktext is null then need to insert linktext element
                // inside the duref
                if (null == linkText) {
                    // Functions call to create linktext element
                    Node newLinkText = createLinkTextElement(duref, (Document) document);
                    // The linktext is built from the role, so it must exist before the role
                    // attribute is removed below.
                    duref.appendChild(newLinkText);
                    content =  MESSAGE_STRING
                                + NodeUtils.getTextContent(newLinkText) 
                                + "'";
                    
                }
                final Element ele = (Element) duref;
                // remove role Attribute.
                ele.removeAttribute("role");

                // record element context
                recordNewContextElement(getFirstAncestorAttributeValue(
                        (Element) duref.getParentNode()), content);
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
     * createLinkTextElement() this function creates linktext element 
     * with text as "Item [funcCode] [role] [invtitle]".
     * Get the Attribute value of role and invtitle from duref and dulinkTable.
     * 
     * @param duref  duref object in document file.
     * @param document DOM document containing the nodes.
     * @return linkTextCreated linktext Node.
     * @exception -
     */
    private Node createLinkTextElement(final Node duref, final Document document) {
        
        String content;
        final String role = NodeUtils.getNamedAttribute(duref, "role");
        // The solution code is read from the code attribute of the root element of the document
        // being changed.
        final String duSolCode = document.getDocumentElement().getAttribute("code");
        final String duInvRef = NodeUtils.getNamedAttribute(duref, "ref");
        final String product = NodeUtils.getNamedAttribute(duref, "product");
        String invTitle = null;
        String funcCode = null;
        
        // get InvTitle and value of func-code.
        if (manual != null) {
            Node dulinkRef;
            // Functions call to get dulinkRef node in dulinktable file.
            dulinkRef = getDurefInLinkTable(duInvRef, duSolCode);
            
            if (dulinkRef != null) {
                invTitle = NodeUtils.getNamedAttribute(dulinkRef, "invtitle");
                // Functions call to get value of funcCode.
                funcCode = getFuncCodeValue(duInvRef, product, dulinkRef);
            }
        }
        // create linktext element node object. 
        final Node linkTextCreated = document.createElement("linktext");
        // set content value of linktext.
        content = "Item ";
        if (null != funcCode) {
            // Example: funcCode "12", role "R" and invTitle "Pump" give "Item 12 R Pump". Without
            // a funcCode it is "Item R Pump", and without a title there is a trailing space.
            content += funcCode  + " ";
        }
        
        content += role  + " ";
        
        if (null != invTitle) {
            content += invTitle;
        }
        linkTextCreated.setTextContent(content);
        
        return linkTextCreated;
        
    }
    
    /**
     * getFuncCodeValue() this function returns the Func code value.
     * Get the Attribute value of func-code from dulink table file if the product
     * is given and differs from the currently referenced product, else get the
     * value from product file.
     * 
     * @param pDuInvId ref attribute is of duinv attribute in duref. 
     * @param pProduct product attribute is of product attribute in duref.
     * @param pDulinkRef dulinkRef matching node in dulink table file.
     * @return funcCode func-code attribute value from product file or dulink table.
     * @exception -
     */
    private String getFuncCodeValue (final String pDuInvId, 
                                    final String pProduct, final Node pDulinkRef) {
        
        // The product attribute is used without a null check, so getNamedAttribute must return an
        // empty string and never null for a missing attribute.
        String funcCode = null;
        
        // if pProduct is empty or is the reference product search funCode value
        // in product file else in dulinkTable file.
        if ((pProduct.trim().isEmpty()) || (pProduct.equalsIgnoreCase(manual.getManualName()))) {
         
            // The product file is parsed again for every duref that needs it.
            XMLFile productFile  = new XMLFile(manual.getProductFile());
            try {
                Document productDocument = productFile.domBuilder(false);
                
                // Functions call to create query object.
                final String query = getFuncCodeQuery(pDuInvId);
                
                final List<Node> duInvs = applyQueryOnDoc(productDocument, query);
                
                if (!duInvs.isEmpty()) {
                    // Only the first du-inv that matches is used.
                    final Node duInv = duInvs.get(0);

                    // get the value of func-code.
                    funcCode = NodeUtils.getNamedAttribute(duInv, "func-code");
                }
            } catch (final Exception e) {
                getLogger().fatal("Error executing query '"
                        + getQuery() + "'. Reason is: "
                        + e.getLocalizedMessage(), e);
            }
        } else if (pDulinkRef != null) {
            
            // When the product differs and no dispatchitemref child exists, funcCode stays null
            // and is left out of the text.
            if (null != NodeUtils.getNamedChild(pDulinkRef, "dispatchitemref")) {
                // get the value of func-code.
                funcCode = NodeUtils.getNamedAttribute(NodeUtils.getNamedChild(
                                                pDulinkRef, "dispatchitemref")
                                                , "func-code");             
            }
        }
        return funcCode;
    }
    
    /**
     * getDurefInLinkTable() this function search the corresponding duInvRef in
     * the dulinkTable.
     * 
     * @param pDuInvId ref attribute is of duinv attribute in duref.
     * @param pSourceDuSol solution code of manual.
     * @return dulinkRef matching link table duref node object.
     * @exception -
     */
    private Node getDurefInLinkTable (final String pDuInvId, final String pSourceDuSol) {
        
        Node dulinkRef = null;
        if (manual != null) {
            try {    
                // Create document builder for dulinkTable file.
                final XMLFile duLinkTableFile  = new XMLFile(manual.getDulinkTable());
                // The link table file is parsed again on every call. A parse or query error is
                // logged and gives a null result, not a failure of the rule.
                final Document duLinkTableDocument = duLinkTableFile.domBuilder(false);
             
                // functions call to create the query object.
                final String query = getDurefFromLinkTable(pDuInvId, pSourceDuSol);
                
                final List<Node> nodeListForFuncCode = applyQueryOnDoc(duLinkTableDocument, query);
                if (!nodeListForFuncCode.isEmpty()) {
                    dulinkRef = nodeListForFuncCode.get(0);
                }
            } catch (final Exception e) {
                getLogger().fatal("Error executing query '"
                        + getQuery() + "'. Reason is: "
                        + e.getLocalizedMessage(), e);
            }
        }
        
        return dulinkRef;
        
    }
    
    /**
     * recordNewContextElement() records the element context of the change.
     * 
     * @param ancestor this is parent manual code.
     * @param content  content has attribute of linktext element.
     * @exception -
     */     
    private void recordNewContextElement (String ancestor, String content) {
        String type;

        // Example: content ", linktext element inserted with content 'Item R '" is recorded inside
        // @content='...'.
        type = "@content='" + content + "';" + ancestor
                    + ";";

        // The trailing space in the context name is part of the key passed on.
        getElementContextList().add(new RuleFailContext("duref-role ", type));
    }
    
}
