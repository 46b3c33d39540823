package com.rentazo.fa.data.oe.algo.extrainfo;

import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;

/**
 * The value of one ExtraInfo parameter of a strategy: the parameter's definition (its entry), the
 * value sent with the order, and the name and value as the view last showed them.
 */
public class ParameterValueExtraInfo implements Cloneable {
	private OEDestinationExtraInfoEntry entry;
	private String entryValue = null;
	private String displayName = null;
	private String displayValue = null;

	public ParameterValueExtraInfo(OEDestinationExtraInfoEntry entry) {
		this.entry = entry;
	}

	public OEDestinationExtraInfoEntry getEntry() {
		return entry;
	}

	public String getEntryValue() {
		return entryValue;
	}

	public void setEntryValue(String entryValue) {
		this.entryValue = entryValue;
	}

	/**
	 * The name the view showed, or else the entry's title.
	 */
	public String getDisplayName() {
		String name = displayName;
		if ((name == null) && (entry != null)) {
			name = entry.getTitle();
		}
		return name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The value as the view showed it, or else the value itself.
	 */
	public String getDisplayValue() {
		return (displayValue != null) ? displayValue : entryValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public boolean isRequired() {
		return (entry != null) && entry.isRequired();
	}

	public void dispose() {
		entry = null;
		entryValue = null;
		displayName = null;
		displayValue = null;
	}

	/**
	 * The copy shares the entry definition and has its own values.
	 */
	@Override
	public Object clone() {
		ParameterValueExtraInfo copy = null;
		try {
			copy = (ParameterValueExtraInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	@Override
	public String toString() {
		return getDisplayName() + "=" + entryValue;
	}
}
