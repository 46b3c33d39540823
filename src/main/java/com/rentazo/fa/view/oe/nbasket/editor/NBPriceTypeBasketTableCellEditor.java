package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * This is a combo box cell editor implementation that listens for
 * changes to itself and takes the appropriate actions on the offset type column
 * for the row. If the target price type is changed to a static price, the
 * offset type is changed to dollars. If the price type is changed to anything
 * else and the offset type is dollars, the offset type is changed to cents.
 */
public class NBPriceTypeBasketTableCellEditor extends NBComboBoxBasketTableCellEditor implements ActionListener
{
	public NBPriceTypeBasketTableCellEditor()
	{
		initListener();
	}
	
	public NBPriceTypeBasketTableCellEditor(JComboBox inComboBox)
	{
		super(inComboBox);
		initListener();
	}
	
	public NBPriceTypeBasketTableCellEditor(String[] options)
	{
		super(options);
		initListener();
	}
	
	private void initListener()
	{
		JComboBox comboBox = (JComboBox)getComponent();
		comboBox.addActionListener(this);
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Stored so actionPerformed knows which row and column to update.
		this.table = table;
		this.value = value;
		this.isSelected = isSelected;
		this.row = row;
		this.column = column;
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
	
	/**
	 * JComboBox also fires this when its selection is set in code, so it can run as editing
	 * starts.
	 */
	public void actionPerformed(ActionEvent e)
	{
		JComboBox comboBox = (JComboBox)getComponent();
		String selectedItem = (String)comboBox.getSelectedItem();
		if ( table != null && table.getModel() != null)
		{
			int modelRow = table.convertRowIndexToModel(row);
			((NBasketTableModel)table.getModel()).setValueAt(selectedItem,
															 modelRow,
															 table.convertColumnIndexToModel(column));
			int priceOffsetTypeIndex = ((NBasketTableModel)table.getModel()).findColumnIndex(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
			// -1 means the table has no offset type column, and then only the price type is
			// written.
			if (priceOffsetTypeIndex != -1)
			{
				if (PriceTypeOEBAD.STATIC_STRING.equals(selectedItem))
				{
					table.getModel().setValueAt(PriceOffsetTypeOEBAD.DOLLARS_STRING, modelRow, priceOffsetTypeIndex);
				}
				else
				{
					OEBasketAttributeData priceOffsetTypeValueAD = 
					(OEBasketAttributeData)table.getModel().getValueAt(modelRow, priceOffsetTypeIndex);
					// Other price types turn dollars into cents; any other offset type is left as
					// it is.
					if (PriceOffsetTypeOEBAD.DOLLARS_STRING.equals(priceOffsetTypeValueAD.toString()))
					{
						table.getModel().setValueAt(PriceOffsetTypeOEBAD.CENTS_STRING, modelRow, priceOffsetTypeIndex);
					}
				}
			}
		}
	}
}
