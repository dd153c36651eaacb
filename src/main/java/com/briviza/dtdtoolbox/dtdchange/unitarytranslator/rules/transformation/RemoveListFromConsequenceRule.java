package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Removes List element which is child of consequence in v10 and moves it to para element in consequence in v9.
 */
public class RemoveListFromConsequenceRule extends DTDChangeRule{


    /**
     * Numbering starts at 1 and letters at the code points of 'a' and 'A'; item position 2 gives
     * "3. ", "c. " or "C. ".
     */
    private static final int INITIAL_VALUE_INT = 1 ;
    private static final int INITIAL_VALUE_SMALLALPHABETS = 97 ;
    private static final int INITIAL_VALUE_CAPITALALPHABETS = 65 ;
    /**
     * Each instance handles either flat lists or lists that contain nested lists, never both; the
     * two query variants do not overlap.
     */
    private boolean isNestedListMode = false;

    public RemoveListFromConsequenceRule() {
        super();
    }


    /**
     * @param nestedList true to handle lists containing nested lists
     */
    public RemoveListFromConsequenceRule(boolean nestedList) {
        super();
        isNestedListMode = nestedList;
    }

    //Stack to hold the custom prefix for text of each list item along with its parent list.
    private final Stack<String> prefix = new Stack<String>();

    /**
     * The ID.
     */
    private static final String ID = "v10-to-v9";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getName() {
        String name = "consequence with numlist and unlist";
        if(isNestedListMode){
            name = "consequence with numlist and unlist (nested case)";
        }
        return name;

    }

    @Override
    public String getLevel() {
        String returnString = "warning" ;
        if(isNestedListMode){
            returnString = "warning";
        }
        else{
            returnString = "information";
        }
        return returnString;
    }

    @Override
    public String getMessage() {
        return "{node-name} element in consequence element  removed, item element replaced by para element in {ancestor-name} element "
                + "({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
    }

    @Override
    public String getQuery() {
        String query = "//consequence/*[(self::numlist or " +
                "self::unlist) and not(descendant::numlist or descendant::unlist)]";
        if(isNestedListMode){
            query = "//consequence/*[(self::numlist or " +
                    "self::unlist) and (descendant::numlist or descendant::unlist)]";
        }
        return query;
    }


    @Override
    public PerformStatus apply(Object document) {
        PerformStatus status = PerformStatus.IGNORED;

        try {

            List<Node> nodeList = this.applyQueryOnDoc((Document) document, getQuery());
            Node consequenceNode = null;

            for (Node list : nodeList) {
                // Prefixes left over from the previous top-level list must not leak into this one.
                prefix.clear();
                consequenceNode = list.getParentNode();
                // The status is overwritten on each pass; as transformListToSuccessivePara always
                // returns PASSED, any match gives PASSED.
                status = transformListToSuccessivePara(document, list, consequenceNode, list);
                consequenceNode = null;
            }

        } catch (Exception e) {
            this.getLogger().fatal("Error executing query '" + getQuery() + "'. Reason is: " + e.getLocalizedMessage(), e);
            status = PerformStatus.FAILED;
        }
        return status;
    }


    /** utility method to transform all children of a list to para
     * @param document
     * @param list
     * @param consequenceNode
     * @param refChild
     * @return
     */
    private PerformStatus transformListToSuccessivePara(Object document, Node list,
            Node consequenceNode, Node refChild){
        PerformStatus status = PerformStatus.IGNORED;
        String nodeName = list.getNodeName();


        List<Node> listChild = NodeUtils.getChildrenNodes(list);
        int itemPosition=0;

        for(int iChildCount = 0 ; iChildCount < listChild.size() ; iChildCount++){
            Node child = listChild.get(iChildCount);
            //Transformation 1 : convert title to para/emph
            if(child.getNodeName().equalsIgnoreCase("title")){
                Element para =  ((Document)document).createElement("para");
                Element emph = ((Document)document).createElement("emph");
                emph.setAttribute("bold", "true");
                emph.setAttribute("underline", "true");
                String prefixStr = "";
                // Pending nested prefixes are consumed only when title or para is the list's first
                // child; otherwise they stay on the stack until an item's first para takes them.
                if(iChildCount == 0){
                    prefixStr = concatenateStackPrefix();
                }
                emph.setTextContent(prefixStr + child.getTextContent());
                para.appendChild(emph);
                consequenceNode.insertBefore(para, refChild);
            }
            //Transformation 2 : Directly place para in consequence.
            else if(child.getNodeName().equalsIgnoreCase("para")){
                String prefixStr = "";
                if(iChildCount == 0){
                    prefixStr = concatenateStackPrefix();
                }
                child.insertBefore(((Document)document).createTextNode(prefixStr), child.getFirstChild());
                consequenceNode.insertBefore(child, refChild);
            }
            //Transformation 3 : Place all children of item in consequence.
            else if(child.getNodeName().equalsIgnoreCase("item")){
                transformItemNodes(child, consequenceNode, list, document, itemPosition, refChild);
                itemPosition++;
            }
        }
        // The list is removed only after its children have been moved, since refChild may be the
        // list itself and insertBefore needs it still in place.
        Node parentNode = list.getParentNode();
        parentNode.removeChild(list);

        // For nested lists this also runs once per inner list, so the report gets one entry for
        // each list that was flattened.
        recordNewContextElement(getFirstAncestorAttributeValue((Element) consequenceNode.getParentNode()), nodeName);

        status = PerformStatus.PASSED;

        return status;

    }


