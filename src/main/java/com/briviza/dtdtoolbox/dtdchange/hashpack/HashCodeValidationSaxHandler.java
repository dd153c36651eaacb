package com.briviza.dtdtoolbox.dtdchange.hashpack;

import com.briviza.ops.hashpack.service.Result;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This sax handler parses the hashcode report file and extracts the unvalid files.<br/>
 * 
 */
public class HashCodeValidationSaxHandler extends DefaultHandler {

  /**
   * These are sets, so an entry listed twice is recorded once.
   */
  private final Set<String> validFiles = new HashSet<String>();

  private final Set<String> unvalidFiles = new HashSet<String>();

  /**
   * Indicates if there are some unvalid files.<br/>
   * 
   * @return true if there are some unvalid files, false otherwise.
   */
  public boolean existUnvalidFiles() {
    return unvalidFiles.size() > 0;
  }

  /**
   * Get the list of the unvalid files.<br/>
   * 
   * @return the list of unvalid files.
   */
  public Set<String> getUnvalidFiles() {
    // Returns the live set, not a copy.
    return unvalidFiles;
  }

  public Set<String> getValidFiles() {
    return validFiles;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    // <checkcode .... result=...>
    if (qName.equals("checkcode")) {
      // An element without a result attribute throws NullPointerException here, which
      // areHashCodesValid reports as a WARNING.
      if (attributes.getValue("result").equals(Result.VALID_HASH_CODE.getValue())) {
        validFiles.add(qName);
      } else {
        unvalidFiles.add(qName);
      }
      // <hashedfile href=".." result="...">
    } else if (qName.equals("hashedfile")) {
      // The comparison is by string value. Any result other than the valid code, including an
      // unknown one, puts the href into unvalidFiles.
      if (attributes.getValue("result").equals(Result.VALID_HASH_CODE.getValue())) {
        validFiles.add(attributes.getValue("href"));
      } else {
        unvalidFiles.add(attributes.getValue("href"));
      }
    }
  }

}
