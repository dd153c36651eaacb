/*
 * Turns each intro directly under a performance element into a para and moves it to the start of
 * that performance's perfbody. When no perfbody exists, one is created at the intro's position,
 * with a code attribute derived from the root element's code and a running suffix, and the para
 * becomes its only child. The suffix is kept in the instance and is never reset, so codes keep
 * counting across documents handled by the same instance.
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

public class IntroElementInPerformanceElementRule extends DTDChangeRule {

	private static final String ID = "v10-to-v9";
	private static final String NAME = "intro in performace";
	/**
	 * Starts at 1 and grows by one only when a perfbody is created.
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
		return "intro element in performance element moved and replaced by a"
				+ " para element in perfbody element in {ancestor-name} element "
				+ "({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
	}

	@Override
	public String getQuery() {

		return "//performance/intro";
	}

	@Override
	public PerformStatus apply(Object document) {

		PerformStatus status = PerformStatus.IGNORED;
		try {
			List<Node> nodeList = applyQueryOnDoc((Document) document, getQuery());
			for (Node intro : nodeList) {
				// Taken before the move, since afterwards the para's parent is the perfbody.
				Node parentNode = intro.getParentNode();
				// The returned node is used from here on, because DOM renameNode may return a new
				// node instead of renaming in place; the namespace URI is kept.
				Node para = ((Document) document)
						.renameNode(intro, intro.getNamespaceURI(),"para");
				// Before adding the para element into perfbody, check
				// if the perfbody exists. If not, create the perfbody element
				// and attach this para element to it.
				Node perfbody = NodeUtils.getNamedChild(parentNode,"perfbody");
				if(null != perfbody){
					perfbody.insertBefore(para, perfbody.getFirstChild());
				} else {
					Node perfbodyCreated = ((Document) document)
							.createElement("perfbody");
					String codeValue = getNewCodeValue(((Document) document).
							getDocumentElement().getAttribute("code"), newCodeSuffix);
					newCodeSuffix++;
					NodeUtils.setAttribute((Element) perfbodyCreated, "code", codeValue);
					// The perfbody is placed at the intro's position before the para is appended
					// to it, since moving the para first would lose that reference position.
					parentNode.insertBefore(perfbodyCreated, intro);
					perfbodyCreated.appendChild(para);
				}
				recordNewContextElement(getFirstAncestorAttributeValue((Element)parentNode));
				status = PerformStatus.PASSED;
			}
		} catch (Exception e) {
			this.getLogger().error(
					"Error executing query '" + getQuery()
							+ "'. Reason is: " + e.getLocalizedMessage());
			// Moves made before the exception are kept.
			status = PerformStatus.FAILED;
		}
		return status;
	}

	private void recordNewContextElement(final String ancestor) {
    getElementContextList().add(new RuleFailContext("intro-Performance", ancestor));
  }

}
