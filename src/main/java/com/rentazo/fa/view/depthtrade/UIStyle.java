/*
 * Lists four depth trader UI styles, each pairing a numeric system ID with a display name that
 * toString returns for display.
 */
package com.rentazo.fa.view.depthtrade;

public enum UIStyle {

	STYLE_1(1, "Style 1"), STYLE_2(2, "Style 2"), STYLE_3(3,"Style 3"), STYLE_4(4,"Style 4");

	private int systemId;
	private String displayName;

	private UIStyle(int id, String displayName) {
		this.systemId = id;
		this.displayName = displayName;
	}
	
	public int getSystemId() {
		return this.systemId;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	@Override
	public String toString() {
		return this.displayName;
	}
}
