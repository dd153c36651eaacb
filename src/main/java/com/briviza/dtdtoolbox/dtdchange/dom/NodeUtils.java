package com.briviza.dtdtoolbox.dtdchange.dom;

import com.briviza.dtdtoolbox.dtdchange.dom.exception.XpathUtilsException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

/**
 * Utility class to manipulate XML nodes.
 *
 */
public class NodeUtils
{
   private static final String ATTRIBUTE_ID = "id";
   private static final String ATTRIBUTE_LID = "lid";
   private static final String ATTRIBUTE_CODE = "code";
   private static final String NODE_SOL_CONTENT = "sol-content-ref";

   /**
    * Private constructor.
    */
   private NodeUtils()
   {

   }

   /**
    * Removes all the child nodes of a node.
    *
    * @param Node
    *            node The node on which we want execute a modification
    * @return void
    */
   public static void deleteContent(Node node)
   {
      NodeList nl = node.getChildNodes();
      // Removes children from the end backwards because the NodeList is live, and removing from
      // the front would shift the remaining indexes.
      for (int index = nl.getLength() - 1; index >= 0; index--)
      {
         node.removeChild(nl.item(index));
      }

   }

   /**
    * Delta method delete all attribute
    *
    * @param Node
    *            node The node on which we want execute a modification
    * @return void
    */
   public static void removeAttributes(Node node)
   {
      NamedNodeMap attrs = node.getAttributes();
      List<String> attrNames = new ArrayList<String>();

      // Names are collected first and removed in a second pass, because the NamedNodeMap is live
      // and removing during the scan would skip entries.
      for (int index = 0; index < attrs.getLength(); index++)
      {
         Attr attr = (Attr) attrs.item(index);
         attrNames.add(attr.getName());
      }

      for (int index = 0; index < attrNames.size(); index++)
      {
         attrs.removeNamedItem(attrNames.get(index));
      }
   }

   /**
    * Returns the attribute node corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param attName
    *           the name of the attribute
    * @param caseSensitive
    *           flag indicating if the function must be case sensitive
    */
   public static Attr getAttributeNode(Node node, String attName, boolean caseSensitive)
   {
      Attr attribute = null;
      if ((null != node) && (null != attName) && (node.hasAttributes()))
      {
         NamedNodeMap atts = node.getAttributes();
         int len = atts.getLength();

         if (len == 0)
         {
            attribute = null;
         }

         // The loop does not stop at the first match, so when several names match
         // case-insensitively the last one wins.
         for (int i = 0, n = len; i < n; i++)
         {
            Attr att = (Attr) atts.item(i);
            if (caseSensitive && (att.getNodeName().equals(attName)))
            {
               attribute = att;
            }
            else if ((!caseSensitive) && (att.getNodeName().equalsIgnoreCase(attName)))
            {
               attribute = att;
            }
         }
      }
      else
      {
         attribute = null;
      }
      return attribute;
   }

   /**
    * Returns the element at the index position among all node children
    *
    * @param node
    *           The node on which the method is applied
    * @param position
    *           the position index
    */
   public static Element getElementAtPosition(Element node, int position)
   {
      // The position counts element children only; a position past the end returns null, and a
      // negative one throws.
      List<Node> list = getNamedChildren(node, "*");
      Element elt = null;
      if (position < list.size())
      {
         elt = (Element) list.get(position);
      }
      return elt;
   }

   /**
    * Returns the value of the attribute corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param attName
    *           the name of the attribute, case sensitive
    */
   public static String getNamedAttribute(Node node, String attName)
   {
      return getNamedAttribute(node, attName, true);
   }

   /**
    * Returns the value of the last attribute corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param attName
    *           the name of the attribute
    * @param caseSensitive
    *           flag indicating if the function must be case sensitive
    */
   public static String getNamedAttribute(Node node, String attName, boolean caseSensitive)
   {
      String attrValue = null;
      if ((null != node) && (null != attName) && (node.hasAttributes()))
      {
         NamedNodeMap atts = node.getAttributes();
         int len = atts.getLength();

         if (len == 0)
         {
            attrValue = null;
         }

         // As with the attribute node lookup, the last matching attribute wins, so a
         // case-insensitive search over names that differ only in case returns the later one.
         for (int i = 0, n = len; i < n; i++)
         {
            Node att = atts.item(i);
            if (caseSensitive && (att.getNodeName().equals(attName)))
            {
               attrValue = att.getNodeValue();
            }
            else if ((!caseSensitive) && (att.getNodeName().equalsIgnoreCase(attName)))
            {
               attrValue = att.getNodeValue();
            }
         }
      }
      else
      {
         attrValue = null;
      }
      return attrValue;
   }

