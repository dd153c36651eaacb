/*
 * Converts XML data, either a whole manual folder or a single DU file, from the DTD version it is
 * written against to a target version named in an order, and writes XML and HTML reports of the
 * run. The public entry point logs and validates the order, fills a Report, dispatches on the
 * input type and then writes the reports. Each branch copies the input into a temporary area and
 * puts the matching source DTDs beside it. It then checks the files, delegates the conversion to
 * the TranslatorsManager, optionally rechecks against the target DTDs and copies the result to the
 * output path. Progress goes out through the notifier as START, PROGRESS and END events, and
 * failures build up in the manager's translation status, which each branch returns at its end. The
 * manager, notifier and temporary path are injected through setters, as VersionTranslatorFactory
 * does from a Spring context, and are used on both branches, so they must be set before translates
 * is called.
 */
package com.briviza.dtdtoolbox.dtdchange;

import com.briviza.dtdtoolbox.commons.configuration.Configuration;
import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.misc.DTDToolboxNotifier;
import com.briviza.dtdtoolbox.commons.misc.IDTDToolboxObserver;
import com.briviza.dtdtoolbox.commons.report.ReportOutputter;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.commons.report.model.impl.Report;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleApplied;
import com.briviza.dtdtoolbox.dtdchange.configuration.ConfigurationLoader;
import com.briviza.dtdtoolbox.dtdchange.io.FileAction;
import com.briviza.dtdtoolbox.dtdchange.manual.Manual;
import com.briviza.dtdtoolbox.dtdchange.manual.XMLFile;
import com.briviza.dtdtoolbox.dtdchange.order.DTDChangeOrder;
import com.briviza.dtdtoolbox.dtdchange.report.DTDChangeHTMLReporter;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.service.TranslatorConstants;
import com.briviza.dtdtoolbox.dtdchange.service.TranslatorsManager;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.UnitaryTranslator;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.parsing.XMLParsingRule;
import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Each run keeps its report, manual, DTD version, parsing rule and status in the shared
 * TranslatorsManager, so overlapping runs on one instance would share that state.
 */
public class VersionTranslator {
    /** List of all translators */
    private final Collection<UnitaryTranslator> allTranslators = ConfigurationLoader
            .getTranslatorsList();

    /**
     * Writes the XML report; any exception it throws is logged and does not prevent the HTML
     * report.
     */
    private ReportOutputter reportOutputter;
    /**
     * Writes the HTML report under a name derived from the XML report name.
     */
    private DTDChangeHTMLReporter reportOutputterHTML;
    /**
     * Receives every event this class fires; observers are added to and removed from its
     * collection by registerObserver and unregisterObserver.
     */
    private DTDToolboxNotifier notifier;
    /**
     * Root of the scratch area: DU runs work in its XML subfolder, manual runs in a subfolder
     * named after the input's parent folder, and the whole root is deleted after an output copy
     * that ends with a non-negative status.
     */
    private File temporaryPath;

    /**
     * Holds the state of the current run and performs the validity checks and the conversion
     * itself.
     */
    private TranslatorsManager translatorMgr;

    /**
     * Translates XML data from an order
     * 
     * @param order
     *            Order containing all translation parameters
     * @return Report containing final report
     */
    public IReport translates(final DTDChangeOrder order) {
        // The report is returned even for an invalid order; it then has no times, input or target
        // details, and no report files are written.
        final Report report = new Report();
        int execStatus = TranslatorConstants.OK_LEVEL;

        // Log start ressources
        this.logParameters(order);

        // Check ressource (order)
        if (order.isValid()) {
            // Start translation
            this.translatorMgr.setReport(report);

            // The report was handed to the manager just above so that rules and not-converted
            // files recorded during the checks land in it; start and end times bracket only the
            // dispatch.
            report.setStartTime(System.currentTimeMillis());
            report.setInputFile(order.getInputPath());
            report.setInputType(order.getInputType());
            report.addMiscellaneousInformation("INPUT_NATURE", order.getInputNature());
            report.addMiscellaneousInformation("TARGET_VERSION", order.getTargetVersion());

            // Dispatch uses exact, case-sensitive strings: MANUAL goes to translateManual, DU_FILE
            // to translateDU, and any other type is logged and marked as an error without touching
            // any file.
            try {
                if ("MANUAL".equals(order.getInputType())) {
                    execStatus = this.translateManual(order, report);
                } else if ("DU_FILE".equals(order.getInputType())) {
                    execStatus = this.translateDU(order, report);
                } else {
                    this.translatorMgr
                            .getLogger()
                            .error(
                                    Messages.getMessage("VersionTranslator.7", //$NON-NLS-1$
                                            "INPUT_TYPE", order.getInputType())); //$NON-NLS-1$
                    execStatus = TranslatorConstants.ERROR_LEVEL;
                }
            } catch (final Exception e) {
                // An exception escaping a branch turns the run into an error, but the end time is
                // still set and both reports are still produced below.
                execStatus = TranslatorConstants.ERROR_LEVEL;
                this.translatorMgr.getLogger().fatal("", e);
            }
            report.setEndTime(System.currentTimeMillis());
            // The report file name comes from the order and also yields the HTML report name.
            this.produceReports(report, order.getReportFile());
        } else {
            execStatus = TranslatorConstants.ERROR_LEVEL;
        }
        // Logs two separate values: the status returned by the branch and the status code the
        // report itself holds.
        this.logStatus(execStatus, report.getStatusCode());

        return report;
    }

