package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.general;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.dtdchange.dom.Path;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.service.TranslatorsManager;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckRevisionMarksRule extends DTDChangeRule {
	private static final String	MESSAGE_REMOVE_DU_REV_IN_PRODUCT_MDATA					= "Revisions in DU {du-sol-code} have been deleted : the revision mark {path} has been deleted in file {file-name}.";
	private static final String	MESSAGE_UPDATE_REV_CHG_IN_PRODUCT_MDATA					= "Revisions in DU {du-sol-code} have changed : the revision mark ({path})  with chg '{oldChg}' has been changed in '{newChg}' in file {file-name}.";

	public CheckRevisionMarksRule() {

	}

	@Override
	public String getID() {
		return "rev-tag";
	}

	@Override
	public String getName() {
		return "Revision marks update";
	}

	@Override
	public String getLevel() {
		return "warning";
	}

	@Override
	public String getMessage() {
		return "Element {path} does not exists : the revision mark has been deleted in {file-name}.";
	}

	/**
	 * Removes revision marks whose revised node no longer exists, updates the paths of the others and cleans up empty revision
	 * containers.
	 */
	public PerformStatus apply(Document duDocument, Document muDocument, boolean isProductMdata, HashMap<String, String> revisedDUChg) {
		// Stays IGNORED only if the normalize call throws; any completed run returns PASSED and
		// any caught exception returns FAILED.
		PerformStatus status = PerformStatus.IGNORED;
		getLogger().trace(TranslatorsManager.class + " inside the check Rev Tag ");

		muDocument.getDocumentElement().normalize();

		try {

			NodeList nodeList = muDocument.getElementsByTagName("rev");
			// Iterates backwards because rev elements are removed during the loop and
			// getElementsByTagName returns a live list.
			for (int index = nodeList.getLength() - 1; index >= 0; index--) {

				Node node = nodeList.item(index);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element rev = (Element) node;
					// Assumes each rev sits two levels under a *-revisions element (rev-marks
					// inside it); a rev with a shallower parent would throw and end the run as
					// FAILED.
					String revType = rev.getParentNode().getParentNode().getNodeName();
					String revPath = rev.getAttribute("path");

					// The revised node and its parent are attached as user data earlier in the
					// pipeline; a rev without them is left untouched.
					Node returnedNode = (Node) rev.getUserData("revisedNode");

					if (returnedNode != null) {
						String attributeName = null;
						if (returnedNode.getNodeType() == Node.ATTRIBUTE_NODE) {
							attributeName = returnedNode.getNodeName();
							// get the parent node
							returnedNode = (Node) rev.getUserData("parentRevisedNode");
							if (returnedNode.getNodeType() == Node.ELEMENT_NODE) {
								Element elem = (Element) returnedNode;
								// If the attribute is gone from its former owner, the detached
								// attribute node is used again, so the ancestor walk below fails
								// and the mark is deleted.
								if (!elem.hasAttribute(attributeName)) {
									// the attribute has been removed
									returnedNode = (Node) rev.getUserData("revisedNode");
									attributeName = null;
								}
							}
						}
						Element root = null;
						if (null != revType && (revType.equalsIgnoreCase("effect-revisions") || revType.equalsIgnoreCase("mdata-revisions"))) {
							// effect and mdata revisions are related to MU document
							root = muDocument.getDocumentElement();
						}
						if (null != revType && revType.equalsIgnoreCase("content-revisions")) {
							// content revisions are related to DU document
							root = duDocument.getDocumentElement();
						}

						boolean isNodeExists = false;
						Node ancestor = returnedNode;
						// The node still exists only if its ancestor chain reaches a node equal to
						// the matching document root; with no matching revType root stays null and
						// the mark is deleted.
						while (ancestor != null) {
							if (ancestor.isEqualNode(root)) {
								isNodeExists = true;
								break;
							}
							ancestor = ancestor.getParentNode();
						}

						if (!isNodeExists) {// The revision mark does not exists anymore
							Node parent = rev.getParentNode();
							parent.removeChild(rev);
							getLogger().info(Messages.getMessage("RevisionMarks.1", revPath));
							recordNewContextElement(revPath);
						} else if (!isProductMdata && returnedNode.getNodeType() == Node.ELEMENT_NODE) {// the revision mark exists and is not in product mdata document
							Element elementReferred = (Element) returnedNode;
							if (root != null) {
								Path path = getPath(root, elementReferred);
								String revPathString = path.toString();
								if (attributeName != null) {
									revPathString += "/@" + attributeName;
								}
								if (!revPathString.equals(revPath)) {// change rev mark path with the new path
									rev.setAttribute("path", revPathString);
									getLogger().info(Messages.getMessage("RevisionMarks.5", revPath, revPathString));
								}

							}
						}

					}
				}
			}
			// Clean-up must run before the chg computation, which counts surviving revisions
			// containers.
			deleteRevTag(muDocument);
			if (!isProductMdata) {// compute new chg attribute for rev mark
				// Product mdata documents are left out because their chg values are set later from
				// revisedDUChg.
				computeNewChgValueForDU(muDocument, duDocument, revisedDUChg);
			}
			status = PerformStatus.PASSED;
		} catch (Exception ex) {
			getLogger().fatal("Error checking the revision tag Reason is: " + ex.getLocalizedMessage(), ex);
			status = PerformStatus.FAILED;
		}

		return status;
	}

	private void computeNewChgValueForDU(Document muDocument, Document duDocument, HashMap<String, String> revisedDUChg) {
		// Result is "", "E", "R" or "ER"; an empty string later means the DU has no revisions
		// left.
		String revision = "";
		// check for effectivity revision
		NodeList effectRev = muDocument.getElementsByTagName("effect-revisions");
		NodeList contentRev = muDocument.getElementsByTagName("content-revisions");
		NodeList mdataRev = muDocument.getElementsByTagName("mdata-revisions");
		if (effectRev != null && effectRev.getLength() > 0) {// there is some effect revisions
			revision += "E";
		}

		// Content and mdata revisions both count as "R".
		if ((contentRev != null && contentRev.getLength() > 0) || (mdataRev != null && mdataRev.getLength() > 0)) {// there is some revisions
			revision += "R";
		}
		// record the new chg value for the DU
		String duCode = duDocument.getDocumentElement().getAttribute("code");
		revisedDUChg.put(duCode, revision);
	}

	/**
	 * Updates the chg value of the revision marks applied on du-sol elements in the product mdata document.
	 */
	public PerformStatus applyUpdateRevChgValueInProductMdata(Document productDocument, Document productMdataDocument, HashMap<String, String> revisedDUChg) {
		PerformStatus status = PerformStatus.IGNORED;

		productMdataDocument.getDocumentElement().normalize();

		try {
			// check for rev-marks in content-revisions
			NodeList revList = getRevTag(productMdataDocument, "content-revisions");
			if (revList != null) {// there are some rev marks
				// Backwards iteration because rev marks may be removed from this live list.
				for (int i = revList.getLength() - 1; i >= 0; i--) {// browse all revision marks
					Node node = revList.item(i);
					Element rev = (Element) node;
					// check if du-sol with code="duCode" is contained in rev mark
					String revPath = rev.getAttribute("path");
					// 'du-sol[@code='I6500.M1XX']/numbered-title'
					List<Node> nodeList = applyQueryOnDoc(productDocument, revPath);
					if (nodeList != null && nodeList.size() > 0) {
						Node revElt = nodeList.get(0);
						// A rev mark on a child of a du-sol, as in the example above, is the du-sol's.
						while (revElt.getParentNode() != null && !revElt.getNodeName().equals("du-sol")) {
							revElt = revElt.getParentNode();
						}
						if (revElt.getNodeType() == Node.ELEMENT_NODE && revElt.getNodeName().equals("du-sol")) {// rev mark is applied on du-sol
							String duCode = ((Element) revElt).getAttribute("code");
							PerformStatus updateStatus = updateRevChgAttribute(duCode, revisedDUChg, rev);
							// Keeps the last non-IGNORED status, so one update is enough to report
							// PASSED.
							if (!updateStatus.equals(PerformStatus.IGNORED)) {// the attribute value has to be change
								status = updateStatus;
							}
						}
					}
				}
			}

		} catch (Exception ex) {
			getLogger().fatal("Error checking the revision tag Reason is: " + ex.getLocalizedMessage(), ex);
			status = PerformStatus.FAILED;
		}

		return status;
	}

	/**
	 * Returns the rev elements of the first element of the given revisions type, or null if there is none.
	 */
	private NodeList getRevTag(Document document, String revisionsType) {
		NodeList revTagList = null;
		NodeList revisionsList = document.getElementsByTagName(revisionsType);

		// Looping backwards means the first container in document order wins when several exist.
		for (int index = revisionsList.getLength() - 1; index >= 0; index--) {

			Node revisions = revisionsList.item(index);
			if (revisions.getNodeType() == Node.ELEMENT_NODE) {
				revTagList = ((Element) revisions).getElementsByTagName("rev");
			}
		}
		return revTagList;
	}

	/**
	 * Replaces the chg value of the rev mark with the new one computed for the DU, or removes the rev mark if the new value is empty.
	 */
	private PerformStatus updateRevChgAttribute(String duCode, HashMap<String, String> revisedDUChg, Element rev) {
		PerformStatus status = PerformStatus.IGNORED;
		String revPath = rev.getAttribute("path");

		String newChg = revisedDUChg.get(duCode);
		String oldChg = rev.getAttribute("chg");
		// No change when the DU is absent from the map or the value is unchanged; only R, ER and E
		// marks are rewritten.
		if (oldChg != null && newChg != null && !oldChg.equals(newChg)) {// compute rev chg
			if (oldChg.equals("R") || oldChg.equals("ER") || oldChg.equals("E")) {
				if ("".equals(newChg)) {// remove the rec mark and log the action with level info
					Node parent = rev.getParentNode();
					parent.removeChild(rev);
					getLogger().info(Messages.getMessage("RevisionMarks.7", revPath));
					recordNewContextElementWithSpecificMessage(revPath, duCode, MESSAGE_REMOVE_DU_REV_IN_PRODUCT_MDATA);
					status = PerformStatus.PASSED;
				} else {// change rev mark chg value, log the action with level info
					rev.setAttribute("chg", newChg);
					getLogger().info(Messages.getMessage("RevisionMarks.6", oldChg, revPath, newChg));
					recordNewContextElementWithSpecificMessage(revPath, duCode, oldChg, newChg, MESSAGE_UPDATE_REV_CHG_IN_PRODUCT_MDATA);
					status = PerformStatus.PASSED;
				}
			}
		}
		return status;
	}

	/**
	 * This method is used to delete empty revision containers (rev-marks, highlights, revisions) and unused highlights
	 * 
	 * @param document
	 *          The document to clean up
	 */
	private void deleteRevTag(Document document) {

		/* ----------------------Remove empty rev-marks------------------------- */
		String queryRev = "//rev-marks[not(child::rev)]";

		if (removeNodeByQuery(document, queryRev)) {
			getLogger().info(Messages.getMessage("RevisionMarks.2", "rev-marks", "rev"));
		}

		/* --------------------Remove not used highlight------------------- */
		String queryHighlight = "//highlight[(empty(index-of((ancestor::highlights[1]/following-sibling::rev-marks/rev/@ref),@hl-id))) and "
				+ "(empty(index-of((ancestor::highlights[1]/following-sibling::rev-marks/rev/hl-ref/@ref),@hl-id)))]";

		if (removeNodeByQuery(document, queryHighlight)) {
			getLogger().info(Messages.getString("RevisionMarks.3"));
		}

		/* ----------------------Remove empty highlights------------------------- */
		String queryHighlights = "//highlights[not(child::highlight)]";

		if (removeNodeByQuery(document, queryHighlights)) {
			getLogger().info(Messages.getMessage("RevisionMarks.2", "highlights", "highlight"));
		}

		/* ----------------------Remove empty content-revisions------------------------- */
		String queryRevisions = "//content-revisions[not(child::highlights) and not(child::rev-marks)]";

		if (removeNodeByQuery(document, queryRevisions)) {
			getLogger().info(Messages.getMessage("RevisionMarks.2", "content-revisions", "revisions"));
		}

		/* ----------------------Remove empty effect-revisions------------------------- */
		String queryRevisionsEffect = "//effect-revisions[not(child::highlights) and not(child::rev-marks)]";

		if (removeNodeByQuery(document, queryRevisionsEffect)) {
			getLogger().info(Messages.getMessage("RevisionMarks.2", "effect-revisions", "revisions"));
		}
		/* ----------------------Remove empty mdata-revisions------------------------- */
		String queryRevisionsMdata = "//mdata-revisions[not(child::highlights) and not(child::rev-marks)]";

		if (removeNodeByQuery(document, queryRevisionsMdata)) {
			getLogger().info(Messages.getMessage("RevisionMarks.2", "mdata-revisions", "revisions"));
		}
		/* ----------------------Remove empty revisions------------------------- */
		String queryRevision = "//revisions[not(child::mdata-revisions) and not(child::effect-revisions) and not(child::content-revisions) ]";

		if (removeNodeByQuery(document, queryRevision)) {
			getLogger().info(Messages.getString("RevisionMarks.4"));
		}
	}

	private void recordNewContextElement(String path) {
		/*
		 * substitute @ by &#64;
		 */
		String type = "@path='" + path.replace("@", "&#64;") + "';";
		getElementContextList().add(new RuleFailContext("revision-tag", type));
	}

	private void recordNewContextElementWithSpecificMessage(String path, String duSolCode, String message) {
		/*
		 * substitute @ by &#64;
		 */
		String type = "@path='" + path.replace("@", "&#64;") + "';@du-sol-code='" + duSolCode + "';";
		getElementContextList().add(new RuleFailContext("revision-tag", type, message));
	}

	private void recordNewContextElementWithSpecificMessage(String path, String duSolCode, String oldChg, String newChg, String message) {
		/*
		 * substitute @ by &#64;
		 */
		String type = "@path='" + path.replace("@", "&#64;") + "';@du-sol-code='" + duSolCode + "';@oldChg='" + oldChg + "';@newChg='" + newChg + "';";
		getElementContextList().add(new RuleFailContext("revision-tag", type, message));
	}

	@Override
	public String getType() {
		return "conversion";
	}
}
