/*
 * Shows a dialog listing expiring futures positions, one row per distinct start symbol, and lets
 * the user pick which ones to roll to a later contract. Construction first reduces the input to a
 * short list. It then builds one row per short-list entry and starts an asynchronous contract
 * subscription for each. Replies are applied on the event thread: they fill in the "Roll To"
 * label, enable and select the row's checkbox, and advance a progress monitor. Once every row has
 * replied, or an 8-second timer fires, the monitor closes and "Update Selected" becomes available
 * if a row is selected. Callers then read getUpdateSelectedButtonPressed and
 * getSelectedAutoRollExpiredFuturesData.
 */
package com.rentazo.fa.view.autoroll;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class AutoRollExpiredFuturesDialog extends NDialog {
    /**
     * Set to true only by Update Selected, which hides the dialog rather than disposing it, so
     * this flag and the row selections can still be read; Cancel leaves it false.
     */
    private boolean isUpdateSelectedPressed = false;
    /**
     * Every entry passed in, including several that share a start symbol;
     * getSelectedAutoRollExpiredFuturesData returns entries from this list, not from the short
     * list.
     */
    private List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList = null;
    /**
     * Holds the first entry seen for each start display symbol, compared case-insensitively; its
     * size is both the progress maximum and the reply count that ends the subscription phase.
     */
    private List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataShortList = new ArrayList<AutoRollExpiredFuturesData>();
    /**
     * One row per short-list entry, in the same order, filled during init; the listeners walk it
     * to decide the Update Selected and Select All states.
     */
    private List<AutoRollExpiredFuturesPanel> autoRollExpirationPanelList = new ArrayList<AutoRollExpiredFuturesPanel>();
    private static final CellConstraints cell = new CellConstraints();
    /**
     * Suffix for row component names; each row reads it and then increments it, so rows are named
     * 0, 1, 2 in creation order.
     */
    private int panelCount = 0;
    private JButton updateSelectedButton = null;
    private ProgressMonitor progressMonitor = null;
    private Timer subscriptionTimer = null;
    /**
     * Counts subscription replies, successes and error messages alike, from every row and from
     * later Get Next requests; it is compared with the short-list size to close the monitor.
     */
    private int subscridedCount = 0;

    /**
     * Wraps the single entry in a new list so that both constructors share the same path.
     */
    public AutoRollExpiredFuturesDialog(Container parent, AutoRollExpiredFuturesData autoRollExpiredFuturesData) {
        super(parent, "Roll Expirations", true);
        autoRollExpiredFuturesDataList = new ArrayList<AutoRollExpiredFuturesData>();
        autoRollExpiredFuturesDataList.add(autoRollExpiredFuturesData);
        createShortList();
        init(parent);
    }

    public AutoRollExpiredFuturesDialog(Container parent, List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList) {
        super(parent, "Roll Expirations", true);
        this.autoRollExpiredFuturesDataList = autoRollExpiredFuturesDataList;
        createShortList();
        init(parent);
    }

    // we can have the same symbol in 2 or more of the short expiring positions
    // do not want to add the same symbol more than once to the dialog list
    private void createShortList() {
        // Keeps the first entry seen for each symbol; for example, entries ABC, abc and XYZ give a
        // short list of ABC and XYZ.
        for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : autoRollExpiredFuturesDataList) {
            boolean found = false;
            String symbol = autoRollExpiredFuturesData.getStartSymbolData().getDisplaySymbolString();
            for (AutoRollExpiredFuturesData autoRollExpiredFuturesDataShort : autoRollExpiredFuturesDataShortList) {
                if (symbol.equalsIgnoreCase(autoRollExpiredFuturesDataShort.getStartSymbolData().getDisplaySymbolString())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                autoRollExpiredFuturesDataShortList.add(autoRollExpiredFuturesData);
            }
        }
    }

    /**
     * Builds the rows and starts their subscriptions before the dialog is shown; setVisible(true)
     * is the final step, so all layout and state must be set above it.
     */
    private void init(Container parent) {
        // dispose the dialog when it is closed
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Starts disabled; it is enabled by row checkbox clicks, Select All, the all-replied check
        // or the fallback timer, and in each case only if some row is selected.
        updateSelectedButton = new JButton(new UpdateSelectedButtonListener());
        updateSelectedButton.setName("button.updateSelectedButton");
        updateSelectedButton.setEnabled(false);

        JButton cancelButton = new JButton(new CancelButtonListener());
        cancelButton.setName("button.cancel");

        setLayout(new BorderLayout());

        // overall panel
        FormLayout layout = new FormLayout(
                "40dlu, left:[140,default]:grow(40), 10dlu, fill:[160,default]:grow(60), 10dlu, fill:[70dlu,default]"
        );
        
        JPanel autoRollListPanel = new JPanel(layout); // background area

        autoRollListPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JScrollPane autoRollScrollPane = new JScrollPane(autoRollListPanel);

        add(autoRollScrollPane, BorderLayout.CENTER);
        // check all check box 
        JCheckBox selectAllCB = new JCheckBox("Select All (Valid Symbols Only)", true);
        selectAllCB.setName("checkBox.selectAllCB");
        selectAllCB.addActionListener(new SelectAllActionListiner(updateSelectedButton));
        layout.appendRow(RowSpec.decode("default"));
        // Spans the first three columns of the first row, so it sits above the symbol checkboxes
        // and starts left of them.
        autoRollListPanel.add(selectAllCB, cell.xyw(1, layout.getRowCount(), 3, "L,C"));

        // Started before any row is built, because each row's constructor launches a subscription
        // whose reply advances the monitor.
        startProgressMonitor();
        for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : autoRollExpiredFuturesDataShortList) {
            // Constructing the row also starts its subscription, with a listener bound to this
            // row's checkbox, label and button.
            AutoRollExpiredFuturesPanel autoRollExpirationPanel = new AutoRollExpiredFuturesPanel(autoRollExpiredFuturesData, updateSelectedButton, selectAllCB);
            JCheckBox checkbox = autoRollExpirationPanel.getCheckBox();
            JLabel rollToLabel = autoRollExpirationPanel.getRollToLabel();
            JButton button = autoRollExpirationPanel.getButton();
            layout.appendRow(RowSpec.decode("default"));
            // The row just appended: row 1 holds Select All, so the nth entry sits on row n+1.
            int r = layout.getRowCount();
            autoRollListPanel.add(checkbox, cell.xy(2, r));
            autoRollListPanel.add(rollToLabel, cell.xy(4, r));
            autoRollListPanel.add(button, cell.xy(6, r));
            autoRollExpirationPanelList.add(autoRollExpirationPanel);
        }

        add(autoRollScrollPane, BorderLayout.CENTER);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(updateSelectedButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanelNew(buttonList, false, 4);

        add(buttonPanel, BorderLayout.SOUTH);

        View.changeFontStatic(this, LAFSettings.getDialogFont());
        pack();
        // Width is raised to at least 550 and height kept between 250 and 400; a packed size of
        // 480 by 600 becomes 550 by 400, then each side goes through ScaleUtil.deriveSize.
        Dimension pref = getPreferredSize();
        if (pref.width < 550) {
            pref.width = 550;
        }
        if (pref.height > 400) {
            pref.height = 400;
        }
        if (pref.height < 250) {
            pref.height = 250;
        }

        pref.height = ScaleUtil.deriveSize(pref.height);
        pref.width = ScaleUtil.deriveSize(pref.width);

        setSize(pref);
        setIconImages(ImageUtil.getProgramIcons());
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private class UpdateSelectedButtonListener extends AbstractAction {
        public UpdateSelectedButtonListener() {
            putValue(NAME, "Update Selected");
        }

        /**
         * Hides instead of disposing, so the caller can still read the flag and the selected rows
         * afterwards.
         */
        public void actionPerformed(ActionEvent e) {
            isUpdateSelectedPressed = true;
            setVisible(false);
        }
    }

    private class CancelButtonListener extends AbstractAction {
        public CancelButtonListener() {
            putValue(NAME, NDialog.CANCEL_STRING);
        }

        /**
         * The call to dispose also clears the dialog-running flag, through the overridden dispose
         * below.
         */
        public void actionPerformed(ActionEvent e) {
            dispose();
            isUpdateSelectedPressed = false;
        }
    }

    public boolean getUpdateSelectedButtonPressed() {
        return isUpdateSelectedPressed;
    }

    /**
     * Holds one row's widgets and data; it is not itself a Swing component, and its checkbox,
     * label and button are placed directly into the dialog's grid.
     */
    private class AutoRollExpiredFuturesPanel {
        private AutoRollExpiredFuturesData autoRollExpiredFuturesData = null;
        private JCheckBox futureSymbolCB = null;
        private JLabel rollToLabel = null;
        private JButton getNextButton = null;
        private JButton updateSelectedButton = null;
        private JCheckBox selectAllCB = null;

        public AutoRollExpiredFuturesPanel(AutoRollExpiredFuturesData autoRollExpiredFuturesData, JButton updateSelectedButton, JCheckBox selectAllCB) {

            this.autoRollExpiredFuturesData = autoRollExpiredFuturesData;
            this.updateSelectedButton = updateSelectedButton;
            this.selectAllCB = selectAllCB;
            init();
        }

        private void init() {
            // subscribe to the contracts for each future
            SymbolData startSymbolData = autoRollExpiredFuturesData.getStartSymbolData();
            String symbolDisplayString = startSymbolData.getDisplaySymbolString();
            // Stays unselected and disabled until a contract reply arrives, so Select All and the
            // selection checks ignore rows that are still subscribing or that failed.
            futureSymbolCB = new JCheckBox(symbolDisplayString, false);
            futureSymbolCB.setEnabled(false);
            futureSymbolCB.addActionListener(new CheckBoxActionListener(autoRollExpirationPanelList, updateSelectedButton, selectAllCB));
            futureSymbolCB.setName("checkBox.checkBox" + panelCount);

            rollToLabel = new JLabel("Subscribing to Symbol...");
            rollToLabel.setName("label.label" + panelCount);
            getNextButton = new JButton("Get Next");
            getNextButton.setEnabled(false);
            getNextButton.setName("button.button" + panelCount);
            getNextButton.addActionListener(new ButtonActionListener());
            // Asks for the contracts that follow the start symbol with a maxCount of 1, so the
            // first non-expired later contract becomes the roll target.
            new FutureSubscriptionWorker(startSymbolData, new FutureContractListener(1, autoRollExpiredFuturesData, futureSymbolCB, rollToLabel, getNextButton, false), 2);
            panelCount++;
        }        

        public AutoRollExpiredFuturesData getAutoRollExpiredFuturesData() {
            return autoRollExpiredFuturesData;
        }

        JCheckBox getCheckBox() {
            return futureSymbolCB;
        }

        JLabel getRollToLabel() {
            return rollToLabel;
        }

        JButton getButton() {
            return getNextButton;
        }

        private class ButtonActionListener implements ActionListener {
            /**
             * Subscribes from the current end symbol rather than the start symbol, so each click
             * moves the target one contract further; the reply also increments the shared reply
             * counter.
             */
            public void actionPerformed(ActionEvent e) {
                Object obj = e.getSource();
                if (obj instanceof JButton) {
                    new FutureSubscriptionWorker(autoRollExpiredFuturesData.getEndSymbolData(), new FutureContractListener(1, autoRollExpiredFuturesData, futureSymbolCB, rollToLabel, getNextButton, false), 2);
                }
            }
        }

        private class CheckBoxActionListener implements ActionListener {
            private List<AutoRollExpiredFuturesPanel> autoRollExpirationPanelList = null;
            private JButton updateSelectedButton = null;
            private JCheckBox selectAllCB = null;

            CheckBoxActionListener(List<AutoRollExpiredFuturesPanel> autoRollExpirationPanelList, JButton updateSelectedButton, JCheckBox selectAllCB) {
                this.autoRollExpirationPanelList = autoRollExpirationPanelList;
                this.updateSelectedButton = updateSelectedButton;
                this.selectAllCB = selectAllCB;
            }

            /**
             * Recomputes both controls from all rows on every click, rather than toggling them
             * from this one row.
             */
            public void actionPerformed(ActionEvent e) {
                Object obj = e.getSource();
                if (obj instanceof JCheckBox) {
                    // Cleared first and then enabled at the first selected row, so it ends up
                    // enabled exactly when at least one row is selected.
                    updateSelectedButton.setEnabled(false);
                    for (AutoRollExpiredFuturesPanel autoRollExpirationPanel : autoRollExpirationPanelList) {
                        if (autoRollExpirationPanel.getCheckBox().isSelected()) {
                            updateSelectedButton.setEnabled(true);
                            updateSelectedButton.requestFocusInWindow();
                            break;
                        }
                    }
                    // Select All ends up checked unless some enabled row is unchecked; disabled
                    // rows do not count against it.
                    for (AutoRollExpiredFuturesPanel autoRollExpirationPanel : autoRollExpirationPanelList) {
                        selectAllCB.setSelected(true);
                        JCheckBox cb = autoRollExpirationPanel.getCheckBox();
                        if (!cb.isSelected() && cb.isEnabled()) {
                            selectAllCB.setSelected(false);
                            break;
                        }
                    }
                }
            }
        }
    }

    private class SelectAllActionListiner implements ActionListener {
        private JButton updateSelectedButton = null;

        SelectAllActionListiner(JButton updateSelectedButton) {
            this.updateSelectedButton = updateSelectedButton;
        }

        /**
         * Only enabled rows follow the Select All state. The flag ends true only if Select All is
         * on and at least one row was enabled, so while every row is still subscribing the button
         * stays disabled.
         */
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JCheckBox) {
                JCheckBox checkBox = (JCheckBox) obj;
                boolean checked = false;
                for (AutoRollExpiredFuturesPanel autoRollExpirationPanel : autoRollExpirationPanelList) {
                    JCheckBox panelCheckBox = autoRollExpirationPanel.getCheckBox();
                    if (panelCheckBox.isEnabled()) {
                        panelCheckBox.setSelected(checkBox.isSelected());
                        checked = checkBox.isSelected();
                    }
                }
                updateSelectedButton.setEnabled(checked);
                if (checked) {
                    updateSelectedButton.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * Receives the results of one subscription for one row and applies them on the event thread.
     */
    private class FutureContractListener implements FutureContractsSubscribedListener {
        /**
         * Number of newly accepted contracts needed before a non-expired one stops the loop; both
         * call sites pass 1.
         */
        final int maxCount;
        final AutoRollExpiredFuturesData autoRollExpiredFuturesData;
        final JCheckBox futureSymbolCB;
        final JLabel rollToLabel;
        final JButton getNextButton;

        public FutureContractListener(int count, AutoRollExpiredFuturesData autoRollExpiredFuturesData, JCheckBox futureSymbolCB, JLabel rollToLabel, JButton getNextButton, boolean insertContract) {
            maxCount = count;
            this.autoRollExpiredFuturesData = autoRollExpiredFuturesData;
            this.futureSymbolCB = futureSymbolCB;
            this.rollToLabel = rollToLabel;
            this.getNextButton = getNextButton;
        }

        /**
         * Moves the work to the event thread with invokeLater, because the handlers change Swing
         * components and the shared counter.
         */
        public void futuresSubscribed(List<FutureContract> futureContractList, List<FutureSpread> notused) {
            Util.debug("Received contracts=" + futureContractList.size());
            SwingUtilities.invokeLater(() -> handleContractsReceived(futureContractList));
        }

        private void handleContractsReceived(List<FutureContract> futureContractList) {
            // Counted before the contracts are checked, so an empty reply still advances the
            // monitor.
            subscridedCount++;
            incrementProgressMonitor();
            int insertCount = 0;
            for (FutureContract futureContract : futureContractList) {
                SymbolData symbolData = futureContract.getSymbolData();
                // A contract equal to the current end symbol is skipped, which is how Get Next
                // moves past the contract it started from.
                if (!autoRollExpiredFuturesData.getEndSymbolData().equalsIgnoreCenter(symbolData)) {
                    // Each accepted contract, expired or not, raises the index and becomes the end
                    // symbol; with contracts A (expired), B and C, the end goes to A and then to
                    // B, the index rises by two, and the loop stops at B.
                    autoRollExpiredFuturesData.incrementContractIndex();
                    autoRollExpiredFuturesData.setEndSymbolData(symbolData);
                    String symbolDisplayString = symbolData.getDisplaySymbolString();
                    rollToLabel.setText(getLableString(symbolDisplayString));
                    rollToLabel.invalidate();
                    futureSymbolCB.setEnabled(true);
                    futureSymbolCB.setSelected(true);
                    getNextButton.setEnabled(true);
                    insertCount++;
                }
                // Get Next is disabled whenever the contract just examined has no next-contract
                // attribute, so the last contract examined decides.
                if (!isNextFutureContract(symbolData)) {
                    getNextButton.setEnabled(false);
                }
                // Expired contracts never stop the loop, so they are stepped over until a live
                // contract is reached once insertCount has reached maxCount.
                if (!symbolData.isExpired() && insertCount >= maxCount) {
                    break;
                }
            }
            updateTheUpdateSelectedButton();
        }

        public void postMessage(String message) {
            SwingUtilities.invokeLater(() -> handleMessageReceived(message));
        }

        /**
         * Error path: shows the row's symbol in red and puts the message in the label, keeping the
         * full text in the tooltip; the checkbox stays disabled.
         */
        private void handleMessageReceived(String message) {
            subscridedCount++;
            incrementProgressMonitor();
            futureSymbolCB.setForeground(Color.RED);
            rollToLabel.setToolTipText(message);
            // Messages longer than 40 characters keep their first 37 characters plus "...", so the
            // label shows at most 40 characters.
            if (message.length() > 40) {
                message = message.substring(0, 37) + "...";
            }
            String shortMessage = message;
            rollToLabel.setText(shortMessage);
            rollToLabel.invalidate();

            updateTheUpdateSelectedButton();
        }

        /**
         * Closes the monitor only when the reply count equals the short-list size exactly; later
         * Get Next replies push the count past that size, so they never reach that branch.
         */
        private void updateTheUpdateSelectedButton() {
            if (!updateSelectedButton.isEnabled()) {
                if (subscridedCount == autoRollExpiredFuturesDataShortList.size()) {
                    stopProgressMonitor();
                    for (AutoRollExpiredFuturesPanel autoRollExpirationPanel : autoRollExpirationPanelList) {
                        if (autoRollExpirationPanel.getCheckBox().isSelected()) {
                            updateSelectedButton.setEnabled(true);
                            updateSelectedButton.requestFocusInWindow();
                            break;
                        }
                    }
                }
            }
        }
    }

    private String getLableString(String symbol) {
        return "Roll To:  " + symbol;
    }

    private boolean isNextFutureContract(SymbolData symbolData) {
        boolean returnValue = false;
        String nextContractSymbol = null;
        // Non-futures and null both report that there is no next contract.
        boolean shouldShowNextContract = (null != symbolData && symbolData.isFuture());
        if (shouldShowNextContract) {
            // attribute holding the next contract symbol
            SymbolAttributeData symbolAttributeData = symbolData.getAttribute(1588);
            if (symbolAttributeData != null) {
                nextContractSymbol = (String) symbolAttributeData.getValue();
            }
            returnValue = nextContractSymbol != null;
        }
        return returnValue;
    }

    /**
     * For each selected row, copies its end symbol and contract index onto every input entry with
     * the same start display symbol, compared case-insensitively, so entries merged in
     * createShortList receive the same target; the returned list holds those input entries in row
     * order.
     */
    public List<AutoRollExpiredFuturesData> getSelectedAutoRollExpiredFuturesData() {
        List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = new ArrayList<AutoRollExpiredFuturesData>();
        AutoRollExpiredFuturesData autoRollExpiredFuturesDataSelected;
        AutoRollExpiredFuturesPanel autoRollExpiredFuturesPanel;

        int index = 0;
        while (index < autoRollExpirationPanelList.size()) {
            autoRollExpiredFuturesPanel = autoRollExpirationPanelList.get(index);
            if (autoRollExpiredFuturesPanel.getCheckBox().isSelected()) {
                autoRollExpiredFuturesDataSelected = autoRollExpiredFuturesPanel.getAutoRollExpiredFuturesData();
                String symbol = autoRollExpiredFuturesDataSelected.getStartSymbolData().getDisplaySymbolString();
                for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : autoRollExpiredFuturesDataList) {
                    if (symbol.equalsIgnoreCase(autoRollExpiredFuturesData.getStartSymbolData().getDisplaySymbolString())) {
                        autoRollExpiredFuturesData.setEndSymbolData(autoRollExpiredFuturesDataSelected.getEndSymbolData());
                        autoRollExpiredFuturesData.setContractIndex(autoRollExpiredFuturesDataSelected.getContractIndex());
                        selectedAutoRollExpiredFuturesDataList.add(autoRollExpiredFuturesData);
                    }
                }
            }
            index++;
        }

        return selectedAutoRollExpiredFuturesDataList;
    }

    /**
     * Opens the monitor and an 8-second fallback timer; the timer enables Update Selected if a row
     * is selected and closes the monitor even when some subscriptions never answer.
     */
    private void startProgressMonitor() {
        // The monitor's maximum is the size of the short list, one step per subscribed row.
        progressMonitor = new ProgressMonitor(MainFrame.getMainFrame(), "Subscribing to 'Roll To' Symbol...", autoRollExpiredFuturesDataShortList.size());
        subscriptionTimer = new Timer(8000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updateSelectedButton.isEnabled()) {
                    for (AutoRollExpiredFuturesPanel autoRollExpirationPanel : autoRollExpirationPanelList) {
                        if (autoRollExpirationPanel.getCheckBox().isSelected()) {
                            updateSelectedButton.setEnabled(true);
                            updateSelectedButton.requestFocusInWindow();
                            break;
                        }
                    }
                }
                stopProgressMonitor();
            }
        });
        subscriptionTimer.start();
    }

    /**
     * Sets both fields to null after closing them, so the all-replied check and the fallback timer
     * can both call this without closing anything twice.
     */
    private void stopProgressMonitor() {
        if (progressMonitor != null) {
            progressMonitor.close();
            progressMonitor = null;
        }
        if (subscriptionTimer != null) {
            subscriptionTimer.stop();
            subscriptionTimer = null;
        }
    }

    /**
     * Does nothing once the monitor has been closed, so late replies do not touch it.
     */
    private void incrementProgressMonitor() {
        if (progressMonitor != null) {
            progressMonitor.incrementProgress();
        }
    }

    @Override
    public void dispose() {
        // Window close, Cancel and any later dispose all pass through here and clear the flag
        // AutoRollExpiredFuturesUtil keeps for a running dialog; Update Selected only hides the
        // dialog, so the flag stays set until dispose is called.
        super.dispose();
        AutoRollExpiredFuturesUtil.setAutoRollExpiredFuturesDialogRunning(false);
    }

}
