package com.rentazo.fa.view.alert.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertExpressionImpl;
import com.rentazo.fa.data.alert.BasicAlertUtil;

import java.awt.Component;

import javax.swing.JTable;

/**
 * show the price in nice price format from a simple alert 
 */
@SuppressWarnings("serial")
public class AlertBasicTablePriceRenderer extends AlertIconTableCellRenderer
{
	public AlertBasicTablePriceRenderer()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = "";
		
		// The text is recomputed on every call because the renderer component is reused across
		// cells. Anything other than a type 1 high or low alert is shown blank.
		if (value != null && value instanceof Alert)
		{
			Alert alert = (Alert)value;
			int type = alert.getType();
			
			if (type == 1)
			{	
				if (BasicAlertUtil.isHighAlert(alert) || BasicAlertUtil.isLowAlert(alert))
				{
					if (alert.getSymbolData() != null)
					{
						AlertExpressionImpl impl = alert.getExpressionImpl();
						
						// just like when building the expression for this alert, it should be in the "right value"...
						if (impl != null)
						{
							// Custom value taken from the right side of the alert expression,
							// formatted with the alert's display price base.
							double price = impl.getCustomValueRightDouble();	// already in the actual price (not points display...)
							int dpb = alert.getDisplayPriceBase();
							
							// based on the display price base...
							text = NumberFormatUtil.roundDoubleToDollarDisplay(price, dpb);
						}
					}
				}	
			}
		}
		
		// Replaces the text the superclass set from value.toString().
		setText(text);
		
		return comp;
	}

}
