/*
 * Edits boolean basket cells with a centred check box that starts editing on a single click and
 * returns a Boolean. The inner delegate turns the incoming cell value into the check state. Each
 * cell is then recoloured from the model's colour key, the same way the matching renderer does it.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.basket.BooleanOEBAD;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanBasketTableCellEditor extends DefaultCellEditor {

	/**
	 * Constructor for blotter boolean cell editor
	 */
	public BooleanBasketTableCellEditor() {
		super(new JCheckBox());
		// Replaces the delegate built by the superclass, so setValue understands basket attribute
		// values as well as Boolean.
		delegate = new BooleanDelegate();
		JCheckBox theCheckBox = (JCheckBox) getComponent();
		theCheckBox.setBackground(Color.white);
		theCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		setClickCountToStart(1);
	} // end of constructor

	public Object getCellEditorValue() {
		JCheckBox theCheckBox = (JCheckBox) getComponent();
		boolean isSelected = theCheckBox.isSelected();
		return Boolean.valueOf(isSelected);
	} // end of getCellEditorValue

	public Component getTableCellEditorComponent(JTable table, Object inValue, boolean inIsSelected, int row, int column) {

		// The superclass passes inValue to the delegate's setValue, which sets the check state
		// before the colours are applied.
		Component theComponent = super.getTableCellEditorComponent(table, inValue, inIsSelected, row, column);

		BasketTableModel blotterModel = (BasketTableModel) table.getModel();
		Color bgColor = null;
		Color fgColor = null;

		String colorKeyString = blotterModel.getColorKeyStringAt(row, column);

		if ((colorKeyString != null) && (colorKeyString.length() > 0)) {
			bgColor = OEColorDefaults.getColor(colorKeyString);
			// The foreground key is the background key plus ".foreground", so key K reads
			// K.foreground.
			fgColor = OEColorDefaults.getColor(colorKeyString + "." + "foreground");
		}
		// White and black are used only when no background is found; a found background with no
		// foreground still sets a null foreground.
		if (bgColor == null) {
			bgColor = Color.white;
			fgColor = Color.black;
		}
		theComponent.setBackground(bgColor);
		theComponent.setForeground(fgColor);

		return theComponent;
	} // end of getTableCellEditorComponent

	protected class BooleanDelegate extends EditorDelegate {

		protected BooleanDelegate() {
		}

		/**
		 * Sets the value of this cell.
		 * 
		 * @param value The new value of this cell
		 */
		public void setValue(Object value) {
			JCheckBox theCheckBox = (JCheckBox) getComponent();
			boolean isSelected = false;

			if (value instanceof Boolean) {
				Boolean boolean1 = (Boolean) value;
				isSelected = boolean1.booleanValue();
			} else if (value instanceof String) {
				// Only the exact lowercase string "true" checks the box; null and any other type
				// leave it unchecked.
				isSelected = value.equals("true");
			} else if (value instanceof BooleanOEBAD) {
				isSelected = ((BooleanOEBAD) value).getBooleanValue();
			}

			theCheckBox.setSelected(isSelected);
		}

		/**
		 * Returns the value of this cell.
		 * 
		 * @return the value of this cell
		 */
		public Object getCellEditorValue() {
			JCheckBox theCheckBox = (JCheckBox) getComponent();
			return theCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;

		}
	} // end of BooleanBasketTableCellEditor.BooleanDelegate class
} // end of BooleanBasketTableCellEditor class
