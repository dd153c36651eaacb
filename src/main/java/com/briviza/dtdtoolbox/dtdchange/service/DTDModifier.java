package com.briviza.dtdtoolbox.dtdchange.service;

import com.briviza.dtdtoolbox.dtdchange.version.Version;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 * 		This class is in charge of changing informations in the DTDs.
 * 
 * </pre>
 */
public class DTDModifier {

  /** The parsed file directory. */
  private final File parsedFileDir;

  /** The old public ID. */
  private String oldPublicID;

  /** The old version. */
  private final Version oldVersion;

  /** The new version. */
  private final Version newVersion;

  /**
   * Instantiates a new DTD version modifier.
   * 
   * @param pParsedFileDir
   *          the parsed file dir
   * @param pOldPublicID
   *          the old public ID
   * @param pOldVersion
   *          the old version
   * @param pNewVersion
   *          the new version
   */
  public DTDModifier(final File pParsedFileDir, final String pOldPublicID, final Version pOldVersion,
      final Version pNewVersion) {
    super();

    parsedFileDir = pParsedFileDir;
    this.oldPublicID = pOldPublicID;
    this.oldVersion = pOldVersion;
    this.newVersion = pNewVersion;
  }

  /**
   * Sets the old public ID and replaces its version with the new version.
   * 
   * @param pOldPublicID
   *          the old public ID
   * @return the new public ID
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  public String changePublicID(final String pOldPublicID) throws IOException {
    // Overwrites the stored ID, so later calls to the no-argument form use this value.
    oldPublicID = pOldPublicID;

    return changePublicID();
  }

  /**
   * Replaces the old version in the old public ID with the new version.
   * 
   * @return the new public ID, or an empty string if there is no old public ID
   * @throws IOException
   *           Signals that an I/O exception has occurred.
   */
  public String changePublicID() throws IOException {

    String newPublicID = this.oldPublicID;

    if (newPublicID != null) {
      // replaceFirst treats the pattern as a regular expression, so regex characters in the
      // version text are not matched literally; only the first occurrence is replaced, and an ID
      // without the old version marker is returned unchanged.
      newPublicID = newPublicID.replaceFirst("EXCH-VER" + this.oldVersion.toString(),
          "EXCH-VER" + this.newVersion.toString());
    } else {
      // A null old public ID gives an empty string, never null.
      newPublicID = "";
    }

    return newPublicID;
  }

  /**
   * <pre>
   * 		Returns the parsed file directory.
   * </pre>
   * 
   * @return the parsed file directory.
   */
  public File getParsedFileDir() {
    return this.parsedFileDir;
  }

}
