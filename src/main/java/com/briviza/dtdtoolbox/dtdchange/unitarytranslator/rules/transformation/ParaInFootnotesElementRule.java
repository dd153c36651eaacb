/*
 * Wraps each para directly under footnotes in a new ftnote element at the para's former position.
 * Each ftnote gets a code attribute computed from the root element's code attribute and the
 * instance's running suffix. The suffix grows by one per ftnote and is never reset between
 * documents. Each wrap adds a report context taken from the footnotes element.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParaInFootnotesElementRule extends DTDChangeRule {


	private static final String ID = "v10-to-v9";

	private static final String NAME = "para in footnotes";
	/**
	 * Starts at 1, so the first ftnote created by an instance uses suffix 1 and the next one uses
	 * 2.
	 */
	private int newCodeSuffix = 1;

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getLevel() {
		return "warning";
	}

	@Override
	public String getMessage() {
		return "para element in footnotes element replaced by ftnote element in {ancestor-name} "
				+ "element ({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
	}

	@Override
	public String getQuery() {

		return "//footnotes/para";
	}

	@Override
	public PerformStatus apply(Object document) {

		PerformStatus status = PerformStatus.IGNORED;
		try {

			List<Node> nodeList = applyQueryOnDoc((Document) document,
					getQuery());
			for (Node para : nodeList) {
				
				Node parentNode = para.getParentNode();

				Node ftNote = ((Document) document)
						.createElement("ftnote");
				String ftnoteCode = getNewCodeValue(((Document) document).
						getDocumentElement().getAttribute("code"), newCodeSuffix);
				newCodeSuffix++;
				NodeUtils.setAttribute((Element) ftNote, "code", ftnoteCode);
				// Inserting the ftnote before the para while the para is still in place, and only
				// then appending the para, keeps its position; appending first would remove the
				// reference node.
				parentNode.insertBefore(ftNote, para);
				ftNote.appendChild(para);
				recordNewContextElement(getFirstAncestorAttributeValue((Element)parentNode));
				status = PerformStatus.PASSED;
			}

		} catch (Exception e) {
			this.getLogger().error(
					"Error executing query '" + getQuery()
							+ "'. Reason is: " + e.getLocalizedMessage());
			// Wraps made before the exception stay in the document.
			status = PerformStatus.FAILED;
		}
		return status;
	}

	private void recordNewContextElement(final String ancestor) {
    getElementContextList().add(new RuleFailContext("para in footnotes", ancestor));
}

}
