/*
 * Applies four document-change rules to one document in a fixed order through the inherited
 * applyRule. The first maps the entry element's cell-emphasis values true and false to 1 and 0.
 * The other three are built with no arguments.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.impl;

import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.DOMUnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.ChangeAttributeValueRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.MaintenanceRefWithDurefRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.OpsProcRefWithoutDurefRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.SpecialOpsInNormalDispcondRule;

import org.w3c.dom.Document;

/**
 * Translator from DTD Version 8.0 to Version 9.0
 */
public class V80toV90 extends DOMUnitaryTranslator {

	@Override
	public void translate(Document document,String filePath){
		//01
		ChangeAttributeValueRule updateCellEmphasis = new ChangeAttributeValueRule("v8-to-v9",
																					"Entry Cell-emphasis",
																					"entry",
																					"cell-emphasis");

		// Only these two values are mapped, so true becomes 1 and false becomes 0; other values
		// are left to the rule.
		updateCellEmphasis.addOldNewValueInMap("true","1");
		updateCellEmphasis.addOldNewValueInMap("false","0");
		applyRule(document, updateCellEmphasis,filePath);
		//02
		applyRule(document,new OpsProcRefWithoutDurefRule(),filePath);
		//03
		applyRule(document,new SpecialOpsInNormalDispcondRule(),filePath);
		//04
		applyRule(document,new MaintenanceRefWithDurefRule(),filePath);


	}

}
