/*
 * Restricts a Swing text document to numeric text within an inclusive min to max range. Every
 * insert and remove is routed into replace, which builds the text the edit would produce, checks
 * it with the subclass's parse, and only then applies the edit through the bypass. min and max
 * start at the subclass's absolute bounds, and the setters or the two-argument constructor can
 * only narrow them within those bounds.
 */
package com.rentazo.fa.view.common.ui;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public abstract class NNumberDocumentFilter extends DocumentFilter {

    protected double min = getAbsoluteMin().doubleValue();
	protected double max = getAbsoluteMax().doubleValue();
	protected NumberFormat numberFormat;

	public abstract Number getAbsoluteMax();
	public abstract Number getAbsoluteMin();

	public NNumberDocumentFilter() {}

	public NNumberDocumentFilter(Number min, Number max) {
		setMin(min);
		setMax(max);
	}

	public void setMax(Number max)
	{
		// A max above the absolute maximum is ignored and the previous max is kept; the new max is
		// not checked against min.
		double temp = max.doubleValue();
		if (temp <= getAbsoluteMax().doubleValue())
			this.max = temp;
	}

	public void setMin(Number min)
	{
		double temp = min.doubleValue();
		if (temp >= getAbsoluteMin().doubleValue())
			this.min = temp;
	}

	public abstract double parse(String s)
		throws NumberFormatException;

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string,
							 AttributeSet attr) throws BadLocationException {

		// Null inserts are dropped; anything else becomes a zero-length replace, so one check
		// covers inserts, removes and replaces.
		if (string == null) {
			return;
		}
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
		replace(fb, offset, length, "", null);
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException
	{
		Document doc = fb.getDocument();
		int currentLength = doc.getLength();
		String currentContent = doc.getText(0, currentLength);
		String before = currentContent.substring(0, offset);
		// Example: content "12", offset 1, length 0 and text "5" give before "1" and after "2", so
		// the proposed value is "152".
		String after = currentContent.substring(length + offset, currentLength);
		if (text == null)
			text = "";
		String proposedValue = before + text + after;
		try {
			// A lone "-" is accepted only when min is negative, so a sign can be typed before the
			// digits; empty text is always accepted so the field can be cleared.
			if(("-".equals(proposedValue) && min < 0) || "".equals(proposedValue)) {
				// ok, a lone negative sign or empty text
				fb.replace(offset, length, text, attrs);
			} else {
				double value = parse(proposedValue);
				// Bounds are inclusive. With a positive minimum, values from 0 up to it are kept as
				// partial input. Other out-of-range or unparseable text is dropped silently and
				// the document stays unchanged.
				if(value <= max && (value >= min || (min > 0 && value >= 0))) {
					fb.replace(offset, length, text, attrs);
				}
			}
		} catch (NumberFormatException nfe) {
			/* Do nothing. Invalid input */
		}
	}

	private boolean matchesNumberFormat(String proposedValue) {
		if(numberFormat == null) {
			return true;
		}
		try{
			System.out.println("your daddy is " + numberFormat.parse(proposedValue));
			return true;
		} catch(ParseException pe) {
			return false;
		}
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}
}
