/*
 * Applies one rule through the inherited applyRule, which maps the emph color values Dark-Gray and
 * Light-Gray to Medium-Gray.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.impl;

import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.DOMUnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.ChangeAttributeValueRule;

import org.w3c.dom.Document;

/**
 * Translator from DTD Version 9.0 to Version 10
 */
public class V90toV10 extends DOMUnitaryTranslator {

	@Override
	public void translate(Document document,String filePath){
		//01: gray palette translation
		ChangeAttributeValueRule updateEmphColor = new ChangeAttributeValueRule("v9-to-v10",
		        																"Emph Color",
		        																"emph",
		        																"color");

		// Both gray values map to the same target, so the two shades become one.
		updateEmphColor.addOldNewValueInMap("Dark-Gray","Medium-Gray");
		updateEmphColor.addOldNewValueInMap("Light-Gray","Medium-Gray");
		
		applyRule(document,updateEmphColor,filePath);

	}

}
