package com.briviza.dtdtoolbox.dtdchange.dom;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.w3c.dom.traversal.NodeFilter;
import org.xml.sax.InputSource;

/**
 * Static DOM helpers. Builders and writers wrap checked failures in RuntimeException, while the
 * readDocument overloads let parser exceptions propagate.
 */
public class XmlUtils {

  /**
   * Not instantiable; every member is static.
   */
  private XmlUtils () {}

  /**
   * Create a new empty DOM document<br>
   * 
   * @return
   */
  public static Document createEmptyDocument() {
    return createEmptyDocument(null);
  }

  /**
   * Create a new empty DOM document<br>
   * Set the root element with a name (if not null)
   * 
   * @param name
   * @return
   */
  public static Document createEmptyDocument(String name){
    // Parser configuration errors are wrapped, so callers building an in-memory document need not
    // handle a checked exception.
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.newDocument();
      // With a null name the document stays empty, and the caller appends the single root element
      // that DOM allows.
      if (null != name) {
        Element root = doc.createElement(name);
        doc.appendChild(root);
      }
      return doc;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Load an xml document This construction avoids mistakes by reading the XML encoding from document itself.<br>
   * 
   * @param in
   * @return
   * @throws Exception
   */
  public static Document readDocument(InputStream in) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db = dbf.newDocumentBuilder();

    // The parser takes the encoding from the byte stream and the XML declaration, so no charset is
    // passed here.
    return db.parse(in);
  }

  public static Document readDocument(InputSource in, boolean loadExternalDTD) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // This is an Apache parser feature, and setFeature throws ParserConfigurationException on a
    // factory that does not know it. With false, the external DTD named in the DOCTYPE is not
    // fetched while not validating, so defaults declared there are not applied.
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", loadExternalDTD);
    DocumentBuilder db = dbf.newDocumentBuilder();
    return db.parse(in);
  }

  /**
   * Return string representation of XML node in utf-8 format and indented<br>
   * The xml declaration is <b>not</b> omitted
   * 
   * @param doc
   *          Document or Element
   * @return
   */
  public static String toString(Node doc) {
    return toString(doc, false, true);
  }

  /**
   * Return string representation of XML node in utf-8 format<br>
   * The xml declaration is <b>not</b> omitted
   * 
   * @param node
   *          Document or Element
   * @param indent
   * @return
   */
  public static String toString(Node node, boolean indent) {
    return toString(node, false, indent);
  }

  /**
   * Return string representation of XML node in utf-8 format<br>
   * 
   * @param node Document or Element
   * @param omitXmlDecl
   * @param indent
   * @return
   */
  public static String toString(Node node, boolean omitXmlDecl, boolean indent) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      writeDocument(node, out, omitXmlDecl, indent);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // The bytes are decoded as UTF-8 to match the encoding writeDocument uses by default. The
    // replace turns escaped references back into references. For example, a text node holding
    // "&#233;" is serialized as "&amp;#233;" and returned as "&#233;".
    return out.toString(StandardCharsets.UTF_8).replaceAll("&amp;#", "&#");
  }

  public static void writeDocument(Node node, OutputStream out) throws Exception {
    // Unlike toString, this default writes no indentation and no DOCTYPE.
    writeDocument(node, out, false, false, "utf-8");
  }

  public static void writeDocument(Node node, OutputStream out, boolean omitXmlDecl, boolean indent) throws Exception {
    writeDocument(node, out, omitXmlDecl, indent, "utf-8");
  }

  public static void writeDocument(Node node, OutputStream out, boolean omitXmlDecl, boolean indent, String encoding)
      throws Exception {
    // The DOCTYPE is dropped unless the caller asks for it.
    writeDocument(node, out, omitXmlDecl, indent, encoding, true);
  }

  public static void writeDocument(Node node, OutputStream out, boolean omitXmlDecl, boolean indent, String encoding,
      boolean omitDoctype) throws Exception {
    try {
      // An identity transform does not copy the DOCTYPE from a DOMSource, so its ids are set as
      // output properties below.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      if (!omitDoctype) {
        Document owner;
        // A Document's getOwnerDocument returns null, so a Document node is used as its own owner.
        if (node.getNodeType() == Document.DOCUMENT_NODE) {
          owner = (Document) node;
        } else {
          owner = node.getOwnerDocument();
        }
        if (owner.getDoctype() != null) {
          // Each id is set only when present. Per XSLT output rules, a public id alone produces no
          // DOCTYPE without a system id.
          if (owner.getDoctype().getPublicId() != null) transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, owner
              .getDoctype().getPublicId());
          if (owner.getDoctype().getSystemId() != null) transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, owner
              .getDoctype().getSystemId());
        }
      }
      if (omitXmlDecl) {
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      }
      if (indent) {
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This namespaced key is read by the JDK's Apache-derived transformer and sets a two-space
        // indent.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }

      StreamResult result = new StreamResult(out);
      transformer.transform(new DOMSource(node), result);
    } catch (Exception e) {
      // Every failure, including TransformerException, is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Serialize a node to a stream with the given encoding, using an LSSerializer.<br>
   * 
   * @param node
   * @param out
   * @param omitXmlDecl
   * @param indent
   * @param encoding
   * @param omitDoctype
   * @param omitDefaultAttribute
   * @throws Exception
   */
  public static void writeDocument(Node node, OutputStream out, boolean omitXmlDecl, boolean indent, String encoding,
      boolean omitDoctype, boolean omitDefaultAttribute) throws Exception {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();

      // The cast relies on the builder's DOM implementation supporting Load and Save, as the JDK
      // default does.
      DOMImplementationLS ls = (DOMImplementationLS) db.getDOMImplementation();
      LSSerializer lss = ls.createLSSerializer();
      LSOutput lso = ls.createLSOutput();
      lso.setEncoding(encoding);
      lso.setByteStream(out);
      DOMConfiguration config = lss.getDomConfig();

      // When true, the serializer uses Attr.specified to discard attributes that only carry
      // default values.
      config.setParameter("discard-default-content", omitDefaultAttribute);
      // transform line feeds and spaces
      config.setParameter("format-pretty-print", indent);
      // This parameter is the inverse of omitXmlDecl, because true writes the declaration.
      config.setParameter("xml-declaration", !omitXmlDecl);
      // filter out attributes that were not explicitly specified
      XmlUtilsLSSerializerFilter filter = new XmlUtilsLSSerializerFilter();
      if (!omitDoctype) {
        filter.addFilter(NodeFilter.SHOW_DOCUMENT_TYPE);
      }
      lss.setFilter(filter);

      // This merges adjacent text nodes and removes empty ones, and it modifies the caller's tree
      // in place.
      node.normalize();

      lss.write(node, lso);
    } catch (Exception e) {
      // write the problem document to the standard output for debug
      System.out.println(nodeToString(node));
      // then re-throw the exception
      throw new RuntimeException(e);
    }
  }

  /**
   * 
   * @param node
   * @return
   */
  private static String nodeToString(Node node) {
    // Used only for debug output on failure. If the transform fails, whatever was written so far
    // is returned, possibly an empty string.
    StringWriter sw = new StringWriter();
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(node), new StreamResult(sw));
    } catch (TransformerException te) {
      System.out.println("nodeToString Transformer Exception");
    }
    return sw.toString();
  }
}
