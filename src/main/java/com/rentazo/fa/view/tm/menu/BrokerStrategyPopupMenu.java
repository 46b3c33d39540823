package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.CustomStrategyHandler;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringComparator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * BrokerStrategyPopupMenu. Creates the menu containing all the brokerStrategys.
 * Group them together according to their parent destinations (left side as root)
 * Set value for the record(s) when one of the menu items is selected
 */
public class BrokerStrategyPopupMenu extends NPopupMenu implements ActionListener {

    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * NONE. A resource string used to display the absence of an object.
     */
    private static final String NONE = TM_STRINGS.getString("CB_Destination_None");

    private static final String UNLOCK = TM_STRINGS.getString("CB_Unlock");
    private static final TMField DESTINATION_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");
    private static final TMField BROKER_STRATEGY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
    private final TMTable table;
    // Sort order of broker strategies.
    private final Comparator<Object> strategyComparator = new StringComparator();

    /**
     * Rows the menu acts on.
     */
    private TreeTableNodes selectedNodes = TreeTableNodes.empty();

    /**
     * Construct the BrokerStrategyPopupMenu.
     *
     * @param table TMTable
     */
    BrokerStrategyPopupMenu(final TMTable table) {
        this.table = table;
    }

    /**
     * Event handler.
     * Update value for the selected record/rows while UNLOCK is chosen
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Reached only by the UNLOCK and NONE items. With a null destination, any command other
        // than UNLOCK leaves the rows unchanged.
        String actionCommand = e.getActionCommand();
        setValueForEachItem(table, actionCommand, null);
    }

    /**
     * Remembers the destination the item was built under, so a strategy is written only to rows
     * whose edited destination matches it.
     */
    class DestinationItemActionListener implements ActionListener {
        String destination;
        public DestinationItemActionListener(String destination) {
            this.destination = destination;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            setValueForEachItem(table, actionCommand, destination);
        }
    }

    /**
     * Nothing is written unless the strategy column exists and is editable; null or empty commands
     * are ignored.
     */
    private void setValueForEachItem(TMTable table, String strategyString, String destination) {
        TMFieldHeader header = table.getFieldHeaderByFieldID(BROKER_STRATEGY_FID);
        if (header == null || !header.isEditable()) {
            return;
        }
        if (Strings.nullToEmpty(strategyString).isEmpty()) {
            return;
        } else if (strategyString.equals(UNLOCK)) {
            // Unlock resets every action field, not just the strategy: each is unlocked and its
            // edited value set to a null value.
            for (TMField fid : TMTableUtil.ACTION_FIELDS) {
                for (TreeTableNode selectedNode : this.selectedNodes) {
                    selectedNode.setUnlocked(fid);
                    selectedNode.setEditedValue(CalculatorValues.nullValue(fid));
                }
            }
        } else {
            if (Strings.nullToEmpty(destination).isEmpty()) {
                return;
            }
            // Only editable nodes whose edited destination equals this item's destination change.
            // With a mixed selection, a submenu item touches only its own destination's rows.
            selectedNodes.stream()
                    .map(n -> n instanceof EditableTreeTableNode ? (EditableTreeTableNode)n : null)
                    .filter(Objects::nonNull)
                    .filter(e -> isValidDestination(e, destination))
                    .forEach(
                    e -> {
                        e.setEditedValue(CalculatorValues.valueOf(BROKER_STRATEGY_FID, strategyString));
                        // Clear plugin description.
                        e.setPluginDescription(null);
                    });
        }
    }

    /**
     * False when the row has no edited destination; the comparison is exact and case-sensitive.
     */
    private boolean isValidDestination(final TreeTableNode treeTableNode,
                   final String destination) {
        CalculatorValue editedCalcValue = treeTableNode.getEditedValue(DESTINATION_FID);
        if (editedCalcValue != null){
            String destString = editedCalcValue.getDisplayString();
            return destination.equals(destString);
        }
        return false;
    }

