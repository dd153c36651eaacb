package com.briviza.dtdtoolbox.dtdchange.hashpack;

import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;
import com.briviza.dtdtoolbox.dtdchange.io.FileAction;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IHash;
import com.briviza.ops.hashpack.api.IVerify;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.tool.HashTool;
import com.briviza.ops.hashpack.tool.VerifyTool;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This class allows to generate hash files and check hash code files.
 * 
 * 
 */
public class HashPackService {

  /**
   * the logger
   */
  private IDTDToolboxLogger logger = null;

  /**
   * Validates the hash code of files then create a log file from the result.<br/>
   * 
   * @param dirToCheck
   *          the directory to check.
   * @param hashfileName
   *          the name of hash code to validate.
   * @return the status: SUCCESS, WARNING or ERROR.
   */
  private short areHashCodesValid(File dirToCheck, String hashfileName) {

    // The status starts as SUCCESS and each step may overwrite it. A later ERROR replaces an
    // earlier WARNING, and a parse WARNING replaces an ERROR.
    short status = HashCodeConstants.SUCCESS;

    if (!FileAction.isFolderReadable(dirToCheck)) {
      // A missing or unreadable directory is only a WARNING, so a lenient checkHashCodes still
      // succeeds.
      logger.warning(Messages.getMessage("HashPackService.1", dirToCheck.getAbsolutePath()));
      status = HashCodeConstants.WARNING;

    } else {

      // hashfileName has no extension. For example, "hashfilelist" maps to hashfilelist.lst here
      // and to hashfilelist-report.xml below.
      final File hashfile = new File(dirToCheck, hashfileName + ".lst");

      if (!FileAction.isFileReadable(hashfile)) {
        logger.warning(Messages.getMessage("HashPackService.1", hashfile.getAbsolutePath()));
        status = HashCodeConstants.WARNING;

      } else {
        // A failure here only downgrades to WARNING, and the parse below still runs. If no report
        // file exists, that parse also ends in WARNING.
        try {
          // create the log file
          createReportFile(dirToCheck, hashfileName);

        } catch (HashPackServiceException ex1) {
          logger.warning(Messages.getMessage("HashPackService.2", ex1.getMessage()), ex1);
          status = HashCodeConstants.WARNING;
        }

        // parse the log file in order to check the hash codes
        final File reportFile = new File(dirToCheck, hashfileName + "-report.xml");
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // The report is not DTD-validated; the handler only reads the result and href attributes.
        factory.setValidating(false);
        try {
          final SAXParser parser = factory.newSAXParser();
          final HashCodeValidationSaxHandler handler = new HashCodeValidationSaxHandler();
          parser.parse(reportFile, handler);

          // A single unvalid entry makes the whole check an ERROR, which fails checkHashCodes in
          // both modes.
          if (handler.existUnvalidFiles()) {
            logger.error(Messages.getMessage("HashPackService.4", handler.getUnvalidFiles().toString()));
            status = HashCodeConstants.ERROR;
          }
        } catch (Exception ex) {
          logger.warning(Messages.getMessage("HashPackService.3", ex.getMessage()), ex);
          status = HashCodeConstants.WARNING;
        }
      }
    }

    // This is logged on every path, including the warning ones.
    logger.info(Messages.getMessage("HashPackService.5", dirToCheck.getAbsolutePath()));

    return status;
  }

  /**
   * Create the log file.<br/>
   * 
   * @param dirToCheck
   *          the directory containing the hashed files.
   * @param hashfileName
   *          the name of hash code.
   */
  private void createReportFile(File dirToCheck, String hashfileName) throws HashPackServiceException {
    // An IOException from any step below is wrapped in HashPackServiceException.
    try {
      VerifyTool verifytool = new VerifyTool();
      IVerify iverify = verifytool.getVerify();

      ToolSet.checkIsDirectory(dirToCheck);
      ToolSet.checkCanRead(dirToCheck);

      IHashCodes ihashcodes = iverify.loadHashCodes(dirToCheck, hashfileName);
      IReport ireport = iverify.verify(ihashcodes, dirToCheck);

      // Write access is checked only after verification, just before the report is saved into the
      // same directory.
      ToolSet.checkCanWrite(dirToCheck);
      iverify.saveReport(ireport, dirToCheck, hashfileName);

    } catch (IOException exception) {
      throw new HashPackServiceException(exception);
    }
  }

