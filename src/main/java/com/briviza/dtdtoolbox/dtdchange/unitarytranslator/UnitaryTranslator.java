package com.briviza.dtdtoolbox.dtdchange.unitarytranslator;

import com.briviza.dtdtoolbox.dtdchange.version.Version;

/**
 * This class Serves as data container for a unitary translator. A unitary translator is defined by :<br>
 * - a source DTD version, <br>
 * - a target DTD version,<br>
 * - a classpath pointing to a concrete implementation<br>
 * - a detection mode<br>
 * - a type<br>
 * 
 */
public class UnitaryTranslator {

	/**
	 * Plain data holder with no checks. Every field may stay null.
	 */
	private String type;
	private String classpath;
	private Version source;
	private Version target;
	private String mode;

	public void setClasspath(String pClasspath) {
		classpath = pClasspath;

	}

	public void setMode(String pMode) {
		mode = pMode;

	}

	public void setSource(Version pSource) {
		source = pSource;
	}

	public void setTarget(Version pTarget) {
		target = pTarget;

	}

	public void setType(String pType) {
		type = pType;

	}

	public String getClasspath() {
		return classpath;
	}

	public String getMode() {
		return mode;
	}

	public Version getSource() {
		return source;
	}

	public Version getTarget() {
		return target;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		// source and target must be set before this is called, or toString throws a
		// NullPointerException. The type may be null and then prints as "null".
		return "Unitary translation of type " + type + " from version " + source.toString() + " to version " + target.toString();
	}
}
