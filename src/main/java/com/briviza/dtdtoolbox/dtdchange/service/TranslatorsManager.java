package com.briviza.dtdtoolbox.dtdchange.service;

import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.manual.IManualManager;
import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.misc.DTDToolboxNotifier;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.commons.utils.XMLValidator;
import com.briviza.dtdtoolbox.dtdchange.manual.Manual;
import com.briviza.dtdtoolbox.dtdchange.manual.XMLFile;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.IDOMUnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.UnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.general.CheckRevisionMarksRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.general.CompanionFilesRule;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.general.MigratedFilesRule;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;

/**
 * Drives DOM translation of a single file or a whole manual, and gathers per-file failures and
 * counts into the report set through setReport. The report, logger, notifier and, for manual runs,
 * the manual must be set before any translate or check method is called.
 */
public class TranslatorsManager implements IManualManager {

	/** BEGIN : Attributes added as services. */
	private Version dtdVersion;

	/** END : Attributes added as services. */

	/**
	 * 0 if OK, &gt; 0 if warning(s) exist but some files are not converted, &lt; 0
	 * if error(s) exist and some files are not converted.
	 */
	private int translationStatus = TranslatorConstants.OK_LEVEL;

	/** The DTD Toolbox logger. */
	private IDTDToolboxLogger logger;

	private DTDToolboxNotifier notifier;

	/** The xml validator. */
	private final XMLValidator validator;

	/** The rules applied after the dtd parsing. */
	private IRuleApplied parsingRuleCheck;

	/**
	 * <pre>
	 * The DTD Toolbox DTD manual report.
	 * Content the DTDParser report and rules report found during validation-parsing phase before translation.
	 * </pre>
	 */
	private IReport report;

	/** The translation rules checking. */
	private final IRuleApplied translationRuleCheck;

	/** The revision marks rules check. */
	private final IRuleApplied revisionCheckRule;

	/** The applied rules. */
	private final ArrayList<RuleApplied> appliedRules;

	// TODO moves all manual dedicated methods here and extends TranslatorManager
	// with ManualTranslator

	/** The model of the manual to translate. */
	private Manual manual;

	/** The notifier progress percentage. */
	private int notifierProgress = 0;

	/**
	 * Instantiates a new translators manager.
	 */
	public TranslatorsManager() {
		// Built once per manager and shared across all calls: occurrences count translated files,
		// and fileChecks holds the not-converted files keyed by name.
		translationRuleCheck = new RuleApplied(new MigratedFilesRule());
		revisionCheckRule = new RuleApplied(new CheckRevisionMarksRule());
		// The validator is given this manager, so validation results go through this instance.
		validator = new XMLValidator(this);
		appliedRules = new ArrayList<RuleApplied>();
	}

	/**
	 * Apply DOMUnitaryTranslators to a Data Unit.
	 *
	 * @param allTranslators all translators bundled with toolbox
	 * @param inputFile      the input file to translate
	 * @param tgt            the target version in
	 * @throws Exception if translator list is not found
	 */
	public void translateDU(final Collection<UnitaryTranslator> allTranslators, final XMLFile inputFile, final Version tgt) throws Exception {

		// add this translation rulecheck
		report.getRuleApplied().add(translationRuleCheck);

		// list of translators to be applied to the current file
		List<UnitaryTranslator> translatorsList = null;

		// retrieve translators list
		translatorsList = TranslatorsEnumerator.getTranslationsList(allTranslators, inputFile.getDtdVersion(), tgt);

		// Here there is no manual-level fallback, so a missing translator chain is fatal for the
		// single file. The status is set to -1 before throwing.
		if (translatorsList == null) {
			// unable to find the translation script
			translationStatus = TranslatorConstants.ERROR_LEVEL;
			throw new Exception(Messages.getMessage("TranslatorsManager.1", inputFile.getDtdVersion().toString(), tgt.toString())); //$NON-NLS-1$
		}

		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("Translate", DTDToolboxEvent.DTDToolboxEventType.START, String.format("XML file from %s to  %s", inputFile.getDtdVersion(), tgt))); //$NON-NLS-1$ //$NON-NLS-2$

