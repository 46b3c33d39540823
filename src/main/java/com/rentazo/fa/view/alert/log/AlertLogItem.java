/*
 * Holds one alert log cell: the id of its source field, its value, an optional tooltip and a
 * header flag; toString gives the value's text, or an empty string when the value is null.
 */
package com.rentazo.fa.view.alert.log;

public class AlertLogItem {

	private String tooltip = null;
	private boolean isHeader = false;
	private final String fieldId;
	private Object value;

	public AlertLogItem(final String fid, final Object value) {
		this.fieldId = fid;
		this.value = value;

	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		if (value != null) {
			return value.toString();
		} else {
			return "";
				}
			}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(final String tooltip) {
		this.tooltip = tooltip;
	}

	public void setHeader(final boolean b) {
		isHeader = b;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public String getField() {
		return fieldId;
	}
}
