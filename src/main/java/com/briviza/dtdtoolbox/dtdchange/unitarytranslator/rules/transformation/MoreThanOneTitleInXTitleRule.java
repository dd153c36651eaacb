/*
 * Merges the titles of each xtitle that has more than one title child. The text of every title
 * child is joined with " - " in document order and written into the first title, and the other
 * titles are removed. For titles A, B and C, the kept title reads "A - B - C". Setting the text
 * content replaces the kept title's children with one text node, so markup inside the titles does
 * not survive. Each merged xtitle adds a report context and makes the result PASSED.
 */
package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.dom.NodeUtils;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MoreThanOneTitleInXTitleRule extends DTDChangeRule {

	private static final String ID = "v10-to-v9";
	private static final String NAME = "title in xtitle";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getLevel() {
		return "warning";
	}

	@Override
	public String getMessage() {
		return "All title content merged in one title element in xtitle element in {ancestor-name}"
				+ " element ({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
	}

	@Override
	public String getQuery() {

		// xtitle elements with a single title are not matched and stay unchanged.
		return "//xtitle[count(title) >1]";
	}

  @Override
  public PerformStatus apply(Object document) {
    
    PerformStatus status = PerformStatus.IGNORED;
    try {
      List<Node> nodeList = applyQueryOnDoc((Document) document, getQuery());
      for (Node xtitle : nodeList) {
        NodeList childNodes = xtitle.getChildNodes();
        String titleContent = "";
        boolean isFirstTitle = true;
        
        for (int iChildCount=0;iChildCount<childNodes.getLength();iChildCount++) {
          // Child names are compared here ignoring case.
          if (childNodes.item(iChildCount).getNodeName().equalsIgnoreCase("title")) {
            // The separator depends on the content gathered so far, not on position: if the first
            // title is empty, titles "" and B give B with no leading separator.
            if (titleContent.equals("")) {
              // first title text
              titleContent = childNodes.item(iChildCount).getTextContent();
            } else {
              // concat with " - "
              titleContent = titleContent + " - " + childNodes.item(iChildCount).getTextContent();
            }
            // Only the first title stays in the tree; each later one is removed after its text is
            // taken.
            if (isFirstTitle) {
              isFirstTitle = false;
            } else {
              // removing others title element
              xtitle.removeChild(childNodes.item(iChildCount));
              // the child list is live, so the next child now sits at this index
              iChildCount--;
            }
          }
        }
        // set the title element with titleContent
        NodeUtils.getNamedChild(xtitle, "title").setTextContent(titleContent);
        recordNewContextElement(getFirstAncestorAttributeValue((Element)xtitle));
        status = PerformStatus.PASSED;
      }
    } catch (Exception e) {
      this.getLogger().error("Error executing query '" + getQuery()
              + "'. Reason is: " + e.getLocalizedMessage());
      // Merges done before the exception stay in the document.
      status = PerformStatus.FAILED;
    }
    return status;
  }

  private void recordNewContextElement(final String ancestor) {
    getElementContextList()
            .add(new RuleFailContext("title in xtitle", ancestor));
  }
}
