/*
 * Resizes the columns of a track table when chosen from that table's popup menu. It walks from the
 * menu item that fired the event to its TrackTablePopupMenu to find the table, then calls
 * NSwingUtils once per column to set a preferred width, passing bounds of 20 and 150.
 */
package com.rentazo.fa.view.tm.action;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.tm.track.AbstractTrackTable;
import com.rentazo.fa.view.tm.track.TrackTablePopupMenu;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TMAutoFitAction extends ViewAction {

	@Override
	public void actionPerformed(ActionEvent ae) {
		AbstractTrackTable trackTable = findParentTable(ae);
		// Any event that does not come from an item inside a TrackTablePopupMenu gives null here,
		// and the action does nothing.
		if (trackTable == null) {
			return;
		}

		TableColumnModel tcm = trackTable.getColumnModel();
		Enumeration<TableColumn> enumerator = tcm.getColumns();

		while (enumerator.hasMoreElements()) {
			// The helper is given each column's model index, not its position in the view, so
			// columns the user has dragged still map to their own data.
			int modelIndex = enumerator.nextElement().getModelIndex();
			NSwingUtils.setColumnPreferredWidth(trackTable, modelIndex, 20, 150);
		}
	}

	/**
	 * Returns null if the source is not a JMenuItem or if its parent is not a TrackTablePopupMenu.
	 */
	private AbstractTrackTable findParentTable(ActionEvent ae) {
		AbstractTrackTable trackTargetView = null;
		Object source = ae.getSource();
		if (source instanceof JMenuItem) {
			Container parent = ((JMenuItem) source).getParent();
			if (parent instanceof TrackTablePopupMenu) {
				TrackTablePopupMenu popupMenu = (TrackTablePopupMenu) parent;
				trackTargetView = popupMenu.getParentTable();
			}
		}
		return trackTargetView;
	}
}