  /**
   * Check the hash codes.<br/>
   * 
   * @param hashFile
   *          the hash code file.
   * @param warningStopsProcess
   *          indicate if processing must be stop by WARNING.
   * @return true if all is successful, false otherwise.
   */
  public boolean checkHashCodes(File hashFile, boolean warningStopsProcess) {

    logger.trace(Messages.getMessage("HashPackService.6", hashFile.getAbsoluteFile()));

    boolean success = true;

    // Only names ending in .lst are checked. Any other file is skipped and counts as success only
    // when warnings do not stop processing.
    if (hashFile.getName().endsWith(".lst")) {
      // For example, hashfilelist.lst gives hashfilelist.
      final String hashfileName = hashFile.getName().substring(0, hashFile.getName().length() - ".lst".length());

      if (warningStopsProcess) {
        // In strict mode a WARNING also fails; in lenient mode only ERROR fails.
        success = areHashCodesValid(hashFile.getParentFile(), hashfileName) == HashCodeConstants.SUCCESS;
      } else {
        success = areHashCodesValid(hashFile.getParentFile(), hashfileName) != HashCodeConstants.ERROR;
      }
    } else {
      success = !warningStopsProcess;
    }

    return success;
  }

  /**
   * create a hash file with name by default (hashfilelist.lst).<br/>
   * 
   * @param directory
   *          the directory into which the hash file will be created.
   * @throws HashPackServiceException
   *           if the hash file could not be created.
   */
  public void makeHashFile(File directory) throws HashPackServiceException {
    makeHashFile(directory, HashCodeConstants.FILE_HASHCODE);
  }

  /**
   * Create a hash file with name given in parameter.<br/>
   * 
   * @param directory
   *          the directory into which the hash file will be created.
   * @param hashCodeFileName
   *          the name of hash code file.
   * @throws HashPackServiceException
   *           if the hash file could not be created.
   */
  public void makeHashFile(File directory, String hashCodeFileName) throws HashPackServiceException {

    logger.trace(Messages.getMessage("HashPackService.7", new File(directory, hashCodeFileName)));

    HashTool hashtool = new HashTool();

    try {
      ToolSet.checkIsDirectory(directory);
      ToolSet.checkCanRead(directory);
      ToolSet.checkCanWrite(directory);
      IHash ihash = hashtool.getHash();

      String[] patterns = { "**" };
      File[] fileList = ihash.getFiles(directory, patterns, null);

      // The hash list itself is excluded so that a copy left by an earlier run is not hashed into
      // the new one.
      fileList = ToolSet.removeFromArray(fileList, new File(directory, hashCodeFileName));

      IHashCodes ihashcodes = ihash.computeHashCodes(directory, fileList);

      // saveHashCodes takes the name without extension, so the last four characters are always
      // cut. For example, hashfilelist.lst gives hashfilelist, and a name shorter than four
      // characters throws StringIndexOutOfBoundsException.
      ihash.saveHashCodes(ihashcodes, directory, hashCodeFileName.substring(0, hashCodeFileName.length()
          - ".lst".length()));
    }
    // if an error occurs during the generation of the hash file, the partial file is deleted
    catch (IOException ex) {
      // A partial hash list is removed so it is not verified later. A failed delete is only
      // traced, and the original error is still thrown.
      final File hashFile = new File(directory, hashCodeFileName);
      if (hashFile.exists() && !hashFile.delete()) {
        logger.trace(Messages.getMessage("HashPackService.7", hashFile.getAbsolutePath()));
      }
      throw new HashPackServiceException(ex);
    }

    logger.trace(Messages.getMessage("HashPackService.9", new File(directory, hashCodeFileName)));
  }

  /**
   * Must be called before any other method, because the logger starts as null and every public
   * method logs.
   */
  public void setLogger(IDTDToolboxLogger pLogger) {
    logger = pLogger;
  }

}
