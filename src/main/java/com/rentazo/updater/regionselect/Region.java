package com.rentazo.updater.regionselect;

/**
 * The regions a user can connect through. The display text is shown in the confirm dialog and,
 * upper-cased, names the constant again; the ref is the value the startup file's "region" key
 * holds.
 */
public enum Region {
	AMERICAS("Americas", "americas"),
	EMEA("EMEA", "emea"),
	ASIAPAC("AsiaPac", "asiapac");

	private final String display;
	private final String ref;

	Region(String display, String ref) {
		this.display = display;
		this.ref = ref;
	}

	public String getDisplay() {
		return display;
	}

	public String getRef() {
		return ref;
	}
}
