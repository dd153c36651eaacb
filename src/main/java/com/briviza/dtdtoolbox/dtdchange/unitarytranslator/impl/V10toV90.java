/*
 * Applies a fixed sequence of about two dozen document-change rules, numbered in the comments, to
 * one document in the order written, each through the inherited applyRule. Most rules are built
 * fresh on every call, and some are first given old-to-new value maps. A rule that fails or throws
 * DTDToolboxException is recorded by applyRule, and the later rules still run. The level given to
 * the two rules that take one is error when the manager's report input type is DU_FILE, and
 * warning otherwise.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.impl;

import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.DOMUnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.CommentInFwspageRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.EcamInOpsSysWithDuRefRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.InformElementInActionBlockRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.InsertElementRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.IntroElementInPerformanceElementRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.MoreThanOneTitleInXTitleRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.ParaInFootnotesElementRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveAttributeRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveElementRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveElementsFromImpactedmilopsRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveHighLightWithHLDTDElementRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveHighLightWithHLMOVEElementRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveIntermediateImpactedmilops;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveListFromConsequenceRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveMFAFAItemRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveReasonForRevisionRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveRoleAttributeRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RemoveTitleFromFaultRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.RowHeaderInSynthesisItemRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation.TechLabelElementTypeAttributeRule;

import org.w3c.dom.Document;

public class V10toV90 extends DOMUnitaryTranslator {
	/**
	 * Passed as the first constructor argument to each rule configured here, next to one of the
	 * rule-name constants below.
	 */
	private static final String ID="v10-to-v9";
	private static final String RULE_NAME_FLIGHT_PHASE="flight-phase in flight-phase-inhib";
	/**
	 * Passed as the last argument of the flight-phase insertion rule.
	 */
	private static final String VALUE_FLIGHT_PHASE="See graph. representation";
	private static final String RULE_NAME_EMPH="bgcolor attribute on emph";
	private static final String RULE_NAME_MALFUNCTIONASSESSMENT="malfunctionitem in malfunctionassessment";
	private static final String RULE_NAME_FAILUREASSESSMENT="failureitem in failureassessment";
	private static final String RULE_NAME_RECTIFICATION_INTERVAL="rectification-interval attribute";
	private static final String RULE_NAME_DOC_USAGE="doc-usage attribute";
	private static final String RULE_NAME_SOFTWARE_INTERFACES="softwareInterfaces element";

	@Override
	public void translate(Document document, String filePath) {
		//01: Add the <flight-phase> element
		InsertElementRule insertFlightPhase = new InsertElementRule(ID, RULE_NAME_FLIGHT_PHASE,"flight-phase-inhib","flight-phase","pof",VALUE_FLIGHT_PHASE);
		applyRule(document,insertFlightPhase,filePath);
		//02
		RemoveAttributeRule updateEmphColor = new RemoveAttributeRule(ID, RULE_NAME_EMPH,"emph","bgcolor","color");
		// Gives the bgcolor rule one old-to-new value pair; values not in the map are left to the
		// rule.
		updateEmphColor.addOldNewValueInMap("White","Black");
		applyRule(document,updateEmphColor,filePath);
		//03
		applyRule(document,new RowHeaderInSynthesisItemRule(),filePath);
		//04
		applyRule(document,new CommentInFwspageRule(),filePath);
		//05
		TechLabelElementTypeAttributeRule techLabelElement = new TechLabelElementTypeAttributeRule();

		// Three old values go to the same new value, so page, m-page and sm-page all end up as
		// tech-label.
		techLabelElement.addOldNewValueInMap("page","tech-label");
		techLabelElement.addOldNewValueInMap("m-page","tech-label");
		techLabelElement.addOldNewValueInMap("sm-page","tech-label");
		applyRule(document,techLabelElement,filePath);
		//06
		RemoveMFAFAItemRule malfunctionItemRemoval=new RemoveMFAFAItemRule(ID, RULE_NAME_MALFUNCTIONASSESSMENT,"malfunctionassessment","malfunctionitem");
		// Same rule class as step 07, only pointed at a different container and item element pair.
		applyRule(document,malfunctionItemRemoval,filePath);
		//07
		RemoveMFAFAItemRule failureItemRemoval=new RemoveMFAFAItemRule(ID, RULE_NAME_FAILUREASSESSMENT,"failureassessment","failureitem");
		applyRule(document,failureItemRemoval,filePath);
		//08
		applyRule(document,new RemoveListFromConsequenceRule(),filePath);
		//09
		applyRule(document,new RemoveListFromConsequenceRule(true),filePath);
		//10
		applyRule(document,new RemoveIntermediateImpactedmilops(),filePath);
		//10B
		applyRule(document,new RemoveElementsFromImpactedmilopsRule(),filePath);

		//11
		RemoveAttributeRule removeRectificationInterval=new RemoveAttributeRule(ID,RULE_NAME_RECTIFICATION_INTERVAL,"as-required-by-regulation","rectification-interval",null);
		// Unlike step 02, this RemoveAttributeRule gets null as its last argument and has no value
		// map.
		applyRule(document, removeRectificationInterval, filePath);
		
		//12
		applyRule(document,new RemoveTitleFromFaultRule(),filePath);

		//13
		applyRule(document,new MoreThanOneTitleInXTitleRule(),filePath);
		//14
		String level="warning";
		// The constant comes first in equals, so a null input type gives false instead of an
		// exception.
		if("DU_FILE".equals(getManager().getReport().getInputType())){
			// Any other input type, null included, keeps warning; the chosen level is passed to
			// both the step 14 rule and the step 18 rule.
			level="error";
		}
		// Also gets the manager's manual, so the rule's result can depend on that manual as well
		// as on the document.
		applyRule(document,new EcamInOpsSysWithDuRefRule(level,getManager().getManual()),filePath);

		//15
		applyRule(document,new InformElementInActionBlockRule(),filePath);

		//16
		applyRule(document,new InformElementInActionBlockRule(true),filePath);

		//17
		applyRule(document,new RemoveReasonForRevisionRule(),filePath);

		//18
		applyRule(document,new RemoveRoleAttributeRule(level, getManager().getManual()),filePath);

		//19
		applyRule(document,new ParaInFootnotesElementRule(),filePath);

		//20
		applyRule(document,new IntroElementInPerformanceElementRule(),filePath);

		//21
		RemoveAttributeRule removeDocUsage=new RemoveAttributeRule(ID,RULE_NAME_DOC_USAGE,"productmdata","doc-usage",null);
		// Same constructor shape as step 11: rule name, element, attribute and a null last
		// argument.
		applyRule(document, removeDocUsage, filePath);

		
		//22
		RemoveElementRule removeSoftwareInterfaces = new RemoveElementRule(ID,RULE_NAME_SOFTWARE_INTERFACES,"softwareInterfaces","dumdata");
		// Built with the ID, a rule name and two element names, softwareInterfaces and dumdata.
		applyRule(document,removeSoftwareInterfaces,filePath);

		//23
		applyRule(document,new RemoveHighLightWithHLDTDElementRule(),filePath);
		
		//24
		applyRule(document,new RemoveHighLightWithHLMOVEElementRule(),filePath);		

		// Release the references to the rules of this translator
		insertFlightPhase=null;
		updateEmphColor=null;
		techLabelElement=null;
		malfunctionItemRemoval=null;
		failureItemRemoval=null;
		removeRectificationInterval=null;
		removeDocUsage=null;
		removeSoftwareInterfaces=null;		
	}

}
