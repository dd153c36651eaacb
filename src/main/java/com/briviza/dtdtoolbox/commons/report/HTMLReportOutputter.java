package com.briviza.dtdtoolbox.commons.report;

import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.IRuleFailContext;
import com.briviza.dtdtoolbox.commons.report.model.impl.Report;

import java.util.List;
import java.util.Map;

/**
 * Pieces of the HTML report: the summary, the summary cells and the table of each rule.
 */
public class HTMLReportOutputter {

    /**
     * @param report
     *            the report
     * @return the summary section: times, input, miscellaneous information and status
     */
    protected String produceReportSummary(final Report report) {
        final StringBuilder sb = new StringBuilder();
        // Opens the table that is closed after the status row.
        sb.append("<p><div class='section'>SUMMARY</div><table class='summary'>"); //$NON-NLS-1$
        sb.append(produceSummaryRow("Start time", ReportOutputter.formatTime(report.getStartTime()))); //$NON-NLS-1$
        sb.append(produceSummaryRow("End time", ReportOutputter.formatTime(report.getEndTime()))); //$NON-NLS-1$
        sb.append(produceSummaryRow("Input file", report.getInputFile())); //$NON-NLS-1$
        sb.append(produceSummaryRow("Input type", report.getInputType())); //$NON-NLS-1$
        // Rows follow the insertion order of the Report's LinkedHashMap.
        for (final Map.Entry<String, String> misc : report.getMiscellaneous().entrySet()) {
            sb.append(produceSummaryRow(misc.getKey(), misc.getValue()));
        }
        final int status = report.getStatusCode();
        // Only the sign counts. Any negative code reads as error, any positive one as warning,
        // zero as ok. The text is also the CSS class of the status cell.
        final String statusText = status < 0 ? "error" : status > 0 ? "warning" : "ok"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append("<tr>").append(produceRulesSummaryLine("title", "Status")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // E.g. status -1 gives a cell of class 'error' reading "ERROR (-1)".
        sb.append(produceRulesSummaryLine(statusText, statusText.toUpperCase() + " (" + status + ")")); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("</tr></table></p>"); //$NON-NLS-1$
        return sb.toString();
    }

    private String produceSummaryRow(final String title, final String value) {
        // Every value cell gets class 'ok', whatever the value holds.
        return "<tr>" + produceRulesSummaryLine("title", title) + produceRulesSummaryLine("ok", value) + "</tr>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * @param ruleCheck
     *            the rule applied
     * @param columnTitle
     *            the title of the column of the contexts
     * @return an anchor named after the rule, then a table of each file with the text of each
     *         context, its &lt; and &gt; escaped
     */
    protected String produceRuleCheckTable(final IRuleApplied ruleCheck, final String columnTitle) {
        final StringBuilder sb = new StringBuilder();
        // The anchor is named after the rule name, so links to '#' plus that name reach this
        // table. Two rules with the same name give two anchors of that name.
        sb.append("<p><a name='").append(ruleCheck.getRule().getName()).append("'></a>"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("<div class='section'>").append(ruleCheck.getRule().getID()).append(' ') //$NON-NLS-1$
                .append(ruleCheck.getRule().getName()).append("</div>"); //$NON-NLS-1$
        sb.append("<table><tr><th class='header' width='20%'>File</th><th class='header'>") //$NON-NLS-1$
                .append(columnTitle).append("</th></tr>"); //$NON-NLS-1$
        // The flag flips before each row, so the first row is "odd". It is not reset for each
        // file, so the stripes run on across files.
        boolean even = true;
        // A file with an empty context list writes no row.
        for (final Map.Entry<String, List<IRuleFailContext>> file : ruleCheck.getFileChecks().entrySet()) {
            for (final IRuleFailContext context : file.getValue()) {
                even = !even;
                sb.append("<tr class='").append(even ? "even" : "odd").append("'>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                sb.append(produceRulesSummaryLine("title", file.getKey())); //$NON-NLS-1$
                sb.append(produceRulesSummaryLine("ok", //$NON-NLS-1$
                        ReportOutputter.getContextText(ruleCheck.getRule(), context, file.getKey())
                                .replace("<", "&lt;").replace(">", "&gt;"), "fullColumnWidth")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                sb.append("</tr>"); //$NON-NLS-1$
            }
        }
        sb.append("</table></p>"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * @param cssClass
     *            the class of the cell
     * @param text
     *            the content of the cell
     * @return one table cell
     */
    protected String produceRulesSummaryLine(final String cssClass, final String text) {
        return "<td class='" + cssClass + "'>" + text + "</td>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @param cssClass
     *            the class of the cell
     * @param text
     *            the content of the cell
     * @param extraClass
     *            a second class of the cell
     * @return one table cell
     */
    protected String produceRulesSummaryLine(final String cssClass, final String text, final String extraClass) {
        // E.g. ("ok", text, "fullColumnWidth") gives class 'ok fullColumnWidth'.
        return produceRulesSummaryLine(cssClass + " " + extraClass, text); //$NON-NLS-1$
    }
}
