/*
 * Renders the event type column as the default label with an icon chosen by matching the cell
 * value's string form against the TargetNotifyMessage event texts: new gets a green check, modify,
 * pending modify and replace get a blue icon, and cancel and pending cancel get a red X.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NotifyEventTypeRenderer extends DefaultTableCellRenderer {
	static final ResourceHandler images = Resource.getResource(TMImageBundle.class);
	
	static final Icon NEW_ICON = ViewDefaults.getGreenCheck();
	static final Icon MODIFY_ICON = ViewDefaults.getBlueC();
	static final Icon CANCEL_ICON = ViewDefaults.getRedXSmall();
	


	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (value.toString().equals(TargetNotifyMessage.NOTIFY_EVENT_NEW_TEXT)) {
			label.setIcon(NEW_ICON);
		} else if (value.toString().equals(TargetNotifyMessage.NOTIFY_EVENT_MODIFY_TEXT)
				|| value.toString().equals(TargetNotifyMessage.NOTIFY_EVENT_PEND_MODIFY_TEXT)
				|| value.toString().equals(TargetNotifyMessage.NOTIFY_EVENT_REPLACE_TEXT)) {
			label.setIcon(MODIFY_ICON);
		} else if (value.toString().equals(TargetNotifyMessage.NOTIFY_EVENT_CANCEL_TEXT)
				|| value.toString().equals(TargetNotifyMessage.NOTIFY_EVENT_PEND_CANCEL_TEXT)) {
			label.setIcon(CANCEL_ICON);
		} else {
			// The superclass returns the same label for every cell, so clearing the icon stops one
			// row's icon from showing on an unmatched row.
			label.setIcon(null);
		}
		
		return label;
	}
}
