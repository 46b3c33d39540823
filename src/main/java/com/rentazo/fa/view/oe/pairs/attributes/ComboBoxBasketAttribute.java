/*
 * Shows a Swing combo box as a basket attribute whose value is the selected item. The constructor
 * stores the first choice quietly, installs the box, and passes later user selections to the
 * superclass setValue. setValue and setValueQuietly both go through select and then store what the
 * box actually selected. The isSettingQuietly flag keeps the listener from passing the same change
 * on a second time. Once OE values are given, a default transformer maps between the UI and OE
 * arrays by position and toString text.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ComboBoxBasketAttribute extends PairsBasketAttribute {
	protected JComboBox comboBox;
	private Object[] uiValues;
	private Object[] oeValues;
	
	/**
	 * values must hold at least one item, because values[0] is read below.
	 */
	public ComboBoxBasketAttribute(Integer ticketId, String name, Object[] values) {
		super(ticketId, name);
		
		uiValues = values;
		comboBox = new JComboBox(values);
		comboBox.setMaximumRowCount(20);
		comboBox.setName("pairs.basket.attr.combobox." + name.toLowerCase().replace(" ", ""));

		// The listener is not yet attached, so only this direct superclass call records the
		// starting value.
		super.setValueQuietly(values[0]);
		
		setComponent(comboBox);

		comboBox.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Selection changes made inside setValue or setValueQuietly are not passed
						// on as a separate normal setValue.
						if (!isSettingQuietly) superSetValue(comboBox.getSelectedItem());
					}
				}
				);
	}

	private void superSetValue(Object value) {
	    super.setValue(value);
    }

	private boolean isSettingQuietly = false;

	@Override
	public void setValue(Object value) {
		isSettingQuietly = true;
		select(value);
		isSettingQuietly = false;
		// Stores the box's selection rather than value, so on the default non-editable box a value
		// missing from the list leaves nothing selected and null is stored.
		super.setValue(comboBox.getSelectedItem());
	}
	
	@Override
	public void setValueQuietly(Object value) {
		isSettingQuietly = true;
		select(value);
		super.setValueQuietly(comboBox.getSelectedItem());
		isSettingQuietly = false;
	}

	@Override
	public PairsAttribute defaultValue(Object defaultValue) {
		setValue(defaultValue);
		return this;
	}

	public Object[] getUiValues() {
		return uiValues;
	}

	public void setUiValues(Object[] uiValues) {
		this.uiValues = uiValues;
	}

	public Object[] getOeValues() {
		return oeValues;
	}

	public void setOeValues(Object[] oeValues) {
		this.oeValues = oeValues;
		// The default transformer is added only when no transformer is set, so one added earlier
		// is kept.
		if (getValueTransformer() == null) addValueTransformer(new DefautComboBoxValueTransformer());
	}

	private void select(Object value) {
		// Strings are matched against non-string items by toString, so "5" selects an Integer 5;
		// if no item matches, the current selection stays as it was.
		if (value instanceof String && !(uiValues[0] instanceof String)) {
			for (int i = 0; i < comboBox.getItemCount(); i++) {
				if (((String) value).equals(comboBox.getItemAt(i).toString())) {
					comboBox.setSelectedIndex(i);
					return;
				}
			}
		} else {
			comboBox.setSelectedIndex(-1);
			comboBox.setSelectedItem(value);
		}
	}

	class DefautComboBoxValueTransformer extends PairsValueTransformer {
		@Override
		public Object getOEValue(Object attrValue) {
			if (attrValue == null) return null;
			
			for (int i = 0; i < uiValues.length; i++) {
				// Maps by position: UI {"Buy","Sell"} with OE {"B","S"} turns "Sell" into "S";
				// text with no match, or with no OE entry at that index, is returned unchanged.
				if (uiValues[i].toString().compareTo(attrValue.toString()) == 0 && oeValues.length > i) {
					return oeValues[i];
				}
			}
			
			return attrValue;
		}
	
		@Override
		public Object getAttributeValue(Object oeValue) {
			for (int i = 0; i < oeValues.length; i++) {
				if (oeValues[i].toString().compareTo(oeValue.toString()) == 0 && uiValues.length > i) {
					return uiValues[i];
				}
			}
			
			return oeValue;
		}
	}	
}
