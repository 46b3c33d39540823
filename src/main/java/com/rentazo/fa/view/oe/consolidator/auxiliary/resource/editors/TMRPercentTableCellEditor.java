/*
 * Edits a double on a SingleOrderAction node as a percentage while storing a fraction, so a typed
 * 5 or 5% becomes 0.05. getTableCellEditorComponent records the node. A focus listener, added
 * once, captures the starting value and selects all the text. getCellEditorValue parses the field
 * text, writes the absolute fraction into the node's DoubleAttribute and returns that attribute.
 * isValueChanged compares that stored fraction with the value captured on focus.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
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
import javax.swing.text.JTextComponent;

public class TMRPercentTableCellEditor extends DefaultCellEditor {
	private SingleOrderAction selectedEntry = null;
	private final TMField incrementFieldID;
	/**
	 * Default-locale percent format; parsing "5%" yields 0.05.
	 */
	NumberFormat percentFormat;
	/**
	 * Fraction captured on focus, after getCellEditorValue has written the field text into the
	 * attribute.
	 */
	double startingValue = 0d;
	private boolean focusListenerAdded = false;

	public TMRPercentTableCellEditor(final String fieldID) {
		super(new NumberField());

		final NumberField field = (NumberField) super.getComponent();

		if (LAFSettings.isNimbusLookAndFeel()) {
			NSwingUtils.setMargin(field, new Insets(1, 1, 1, 1));
		}

		incrementFieldID = (TMField) FieldIDList.getFieldIDByStringID(fieldID, 7);

		setClickCountToStart(1);
		percentFormat = NumberFormat.getPercentInstance();
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
			final int row, final int column) {
		if (value instanceof SingleOrderActionValue) {

			final SingleOrderActionValue entryFormat = (SingleOrderActionValue) value;
			if (entryFormat != null) {
				selectedEntry = entryFormat.getNode();
			}
			final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// The field is reused across edits, so the listener is added only the first time.
			if (comp instanceof NumberField && !focusListenerAdded) {
				focusListenerAdded = true;
				final NumberField nField = (NumberField) comp;
				nField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(final FocusEvent e) {
						super.focusGained(e);
						final JTextComponent textComp = (JTextComponent) e.getSource();

						if (selectedEntry != null) {

							final DoubleAttribute valueAttribute = (DoubleAttribute) getCellEditorValue();
							if (valueAttribute instanceof DoubleAttribute) {
								startingValue = valueAttribute.getDouble();
							}
						} // end if
						// Deferred to a later event so the select-all runs after the current focus
						// handling is finished.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								textComp.selectAll();
							}
						});
					}

				});

			}
			return comp;

		}
		// Values that are not a SingleOrderActionValue get no editor component, and selectedEntry
		// keeps its earlier node.
		return null;

	}

	@Override
	public boolean shouldSelectCell(final EventObject anEvent) {
		return true;

	}

	private SymbolData getSymbolData(final SingleOrderAction node) {
		SymbolData symbolData = null;
		final PluginAttributes attributes = node.getAttributes();
		if (attributes != null) {
			final Object obj = attributes.get(65335);
			if (obj instanceof SymbolData) {
				symbolData = (SymbolData) obj;
			}
		}
		return symbolData;
	}

	public boolean isValueChanged() {

		final DoubleAttribute valueAttribute = (DoubleAttribute) getCellEditorValue();
		// Also stores the parsed field text before comparing; the comparison is exact, with no
		// tolerance.
		return Double.compare(startingValue, valueAttribute.getDouble()) != 0;
	}

	@Override
	public Object getCellEditorValue() {

		final Object superObject = super.getCellEditorValue();

		Attribute fieldValue = null;
		if (selectedEntry != null) {
			fieldValue = (Attribute) selectedEntry.getAttributes().get(incrementFieldID.getID());
			if (fieldValue instanceof DoubleAttribute) {

				final DoubleAttribute dattr = (DoubleAttribute) fieldValue;

				double value = 0d;

				if (superObject instanceof Number) {
					value = ((Number) superObject).doubleValue();
				} else if (superObject instanceof String) {
					try {
						String s = (String) superObject;
						// Appending % lets the percent parser accept a bare number, so "5" is
						// parsed as "5%". An empty string is left unchanged and throws below.
						if (s.length() > 0 && s.indexOf("%") == -1) {
							s += "%";
						}
						final Number num = percentFormat.parse(s);
						value = num.doubleValue();
						// True whenever this line is reached, since % was either appended or
						// already present, so the parsed fraction is scaled back to percent
						// points: 0.05 becomes 5.
						if (s.contains("%")) {
							value = value * 100;
						}

					} catch (final ParseException e) {
						// Multiplied by 100 so that the division below restores the stored
						// fraction unchanged.
						value = dattr.getDouble() * 100;
						Util.debug("reverting to value of " + value);
					}
				}

				// Converts percent points to a fraction, so 5 becomes 0.05; a Number from the
				// superclass skips the string path, so a Number 5 also becomes 0.05.
				value = value / 100;

				// negative percentages are stored as positive
				if (value < 0) {
					value *= -1;
				}
				// Written in place on every read of the editor value, including the reads made on
				// focus and by isValueChanged.
				dattr.setValue(value);
			}
		}

		return fieldValue;
	}

	public TMField getCBFieldID() {
		return incrementFieldID;
	}

}
