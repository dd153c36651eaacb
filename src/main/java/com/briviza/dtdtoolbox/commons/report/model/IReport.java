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
     * @return -1 when the run ended in error, 1 with warnings, else 0
     */
    int getStatusCode();
}
