/*
 * Removes inform elements from action-blocks, moving their content into the comment of the
 * action-block child just before each inform, and records one report context per inform. One flag
 * picks the mode for the whole instance. By default only informs without warningproc, noteproc or
 * cautionproc descendants are matched, and they are reported as warnings. In WCN mode only informs
 * with such descendants are matched and reported as errors, and those three child types are
 * dropped along with the inform instead of being moved.
 */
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
 * InformElementInActionBlockRule
 */
public class InformElementInActionBlockRule extends DTDChangeRule {

	private static final String ID = "v10-to-v9";
	private static final String NAME = "inform in action-block";
	private static final String NAME_WCNPROC = "inform in action-block (with warningproc, cautionproc, noteproc)";
	/**
	 * Fixed at construction; name, level, message and query all switch on it, and the two queries
	 * are complements, so the two modes never match the same inform.
	 */
	private boolean isWCNProcMode = false;

	/**
	 * Construct the rule
	 */
	public InformElementInActionBlockRule()
	{
	}
	
	public InformElementInActionBlockRule(boolean pwithWCNProc)
	{
		this.isWCNProcMode=pwithWCNProc;
	}

	@Override
	public String getID() {

		return ID;
	}

	@Override
	public String getName()
	{
		String name=NAME;
		if (this.isWCNProcMode)
		{
			name=NAME_WCNPROC;
		}
		return name;
	}

	@Override
	public String getLevel()
	{
		String level;
		if (this.isWCNProcMode)
		{
			level="error";
		}
		else
		{
			level="warning";
		}
		return level;
	}

	@Override
	public String getMessage()
	{
		String message="inform element removed from action-block (lid={lid-value}), content moved in comment of action element ("
		+ "{ancestor-attr-name}={ancestor-attr-value}"
		+ ")) " 
		+"  in file  {file-name}";
		if (this.isWCNProcMode)
		{
			message="inform element removed from action-block (lid={lid-value}), content except warningproc, cautionproc and noteproc moved in comment of action element ("
			+ "{ancestor-attr-name}={ancestor-attr-value}"
			+ ")) "
			+" in file  {file-name}";
		}
		return message;
	}

	@Override
	public String getQuery()
	{
		String query="//action-block/inform[not(descendant::warningproc or descendant::noteproc or descendant::cautionproc)]";
		if (this.isWCNProcMode)
		{
			query="//action-block/inform[descendant::warningproc or descendant::noteproc or descendant::cautionproc]";
		}
		return query;
	}

	/**
	 * Apply the rule on the document
	 * @param document the input document
	 */
	@Override
	public IRule.PerformStatus apply(final Object document)
	{
		IRule.PerformStatus status = IRule.PerformStatus.IGNORED;

		try
		{
			List<Node> nodeList  = this.applyQueryOnDoc((Document)document, getQuery());

			for (Node inform : nodeList)
			{
				Node parentNode = inform.getParentNode();
				List<Node> nodes = NodeUtils.getChildrenNodes(parentNode);
				// The child of the action-block just before the inform takes the comment.
				Node lastActionElement = nodes.get(nodes.indexOf(inform)-1);
				Node commentElement = NodeUtils.getNamedChild(lastActionElement, "comment");
				if (null ==commentElement)
				{
					commentElement = ((Document)document).createElement("comment");
					lastActionElement.appendChild(commentElement);
				}
				addChildNode(NodeUtils.getChildrenNodes(inform),commentElement,document);
				// Removing the inform also removes any warningproc, noteproc or cautionproc
				// children that addChildNode left behind.
				parentNode.removeChild(inform);
				// The lid comes from the action-block, not from the inform; a missing lid is
				// reported as an empty string.
				String lidValue=NodeUtils.getNamedAttribute(parentNode, "lid");
				if (null== lidValue)
				{
					lidValue="";
				}
				recordNewContextElement(getFirstAncestorAttributeValue((Element)lastActionElement),lidValue);
				
				status=IRule.PerformStatus.PASSED;
			}
		}
		catch(Exception e)
		{
			// A failure stops the loop and keeps the informs already moved; the rule returns
			// FAILED without rethrowing.
			this.getLogger().error("Error executing query '"+this.getQuery()+"'. Reason is: "+e.getLocalizedMessage());
			status = IRule.PerformStatus.FAILED;
		}

		return status;
	}

	private void addChildNode(List<Node> informChildList,Node commentElement,final Object document)
	{
		for (int iChildCount=0 ;iChildCount < informChildList.size() ; iChildCount++)
		{
			Node childNode = informChildList.get(iChildCount);
			String nodeName = childNode.getNodeName();
			// The name test ignores case and only looks at direct children; a warningproc nested
			// deeper moves along with the child that contains it.
			if (!nodeName.equalsIgnoreCase("warningproc") && !nodeName.equalsIgnoreCase("noteproc") && !nodeName.equalsIgnoreCase("cautionproc"))
			{
				commentElement.appendChild(childNode);
			}	
		}
	}

	private void recordNewContextElement(String ancestor, String lidValue)
	{
		// For lid "L1" the context text is "@lid-value='L1';" followed by the ancestor text and
		// ";".
		String type = "@lid-value='" + lidValue + "';"+
		ancestor +";";

		// We add the changed context element to the list
		getElementContextList().add(new RuleFailContext("inform-in-action-element", type));
	}
}
