package com.briviza.dtdtoolbox.commons.configuration;

import com.briviza.dtdtoolbox.commons.logger.DTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;

import java.io.File;
import java.util.Properties;

/**
 * Base of the toolbox orders: the input, its type, the report file and the order id.
 */
public class Order {

    /**
     * Each order has its own instance, but every DTDToolboxLogger writes to the one shared
     * java.util.logging logger.
     */
    private final IDTDToolboxLogger logger = new DTDToolboxLogger();

    private String inputPath;

    /**
     * Not read from the properties; only setInputType fills it, so it is null until then.
     */
    private String inputType;

    private String reportFile;

    private String tmpOrderId;

    /**
     * Reads INPUT_PATH, resolved against currentDir when relative, and TMP_ORDER_ID.
     * 
     * @param configuration
     *            the order properties
     * @param currentDir
     *            the folder that relative paths are resolved against
     */
    public void loadFromProperties(final Properties configuration, final File currentDir) {
        this.inputPath = configuration.getProperty("INPUT_PATH"); //$NON-NLS-1$
        // A null or empty path is kept as it is, so getInputPath can return null or "". Only a
        // relative path is joined, e.g. "in/manual.xml" with currentDir "/work" becomes
        // "/work/in/manual.xml".
        if (this.inputPath != null && !"".equals(this.inputPath) && !isAbsolutePath(this.inputPath)) { //$NON-NLS-1$
            this.inputPath = new File(currentDir, this.inputPath).getPath();
        }
        // Read without any check; null when the key is absent.
        this.tmpOrderId = configuration.getProperty("TMP_ORDER_ID"); //$NON-NLS-1$
    }

    /**
     * @param path
     *            a path
     * @return true if the path is absolute
     */
    public boolean isAbsolutePath(final String path) {
        // File.isAbsolute follows the platform's rules, so the same string can be absolute on one
        // system and relative on another.
        return new File(path).isAbsolute();
    }

    /**
     * @return the logger of the order
     */
    public IDTDToolboxLogger getLogger() {
        return this.logger;
    }

    /**
     * @return the input path
     */
    public String getInputPath() {
        return this.inputPath;
    }

    /**
     * @return the input type
     */
    public String getInputType() {
        return this.inputType;
    }

    /**
     * @param pInputType
     *            the input type
     */
    public void setInputType(final String pInputType) {
        this.inputType = pInputType;
    }

    /**
     * @return the report file
     */
    public String getReportFile() {
        return this.reportFile;
    }

    /**
     * @param pReportFile
     *            the report file
     */
    public void setReportFile(final String pReportFile) {
        this.reportFile = pReportFile;
    }

    /**
     * @return the order id
     */
    public String getTmpOrderId() {
        return this.tmpOrderId;
    }
}