    /**
     * Shows the full menu when extended, otherwise the menu for the selected records.
     *
     * @param invoker  J Component.
     * @param x  int.
     * @param y  int.
     * @param extendedMenu  whether the extended menu is shown.
     */
    @Override
    public void show(final Component invoker, final int x, final int y, final boolean extendedMenu) {
        // The extended path bypasses this class's selection-based rebuild.
        if (extendedMenu) {
            super.show(invoker, x, y);
        } else {
            show(invoker, x, y);
        }

    }

    /**
     * Overriden show to obtain the selected records and added them as an agrument to the init() method.
     *
     * @param invoker  J Component.
     * @param x  int.
     * @param y  int.
     */
    @Override
    public void show(final Component invoker, final int x, final int y) {
        // Rebuilt from the selected active rows on each show, so the items match the selection at
        // the click.
        final TreeTableNodes nodes = TMTableUtil.getSelectedActiveTargets(table, false);
        init(nodes);
        super.show(invoker, x, y);
    }

    /**
     * @see NPopupMenu#preShowInit(Component, int, int)
     */
    @Override
    public void preShowInit(final Component invoker, final int x, final int y) {
        // Built from all active rows, not only the selected ones.
        init(TMTableUtil.getAllActiveTargets(table, false));
        super.preShowInit(invoker, x, y);
    }

    /**
     * Populate the menu items based on the given records, adding an unlock item if any record is locked.
     *
     * @param nodes TreeTableNodes
     */
    private void init(final TreeTableNodes nodes) {
        // Kept for the item handlers: actions apply to the rows captured at the last build, not
        // the live selection.
        selectedNodes = nodes;
        initMenu(selectedNodes);
        // At most one unlock item is added, after a separator, when any row has a locked
        // destination.
        for (TreeTableNode target : selectedNodes){
            if (!target.isLocked(DESTINATION_FID)){
                continue;
            } else{
                final JMenuItem unlockItem = new JMenuItem(UNLOCK);
                addSeparator();
                add(unlockItem);
                unlockItem.addActionListener(this);
                break;
            }
        }
    }

    /**
     * Create menu items for the rows: a submenu per destination when there are several, a flat list otherwise.
     *
     * @param treeTableNodes
     */
    private void initMenu(final TreeTableNodes treeTableNodes) {
        // Drops the items from the previous build before repopulating.
        removeAll();
        final Multimap<String, String> brokerStrategys = getBrokerStrategys(treeTableNodes);
        Set<String> brokerStrategyKeys = brokerStrategys.keySet();
        // Several destinations get one submenu each; a single destination lists its strategies at
        // top level; none leaves the menu empty.
        if (brokerStrategyKeys.size() > 1) {
            createTreeMenuItems(brokerStrategys);
        } else if (brokerStrategyKeys.size() == 1){
            createFlatMenuItems(brokerStrategys);
        }
        // NONE item when nothing was added. Its handler has no destination, so choosing it changes
        // no row.
        if (this.getSubElements().length <= 0) {
            final JMenuItem item = new JMenuItem(NONE);
            item.addActionListener(this);
            add(item);
        }
    }

