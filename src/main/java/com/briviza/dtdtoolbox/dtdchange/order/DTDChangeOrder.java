/*
 * Holds the settings for one DTD change run. The constructor sets defaults under the toolbox home
 * folder. loadFromProperties then replaces them from a Properties object and resolves a relative
 * DTD repository against the given directory. isValid checks the required values after loading and
 * logs one error per missing or bad entry rather than stopping at the first. toString and log
 * print the same settings for diagnostics.
 */
package com.briviza.dtdtoolbox.dtdchange.order;

import com.briviza.dtdtoolbox.commons.configuration.Configuration;
import com.briviza.dtdtoolbox.commons.configuration.Order;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;

import java.io.File;
import java.util.Properties;

public class DTDChangeOrder extends Order {
  /**
   * Computed once when the class loads, from the toolbox home that Configuration reports at that
   * moment; used by the constructor and when REPORT_FILE is absent.
   */
  private static final String DEFAULT_REPORT_FILE = Configuration.getInstance().getDTDToolboxHome() + File.separator
      + "out" + File.separator + "dtdchange_report.xml";

  /**
   * Fallback repository for the constructor and for a missing DTD_REPOSITORY key; resolved at
   * class load like the report default.
   */
  private static final String DEFAULT_DTD_FOLDER = Configuration.getInstance().getDTDToolboxHome() + File.separator
      + "xmldtd";

  private String outputPath;

  private String targetVersion;

  private String inputNature = "HOMOGENEOUS";

  private boolean hashcodeGeneration = true;

  private String dtdPath;
  
  public DTDChangeOrder() {
    super();
    // Runs after the superclass constructor, so report file, DTD folder, nature and hashcode start
    // at these defaults until a setter or loadFromProperties changes them.
    initDefaultValues();
  }

  public void setOutputPath(String anOutputPath) {
    this.outputPath = anOutputPath;
  }

  public void setTargetVersion(String version) {
    this.targetVersion = version;
  }

  public void setInputNature(String nature) {
    this.inputNature = nature;
  }

  public void setHashcodeGeneration(boolean hashcode) {
    this.hashcodeGeneration = hashcode;
  }

  public String getOutputPath() {
    return outputPath;
  }

  public String getTargetVersion() {
    return targetVersion;
  }

  public String getInputNature() {
    return inputNature;
  }

  public boolean isHashcodeGeneration() {
    return hashcodeGeneration;
  }

  @Override
  public void loadFromProperties(Properties configuration, File currentDir) {
    // Superclass loading runs first; the report file and input type are then set again below with
    // this class's own defaults, so those two keys end up decided here.
    super.loadFromProperties(configuration, currentDir);    
    setReportFile(configuration.getProperty("REPORT_FILE", DEFAULT_REPORT_FILE));
    this.inputNature = configuration.getProperty("INPUT_NATURE", "HOMOGENEOUS");
    // TARGET_VERSION and OUTPUT_PATH have no default and become null when absent; isValid reports
    // them as missing.
    this.targetVersion = configuration.getProperty("TARGET_VERSION");
    this.outputPath = configuration.getProperty("OUTPUT_PATH");
    setInputType(configuration.getProperty("INPUT_TYPE", "MANUAL"));
    this.dtdPath = configuration.getProperty("DTD_REPOSITORY", DEFAULT_DTD_FOLDER);
    // When isAbsolutePath says no, the path is resolved under currentDir, so "dtd" with currentDir
    // "/work" becomes "/work/dtd".
    if (!isAbsolutePath(dtdPath)) {
      this.dtdPath = new File(currentDir, dtdPath).getPath();
    }
    // Only the exact lowercase "false" turns generation off; a missing key, "FALSE" or any other
    // text leaves it on.
    this.hashcodeGeneration = !"false".equals(configuration.getProperty("HASHCODE"));
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{");
    buffer.append("INPUT_PATH=" + getInputPath());
    buffer.append(",");
    buffer.append("OUTPUT_PATH=" + outputPath);
    buffer.append(",");
    buffer.append("INPUT_NATURE=" + inputNature);
    buffer.append(",");
    buffer.append("INPUT_TYPE=" + getInputType());
    buffer.append(",");
    buffer.append("REPORT_FILE=" + getReportFile());
    buffer.append(",");
    buffer.append("TARGET_VERSION=" + targetVersion);
    buffer.append(",");
    buffer.append("HASHCODE=" + hashcodeGeneration);
    buffer.append(",");
    buffer.append("DTD_REPOSITORY=" + dtdPath);
    buffer.append(",");
    buffer.append("TMP_ORDER_ID=" + getTmpOrderId());
    buffer.append(",");
    buffer.append("}");
    return buffer.toString();
  }

  /**
   * Logs the same settings as toString apart from INPUT_TYPE, one info line each.
   */
  public void log() {
    getLogger().info("INPUT_PATH=" + getInputPath());
    getLogger().info("OUTPUT_PATH=" + outputPath);
    getLogger().info("INPUT_NATURE=" + inputNature);
    getLogger().info("REPORT_FILE=" + getReportFile());
    getLogger().info("TARGET_VERSION=" + targetVersion);
    getLogger().info("HASHCODE=" + hashcodeGeneration);
    getLogger().info("TMP_ORDER_ID=" + getTmpOrderId());
    getLogger().info("DTD_REPOSITORY=" + dtdPath);
  }

  private void initDefaultValues() {
    setReportFile(DEFAULT_REPORT_FILE);
    this.dtdPath = DEFAULT_DTD_FOLDER;
    this.inputNature = "HOMOGENEOUS";
    this.hashcodeGeneration = true;
  }

  public String getDTDPath() {
    return dtdPath;
  }

  public void setDTDPath(String path) {
    this.dtdPath = path;
  }
  
  /**
   * Runs every check without returning early, so all problems are logged in one call; the result
   * is false if any check failed.
   */
  public boolean isValid() {
    boolean valid = true;
    // Empty and null both count as missing; "".equals(null) is simply false, so the order of the
    // two tests throws nothing.
    if ("".equals(getInputType()) || getInputType() == null) {
      getLogger().error(
          Messages.getMessage("VersionTranslator.3",
              "INPUT_TYPE"));
      valid = false;
    }
    // The input path must be set and must exist; a relative path is checked against the process
    // working directory, as java.io.File resolves it.
    if (!"".equals(getInputPath()) && getInputPath() != null) {
      File start = new File(getInputPath());
      if (!start.exists()) {
        getLogger().error(
            Messages.getMessage("VersionTranslator.13"));
        valid = false;
      }
    } else {
      getLogger().error(
          Messages.getMessage("VersionTranslator.3",
              "INPUT_PATH"));
      valid = false;
    }
    if ("".equals(targetVersion) || targetVersion == null) {
      getLogger().error(
          Messages.getMessage("VersionTranslator.3",
              "TARGET_VERSION"));
      valid = false;
    }
    if ("".equals(outputPath) || outputPath == null) {
      getLogger().error(
          Messages.getMessage("VersionTranslator.3",
              "OUTPUT_PATH"));
      valid = false;
    }
    if ("".equals(dtdPath) || dtdPath == null) {
      getLogger().error(
          Messages.getMessage("VersionTranslator.3",
              "DTD_REPOSITORY"));
      valid = false;
    }
    return valid;
  }
}
