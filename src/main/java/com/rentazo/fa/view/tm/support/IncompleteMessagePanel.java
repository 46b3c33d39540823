package com.rentazo.fa.view.tm.support;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.support.PCalculatorProvider;
import com.rentazo.fa.view.tm.debug.DebugOrderMessageComponent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.stream.StreamSupport;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Split view with the message table on top. Below it are two cards, chosen by toggle buttons:
 * Analyze, text explaining why the selected order cannot be shown, and Level 2, the debug view of
 * the selected message.
 */
public class IncompleteMessagePanel extends JPanel implements ListSelectionListener, ActionListener {

    /**
     * Private Members
     */
    private static final String ERROR_PREFIX = "The selected order cannot be displayed: ";
    private static final String CMD_ANALYZE = "cmd.analyze";
    private static final String CMD_LEVEL_TWO = "cmd.level_two";
    private final Font font = new Font("Monospaced", Font.PLAIN, 12);
    private final PViewer pViewer = new PViewer();
    private final DebugOrderMessageComponent mViewer = new DebugOrderMessageComponent();
    private final JTextPane analyzeText = new JTextPane();
    private final JSplitPane splitPane;
    private final JToggleButton analyze = new JToggleButton("Analyze");
    private final JPanel analyzePanel;
    private final JToggleButton levelTwo = new JToggleButton("Level 2");
    private final JPanel levelTwoPanel;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel();

    /**
     * Constructor
     */
    public IncompleteMessagePanel() {
        super();
        setLayout(new BorderLayout());

        pViewer.setFont(font);
        pViewer.addListSelectionListener(this);

        analyze.setActionCommand(CMD_ANALYZE);
        analyze.addActionListener(this);

        levelTwo.setActionCommand(CMD_LEVEL_TWO);
        levelTwo.addActionListener(this);

        analyzePanel = createAnalyzePanel();
        levelTwoPanel = createLevelTwoPanel();

        cardPanel.setLayout(cardLayout);
        // Card keys are the panel names, which are set to CMD_ANALYZE and CMD_LEVEL_TWO.
        // showAnalyze and showLevelTwo pass those same constants, so the names and keys must stay
        // equal.
        cardPanel.add(analyzePanel, analyzePanel.getName());
        cardPanel.add(levelTwoPanel, levelTwoPanel.getName());

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(analyze);
        buttonPanel.add(levelTwo);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(buttonPanel, BorderLayout.NORTH);
        bottomPanel.add(cardPanel, BorderLayout.CENTER);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pViewer.getComponent(), bottomPanel);
        splitPane.setResizeWeight(0.5d);
        splitPane.setOneTouchExpandable(true);

        // The group keeps exactly one toggle selected, so anything that is not Analyze is treated
        // as Level 2. Selecting Analyze below fires no action event. The Analyze card shows first
        // only because it was added first, and its text stays empty until a row is selected.
        ButtonGroup group = new ButtonGroup();
        group.add(analyze);
        group.add(levelTwo);

        // show the analyze view by default
        analyze.setSelected(true);

        add(splitPane, BorderLayout.CENTER);
    } // end Constructor

    private final JPanel createAnalyzePanel() {
        analyzeText.setFont(font);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(CMD_ANALYZE);
        panel.add(analyzeText, BorderLayout.CENTER);
        return panel;
    }

    private final JPanel createLevelTwoPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(CMD_LEVEL_TWO);
        panel.add(mViewer.getComponent(), BorderLayout.CENTER);
        return panel;
    }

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
        // Deferred to a later event-dispatch pass, because a proportional divider location has no
        // effect until the split pane is on screen and sized. 0.5 puts the divider at half the
        // height.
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
            // Intermediate events during a drag are skipped; only the final selection updates the
            // views.
            return;
        }

        // check the source type
        Object source = e.getSource();
        // Only events from the table's selection model are handled.
        if (!(source instanceof DefaultEventSelectionModel)) {
            return;
        }

        // Only the visible card is refreshed. The hidden one is brought up to date when its toggle
        // is chosen, through showAnalyze or showLevelTwo.
        if (levelTwo.isSelected()) {
            updateLevelTwo();
        }
        else {
            updateAnalyze();
        }
    } // end valueChanged()

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both toggles send their actions here, and the button group decides which card is shown.
        if (analyze.isSelected()) {
            showAnalyze();
        }
        else {
            showLevelTwo();
        }
    } // end actionPerformed()

    private void showLevelTwo() {
        cardLayout.show(cardPanel, CMD_LEVEL_TWO);
        updateLevelTwo();
    }

    private void showAnalyze() {
        cardLayout.show(cardPanel, CMD_ANALYZE);
        updateAnalyze();
    }

    private void updateLevelTwo() {
        mViewer.setDebugDataProvider(StreamSupport.stream(pViewer.getSelectedRows().spliterator(), false) // get the
                                                                                                          // selected
                                                                                                          // row(s)
                                                                                                          // from the
                                                                                                          // table
                .findFirst() // only interested in 1
                .map(p -> p.getOrderMessage()) // map it to its order
                                               // message
                .map(DebugOrderMessageComponent.SingleOrderMessageDataProvider::new) // map
                                                                                     // it
                                                                                     // to
                                                                                     // a
                                                                                     // single
                                                                                     // order
                                                                                     // message
                                                                                     // data
                                                                                     // provider
                                                                                     // object
                .orElse(null)); // use the result, or null: NOTE: using a map
                                // here ensures that when getSelectedRows()
                                // returns 0 rows, a null value is correctly
                                // passed to the debug component. If we used
                                // ifPresent() instead, we would not reset the
                                // debug component to null when no rows were
                                // selected.
    }

    private void updateAnalyze() {
        Optional<PCalculatorProvider> selectedOptional = StreamSupport.stream(pViewer.getSelectedRows().spliterator(),
                false) // get the
                       // selected
                       // row(s)
                       // from the
                       // table
                .findFirst(); // only interested in 1
        // With no row selected, the text is cleared instead of keeping the last explanation.
        if (!selectedOptional.isPresent()) {
            analyzeText.setText("");
            return;
        }

        PCalculatorProvider calculator = selectedOptional.get();
        OrderMessage orderMessage = calculator.getOrderMessage();

        // 684 holds the parent order id, 682 the leg id
        if (!Strings.isNullOrEmpty(orderMessage.getString(684))) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(ERROR_PREFIX);
            buffer.append("Missing one or more dependent orders.");
            buffer.append(System.lineSeparator());
            buffer.append(" Parent ID: ");
            buffer.append(orderMessage.getString(684));
            buffer.append(System.lineSeparator());
            buffer.append(" Main Order ID: ");
            buffer.append(OrderMessages.getOrderId(orderMessage));
            buffer.append(System.lineSeparator());
            buffer.append(" Leg ID: ");
            // -1 is the default passed for the leg id.
            buffer.append(OrderMessages.getInteger(orderMessage, Integer.valueOf(682), -1));
            buffer.append(System.lineSeparator());
            buffer.append(" Legs Expected: ");
            buffer.append(Multilegs.getLegCount(orderMessage));
            buffer.append(System.lineSeparator());

            analyzeText.setText(buffer.toString());
            return;
        }

        analyzeText.setText("The selected order cannot be displayed due to an unknown error.  Please send the \"Level 2\" information to support.");

    }

} // end class IncompleteMessagePanel
