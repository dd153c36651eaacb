package com.briviza.dtdtoolbox.dtdchange.hashpack;

/**
 * This class catches the HashPack constants.<br/>
 * 
 */
public final class HashCodeConstants {

  /*
   * hash code file name
   */
  public static final String FILE_HASHCODE = "hashfilelist.lst";

  /*
   * Hash code result to return
   */
  public static final short SUCCESS = 0;

  /**
   * Statuses rise with severity. checkHashCodes treats WARNING as a failure only when warnings
   * stop processing.
   */
  public static final short WARNING = 1;

  public static final short ERROR = 2;
}
