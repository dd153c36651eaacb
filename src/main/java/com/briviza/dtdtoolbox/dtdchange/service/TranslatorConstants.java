package com.briviza.dtdtoolbox.dtdchange.service;

/**
 * Application global constants.
 */
public class TranslatorConstants {

  public static final String DTD_DIR_NAME = "DTD";
  public static final String DATA_DIR_NAME = "DATA";

  public static final String MU_DIR_NAME = "MU";
  public static final String DU_DIR_NAME = "DU";
  public static final String MU_FILE_NAME_ENDING = "_mdata.xml";
  public static final String PRODUCT_FILE_NAME_STARTING = "product";
  public static final String PRODUCT_FILE_NAME = PRODUCT_FILE_NAME_STARTING + ".xml";
  public static final String PRODUCT_MDATA_FILE_NAME = "product_mdata.xml";
  public static final String PRODUCT_MDATA_SUFFIX = "mdata.xml";

  /**
   * Used as the name of the hash list file.
   */
  public static final String HASH_FILE_NAME = "hashfilelist.lst";
  /**
   * To note that a node is user revised.
   */
  public static final String USER_DATA_KEY = "revisedNode";

  /**
   * To note that the parent of a node is user revised.
   */
  public static final String PARENT_USER_DATA_KEY = "parentRevisedNode";

  /**
   * Key of the new revision value of a node.
   */
  public static final String USER_DATA_NEW_CHG_VALUE = "newRevisionValue";

  /**
   * Key of the current revision value of a node.
   */
  public static final String USER_DATA_CURRENT_REVISION_VALUE = "currentRevisionValue";

  /**
   * Step to add User revision tag.
   */
  public static final String SUFFIX_ADD_USER_DATA = "_ADDUSERDATA";

  /**
   * Step to check the presence of revison tag.
   */
  public static final String SUFFIX_CHECK_REV_TAG = "_CHECKREVTAG";

  /**
   * Step to write the DOM.
   */
  public static final String SUFFIX_WRITE_DOM = "_WRITEDOM";

  /** The operation. */
  public static final String TRANSLATE = "Translate";

  /**
   * Text of the parse operation, not a key.
   */
  public static final String PARSE = "Check validity files";

  public static final String EQUALS = " = ";

  public static final String COPY = "Copy";

  public static final String UPDATE = "UPDATE";

  /******************** Parameters **********************************/
  public static final String INPUT_NATURE = "INPUT_NATURE";

  public static final String TARGET_VERSION = "TARGET_VERSION";

  public static final String INPUT_PATH = "INPUT_PATH";

  public static final String OUTPUT_PATH = "OUTPUT_PATH";

  public static final String REPORT_FILE = "REPORT_FILE";

  public static final String INPUT_TYPE = "INPUT_TYPE";

  public static final String HOMOGENEOUS = "HOMOGENEOUS";

  public static final String HETEROGENEOUS = "HETEROGENEOUS";

  public static final String REPOSITORY_PATH = "REPOSITORY_PATH";

  public static final String TMP_ORDER_ID = "TMP_ORDER_ID";

  public static final String DU_FILE = "DU_FILE";

  public static final String MANUAL = "MANUAL";

  public static final String DTD_REPOSITORY = "DTD_REPOSITORY";

  public static final String HASHCODE = "HASHCODE";

  /***** output status *****/
  /** No Translation Required. */
  public static final int NTR_LEVEL = 0;
  /** Normal status. */
  public static final int OK_LEVEL = 0;
  /** Successfully done with at least one warning. */
  public static final int WARNING_LEVEL = 1;
  /** Error at execution. */
  public static final int ERROR_LEVEL = -1;
  /** Technical error at execution. */
  public static final int TECHNICAL_ERROR_LEVEL = -2;

  /** The max percentage. */
  public static final int MAX_PERCENT = 100;

}
