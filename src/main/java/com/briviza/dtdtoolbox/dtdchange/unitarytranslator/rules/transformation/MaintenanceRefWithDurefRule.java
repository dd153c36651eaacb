package com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.transformation;

import com.briviza.dtdtoolbox.commons.report.model.impl.RuleFailContext;
import com.briviza.dtdtoolbox.commons.rules.IRule.PerformStatus;
import com.briviza.dtdtoolbox.dtdchange.resource.Messages;
import com.briviza.dtdtoolbox.dtdchange.unitarytranslator.rules.DTDChangeRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * For each duref under maintenance-ref, the rule removes every taskref sibling and adds an
 * airlineproc-ref whose caption is built from them, placed first in the nearest normal-dispcond
 * ancestor, else in the parent of the maintenance-ref.
 */
public class MaintenanceRefWithDurefRule extends DTDChangeRule {

	/**
	 * Constructor
	 */
	public MaintenanceRefWithDurefRule() {
	}

	@Override
	public String getID() {
		return "v8-to-v9";
	}

	@Override
	public String getName() {
		return "maintenance-ref element with duref element";
	}

	@Override
	public String getLevel() {
		return "warning";
	}

	@Override
	public String getMessage() {
		return "taskref element removed and replaced by airlineproc-ref element in {ancestor-name} element "
				+ "({ancestor-attr-name}={ancestor-attr-value}) in file {file-name}";
	}

	@Override
	public String getQuery() {

		return "//maintenance-ref/duref";
	}

	@Override
	public PerformStatus apply(Object document) {
		PerformStatus status = PerformStatus.IGNORED;
		try {
			List<Node> nodeList = applyQueryOnDoc((Document) document, getQuery());
			
			for(Node duref : nodeList){
				Element airlineprocref = ((Document) document).createElement("airlineproc-ref");
				Node maintenanceref = duref.getParentNode();
				NodeList maintenancerefChilds = maintenanceref.getChildNodes();
				StringBuffer captionBuffer = new StringBuffer();
				
				// The loop index moves back after each removal, so the loop runs over a list that
				// shrinks as it goes.
				for(int i = 0; i < maintenancerefChilds.getLength(); i++){
					Node child = maintenancerefChilds.item(i);
					String nodeName = child.getNodeName();
					Node product = null;
					Node dmident = null;
					Node chapnbr = null;
					Node sectnbr = null;
					Node subjnbr = null;
					Node func = null;
					Node seq = null;
					
					if(nodeName.equals("taskref")){
						product = child.getAttributes().getNamedItem("product");
						dmident = child.getAttributes().getNamedItem("dm-ident");
						chapnbr = child.getAttributes().getNamedItem("chap-nbr");
						sectnbr = child.getAttributes().getNamedItem("sect-nbr");
						subjnbr = child.getAttributes().getNamedItem("subj-nbr");
						func = child.getAttributes().getNamedItem("func");
						seq = child.getAttributes().getNamedItem("seq");	
						
						// A taskref with dm-ident gives "Refer to P D,". One without it gives
						// "Refer to P c-s-u-f-q,", and then every one of chap-nbr, sect-nbr,
						// subj-nbr, func and seq must be present.
						if(dmident != null){
							captionBuffer.append("Refer to " + product.getTextContent()+ " "+ dmident.getTextContent() + ",");
						}else{
							captionBuffer.append("Refer to " + product.getTextContent() + " " + chapnbr.getTextContent() +"-" +sectnbr.getTextContent() +
									   "-" +subjnbr.getTextContent() + "-" +func.getTextContent() + "-" + seq.getTextContent() +","); 	
						}

						maintenanceref.removeChild(child);
						// the child list is live, so the next child now sits at index i
						i--;
					}

				}
				
				String captionValue = captionBuffer.toString();
				// With no taskref left (none, or all taken by an earlier duref of the same
				// maintenance-ref) there is nothing to replace.
				if(captionValue.isEmpty()){
					continue;
				}
				// This drops the trailing comma, so "Refer to A 1,Refer to B 2," becomes "Refer to
				// A 1,Refer to B 2".
				captionValue = captionValue.substring(0,captionValue.length()-1);
				airlineprocref.setAttribute("caption", captionValue);
	
				Element normalDispcond = getFirstAncestor("normal-dispcond", (Element)maintenanceref);
				// With no normal-dispcond ancestor, the airlineproc-ref goes first in the parent of
				// the maintenance-ref.
				if(normalDispcond == null){
					normalDispcond = (Element)maintenanceref.getParentNode();
				}
				normalDispcond.insertBefore(airlineprocref,normalDispcond.getFirstChild());
				recordNewContextElement(getFirstAncestorAttributeValue(airlineprocref));
				status = PerformStatus.PASSED;
			
			}
			
		} catch (Exception e) {
			this.getLogger().fatal(Messages.getMessage("DTDChangeRule.1", getQuery(), e.getLocalizedMessage()), e);
			status = PerformStatus.FAILED;
		}
		return status;
	}
	
	private void recordNewContextElement(final String ancestor) {
        getElementContextList().add(
                new RuleFailContext("special-ops-normal-dispcond", ancestor));
    }
}
