/*
 * Moves each comment child of an fwspage into a neighbouring element so the fwspage no longer
 * holds it, and records one report context per move. For each matched comment, apply first checks
 * that the fwspage holds more than the comment, then takes the child at position size minus two
 * and hands off to a helper. A moreinfopage target gets the comment inside its last moreinfo,
 * creating one when needed; any other target gets it inside its own comment child or as a new last
 * child. The newCodeSuffix counter lives on the rule instance, so codes for created moreinfo
 * elements keep counting across every document applied with it.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.exception.DTDToolboxException;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CommentInFwspageRule
 */
public class CommentInFwspageRule extends DTDChangeRule {

	/**
	 * Next suffix passed to getNewCodeValue for a created moreinfo; it starts at 1 and grows by
	 * one per creation.
	 */
	private int newCodeSuffix;

	/**
	 * Construct the rule
	 */
	public CommentInFwspageRule()
	{
		this.newCodeSuffix=1;
	}

	@Override
	public String getID() {

		return "v10-to-v9";
	}

	@Override
	public String getName()
	{
		return "comment in fwspage";
	}

	@Override
	public String getLevel()
	{
		return "warning";
	}

	@Override
	public String getMessage()
	{
		return "comment element in fwspage element moved to {node-inserted} element in {ancestor-name} element ("
					+ "{ancestor-attr-name}={ancestor-attr-value}"
					+ ") in file {file-name}";
	}

	@Override
	public String getQuery()
	{
		return "//fwspage/comment";
	}

	@Override
	public IRule.PerformStatus apply(final Object document) throws DTDToolboxException
	{

		IRule.PerformStatus status = IRule.PerformStatus.IGNORED;

		try
		{
			List<Node> nodeList  = this.applyQueryOnDoc((Document)document, getQuery());
			String commentContent="";

			for (Node comment : nodeList)
			{
				Node fwspage = comment.getParentNode();
				List<Node> fwspageChild = NodeUtils.getChildrenNodes(fwspage);
				// A fwspage whose only child is the comment has nowhere to put it; the exception
				// thrown here is caught below, logged and rethrown, so processing stops while
				// earlier moves in the document remain.
				if (fwspageChild.size() == 1 && fwspageChild.get(0).getNodeName().equals("comment"))
				{
					status = IRule.PerformStatus.FAILED;
					throw new DTDToolboxException("fwspage element has only comment element");
				}
				// With children [para, moreinfopage, comment], size 3 gives position 1, the
				// element just before a trailing comment.
				Node lastChildNotComment = NodeUtils.getElementAtPosition((Element)fwspage, fwspageChild.size()-2);
				if (lastChildNotComment.getNodeName().equals("moreinfopage"))
				{
					status = addChildNodeForMoreInfoPage(lastChildNotComment, document, fwspage, commentContent, comment);
				}
				else
				{
					status = addChildNodeForComment(lastChildNotComment, document, fwspage, commentContent, comment);
				}
				
			}
		}
		catch(Exception e)
		{
			this.getLogger().fatal("Error executing query '"+this.getQuery()+"'. Reason is: "+e.getLocalizedMessage(), e);
			status=IRule.PerformStatus.FAILED;
			// Rethrown as a new DTDToolboxException carrying only the message, so callers see a
			// thrown failure rather than a returned status.
			throw new DTDToolboxException(e.getMessage());
		}

		return status;
	}

	private PerformStatus addChildNodeForComment(Node secondLastChild, final Object document, Node fwspage,String commentContent, final Node comment)
	{

		PerformStatus status=IRule.PerformStatus.IGNORED;
		Node commentNode = NodeUtils.getNamedChild(secondLastChild, "comment");
		if (commentNode != null)
		{
			List<Node> commentChildren = NodeUtils.getChildrenNodes(comment);
			for (int iChildCount=0 ; iChildCount < commentChildren.size() ; iChildCount++)
			{
				// Appending nodes that are already in the tree moves them, so the fwspage comment
				// is emptied into the existing comment before it is removed.
				commentNode.appendChild(commentChildren.get(iChildCount));
			}
			fwspage.removeChild(comment);
			recordNewContextElement(getFirstAncestorAttributeValue((Element)commentNode.getParentNode()),commentNode.getNodeName());
			status=IRule.PerformStatus.PASSED;
		} 
		else
		{
			// The DOM append moves the comment out of fwspage, so no removeChild is needed on this
			// branch.
			secondLastChild.appendChild(comment); //comment element is added as the last child
			recordNewContextElement(getFirstAncestorAttributeValue((Element)secondLastChild.getParentNode()),secondLastChild.getNodeName());
			status=IRule.PerformStatus.PASSED;
		}
		return status;
	}
	
	
	private PerformStatus addChildNodeForMoreInfoPage(Node moreinfopageNode, final Object document, Node fwspage,String commentContent, final Node comment)
	{
		PerformStatus status=IRule.PerformStatus.IGNORED;
		Node lastChild = NodeUtils.getLastNodeChild(moreinfopageNode);
		
		//if last child of moreinfopageNode is moreinfo
		if (moreinfopageNode.hasChildNodes() && lastChild.getNodeName().equals("moreinfo") )
		{
			Node commentNode = NodeUtils.getNamedChild(lastChild, "comment"); 
			if (commentNode != null ) //moreinfo has a comment element
			{
				List<Node> nodeToMerged = NodeUtils.getChildrenNodes(comment);
				for (Node node : nodeToMerged)
				{
					commentNode.appendChild(node);
				}
				fwspage.removeChild(comment);
				recordNewContextElement(getFirstAncestorAttributeValue((Element)lastChild.getParentNode()),lastChild.getNodeName());
				status=IRule.PerformStatus.PASSED;																																
			} 
			else //comment element is added as the last child of moreinfo
			{ 
				lastChild.appendChild(comment);
				recordNewContextElement(getFirstAncestorAttributeValue((Element)lastChild.getParentNode()),lastChild.getNodeName());
				status=IRule.PerformStatus.PASSED;
			}
		}
		else //the moreinfopage element does not end with a moreinfo element
		{
			Element moreInfoCreated=((Document)document).createElement("moreinfo");
			// The new moreinfo code is built from the root element's code attribute plus the
			// running suffix.
			String dusolCodeAttribute = ((Document)document).getDocumentElement().getAttribute("code");
			moreInfoCreated.setAttribute("code", getNewCodeValue(dusolCodeAttribute, this.newCodeSuffix));
			this.newCodeSuffix++;
			moreinfopageNode.appendChild(moreInfoCreated);
			// The new moreinfo gets an infobody holding an empty para, placed ahead of the moved
			// comment.
			Node infobody = ((Document)document).createElement("infobody");
			Node para = ((Document)document).createElement("para");
			infobody.appendChild(para);
			moreInfoCreated.appendChild(infobody);
			moreInfoCreated.appendChild(comment);
			recordNewContextElement(getFirstAncestorAttributeValue((Element)moreInfoCreated.getParentNode()),moreInfoCreated.getNodeName());
			
			status=IRule.PerformStatus.PASSED;
		}
		return status;
	}
	
	private void recordNewContextElement(String ancestor, String nodeName)
	{
		// For a node named moreinfo the context text is "@node-inserted='moreinfo';" followed by
		// the ancestor text and ";".
		String type ="@node-inserted='" + nodeName + "';"+
		ancestor +";";
		getElementContextList().add(new RuleFailContext("comment-fwspage", type));
	}
}
