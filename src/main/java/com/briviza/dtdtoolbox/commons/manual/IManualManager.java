package com.briviza.dtdtoolbox.commons.manual;

import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.commons.report.model.IRuleApplied;

import java.util.Map;

/**
 * Manager of a manual: holds the report and the parsing rule that the validation fills.
 */
public interface IManualManager {

    /**
     * @return the fields computed on the manual, or null
     */
    Map<String, String> getComputedFields();

    /**
     * @param pReport
     *            the report to fill
     */
    void setReport(IReport pReport);

    /**
     * @return the report to fill
     */
    IReport getReport();

    /**
     * @return true if the manager applies the parsing rules
     */
    boolean isParsingRules();

    /**
     * @param pParsingRuleCheck
     *            the parsing rule that the validation fills
     */
    void setParsingRuleCheck(IRuleApplied pParsingRuleCheck);

    /**
     * @return the parsing rule that the validation fills
     */
    IRuleApplied getParsingRuleCheck();
}
