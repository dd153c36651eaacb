/*
 * Runs document-change rules against a DOM document and records their outcome in a shared
 * TranslatorsManager, serving as the base for the versioned translators whose translate method
 * calls applyRule once per rule. Each rule that reports matched element contexts is merged into
 * the manager's applied-rule list, with contexts grouped by file path and occurrences summed. A
 * FAILED status or a DTDToolboxException instead sets the manager's translation status to error
 * and records the file as not converted. setTranslatorManager must be called before translate,
 * because applyRule dereferences the manager on its first line.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator;

import com.briviza.dtdtoolbox.commons.exception.DTDToolboxException;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleApplied;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.service.TranslatorConstants;
import com.briviza.dtdtoolbox.dtdchange.service.TranslatorsManager;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.IDTDChangeRule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public abstract class DOMUnitaryTranslator implements IDOMUnitaryTranslator {

	/**
	 * Shared by every rule applied through this translator, so results from all translators that
	 * get the same manager build up in one report.
	 */
	private TranslatorsManager manager;

	/**
	 * Apply the given rule to the given document
	 * @param document the document to use
	 * @param rule the rule to apply
	 * @param filePath the file path
	 */
	protected void applyRule(Document document, IDTDChangeRule rule, String filePath) {
		manager.getLogger().trace("APPLYING rule '" + rule.getID() + " " + rule.getName() + "' with level '"+ rule.getLevel()+"'");
		manager.getLogger().trace("Message '" + rule.getMessage()+"'");
		try {			
			IRule.PerformStatus status = rule.apply(document);
			// Contexts count as applied only if the list is non-empty and the status is not
			// IGNORED; a FAILED status that still carries contexts is recorded here as applied,
			// not as a failure.
			if(rule.getElementContextList() != null && rule.getElementContextList().size() > 0 && status != IRule.PerformStatus.IGNORED){
				RuleApplied ruleApplied = new RuleApplied(rule);
				// Lookup goes through RuleApplied equality, so one entry gathers a rule's results
				// across files: 3 matches in a.xml and then 2 in b.xml give a single entry with
				// occurrences 5 and two file lists.
				if(manager.getAppliedRules().contains(ruleApplied)){
					ruleApplied = manager.getAppliedRules().get(manager.getAppliedRules().indexOf(ruleApplied));
				}
				else{
					manager.getAppliedRules().add(ruleApplied);
				}
				// Get-or-create the per-file list, so a second call for the same file appends to
				// the same list instead of replacing it.
				List<IRuleFailContext> elements = ruleApplied.getFileChecks().get(filePath);
				if(null == elements){
					ruleApplied.getFileChecks().put(filePath, new ArrayList<IRuleFailContext>());
					elements = ruleApplied.getFileChecks().get(filePath);
				}				
				elements.addAll(rule.getElementContextList());
				ruleApplied.setOccurences(ruleApplied.getOccurences()+rule.getElementContextList().size());
			}
			else if(status.equals(IRule.PerformStatus.FAILED)){
				manager.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
				manager.addNotConvertedFile(filePath, Messages.getMessage("IDOMUnitaryTranslator.1", rule.getID()+" - "+rule.getName()));
			}
		} catch (DTDToolboxException e) {
			// Handled the same way as a FAILED status, with the exception message appended, so the
			// remaining rules still run.
			manager.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
			manager.addNotConvertedFile(filePath, Messages.getMessage("IDOMUnitaryTranslator.1", rule.getID()+" - "+rule.getName())+ " : "+e.getMessage());
		}
		// Outside the try, so this is logged even when the rule failed.
		manager.getLogger().trace("RULE '" + rule.getID() + " " + rule.getName()+"' APPLIED");
	}

	/**
	 * Set the translator manager
	 * @param pManager the translator manager
	 */
	@Override
	public void setTranslatorManager(TranslatorsManager pManager) {
		manager = pManager;
	}

	/**
	 * Returns the manager of this class
	 * @return the translator manager
	 */
	public TranslatorsManager getManager() {
		return manager;
	}
}
