/*
 * Writes one HTML page for a Report. The page holds an inline stylesheet, the inherited report
 * summary, then a general-rules section and a conversion-rules section. Each section appears only
 * when at least one applied rule has that type. It consists of a summary table followed by a
 * detail table, built by the inherited produceRuleCheckTable, for each rule of that type with at
 * least one file entry. Table cells come from the inherited produceRulesSummaryLine. The page is
 * assembled fully in memory and written in one go.
 */
package com.briviza.dtdtoolbox.dtdchange.report;

import com.briviza.dtdtoolbox.commons.report.HTMLReportOutputter;
import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;
import com.briviza.dtdtoolbox.commons.report.model.impl.Report;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class DTDChangeHTMLReporter extends HTMLReportOutputter {

  public DTDChangeHTMLReporter() {
    super();
  }

  /**
   * Produce html report.
   */
  public void generate(Report report, String output) throws IOException {
    // The whole page is built before the file is opened, so an exception while building leaves any
    // existing output file as it was.
    StringBuilder sb = new StringBuilder();
    sb.append("<html><head><title>DTD Change Report</title>");
    sb.append("<style>");
    sb.append("body, * {font-family: verdana; font-size: 9; }");
    sb.append("table {border-collapse: collapse; width: 100%;border: 1px solid #95b3d7;}");
    sb.append("table tr td {border-bottom: 1px solid #95b3d7;}");
    sb.append("table tr th {text-align: center;background-color: #4f81bd;border-bottom: 1px solid #95b3d7;color: #fff;}");
    sb.append(".warning, .warning a, .warning a:visited {color: orange;}");
    sb.append(".error, .error a, .error a:visited  {color: #a00;}");
    sb.append(".info, .info a, .info a:visited  {color: green;}");
    sb.append(".ok, .ok a, .ok a:visited {color: black;}");
    sb.append(".section {background-color:#4274b1;color: #fff;padding:2pt;text-align:center;font-weight:bold;font-size:11;margin-bottom:3pt}");
    sb.append(".even td {background-color: #dbe5f1}");
    sb.append(".title {font-weight: bold;white-space:nowrap;}");
    sb.append(".center {text-align:center}");
    sb.append(".fullColumnWidth{width: 100%;padding-left:20pt}");
    sb.append("</style>");
    sb.append("</head><body>");
    sb.append(produceReportSummary(report));
    // Sections always come in this order, general before conversion; within a section, detail
    // tables follow the report's rule order.
    if (hasGeneralRules(report)) {
      sb.append(produceGeneralRulesSummary(report));
      for (IRuleApplied ruleCheck : report.getRuleApplied()) {
        // Rules whose file-check map is empty get a summary row but no detail table.
        if (ruleCheck.getFileChecks().size() > 0 && "general".equals(ruleCheck.getRule().getType())) {          
          sb.append(produceRuleCheckTable(ruleCheck, "changes"));          
        }
      }
    }
    if (hasConversionRules(report)) {
      sb.append(produceConversionRulesSummary(report));
      for (IRuleApplied ruleCheck : report.getRuleApplied()) {
        if (ruleCheck.getFileChecks().size() > 0 && "conversion".equals(ruleCheck.getRule().getType())) {          
          sb.append(produceRuleCheckTable(ruleCheck, "changes"));          
        }
      }
    }
    sb.append("</body></html>");
    // FileWriter replaces any existing file at output and encodes with the platform default
    // charset.
    BufferedWriter out = new BufferedWriter(new FileWriter(output));
    out.write(sb.toString());
    out.close();
  }
  
  /**
   * Stops at the first match; the constant-first equals makes a null rule type count as no match.
   */
  private boolean hasGeneralRules(Report report) {
    boolean exist = false;
    for (IRuleApplied ruleCheck : report.getRuleApplied()) {
      if ("general".equals(ruleCheck.getRule().getType())) {
        exist = true;
        break;
      }
    }
    return exist;
  }

  /**
   * Same scan as hasGeneralRules but for the "conversion" type; a null type again counts as no
   * match.
   */
  private boolean hasConversionRules(Report report) {
    boolean exist = false;
    for (IRuleApplied ruleCheck : report.getRuleApplied()) {
      if ("conversion".equals(ruleCheck.getRule().getType())) {
        exist = true;
        break;
      }
    }
    return exist;
  }
  
  /**
   * One row per conversion rule: Changes shows getOccurences, while Files counts the distinct file
   * keys in getFileChecks.
   */
  protected String produceConversionRulesSummary(Report report) {
    StringBuilder sb = new StringBuilder();
    sb.append("<p><div class='section'>CONVERSION RULES</div>");
    sb.append("<table class='summary'>");
    sb.append("<tr>");
    sb.append("<th class='header' width='10%'>ID</th>");
    sb.append("<th class='header' width='40%'>Rule Name</th>");
    sb.append("<th class='header' width='20%'>Severity</th>");
    sb.append("<th class='header' width='10%'>Changes</th>");
    sb.append("<th class='header' width='10%'>Files</th>");
    sb.append("</tr>");
    // Starts true and is flipped before each row, so the first row is "odd", the second "even"
    // (shaded by the .even style), and so on.
    boolean even = true;
    for (IRuleApplied ruleCheck : report.getRuleApplied()) {
      if (ruleCheck.getRule().getType() != null
          && ruleCheck.getRule().getType().equals("conversion")) {
        // Counts files, not entries: a map with two files holding 3 and 1 entries gives 2.
        long failedCount = ruleCheck.getFileChecks().keySet().size();       
        even = !even;
        String color = "ok";
        // Only rules with files get a level colour; an unrecognised level, or a rule with no
        // files, stays "ok" (black).
        if (failedCount > 0) {
          if (ruleCheck.getRule().getLevel().equals("warning")) {
            color = "warning";
          } else if (ruleCheck.getRule().getLevel().equals("error")) {
            color = "error";
          } else if (ruleCheck.getRule().getLevel().equals("information")) {
            color = "info";
          }
        }
        sb.append("<tr class='" + (even ? "even" : "odd") + "'>");
        sb.append(produceRulesSummaryLine(color, ruleCheck.getRule().getID()));
        // Only rules with files are linked to '#' plus the rule name; the count cannot be
        // negative, so the else branch covers every zero case.
        if (failedCount > 0) {
          sb.append(produceRulesSummaryLine(
                  color,
                  "<a href='#" + ruleCheck.getRule().getName() + "'>"
                      + ruleCheck.getRule().getID() + " "
                      + ruleCheck.getRule().getName() + "</a>"));
        } else if (failedCount == 0) {
          sb.append(produceRulesSummaryLine(color, ruleCheck.getRule().getID()
              + " " + ruleCheck.getRule().getName()));
        }
        // The level is shown in every row, including rules with no files.
        sb.append(produceRulesSummaryLine(color, ruleCheck.getRule().getLevel(), "center"));
        sb.append(produceRulesSummaryLine(color, ruleCheck.getOccurences()
            + "", "center"));
        sb.append(produceRulesSummaryLine(color, failedCount + "", "center"));
        sb.append("</tr>");        
      }
    }
    sb.append("</table></p>");
    return sb.toString();
  }
  
  /**
   * One row per general rule; Status reads "success" when nothing failed, otherwise the rule's
   * level text.
   */
  protected String produceGeneralRulesSummary(Report report) {
    StringBuilder sb = new StringBuilder();
    sb.append("<p><div class='section'>GENERAL RULES</div>");
    sb.append("<table class='summary'>");
    sb.append("<tr>");
    sb.append("<th class='header' width='10%'>ID</th>");
    sb.append("<th class='header' width='40%'>Rule Name</th>");
    sb.append("<th class='header' width='20%'>Status</th>");
    sb.append("<th class='header' width='10%'>Treated</th>");
    sb.append("<th class='header' width='10%'>Failed</th>");
    sb.append("</tr>");
    boolean even = true;
    for (IRuleApplied ruleCheck : report.getRuleApplied()) {
      if (ruleCheck.getRule().getType() != null
          && ruleCheck.getRule().getType().equals("general")) {
        // Sums the entry lists across files, unlike the conversion count: two files with 3 and 1
        // entries give 4.
        long failedCount = 0;
        for (String fileName : ruleCheck.getFileChecks().keySet()) {
          failedCount += ruleCheck.getFileChecks().get(fileName).size();
        }
        even = !even;

        String color = "ok";
        String status = "success";
        if (failedCount > 0) {
          if (ruleCheck.getRule().getLevel().equals("warning")) {
            color = "warning";
          } else if (ruleCheck.getRule().getLevel().equals("error")) {
            color = "error";
          } else if (ruleCheck.getRule().getLevel().equals("information")) {
            color = "info";
          }
          status = ruleCheck.getRule().getLevel();
        } else {
          // A rule with no failures is shown in green, with "success" as its status and 0 as its
          // Failed count.
          color = "info";
        }

        sb.append("<tr class='" + (even ? "even" : "odd") + "'>");
        // ID, name and Treated cells always use the plain "ok" style, whatever the outcome.
        sb.append(produceRulesSummaryLine("ok", ruleCheck.getRule().getID()));
        if (failedCount > 0) {
          sb.append(produceRulesSummaryLine("ok", "<a href='#"
              + ruleCheck.getRule().getName() + "'>"
              + ruleCheck.getRule().getName() + "</a>"));
        } else if (failedCount == 0) {
          sb.append(produceRulesSummaryLine("ok", ruleCheck.getRule().getName()));
        }
        sb.append(produceRulesSummaryLine(color, status, "center"));
        sb.append(produceRulesSummaryLine("ok", ruleCheck.getOccurences() + "", "center"));
        // Any non-zero failed count is shown in the error colour, regardless of the rule's level.
        if (failedCount > 0) {
          sb.append(produceRulesSummaryLine("error", failedCount + "", "center"));
        } else {
          sb.append(produceRulesSummaryLine(color, failedCount + "", "center"));
        }
        sb.append("</tr>");
      }
    }
    sb.append("</table></p>");
    return sb.toString();
  }
}