    private void createFlatMenuItems(final Multimap<String, String> brokerStrategys) {
        for (String destination: brokerStrategys.keySet()){
            // A custom destination shows one item, its strategy display name, instead of its
            // strategy list. That name is the action command and becomes the written value.
            CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destination);
            // If custom destination found, populate the entry.
            if (customDest != null){
                String strategy = customDest.getStrategyDisplayName();
                final JMenuItem item = new JMenuItem(strategy);
                item.addActionListener(new DestinationItemActionListener(destination));
                this.add(item);
            }else{
                Collection<String> exDestList = brokerStrategys.get(destination);
                for (String exDest: exDestList){
                    final JMenuItem item = new JMenuItem(exDest);
                    item.addActionListener(new DestinationItemActionListener(destination));
                    this.add(item);
                }
            }

        }
    }

    private void createTreeMenuItems(final Multimap<String, String> exDestMapping) {
        for (String destination: exDestMapping.keySet()){
            final Collection<String> exDestList = exDestMapping.get(destination);
            if (exDestList.isEmpty()){
                continue;
            }
            final JMenu exchangeItem = new JMenu();
            exchangeItem.setText(destination);
            this.add(exchangeItem);
            for (String exDest: exDestList){
                // A menu item's text is its default action command, so the strategy name itself is
                // written to the row.
                final JMenuItem item1 = new JMenuItem(exDest);
                item1.addActionListener(new DestinationItemActionListener(destination));
                exchangeItem.add(item1);
            }
        }
    }

    /**
     * Map each row's destination to the broker strategies available for it.
     *
     * @param treeTableNodes
     * @return destination to broker strategies
     */
    private ImmutableSetMultimap<String, String> getBrokerStrategys(final List<TreeTableNode> treeTableNodes) {
        // Set multimap: a strategy repeated across rows of the same destination appears once under
        // it.
        ImmutableSetMultimap.Builder<String, String> builder = new ImmutableSetMultimap.Builder<>();
        for (TreeTableNode treeTableNode: treeTableNodes) {
            // Rows without symbol data or an edited destination add nothing.
            final SymbolData symbolData = treeTableNode.firstSymbolData().orElse(null);
            if (symbolData == null) {
                continue;
            }
            CalculatorValue calculatorValue = treeTableNode.getEditedValue(DESTINATION_FID);
            if (calculatorValue == null) {
                continue;
            }
            final String destinationString = calculatorValue.getDisplayString();
            // The real name, resolved per exchange, picks the strategy list. The displayed name
            // stays the key so it matches isValidDestination.
            final String realDestinationString = OEServerConnection
                    .getRealDestinationName(destinationString, symbolData.getExchangeInt());
            final List<String> exDestList = getExDestList(realDestinationString, symbolData);
            if (exDestList == null) {
                continue;
            }
            // An empty list adds no key, so a destination without strategies gets no menu entry.
            builder.putAll(destinationString, exDestList);
        }
        return builder.build();
    }

    /**
     * Provide the list of broker strategies that can execute the symbol.
     *
     * @param destinationName
     * @param symbolData
     * @return sorted broker strategies, with NONE first if present
     */
    private List<String> getExDestList(String destinationName, SymbolData symbolData) {
        List<String> exDestList = null;
        // Algo-genetics and flex destinations take names from AGModel; all others come from
        // Destinations, minus strategies with custom handling.
        if (destinationName.equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
            Set<String> exDestSet = AGModel.getDataModels().keySet();
            exDestList = new Vector<>(exDestSet);
        } else if (destinationName.equals(AGModel.FLEX_DEST_NAME)) {
            exDestList = new Vector<>(AGModel.getFlexAlgoNames());
        } else {
            exDestList = Destinations.getBrokerStrategys(destinationName, symbolData)
                    .stream()
                    // filter out custom handlers.
                    .filter(s -> !CustomStrategyHandler.isCustomHandling(destinationName, s, symbolData))
                    .collect(Collectors.toList());
        }
        if (exDestList != null && exDestList.size() > 0) {
            // Sorted, then NONE moved to the front; e.g. sorted [A, B, NONE] becomes [NONE, A, B].
            Collections.sort(exDestList, strategyComparator);
            // Place "NONE" on top.
            if (exDestList.contains(NONE)) {
                exDestList.remove(NONE);
                exDestList.add(0, NONE);
            }
        }
        return exDestList;
    }

    /**
     * Function to generate menu.
     */
    public static Function<TMTable, BrokerStrategyPopupMenu> BROKER_STRATEGY_MENU = BrokerStrategyPopupMenu::new;
}
