/*
 * Base class for the DTD change rules, which edit DOM documents and report what changed. It
 * provides DOM helpers: evaluating an XPath query from the document element, removing each node it
 * matches, walking up element ancestors, and building element paths and new code values. Each
 * instance keeps a mutable list of fail contexts, which subclasses such as CheckRevisionMarksRule
 * append to through getElementContextList. Except getType, the IRule methods here return null.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules;

import com.briviza.dtdtoolbox.commons.exception.DTDToolboxException;
import com.briviza.dtdtoolbox.commons.logger.DTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.manual.IManualManager;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.dom.Path;
import com.briviza.dtdtoolbox.dtdchange.dom.XPathUtils;
import com.briviza.dtdtoolbox.dtdchange.dom.exception.XpathUtilsException;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DTDChangeRule implements IDTDChangeRule {

	/**
	 * Starts empty and is returned as the same object by the getter, so additions made through the
	 * getter land here; the setter swaps the whole list.
	 */
	private List<IRuleFailContext> elementContextList;

	/** logger */
	private final IDTDToolboxLogger	logger		= new DTDToolboxLogger();

	public DTDChangeRule() {
		elementContextList = new ArrayList<IRuleFailContext>();
	}

	/*
	 * protected method of application of query to Document object
	 */

	/*
	 * Removes every node (or attribute) matched by the query; returns true if at least one was removed
	 */
	protected boolean removeNodeByQuery(Document document, String query) {
		// Becomes true only when a removal actually happens, so an empty match or a query that
		// fails before any removal returns false.
		boolean isNodeRemoved = false;
		try {
			// All matches are gathered before any removal. An exception at any point is caught
			// below, and nodes removed before it stay removed.
			List<Node> nodeList = applyQueryOnDoc(document, query);

			for (Node n : nodeList) {
				// A DOM attribute is not a child of its element, so it has to be removed by name
				// from its owner element rather than through removeChild.
				if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
					Attr attribute = (Attr) n;
					Element elt = attribute.getOwnerElement();
					elt.removeAttribute(n.getNodeName());
					isNodeRemoved = true;
				} else {
					// A node nested in a node removed earlier in this loop still has its now
					// detached parent, so its removal succeeds and still counts.
					Node parent = n.getParentNode();

					parent.removeChild(n);
					isNodeRemoved = true;
				}

			}

		} catch (Exception e) {
			// The failure is logged with the query and the exception message and is not rethrown;
			// the caller only sees the boolean.
			logger.fatal(Messages.getMessage("DTDChangeRule.1", query, e.getLocalizedMessage()), e);
		}

		return isNodeRemoved;
	}

	protected List<Node> applyQueryOnDoc(Document document, String query) throws XpathUtilsException {
		// Relative queries such as du-sol[@code='X'] are resolved from the root element, not from
		// the Document node.
		return XPathUtils.executeXPathAsNodes(document.getDocumentElement(), query);
	}

	protected String getFirstAncestorAttributeValue(Element elt) {

		// lid first, then code, then id
		List<String> attNames = Arrays.asList(new String[] { "lid", "code", "id" });
		String ancestor = null;

		while (elt != null && ancestor == null) {
			for (String attName : attNames) {
				// Only a non-null value counts. The order of attNames decides which attribute wins
				// when an element has more than one.
				String value = NodeUtils.getNamedAttribute(elt, attName, false);
				if (value != null) {
					// The doubled quotes are MessageFormat escapes and produce single quotes in
					// the output.
					ancestor = MessageFormat.format("@ancestor-name=''{0}'';@ancestor-attr-value=''{1}'';@ancestor-attr-name=''{2}''", elt.getNodeName(),
							value, attName);
					break;
				}
			}
			// The climb ends at the Document node or at a detached element. The loop also stops
			// once ancestor is set.
			if (elt.getParentNode() != null && elt.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
				elt = (Element) elt.getParentNode();
			} else {
				elt = null;
			}
		}

		return ancestor;

	}

	/**
	 * Exact, case-sensitive match on the node name, checked from elt itself upward through element
	 * parents. Returns null if nothing matches.
	 */
	protected Element getFirstAncestor(String name, Element elt) {
		Element ancestor = null;
		while (elt != null) {
			if (elt.getNodeName().equals(name)) {
				ancestor = elt;
				break;
			}
			Node parent = elt.getParentNode();
			elt = (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) ? (Element) parent : null;
		}
		return ancestor;
	}

	/*
	 * returns XPath Path of a node from a root
	 */
	protected static Path getPath(Element root, Element node) {
		return NodeUtils.getPath(root, node);
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getID()
	 */
	@Override
	public String getID() {
		return null;
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getName()
	 */
	@Override
	public String getName() {
		return null;
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getLevel()
	 */
	@Override
	public String getLevel() {
		return null;
	}

	/**
	 * Ignores its argument, so getLevel keeps returning null here.
	 */
	public void setLevel(String strLevel) {

	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getMessage()
	 */
	@Override
	public String getMessage() {
		return null;
	}

	public String getQuery() {
		return null;
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getType()
	 */
	@Override
	public String getType() {
		return "conversion";
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#apply(java.lang.Object)
	 */
	@Override
	public IRule.PerformStatus apply(Object iObject) throws DTDToolboxException {
		// Returns null rather than a status. CheckRevisionMarksRule adds its own apply overload
		// that takes documents and does not override this one.
		return null;
	}

	public List<IRuleFailContext> getFailContext(Object iObject) {
		return null;
	}

	public IManualManager getManualManager() {
		return null;
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.IDTDChangeRule#getElementContextList()
	 */
	@Override
	public List<IRuleFailContext> getElementContextList() {
		// The live list, not a copy.
		return elementContextList;
	}

	/**
	 * Sets the list of fail contexts recorded by this rule
	 * 
	 * @param pElementContextList
	 *            the list of fail contexts
	 */
	public void setElementContextList(List<IRuleFailContext> pElementContextList) {
		// If this is set to null, later additions through getElementContextList throw a
		// NullPointerException.
		this.elementContextList = pElementContextList;
	}

	/**
	 * @return the logger
	 */
	public IDTDToolboxLogger getLogger() {
		return logger;
	}

	/**
	 * Builds a new code from the DU code and a three-digit suffix
	 */
	public String getNewCodeValue(String duCode, int suffix) {

		// For example, duCode ABC with suffix 7 pads to 0007, keeps 007 and gives ABC.DTB.007. A
		// suffix of 1234 pads to 0001234 and keeps only 234.
		String value = duCode + ".DTB.";
		String sSuffix = "000" + suffix;

		value += sSuffix.substring(sSuffix.length() - 3, sSuffix.length());
		return value;
	}

}
