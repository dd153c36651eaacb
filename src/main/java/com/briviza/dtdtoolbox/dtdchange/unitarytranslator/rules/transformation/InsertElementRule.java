/*
 * Inserts a new child element, named by the constructor, as the first child of each element
 * matched by the parent name, skipping any parent for which NodeUtils.getNamedChild finds a child
 * of that name. The new child gets the configured attribute only when both its name and value are
 * non-null. Each insertion adds a report context. apply returns PASSED after at least one
 * insertion, IGNORED when nothing was inserted and FAILED when an exception escapes.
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

public class InsertElementRule extends DTDChangeRule {

	private String parentElement;
	private String childElement;
	private String attribute;
	private String name;
	private String id;
	private String attributeValue;

	/**
	 * <b>Constructor</b>
	 */
	public InsertElementRule(String translatorID, String ruleName,
							String parentElementName, String childElementName,
							String attributeName, String attributeToAddValue) {
		// Attribute name and value may be null; addChildNode then inserts the child without any
		// attribute.
		this.parentElement = parentElementName;
		this.childElement = childElementName;
		this.attribute = attributeName;
		this.attributeValue = attributeToAddValue;
		this.name = ruleName;
		this.id = translatorID;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLevel() {
		return "information";
	}

	@Override
	public String getMessage() {
		return new StringBuilder().append(this.childElement)
				.append(" element inserted in ").append(this.parentElement)
				.append(" element in  {ancestor-name} ")
				.append("element ({ancestor-attr-name}={ancestor-attr-value})")
				.append(" in file {file-name}").toString();
	}

	@Override
	public String getQuery() {
		// A parent name of foo gives //foo, matching every foo element at any depth.
		return "//" + parentElement;
	}

	@Override
	public PerformStatus apply(Object document) {
		// Stays IGNORED when the query matches nothing or every match already has the child.
		PerformStatus status = PerformStatus.IGNORED;
		try {
			List<Node> nodeList = applyQueryOnDoc((Document) document, getQuery());
			for (Node currentNode : nodeList) {
				Node childNode = NodeUtils.getNamedChild(currentNode,childElement);
				if(null == childNode) {
					// addChildNode only ever returns PASSED, so one insertion is enough to make
					// the result PASSED.
					status = addChildNode(currentNode, document);
				}		
			}
		} catch (Exception e) {
			this.getLogger().error("Error executing query '" + getQuery()
					        + "'. Reason is: " + e.getLocalizedMessage());
			// Insertions made before the exception stay in the document.
			status = PerformStatus.FAILED;
		}
		return status;
	}

	private PerformStatus addChildNode(Node currentNode, Object document) {
		PerformStatus status =PerformStatus.IGNORED;
		Element childElementCreated = ((Document) document).createElement(childElement);
		if(null != this.attribute && null != this.attributeValue) {
			childElementCreated.setAttribute(this.attribute, this.attributeValue);
		}		
		// With an empty parent, getFirstChild is null and insertBefore appends, so the new child
		// ends up first either way.
		currentNode.insertBefore(childElementCreated,currentNode.getFirstChild());	
		
		if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
			// The context is taken from the parent's parent, so the report names the element above
			// the one that changed; for the root element, from the root itself.
			Node parent = currentNode.getParentNode();
			recordNewContextElement(getFirstAncestorAttributeValue((Element)(parent.getNodeType() == Node.ELEMENT_NODE ? parent : currentNode)));
		}
		status =PerformStatus.PASSED;

		return status;
	}

	/**
	 * Each inserted child adds one context entry of type Element-Insert to the shared context
	 * list.
	 */
	private void recordNewContextElement(final String ancestor) {
		getElementContextList()
				.add(new RuleFailContext("Element-Insert", ancestor));
	}

}
