package com.rentazo.fa.view.oe.acct.posrecon;

/**
 * This contains the expanded and section location of a position recon view panel. 
 *
 */
public class PosReconLocation {
	/**
	 * Immutable: both values are fixed at construction.
	 */
	private final boolean expanded;
	private final int sectionLocation;

	/**
	 * Constructs a PosReconLocation object
	 * @param expanded <code>true</code> if view is expanded, <code>false</code> if not expanded
	 * @param sectionLocation the section location
	 */
	public PosReconLocation(boolean expanded, int sectionLocation) {
		super();
		this.expanded = expanded;
		this.sectionLocation = sectionLocation;
	}

	/**
	 * @return <code>true</code> if view is expanded, <code>false</code> if not expanded
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * @return the section location
	 */
	public int getSectionLocation() {
		return sectionLocation;
	}

	@Override
	public String toString() {
		// For example, "expanded=true/3".
		return "expanded=" + expanded + "/" + sectionLocation;
	}
}
