/*
 * Ties a JCheckBox to a basket attribute whose value is one of two option strings: option 0 means
 * checked, option 1 unchecked. A click stores the matching option through the parent setValue,
 * while setValue and setValueQuietly first set the checkbox from the incoming value and then store
 * it.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckBoxBasketAttribute extends PairsBasketAttribute {
	JCheckBox checkBox;
	String[] oeValues;
	
	public CheckBoxBasketAttribute(Integer ticketId, String name, String[] options) {
		super(ticketId, name);
		// Exactly two options are needed, one per checkbox state.
		if (options.length != 2) {
			throw new IllegalArgumentException("CheckBoxBasketAttribute options must have two and only two items.");
		}
		oeValues = options;
		checkBox = new JCheckBox(name);
		checkBox.setName("pairs.basket.attr.checkbox." + name.toLowerCase().replace(" ", ""));
		setComponent(checkBox);
		checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
				int idx = 1;
				if (((JCheckBox)evt.getSource()).isSelected()) {
					idx = 0;
				}
                superSetValue(idx); // update PairsAttribute value with this value
            }
        });
	}
	
	// calls super's setValue
	private void superSetValue(int idx) {
        // Goes to the parent setter directly, skipping select, because after a click the box
        // already shows the state.
        super.setValue(oeValues[idx]);
	}
	
	// call super's setValue
	@Override
	public void setValue(Object value) {
		select(value);
		super.setValue(value);
		
	}

	public boolean isSelected() {
		return checkBox.isSelected();
	}
	
	@Override
	public void setValueQuietly(Object value) {
		select(value);
		super.setValueQuietly(value);
	}
	
	private void select(Object value) {
		if (value == null) {
			// A null value checks the box only when option 0 is itself null.
			checkBox.setSelected(oeValues[0] == null ? true : false);
		} else {
			checkBox.setSelected(value.toString().equals(oeValues[0]));
		}
	}
	
	public void setSelected(boolean b) {
		if ((b && !checkBox.isSelected()) ||
			(!b && checkBox.isSelected())) {
			checkBox.setSelected(b);
		}
		setValueQuietly(b ? oeValues[0] : oeValues[1]);
	}
}
