/*
 * Carries alert items dragged out of a Swing component under the single ALERT_ITEM_FLAVOR. For
 * that flavor the transfer data is this object itself, so the receiver reads both the item list
 * and the source component from it.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.AlertGroupableItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import javax.swing.JComponent;

public class AlertGroupableItemTransferable implements Transferable {

	private final ArrayList<AlertGroupableItem> itemList;

	private final JComponent sourceList;

	/**
	 * References are copied into a new list in array order, so later changes to inArray do not
	 * alter the transfer, and duplicates are kept.
	 */
	public AlertGroupableItemTransferable(JComponent sourceList, AlertGroupableItem[] inArray) {
		this.sourceList = sourceList;
		this.itemList = new ArrayList<>();
		for (AlertGroupableItem function : inArray) {
			this.itemList.add(function);
		}
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {

		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The wrapper is returned rather than the list so an importer can also call getSourceList
		// to learn which component the items came from.
		return this;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {AlertGroupableItem.ALERT_ITEM_FLAVOR};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {

		if (flavor.equals(AlertGroupableItem.ALERT_ITEM_FLAVOR)) {
			return true;
		}

		return false;
	}

	public ArrayList<AlertGroupableItem> getItemList() {
		return itemList;
	}

	public JComponent getSourceList() {
		return sourceList;
	}

}
