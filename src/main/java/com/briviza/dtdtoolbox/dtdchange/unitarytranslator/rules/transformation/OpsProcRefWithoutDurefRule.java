/*
 * Deletes every opsproc-ref element that has no duref child and adds a report context for each
 * one. The result is PASSED if at least one was deleted, IGNORED if none matched and FAILED on an
 * exception.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OpsProcRefWithoutDurefRule extends DTDChangeRule {

	/**
	 * Constructor
	 */
	public OpsProcRefWithoutDurefRule() {
	}

	@Override
	public String getID() {
		return "v8-to-v9";
	}

	@Override
	public String getName() {
		return "opsproc-ref element without duref element";
	}

	@Override
	public String getLevel() {
		return "warning";
	}

	@Override
	public String getMessage() {
		return "opsproc-ref element with no duref was deleted in {ancestor-name} element"
				+ " ({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
	}

	@Override
	public String getQuery() {

		return "//opsproc-ref[not(child::duref)]";
	}

	@Override
	public PerformStatus apply(Object document) {

		PerformStatus status = PerformStatus.IGNORED;
	
		try {
			List<Node> opsprocRefList = applyQueryOnDoc(
							(Document) document, getQuery());

			for (Node opsprocRef : opsprocRefList) {
				// A matched element at the document root has a Document as its parent, so this
				// cast throws and the result is FAILED.
				Element parentElt = (Element)opsprocRef.getParentNode();
				// The context is looked up while the element is still attached, since after
				// removeChild it has no ancestors.
				recordNewContextElement(getFirstAncestorAttributeValue((Element)opsprocRef));
				parentElt.removeChild(opsprocRef);
				status = PerformStatus.PASSED;
			}

		} catch (Exception e) {
			this.getLogger().fatal(Messages.getMessage(
					"DTDChangeRule.1", getQuery(),
					e.getLocalizedMessage()), e);
			// Deletions made before the exception are kept.
			status = PerformStatus.FAILED;
		}
		return status;
	}
	
	private void recordNewContextElement(final String ancestor) {
        getElementContextList().add(
                new RuleFailContext("opsproc-ref-no-duref", ancestor));
    }
}