		/** File process. */
		logger.info(Messages.getMessage("TranslatorsManager.6", inputFile.getName())); //$NON-NLS-1$
		// notify GUI files percentage.
		notifierProgress = TranslatorConstants.MAX_PERCENT;
		// translate the File
		boolean fileTranslated = translateXMLFile(inputFile, allTranslators, translatorsList, tgt);
		// check DOM is not null to write disk
		if (inputFile.getDomDocument() != null && !tgt.equals(inputFile.getDtdVersion()) && fileTranslated) {
			// write on the disk the File
			inputFile.writeDOMToDisk(tgt);
		}

		// Rules gathered in appliedRules are copied into the report after each call. Running this
		// twice on the same manager adds them again.
		report.getRuleApplied().addAll(appliedRules);
	}

	/**
	 * This method read the manual, and apply each translators specified in the
	 * translationScriptFile to it. It will loop on each xml file listed into the
	 * manual and apply the translation on all of them. If version of the manual is
	 * identify by the version extracted from the title node, this method will
	 * translate the xml only if both starting DTD version and target version are
	 * not equals.
	 *
	 * @param allTranslators the all translators
	 * @param tgt            the target version that the manual must reach
	 * @param generateHashFile the generate hash file flag
	 * @throws Exception the exception if translation list is not found
	 */
	public void translateManual(final Collection<UnitaryTranslator> allTranslators, final Version tgt, boolean generateHashFile) throws Exception {
		logger.info(Messages.getMessage("TranslatorsManager.13")); //$NON-NLS-1$

		// List of file name translated.
		ArrayList<String> translatedFileList = new ArrayList<String>();
		// The file to be translated list, we use it manage a manual FileIterator.
		Stack<String> inputFilesStack = new Stack<String>();
		// Init the list with all xml files.
		inputFilesStack.addAll(manual.getXmlFiles());

		// list of translators to be applied to the current file
		List<UnitaryTranslator> translatorsList = null;

		// current index of translated file
		int progress = 0;
		// add this translation rulecheck
		report.getRuleApplied().add(translationRuleCheck);

		// With no start version on the manual, translatorsList stays null here and each file
		// resolves its own chain in translateXMLFile.
		if (manual.getStartDTDVersion() != null) {
			// retrieve translators list
			translatorsList = TranslatorsEnumerator.getTranslationsList(allTranslators, manual.getStartDTDVersion(), tgt);
		}
		// Only a homogeneous manual aborts on a missing chain. A mixed manual goes on and handles
		// the missing chain per file as a warning. A null start version shows as "null" in the
		// message.
		if (translatorsList == null && manual.isHomogeneous()) {
			// unable to find the translation script
			translationStatus = TranslatorConstants.ERROR_LEVEL;
			throw new Exception(Messages.getMessage("TranslatorsManager.1", manual.getStartDTDVersion(), tgt.toString())); //$NON-NLS-1$
		}

		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("Translate", DTDToolboxEvent.DTDToolboxEventType.START, String.format("manual from %s to  %s", manual.getStartDTDVersion(), tgt))); //$NON-NLS-1$ //$NON-NLS-2$

		// We iterate all xml files in the stack.
		while (!inputFilesStack.empty()) {
			// The xml file filled by manager.
			XMLFile inputFile = new XMLFile(inputFilesStack.pop());

			// When a file has no associated file, associatedFile ends up as a separate XMLFile on
			// the same path and is never translated. It is kept non-null so the write and clear
			// steps below need no null checks.
			XMLFile associatedFile;
			boolean hasAssociatedFile = true;
			boolean associatedFileTranslated = false;

			// Skip processed file(s)
			if (translatedFileList.contains(FilenameUtils.getName(inputFile.getAbsolutePath()))) {
				// The pair partner of a file processed earlier is skipped here. Its name was added
				// when its partner was handled, so each pair is translated only once.
				continue;
			}

			// File processing
			/** File process. */
			logger.info(Messages.getMessage("TranslatorsManager.6", inputFile.getName())); //$NON-NLS-1$

			// Retrieve inputFile associated file
			inputFile.retrieveAssociatedFile(manual.getProductFileName(), manual.getProductMdataFileName());
			// Later steps rely on this reference. It is swapped below when no associated file
			// exists.
			associatedFile = inputFile.getAssociatedFile();

			// if no associated file found, the current file is a metadata File.
			if (null == inputFile.getAssociatedFile()) {
				logger.trace(Messages.getMessage("TranslatorsManager.16")); //$NON-NLS-1$
				associatedFile = new XMLFile(inputFile.getAbsolutePath());
				hasAssociatedFile = false;
			}

			// add xml file to processed List
			translatedFileList.add(FilenameUtils.getName(inputFile.getAbsolutePath()));

			// record revised element
			inputFile.saveRevisedElement();
			// increase progress
			progress++;
			// update progress percentage
			notifierProgress = progress * TranslatorConstants.MAX_PERCENT / manual.getXmlFiles().size();
			// translate the File
			boolean fileTranslated = translateXMLFile(inputFile, allTranslators, translatorsList, tgt);

			// process associated file
			if (hasAssociatedFile) {
				// add xml file to processed List
				translatedFileList.add(FilenameUtils.getName(associatedFile.getAbsolutePath()));

				// increase progress
				progress++;
				// update progress percentage
				notifierProgress = progress * TranslatorConstants.MAX_PERCENT / manual.getXmlFiles().size();

				// Translate the associated file if any and add it to the map.
				associatedFileTranslated = translateXMLFile(associatedFile, allTranslators, translatorsList, tgt);

				// Check revision marks integrity between files
				if (associatedFileTranslated && fileTranslated) {
					// check revision marks according to inputFile is not a Metadata file
					if (!inputFile.isMetadata()) {
						// The first argument is always the non-metadata file and the second its
						// metadata partner, whichever of the two was popped first.
						checkRevisionTag(inputFile.getDomDocument(), associatedFile.getDomDocument(), associatedFile.getName(), false);
					} else {
						checkRevisionTag(associatedFile.getDomDocument(), inputFile.getDomDocument(), inputFile.getName(), false);
					}

				}
			}

			// check DOM is not null before write disk
			if (inputFile.getDomDocument() != null && !tgt.equals(inputFile.getDtdVersion()) && fileTranslated) {
				// write on the disk the new DTD
				inputFile.writeDOMToDisk(tgt);
			}

			// associatedFileTranslated stays false when there is no associated file, so the path
			// copy made above is never written.
			if (associatedFile.getDomDocument() != null && !tgt.equals(associatedFile.getDtdVersion()) && associatedFileTranslated) {
				// write on the disk the new DTD
				associatedFile.writeDOMToDisk(tgt);
			}
			// clear DOM to prevent memory leak
			inputFile.setDomDocument(null);
			// The DOMs are dropped after writing so that a large manual does not keep every parsed
			// file in memory.
			associatedFile.setDomDocument(null);
		}
		// update product mdata
		updateDURevisionInProductMdata(tgt);
		// update all companion files
		if (manual.getIllustrationFolder() != null) {
			// Companion files are updated after all XML files, and only when the manual has an
			// illustration folder.
			updateCompanionsFiles(manual.getIllustrationFolder(), tgt);
		}

		// At the end of the translation create the hashfile of the manual, if required.
		if (generateHashFile && manual.getHashFile() != null && translationStatus == TranslatorConstants.OK_LEVEL) {
			// Generate the hashcode of veamd and compute the hashcode of each file of the
			// manual.
			manual.generateHashfile();
		} else {
			// just remove the hashfile in the target version.
			manual.removeHashfile(tgt);
		}

		// revisionCheckRule is added only for manual runs, after all pairs have added their
		// failures to it.
		report.getRuleApplied().addAll(appliedRules);
		report.getRuleApplied().add(revisionCheckRule);
		logger.info(Messages.getMessage("TranslatorsManager.14")); //$NON-NLS-1$
	}

	/**
	 * Starts the translation of theinput dom document.
	 *
	 * @param inputFile       the input file
	 * @param allTranslators  the all translators
	 * @param translatorsList the translators list
	 * @param tgt             the tgt
	 *
	 * @return <code>true</code> if the inputFile has been correctly translated,
	 *         <code>false</code> otherwise remarks: some warnings or notifications
	 *         may occurs.
	 */
	public boolean translateXMLFile(final XMLFile inputFile, final Collection<UnitaryTranslator> allTranslators, List<UnitaryTranslator> translatorsList, final Version tgt) {

		// This method returns false when the file is skipped: its version is unknown, it is
		// already at the target, or no chain exists. In that case no converted count is added and
		// the file is not written.
		boolean translate = true;
		logger.trace(Messages.getMessage("TranslatorsManager.6", inputFile.getName())); //$NON-NLS-1$

		// if manual to translate
		if (manual != null) {
			// identify the input file
			// if manual is not in HEAD, then the version of the current file must be
			// identified
			if (!manual.isHomogeneous()) {
				// identify DTD version of the file
				// identify exchange file version from header metadata
				inputFile.setDTDExchangeVersion();

				// identify the DTD version in case of a manual
				if (manual.getStartDTDVersion() != null && inputFile.getDtdVersion() == null) {
					// A mixed manual falls back to its start version when the file header gives
					// none.
					logger.info(Messages.getMessage("TranslatorsManager.9", inputFile.getName(), manual.getStartDTDVersion())); //$NON-NLS-1$
					inputFile.setDtdVersion(manual.getStartDTDVersion());
				} else if (manual.getStartDTDVersion() == null && inputFile.getDtdVersion() == null) {
					// DTD of the XML File cannot be identified, then this file is not translated
					logger.fatal(Messages.getMessage("TranslatorsManager.8", inputFile.getName())); //$NON-NLS-1$

					// Recorded as not converted with error status -1. The version stays null, so
					// no chain is looked up below.
					addNotConvertedFile(inputFile.getName(), Messages.getMessage("TranslatorsManager.8", inputFile.getName())); //$NON-NLS-1$
					// DTD version of the xml file cannot be identified, just skip the file.
					translate = false;
					translationStatus = TranslatorConstants.ERROR_LEVEL;
				}

				// if the current file must be translated
				if (inputFile.getDtdVersion() != null && !inputFile.getDtdVersion().equals(tgt)) {
					// retrieve translators list
					translatorsList = TranslatorsEnumerator.getTranslationsList(allTranslators, inputFile.getDtdVersion(), tgt);
				} else if (inputFile.getDtdVersion() != null && inputFile.getDtdVersion().equals(tgt)) {
					// current XML file is already at the target version
					logger.info(Messages.getMessage("TranslatorsManager.7", inputFile.getName())); //$NON-NLS-1$
					// A file already at the target version is not an error. It is just not
					// converted and not counted.
					translate = false;
				}

				// if current file is translated
				if (translate && translatorsList == null) {
					// A missing chain for one file in a mixed manual is only a warning, status 1,
					// and the file is left untouched.
					logger.warning(Messages.getMessage("TranslatorsManager.1", inputFile.getDtdVersion().toString(), tgt.toString())); //$NON-NLS-1$
					// warning level translator cannot be found: must be managed
					this.setTranslationStatus(TranslatorConstants.WARNING_LEVEL);
					// exclude this file from the list to translate
					translate = false;
				}
			} else {
				// just set the starting version of the input file at the
				// dtdversion of the manual to process.
				inputFile.setDtdVersion(manual.getStartDTDVersion());
			}
		}
		// if translation is possible
		if (translate) {

			// The count goes up before the translators run, so a file whose translator later
			// throws is still counted as converted. The failure shows only through status -2.
			this.increaseConvertedFile();

			// apply each DOMUnitaryTranslator to the DOM
			for (UnitaryTranslator ut : translatorsList) {

				// only translators in DOM mode are applied here
				if (ut.getMode().equalsIgnoreCase("dom")) { //$NON-NLS-1$
					long startTime = System.currentTimeMillis();
					// Log
					logger.info("APPLYING '" + ut.getType() + " " + ut.getSource() + " to " + ut.getTarget() + "' translator on file " + inputFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// Each translator changes the same DOM in place, so the list order is the
					// order the changes are applied.
					applyDOMUnitaryTranslator(inputFile.getDomDocument(), ut.getClasspath(), inputFile.getName());
					this.notifier.fireEvent(new DTDToolboxEvent("Translate " + inputFile.getName(), DTDToolboxEvent.DTDToolboxEventType.PROGRESS, "" + notifierProgress)); //$NON-NLS-1$ //$NON-NLS-2$
					long endTime = System.currentTimeMillis();
					// Log time
					logger.logDuration("'" + ut.getType() + " " + ut.getSource() + " to " + ut.getTarget() + "' APPLIED", startTime, endTime); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

				}
			}
		}

		return translate;
	}

	/**
	 * Apply a DOMUnitaryTranslator to the input dom document.
	 *
	 * @param document    the document
	 * @param classToApply the class to apply
	 * @param filePath    the file path
	 */
	private void applyDOMUnitaryTranslator(final Document document, final String classToApply, final String filePath) {

		// Translator classes are loaded by name through this class's loader, so they must be
		// visible to it.
		ClassLoader classLoader = TranslatorsManager.class.getClassLoader();

		try {
			Class<?> clazz = classLoader.loadClass(classToApply);
			// instantiate the translator
			IDOMUnitaryTranslator dut = (IDOMUnitaryTranslator) clazz.newInstance();
			dut.setTranslatorManager(this);
			// and apply it
			dut.translate(document, filePath);

		} catch (Exception ex) {
			// A failing translator does not stop the others. It only sets status -2 directly,
			// bypassing setTranslationStatus.
			logger.fatal("Error getting " + classToApply + " translator. Reason is: " + ex.getLocalizedMessage(), ex); //$NON-NLS-1$ //$NON-NLS-2$
			translationStatus = TranslatorConstants.TECHNICAL_ERROR_LEVEL;
		}

	}

	/**
	 * Update revision check in product metadata file.
	 *
	 * @param targetVersion target DTD version
	 */
	private void updateDURevisionInProductMdata(final Version targetVersion) {
		logger.info(Messages.getMessage("TranslatorsManager.16")); //$NON-NLS-1$
		XMLFile productMdataFile;
		XMLFile productFile;

		try {
			// Both product files are re-read from disk after the loop. Writes made during the loop
			// are therefore what this step sees.
			productMdataFile = new XMLFile(manual.getProductMdataFile());
			productFile = new XMLFile(manual.getProductFile());

			// anyway check revision with the manual rev value
			checkRevisionTag(productFile.getDomDocument(), productMdataFile.getDomDocument(), manual.getProductMdataFileName(), true);

			// write DOM to disk in targetVersion
			productMdataFile.writeDOMToDisk(targetVersion);

		} catch (Exception e) {
			// write log
			logger.fatal("Error while updating revision in product mdata. Reason is: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
			// Any failure here gives error status -2 but does not stop the companion update or the
			// hash step.
			translationStatus = TranslatorConstants.TECHNICAL_ERROR_LEVEL;
		}

		logger.info(Messages.getMessage("TranslatorsManager.17")); //$NON-NLS-1$
	}

	/**
	 * Checks the revision marks between a document and its associated file.
	 *
	 * @param duDocument the document translated
	 * @param muDocument the product or metadata file associated
	 * @param filePath   the file name used in the report
	 * @param updateRevChgInProductMdata whether to update the revision change value in the product metadata
	 */
	private void checkRevisionTag(Document duDocument, Document muDocument, String filePath, boolean updateRevChgInProductMdata) {

		// The dtd toolbox DTD manual Rule to check that revision number in metadata
		// files are the same.
		CheckRevisionMarksRule rule = new CheckRevisionMarksRule();

		// A fresh rule instance is made per call, so its context list holds only this pair's
		// findings. Totals gather in revisionCheckRule.
		logger.info("APPLYING rule '" + rule.getID() + " " + rule.getName() + "' with level '" + rule.getLevel() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		logger.info("Message '" + rule.getMessage() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IRule.PerformStatus status = IRule.PerformStatus.IGNORED;
		if (!updateRevChgInProductMdata) {
			// The third argument is true when the metadata side is the product metadata file,
			// matched by file name without regard to case.
			status = rule.apply(duDocument, muDocument, FilenameUtils.getName(muDocument.getBaseURI()).equalsIgnoreCase(manual.getProductMdataFileName()), manual.getRevisedDUChg());
		} else {
			status = rule.applyUpdateRevChgValueInProductMdata(duDocument, muDocument, manual.getRevisedDUChg());
		}
		// Findings are kept even if the status is FAILED. The not-converted branch runs only for a
		// failure that recorded no element contexts.
		if (status != IRule.PerformStatus.IGNORED && rule.getElementContextList() != null && rule.getElementContextList().size() > 0) {
			// Failures are grouped by file name. The list is created on first use and then added
			// to.
			List<IRuleFailContext> elements = revisionCheckRule.getFileChecks().get(filePath);
			if (elements == null) {
				revisionCheckRule.getFileChecks().put(filePath, new ArrayList<IRuleFailContext>());
				elements = revisionCheckRule.getFileChecks().get(filePath);
			}
			elements.addAll(rule.getElementContextList());
			revisionCheckRule.setOccurences(revisionCheckRule.getOccurences() + rule.getElementContextList().size());
		} else if (status.equals(IRule.PerformStatus.FAILED)) {
			this.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
			this.addNotConvertedFile(filePath, Messages.getMessage("IDOMUnitaryTranslator.1", rule.getID() + " - " + rule.getName())); //$NON-NLS-1$ //$NON-NLS-2$

		}
		logger.info("RULE '" + rule.getID() + " " + rule.getName() + "' APPLIED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Update companions (illustrations metadata only) files.
	 *
	 * @param illustrationsFolder this folder
	 * @param targetVersion target DTD version
	 */
	private void updateCompanionsFiles(File illustrationsFolder, Version targetVersion) {
		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("UPDATE", DTDToolboxEvent.DTDToolboxEventType.START, "DTD version in companion files")); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info(Messages.getString("TranslatorsManager.4")); //$NON-NLS-1$

		// One rule gathers all companion files. Its occurrences count every .cmp file tried,
		// whether it passes or fails.
		IRuleApplied rule = new RuleApplied(new CompanionFilesRule());

		// use commons io to list companion files
		String[] extensions = { "cmp" }; //$NON-NLS-1$
		// The search is not recursive: only .cmp files directly in the folder are taken.
		Collection<File> companionsFiles = FileUtils.listFiles(illustrationsFolder, extensions, false);
		Iterator<File> it = companionsFiles.iterator();

		// FIXME remove this and calculate percentage at the end of process
		// current percentage of converted files
		int i = 0;
		int totalFiles = companionsFiles.size();

		while (it.hasNext()) {
			XMLFile companionFile = new XMLFile(it.next());
			rule.setOccurences(rule.getOccurences() + 1);
			try {
				if (!manual.isHomogeneous()) {
					// identify DTD version of the file
					// identify exchange file version from header metadata
					companionFile.setDTDExchangeVersion();
					if (companionFile.getDtdVersion() == null) {
						// can we guess the version
						if (manual.getStartDTDVersion() != null) {
							companionFile.setDtdVersion(manual.getStartDTDVersion());
						} else {
							// error level
							String details = "TBD"; //$NON-NLS-1$
							List<IRuleFailContext> context = rule.getFileChecks().get(companionFile.getName());
							if (context == null) {
								context = new ArrayList<IRuleFailContext>();
								rule.getFileChecks().put(companionFile.getName(), context);
							}
							context.add(new RuleFailContext(companionFile.getName(), "@details='" + details + "';")); //$NON-NLS-1$ //$NON-NLS-2$
							// The file is not converted, as an XML file of unknown version.
							this.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
							continue;
						}

					}
				} else {
					// just set the starting version of the input file at the
					// dtdversion of the manual to process.
					companionFile.setDtdVersion(manual.getStartDTDVersion());
				}

				i++;
				// The total comes from the listed files, so this reaches 100 on the last one. For
				// example, 3 of 4 files gives 75.
				int pourcentAssociatedFile = i * TranslatorConstants.MAX_PERCENT / totalFiles;
				this.notifier.fireEvent(new DTDToolboxEvent("Translate " + companionFile.getName(), DTDToolboxEvent.DTDToolboxEventType.PROGRESS, "" + pourcentAssociatedFile)); //$NON-NLS-1$ //$NON-NLS-2$

				// The DOM is rebuilt from disk here, since companion files only have their DTD
				// version rewritten by writeDOMToDisk.
				companionFile.setDomDocument(companionFile.domBuilder(false));
				companionFile.writeDOMToDisk(targetVersion);
			} catch (Exception e) {
				logger.fatal(Messages.getMessage("TranslatorsManager.15", e.getMessage()), e); //$NON-NLS-1$
				this.addNotConvertedFile(companionFile.getName(), e.getLocalizedMessage());
				this.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
			}
		}

		report.getRuleApplied().add(rule);

		this.notifier.fireEvent(new DTDToolboxEvent("UPDATE", DTDToolboxEvent.DTDToolboxEventType.END, "DTD version in companion files")); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info(Messages.getString("TranslatorsManager.5")); //$NON-NLS-1$

	}

	/**
	 * Check files validity.
	 * 
	 * @param version : dtd version of the files to check when the manual is not homogeneous
	 * @return <code>true</code> if all files are valid, <code>false</code>
	 *         otherwise.
	 */
	public boolean checkFilesValidity(Version version) {
		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("Check validity files", DTDToolboxEvent.DTDToolboxEventType.START, "")); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info(Messages.getString("TranslatorsManager.2")); //$NON-NLS-1$

		// FIXME should be a different occurences manager

		// List of file name (Absolute Path) checked.
		ArrayList<String> validatedFileList = new ArrayList<String>();
		// The file to be checked list, we use it manage a manual FileIterator.
		Stack<String> inputFilesStack = new Stack<String>();

		// if the manual is homogeneous, process all files
		if (manual.isHomogeneous()) {
			// Init the list with all xml files.
			inputFilesStack.addAll(manual.getXmlFiles());
		} else {
			// Init the list with files of the given version
			inputFilesStack.addAll(manual.getXmlFilesSortedByVersion().get(version));
		}

		// current index of checked file
		int i = 0;
		boolean allFilesValid = true;

		try {
			// loop over all files
			while (!inputFilesStack.empty()) {

				// Duplicates are matched on bare file name, so files with the same name in
				// different folders are validated only once.
				File inputFile = new File(inputFilesStack.pop());

				// Skip processed file(s)
				if (validatedFileList.contains(FilenameUtils.getName(inputFile.getAbsolutePath()))) {
					continue;
				}
				i++;
				// update progress percentage
				int pourcent = i * TranslatorConstants.MAX_PERCENT / manual.getXmlFiles().size();
				// add xml file to processed List
				validatedFileList.add(FilenameUtils.getName(inputFile.getAbsolutePath()));

				// if file is not valid, add it to the errorLists
				if (!validator.validate(inputFile)) {
					allFilesValid = false;
				}

				this.notifier.fireEvent(new DTDToolboxEvent("Check validity files " + inputFile.getName(), DTDToolboxEvent.DTDToolboxEventType.PROGRESS, "" + pourcent)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			// An exception stops the loop, and the files left unchecked count as not valid.
			logger.fatal("An exception occurs during the file validation : ", e); //$NON-NLS-1$
			allFilesValid = false;
		}

		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("Check validity files", DTDToolboxEvent.DTDToolboxEventType.END, "")); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info(Messages.getString("TranslatorsManager.3")); //$NON-NLS-1$

		return allFilesValid;
	}

	/**
	 * Check file validity.
	 * 
	 * @param inputFile : xml file to be checked
	 * @return <code>true</code> if the file is valid, <code>false</code>
	 *         otherwise.
	 */
	public boolean checkFileValidity(File inputFile) {
		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("Check validity files", DTDToolboxEvent.DTDToolboxEventType.START, "")); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info(Messages.getString("TranslatorsManager.2")); //$NON-NLS-1$

		boolean isValid = true;

		// if file is not valid, add it to the errorLists
		if (!validator.validate(inputFile)) {
			isValid = false;
		}

		// notify GUI
		this.notifier.fireEvent(new DTDToolboxEvent("Check validity files", DTDToolboxEvent.DTDToolboxEventType.END, "")); //$NON-NLS-1$ //$NON-NLS-2$
		logger.info(Messages.getString("TranslatorsManager.3")); //$NON-NLS-1$

		return isValid;
	}

	/**
	 * Add a new not converted file, in translation resiting rule file checks.
	 *
	 * @param fileName filename
	 * @param details  failures details
	 */
	// FIXME implements an XMLFileInError interface and add XMLFileInError to a
	// TranslationRuleFail Class
	public void addNotConvertedFile(String fileName, String details) {

		// Not-converted entries are grouped under the file name, with one context per reason.
		List<IRuleFailContext> context = translationRuleCheck.getFileChecks().get(fileName);
		if (context == null) {
			context = new ArrayList<IRuleFailContext>();
			translationRuleCheck.getFileChecks().put(fileName, context);
		}
		context.add(new RuleFailContext(fileName, "@details='" + details + "';")); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Increate succefully converted file(s).
	 */
	public void increaseConvertedFile() {
		// This counts files that were attempted, not files proved correct.
		translationRuleCheck.setOccurences(translationRuleCheck.getOccurences() + 1);
	}

	@Override
	public Map<String, String> getComputedFields() {
		// This manager exposes no computed fields.
		return null;
	}

	@Override
	public void setReport(IReport pReport) {
		this.report = pReport;

	}

	public IRuleApplied getParsingRuleCheck() {
		return parsingRuleCheck;
	}

	@Override
	public boolean isParsingRules() {
		// Always true, so the report always treats this manager as applying parsing rules.
		return true;
	}

	public int getTranslationStatus() {
		return translationStatus;
	}

	/**
	 * 
	 * @param status New status of the current translation.
	 */
	public void setTranslationStatus(int status) {
		// Status only ever gets worse. A lower value always replaces the current one, so -2 beats
		// -1 and -1 beats 1. A positive warning is kept only while the status is still 0. For
		// example, current 1 then -1 gives -1, and current -1 then 1 stays -1.
		if (status != this.translationStatus) {
			if (status < this.translationStatus) {
				this.translationStatus = status;
			} else if (status != this.translationStatus) {
				if (this.translationStatus == TranslatorConstants.OK_LEVEL) {
					this.translationStatus = status;
				}
			}
		}

	}

	@Override
	public void setParsingRuleCheck(IRuleApplied pParsingRuleCheck) {
		this.parsingRuleCheck = pParsingRuleCheck;

	}

	public IDTDToolboxLogger getLogger() {
		return logger;
	}

	public void setLogger(IDTDToolboxLogger pLogger) {
		this.logger = pLogger;
	}

	public DTDToolboxNotifier getNotifier() {
		return this.notifier;
	}

	public void setNotifier(DTDToolboxNotifier pNotifier) {
		this.notifier = pNotifier;
	}

	public ArrayList<RuleApplied> getAppliedRules() {
		return appliedRules;
	}

	@Override
	public IReport getReport() {
		return this.report;
	}

	/**
	 * Gets the model of the manual to translate.
	 * 
	 * @return the model of the manual to translate.
	 */
	public Manual getManual() {
		return manual;
	}

	/**
	 * Sets the model of the manual to translate.
	 * 
	 * @param pManual the manual to translate.
	 */
	public void setManual(Manual pManual) {
		this.manual = pManual;
	}

	/**
	 * Gets the translation rule check.
	 * 
	 * @return the translation rule check.
	 */
	public IRuleApplied getTranslationRuleCheck() {
		return translationRuleCheck;
	}

	/**
	 * Gets the dtd version.
	 *
	 * @return the dtd version
	 */
	public Version getDtdVersion() {
		return dtdVersion;
	}

	/**
	 * Sets the dtd version.
	 *
	 * @param pDTDVersion the new dtd version
	 */
	public void setDtdVersion(Version pDTDVersion) {
		this.dtdVersion = pDTDVersion;
	}

}
