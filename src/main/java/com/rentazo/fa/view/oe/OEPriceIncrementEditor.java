/*
 * Spinner editor for price increments with a cyan text field, where a zero value shows the order
 * entry name instead of a number.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.PriceIncrementEditor;

import java.awt.Color;
import java.text.ParseException;

import javax.swing.JSpinner;

public class OEPriceIncrementEditor extends PriceIncrementEditor
{
	private static final long serialVersionUID = 7366554378090958398L;
	private String            oeName;

	public OEPriceIncrementEditor(String orderEntryName)
	{
		super();
		setOrderEntryName(orderEntryName);
		// The name is stored before the local editor is installed.
		initModel();
		getFormattedTextField().setBackground(Color.CYAN);
	}

	public void setOrderEntryName(String name)
	{
		oeName = name;
	}

	public String getOrderEntryName()
	{

		if (oeName != null)
		{
			return oeName;
		}
		// Without a stored name, the superclass text is used.
		return super.getText();
	}

	private class LocalNumberEditor extends JSpinner.NumberEditor
	{

		private static final long serialVersionUID = 8243675528189059600L;

		public LocalNumberEditor(JSpinner spinner, String decimalFormatPattern)
		{

			super(spinner, decimalFormatPattern);

		}
		

		// A zero value shows the order entry name instead of a number
		@Override
		public void commitEdit() throws ParseException
		{			
			
			// getDouble belongs to the outer editor; on zero, super.commitEdit is skipped and the
			// typed text is replaced by the name instead of being parsed.
			if (getDouble() == 0)
			{
				
				getFormattedTextField().setText(getOrderEntryName());				
			}
			else
			{
				
				super.commitEdit();
			}
		}
	}

	@Override
	protected void initModel()
	{
		// Grouped, with two to four decimals: 1234.5 shows as 1,234.50.
		NumberEditor localNumberEditor = new LocalNumberEditor(this, "#,###.00##"); //$NON-NLS-1$
		setEditor(localNumberEditor);
		
	}
}
