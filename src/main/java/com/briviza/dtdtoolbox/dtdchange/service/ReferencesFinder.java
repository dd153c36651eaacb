package com.briviza.dtdtoolbox.dtdchange.service;

import com.briviza.dtdtoolbox.commons.logger.DTDToolboxLogger;
import com.briviza.dtdtoolbox.commons.logger.IDTDToolboxLogger;
import com.briviza.dtdtoolbox.dtdchange.dom.XPathUtils;
import com.briviza.dtdtoolbox.dtdchange.dom.exception.XpathUtilsException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is in charge of the research in the DOM for some informations.
 * 
 */
public class ReferencesFinder {

  /** The Constant DOM_REFERENCES_XPATH. */
  private static final String[] DOM_REFERENCES_XPATH = {
      "//starter[@nature = 'file'][@type = 'product']/node()",
      "//component-path[@nature = 'file'][@type != 'hashcode']/node()",
      "//product-mdata-ref/@href",
      "//sol-content-ref/@href",
      "//sol-mdata-ref/@href" };

  /** The Constant DOM_HASH_FILE_XPATH. */
  private static final String DOM_HASH_FILE_XPATH = "//component-path[@nature = 'file'][@type = 'hashcode']/node()";

  /** The XPath to find the hash file node. */
  private static final String DOM_HASH_CODE_XPATH = "//component-path[@nature = 'file'][@type = 'hashcode']";

  /** The Constant DOM_ILLUS_FOLDER_XPATH. */
  private static final String DOM_ILLUS_FOLDER_XPATH = "//component-path[@nature = 'folder'][@type = 'illustration']/node()";

  /** The Constant DOM_PRODUCT_MDATA_FILE_XPATH. */
  private static final String DOM_PRODUCT_MDATA_FILE_XPATH = "//component-path[@nature = 'file'][@type = 'product-metadata']/node()";

  /** The Constant DOM_DU_LINK_FILE_XPATH. */
  private static final String DOM_DU_LINK_FILE_XPATH = "//component-path[@nature = 'file'][@type = 'du-link']/node()";

  /** The Constant DOM_PRODUCT_FILE_XPATH. */
  private static final String DOM_PRODUCT_FILE_XPATH = "//starter[@nature = 'file'][@type = 'product']/node()";

  /** The logger. */
  private final IDTDToolboxLogger logger = new DTDToolboxLogger();

  /**
   * <pre>
   * 		Finds the references in the DOM.
   * </pre>
   *
   * @param document
   *          the document
   * @param currentDirectory
   *          the current directory
   * @return the collection of references
   */
  public Collection<File> findInDOM(final Document document, final File currentDirectory) {

    final HashMap<String, File> resultMap = new HashMap<>();

    for (final String xPath : DOM_REFERENCES_XPATH) {
      // Results from all queries share one map, so a value matched by several queries appears
      // once.
      resultMap.putAll(findFileInDom(document, xPath, currentDirectory));
    }

    return resultMap.values();
  }

  /**
   * <pre>
   * 		Retrieves the product file from the DOM.
   * </pre>
   * 
   * @param document
   *          - Document
   * @param currentDirectory
   *          the current directory
   * @return - product File to retrieve.
   */
  public File getProductFile(final Document document, final File currentDirectory) {
    File result = null;

    final HashMap<String, File> res = findFileInDom(document, DOM_PRODUCT_FILE_XPATH, currentDirectory);
    // Zero matches or more than one distinct match gives null rather than picking one.
    if (res.size() == 1) {
      result = res.values().iterator().next();
    }

    return result;
  }

  /**
   * <pre>
   * 		Retrieves the product metadata file from the DOM.
   * </pre>
   * 
   * @param document
   *          - the Document
   * @param currentDirectory
   *          the current directory
   * @return - product metadata File to retrieve.
   */
  public File getProductMdataFile(final Document document, final File currentDirectory) {
    File result = null;

    final HashMap<String, File> res = findFileInDom(document, DOM_PRODUCT_MDATA_FILE_XPATH, currentDirectory);
    if (res.size() == 1) {
      result = res.values().iterator().next();
    }

    return result;
  }

