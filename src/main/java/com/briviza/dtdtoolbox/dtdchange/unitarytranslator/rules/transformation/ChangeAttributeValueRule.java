/*
 * Rewrites one attribute on one element type by mapping old values to new ones, and records a
 * report context for each rewrite. The caller fills the value map before apply runs, through
 * addOldNewValueInMap or setOldNewValueMap. apply then queries every element carrying the
 * attribute, replaces the values it finds as map keys, and leaves all other values untouched.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChangeAttributeValueRule extends DTDChangeRule {

	private final String element;
	private final String attribute;
	/**
	 * Keys are old attribute values and values are their replacements; a repeated key keeps only
	 * the last replacement put in.
	 */
	private Map<String,String> oldNewValueMap;
	private final String name;
	private final String id;
	
	public ChangeAttributeValueRule(final String pId, final String pName, final String pElement, final String pAttribute)
	{
		this.element = pElement;
		this.attribute = pAttribute;
		this.oldNewValueMap = new HashMap<String,String>();
		this.name=pName;
		this.id=pId;
	}

	@Override
	public String getID() {
		
		return this.id;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getLevel() {
		
		return "information";
	}

	@Override
	public String getMessage() {
		
		return "Value of " + this.attribute + " attribute '{old-value}' changed to '{new-value}' on element " + this.element +
				" in element {ancestor-name} ({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
	}

	@Override
	public String getQuery() {
		
	    // For element "item" and attribute "kind" this yields "//item[@kind]", so elements without
	    // the attribute are never visited.
	    return "//"+this.element+"[@"+this.attribute+"]";
	}
	
	
	
	/**
	 * Apply the rule on the document
	 * @param document the input document
	 */
	@Override
	public IRule.PerformStatus apply(final Object document)
	{
		// Stays IGNORED when no matched value is a map key, becomes PASSED after the first
		// replacement, and becomes FAILED if anything throws, including a cast of a non-Document
		// argument.
		IRule.PerformStatus status = IRule.PerformStatus.IGNORED;

		try
		{
			// Get Node list from query
			List<Node> nodeList  = applyQueryOnDoc((Document)document, this.getQuery());
			
			for (Node currentNode : nodeList)
			{
				// Each node is looked up once with the value read from the document, so mappings
				// do not chain: with A→B and B→C, an A becomes B, not C.
				String value = NodeUtils.getNamedAttribute(currentNode, this.attribute, false);
				
				if (this.oldNewValueMap.containsKey(value))
				{
					NodeUtils.setAttribute((Element)currentNode, this.attribute, this.oldNewValueMap.get(value));
					// With A→B the recorded context text is "@old-value='A';@new-value='B';"
					// followed by the ancestor text and ";".
					recordNewContextElement(getFirstAncestorAttributeValue((Element)currentNode), value, this.oldNewValueMap.get(value));
					status = IRule.PerformStatus.PASSED;
				}
			}
		}
		catch (Exception e)
		{
			this.getLogger().fatal(Messages.getMessage("DTDChangeRule.1", this.getQuery(), e.getLocalizedMessage()), e);
			status = IRule.PerformStatus.FAILED;
		}

		return status;
	}

	public Map<String, String> getOldNewValueMap()
	{
		// Returns the live map, so edits made through it change what later apply calls replace.
		return oldNewValueMap;
	}

	public void setOldNewValueMap(Map<String, String> pOldNewValueMap)
	{
		// Replaces the map reference, so later addOldNewValueInMap calls write into the map passed
		// here.
		this.oldNewValueMap = pOldNewValueMap;
	}

	public void addOldNewValueInMap(String oldValue, String newValue)
	{
		this.oldNewValueMap.put(oldValue, newValue);
	}
	
	/*
	 * Method used to set the context (old value, new value, identity of the source (first ancestor with an attribute))
	 */
	private void recordNewContextElement(String ancestor,String oldValue,String newValue)
	{
		String type = "@old-value='" + oldValue + "';" +
					  "@new-value='" + newValue + "';"+
				ancestor +";";

		// We add the changed context element to the list
		getElementContextList().add(new RuleFailContext(this.element+ "-"+this.attribute, type));
	}
	
	
}
