package com.briviza.dtdtoolbox.dtdchange.unitarytranslator;

import com.briviza.dtdtoolbox.dtdchange.service.TranslatorsManager;

import org.w3c.dom.Document;

/**
 * Interface that represent a Unitary translator. A unitary translator is used to apply a set of rule on a documeent
 */
public interface IDOMUnitaryTranslator {
	/**
	 * Apply the all the rules of this translator
	 * @param document the document to translate
	 * @param filePath the file path of the document
	 */
	void translate(Document document, String filePath);


	/**
	 * Set the translator manager for the given translator
	 * @param pManager the translator manager
	 */
	void setTranslatorManager(TranslatorsManager pManager);
}
