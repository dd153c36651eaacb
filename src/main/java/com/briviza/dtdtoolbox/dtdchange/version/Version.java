/*
 * Holds a two-part version number, main then intermediate, built from two ints or a dotted string.
 * Versions are ordered, compared and hashed by those two numbers only; the comment takes no part.
 */
package com.briviza.dtdtoolbox.dtdchange.version;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represent a version (Main and Intermediate)
 *
 */

public class Version implements Comparable<Version>, Serializable {

	private static final long serialVersionUID = 6869717189664454473L;
	private int mMainVersion = -1;
	private int mIntermediateVersion = -1;
	private String mComment;
	
	public Version(int pMainVersion, int pIntermediateVersion) {
		// Numbers above 99 become -1, so new Version(3, 100) gives 3 and -1; negative input is
		// kept as given.
		mMainVersion = pMainVersion <= 99 ? pMainVersion : -1;
		mIntermediateVersion = pIntermediateVersion <= 99 ? pIntermediateVersion : -1;
	}
	
	public Version(String value) {
		String[] values = value.split("\\.");
		// Only exactly two dot-separated parts set the numbers: "3.12" gives 3 and 12, while "3"
		// or "3.1.2" leave both at -1; a non-numeric part makes parseInt throw.
		if (values.length==2) {
			mMainVersion =  Integer.parseInt(values[0]); 
			mIntermediateVersion =  Integer.parseInt(values[1]); 
		}
	}
	
	
	@Override
	public int compareTo(Version o) {
		// The main number decides first and the intermediate only breaks ties, so 2.9 sorts before
		// 3.0.
		return this == o ? 0 : new CompareToBuilder( )
		.append(this.mMainVersion, o.mMainVersion)
		.append(this.mIntermediateVersion, o.mIntermediateVersion)
		.toComparison( );
	}

	@Override
	public boolean equals(final Object obj) {		
	    if (obj == this) {
	    	return true;
	    }
	    if (obj == null ) {
	    	return false;
	    }
	    if ( !(obj instanceof Version)) {
	    	return false;
	    }
		Version other = (Version) obj;
		return new EqualsBuilder( )
		.append(this.mMainVersion, other.mMainVersion)
		.append(this.mIntermediateVersion, other.mIntermediateVersion)
		.isEquals( );
	}

	public String getComment() {
		return mComment;
	}

	public int getIntermediateVersionNumber() {
		return mIntermediateVersion;
	}
	
	public String getLabel() {
		return String.format("%d.%d",mMainVersion,mIntermediateVersion);	
	}

	public int getMainVersionNumber() {
		return mMainVersion;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(  )
	    .append(mMainVersion)
	    .append(mIntermediateVersion)
	    .toHashCode( );
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Version 99.99 prints as an empty string, unlike getLabel, which always formats both
		// numbers.
		if ((mMainVersion!=99) || (mIntermediateVersion!=99)) {
			buffer = buffer.append(String.format("%d.%d",mMainVersion,mIntermediateVersion));
		}
		
		return buffer.toString();
	}
}
