package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * This class handles processing the selected targets and determined if we can derived any MLS spread matches. If so, a single spread
 * match will be loaded directly into the MLS ticket. Otherwise if multiple spread matches are found, the user is asked which spread
 * they want to load into the MLS ticket.
 */
public class TargetMLSAction extends AbstractAction {
    private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetMLSTradeString");
    private final TreeTableNodes selectedNodes;
    private JTable table = null;
    /**
     * This flag is static, so it is shared by every instance. It is set on the event thread before
     * the worker executes and cleared in done, and while it is true a new request is only logged.
     */
    private static Boolean initializationBegan = false;
    private Point parentScreenPoint = null;
    private OEMessageAccount account;
    /**
     * Each target message maps to its symbol data. The key set is the target set the matcher uses,
     * so a repeated message counts once, and its size is compared with a spread's leg count.
     */
    private HashMap<OrderMessage, SymbolData> orderSymbolMap = new HashMap<>();

    /**
     * Create a TM Target MLS action to work on multiple selected rows.
     *
     * @param selectedNodes         the selected nodes
     */
    public TargetMLSAction(TreeTableNodes selectedNodes) {
        super(TITLE_STRING);

        this.selectedNodes = selectedNodes;
        // The map is built once, at construction. Later changes to the selection are not reflected
        // in it.
        selectedNodes.targetCalculatorProviderStream().forEach(c -> {
            SymbolData data = orderSymbolMap.put(c.getOrderMessage(), c.getSymbolData());
        });
        // The account comes from the first target. An empty selection leaves it null.
        Optional<TargetCalculatorProvider> firstTarget = selectedNodes.targetCalculatorProviderStream().findFirst();
        account = firstTarget.isPresent() ? firstTarget.get().getAccount() : null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Only these two source types provide a table. Otherwise no parent point is set, and the
        // launcher receives null.
        Object source = this.selectedNodes.getSource().orElse(null);
        if (source instanceof FreezeTMTable) {
            table = ((FreezeTMTable) source).getTableComponent();
        }
        else if (source instanceof TreeTableRowComponent) {
            final TreeTableRowComponent treeTable = (TreeTableRowComponent)source;
            table = treeTable.getComponent();
        }
        if (table != null) {
            parentScreenPoint = table.getVisibleRect().getLocation();
            SwingUtilities.convertPointToScreen(parentScreenPoint, table);
        }

        ArrayList<String> targetsNotAccepted = new ArrayList<String>();
        ArrayList<String> targetsNotReady = new ArrayList<String>();

        // This list comes from the stream, not from the map, so a repeated message is checked once
        // for each time it appears.
        List<OrderMessage> targets = this.selectedNodes.targetCalculatorProviderStream()
                .map(c -> c.getOrderMessage())
                .collect(Collectors.toList());

        // One target can appear in both lists. Each entry reads "display symbol (portfolio target
        // id)".
        for (OrderMessage target : targets) {
            if (!TargetUtil.isTargetAccepted(target)) {
                targetsNotAccepted.add(orderSymbolMap.get(target).getDisplaySymbolString() + " (" +  TargetUtil.getPortfolioTargetIdValue(target) +")");
            }
            if (!TargetUtil.isTargetReady(target)) {
                targetsNotReady.add(orderSymbolMap.get(target).getDisplaySymbolString() + " (" + TargetUtil.getPortfolioTargetIdValue(target) +")");
            }
        }

        // Every target must carry the account captured in the constructor.
        boolean accountsMatch = this.selectedNodes
                .targetCalculatorProviderStream()
                .allMatch(c -> c.getAccount() == account);

        // All three conditions must hold before spread matching starts. Otherwise one dialog
        // reports every failure together.
        if (targetsNotAccepted.isEmpty() && targetsNotReady.isEmpty() && accountsMatch )  {
            getMLSSpreadMatches();
        }
        else {
            // no point in launching a ticket we obviously will not accept
            StringBuilder warning = new StringBuilder();
            if(!accountsMatch) {
                warning.append("All targets must be on the same account.\n");
            }

            if (!targetsNotAccepted.isEmpty()) {
                warning.append("All targets must be accepted.\nThe following are not accepted:\n" + String.join(",\n",targetsNotAccepted) + ".\n");
            }

            if (!targetsNotReady.isEmpty()) {
                warning.append("All targets must be ready for trading.\nThe following are not ready:\n" + String.join(",\n",targetsNotReady) + ".");
            }

            // to maintain the same carriage returns set by the user
            JTextArea textArea = new JTextArea(warning.toString());
            // The scroll pane limits the dialog size when the failure lists are long.
            JScrollPane scrollPane = new JScrollPane(textArea);
            textArea.setLineWrap(true);
            scrollPane.setPreferredSize( new Dimension( 375, 250 ) );
            scrollPane.setMaximumSize(new Dimension(400, 300));

            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(table),
                    scrollPane,"MLS Target Validation Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
      * Open MLS ticket with the given target.
     */
    private void openMLSTicket(MultiLegSpread multiLegSpread, ArrayList<MLSTargetLegData> orderedTargets)
    {
        MLSTargetManager.MLSTargetLaunchSettings settings = new MLSTargetManager.MLSTargetLaunchSettings();
        settings.setAccount(account);
        settings.setSyntheticSymbol(multiLegSpread);
        // Target messages and leg datas are taken from the same ordered list, so position i in
        // each refers to spread leg i.
        settings.setTargetMessages(
                orderedTargets.stream()
                    .map(t -> t.getLegOEMessage())
                    .collect(Collectors.toList())
                );
        settings.setTargetLegDatas(orderedTargets);
        MLSTargetManager.launchTargetTicket(settings, parentScreenPoint);
    }

    /**
     * Used to initialize the UI in the background and then display the panel.
     */
    private void getMLSSpreadMatches() {
        // While a worker is running, a second request starts nothing.
        if (initializationBegan) {
            StringOut.println("MLS Spreads are already being requested for a Target MLS Action.");
        } else {
            initializationBegan = true;
            (new MLSSpreadWorker(table)).execute();
        }
    }

    /**
     * This class handles loading all MLS Spreads from the MultiLegSpreadMgr in the background, comparing the spread symbol leg data with
     * the list of targets that were provided. If any matches are found, the spread(s) are displayed to the user, otherwise just a
     * message is presented that no matches were found.
     */
    class MLSSpreadWorker extends SwingWorker<String, String> {

        private List<MultiLegSpread> allSpreads = new ArrayList<MultiLegSpread>();
        private List<MultiLegSpread> matchingSpreads = new ArrayList<MultiLegSpread>();
        private JTable table;
        private HashMap<String, ArrayList<OrderMessage>> matchingTargetsOrdered = new HashMap<>();

        public MLSSpreadWorker(JTable table) {
            this.table = table;
        }

        @Override
        protected void done() {
            // done runs on the event thread after doInBackground. The flag is cleared first, so
            // the early return for a cancelled choice still releases it.
            TargetMLSAction.initializationBegan = false;

            try {
                get();
            } catch (Exception ex) {
                StringOut.println("Loading MLS Spreads failed: " + ex);
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(table),
                        "The MLS spreads could not be loaded.", "MLS Spreads", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (matchingSpreads != null && !matchingSpreads.isEmpty()) {

                // A single match opens the ticket directly, without asking the user.
                if (matchingSpreads.size() == 1) {

                    MultiLegSpread spread = matchingSpreads.get(0);
                    ArrayList<MLSTargetLegData> orderedLegData = getOrderedTargetLegData(matchingTargetsOrdered.get(spread.getUuid()));
                    openMLSTicket(spread, orderedLegData);
                } else if (matchingSpreads.size() > 1) {

                    HashMap<String, MultiLegSpread> spreadMap = new HashMap<String, MultiLegSpread>();

                    for (MultiLegSpread spread : matchingSpreads) {
                        // The key is "name<tab>[leg description]". Two spreads with the same key
                        // collapse into one entry, and the last one put wins.
                        String spreadKey = spread.getName() + "\t[" + spread.getSpreadLegSymbolsDescription() + "]";
                        spreadMap.put(spreadKey, spread);
                    }
                    // Keys come in HashMap order, so the list order is not stable. At least one
                    // key exists here, so array[0] is always valid as the preselected choice.
                    Object[] array = spreadMap.keySet().toArray();
                    String selection = (String) JOptionPane.showInputDialog(null,
                            "Select one of the following matching spreads \nto load into the MLS ticket.",
                            "Matching MLS Spreads",
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            array,
                            array[0]);

                    // A cancelled dialog returns null, and then no ticket opens.
                    if (null == selection) {
                        return;
                    }

                    MultiLegSpread selectedSpread = spreadMap.get(selection);

                    ArrayList<MLSTargetLegData> orderedLegData = getOrderedTargetLegData(matchingTargetsOrdered.get(selectedSpread.getUuid()));
                    openMLSTicket(selectedSpread, orderedLegData);
                }
                // The point is cleared once the ticket is launched. The next actionPerformed sets
                // it again only if it finds a table.
                parentScreenPoint = null;
            } else {
                // With no match, the dialog lists the name of every spread that was checked.
                String noMatchesFound = "No MLS Products were found that match the selected targets.\nWe found the following spreads:\n"
                        + String.join(",\n", allSpreads.stream()
                        .map(s -> s.getName())
                        .collect(Collectors.toList())) + ".";
                // to maintain the same carriage returns set by the user
                JTextArea textArea = new JTextArea(noMatchesFound);
                JScrollPane scrollPane = new JScrollPane(textArea);
                textArea.setLineWrap(true);
                scrollPane.setPreferredSize( new Dimension( 385, 250 ) );
                scrollPane.setMaximumSize(new Dimension(400, 300));
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(table),
                        scrollPane,"No MLS Matches", JOptionPane.ERROR_MESSAGE);
            }
        }

        private ArrayList<MLSTargetLegData> getOrderedTargetLegData(ArrayList<OrderMessage> orderedTargets) {

            ArrayList<MLSTargetLegData> mlsTargetLegData = new ArrayList<MLSTargetLegData>();
            // i is the target's position in the ordered list, which is also the index of the
            // spread leg it matched.
            for (int i = 0; i < orderedTargets.size(); i++) {
                OrderMessage target = orderedTargets.get(i);
                mlsTargetLegData.add(new MLSTargetLegData(new NTarget(target), i));
            }

            return mlsTargetLegData;
        }

        // Executed in background thread
        @Override
        protected String doInBackground() throws Exception {
            allSpreads = MultiLegSpreadMgr.getAllSpreads();
            matchingSpreads.clear();
            // The same-side pass runs first, then the opposite-side pass. A spread that matches in
            // both passes is listed twice, and its uuid keeps the leg order from the second pass.
            matchingSpreads.addAll(findSpreadMatches(true, allSpreads, orderSymbolMap, matchingTargetsOrdered));
            matchingSpreads.addAll(findSpreadMatches(false, allSpreads, orderSymbolMap, matchingTargetsOrdered));

            return "";
        }
    }

    /**
     * Compares a list of spreads against a list of provided targets, for both long and short spreads, and returns any found matches.
     * @param matchSide - true when spread and target side are a match, otherwise false when not matching
     * @param spreadsToCheck - list of spreads to compare against the target list
     * @param targets - target list to compare against the spread list
     * @param matchingTargetsOrdered - receives the matched targets in leg order, keyed by spread uuid
     * @return the matching spreads
     */
    protected List<MultiLegSpread> findSpreadMatches(boolean matchSide, List<MultiLegSpread> spreadsToCheck, HashMap<OrderMessage, SymbolData> targets, HashMap<String, ArrayList<OrderMessage>> matchingTargetsOrdered) {
        List<MultiLegSpread> spreadMatches = new ArrayList<MultiLegSpread>();
        // A spread is considered only when its leg count equals the number of distinct target
        // messages. For example, three targets can match only three-leg spreads.
        int numberTargets = targets.size();

        for (MultiLegSpread spread : spreadsToCheck) {
            int legCount = spread.getLegCount();
            if (numberTargets != legCount) {
                continue;
            }

            boolean foundMatch = false;
            ArrayList<OrderMessage> matchingTargets = new ArrayList<OrderMessage>();

            for (int i = 0; i < legCount; i++) {
                // Side is compared with BUY ignoring case. Any other value counts as a sell leg.
                boolean isBuy = spread.getAttribute(i, "Side").toString().equalsIgnoreCase("BUY");
                OrderMessage firstMatchingTarget = null;
                // Each leg takes the first unused target in map order. Choices made for earlier
                // legs are not revisited.
                for (OrderMessage target : targets.keySet()) {
                    SymbolData targetSD = targets.get(target);
                    String spreadSubscribeString = spread.getSymbolSubscribeString(i);
                    // A target matches when its symbol data or its order message matches the leg's
                    // subscribe string. With matchSide false, a BUY leg needs a sell target and a
                    // sell leg needs a buy target.
                    if (!matchingTargets.contains(target)
                            && (SymbolDataUtil.isMatchForExchangeAndAnySymbology(targetSD, spreadSubscribeString)
                            || SymbolDataUtil.isMatchForExchangeAndAnySymbology(target, spreadSubscribeString))
                            && OEUtil.isTradeTypeBuy(target.getTradeType()) == (matchSide ? isBuy : !isBuy)) {
                        firstMatchingTarget = target; // If it's a match, for now we only care about the first matching spread leg data.
                        break;
                    }
                }

                if (firstMatchingTarget == null) {
                    // Once we find a leg that doesn't match, no sense in going through the rest of the declaration for this spread.
                    matchingTargets.clear();
                    break;
                } else {
                    matchingTargets.add(firstMatchingTarget);
                }

                // foundMatch is set only after the last leg matches. A zero-leg spread never
                // matches, even when there are no targets.
                if (i == legCount - 1) {
                    foundMatch = true; // if we've reached the end, all legs matched.
                }
            }

            if (foundMatch) {
                spreadMatches.add(spread);
                // The stored list is in leg order: element i is the target matched to leg i.
                matchingTargetsOrdered.put(spread.getUuid(), matchingTargets);
            }
        }
        return spreadMatches;
    }
}