    /**
     * Converts a single DU file into outputPath/<name of its parent folder> and returns the
     * manager's translation status, which a failed copy earlier in this method may already have
     * set to the error level.
     */
    public int translateDU(final DTDChangeOrder order, final Report report) {
        final File mainInputFile = new File(order.getInputPath());
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.START, mainInputFile.getParentFile().getName()));
        // Copy XML data in the temporary path
        final File tempXMLDataDir = new File(this.temporaryPath, "XML"); //$NON-NLS-1$
        // The DU file and the DTD folder sit side by side under DATA, for example
        // temporaryPath/XML/DATA/DU/x.xml next to temporaryPath/XML/DATA/DTD.
        final File tempDUFolder = new File(tempXMLDataDir, "DATA" + File.separator + "DU");
        this.translatorMgr.getLogger().info(
                Messages.getMessage("VersionTranslator.11", tempXMLDataDir.getAbsolutePath())); //$NON-NLS-1$
        // The source is a single file, so copyXMLData creates no folder here and relies on
        // FileUtils.copyFile creating the missing DATA/DU parent directories.
        copyXMLData(mainInputFile, tempDUFolder, false);
        final File tempMainFile = new File(tempDUFolder, mainInputFile.getName());
        final XMLFile duFile = new XMLFile(tempMainFile);
        // The exchange version is set before getDtdVersion is read; that version picks the source
        // DTDs copied next and is the version set on the manager for the first check.
        duFile.setDTDExchangeVersion();

        // Copy source DTDs under the temporary data dir
        this.copyDTDFiles(order.getDTDPath(), duFile.getDtdVersion(), tempXMLDataDir);

        // Check and log XML files are well formatted before starting conversion
        final RuleApplied parsingRuleBeforeCheck = new RuleApplied(new XMLParsingRule(
                "XML Parsing before conversion")); //$NON-NLS-1$
        // The before-conversion parsing rule is installed in the manager and added to the report
        // ahead of the validity check that follows.
        this.translatorMgr.setParsingRuleCheck(parsingRuleBeforeCheck);
        report.getRuleApplied().add(this.translatorMgr.getParsingRuleCheck());
        this.translatorMgr.setDtdVersion(duFile.getDtdVersion());
        // Check and log XML files are valid according to schema version

        if (checkFileValidity(duFile)) {
            // DU translation to the target version
            try {
                // Exceptions from the conversion are caught here so that the status, not an
                // exception, carries the failure back to translates.
                this.translatorMgr.translateDU(this.allTranslators, duFile, new Version(order
                        .getTargetVersion()));
            } catch (final Exception e) {
                // Avoid any crashes...

                this.translatorMgr.getLogger().fatal("" + e.getCause(), e); //$NON-NLS-1$
                this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
            }

            // Requires the OK level exactly; a warning or error from any earlier step, including a
            // failed copy of the input or DTDs, skips the target check and the output copy.
            if (this.translatorMgr.getTranslationStatus() == TranslatorConstants.OK_LEVEL) {
                // Load target Version DTDs under the temporary data dir
                this.copyDTDFiles(order.getDTDPath(), new Version(order.getTargetVersion()),
                        tempXMLDataDir);
                // The target DTDs replace the source ones, because copyDTDFiles empties DATA/DTD
                // first, so the recheck below sees only the target version.
                this.translatorMgr.setDtdVersion(new Version(order.getTargetVersion()));
                // check the converted DU
                boolean isValid = true;
                // With the final check switched off, isValid stays true and the converted file
                // goes straight to the output.
                if (Configuration.getInstance().isCheckFinalManual()) {
                    final RuleApplied parsingRuleAfterCheck = new RuleApplied(new XMLParsingRule(
                            "XML Parsing after conversion")); //$NON-NLS-1$
                    this.translatorMgr.setParsingRuleCheck(parsingRuleAfterCheck);
                    report.getRuleApplied().add(this.translatorMgr.getParsingRuleCheck());
                    isValid = this.translatorMgr.checkFileValidity(duFile);
                }

                if (isValid) {
                    // Copy temp XML data into outputPath
                    this.translatorMgr.getLogger().info(
                            Messages.getMessage("VersionTranslator.11", order.getOutputPath())); //$NON-NLS-1$

                    // Only the converted file is copied; copyXMLData first deletes any existing
                    // outputPath/<parent folder name>, so earlier content there is lost.
                    this.copyXMLData(duFile, new File(order.getOutputPath(), mainInputFile
                            .getParentFile().getName()), false);
                    this.translatorMgr.getLogger().info(Messages.getMessage("VersionTranslator.12")); //$NON-NLS-1$
                    // Delete temp data dir, unless a file failed to copy
                    if (this.translatorMgr.getTranslationStatus() >= 0) {
                        FileAction.deleteQuietly(this.temporaryPath);
                    }

                } else {
                    // Conversion has not been done: log error report
                    this.translatorMgr.getLogger().error(
                            Messages.getMessage("VersionTranslator.6")); //$NON-NLS-1$
                    // A failed recheck leaves the converted file in the temporary area and writes
                    // nothing to the output.
                    this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                }
            }
        } else {
            // Input file is not valid against the current DTDs : report an error
            this.translatorMgr.getLogger().error(Messages.getMessage("VersionTranslator.5")); //$NON-NLS-1$
            this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
        }

        return this.translatorMgr.getTranslationStatus();
    }

    /**
     * Converts a manual: the folder holding the start file is copied to temporaryPath/<folder
     * name>, each file is checked against the DTDs of its version, the manual is translated and,
     * if the status stays OK and the optional final check passes, the folder with the target DTDs
     * is copied to outputPath/<folder name>.
     */
    public int translateManual(final DTDChangeOrder order, final Report report) {

        final File mainInputFile = new File(order.getInputPath());
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.START, mainInputFile.getParentFile().getName()));
        // Copy XML data in the temporary path
        final File tempXMLDataDir = new File(this.temporaryPath, mainInputFile.getParentFile()
                .getName());
        this.translatorMgr.getLogger().info(
                Messages.getMessage("VersionTranslator.11", tempXMLDataDir.getAbsolutePath())); //$NON-NLS-1$
        // Passing false skips every entry named DTD at any depth, so the input's DTD folders never
        // reach the temporary copy; DTDs are put there only by copyDTDFiles.
        this.copyXMLData(mainInputFile.getParentFile(), tempXMLDataDir, false);
        this.translatorMgr.getLogger().info(Messages.getMessage("VersionTranslator.12")); //$NON-NLS-1$
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.END, mainInputFile.getParentFile().getName()));

        // Create manual and Start file
        final File tempMainFile = new File(tempXMLDataDir, mainInputFile.getName());
        final XMLFile startXMLFile = new XMLFile(tempMainFile);

        final Manual manualToTranslate = new Manual();
        // Only the exact value HOMOGENEOUS marks the manual homogeneous; any other nature makes
        // checkManualValidity check the files grouped by their own versions.
        manualToTranslate.setHomogeneous(order.getInputNature().equals("HOMOGENEOUS")); //$NON-NLS-1$
        manualToTranslate.setStartFile(startXMLFile);
        // The start file is decoded before the manual is loaded, and both happen before the manual
        // is handed to the manager and checked.
        manualToTranslate.decodeStartFile();
        this.notifier.fireEvent(new DTDToolboxEvent("GET XML files to translate", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.START, mainInputFile.getParentFile().getName()));
        manualToTranslate.loadManual();
        this.notifier.fireEvent(new DTDToolboxEvent("GET XML files to translate", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.END, mainInputFile.getParentFile().getName()));

        this.translatorMgr.setManual(manualToTranslate);

        // Check and log XML files are well formatted before starting conversion
        final RuleApplied parsingRuleBeforeCheck = new RuleApplied(new XMLParsingRule(
                "XML Parsing before conversion")); //$NON-NLS-1$
        this.translatorMgr.setParsingRuleCheck(parsingRuleBeforeCheck);
        report.getRuleApplied().add(this.translatorMgr.getParsingRuleCheck());

        // Check and log XML files are valid according to schema version

        if (this.checkManualValidity(manualToTranslate, order.getDTDPath(), tempXMLDataDir)) {
            // Manual translation to the target version
            try {
                // Load target Version DTDs under the temporary data dir, before the translation
                // generates the hash file of the manual, so that the hash file lists them.
                this.copyDTDFiles(order.getDTDPath(), new Version(order.getTargetVersion()),
                        tempXMLDataDir);
                // The order's hash-code flag is passed through, and the translators are the list
                // loaded when this instance was built.
                this.translatorMgr.translateManual(this.allTranslators, new Version(order
                        .getTargetVersion()), order.isHashcodeGeneration());
            } catch (final Exception e) {
                // Avoid any crashes...

                this.translatorMgr.getLogger().fatal("" + e.getCause(), e); //$NON-NLS-1$
                this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
            }

            // As in translateDU, only the exact OK level continues; any error set by the copies or
            // the checks above ends the run before output.
            if (this.translatorMgr.getTranslationStatus() == TranslatorConstants.OK_LEVEL) {
                // After a successful conversion every file is on the target version, so the
                // manager's version and the manual's homogeneous flag are updated before any
                // recheck.
                this.translatorMgr.setDtdVersion(new Version(order.getTargetVersion()));
                // Manual is now homogeneous
                this.translatorMgr.getManual().setHomogeneous(true);

                // The after-conversion rule is added to the report only when the final check is
                // enabled, the same condition that guards the check below.
                if (Configuration.getInstance().isCheckFinalManual()) {
                    final RuleApplied parsingRuleAfterCheck = new RuleApplied(new XMLParsingRule(
                            "XML Parsing after conversion")); //$NON-NLS-1$
                    this.translatorMgr.setParsingRuleCheck(parsingRuleAfterCheck);
                    report.getRuleApplied().add(this.translatorMgr.getParsingRuleCheck());
                }
                // check the converted Manual

                if (Configuration.getInstance().isCheckFinalManual()
                        && !this.translatorMgr
                                .checkFilesValidity(new Version(order.getTargetVersion()))) {
                    // A failed final check leaves the converted manual in the temporary area and
                    // copies nothing to the output.
                    this.translatorMgr.getLogger()
                            .error(Messages.getMessage("VersionTranslator.6")); //$NON-NLS-1$
                    this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                } else {
                    // Copy temp XML data into outputPath
                    this.translatorMgr.getLogger().info(
                            Messages.getMessage("VersionTranslator.11", order.getOutputPath())); //$NON-NLS-1$

                    // Unlike the input copy, this one passes true, so the DATA/DTD folder holding
                    // the target DTDs goes to the output together with the converted files.
                    this.copyXMLData(tempXMLDataDir, new File(order.getOutputPath(), mainInputFile
                            .getParentFile().getName()), true);
                    this.translatorMgr.getLogger().info(Messages.getMessage("VersionTranslator.12")); //$NON-NLS-1$
                    // Delete temp data dir, unless a file failed to copy
                    if (this.translatorMgr.getTranslationStatus() >= 0) {
                        FileAction.deleteQuietly(this.temporaryPath);
                    }
                }
            }
        } else {
            // Input file is not valid against the current DTDs : report an error
            this.translatorMgr.getLogger().error(Messages.getMessage("VersionTranslator.5")); //$NON-NLS-1$
            this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
        }
        return this.translatorMgr.getTranslationStatus();
    }

    /**
     * Returns false when any checked group of files fails validation. For a non-homogeneous manual
     * the files are checked version by version; for a homogeneous one only the start file's
     * version is used, and a missing version records the start file as not converted.
     */
    private boolean checkManualValidity(final Manual manualToTranslate,
            final String dtdRepository, final File xmlFileDir) {
        boolean allFilesValid = true;

        if (!manualToTranslate.isHomogeneous()) {
            // Each pass empties DATA/DTD under xmlFileDir and fills it with one version's DTDs, so
            // each group is checked only against its own version.
            for (final Map.Entry<Version, ArrayList<String>> entry : manualToTranslate
                    .getXmlFilesSortedByVersion().entrySet()) {
                final Version src = entry.getKey();
                // Load source Version DTDs under the temporary data dir
                this.copyDTDFiles(dtdRepository, src, xmlFileDir);
                try {
                    // The manager's version is set to match the DTDs just copied before that group
                    // is checked.
                    this.translatorMgr.setDtdVersion(src);
                    if (!this.translatorMgr.checkFilesValidity(src)) {
                        allFilesValid = false;
                    }
                } catch (final Exception e) {
                    // The exception is logged with its cause and sets the error status, and the
                    // loop goes on with the next version.
                    this.translatorMgr.getLogger().error("" + e.getCause()); //$NON-NLS-1$
                    this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                }
            }
        } else {
            // check homogeneous manual

            if (manualToTranslate.getStartDTDVersion() == null) {
                // Without a start version nothing can be checked or converted, so the failure is
                // recorded in the status, in the report through the translation rule, and as a
                // not-converted entry for the start file.
                this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                this.translatorMgr.getReport().getRuleApplied()
                        .add(this.translatorMgr.getTranslationRuleCheck());
                this.translatorMgr.addNotConvertedFile(manualToTranslate.getStartFile().getName(),
                        Messages.getMessage("TranslatorsManager.12", manualToTranslate //$NON-NLS-1$
                                .getStartFile().getName()));
                this.translatorMgr.getLogger().error(Messages.getMessage("VersionTranslator.1")); //$NON-NLS-1$

                allFilesValid = false;
            } else {
                // Load source Version DTDs under the temporary data dir
                this.copyDTDFiles(dtdRepository, manualToTranslate.getStartDTDVersion(), xmlFileDir);
                try {
                    this.translatorMgr.setDtdVersion(manualToTranslate.getStartDTDVersion());
                    if (!this.translatorMgr.checkFilesValidity(manualToTranslate
                            .getStartDTDVersion())) {
                        allFilesValid = false;
                    }
                } catch (final Exception e) {
                    this.translatorMgr.getLogger().error("" + e.getCause()); //$NON-NLS-1$
                    this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                }
            }
        }
        return allFilesValid;
    }

    /**
     * Delegates the single-file check to the manager; translateDU uses it for the DU input before
     * conversion.
     */
    private boolean checkFileValidity(final File file) {
        return this.translatorMgr.checkFileValidity(file);
    }

    /**
     * Runs before the order is validated, so even an invalid order has its parameters logged.
     */
    private void logParameters(final DTDChangeOrder order) {
        this.translatorMgr.getLogger().info(Messages.getString("VersionTranslator.4")); //$NON-NLS-1$
        order.log();
    }

    /**
     * Writes the XML report and then the HTML one, each in its own try so that a failure of the
     * first does not stop the second; failures are only logged.
     */
    private void produceReports(final Report report, final String reportFileName) {
        try {
            this.reportOutputter.generate(report, reportFileName, false);
        } catch (final Exception e) {
            this.translatorMgr.getLogger().error("Error :" + e.getMessage()); //$NON-NLS-1$
        }
        try {
            // The HTML name replaces every ".xml" in the XML name, for example out/report.xml
            // becomes out/report.html.
            this.reportOutputterHTML.generate(report, reportFileName.replace(".xml", ".html")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (final IOException e) {
            this.translatorMgr.getLogger().error("Error " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Copies a file or directory tree into dest after deleting any existing dest, with START and
     * END events around the copy and a PROGRESS event per copied file. The withDTD flag is passed
     * to the recursive calls, so with false, entries named DTD are skipped at every level.
     */
    private void copyXMLData(final File source, final File dest, final boolean withDTD) {
        if (dest.exists()) {
            FileAction.deleteQuietly(dest);
        }
        File[] listFiles = null;
        if (source.isDirectory()) {
            listFiles = source.listFiles();

            dest.mkdirs();
        } else if (source.isFile()) {
            // A single file becomes a one-entry list, and dest itself is not created for it.
            listFiles = new File[1];
            listFiles[0] = source;
        }

        // progress counts every entry handled, including skipped DTD entries and subdirectories,
        // so the percentage is relative to all direct entries of source.
        int progress = 0;
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.START, source.getName() + " folder")); //$NON-NLS-1$
        this.translatorMgr.getLogger().trace(
                "Copy " + source.getPath() + " to " + (new File(dest, source.getName())).getPath() //$NON-NLS-1$
                        + " folder"); //$NON-NLS-1$
        for (final File file : listFiles) {

            final String fileName = file.getName();

            if (!withDTD && fileName.equals("DTD")) {
                progress++;
                this.translatorMgr.getLogger().trace(
                        "Ignore " + file.getPath() + " during the copy"); //$NON-NLS-1$ //$NON-NLS-2$

            } else {

                try {
                    if (file.isFile()) {
                        progress++;
                        // Integer percentage of entries handled so far: with 4 entries, the second
                        // gives 2 * MAX_PERCENT / 4, half of MAX_PERCENT, rounded down by integer
                        // division.
                        final int pourcent = (progress * TranslatorConstants.MAX_PERCENT) / listFiles.length;
                        this.notifier.fireEvent(new DTDToolboxEvent("Copy " + file.getName(), //$NON-NLS-1$
                                DTDToolboxEvent.DTDToolboxEventType.PROGRESS, "" + pourcent)); //$NON-NLS-1$
                        // A file that fails to copy is logged and sets the error status, and the
                        // loop carries on with the remaining entries.
                        FileUtils.copyFile(file, new File(dest, file.getName()));
                    } else {
                        if (file.isDirectory()) {
                            progress++;
                            // A subdirectory counts as one step here; its own files fire PROGRESS
                            // events with percentages of the subdirectory's listing.
                            this.copyXMLData(file, new File(dest, file.getName()), withDTD);
                        } else {
                            this.translatorMgr.getLogger().trace(
                                    "Unknown type file for file " + file.getAbsolutePath()); //$NON-NLS-1$
                        }
                    }
                } catch (final FileNotFoundException e) {
                    this.translatorMgr.getLogger().error(
                            "Can not copy " + source.getName() + " in " + dest.getPath() + " : " //$NON-NLS-1$ //$NON-NLS-2$
                                    + e.getLocalizedMessage());
                    this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                } catch (final IOException e) {
                    this.translatorMgr.getLogger().error(
                            "Can not copy " + source.getName() + " in " + dest.getPath() + " : " //$NON-NLS-1$ //$NON-NLS-2$
                                    + e.getLocalizedMessage());
                    this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
                }
            }

        }
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.END, source.getName() + " folder ")); //$NON-NLS-1$

    }

    /**
     * Replaces dest/DATA/DTD with the DTD files of one version taken from the v<version> subfolder
     * of the repository; only plain files at the top of that subfolder are copied. Because the
     * folder is emptied first, only one version's DTDs are under dest at a time.
     */
    private void copyDTDFiles(final String source, final Version version, final File dest) {
        final File dtdDirectory = new File(dest, "DATA" + File.separator + "DTD"); //$NON-NLS-1$ //$NON-NLS-2$
        if (dtdDirectory.exists()) {
            FileAction.deleteQuietly(dtdDirectory);
        }
        dtdDirectory.mkdirs();
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.START, version.toString() + " DTD ")); //$NON-NLS-1$
        try {
            final File[] listFiles = this.getDTDSubDirFromVersion(version, new File(source))
                    .listFiles();

            for (int i = 0; i < listFiles.length; ++i) {
                final File file = listFiles[i];
                if (file.isFile()) {
                    // The percentage uses the loop index, so subfolders that are not copied still
                    // count: with 5 entries, the third gives 3 * MAX_PERCENT / 5.
                    final int pourcent = ((i + 1) * TranslatorConstants.MAX_PERCENT) / listFiles.length;
                    this.notifier.fireEvent(new DTDToolboxEvent("Copy " + file.getName(), //$NON-NLS-1$
                            DTDToolboxEvent.DTDToolboxEventType.PROGRESS, "" + pourcent)); //$NON-NLS-1$
                    FileUtils.copyFile(file, new File(dtdDirectory, file.getName()));
                }
            }
        } catch (final IOException e) {
            // A copy failure stops copying the remaining DTDs and sets the error status, but the
            // END event is still fired.
            e.printStackTrace();
            this.translatorMgr.setTranslationStatus(TranslatorConstants.ERROR_LEVEL);
        }
        this.notifier.fireEvent(new DTDToolboxEvent("Copy", //$NON-NLS-1$
                DTDToolboxEvent.DTDToolboxEventType.END, version.toString() + " DTD ")); //$NON-NLS-1$
    }

    /**
     * Maps a version to the subfolder "v" followed by the version's string form, for example a
     * version printing as 4.1 gives <repository>/v4.1; returns null when that folder does not
     * exist.
     */
    private File getDTDSubDirFromVersion(final Version v, final File pDTDRepository) {
        final String dirName = "v" + v.toString();
        File dirFile = new File(pDTDRepository, dirName);

        if (!dirFile.exists()) {
            dirFile = null;
        }
        return dirFile;
    }

    /**
     * Logs the branch status and the report's status code with labels; ERROR_LEVEL and
     * TECHNICAL_ERROR_LEVEL both print ERROR for the branch status, and any value no case matches
     * prints OK.
     */
    private void logStatus(final int execStatus, final int translationStatus) {
        switch (execStatus) {
        case TranslatorConstants.ERROR_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.10", "ERROR", execStatus)); //$NON-NLS-1$
            break;
        case TranslatorConstants.OK_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.10", "OK", execStatus)); //$NON-NLS-1$
            break;
        case TranslatorConstants.WARNING_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.10", "WARNING", execStatus)); //$NON-NLS-1$
            break;
        case TranslatorConstants.TECHNICAL_ERROR_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.10", "ERROR", execStatus)); //$NON-NLS-1$
            break;
        default:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.10", "OK", execStatus)); //$NON-NLS-1$
            break;
        }

        switch (translationStatus) {
        case TranslatorConstants.ERROR_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.9", "ERROR", translationStatus)); //$NON-NLS-1$
            break;
        case TranslatorConstants.OK_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.9", "OK", translationStatus)); //$NON-NLS-1$
            break;
        case TranslatorConstants.WARNING_LEVEL:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.9", "WARNING", translationStatus)); //$NON-NLS-1$
            break;
        default:
            this.translatorMgr.getLogger().info(
                    Messages.getMessage("VersionTranslator.9", "OK", translationStatus)); //$NON-NLS-1$
            break;
        }
    }

    /**
     * Observers are kept in the notifier's collection, so the notifier must be set first; they
     * then receive the events of every later run.
     */
    public void registerObserver(final IDTDToolboxObserver observer) {
        this.notifier.getObservers().add(observer);
    }

    public void unregisterObserver(final IDTDToolboxObserver observer) {
        this.notifier.getObservers().remove(observer);
    }

    /**
     * @return the reportOutputter
     */
    public ReportOutputter getReportOutputter() {
        return this.reportOutputter;
    }

    /**
     * @param pReportOutputter
     *            the reportOutputter to set
     */
    public void setReportOutputter(final ReportOutputter pReportOutputter) {
        this.reportOutputter = pReportOutputter;
    }

    /**
     * @return the reportOutputterHTML
     */
    public DTDChangeHTMLReporter getReportOutputterHTML() {
        return this.reportOutputterHTML;
    }

    /**
     * @param pReportOutputterHTML
     *            the reportOutputterHTML to set
     */
    public void setReportOutputterHTML(final DTDChangeHTMLReporter pReportOutputterHTML) {
        this.reportOutputterHTML = pReportOutputterHTML;
    }

    /**
     * @return the notifier
     */
    public DTDToolboxNotifier getNotifier() {
        return this.notifier;
    }

    /**
     * @param pNotifier
     *            the notifier to set
     */
    public void setNotifier(final DTDToolboxNotifier pNotifier) {
        this.notifier = pNotifier;
    }

    /**
     * @return the translatorMgr
     */
    public TranslatorsManager getTranslatorMgr() {
        return this.translatorMgr;
    }

    /**
     * @param pTranslatorMgr
     *            the translatorMgr to set
     */
    public void setTranslatorMgr(final TranslatorsManager pTranslatorMgr) {
        this.translatorMgr = pTranslatorMgr;
    }

    /**
     * @param pTemporaryPath
     *            the temporaryPath to set
     */
    public void setTemporaryPath(final File pTemporaryPath) {
        // Every run writes beneath this folder and deletes it entirely after an output copy that
        // ends with a non-negative status, so it must not point at a folder holding other data.
        this.temporaryPath = pTemporaryPath;
    }
}
