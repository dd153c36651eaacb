package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.parsing;

import com.briviza.dtdtoolbox.commons.manual.IManualManager;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.IDTDChangeRule;

import java.util.List;

/**
 * This class provides a way to test the xml file syntax
 *
 */
public final class XMLParsingRule implements IDTDChangeRule{

	private final String name;

	/**
	 * Construct the rule
	 * @param pName rule name
	 */
	public XMLParsingRule(final String pName)
	{
		this.name=pName;
	}

	@Override
	public IRule.PerformStatus apply(final Object iObject)
	{
		// apply always reports PASSED and never inspects its argument, so this rule never changes
		// or rejects a document itself.
		return IRule.PerformStatus.PASSED;
	}

	public List<IRuleFailContext> getFailContext(final Object iObject)
	{
		// Returns null rather than an empty list, so callers must null-check before iterating.
		return null;
	}

	@Override
	public String getID()
	{
		return "xml-parsing";
	}

	@Override
	public String getLevel()
	{
		return"error";
	}
	
	/**
	 * The level is fixed at "error"; calls to this setter are ignored so configuration cannot
	 * lower it.
	 */
	public void setLevel(String strLevel) {
		// don't change anything for this one, it should always be error
	}

	@Override
	public String getMessage()
	{
		// {file-name} and {details} are placeholders filled in later by the report code.
		return "The XML file {file-name} must be valid : {details}";
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	public String getQuery()
	{
		return null;
	}

	@Override
	public String getType()
	{
		return "general";
	}

	public IManualManager getManualManager()
	{
		return null;
	}

	@Override
	public List<IRuleFailContext> getElementContextList()
	{
		return null;
	}

}
