package com.briviza.dtdtoolbox.commons.report;

import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.report.model.impl.Report;
import com.briviza.dtdtoolbox.commons.rules.IRule;
import com.briviza.dtdtoolbox.dtdchange.dom.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a report as XML.
 */
public class ReportOutputter {

    /** A value of a context: @key='value'; (the last one may lack its semicolon) */
    private static final Pattern CONTEXT_VALUE = Pattern.compile("@([\\w-]+)='(.*?)'(;|$)"); //$NON-NLS-1$

    /**
     * Writes the report as XML, creating its folder when it is missing.
     * 
     * @param report
     *            the report
     * @param fileName
     *            the file to write
     * @param indent
     *            true to indent the XML
     * @throws IOException
     *             if the file cannot be written
     */
    public void generate(final Report report, final String fileName, final boolean indent) throws IOException {
        final Document doc = XmlUtils.createEmptyDocument("report"); //$NON-NLS-1$
        final Element root = doc.getDocumentElement();
        root.setAttribute("start-time", formatTime(report.getStartTime())); //$NON-NLS-1$
        root.setAttribute("end-time", formatTime(report.getEndTime())); //$NON-NLS-1$
        root.setAttribute("input-file", report.getInputFile()); //$NON-NLS-1$
        root.setAttribute("input-type", report.getInputType()); //$NON-NLS-1$
        // The status is recomputed from the rules applied on each call, so it matches the rules at
        // write time.
        root.setAttribute("status", String.valueOf(report.getStatusCode())); //$NON-NLS-1$
        for (final Map.Entry<String, String> misc : report.getMiscellaneous().entrySet()) {
            // One element per entry, in insertion order.
            final Element miscElt = append(root, "miscellaneous"); //$NON-NLS-1$
            miscElt.setAttribute("name", misc.getKey()); //$NON-NLS-1$
            miscElt.setAttribute("value", misc.getValue()); //$NON-NLS-1$
        }
        for (final IRuleApplied applied : report.getRuleApplied()) {
            final IRule rule = applied.getRule();
            final Element ruleElt = append(root, "rule"); //$NON-NLS-1$
            ruleElt.setAttribute("id", rule.getID()); //$NON-NLS-1$
            ruleElt.setAttribute("name", rule.getName()); //$NON-NLS-1$
            ruleElt.setAttribute("level", rule.getLevel()); //$NON-NLS-1$
            ruleElt.setAttribute("type", rule.getType()); //$NON-NLS-1$
            ruleElt.setAttribute("occurences", String.valueOf(applied.getOccurences())); //$NON-NLS-1$
            for (final Map.Entry<String, List<IRuleFailContext>> file : applied.getFileChecks().entrySet()) {
                final Element fileElt = append(ruleElt, "file"); //$NON-NLS-1$
                fileElt.setAttribute("name", file.getKey()); //$NON-NLS-1$
                for (final IRuleFailContext context : file.getValue()) {
                    final Element contextElt = append(fileElt, "context"); //$NON-NLS-1$
                    contextElt.setAttribute("element", context.getElement()); //$NON-NLS-1$
                    // Same text as the HTML table row, built by getContextText.
                    contextElt.setTextContent(getContextText(rule, context, file.getKey()));
                }
            }
        }
        // Commons IO creates the missing parent folders and replaces an existing file. UTF-8 is
        // set explicitly rather than left to the platform default.
        FileUtils.writeStringToFile(new File(fileName), XmlUtils.toString(doc, indent), StandardCharsets.UTF_8);
    }

    private static Element append(final Element parent, final String name) {
        final Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    /**
     * @param time
     *            a time in milliseconds
     * @return the time as yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(final long time) {
        // A new SimpleDateFormat on each call, because one instance cannot be shared between
        // threads. The default time zone applies, so an unset time of 0 prints as 1970-01-01
        // 00:00:00 only on a UTC machine.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)); //$NON-NLS-1$
    }

    /**
     * Text of a context: its own message, else its rule's, with each {key} replaced by the value of
     * that key and {file-name} by the file it is listed under.
     * 
     * @param rule
     *            the rule
     * @param context
     *            the context
     * @param fileName
     *            the file it is listed under
     * @return the text
     */
    public static String getContextText(final IRule rule, final IRuleFailContext context, final String fileName) {
        // The context message wins over the rule's. One of the two must be non-null, or the first
        // replace fails.
        String text = context.getMessage() != null ? context.getMessage() : rule.getMessage();
        if (context.getType() != null) {
            // E.g. "@name='title';@id='a1'" yields the pairs (name, title) and (id, a1). The lazy
            // match ends a value at the first quote followed by ";" or the end of the string.
            final Matcher values = CONTEXT_VALUE.matcher(context.getType());
            while (values.find()) {
                // Pairs are applied in order, and all occurrences are replaced. A placeholder with
                // no pair stays in the text. E.g. "Element {name} in {file-name}" becomes "Element
                // title in {file-name}".
                text = text.replace("{" + values.group(1) + "}", values.group(2)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // Runs last, so a context pair named file-name fills {file-name} before the file name
        // does.
        return text.replace("{file-name}", fileName); //$NON-NLS-1$
    }
}