   /**
    * Returns the value of the attribute corresponding to name as a Boolean
    *
    * @param node
    *           The node on which the method is applied
    * @param attName
    *           the name of the attribute
    * @param caseSensitive
    *           flag indicating if the function must be case sensitive
    */
   public static Boolean getNamedAttributeAsBoolean(Node node, String attName, boolean caseSensitive)
   {
      String att = getNamedAttribute(node, attName, caseSensitive);
      Boolean attrValue = null;

      if ((null != att))
      {
         attrValue = Boolean.valueOf(att);
      }

      return attrValue;
   }

   /**
    * Returns the last childnode corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param name
    *           the name of the child node (can be set with *)
    */
   public static Node getNamedChild(Node node, String name)
   {
      return getNamedChild(node, name, true);
   }

   /**
    * Returns the last childnode corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param name
    *           the name of the child (can be set with *)
    * @param caseSensitive
    *           flag indicating if the function must be case sensitive
    */
   public static Node getNamedChild(Node node, String name, boolean caseSensitive)
   {
      NodeList children = node.getChildNodes();
      Node lastChild = null;
      for (int i = 0, n = children.getLength(); i < n; i++)
      {
         Node child = children.item(i);
         // With "*" every child matches, including text and comment nodes, so this returns the
         // last child of any type, not the last element.
         if ("*".equals(name))
         {
            lastChild = child;
         }
         else if (caseSensitive)
         {
            if (child.getNodeName().equals(name))
            {
               lastChild = child;
            }
         }
         else
         {
            if (child.getNodeName().equalsIgnoreCase(name))
            {
               lastChild = child;
            }
         }
      }
      return lastChild;
   }

   /**
    * Returns the list of children nodes corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param name
    *           the name of children node (can be set with *)
    */
   public static List<Node> getNamedChildren(Node node, String name)
   {
      return getNamedChildren(node, name, true);
   }

   /**
    * Returns the list of children nodes corresponding to name
    *
    * @param node
    *           The node on which the method is applied
    * @param name
    *           the name of children node (can be set with *)
    * @param caseSensitive
    *           flag indicating if the function must be case sensitive
    */
   public static List<Node> getNamedChildren(Node node, String name, boolean caseSensitive)
   {
      List<Node> childList = new ArrayList<Node>();
      NodeList children = node.getChildNodes();
      for (int i = 0, n = children.getLength(); i < n; i++)
      {
         Node child = children.item(i);
         if (caseSensitive)
         {
            if (child.getNodeName().equals(name))
            {
               childList.add(child);
            }
         }
         else
         {
            if (child.getNodeName().equalsIgnoreCase(name))
            {
               childList.add(child);
            }
         }
         // For "*", only element children are added; since no node name equals "*", the name tests
         // above never also add the same child.
         if ((name.equals("*")) && (child.getNodeType() == Node.ELEMENT_NODE))
         {
            childList.add(child);
         }
      }
      return childList;
   }

   /**
    * Returns the child node at the index position among all node children
    *
    * @param node
    *           The node on which the method is applied
    * @param position
    *           the position index
    */
   public static Node getNodeAtPosition(Node node, int position)
   {
      List<Node> children = getChildrenNodes(node);
      Node nodeAtPosition = null;
      if (position >= children.size())
      {
         nodeAtPosition = null;
      }
      else
      {
         nodeAtPosition = children.get(position);
      }
      return nodeAtPosition;
   }

   /**
    * Returns the position of the node among the parent node children
    *
    * @param node
    *           The node on which the method is applied
    */
   public static int getPositionAtElement(Element node)
   {
      Node parent = node.getParentNode();
      List<Node> childList = getNamedChildren(parent, "*");
      int position = -1, n = childList.size();
      for (int i = 0; i < n; i++)
      {
         // Position is the 0-based index among element siblings, or -1 when the node is not found
         // among its parent's element children.
         if (childList.get(i).equals(node))
         {
            position = i;
         }
      }
      return position;
   }

   /**
    * Returns the text content of the node
    *
    * @param node
    *           The node on which the method is applied
    */
   public static String getTextContent(Node node)
   {
      StringBuilder buffer = new StringBuilder();
      NodeList nl = node.getChildNodes();
      for (int i = 0, n = nl.getLength(); i < n; i++)
      {
         Node child = nl.item(i);
         // Only text and element descendants are collected, so CDATA sections and entity
         // references are left out.
         if (child.getNodeType() == Node.ELEMENT_NODE)
         {
            buffer.append(getTextContent(child));
         }
         if (child.getNodeType() == Node.TEXT_NODE)
         {
            buffer.append(child.getNodeValue());
         }
      }
      return buffer.toString();
   }

