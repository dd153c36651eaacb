/*
 * Replaces duref children with "Refer to" paras placed in the parent's comment, recording one
 * report context per replacement. Only durefs under an ecaminopsys or otherinopsys that also has
 * allphase-sys or flightphase-sys children are handled. A duref with a linktext child has that
 * linktext renamed into the para. One without a linktext builds its text from its product and
 * role, plus the link-table entry found by its ref and the root element's code. The Manual
 * supplies the manual name, which suppresses a same-product prefix, and the link-table file; with
 * a null Manual neither the prefix nor the lookup happens.
 */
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
 * EcamInOpsSysWithDuRefRule
 */
public class EcamInOpsSysWithDuRefRule extends DTDChangeRule {
	private static final String ID = "v10-to-v9";
	private static final String NAME = "duref in ecaminposys and otherinopsys";
	private static final String SEPARATOR = "/";
	/**
	 * Not final because setLevel replaces it after construction.
	 */
	private String level; 
	private final Manual manual;

	/**
	 * Construct the rule
	 */
	public EcamInOpsSysWithDuRefRule(String pLevel,Manual pManual)
	{
		this.level=pLevel;
		this.manual=pManual;
	}
	
	@Override
	public String getID() {

		return ID;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public String getLevel()
	{
		return level;
	}

	@Override
	public String getMessage()
	{
		return "duref element in {parent-node} element ({parent-lid}) removed, para element with content '{para-content}' inserted in comment of the {parent-node} element  in "
			   + "{ancestor-name} element ({ancestor-attr-name}={ancestor-attr-value})"
				+ " in file {file-name}";
	}

	@Override
	public String getQuery()
	{
		return "//(ecaminopsys|otherinopsys)[child::duref and (child::allphase-sys or child::flightphase-sys)]";
	}

	public String getDurefFromLinkTable(String duInvRef, String duSolCode)
	{
		// The values go into the XPath as string literals, e.g. code I6500.M1XX and ref 34 give
		// "//source[@solution-code='I6500.M1XX']/duref[@targetinvid='34']".
		return "//source[@solution-code='"+duSolCode+"']/"+"duref[@targetinvid='"+duInvRef+"']";
	}
	
	@Override
	public IRule.PerformStatus apply(final Object document)
	{
		IRule.PerformStatus status = IRule.PerformStatus.IGNORED;

		try
		{
			//Get ecaminopsys/otherinopsys list using xpath
			List<Node> nodeList  = this.applyQueryOnDoc((Document)document, getQuery());

			for (Node inopsys : nodeList)
			{
				// Each duref is handled separately, so a parent with two durefs gets two paras in
				// the same comment and two report contexts.
				List<Node> durefList = NodeUtils.getNamedChildren(inopsys, "duref");
				for (Node duref : durefList)
				{
					String product = NodeUtils.getNamedAttribute(duref, "product");
					Node para = null;
					Node linktext = NodeUtils.getNamedChild(duref, "linktext");
					if (linktext!=null) {
						para = transformLinktextToPara((Document)document,linktext, product);
					}
					else
					{
						para = transformDurefToPara((Document)document,duref);
					}
					Node parentNode = duref.getParentNode();
					Node comment = NodeUtils.getNamedChild(parentNode, "comment");
					// The comment is created once per parent and reused for its later durefs,
					// since the next lookup finds it.
					if (null == comment)
					{
						comment = ((Document)document).createElement("comment");
						parentNode.appendChild(comment);
					}
					// The para moves into the comment here; a renamed linktext leaves the duref at
					// this point, so removing the duref next does not take the para with it.
					comment.appendChild(para);
					parentNode.removeChild(duref);
					String lid = NodeUtils.getNamedAttribute(parentNode, "lid");
					recordNewContextElement(getFirstAncestorAttributeValue((Element)parentNode.getParentNode()),parentNode.getNodeName(),lid,para.getTextContent());
					status = IRule.PerformStatus.PASSED;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure stops the loop, keeps everything already changed, and reports the rule
			// as FAILED without rethrowing.
			this.getLogger().error("Error executing query '"+this.getQuery()+"'. Reason is: "+e.getLocalizedMessage());
			status = IRule.PerformStatus.FAILED;
		}

		return status;
	}

	
	private Node transformLinktextToPara(Document document,Node linktext,String product)
	{
		// renameNode keeps the linktext's children and position, so its text follows the prefix
		// inserted below.
		Node para = document.renameNode(linktext, linktext.getNamespaceURI(), "para");
		String text = "Refer to ";
		// The product prefix is added only when a Manual is set, the product is not blank, and it
		// differs, ignoring case, from the manual name.
		if (this.manual != null && !product.trim().isEmpty() && !product.equalsIgnoreCase(this.manual.getManualName()))
		{
			text = text + product + SEPARATOR;
		}
		para.insertBefore(document.createTextNode(text), para.getFirstChild());
		return para;
	}
	
	private Node transformDurefToPara(Document document, Node duref)
	{
		Node para = document.createElement("para");
		try {
			String product = NodeUtils.getNamedAttribute(duref, "product");
			String duInvRef = NodeUtils.getNamedAttribute(duref, "ref");
			String duSolCode = document.getDocumentElement().getAttribute("code");
			String invTitle = null;
			String pspath = null;
			if (this.manual != null && this.manual.getDulinkTable() != null)
			{
				// The link table is parsed again for every duref that has no linktext.
				XMLFile duLinkTableFile = new XMLFile(this.manual.getDulinkTable());
				Document duLinkTableDocument = duLinkTableFile.domBuilder(false);
				String query = getDurefFromLinkTable(duInvRef, duSolCode);
				List<Node> durefInLinkTable = applyQueryOnDoc(duLinkTableDocument,query);
				if (!durefInLinkTable.isEmpty())
				{
					// Only the first matching link-table entry is used; with no match, invtitle
					// and ps-path stay null and are left out of the text.
					Node dulinkRef = durefInLinkTable.get(0);
					invTitle = NodeUtils.getNamedAttribute(dulinkRef, "invtitle");
					pspath = NodeUtils.getNamedAttribute(dulinkRef, "ps-path");
				} 
			}
			String role = NodeUtils.getNamedAttribute(duref, "role");
			para.setTextContent(getParaContent(product, pspath,role,invTitle));
		} catch (Exception e) {
			// The error reaches apply, which keeps the duref and reports the rule as failed.
			throw new RuntimeException(e);
		}
		
		
		return para;
	}
	private String getParaContent(String product,
			String pspath,String role,String invTitle)
	{
		String paraContent= "Refer to ";
		// Example: product P1 unlike the manual name, ps-path A, role R and invtitle T give "Refer
		// to P1/A R T"; with all three null and the product equal to the manual name, the result
		// is just "Refer to ".
		if (manual !=  null && !product.trim().isEmpty() && !product.equalsIgnoreCase(this.manual.getManualName()))
		{
			paraContent = paraContent+ product + SEPARATOR;
		}
		
		if (pspath != null)
		{
			paraContent = paraContent + pspath+  " ";
		}
		if (role != null)
		{
			paraContent = paraContent + role + " ";
		}
		if (invTitle != null)
		{
			paraContent = paraContent + invTitle;
		}
		return paraContent;
	}
	
	
	private void recordNewContextElement(String ancestor, String parentName, String lid, String paraContent)
	{
		// The context text lists parent-node, para-content and parent-lid pairs, followed by the
		// ancestor text and ";".
		String type = "@parent-node='" + parentName + "';"+ 
					  "@para-content='" + paraContent + "';"+ 
					  "@parent-lid='" + lid + "';"+
					  ancestor +";";

		// We add the changed context element
		getElementContextList().add(new RuleFailContext("duref-ecaminopsys ", type));
	}

	@Override
	public void setLevel(String pLevel) {
		this.level = pLevel;
		
	}
}
