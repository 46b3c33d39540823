/*
 * Combo box cell editor for reference IDs. It turns a cell value into the display string shown in
 * the combo, and turns the chosen combo item back into an upper-case string.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;

public class AuxUserRefEditor extends NJComboBoxAbstractCellEditor
{

	public AuxUserRefEditor ()
	{
		super(new RefIDComboBox());
	}


	public AuxUserRefEditor (RefIDComboBox refStringComboBox)
	{
		super(refStringComboBox);
	}


	@Override
	protected Object transformValueToComboItem(Object value)
	{
        String refId;
		if (value instanceof SingleOrderActionValue)
        {
            // For order action cells, the combo gets the calculator's display string rather than
            // the cell object's text.
            refId =  ((SingleOrderActionValue) value).getCalculatorValue().getDisplayString() ;

        }
        else
        {
            refId = value.toString();
        }
        return refId;
	}


	@Override
	protected Object transformComboItemToValue(Object value)
	{
		if (value == null)
		{
			return null;
		}


		// Example: a chosen item "ab12" is returned as "AB12"; a null item stays null.
		return value.toString().toUpperCase();
	}

    public void refreshEditable() {
        // Only a RefIDComboBox is refreshed; any other editor component is left alone.
        if (editor instanceof RefIDComboBox)  {
            ((RefIDComboBox)editor).refreshEditable();
        }

    }

}
