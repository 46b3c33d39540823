package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This extension of StringOETableCellRenderer is for rendering trade type columns. The reason this is needed is because
 * trade type can change, and will also differ across messages.
 */

public class TradeTypeOETableCellRenderer extends StringOETableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow,
			int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		theCellObject = getTradeTypeDisplayString(inValue);

		return this;
	}

	/**
	 * returns the correctly formatted display string of TradeType.
	 * 
	 * @param inValue the value of the cell
	 * @return the correctly formatted string.
	 */
	protected String getTradeTypeDisplayString(Object inValue)
	{
		String value = "";
		OETradeMessage msg = null;
		Object obj = tableModel.getRowMessage(row);
		// Only trade-message rows holding a trade-type field get the state-dependent label.
		// Everything else shows its plain string, or "" for null.
		if (obj != null && obj instanceof OETradeMessage && inValue instanceof OEFieldTradeType)
		{
			msg = (OETradeMessage) obj;
			
			// A trade counts as traded only while the traded-status preference is on. A position
			// always counts as traded. The short flag also affects the label.
			boolean traded = (msg.isATrade() && isShowTradedStatus()) || msg.isAPosition();
			
			value = ((OEFieldTradeType) inValue).getDisplayString(traded, msg.isShort());
		}
		else
		{
			if (inValue != null)
			{
				value = inValue.toString();
			}
		}
		return value;
	}

}
