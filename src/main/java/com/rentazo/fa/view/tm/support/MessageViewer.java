package com.rentazo.fa.view.tm.support;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.support.PCalculatorProvider;
import com.rentazo.fa.view.tm.debug.DebugOrderMessageComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Split view with the message table above and the debug view of the first selected message below.
 */
public class MessageViewer extends JPanel implements ListSelectionListener {
    private final Font font = new Font("Monospaced", Font.PLAIN, 12);
    private final PViewer pViewer = new PViewer();
    private final DebugOrderMessageComponent mViewer = new DebugOrderMessageComponent();
    private final JSplitPane splitPane;

    /**
     * Constructor
     */
    public MessageViewer() {
        super();
        setLayout(new BorderLayout());

        pViewer.setFont(font);
        pViewer.addListSelectionListener(this);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pViewer.getComponent(), mViewer.getComponent());
        splitPane.setResizeWeight(0.5d);
        splitPane.setOneTouchExpandable(true);

        add(splitPane, BorderLayout.CENTER);
    } // end Constructor


    /**
     * Removes the listeners and the UI.
     */
    public void discard() {
        // remove the listeners
        pViewer.removeListSelectionListener(this);
        // release all UI elements
        pViewer.dispose();
    }

    public void revalidateSplitPane() {
        // Deferred so the proportional divider location is applied after the split pane has a
        // size. 0.5 means half the height.
        SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.5d));
    }

    public void addCloseListener(ActionListener actionListener) {
        mViewer.addCloseListener(actionListener);
    }
    /**
     * Adds an order message to the viewer
     *
     * @param orderMessage the order message to add
     */
    public void addOrderMessage(OrderMessage orderMessage) {
        pViewer.addOrderMessage(orderMessage);
    } // end addOrderMessage()

    /**
     * Removes an order message from the viewer
     *
     * @param orderMessage the order message to remove
     */
    public void removeOrderMessage(OrderMessage orderMessage) {
        pViewer.removeOrderMessage(orderMessage);
    } // end removeOrderMessage()

    /**
     * This method is called whenever the value of the selection changes.
     *
     * @param e the event that characterizes the change
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // check to see if the value is still changing
        if (e.getValueIsAdjusting()) {
            // Intermediate drag events are skipped; only the settled selection is shown.
            return;
        }

        // check the source type
        Object source = e.getSource();
        if (!(source instanceof DefaultEventSelectionModel)) {
            return;
        }

        // The selection is read from the event's own model, whose rows are PCalculatorProvider
        // instances.
        DefaultEventSelectionModel<PCalculatorProvider> selectionModel = (DefaultEventSelectionModel)e.getSource();
        // Only the first selected row is shown. An empty selection passes null, so the debug view
        // is cleared instead of keeping the previous message.
        if ( ! selectionModel.getSelected().isEmpty()) {
            PCalculatorProvider calculatorProvider = selectionModel.getSelected().get(0);
            mViewer.setDebugDataProvider(new DebugOrderMessageComponent.SingleOrderMessageDataProvider(calculatorProvider.getOrderMessage()));
        } else {
            mViewer.setDebugDataProvider(null);
        }
    } // end valueChanged()


} // end class MessageViewer
