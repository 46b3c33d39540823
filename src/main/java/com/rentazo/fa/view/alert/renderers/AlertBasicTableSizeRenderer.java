package com.rentazo.fa.view.alert.renderers;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertExpressionImpl;
import com.rentazo.fa.data.alert.BasicAlertUtil;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;

/**
 * Shows the size of a simple volume or block alert, grouped by thousands; any other value shows
 * blank.
 */
@SuppressWarnings("serial")
public class AlertBasicTableSizeRenderer extends AlertIconTableCellRenderer
{
	public AlertBasicTableSizeRenderer()
	{
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = "";

		if (value instanceof Alert)
		{
			Alert alert = (Alert) value;
			if (alert.getType() == 1 && (BasicAlertUtil.isVolumeAlert(alert) || BasicAlertUtil.isBlockAlert(alert)))
			{
				// The size is the right-hand value of the alert expression.
				AlertExpressionImpl impl = alert.getExpressionImpl();
				if (impl != null)
				{
					text = NumberFormat.getInstance().format((long) impl.getCustomValueRightDouble());
				}
			}
		}

		setText(text);
		return comp;
	}
}
