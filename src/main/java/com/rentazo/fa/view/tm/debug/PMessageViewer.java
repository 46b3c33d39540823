/*
 * Pairs a PViewer list of calculator providers with a DebugOrderMessageComponent detail pane in a
 * horizontal split panel. Selecting rows in the viewer shows the order message of the first
 * selected row in the detail pane. Subscription calls pass straight through to the PViewer, and
 * discard detaches the listener, disposes the viewer and empties the panel. launchDebugView, which
 * main calls after logging in, builds a standalone window on the Swing event thread and subscribes
 * it to a service domain.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.support.PCalculatorProvider;
import com.rentazo.fa.view.tm.support.PViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PMessageViewer implements ListSelectionListener, ActionListener {

	private final JPanel panel;
    private final PViewer viewer;
    private final DebugOrderMessageComponent orderMessageComponent;
    private final JSplitPane splitPane;


	public PMessageViewer() {
		panel = new JPanel();
        panel.setLayout(new BorderLayout());
        viewer = new PViewer();
        viewer.addListSelectionListener(this);
		orderMessageComponent = new DebugOrderMessageComponent();
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                viewer.getComponent(), orderMessageComponent.getComponent());
		splitPane.setOneTouchExpandable(true);
		// A weight of 0.5 gives each side half of any extra width when the pane is resized.
		splitPane.setResizeWeight(0.5);

		panel.add(splitPane, BorderLayout.CENTER);
	}

	public void subscribeByServiceDomain(ServiceDomain serviceDomain) {
		viewer.subscribeByServiceDomain(serviceDomain);
	}

	public void subscribeByQueryRequest(AbstractQueryRequest queryRequest){
		// A null request is rejected here with NullPointerException before it reaches the viewer.
		viewer.subscribeByQueryRequest(Objects.requireNonNull(queryRequest));
	}

	public void unsubscribe(){
		viewer.unsubscribe();
	}

	public void discard() {
		// The listener is removed before disposal so no further selection callbacks reach this
		// object.
		viewer.removeListSelectionListener(this);
		viewer.dispose();
		panel.removeAll();
	}

	public JPanel getComponent() {
		return panel;
	}

	public void revalidate() {
		panel.revalidate();
		// A proportional divider location is computed from the split pane's current size, so it is
		// queued to run after the revalidated layout has settled.
		SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.5));
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		// Cleared first so an empty selection leaves the detail pane blank instead of showing a
		// stale message.
		orderMessageComponent.setDebugDataProvider(null);
        Iterable<PCalculatorProvider> selectedRows = viewer.getSelectedRows();
        if (Iterables.isEmpty(selectedRows)) {
			return;
		}
        // With several rows selected, only the first row's order message is shown.
        PCalculatorProvider selectedRow = selectedRows.iterator().next();
        OrderMessage orderMessage = selectedRow.getOrderMessage();
        orderMessageComponent.setDebugDataProvider(new DebugOrderMessageComponent.SingleOrderMessageDataProvider(orderMessage));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the "cmd.close" command acts; any other command is ignored.
		if (e.getActionCommand().equals("cmd.close")) {
			discard();
		}
	}

	public static void main(String[] args) {
		MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
		OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        // The domain comes from the arguments when they name one, otherwise PORTFOLIO.
        ServiceDomain serviceDomain = ServiceDomain.fromArgsOrElse(args,ServiceDomain.PORTFOLIO);
        launchDebugView(serviceDomain);
	}

	public static void launchDebugView(ServiceDomain serviceDomain) {
		SwingUtilities.invokeLater(() -> {
            PMessageViewer messageViewer = new PMessageViewer();
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setLayout(new BorderLayout());
            frame.add(messageViewer.getComponent(), BorderLayout.CENTER);
            frame.setSize(new Dimension(800, 600));
			frame.setVisible(true);
            // Subscribes only after the frame is visible, still on the event thread.
            messageViewer.subscribeByServiceDomain(serviceDomain);
		});
	}

}
