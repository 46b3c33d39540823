/*
 * Shows a multileg order ticket for the current selection of a TreeTMTable by taking the view out
 * of an MLSFrame and placing it in fPanel. After setListSelectionEnabled(true) registers this
 * object as a listener, each settled selection runs updateSelection, which collects the selected
 * rows' order messages that pass Multileg.MLS. More than one such message creates the frame once
 * and afterwards only replaces its orders; otherwise the frame is hidden and disposed.
 * mlsFrameOptional alone records whether a frame exists, and show and hide keep it in step with
 * fPanel's contents.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.Optional;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.mls.MLSFrame;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.tm.debug.inspect.TicketsInspectPanel;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class MLSTestTicket implements ListSelectionListener, ActionListener {
	final JPanel fPanel;
	final TreeTMTable treeTMTable;
	/**
	 * Absent while no frame exists; showMLSFrame sets it and hideMLSFrame clears it.
	 */
	private Optional<MLSFrame> mlsFrameOptional;

	public MLSTestTicket(TreeTMTable treeTMTable) {
		mlsFrameOptional = Optional.absent();
		fPanel = new JPanel(new MigLayout("ins 0"));
		this.treeTMTable = treeTMTable;
		fPanel.setName(TicketsInspectPanel.TicketType.MLS.toString());
	}

	public void setListSelectionEnabled(boolean isEnabled) {
		if (isEnabled) {
			treeTMTable.addListSelectionListener(this);
			// Syncs with the selection that already exists instead of waiting for the next change.
			updateSelection();
		} else {
			treeTMTable.removeListSelectionListener(this);
		}
	}

	public JPanel getComponent() {
		return fPanel;
	}

	public void discard() {
		hideMLSFrame();
	}

	private void hideMLSFrame() {
		if (!mlsFrameOptional.isPresent()) {
			return;
		}
		MLSFrame mlsFrame = mlsFrameOptional.get();
		View view = (mlsFrameOptional.get()).getViewContainer().getView();
		// The view leaves the panel before its owning frame is disposed; resetting to absent lets
		// the next multileg selection build a fresh frame.
		fPanel.remove(view);
		fPanel.revalidate();
		mlsFrame.dispose();
		mlsFrameOptional = Optional.absent();
	}

	private void showMLSFrame(List<OEMessage> siblings) throws Exception {
		if (mlsFrameOptional.isPresent()) {
			return;
		}
		// The frame is created floating and initially hidden; only its view is displayed, embedded
		// in fPanel.
		MLSFrame mlsFrame = new MLSFrame(0, siblings, EnumSet.of(
				DockingState.ALWAYS_OPEN_AS_FLOATING,
				DockingState.HIDDEN_INITIALLY), false);

		mlsFrameOptional = Optional.of(mlsFrame);
		MLSTicketView view = (MLSTicketView) mlsFrame.getViewContainer()
				.getView();
        view.setCloseOnSend(false);
		// Anything left in the panel is cleared before the new view is docked to fill it.
		fPanel.removeAll();
		fPanel.add(view, "dock center, spanx");
		fPanel.revalidate();

	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		updateSelection();
	}

	void updateSelection() {

		TreeTableNodes selectedNodes = treeTMTable.getSelectedNodes();
		List<OrderMessage> mlsOrderMessages = selectedNodes
				.syntheticAndOrderCalculatorProviderStream()
				.map(c -> c.getOrderMessage()).filter(Multileg.MLS)
				.collect(Collectors.toList());
		// At least two MLS messages are needed; one or none hides the ticket. If building or
		// updating the frame throws, the trace is printed and the panel keeps its previous
		// content.
		if (mlsOrderMessages.size() > 1) {
			System.out.println("Selected MLS");
            try {
                updateMLS(mlsOrderMessages);
            } catch (Exception e2) {
               e2.printStackTrace();

            }
		} else {
			hideMLSFrame();
		}

	}

	private void updateMLS(List<OrderMessage> orderMessages) throws Exception {
		//Keep only the multileg tail orders.
		List<OEMessage> siblings = orderMessages
				.stream()
				.filter(Multileg.IS_MULTILEG_TAIL)
				.map(m -> m.toOEMessage())
				.collect(Collectors.toList());

		// The first call creates the frame from the tail siblings; later calls reuse it and only
		// replace its orders, so the embedded view stays in place across selection changes.
		if (!mlsFrameOptional.isPresent()) {
			showMLSFrame(siblings);
		} else {
			MLSFrame mlsFrame = mlsFrameOptional.get();
			MLSTicketView ticketView = (MLSTicketView) mlsFrame
					.getViewContainer().getView();
			ticketView.setOrders(siblings);
		}
	}
}
