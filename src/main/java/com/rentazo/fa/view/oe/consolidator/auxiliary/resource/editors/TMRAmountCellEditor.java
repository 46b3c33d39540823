/*
 * Edits a double amount on a SingleOrderAction node through a number text field that starts
 * editing on a single click. getCellEditorValue does more than read: it parses the field text with
 * the default-locale number format, stores the absolute value into the node's DoubleAttribute and
 * returns that attribute. A focus listener records the value when the field gains focus, so
 * isValueChanged can compare against it later. The field's document turns a trailing k or m into
 * thousands or millions as it is typed.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class TMRAmountCellEditor extends DefaultCellEditor {
	private SingleOrderAction selectedEntry = null;
	private final TMField tmField;
	private final NumberFormat numberFormat;
	/**
	 * Value captured on focus; isValueChanged compares against it.
	 */
	private double startingValue = 0d;
	/**
	 * Row from the most recent getTableCellEditorComponent call, returned by getRowIndex.
	 */
	private int rowIndex = 0;
	/**
	 * DefaultCellEditor reuses one field, so this flag keeps the focus listener from being added
	 * again on each edit.
	 */
	private boolean focusListenerAdded = false;

	public TMRAmountCellEditor(final String fieldID) {
		super(new MyNumberField());
		final NumberField field = (NumberField) super.getComponent();

		if (LAFSettings.isNimbusLookAndFeel()) {
			NSwingUtils.setMargin(field, new Insets(1, 1, 1, 1));
		}

		tmField = (TMField) FieldIDList.getFieldIDByStringID(fieldID, 7);

		// One click starts editing, instead of the two clicks DefaultCellEditor requires for a
		// text field.
		setClickCountToStart(1);
		numberFormat = NumberFormat.getNumberInstance();
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
			final int row, final int column) {

		Component retval = null;
		rowIndex = row;
		if (value instanceof SingleOrderActionValue) {

			final SingleOrderActionValue entryFormat = (SingleOrderActionValue) value;
			// When the value is not a SingleOrderActionValue, the method returns null and
			// selectedEntry keeps the node from the previous edit.
			selectedEntry = entryFormat.getNode();

			retval = super.getTableCellEditorComponent(table, value, isSelected, row, column);

			if (retval instanceof NumberField && !focusListenerAdded) {
				focusListenerAdded = true;

				final NumberField nField = (NumberField) retval;

				nField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(final FocusEvent e) {
						super.focusGained(e);

						final JTextComponent textComp = (JTextComponent) e.getSource();

						if (selectedEntry != null) {

							// This call also writes the field's parsed text into the attribute, so
							// startingValue is the stored value after that write.
							final DoubleAttribute valueAttribute = (DoubleAttribute) getCellEditorValue();
							if (valueAttribute instanceof DoubleAttribute) {
								startingValue = valueAttribute.getDouble();
							}
						} // end if

						// force selecting value after the message gets posted
						SwingUtilities.invokeLater(() -> textComp.selectAll());
					}

				});

			}

		} // end if
		return retval;
	}

	@Override
	public boolean shouldSelectCell(final EventObject anEvent) {
		return true;
	}

	public boolean isValueChanged() {

		final DoubleAttribute valueAttribute = (DoubleAttribute) getCellEditorValue();
		// Calling getCellEditorValue here also stores the parsed text; Double.compare is exact,
		// with no tolerance.
		return Double.compare(startingValue, valueAttribute.getDouble()) != 0;
	}

	@Override
	public Object getCellEditorValue() {

		final Object superObject = super.getCellEditorValue();

		Attribute fieldValue = null;
		if (selectedEntry != null) {
			fieldValue = (Attribute) selectedEntry.getAttributes().get(tmField.getID());
			if (fieldValue instanceof DoubleAttribute) {

				final DoubleAttribute dattr = (DoubleAttribute) fieldValue;

				double value = 0d;

				if (superObject instanceof Number) {
					value = ((Number) superObject).doubleValue();
				} else if (superObject instanceof String) {
					try {
						// NumberFormat parses the longest valid leading part, so with an English
						// default locale "1,234.5x" gives 1234.5. Text with no leading number,
						// such as an empty string, throws and falls back to the stored value.
						final Number num = numberFormat.parse((String) superObject);
						value = num.doubleValue();
					} catch (final ParseException ex) {
						value = dattr.getDouble();
						Util.debug("reverting to value of " + value);
					}
				}
				// negative amounts are stored as positive
				if (value < 0) {
					value *= -1;
				}
				// The attribute changes in place even when the caller only wants to read the
				// value.
				dattr.setValue(value);
			}
		}

		return fieldValue;
	}

	public TMField getCBFieldID() {
		return tmField;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	private static class MyNumberField extends NumberField {

		public MyNumberField() {
			super();
			setDocument(new PlainDocument() {

				@Override
				public void replace(int offset, int length, String text, final AttributeSet attrSet)
						throws BadLocationException {

					// Fires only for a plain insertion (nothing selected, length 0) of a single k
					// or m after existing text; the same letter typed at the start or over a
					// selection is inserted normally.
					final boolean doSomething = (((text != null) && !text.isEmpty()) && (length == 0)) && (offset > 0)
							&& (offset == getLength())
							&& (text.equalsIgnoreCase("M") || text.equalsIgnoreCase("K"));
					if (doSomething) {
						try {
							final String current = super.getText(0, getLength());
							double dval = Double.parseDouble(current);
							// Example: text 2.5 followed by M parses as 2.5, is multiplied by 1E6,
							// and the whole content is replaced with 2500000.0.
							dval *= text.equalsIgnoreCase("M") ? 1E6 : 1E3;
							text = String.valueOf(dval);
							offset = 0;
							length = getLength();
						} catch (final NumberFormatException ex) {
							// If the existing text is not a number, the trace is printed and the
							// letter is inserted as typed.
							ex.printStackTrace();
						}
					}
					super.replace(offset, length, text, attrSet);
				}
			});
		}
	}

}
