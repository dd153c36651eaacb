/*
 * A reporting rule for companion files that were not translated. Its ID, name, error level,
 * general type and message template with {file-name} and {details} placeholders are all fixed.
 * apply always passes without looking at its argument, and the rule keeps no fail-context list.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.general;

import com.briviza.dtdtoolbox.commons.manual.IManualManager;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.IDTDChangeRule;

import java.util.List;

/**
 * This rule is reporting any companion files that were not translated.
 */
public class CompanionFilesRule implements IDTDChangeRule {

	public CompanionFilesRule() {
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getID()
	 */
	@Override
	public String getID() {
		return "cmp-file";
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getName()
	 */
	@Override
	public String getName() {
		return "Companion Files translation - Update DTD version";
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getLevel()
	 */
	@Override
	public String getLevel() {
		return "error";
	}

	/**
	 * Ignores its argument; getLevel stays error.
	 */
	public void setLevel(String strLevel) {
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#getMessage()
	 */
	@Override
	public String getMessage() {
		return "The companion file {file-name} was not translated : {details}";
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
		return "general";
	}

	/**
	 * 
	 * @see com.briviza.dtdtoolbox.commons.rules.IRule#apply(java.lang.Object)
	 */
	@Override
	public IRule.PerformStatus apply(Object iObject) {
		// Does no check at all, so any input passes.
		return IRule.PerformStatus.PASSED;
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
		// Returns null, not an empty list, unlike DTDChangeRule. A caller that iterates the result
		// without a null check would throw.
		return null;
	}

}
