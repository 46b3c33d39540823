/*
 * Holds the settings of one automatic line drawn for a symbol field: the field, the data type
 * label it applies to, a minute count, whether its value is shown, and its dash style and color,
 * which AutomaticFieldLineHelper reads from and writes to user settings.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.FieldID;

import java.awt.Color;

public class AutomaticFieldLine {

	public enum LineStyle {DOTTED, SOLID}

	private FieldID	symbolField;
	private String	dataType;
	private int		numMinutes;
	private boolean	showValue;
	private LineStyle	linePattern;
	private Color		lineColor;

	public FieldID getSymbolField() {
		return symbolField;
	}
	public void setSymbolField(FieldID symbolField) {
		this.symbolField = symbolField;
	}
	/**
	 * Returns 0 when no field is set, the same value the settings loader treats as an entry
	 * without a field.
	 */
	public int getFieldID() {
		int retval = 0;

		if (symbolField != null)
			retval = symbolField.getID();

		return retval;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public int getNumMinutes() {
		return numMinutes;
	}
	public void setNumMinutes(int numMinutes) {
		this.numMinutes = numMinutes;
	}
	public boolean getShowValue() {
		return showValue;
	}
	public void setShowValue(boolean showValue2) {
		this.showValue = showValue2;
	}
	public LineStyle getLinePattern() {
		return linePattern;
	}
	public void setLinePattern(LineStyle linePattern) {
		this.linePattern = linePattern;
	}
	public Color getLineColor() {
		return lineColor;
	}
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
}
