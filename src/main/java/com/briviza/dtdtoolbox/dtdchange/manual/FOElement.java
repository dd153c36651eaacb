/*
 * Holds string constants for XML element names in the manual's data modules and metadata. XMLFile
 * uses REV and the three revision-group names to map each revision record onto the node it
 * revises; the rest carry no logic here.
 */
package com.briviza.dtdtoolbox.dtdchange.manual;

/**
 *	A class to contain all constant for DM element names.
 */

public class FOElement
{
	/**
	 *  Element constants
	 */
	public static final String PARA = "para";
	public static final String EMPH = "emph";
	public static final String TITLE = "title";
	public static final String ITEM = "item";
	public static final String NUMLIST = "numlist";
	public static final String UNLIST = "unlist";
	public static final String FLIGHT_PHASE_INHIB = "flight-phase-inhib";
	public static final String FLIGHT_PHASE = "flight-phase";
	public static final String MALFUNCTIONITEM = "malfunctionitem";
	public static final String MALFUNCTIONBODY = "malfunctionbody";
	public static final String MALFUNCTIONASSESSMENT = "malfunctionassessment";
	public static final String FAILUREITEM = "failureitem";
	public static final String FAILUREBODY = "failurebody";
	public static final String FAILUREASSESSMENT = "failureassessment";
	public static final String RECTIFICATION_INTERVAL = "rectification-interval";
	public static final String PRODUCTMDATA = "productmdata";
	/**
	 * Unlike its neighbours, this value is mixed case; DOM lookups such as getElementsByTagName
	 * match names case-sensitively, so it must stay exactly as written.
	 */
	public static final String SOFTWAREINTERFACES = "softwareInterfaces";
	public static final String DUMDATA = "dumdata";
	public static final String COMMENT = "comment";
	public static final String ASSESSMENT = "assessment";
	public static final String PRODUCT = "product";
	public static final String DUREF = "duref";
	public static final String MOREINFOPAGE = "moreinfopage";
	public static final String INFOBODY = "infobody";
	public static final String MOREINFO = "moreinfo";
	public static final String WARNINGPROC = "warningproc";
	public static final String CAUTIONPROC = "cautionproc";
	public static final String NOTEPROC = "noteproc";
	public static final String PERFBODY = "perfbody";
	public static final String AIRLINEPROC_REF = "airlineproc-ref";
	public static final String FTNOTE = "ftnote";
	public static final String IMPACTEDMILOPS = "impactedmilops";
	public static final String INTRO = "intro";
	public static final String CONSEQUENCE = "consequence";
	public static final String LINKTEXT = "linktext";
	public static final String FAULT_SYMPTOM = "fault-symptom";
	public static final String ROW_HEADER = "row-header";
	public static final String SYMBOL = "symbol";
	public static final String SPECIAL_OPS = "special-ops";
	public static final String REASON_FOR_ISSUE = "reason-for-issue";
	public static final String EX_CONS_COND = "ex-cons-cond";
	public static final String CONS_COND = "cons-cond";
	public static final String DISPATCHITEMREF = "dispatchitemref";
	/**
	 * addUserData compares a rev's grandparent name to these case-insensitively: effect-revisions
	 * and mdata-revisions resolve the path in the MU, content-revisions in the associated DM, and
	 * any other name leaves the rev unmatched with only a debug log.
	 */
	public static final String EFFECT_REVISIONS = "effect-revisions";
	public static final String MDATA_REVISIONS = "mdata-revisions";
	public static final String CONTENT_REVISIONS = "content-revisions";
	/**
	 * rev elements are gathered from the normalized MU and walked last to first; each match stores
	 * the revised node, plus an attribute's owner element, as user data on the rev.
	 */
	public static final String REV = "rev";
	public static final String DU_SOL = "du-sol";
}
