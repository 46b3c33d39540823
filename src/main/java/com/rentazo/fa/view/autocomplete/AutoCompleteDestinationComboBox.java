/*
 * A destination combo box that allows the editor to be left empty: losing focus with blank text
 * clears the selection to -1 and fires an action event. The selected index is read straight from
 * currentIndex, so -1 gives null without a list lookup.
 */
package com.rentazo.fa.view.autocomplete;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OEFieldDestination;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Comparator;
import java.util.Vector;

public class AutoCompleteDestinationComboBox extends AutoCompleteComboBox {
	public AutoCompleteDestinationComboBox(Vector<OEFieldDestination> vector, Comparator<Object> caseInsensitiveOrder) {
		super(vector, caseInsensitiveOrder);
		actf.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {

				if (Strings.isNullOrEmpty(actf.getText())){
					setSelectedIndex(-1);
					fireActionEvent();
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
				if ( actf != null && ! Strings.isNullOrEmpty(actf.getText())){
					return;
				}
			}
		});
	}

	@Override
	public Object getSelectedItem() {
		if (currentIndex == -1) {
			return null;
		}

		return super.getSelectedItem();
	}

	@Override
	public int getSelectedIndex() {
		return currentIndex;
	}
}
