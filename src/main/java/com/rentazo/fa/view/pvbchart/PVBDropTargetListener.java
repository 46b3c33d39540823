/*
 * Handles AWT drag and drop on the Swing side of the chart panel. On drag enter, it accepts a copy
 * only when the transferable offers one of two order flavors whose human-presentable name also
 * matches; otherwise it rejects the drag. On drop, it reads the general order-message flavor and,
 * when that yields a list, accepts and completes the drop as a copy.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.TransferableOrder;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.List;

public class PVBDropTargetListener extends DropTargetAdapter {
	public boolean canDrop(DropTargetDragEvent e) {

		DataFlavor[] flavors = e.getCurrentDataFlavors();

		boolean canDrop = false;

		// The loop stops at the first flavor that sets canDrop to true.
		for (int i = 0; i < flavors.length && !canDrop; i++) {

			// DataFlavor.equals compares only the MIME type, not the human-presentable name, so
			// the name is checked separately to tell flavors apart that share a MIME type.
			if (TransferableOrder.OEMESSAGE_OELOG_FLAVOR.equals(flavors[i]) && flavors[i].getHumanPresentableName().equals(TransferableOrder.HUMAN_PRESENTABLENAME_OEMESSAGE_OELOG_FLAVOR)) {

				canDrop = isFromAppropriateView(e.getTransferable(), TransferableOrder.OEMESSAGE_OELOG_FLAVOR);
			} else if (TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR.equals(flavors[i])
					&& flavors[i].getHumanPresentableName().equals(TransferableOrder.HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR)) {

				canDrop = isFromAppropriateView(e.getTransferable(), TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR);
			}
		}

		return canDrop;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

		if (canDrop(dtde)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		System.out.println("drag over");
	}

	private boolean isFromAppropriateView(Transferable transferable, DataFlavor dataFlavor) {
		// Returns whether the transferable offers the given flavor.
		return (transferable.isDataFlavorSupported(dataFlavor));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			// getTransferData throws UnsupportedFlavorException when the flavor is not offered;
			// the exception is printed, and the drop is neither accepted nor completed.
			Object data = dtde.getTransferable().getTransferData(TransferableOrder.OEMESSAGE_FLAVOR);
			// Data that is not a List also leaves the drop unaccepted and uncompleted.
			if (data instanceof List<?>) {
				List<OEMessage> messages = (List<OEMessage>) data;
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				if (messages != null) {
					System.out.println("messages dropped");
				}
				dtde.dropComplete(true);
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
