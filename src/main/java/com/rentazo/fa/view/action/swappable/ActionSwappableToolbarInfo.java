/*
 * Identifies a toolbar by display name and uID. Equality and hashing use both fields, while
 * ordering and toString use only the display name, compared ignoring case. The uID prefix marks a
 * toolbar as system or default, and a null uID is neither.
 */
package com.rentazo.fa.view.action.swappable;

import java.util.Objects;

public class ActionSwappableToolbarInfo implements Comparable<ActionSwappableToolbarInfo> {
	private final String displayName;
	private final String uID;

	public ActionSwappableToolbarInfo(String displayName, String uID) {
		this.displayName = displayName;
		this.uID = uID;
	}

	public String getDisplayName() {
		return (displayName);
	}

	public String getUID() {
		return (uID);
	}

	/**
	 * The "rentazo." prefix matches the uID that ActionSwappableUtils.saveAsSystemToolbar builds.
	 */
	public boolean isSystemToolbar() {
		if (uID != null) {
			return (uID.startsWith("rentazo."));
		} else {
			return (false);
		}
	}

	/**
	 * Same pattern as isSystemToolbar, using the "default." prefix.
	 */
	public boolean isDefaultToolbar() {
		if (uID != null) {
			return (uID.startsWith("default."));
		} else {
			return (false);
		}
	}

	@Override
  public String toString() {
		return (displayName);
	}

	@Override
  public boolean equals(Object o) {
		if (o instanceof ActionSwappableToolbarInfo) {
			ActionSwappableToolbarInfo in = (ActionSwappableToolbarInfo) o;
			return (Objects.equals(displayName, in.getDisplayName()) && Objects.equals(uID, in.getUID()));
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, uID);
	}

	@Override
	public int compareTo(ActionSwappableToolbarInfo o) {
		if (o != null) {
			return this.toString().compareToIgnoreCase(o.toString());
		} else {
			return -1;
		}
	}

}
