package com.briviza.dtdtoolbox.dtdchange.dom;

import com.briviza.dtdtoolbox.dtdchange.dom.exception.XpathUtilsException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.xpath.XPathFactoryImpl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class to execute XPATH.
 *
 *
 */
public class XPathUtils
{

   /**
    * XPATH factory implementation.
    */
   private static XPathFactory xPathFactory = null;

   /**
    * Private constructor for utility classes.
    */
   private XPathUtils()
   {
   }

   /**
    * Execute an XPATH and return a boolean value.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the boolean returned by XPATH.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   public static Boolean executeXPathAsBoolean(Node node, String query) throws XpathUtilsException
   {
      final XPath xpath = getXPathFactory().newXPath();
      try
      {
          // An empty node-set evaluates to false rather than throwing.
          return (Boolean) xpath.evaluate(query, node, XPathConstants.BOOLEAN);
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with Boolean result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return a Date value.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @param dateFormat the format of the date.
    * @return the Date returned by XPATH.
    * @throws XpathUtilsException
    *            exception raised on any syntax error or parsing error.
    */
   public static Date executeXPathAsDate(Node node, String query, String dateFormat) throws XpathUtilsException
   {
      try
      {
          final String date = executeXPathAsString(node, query);
          // A blank XPath result becomes null and makes parse throw, which is reported as
          // XpathUtilsException.
          return new SimpleDateFormat(dateFormat).parse(date);
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with Date result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return a double value.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the double returned by XPATH.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   public static Double executeXPathAsDouble(Node node, String query) throws XpathUtilsException
   {
      final XPath xpath = getXPathFactory().newXPath();
      try
      {
          // A non-numeric result gives NaN, which intValue and longValue turn into 0.
          return (Double) xpath.evaluate(query, node, XPathConstants.NUMBER);
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with Double result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return a int value.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the int returned by XPATH.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   public static Integer executeXPathAsInt(Node node, String query) throws XpathUtilsException
   {
      try
      {
          return executeXPathAsDouble(node, query).intValue() ;
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with Integer result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return a long value.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the long returned by XPATH.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   public static Long executeXPathAsLong(Node node, String query) throws XpathUtilsException
   {
      try
      {
          return executeXPathAsDouble(node, query).longValue() ;
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with Long result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return the found first node.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the first corresponding node.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   public static Node executeXPathAsNode(Node node, String query) throws XpathUtilsException
   {
      final XPath xpath = getXPathFactory().newXPath();
      try
      {
          // Returns null when nothing matches.
          return (Node) xpath.evaluate(query, node, XPathConstants.NODE);
      }
      catch (Exception e)
      {
         throw new XpathUtilsException("Cannot execute XPATH with Node result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return the found nodes.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the corresponding list of nodes.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   @SuppressWarnings("unchecked")
   public static List<Node> executeXPathAsNodes(Node node, String query) throws XpathUtilsException
   {
      final XPath xpath = getXPathFactory().newXPath();
      try
      {
          List<Node> result = null ;

          // The NODESET result may come either as a List or as a NodeList
          Object list = xpath.evaluate(query, node, XPathConstants.NODESET);
          // Which of the two forms comes back depends on the XPath engine. If the result is
          // neither a List nor a NodeList, null is returned.
          if ( list instanceof List )
          {
             result = (List<Node>) list ;
          }
          if ( list instanceof NodeList )
          {
             final NodeList nodelist = (NodeList) list ;
             result = new ArrayList<Node>() ;
             final int n = nodelist.getLength();
             for ( int i = 0 ; i < n ; i++)
             {
                result.add(nodelist.item(i));
             }
          }
          return result;
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with Nodes result", e); //$NON-NLS-1$
      }
   }

   /**
    * Execute an XPATH and return an String value.
    *
    * @param node
    *           the node where the XPATH is executed.
    * @param query
    *           the XPATH query.
    * @return the String returned by XPATH.
    * @throws XpathUtilsException
    *            exception raised on any syntax error
    */
   public static String executeXPathAsString(Node node, String query) throws XpathUtilsException
   {
      final XPath xpath = getXPathFactory().newXPath();
      String result = null ;
      try
      {
          result = (String) xpath.evaluate(query, node, XPathConstants.STRING);

          // return null instead of a blank string
          if ( result.trim().length() == 0 )
          {
             result = null ;
          }

          return result;
      }
      catch (Exception e)
      {
          throw new XpathUtilsException("Cannot execute XPATH with String result", e); //$NON-NLS-1$
      }
   }

   /**
    * Getter for the xPathFactory.
    *
    * @return Returns the xPathFactory.
    */
   public static XPathFactory getXPathFactory()
   {
       // Lazy creation without synchronization, so two threads may each build a factory; each call
       // still gets a working instance. A fresh XPath is created per call because XPath objects
       // are not thread-safe.
       if ( xPathFactory == null )
       {
           xPathFactory = new XPathFactoryImpl() ;
      }
       return xPathFactory;
   }

}
