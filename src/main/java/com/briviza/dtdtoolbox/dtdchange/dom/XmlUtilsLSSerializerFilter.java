/*
 * Serializer filter that XmlUtils.writeDocument installs on an LSSerializer, so the output drops
 * attributes that were not written in the source.
 */
package com.briviza.dtdtoolbox.dtdchange.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSSerializerFilter;

public class XmlUtilsLSSerializerFilter  implements LSSerializerFilter {

  private int show = 0;
  
  public void addFilter (int pShow) {
    show |= pShow;
  }
  
  public void removeFilter (int pShow) {
    show &= ~pShow;
  }
  
  @Override
  public short acceptNode(Node n) {
    short accept = LSSerializerFilter.FILTER_ACCEPT;
    if(n.getNodeType() == Node.ATTRIBUTE_NODE) {
      Attr att = (Attr)n;
      // In DOM, getSpecified is false for attribute values filled in from a DTD default, so
      // rejecting these keeps only explicit attributes.
      if (!att.getSpecified()) {
        accept = LSSerializerFilter.FILTER_REJECT;
      }
    }
    return accept;
  }

  @Override
  public int getWhatToShow() {
    return SHOW_ATTRIBUTE;
  }

}