    /** utility method to concatenate all prefix in stack
     * @return
     */
    private String concatenateStackPrefix() {
        String prefixStr ="";
        while(!prefix.empty()){
            // Popping takes the most recently pushed prefix first. Entries are added at index 0,
            // which is the bottom of the stack, so the pops run from the outermost level down to
            // the innermost.
            prefixStr = prefixStr + prefix.pop();
        }
        return prefixStr;
    }



    //utility method to get prefix of each child item taking into consideration the nesting.
    /**
     * Gets the prefix.
     *
     * @param list the list
     * @param itemPosition the item position
     * @return the prefix
     */
    private String getPrefix(Node list, int itemPosition) {
        String prefixStr = "";

        if(list.getNodeName().equalsIgnoreCase("numlist")){

            String format = NodeUtils.getNamedAttribute(list, "format");
            // Other numlist formats or a missing format attribute give an empty prefix. Past
            // position 25 the letter formats continue with non-letter characters.
            if("nnp".equalsIgnoreCase(format)){
                prefixStr = "" +(INITIAL_VALUE_INT + itemPosition) + ". ";
            } else if("alp".equalsIgnoreCase(format)){
                String convertedCharacter = new String(Character.toChars(INITIAL_VALUE_SMALLALPHABETS + itemPosition));
                prefixStr = convertedCharacter + ". ";
            } else if ("aup".equalsIgnoreCase(format)){
                String convertedCharacter = new String(Character.toChars(INITIAL_VALUE_CAPITALALPHABETS + itemPosition));
                prefixStr = convertedCharacter + ". ";
            }
        }
        else if (list.getNodeName().equalsIgnoreCase("unlist")){
            String format = NodeUtils.getNamedAttribute(list, "bulltype");

            // Any bulltype other than "none", including a missing one, gives a dash.
            if("none".equalsIgnoreCase(format)){
                prefixStr = "";
            }
            else{
                prefixStr = "- ";
            }
        }
        return prefixStr;

    }

    //Transformation 3 : Place all children of item in consequence.
    /**
     * Transform item nodes.
     *
     * @param item the item
     * @param consequenceNode the consequence node
     * @param list the list
     * @param document the document
     * @param itemPosition the item position
     * @param refChild the ref child
     */
    private void transformItemNodes(Node item, Node consequenceNode, Node list,
            Object document, int itemPosition, Node refChild) {
        List<Node> itemChild = NodeUtils.getChildrenNodes(item);
        for(int iChildCount = 0 ; iChildCount < itemChild.size() ; iChildCount++){
            Node para;
            if(itemChild.get(iChildCount).getNodeName().equalsIgnoreCase("para")){
                para = itemChild.get(iChildCount);
                if(iChildCount == 0){
                    setFirstParaContent(list, para, itemPosition, (Document)document);
                }
                consequenceNode.insertBefore(para, refChild);
            }
            else if(itemChild.get(iChildCount).getNodeName().equalsIgnoreCase("numlist")
                    ||  itemChild.get(iChildCount).getNodeName().equalsIgnoreCase("unlist")){

                // The item's own number becomes pending text only when the nested list is the
                // item's first child; the nested list's first para then shows it, for example "2.
                // a. text".
                if(iChildCount == 0){
                    String prefixToSave = getPrefix(list, itemPosition);
                    prefix.add(0,prefixToSave);
                }
                transformListToSuccessivePara(document, itemChild.get(iChildCount), consequenceNode, refChild);
            }
            else{

                //This case will deal the following case
                //Ex:  <item> <title></title>(1st child) <cnmark></cnmark>(2nd child) <figure></figure>(3rd child)<item>
                if(iChildCount == 0){
                    para = ((Document)document).createElement("para");
                    setFirstParaContent(list, para, itemPosition, (Document)document);
                    consequenceNode.insertBefore(para, refChild);
                }
                consequenceNode.insertBefore(itemChild.get(iChildCount), refChild);
            }
        }
    }


    // Logic for adding custom prefix for the first para child of an item/list as well as creating a empty para if item doesn't
    //have para as an child.
    /**
     * Sets the first para content.
     *
     * @param list the list
     * @param para the para
     * @param itemPosition the item position
     * @param document the document
     */
    private void setFirstParaContent(Node list, Node para, int itemPosition, Document document) {
        String prefixStr = "";

        // Pending outer prefixes come before this item's own prefix and are used up, so they
        // appear only once.
        while(!prefix.empty()){
            prefixStr = prefixStr + prefix.pop();
        }
        prefixStr = prefixStr + getPrefix(list, itemPosition);
        para.insertBefore(document.createTextNode(prefixStr), para.getFirstChild());
    }

    /**
     * Record new context element.
     *
     * @param ancestor the ancestor
     * @param nodeName the node name
     */
    private void recordNewContextElement(String ancestor, String nodeName) {
        String type = "@node-name=" + "'" + nodeName + "'" +  ";" + ancestor + ";";
        getElementContextList().add(new RuleFailContext("consequence-list", type));
    }




}
