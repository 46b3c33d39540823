/*
 * A table cell editor that edits a slicing strategy through a combo box. Editing starts on a
 * double click, and the chosen item is returned as a String. The box is disabled at construction
 * when there is no master user or feature 28 is not enabled for that user.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.UserData;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

public class SlicingStrategyTableCellEditor
		extends DefaultCellEditor
		implements BasketCommonTableCellEditor {
	protected static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
	protected String[] options;

	public SlicingStrategyTableCellEditor() {
		super(new OrderSliceStrategyComboBox());

		// A double click is needed, so a single click only selects the cell.
		setClickCountToStart(2);

    OrderSliceStrategyComboBox orderSliceCB = ( OrderSliceStrategyComboBox ) getComponent();

    orderSliceCB.setBorder(emptyBorder);

    // check for slice strategy permission
    if (!isSlicingEnabled()) orderSliceCB.setEnabled(false);
	}

  // checks if slicing is enabled for this user
  protected boolean isSlicingEnabled() {
    boolean enabled = false;

    // The null check comes first so that a missing master user disables slicing instead of
    // throwing.
    if ((UserData.getMasterUser() != null) && UserData.getMasterUser().isFeatureEnabled(28)) {
      enabled = true;
    }

    return enabled;
  }

	public Object getCellEditorValue() {
		JComboBox comboBox = ( JComboBox ) getComponent();
		// The cast expects String items; any other item type throws ClassCastException.
		String selectedValue = ( String ) comboBox.getSelectedItem();
		return selectedValue;
	}

	public String[] getOptions() {
		return options;
	}

	/**
	 * Items are appended after any already in the box, so a second call adds them again; options
	 * must not be null.
	 */
	public void setOptions(String options[]) {
		this.options = options;

		JComboBox comboBox = ( JComboBox ) getComponent();
		for (int i = 0; i < options.length; i++) {
			comboBox.addItem(options[i]);
		}
	}

  // when a table is cleaned up this is called.
   public void cleanup(){
    OrderSliceStrategyComboBox orderSliceCB = ( OrderSliceStrategyComboBox ) getComponent();
    // Passes cleanup through to the strategy combo box.
    if(orderSliceCB != null)
      orderSliceCB.cleanup();
   }

}
