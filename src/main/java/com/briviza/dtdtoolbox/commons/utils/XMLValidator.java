package com.briviza.dtdtoolbox.commons.utils;

import com.briviza.dtdtoolbox.commons.manual.IManualManager;
import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Validates a file against the DTD its DOCTYPE names, and lists each problem of an invalid file in
 * the manager's parsing rule.
 */
public class XMLValidator {

    private final IManualManager manager;

    /**
     * Creates the validator.
     * 
     * @param pManager
     *            the manager whose parsing rule receives the problems
     */
    public XMLValidator(final IManualManager pManager) {
        this.manager = pManager;
    }

    /**
     * Parses the file with DTD validation.
     * 
     * @param file
     *            the file
     * @return false when the file has an error, can't be read or its DTD can't be found
     */
    public boolean validate(final File file) {
        final List<IRuleFailContext> problems = new ArrayList<IRuleFailContext>();
        // A one-element array, so the anonymous handler below can set the flag; it cannot assign a
        // local boolean.
        final boolean[] hasError = { false };
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Makes the parser check the file against the DTD its DOCTYPE names and send each
            // violation to error(). Without it, only well-formedness is checked.
            factory.setValidating(true);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(final SAXParseException e) {
                    // A warning does not make the file invalid. It reaches the report only when an
                    // error is also found.
                    problems.add(toContext(file, e));
                }

                @Override
                public void error(final SAXParseException e) {
                    hasError[0] = true;
                    problems.add(toContext(file, e));
                }

                @Override
                public void fatalError(final SAXParseException e) throws SAXParseException {
                    // Rethrown so that the parse stops and the catch below records the fatal error
                    // once, with its line.
                    throw e;
                }
            });
            builder.parse(file);
        } catch (final SAXParseException e) {
            hasError[0] = true;
            problems.add(toContext(file, e));
        } catch (final Exception e) {
            hasError[0] = true;
            // Any other failure, such as an unreadable file or a missing DTD, is recorded without
            // a line number.
            problems.add(new RuleFailContext(file.getName(), "@details='" + e + "';")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        final IRuleApplied parsingRule = this.manager.getParsingRuleCheck();
        // Counted for every file validated, whether valid or not.
        parsingRule.setOccurences(parsingRule.getOccurences() + 1);
        if (hasError[0]) {
            // Keyed by name only, so files of the same name in different folders share one list,
            // and each new validation appends to it.
            List<IRuleFailContext> contexts = parsingRule.getFileChecks().get(file.getName());
            if (contexts == null) {
                contexts = new ArrayList<IRuleFailContext>();
                parsingRule.getFileChecks().put(file.getName(), contexts);
            }
            contexts.addAll(problems);
        }
        return !hasError[0];
    }

    private static IRuleFailContext toContext(final File file, final SAXParseException e) {
        return new RuleFailContext(file.getName(),
                "@details='" + e.getMessage() + " (line " + e.getLineNumber() + ")';"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