   /**
    * insertBefore() inserts the node newChild in the child node list of parent
    * node.
    *
    * @param parentNode
    *           The parent Node
    * @param newChild
    *           The newChild that we want to insert before the node refChild
    * @param refChild
    *           The refChild that we want our newChild to be inserted
    *           before it
    */

   public static void insertBefore(Node parentNode, Node newChild, Node refChild)
   {
      NodeList nl = parentNode.getChildNodes();
      List<Node> list = new ArrayList<Node>();
      // Children are detached in reverse and rebuilt in document order, then appended back with
      // newChild placed ahead of refChild. If refChild is not a child, newChild is never added.
      for (int index = nl.getLength() - 1; index >= 0; index--)
      {
         list.add(0, nl.item(index));
         parentNode.removeChild(nl.item(index));
      }
      for (Node child : list)
      {
         if (child.equals(refChild))
         {
            parentNode.appendChild(newChild);
         }
         parentNode.appendChild(child);

      }

   }

   /**
    * removeNodeByXpath are used to remove nodes selected by xpath query.
    *
    * @param parentNode
    *           The parent Node,
    * @param xpath
    *           expression to select nodes to remove.
    **/
   public static void removeNodeByXpath(Node parentNode, String xpath) throws XpathUtilsException
   {
      try
      {
         List<Node> nodes = XPathUtils.executeXPathAsNodes(parentNode, xpath);
         for (Node node : nodes)
         {
            // Nodes with no parent, such as the document root or an attribute, are skipped;
            // attributes are returned without a parent by getParentNode.
            Node parent = node.getParentNode();
            if (null == parent)
            {
               continue;
            }
            parent.removeChild(node);
         }

      }
      catch (Exception e)
      {
         // The original cause is dropped here, so callers only learn that the removal failed.
         throw new XpathUtilsException();
      }
   }

   /**
    * set an attribute attribute
    *
    * @param node
    *           node The node on which we want execute a modification
    * @param attrName
    *           attrName The name of the attribute
    * @param attrValue
    *           attrName The value of the attribute
    */
   public static void setAttribute(Element node, String attrName, String attrValue)
   {
      // The lookup is case-insensitive, so an attribute differing only in case is removed before
      // the new one is set, leaving a single spelling.
      Attr attr = getAttributeNode(node, attrName, false);
      if (attr != null)
      {
         attr.getOwnerElement().removeAttributeNode(attr);
      }
      node.setAttribute(attrName, attrValue);
   }

   /**
    * Set text text.
    *
    * @param node
    *           The node on which the method is applied
    * @paran text The new text content of the node
    */
   public static void setTextContent(Node node, String text)
   {
      NodeList nl = node.getChildNodes();
      // Clears the node back to front because the NodeList is live; getOwnerDocument returns null
      // for a Document node, so the text node cannot be created on one.
      for (int i = nl.getLength() - 1; i >= 0; i--)
      {
         Node child = nl.item(i);
         node.removeChild(child);
      }
      node.appendChild(node.getOwnerDocument().createTextNode(text));
   }

   /**
    * get the children of the node
    *
    * @param node
    *           The node on which the method is applied
    */
   public static List<Node> getChildren(Node node)
   {
      List<Node> list = new ArrayList<Node>();
      if(null != node)
      {
         NodeList children = node.getChildNodes();
         for (int i = 0, n = children.getLength(); i < n; i++)
         {
            Node child = children.item(i);
            list.add(child);

         }
      }
      return list;
   }

   /**
    * Returns the element children of the node
    *
    * @param node
    *           The node on which the method is applied
    */

   public static List<Node> getChildrenNodes(Node node)
   {
      List<Node> list = new ArrayList<Node>();
      if(null != node)
      {
         NodeList children = node.getChildNodes();

         for (int i = 0, n = children.getLength(); i < n; i++)
         {
            Node child = children.item(i);
            if (Node.ELEMENT_NODE == (child.getNodeType()))
            {
               list.add(child);
            }
         }
      }
      return list;
   }

   /**
    * Returns the last attribute value corresponding to name
    *
    * @param attributes
    *           The list of attributes
    * @param attName
    *           the name of the attribute
    * @param caseSensitive
    *           flag indicating if the function must be case sensitive
    */
   public static String getNamedAttribute(Attributes attributes, String attName, boolean caseSensitive)
   {
      String attrValue = null;
      if ((null != attributes) && (null != attName) && (0 != attributes.getLength()))
      {
         for (int i = 0, n = attributes.getLength(); i < n; i++)
         {
            String name = attributes.getLocalName(i);
            if (null != name)
            {
               if (caseSensitive && (name.equals(attName)))
               {
                  attrValue = attributes.getValue(i);
               }
               else if ((!caseSensitive) && (name.equalsIgnoreCase(attName)))
               {
                  attrValue = attributes.getValue(i);
               }
            }
         }
      }
      else
      {
         attrValue = null;
      }
      return attrValue;
   }