  /**
   * <pre>
   * 		Retrieves the DU link file from the DOM.
   * </pre>
   * 
   * @param document
   *          - the Document
   * @param currentDirectory
   *          the current directory
   * @return - the DU link file to retrieve.
   */
  public File getDULinkTable(final Document document, final File currentDirectory) {
    File result = null;

    final HashMap<String, File> res = findFileInDom(document, DOM_DU_LINK_FILE_XPATH, currentDirectory);
    if (res.size() == 1) {
      result = res.values().iterator().next();
    }

    return result;
  }

  /**
   * <pre>
   * 		Retrieves the hash file from the DOM.
   * </pre>
   * 
   * @param document
   *          - Document
   * @param currentDirectory
   *          the current directory
   * @return Hash File to retrieve.
   */
  public File getHashFile(final Document document, final File currentDirectory) {
    File result = null;

    final HashMap<String, File> res = findFileInDom(document, DOM_HASH_FILE_XPATH, currentDirectory);
    if (res.size() == 1) {
      result = res.values().iterator().next();
    }

    return result;
  }

  /**
   * <pre>
   * 		Retrieves the Illustrations folder file from the DOM.
   * </pre>
   * 
   * @param document
   *          - Document
   * @param currentDirectory
   *          the current directory
   * @return - Illustrations Folder File to retrieve.
   */
  public File getIllusFolderFile(final Document document, final File currentDirectory) {
    File result = null;

    final HashMap<String, File> res = findFileInDom(document, DOM_ILLUS_FOLDER_XPATH, currentDirectory);
    if (res.size() == 1) {
      result = res.values().iterator().next();
    }

    return result;
  }

  /**
   * <pre>
   * 		Find the path of the file identified by the XPATH and put it in the map.
   * </pre>
   * 
   * @param document
   *          - Document
   * @param query
   *          - Xpath to identify the child node.
   * @param currentDirectory
   *          the current directory
   * @return - map of the referenced values to their accessible files.
   */
  private HashMap<String, File> findFileInDom(final Document document, final String query, final File currentDirectory) {
    final HashMap<String, File> resultMap = new HashMap<>();

    try {
      // A node value is resolved against currentDirectory; an absolute value still goes through
      // the containment check below.
      for (final Node n : XPathUtils.executeXPathAsNodes(document.getDocumentElement(), query)) {
        final String val = n.getNodeValue();
        final File ref = new File(currentDirectory, val);

        // Only references that resolve inside currentDirectory, exist and are readable are kept;
        // others are only logged, so a missing file does not stop the search.
        if (isInside(currentDirectory, ref) && ref.exists() && ref.canRead()) {
          // Keyed by the raw node value, so the same value found twice gives a single entry.
          resultMap.put(val, ref);
        } else {
          logger.warning(ReferencesFinder.class + " : Reference " + ref.getAbsolutePath() + " not accessible.");
        }
      }
    } catch (final Exception e) {
      logger.fatal(ReferencesFinder.class + " : XPath error : " + e.getCause(), e);
    }

    return resultMap;
  }

  /**
   * Tells whether the given file lies within the given directory.
   *
   * @param directory
   *          the directory, or null for the working directory
   * @param file
   *          the file
   * @return true if the file is located under the directory
   * @throws IOException
   *           if a canonical path cannot be computed
   */
  private static boolean isInside(final File directory, final File file) throws IOException {
    // A null directory is resolved against the working directory, matching how new File(null,
    // name) resolves the name.
    final File base = (directory != null) ? directory : new File("");
    final Path basePath = base.getCanonicalFile().toPath();
    // Canonical paths remove ".." segments and follow links, so a reference such as "../x.xml" is
    // reported as outside. Path.startsWith compares whole name elements, so "/a/bc" is not treated
    // as inside "/a/b".
    return file.getCanonicalFile().toPath().startsWith(basePath);
  }

  /**
   * <pre>
   * 		Retrieves the hash file from the DOM as a node.
   * </pre>
   * 
   * @param document
   *          - Document
   * @return Hash File to retrieve.
   */
  public Node getHashFileAsNode(final Document document) {
    Node node = null;
    try {
      node = XPathUtils.executeXPathAsNode(document.getDocumentElement(), DOM_HASH_CODE_XPATH);
    } catch (final XpathUtilsException e) {
      // A failing query is only printed; the caller gets null, the same as when nothing matches.
      e.printStackTrace();
    }
    return node;
  }

}
