/*
 * Adds to IRule the list of fail contexts that a DTD change rule records while it runs.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules;

import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;

import java.util.List;

/**
 * Interface for the DTD change rules.
 */

public interface IDTDChangeRule extends IRule {

	public List<IRuleFailContext> getElementContextList();

}