   /**
    * Remove all element children of a node
    *
    * @param node
    *           The node on which the method is applied
    */
   public static List<Node> removeAllChildren(Node node)
   {
      List<Node> children = getChildrenNodes(node);
      // Element children are removed in reverse order; text and other non-element children stay.
      // The detached elements are returned in document order.
      for (int i = children.size() - 1; i >= 0; i--)
      {
         node.removeChild(children.get(i));
      }
      return children;
   }

   /**
    * Returns the names of the elements addressed by their name alone in a path.
    */
   public static ArrayList<String> getUniqueElementNames()
   {
      ArrayList<String> uniqueElement = new ArrayList<String>();
      uniqueElement.add("DUMDATA");
      uniqueElement.add("SEMANTIC-PROPERTIES");
      uniqueElement.add("DU-TYPE");
      uniqueElement.add("EFFECT");
      uniqueElement.add("AIRCRAFT-RANGES");
      uniqueElement.add("EFFACT");
      uniqueElement.add("OPEN-EFFACT");
      uniqueElement.add("EFFSCH");
      uniqueElement.add("TECHCOND");
      uniqueElement.add("OPECOND");
      uniqueElement.add("CRIT-LIST");
      uniqueElement.add("REVISIONS");
      uniqueElement.add("MDATA-REVISIONS");
      uniqueElement.add("EFFECT-REVISIONS");
      uniqueElement.add("CONTENT-REVISIONS");
      uniqueElement.add("PACK-DATA");
      uniqueElement.add("ASSOCIATED-PACK");
      return uniqueElement;
   }

   /**
    * Builds the simplified path of node, walking up its ancestors until an
    * identifying step is found or root is reached.
    */
   public static Path getPath(Element root, Element node)
   {
      Path path = new Path();
      boolean check = false;
      ArrayList<String> uniqueElement = getUniqueElementNames();
      do
      {
         // Steps are checked in priority order: a listed unique name, then lid, then code under
         // sol-content-ref, then id. Any of these ends the walk by jumping to root.
         if (uniqueElement.contains(node.getNodeName().toUpperCase()))
         {
            path.add(0, node.getNodeName().toLowerCase());
            node = root;
            check = false;
         }
         else if (node.hasAttribute(ATTRIBUTE_LID))
         {
            path.add(0, "*[@" + ATTRIBUTE_LID + "=" + "'" + node.getAttribute(ATTRIBUTE_LID) + "'" + "]");
            node = root;
            check = false;
         }
         else if ((node.getParentNode().getNodeName().equalsIgnoreCase(NODE_SOL_CONTENT))
               && (node.hasAttribute(ATTRIBUTE_CODE)))
         {
            path.add(0, "*[@" + ATTRIBUTE_CODE + "=" + "'" + node.getAttribute(ATTRIBUTE_CODE) + "'" + "]");
            node = root;
            check = false;
         }
         else if (node.hasAttribute(ATTRIBUTE_ID))
         {
            path.add(0, "*[@" + ATTRIBUTE_ID + "=" + "'" + node.getAttribute(ATTRIBUTE_ID) + "'" + "]");
            node = root;
            check = false;
         }
         else
         {
            // Counts the same-named preceding siblings to build a 1-based XPath index; for
            // example, two earlier siblings give "[3]".
            String query = "preceding-sibling::" + node.getNodeName();
            int count = 1;
            try
            {
               List<Node> list = XPathUtils.executeXPathAsNodes(node, query);
               count = list.size() + 1;
            }
            catch (XpathUtilsException e)
            {

            }
            path.add(0, node.getNodeName().toLowerCase() + "[" + count + "]");
            // Compares by content, not identity, so a node equal in content to root also stops the
            // walk here.
            if (node.isEqualNode(root))
            {
               check = false;
            }
            else
            {
               node = (Element) node.getParentNode();
               check = true;
            }
         }
      }
      while (((node != root) || (check != false)));
      return path;
   }

   /**
    * get the last element child of the node
    *
    * @param node
    *           The node on which the method is applied
    */
   public static Node getLastNodeChild(Node node)
   {
      Node lastChild = null;
      List<Node> children = NodeUtils.getChildrenNodes(node);
      if (children.size() > 0)
      {
         lastChild = children.get(children.size() - 1);
      }
      return lastChild;
   }
}
