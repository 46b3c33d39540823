/*
 * Builds and shows a "Roll Expirations" dialog that offers to move each leg of the current
 * multi-leg spread to its next futures contract. When the action fires, a panel is built with one
 * row per leg, and each leg that has subscribed data gets a background worker to look up its
 * contracts. The worker callbacks write the found contract into the rollovers map and the matching
 * "Roll To" label on the Swing event thread. The rows' checkboxes and "Get Next" buttons work with
 * a master "Select All" box, and per-leg fetches can be repeated to step further ahead. On "Update
 * Selected Legs", enabled legs with a found contract are written back to the spread and a MODIFY
 * event is thrown.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Holds per-dialog state (rollovers, rolloverRows, rolloverFields, panel) that is filled while one
 * dialog is built and used; RolloverActionHandler creates a fresh instance per event so this state
 * starts empty each time.
 */
class RolloverMLSAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        // The panel is built before the spread check and before any worker starts, because the
        // worker callbacks write into rolloverFields and revalidate this panel. If the spread is
        // missing, the panel constructor also returns early with no rows.
        panel = new RolloverPanel();
        View.changeFontStatic(panel, LAFSettings.getThemeFont());

        // The spread is looked up again by name from the manager rather than taken from the
        // parent, so the dialog works on the managed copy that the update step will later modify
        // and announce.
        MultiLegSpread spread = MultiLegSpreadMgr.getSpread(parent.getSpread().getName());

        if (null == spread) {
            JOptionPane.showMessageDialog(parent.getParentComponent(),
                "No spread found. Please save and try again.", DLG_ROLL_EXPIRATIONS,
                JOptionPane.PLAIN_MESSAGE);
            return;
        }

        // Starts a lookup for every leg with subscribed data, including option legs whose "Get
        // Next" button stays disabled. Legs whose data is null are only reported and keep their
        // "n/a" label.
        for (int i = 0; i < spread.getLegCount(); i++) {
            SymbolData symbolData = spread.getSubscribedSymbolData(i);

            if (null == symbolData) {
                StringOut.print("symbolData is null for MLS RolloveAction");
            } else {
                Log.put(this, 4L,
                    "rolling over to next contract for " + symbolData.getDisplaySymbolString());
                // The legCount argument of 1 is not read by the listener. The listener keeps the
                // leg's 0-based index, which is also that leg's position in rolloverFields because
                // rows add their labels in leg order.
                new FutureSubscriptionWorker(symbolData, new FutureContractListener(i, 1, symbolData), 2);
            }
        }

        // Built with only an owner window, so the dialog is modeless and setVisible returns at
        // once. Results from the workers can still arrive and update the labels while it is open.
        final JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(parent.getParentComponent()));

        // The button handler compares the event's action command with DLG_UPDATE_SELECTED_LEGS.
        // Any other button, including Cancel, only closes the dialog.
        String[] options = {DLG_UPDATE_SELECTED_LEGS, DLG_CANCEL};
        com.rentazo.fa.view.oe.fx.ui.ButtonPanel btns =
            new com.rentazo.fa.view.oe.fx.ui.ButtonPanel(new DlgActionListener(dlg, spread), options);
        JPanel p = new JPanel(new BorderLayout(15, 15));
        p.add(panel, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(btns, BorderLayout.SOUTH);
        dlg.getContentPane().add(p);
        dlg.setTitle(DLG_ROLL_EXPIRATIONS);
        dlg.pack();

        dlg.setLocationRelativeTo(parent.getParentComponent());
        dlg.setVisible(true);
    }

    private static final String DLG_ROLL_EXPIRATIONS = "Roll Expirations";
    private static final String DLG_UPDATE_SELECTED_LEGS = "Update Selected Legs";
    private static final String DLG_CANCEL = "Cancel";

    /**
     * Used as the action's display name by both this class and RolloverActionHandler.
     */
    public static final String NAME = "Roll Expirations...";

    /**
     * Map of panel field row to new (generated via roll over) SymbolData
     */
    final Map<Integer, SymbolData> rollovers = Maps.newHashMap();

    /**
     * Map of panel field row (base 0) to the field components
     */
    final Map<Integer, RolloverPanelRow> rolloverRows = Maps.newHashMap();

    /**
     * Labels to hold the rolled over symbols
     */
    final List<JLabel> rolloverFields = Lists.newArrayList();

    /**
     * the panel
     */
    RolloverPanel panel;

    final private MLSActionParent parent;

    public RolloverMLSAction(MLSActionParent parent) {
        super(NAME);
        this.parent = parent;
    }

    /**
     * Handles both dialog buttons, capturing the dialog to close and the spread to write back
     * into.
     */
    class DlgActionListener implements ActionListener {

        public DlgActionListener(JDialog dlg, MultiLegSpread spread) {
            this.dlg = dlg;
            this.spread = spread;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog is disposed first for every button, so no further user input reaches the
            // panel while the spread is updated.
            dlg.dispose();
            if (DLG_UPDATE_SELECTED_LEGS.equals(e.getActionCommand())) {
                // Only legs that received a contract are visited. For example, with three legs
                // where only leg 1 got a result, only index 1 is checked against its row.
                for (Integer i : rollovers.keySet()) {

                    RolloverPanelRow row = rolloverRows.get(i);

                    // skip if rollover not enabled
                    if (null == row || !row.isRolloverEnabled())
                        continue;

                    SymbolData symbolData = rollovers.get(i);
                    if (null == symbolData)
                        continue;

                    // Both the display symbol and the subscribe string are replaced, so the leg
                    // shows and subscribes to the rolled contract.
                    spread.setSymbol(i, symbolData.getDisplaySymbolString());
                    spread.setSymbolSubscribeString(i, symbolData.getTSymInfo().getMatchingString());
                }
                // The MODIFY event is thrown whenever Update is chosen, even if no leg was
                // changed, and it carries the parent's MLS manager view id.
                MultiLegSpreadMgr.throwEvent(spread, parent.getMLSManagerViewId(), SyntheticSymbolEvent.Type.MODIFY);
            }
        }

        JDialog dlg;
        MultiLegSpread spread;
    }

    /**
     * Return true if spread is configured with bloomberg symbols
     * 
     * @return true if spread is configured with bloomberg symbols
     */
    boolean isBloomberg() {
        // Only the first leg's symbol decides the answer. An absent spread, zero legs, or an empty
        // first symbol all give false.
        MultiLegSpread spread = MultiLegSpreadMgr.getSpread(parent.getSpread().getName());

        if (null == spread || 0 == spread.getLegCount())
            return false;

        String symbol = spread.getSymbol(0);

        if (Strings.isNullOrEmpty(symbol))
            return false;

        return SymbologyInfo.isBloombergStyleSymbol(symbol);
    }

    /**
     * Return true if spread contains at least one option leg
     * 
     * @return true if spread contains at least one option leg
     */
    boolean containsOption() {
        // True as soon as any non-null subscribed leg is an option. Null entries are skipped, and
        // an empty spread gives false.
        MultiLegSpread spread = MultiLegSpreadMgr.getSpread(parent.getSpread().getName());

        if (null == spread || 0 == spread.getLegCount())
            return false;

        for (SymbolData symbolData : spread.getSubscribedSymbolDatas()) {
            if (null != symbolData && symbolData.isAnyOption()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Receives the contract list from one FutureSubscriptionWorker and turns it into the rolled
     * contract for one leg. The symbolData kept here is the base the next contract is measured
     * from, either the original leg or an earlier rollover.
     */
    private class FutureContractListener implements FutureContractsSubscribedListener {

        public FutureContractListener(int legIndex, int legCount, SymbolData symbolData) {
            this.legIndex = legIndex;
            this.symbolData = symbolData;
        }

        @Override
        public void futuresSubscribed(List<FutureContract> contractList, List<FutureSpread> notused) {

            // Without a base symbol to compare against, no contract can be told apart from the
            // current one, so nothing is recorded.
            if (null == symbolData || Strings.isNullOrEmpty(symbolData.getDisplaySymbolString())) {
                return;
            }

            // The first contract in list order that has a display symbol different from the base
            // wins. Contracts with no data or with the same symbol as the base are passed over.
            for (FutureContract contract : contractList) {
                SymbolData sd = contract.getSymbolData();

                // contract failed to create sd
                if (null == sd || Strings.isNullOrEmpty(sd.getDisplaySymbolString()) || symbolData.getDisplaySymbolString().equals(sd.getDisplaySymbolString()))
                    continue;

                // The map and the label below are changed only on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        rollovers.put(legIndex, sd);
                        rolloverFields.get(legIndex).setText(sd.getDisplaySymbolString());
                        panel.revalidate();
                    }
                });

                // Only one contract is scheduled per callback, so a leg's label changes at most
                // once per lookup.
                break;
            }
        }

        @Override
        public void postMessage(String msg) {
            // Worker messages are only logged. The leg keeps whatever label and rollover it
            // already had.
            Log.err(this, "Probable error rolling over expirations for spread: " + msg);
        }

        final int legIndex;
        final SymbolData symbolData;
    }

    /**
     * Lays out the spread name, the Select All box, and a scrolling list of leg rows, and
     * registers each row in rolloverRows under its 0-based leg index.
     */
    class RolloverPanel extends JPanel {

        public RolloverPanel() {

            MultiLegSpread spread = MultiLegSpreadMgr.getSpread(RolloverMLSAction.this.parent.getSpread().getName());

            if (null == spread)
                return;

            // Select All starts checked, which matches each row's initial locked state, and
            // toggling it pushes the new state to every registered row.
            selectAll.setSelected(true);
            selectAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (RolloverPanelRow row : rolloverRows.values()) {
                        row.rolloverMasterChanged(selectAll.isSelected());
                    }
                }
            });

            CellConstraints cc = new CellConstraints();
            // Both the outer panel and the leg panel share these columns. Rows 2, 4 and 6 of the
            // outer layout hold the spread label, the Select All box and the scroll pane.
            String colSpec = "15dlu:grow, default, 5dlu, default";
            String rowSpec = "5dlu, default, 5dlu, default, 5dlu, default, 15dlu";

            FormLayout layout = new FormLayout(colSpec, rowSpec);
            setLayout(layout);

            add(new JLabel("Spread: " + spread.getName()), cc.xyw(1, 2, 4));
            add(selectAll, cc.xy(1, 4));

            // One leading gap plus a content row and a gap for each leg. For three legs this gives
            // "5dlu, default, 5dlu, default, 5dlu, default, 5dlu", seven rows.
            String legRowSpec = "5dlu";
            for (int i = 0; i < spread.getLegCount(); i++) {
                legRowSpec += ", default, 5dlu";
            }

            int prefRowHeight = 0;
            JPanel legPanel = new JPanel(new FormLayout(colSpec, legRowSpec));
            for (int i = 0; i < spread.getLegCount(); i++) {

                SymbolData symbolData = spread.getSubscribedSymbolData(i);
                // Get Next can only be offered for legs with subscribed data that are not options.
                boolean canQuery = null != symbolData && !symbolData.isAnyOption();

                // Legs with an empty symbol get a placeholder row whose controls are disabled. The
                // row label number is 1-based (leg index 0 shows as "Leg 1").
                RolloverPanelRow panelRow =
                    Strings.isNullOrEmpty(spread.getSymbol(i)) ? new RolloverPanelRowEmpty(i + 1) : new RolloverPanelRowRegular(i + 1, spread.getSymbol(i),
                        new GetNextActionListener(spread.getSubscribedSymbolData(i), i), canQuery);

                rolloverRows.put(i, panelRow);
                // Leg i sits on content row 2i+2, so legs 0, 1, 2 land on rows 2, 4, 6, skipping
                // the gap rows.
                int row = 2 * i + 2;
                legPanel.add(panelRow, cc.xy(2, row));
                // Ends up holding the preferred height of the last row created, which the scroll
                // sizing below uses as the height of every row.
                prefRowHeight = panelRow.getPreferredSize().height;
            }

            JScrollPane scrollPane = new JScrollPane(legPanel);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            // With more than seven legs the view is capped at about seven and three quarter rows.
            // For a row height of 24, that is 7*24 + 72/4 = 186 pixels, with integer division and
            // gap rows not counted.
            if (spread.getLegCount() > 7) {
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                Dimension d = scrollPane.getPreferredSize();
                d.height = 7 * prefRowHeight + 3 * prefRowHeight / 4;
                scrollPane.setPreferredSize(d);
                scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
            }

            add(scrollPane, cc.xyw(1, 6, 4));

        }

        private final JCheckBox selectAll = new JCheckBox("Select All");

        boolean isSelectAll() {
            return selectAll.isSelected();
        }
    }

    /**
     * Common face of a leg row, letting the panel and the update step treat placeholder rows and
     * regular rows alike.
     */
    abstract static class RolloverPanelRow extends JPanel {
        public abstract RolloverPanelRow disableRollover();

        public abstract void rolloverMasterChanged(boolean isSelected);

        public abstract boolean isRolloverEnabled();
    }

    /**
     * Widens the leg-label column from 60dlu to 85dlu and the "Roll To" column from 40dlu to 60dlu
     * when the spread uses Bloomberg-style symbols or holds an option leg. It re-reads the spread
     * on each call, so every row constructor repeats that lookup.
     */
    public FormLayout getSizedLayout() {
        return isBloomberg() || containsOption()
                ? new FormLayout("pref, 5dlu, 85dlu, 5dlu, 35dlu, 60dlu, pref", "default")
                : new FormLayout("pref, 5dlu, 60dlu, 5dlu, 35dlu, 40dlu, pref", "default");

    }

    /**
     * Placeholder row for a leg with no symbol. It still adds one label to rolloverFields so the
     * list positions stay aligned with leg indexes.
     */
    class RolloverPanelRowEmpty extends RolloverPanelRow {

        RolloverPanelRowEmpty(int legIndex) {
            this.legIndex = legIndex;
            symbol = "No Symbol";
            isRolloverEnabled = new JCheckBox();
            getNext = new JButton("Get Next");
            init();
        }

        private void init() {

            setLayout(getSizedLayout());

            // The checkbox and button are shown but cannot be used to start a lookup, since no
            // listener is attached to Get Next here.
            isRolloverEnabled.setSelected(true);
            isRolloverEnabled.setEnabled(false);
            getNext.setEnabled(false);
            CellConstraints cc = new CellConstraints();
            add(isRolloverEnabled, cc.xy(1, 1));
            add(new JLabel(Joiner.on("").join("<html><b>Leg ", legIndex, ":</b> ", symbol, "</html>")),
                cc.xy(3, 1));
            add(new JLabel("<html><b>Roll To:</b></html>"), cc.xy(5, 1));

            JLabel l = new JLabel("n/a");
            rolloverFields.add(l);
            add(l, cc.xy(6, 1));
            add(getNext, cc.xy(7, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        }

        @Override
        public RolloverPanelRow disableRollover() {
            return this;
        }

        @Override
        public void rolloverMasterChanged(boolean isSelected) {
            if (isSelected) {
                isRolloverEnabled.setSelected(true);
                isRolloverEnabled.setEnabled(false);
            } else {
                isRolloverEnabled.setEnabled(true);
            }
        }

        /**
         * Always false, so the update step never writes a rollover into an empty leg.
         */
        @Override
        public boolean isRolloverEnabled() {
            return false;
        }

        private final int legIndex;
        private final String symbol;
        private final JCheckBox isRolloverEnabled;
        private final JButton getNext;
    }

    /**
     * Row for a leg with a symbol: an enable checkbox, the leg label, the "Roll To" label, and a
     * Get Next button bound to that leg's GetNextActionListener.
     */
    class RolloverPanelRowRegular extends RolloverPanelRow {

        RolloverPanelRowRegular(int legIndex, String symbol, GetNextActionListener getNextActionListener, boolean canQuery) {
            this(legIndex, symbol, getNextActionListener, new JCheckBox(), new JButton("Get Next"), canQuery);
        }

        private RolloverPanelRowRegular(int legIndex, String symbol, GetNextActionListener getNextActionListener, JCheckBox isRolloverEnabled, JButton getNext, boolean canQuery) {
            this.legIndex = legIndex;
            this.symbol = symbol;
            this.getNextActionListener = getNextActionListener;
            this.isRolloverEnabled = new JCheckBox();
            this.getNext = new JButton("Get Next");
            this.canQuery = canQuery;
            init();
        }

        private void init() {

            setLayout(getSizedLayout());

            CellConstraints cc = new CellConstraints();
            add(isRolloverEnabled, cc.xy(1, 1));

            add(new JLabel(Joiner.on("").join("<html><b>Leg ", legIndex, ":</b> ", symbol, "</html>")),
                cc.xy(3, 1));
            add(new JLabel("<html><b>Roll To:</b></html>"), cc.xy(5, 1));

            JLabel rolloverLabel = new JLabel("n/a");
            rolloverFields.add(rolloverLabel);
            add(rolloverLabel, cc.xy(6, 1));

            add(getNext, cc.xy(7, 1, CellConstraints.RIGHT, CellConstraints.CENTER));

            // Starts in the Select All state: the checkbox is checked and locked and Get Next is
            // disabled, matching the master box's initial value.
            rolloverMasterChanged(true);

            // Once Select All is cleared, Get Next is usable only while this leg is checked and
            // the leg can be queried.
            isRolloverEnabled.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getNext.setEnabled(isRolloverEnabled.isSelected() && canQuery);
                }
            });

            getNext.addActionListener(getNextActionListener);
        }

        @Override
        public RolloverPanelRow disableRollover() {
            return new RolloverPanelRowRegular(legIndex, symbol, getNextActionListener, isRolloverEnabled, getNext, false);
        }

        /**
         * A checked master forces the leg on and disables manual fetches. An unchecked master
         * unlocks the checkbox and enables Get Next only when the leg can be queried, regardless
         * of the checkbox.
         */
        @Override
        public void rolloverMasterChanged(boolean isSelected) {
            if (isSelected) {
                isRolloverEnabled.setSelected(true);
                isRolloverEnabled.setEnabled(false);
                getNext.setEnabled(false);
            } else {
                isRolloverEnabled.setEnabled(true);
                getNext.setEnabled(canQuery);
            }
        }

        @Override
        public boolean isRolloverEnabled() {
            return isRolloverEnabled.isSelected();
        }

        private final int legIndex;
        private final String symbol;
        private final GetNextActionListener getNextActionListener;
        private final JCheckBox isRolloverEnabled;
        private final JButton getNext;
        private final boolean canQuery;
    }

    /**
     * Runs a new contract lookup for one leg when its Get Next button is pressed.
     */
    class GetNextActionListener implements ActionListener {

        public GetNextActionListener(SymbolData sd, int legIndex) {
            this.sd = sd;
            this.legIndex = legIndex;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            /**
             * If this leg has already been rolled, fetch the contract that
             * follows the rolled one rather than the original leg's.
             */
            SymbolData symbolData = rollovers.get(legIndex);
            // Because the listener skips the contract equal to its base, repeated clicks step
            // forward. For example, a rolled March leg asks for the contract after March, not
            // March again.
            if (null == symbolData)
                symbolData = sd;

            Log.put(this, 4L, "fetching next contract for " + symbolData.getDisplaySymbolString());
            // The result goes through the same listener as the automatic lookup, replacing the
            // leg's rollover and label when a different contract is found.
            new FutureSubscriptionWorker(symbolData, new FutureContractListener(legIndex, 1, symbolData), 2);
        }

        final int legIndex;
        SymbolData sd;
    }

    /**
     * Factory that gives callers an action which builds a fresh RolloverMLSAction for every event.
     */
    public static final RolloverActionHandler rolloverHandler(MLSActionParent parent) {
        return new RolloverActionHandler(parent);
    }

    /**
     * Each event gets a new RolloverMLSAction because rolloverFields is only appended to. Reusing
     * one instance would add a second set of labels, and the leg indexes would then point at
     * labels from an earlier dialog.
     */
    public static final class RolloverActionHandler extends AbstractAction {

        private final MLSActionParent parent;

        public RolloverActionHandler(MLSActionParent parent) {
            super(NAME);
            this.parent = parent;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            RolloverMLSAction action = new RolloverMLSAction(parent);
            action.actionPerformed(event);
        }
    }
}
