package com.briviza.dtdtoolbox.commons.report.model;

import java.util.List;
import java.util.Map;

/**
 * Report of a toolbox run: the rules applied and the miscellaneous information.
 */
public interface IReport {

    /**
     * @return the live list of the rules applied
     */
    List<IRuleApplied> getRuleApplied();

    /**
     * @return the miscellaneous information, by name
     */
    Map<String, String> getMiscellaneous();

    /**
     * @return the type of the input: MANUAL or DU_FILE
     */
    String getInputType();

    /**
     * @return -1 when no rule was applied or a rule of level error found something, else 1 when a
     *         rule of level warning found something, else 0
     */
    int getStatusCode();
}
