/*
 * Holds string constants for XML attribute names, plus a few attribute values such as colours,
 * booleans and none, for the manual-processing code. Manual reads MANUAL from the product file's
 * root element, and XMLFile reads PATH and CHG from each rev element.
 */
package com.briviza.dtdtoolbox.dtdchange.manual;

/**
 *	A class to contain all constant for DM Attribute names.
 */

public class Attribute
{
	/**
	 *  Attribute constants
	 */
	public static final String FORMAT = "format";
	public static final String BULLTYPE = "bulltype";
	/**
	 * From here on, several constants are attribute values rather than names; their case, such as
	 * the capitals in Dark-Gray, is part of the value.
	 */
	public static final String NONE = "none";
	public static final String BOLD = "bold";
	public static final String UNDERLINE = "underline";
	public static final String NNP = "nnp";
	public static final String ALP = "alp";
	public static final String AUP = "aup";
	public static final String DARK_GRAY = "Dark-Gray";
	public static final String LIGHT_GRAY = "Light-Gray";
	public static final String MEDIUM_GRAY = "Medium-Gray";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String WHITE = "White";
	public static final String BLACK = "Black";
	public static final String PAGE = "page";
	public static final String M_PAGE = "m-page";
	public static final String SM_PAGE = "sm-page";
	public static final String TECH_LABEL = "tech-label";
	public static final String POF = "pof";
	public static final String COLOR = "color";
	public static final String BGCOLOR = "bgcolor";
	public static final String AS_REQUIRED_BY_REGULATION = "as-required-by-regulation";
	public static final String DOC_USAGE = "doc-usage";
	public static final String LID = "lid";
	/**
	 * loadManual reads this from the product file's document element; the manual name stays null
	 * if no product file was found.
	 */
	public static final String MANUAL = "manual";
	public static final String CODE = "code";
	public static final String REF = "ref";
	public static final String FUNC_CODE = "func-code";
	public static final String INVTITLE = "invtitle";
	public static final String CAPTION = "caption";
	public static final String TASKREF = "taskref";
	public static final String DM_IDENT = "dm-ident";
	public static final String CHAP_NBR = "chap-nbr";
	public static final String SECT_NBR = "sect-nbr";
	public static final String SUBJ_NBR = "subj-nbr";
	public static final String FUNC = "func";
	public static final String SEQ = "seq";
	public static final String RECTIFICATION_INTERVAL = "rectification-interval";
	public static final String IMPACTEDMILOPS_LABEL = "impactedmilops-label";
	public static final String HL_ID = "hl-id";
	public static final String TYPE = "type";
	public static final String IDTO = "idto";
	public static final String IDFROM = "idfrom";
	public static final String ROLE = "role";
	public static final String PRODUCT = "product";
	public static final String PS_PATH = "ps-path";
	public static final String PATH = "path";
	/**
	 * Copied onto the node found by PATH as user data under currentRevisionValue.
	 */
	public static final String CHG = "chg";
}
