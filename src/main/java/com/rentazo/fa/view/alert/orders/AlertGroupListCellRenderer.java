/*
 * Renders AlertContextGroup entries in a JList by their name, and any other value keeps the
 * default toString text.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.groups.AlertContextGroup;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class AlertGroupListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object group,
	                                              int index, boolean isSelected, boolean cellHasFocus) {
		// the superclass sets the text from toString(), so the group name is applied afterwards
		Component component = super.getListCellRendererComponent(list, group, index, isSelected, cellHasFocus);
		// The returned component is this renderer itself, so setText here changes what the list
		// paints.
		if (group instanceof AlertContextGroup) {
			AlertContextGroup grp = (AlertContextGroup) group;
			setText(grp.getName());
		}
		return component;
	}
}
