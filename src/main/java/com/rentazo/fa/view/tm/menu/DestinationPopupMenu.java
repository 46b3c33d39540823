/*
 * Builds the trade-manager table's right-click menu, which lists the order destinations usable by
 * the chosen target rows and writes the picked one into each row. Each build stores the rows in
 * selectedNodes, collects every row's destinations and groups them by exchange. Rows on one
 * exchange get a flat list; rows on several exchanges get the destinations common to all rows plus
 * one submenu per exchange. Fixed items for target destination, None, Setup and Unlock are placed
 * around the destinations. A click reaches setValueForEachItem, which checks the destination per
 * row before setting it, so init must run before a choice is handled.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.ForwardingSortedSet;
import com.google.common.collect.ImmutableSortedMap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.misc.ExpireUtil;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * The menu is its own listener: top-level items and the common-destination items route their
 * clicks to actionPerformed, while items inside exchange submenus use a per-exchange listener
 * instead.
 */
public class DestinationPopupMenu
        extends NPopupMenu
        implements ActionListener {

    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * JMenuItem text doubles as its action command, so this label and the others below are what
     * setValueForEachItem compares the command against; two labels with the same text could not be
     * told apart.
     */
    private static final String NONE = STRINGS.getResourceString("CB_Destination_None");

    private static final String UNLOCK = STRINGS.getResourceString("CB_Unlock");

    /**
     * A fixed literal rather than a resource string; it is matched in actionPerformed by equality
     * with the same constant, so the item text and the check stay in step.
     */
    private static final String SETUP = "Setup...";

    static final String TGT_DEST = STRINGS.getResourceString("tm.menu.popup.destination.tgt_dest");

    /**
     * Supplies both the rows the menu is built from and the destination column header that
     * setValueForEachItem checks for editability.
     */
    private final TMTable table;

    /**
     * Holds the custom destination found by the latest lookup in destValidForSymbol or
     * resetCustomDestField; null when that lookup found none.
     */
    private CustomDestination customDest = null;

    /**
     * Rows the menu was last built for, replaced by each init; a click acts on exactly these rows,
     * and before any init it is empty, so a click changes nothing.
     */
    private TreeTableNodes selectedNodes = TreeTableNodes.empty();

    /**
     * Destination column of the table; its lock state decides which rows are skipped and which
     * rows get the Unlock item.
     */
    private static final TMField DESTINATION_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");

    /**
     * Display-size column, cleared when the new destination lacks the flag tested in
     * clearDisplaySizeIfNecessary.
     */
    private static final TMField DISPLAY_SIZE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-105");

    public DestinationPopupMenu(TMTable table) {
        super();
        this.table = table;
    }

    /**
     * The extended path calls the superclass show directly, skipping init here, so the menu keeps
     * whatever the latest init built, such as the one preShowInit makes from all active targets.
     */
    @Override
    public void show(Component invoker, int x, int y, boolean extendedMenu) {
        if (extendedMenu) {
            super.show(invoker, x, y);
        } else {
            show(invoker, x, y);
        }
    }

    /**
     * Rebuilds the items from the currently selected active targets on every show, so the list
     * always reflects the present selection.
     */
    @Override
    public void show(Component invoker, int x, int y) {
        TreeTableNodes nodes = TMTableUtil.getSelectedActiveTargets(table, false);
        init(nodes);

        super.show(invoker, x, y);
    }

    /**
     * Builds from all active targets rather than the selection, so a menu prepared this way
     * applies a choice to every active row.
     */
    @Override
    public void preShowInit(Component invoker, int x, int y) {
        init(TMTableUtil.getAllActiveTargets(table, false));
        super.preShowInit(invoker, x, y);
    }

    /**
     * Returns null when the field is absent or empty, and that null goes straight to the combo-box
     * list builder. The text is split on commas without trimming, so "A,B" gives "A" and "B",
     * while "A, B" gives "A" and " B" with a leading space.
     */
    private NeoDestinationComboBox.DestinationFilter getDestinationFilter(OrderMessage orderMessage) {
        // field tag 1790 holds a comma separated list of the destinations allowed for the order.
        NeoDestinationComboBox.DestinationFilter filter = null;
        OEField field = orderMessage.findField(1790);
        if (field != null) {
            String targetDestCSV = field.getDataAsString();
            if (Util.isNotEmpty(targetDestCSV)) {
                Pattern delimiter = Pattern.compile(",");
                String[] destList = delimiter.split(targetDestCSV);
                filter = new NeoDestinationComboBox.DestinationFilter();
                // only allow destinations in this list.
                for (String destName : destList) {
                    filter.addDestination(destName);
                }
            }
        }
        return filter;
    }

    /**
     * removeAll comes first because each show builds the items again from scratch; without it
     * items from earlier shows would pile up.
     */
    private void init(final TreeTableNodes nodes) {
        removeAll();

        selectedNodes = nodes;
        // The providers are collected once into a list because the stream is used for a single
        // pass over the rows.
        List<TargetCalculatorProvider> targetProviderList = selectedNodes.targetCalculatorProviderStream().collect(Collectors.toList());

        // get the destinations for each symbol row
        List<ExchangeDestinations> destinationsList = new ArrayList<>();
        // One ExchangeDestinations is built per row, and rows whose exchange code cannot be
        // resolved are dropped, so groupByExchange never sees a null key.
        for (TargetCalculatorProvider provider : targetProviderList) {
            SymbolData sd = provider.getSymbolData();
            OrderMessage om = provider.delegate();
            Collection<Object> destinations = NeoDestinationComboBox.getList(//
                    sd,
                    CustomDestinationUtils.Context.TRADE_MANAGER, //
                    getDestinationFilter(om), //
                    null, //
                    OESettingsData.getDefaults(), //
                    true, //
                    true);
            ExchangeDestinations exDest = new ExchangeDestinations(sd, destinations);
            if (exDest.getExchangeCode() != null) {
                destinationsList.add(exDest);
            }
        }

        StringBuilder builder = new StringBuilder();
        // The builder is filled only when debug is on and is printed once at the end, so the
        // grouping steps below cost nothing extra at lower debug levels.
        boolean debug = OEDebug.debug >= 2; // debug output for destinations at level 2 and above

        if (debug) {
            builder.append("\nDestinations for each Symbol row\n");
            for (ExchangeDestinations ed : destinationsList) {
                builder.append(" - ").append(ed.toString()).append("\n");
            }
        }
        // group destinations by exchange
        SortedMap<ExchangeCode, ExchangeDestinations> exchangeDestinationsMap = groupByExchange(destinationsList);
        if (debug) {
            builder.append("Destinations Grouped by Exchange\n");
            for (ExchangeDestinations ed : exchangeDestinationsMap.values()) {
                builder.append(" - ").append(ed.toString()).append("\n");
            }
        }

        // With several exchanges the menu shows the destinations shared by every row at top level,
        // followed by one submenu per exchange in the map's sorted order.
        if (exchangeDestinationsMap.size() > 1) { // multiple exchanges
            // get the common destinations of all the rows
            CommonDestinationsForAllRows commonDestinations = new CommonDestinationsForAllRows(destinationsList);
            if (debug) {
                builder.append("Destinations common to all Symbols\n");
                for (final OEField dest : commonDestinations.getCommonDestinations()) {
                    builder.append(" - ").append(dest.toString()).append("\n");
                }
            }
            // install the common destinations
            installMenuItems(commonDestinations.getCommonDestinations().stream(), this);

            // install the exchange wise destinations
            // add the destinations for each exchange
            for (Map.Entry<ExchangeCode, ExchangeDestinations> mapEntry : exchangeDestinationsMap.entrySet()) {
                ExchangeDestinations exchangeDestinations = mapEntry.getValue();
                ExchangeCode exchangeCode = mapEntry.getKey();

                JMenu menu = new JMenu(exchangeCode.getExchangeDescription());
                // Clicks inside a submenu carry the exchange code, so only rows whose symbol is on
                // that exchange receive the destination; the other rows still get the expire and
                // display-size clean-up.
                ExchangeDestinationsActionListener exchangeListener = new ExchangeDestinationsActionListener(exchangeDestinations);
                menu.addActionListener(exchangeListener);
                // add the destinations for this exchange
                installMenuItems(exchangeDestinations.stream(), menu, exchangeListener);
                add(menu);
            }
        } else { // single exchange
            // install sub destinations without separators
            installMenuItems(exchangeDestinationsMap.values().stream()//
                    .flatMap(e -> e.stream()), //
                    this);
        }

        if (debug) StringOut.println(builder.toString());

        // Items are inserted at index 0 in reverse order. After the None and target-destination
        // inserts and the separator at index 1, the order is: target destination, separator, None,
        // the destination items, separator, Setup, then Unlock after its own separator if any row
        // is locked.
        if (getComponentCount() >= 0) {
            // always display "None"
            JMenuItem item = new JMenuItem(NONE);
            item.addActionListener(this);
            add(item, 0);
        }

        // add Target Destination popup menu item
        JMenuItem item = new JMenuItem(TGT_DEST);
        item.addActionListener(this);
        add(item, 0);

        // add separator after TGT_DEST/None, and one before Setup.
        add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL), 1);
        add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL));

        item = new JMenuItem(SETUP);
        item.addActionListener(this);
        add(item);

        // One locked row is enough to offer Unlock; the loop stops at the first locked row so the
        // item is added only once.
        for (final TreeTableNode node : selectedNodes) {
            if (node.isLocked(DESTINATION_FID)) {
                JMenuItem unlockItem = new JMenuItem(UNLOCK);
                addSeparator();
                add(unlockItem);
                unlockItem.addActionListener(this);
                break;
            }
        }
    }

    /**
     * Returns an immutable map sorted by ExchangeCode's natural order, and that order fixes the
     * order of the exchange submenus in init.
     */
    private SortedMap<ExchangeCode, ExchangeDestinations> groupByExchange(List<ExchangeDestinations> destinationsList) {
        // create a map from exchangeCode to exchange destinations
        // ExchangeDestinations is a collection of destinations belonging to the same exchange.
        // There is no natural key in this collection for equality. Hence we use exchangeCode as the key to group destinations.
        Map<ExchangeCode, ExchangeDestinations> mergedMap = new HashMap<>();

        for (final ExchangeDestinations exchangeDestinations : destinationsList) {
            final ExchangeCode exchangeCode = exchangeDestinations.getExchangeCode();
            // A fresh ExchangeDestinations is made for the first row of each exchange, so
            // appending later rows never changes the per-row objects that init still holds in
            // destinationsList.
            if (!mergedMap.containsKey(exchangeCode)) {
                // create a new entry in the map for this exchangeCode, with the set of destinations for this symbol.
                ExchangeDestinations mergeExchDests = new ExchangeDestinations(exchangeCode, exchangeDestinations.getOriginalDestinationObjects());
                mergedMap.put(exchangeCode, mergeExchDests);
            } else {
                ExchangeDestinations mergeExchDests = mergedMap.get(exchangeCode);
                mergeExchDests.append(exchangeDestinations.getOriginalDestinationObjects());
            }
        }

        // Each key in the HashMap is unique, so toMap meets no duplicate keys; copyOf then sorts
        // the entries.
        return mergedMap.values()
                        .stream()
                        .collect(Collectors.collectingAndThen(Collectors.toMap(e -> e.getExchangeCode(), e -> e), ImmutableSortedMap::copyOf));
    }

    /**
     * Sends the items' clicks to the popup's own actionPerformed, which applies a pick without an
     * exchange restriction.
     */
    private void installMenuItems(final Stream<OEField> destinations, final JComponent menu) {
        installMenuItems(destinations, menu, this);
    }

    private void installMenuItems(final Stream<OEField> destinations, final JComponent menu, final ActionListener listener) {

        // Sorting with OEFieldComparator gives the same item order in every menu and submenu,
        // whatever order the sets held.
        destinations.sorted(new OEFieldComparator())
                .map(destField -> new DestinationMenuItem(destField))
                .forEach(item -> {
                    item.addActionListener(listener);
                    menu.add(item);
                });
    }

    /**
     * JMenuItem that paints the destination colors used by the destination combo box, and shows a red icon for inactive
     * destinations.
     */
    private class DestinationMenuItem
            extends JMenuItem {
        private Color bg = null;

        private Color fg = null;

        /** used to track the foreground while the mouse is over the item */
        private boolean isMouseOver = false;

        /**
         * Holds the foreground Swing had when the item was first painted under the mouse, so later
         * hover paints can put it back after fg was forced.
         */
        private Color originalMouseOverFg = null;

        /**
         * Colors come from the destination combo box, so the menu paints each destination as the
         * combo box does. The hover listener is only attached when both colors exist, which is
         * also the only case where paintComponent uses them.
         */
        public DestinationMenuItem(final OEField destField) {
            super();
            setText(destField.getDisplayString());
            fg = DestinationComboBox.DestinationColors.getDestinationFgColorStatic(destField);
            bg = DestinationComboBox.DestinationColors.getDestinationBgColorStatic(destField);

            // resolve the destination to decide whether it is active
            OEFieldDestination dest = null;
            if (destField instanceof OEFieldDestination) {
                dest = (OEFieldDestination) destField;
            } else {
                CustomDestination custDestination = CustomDestinationUtils.findCustomDestination(destField.getDataAsString(), false);
                if (custDestination != null) {
                    dest = custDestination.getParentDest();
                } else {
                    dest = AlgoStrategyUtil.getDestination(destField.getDataAsString(), null, false);
                }
            }

            if (!OEServerConnectionImpl.isActiveDestination(dest)) {
                setIcon(RED_ICON);
            }

            if ((bg != null) && (fg != null)) {
                this.addMouseListener(new MouseListener() {

                    @Override
                    public void mouseReleased(final MouseEvent e) {
                        // no-op implementation
                    }

                    @Override
                    public void mousePressed(final MouseEvent e) {
                        // no-op implementation
                    }

                    @Override
                    public void mouseExited(final MouseEvent e) {
                        isMouseOver = false;
                    }

                    @Override
                    public void mouseEntered(final MouseEvent e) {
                        isMouseOver = true;
                    }

                    @Override
                    public void mouseClicked(final MouseEvent e) {
                        // no-op implementation
                    }
                });
            }
        }

        /**
         * When both colors exist the whole item is filled with bg before the superclass paints the
         * text over it. While hovered, the first paint records the current foreground and later
         * paints restore it; otherwise fg is forced as the foreground.
         */
        @Override
        public void paintComponent(final Graphics g) {
            if ((bg != null) && (fg != null)) {
                if (isMouseOver) {
                    if (originalMouseOverFg == null) {
                        originalMouseOverFg = getForeground();
                    } else {
                        setForeground(originalMouseOverFg);
                    }
                } else {
                    setForeground(fg);
                }

                int w = this.getWidth();
                int h = this.getHeight();
                g.setColor(bg);
                g.fillRect(0, 0, w, h);
            }

            super.paintComponent(g);
        }
    } // end class DestinationMenuItem

    /**
     * Builds the full destination list from the active service's message, then adds the
     * algo-genetics entry when any data model exists and the flex entry when any flex algo name
     * exists, each only if no equal entry is already there.
     */
    public static List<OEField> getAllDestinations() {
        List<OEField> allDestinations = new ArrayList<>();

        // Get destinations for the selected service(s)
        final OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
        // The service key read here is written straight back before looking up the active service
        // with it.
        final String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
        globalDefaults.setProperty(null, "oe.key.services", serviceProp);
        final OEMessage currentService = OEServerConnection.getActiveService(serviceProp);
        if (currentService != null) {
            // The list from the service message is changed in place by removeSORDestinations
            // before it is copied into the result.
            List<OEField> destinations = currentService.findFieldsList(142);
            removeSORDestinations(destinations);
            allDestinations.addAll(destinations);
        }
        // add Algo Genetics
        if (AGModel.getDataModels().size() > 0) {
            OEFieldDestination algoDest = new OEFieldDestination(-1, AGModel.ALGO_GENETICS_DEST_NAME);
            if (!allDestinations.contains(algoDest)) {
                allDestinations.add(algoDest);
            }
        }
        // add Flex
        if (!AGModel.getFlexAlgoNames().isEmpty()) {
            OEFieldDestination flexDest = new OEFieldDestination(255, AGModel.FLEX_DEST_NAME);
            if (!allDestinations.contains(flexDest)) {
                allDestinations.add(flexDest);
            }
        }
        return allDestinations;
    }

    /**
     * Drops every destination whose name, upper-cased, starts with the prefix in the code, so the
     * match ignores case. Matches are gathered first and removed in a second pass, because
     * removing from the list while the for-each loop walks it would throw
     * ConcurrentModificationException.
     */
    private static void removeSORDestinations(final List<OEField> destinations) {
        List<OEField> removedDestinations = new ArrayList<OEField>();
        for (final OEField dest : destinations) {
            if (dest instanceof OEFieldDestination) {
                final String destString = ((OEFieldDestination) dest).getDestination();
                if (destString.toUpperCase().startsWith("JPMS-SOR")) {
                    removedDestinations.add(dest);
                }
            }
        }
        for (final OEField dest : removedDestinations) {
            destinations.remove(dest);
        }
    }

    /**
     * The command is the clicked item's text: Setup opens the destination preferences dialog, and
     * every other label (None, target destination, Unlock or a destination name) is applied to the
     * selected rows with no exchange restriction.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final String actionCommand = e.getActionCommand();
        if (SETUP.equals(actionCommand)) {
            OETicketDestinationsPrefsPanel.showAsDialog(
                    TMTableUtil.getParentContainer(table),
                    OESettingsData.loadDefaults(),
                    3,
                    CustomDestinationUtils.Context.TRADE_MANAGER);
        } else {
            setValueForEachItem(table, actionCommand, null);
        }
    }

    /**
     * Does nothing when the table has no destination column or the column is not editable.
     * Otherwise each selected row is handled on its own: locked rows are skipped, a destination
     * the symbol or settlement type cannot use only clears dependent fields, and a usable one is
     * written as the row's edited destination value.
     */
    private void setValueForEachItem(final TMTable table, final String destinationString, final ExchangeCode exchangeCode) {
        final TMFieldHeader header = table.getFieldHeaderByFieldID(DESTINATION_FID);
        if (header == null || !header.isEditable()) {
            return;
        }
        for (final TreeTableNode node : selectedNodes) {

            // Unlock frees and blanks every action field of the row, so the lock test below no
            // longer skips that row.
            if (destinationString.equals(UNLOCK)) {
                for (final TMField fid : TMTableUtil.ACTION_FIELDS) {
                    node.setUnlocked(fid);
                    final CalculatorValue clearValue = CalculatorValues.valueOf(fid, "");
                    node.setEditedValue(clearValue);
                }
            }
            if (node.isLocked(DESTINATION_FID)) {
                continue;
            }

            // A row with no symbol falls back to the empty symbol so the validity checks below
            // always get a non-null value.
            final SymbolData symbolData = node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
            // None and target destination skip the symbol check; None clears the destination and
            // the target destination is checked against the symbol below.
            if (!destinationString.equals(NONE) && !destinationString.equals(TGT_DEST) && !destValidForSymbol(symbolData, destinationString)) {
                clearOrderExpireIfNecessary(node, destinationString);
                clearDisplaySizeIfNecessary(node, destinationString);
                continue;
            }
            // A row without the settlement-type field passes -1 to the settlement check.
            final Optional<OEField> settleTypeField = node.getOEField(1302);
            final int settleType = settleTypeField.isPresent() ? settleTypeField.get().getDataAsInt() : -1;

            if (!TMTableUtil.destValidForSettlementType(settleType, destinationString)) {
                clearOrderExpireIfNecessary(node, destinationString);
                clearDisplaySizeIfNecessary(node, destinationString);
                continue;
            }

            String newDestString = destinationString;

            // None is written as an empty string, which clears the row's destination.
            if ((destinationString != null) && destinationString.equals(NONE)) {
                newDestString = "";
                resetCustomDestField(newDestString);
            } else if ((destinationString != null) && destinationString.equals(TGT_DEST)) {
                // The row's target destination is used only if valid for its symbol; otherwise the
                // row is cleared, so a target destination on a different instrument type results
                // in an empty destination.
                String tgtDestString = findTargetDestField(node);
                // use the target destination field if it is valid for the symbol
                newDestString = TargetUtil.isTargetDestValidForSymbol(symbolData, tgtDestString) ? tgtDestString : "";
                resetCustomDestField(newDestString);
            }

            // A null exchange code means the pick was not made inside an exchange submenu, so
            // every row qualifies; otherwise only rows whose symbol exchange equals the code get
            // the new value.
            if (exchangeCode == null || exchangeValidForEntry(symbolData, exchangeCode)) {
                // remove any calc values that are invalid for the new destination
                TreeTableNode.clearInvalidPriceCode(newDestString, node);

                TreeTableNode.clearInvalidBrokerStrategy(newDestString, node);

                // Clear OrderExpireTime calc values that are not valid for a new destination
                TreeTableNode.clearInvalidOrderExpire(newDestString, node);

                // Clear Display Size calc values if required
                TreeTableNode.clearInvalidDisplaySize(newDestString, node);

                final CalculatorValue newValue = CalculatorValues.valueOf(DESTINATION_FID, newDestString);
                node.setEditedValue(newValue);
            }

            // Runs for every row that reaches here, including rows the exchange test left
            // unchanged.
            clearOrderExpireIfNecessary(node, newDestString);
            clearDisplaySizeIfNecessary(node, newDestString);

        }
    }

    private void resetCustomDestField(final String newDestString) {
        customDest = CustomDestinationUtils.findCustomDestination(newDestString);
    }

    /**
     * Reads the target destination from the row's first target order message; a missing message, a
     * null field or a blank value all give an empty string.
     */
    private static String findTargetDestField(final TreeTableNode node) {
        return TreeTableNodes.firstTargetOrderMessage(node)
                .map(message -> {
                    final String targetDest = message.getString(36969);
                    if (targetDest == null || targetDest.trim().isEmpty()) {
                        return "";
                    } else {
                        return targetDest;

                    }
                }).orElse("");
    }

    /**
     * False when the symbol is null or its exchange number maps to no ExchangeCode, so such rows
     * never take a destination from an exchange submenu.
     */
    private static boolean exchangeValidForEntry(final SymbolData symbolData, final ExchangeCode exchangeCode) {
        if (symbolData == null) {
            return false;
        }

        boolean valid = false;
        final int exchange = symbolData.getExchangeInt();
        final ExchangeCode symExchangeCode = ExchangeCode.getExchangeCode(exchange);
        if (symExchangeCode != null) {
            valid = symExchangeCode.equals(exchangeCode);
        }
        return valid;
    }

    /**
     * Resolves the name in three steps, stopping at the first hit: by name for the symbol, then in
     * getAllDestinations, then as a custom destination whose parent is used. The first matching
     * instrument-type branch then decides, so branch order picks which flag is tested; for example
     * an option symbol is only checked with allows2 and never against an exchange list.
     */
    private boolean destValidForSymbol(final SymbolData symbolData, final String destinationString) {
        if (symbolData == null) {
            return false;
        }

        boolean isValid = false;
        // Reset so that, after the call, customDest is set only when this lookup went through the
        // custom-destination step.
        customDest = null;

        final List<OEField> destinationsList = getAllDestinations();
        final OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinationsList != null) {
            OEFieldDestination destination = Destinations.getDestinationByName(destinationString, symbolData);
            if (destination == null) {
                // findDestination sorts destinationsList in place; the list is freshly built by
                // getAllDestinations on each call, so the sort affects no other caller.
                destination = findDestination(destinationsList, destinationString);
                if (destination == null) {
                    customDest = CustomDestinationUtils.findCustomDestination(destinationString);
                    if (customDest != null) {
                        destination = customDest.getParentDest();
                    }
                }
            }
            if (destination == null) {
                return false;
            }

            // First: see if destination can be used for this type of instrument (does destination allow this instrument type) and
            // then that it can be used on this exchange
            final int exchange = symbolData.getExchangeInt();
            ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());
            // For the three spread and multi-leg kinds, a destination with no exchange list (or a
            // symbol with no exchange code) needs only the flag; with a list the symbol's exchange
            // name must also be in it.
            if (symbolData.isInterCommoditySpread()) {
                Vector<String> exchanges = destinations.findExchanges(destination);
                if (exchanges == null || exchanges.isEmpty() || symbolExchangeCode == null) {
                    if (destination.allows3(65536)) {
                        isValid = true;
                    }
                } else {
                    if (destination.allows3(65536) && exchanges.contains(symbolExchangeCode.getExchangeName())) {
                        isValid = true;
                    }
                }
            } else if (symbolData.isFutureSpread()) {
                Vector<String> exchanges = destinations.findExchanges(destination);
                if (exchanges == null || exchanges.isEmpty() || symbolExchangeCode == null) {
                    if (destination.allows3(1024)) {
                        isValid = true;
                    }
                } else {
                    if (destination.allows3(1024) && exchanges.contains(symbolExchangeCode.getExchangeName())) {
                        isValid = true;
                    }
                }
            } else if (symbolData.isFutureMultiLeg()) {
                Vector<String> exchanges = destinations.findExchanges(destination);
                if (exchanges == null || exchanges.isEmpty() || symbolExchangeCode == null) {
                    if (destination.allows3(1024)) {
                        isValid = true;
                    }
                } else {
                    if (destination.allows3(1024) && exchanges.contains(symbolExchangeCode.getExchangeName())) {
                        isValid = true;
                    }
                }
            } else if (symbolData.isFutureOptionSpread()) {
                if (destination.allows3(131072)) {
                    isValid = true;
                }
            } else if (symbolData.isOption()) {
                if (destination.allows2(268435456)) {
                    isValid = true;
                }
            } else if (symbolData.isFuture()) {
                if (destination.allows2(1073741824)) {
                    isValid = true;
                }
            } else if (destination.getDestination().equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
                final Set<String> exDestSet = AGModel.getStrategiesForExchange(exchange).keySet();
                isValid = !exDestSet.isEmpty();
            } else if (destination.getDestination().equals(AGModel.FLEX_DEST_NAME)) {
                final List<String> exDestList = AGModel.getFlexAlgoNames();
                isValid = !exDestList.isEmpty();
            } else if (destinations != null) {
                List<String> exchanges = destinations.findExchanges(destination);
                if (exchanges == null || exchanges.isEmpty() || symbolExchangeCode == null) {
                    // no exchange list: check the listed / non-listed flags of the destination
                    if (ExchangeUtil.isListed(symbolData.getSubscribedSymbolString())) {
                        if (destination.allows(2)) {
                            isValid = true;
                        }
                    } else if (destination.allows(4)) {
                        isValid = true;
                    }
                } else if (exchanges.contains(symbolExchangeCode.getExchangeName())) {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Binary search needs the list sorted by the same comparator, so the list is sorted first, in
     * place. The comparator must compare an OEField with the search string, which is why it is
     * typed on Object; a miss returns null.
     */
    private OEFieldDestination findDestination(final List<OEField> destinations, final String destinationString) {
        final Comparator<Object> fieldComparator = new OEFieldComparator();
        Collections.sort(destinations, fieldComparator);
        final int index = Collections.binarySearch(destinations, destinationString, fieldComparator);
        if (index >= 0) {
            return (OEFieldDestination) destinations.get(index);
        } else {
            return null;
        }
    }

    private void clearOrderExpireIfNecessary(final TreeTableNode node, final String dest) {
        ExpireUtil.clearOrderExpireIfNecessary(node, dest);
    }

    /**
     * A destination unknown to the server, including the empty string used for None, leaves the
     * display size untouched; a known one without flag 1024 has it cleared.
     */
    private void clearDisplaySizeIfNecessary(final TreeTableNode node, final String dest) {
        OEDestinations destinations = OEServerConnection.getDestinations();
        OEFieldDestination destination = destinations.findDestination(dest);
        if (destination != null) {
            if (!destination.allows(1024)) {
                final CalculatorValue newValue = CalculatorValues.valueOf(DISPLAY_SIZE_FID, "");
                node.setEditedValue(newValue);
            }
        }
    }

    /**
     * A sorted set of one row's or one exchange's destinations, ordered and de-duplicated by
     * StringComparator, together with its exchange code and the raw objects it was built from.
     */
    public static class ExchangeDestinations
            extends ForwardingSortedSet<OEField> {
        /**
         * Set only by the symbol constructor, and only after the delegated constructor has already
         * appended the destinations; used just by toString.
         */
        private SymbolData symbolData = null;

        /**
         * May be null when the symbol's exchange number maps to no ExchangeCode; the callers in
         * this class drop such entries.
         */
        private final ExchangeCode exchangeCode;

        private SortedSet<OEField> destinations = new TreeSet<>(new StringComparator());

        // used to support retainAll
        private Collection<? extends Object> originalDestinationObjects = null;

        public ExchangeDestinations(final SymbolData symbolData, final Collection<? extends Object> destinationObjects) {
            this(ExchangeCode.getExchangeCode(symbolData.getExchangeInt()), destinationObjects);
            this.symbolData = symbolData;
        }

        public ExchangeDestinations(final ExchangeCode exchange, final Collection<? extends Object> destinationObjects) {
            super();
            this.exchangeCode = exchange;
            this.originalDestinationObjects = destinationObjects;

            append(destinationObjects);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (symbolData != null) {
                builder.append("Symbol:").append(symbolData.toString()).append(", ");
            }
            if (exchangeCode != null) {
                builder.append("Exchange:").append(exchangeCode.getExchangeName()).append(", ");
            }
            builder.append("Dests: { ");
            boolean isFirst = true;
            for (OEField destField : destinations) {
                if (!isFirst) {
                    builder.append(", ");
                } else {
                    isFirst = false;
                }
                builder.append(destField.getDisplayString());
            }
            builder.append(" }");
            return builder.toString();
        }

        /**
         * Destination fields are added before wrapped strings: TreeSet.addAll keeps an element
         * already present when the comparator reports a tie, so a destination and a string with
         * the same comparator key leave the destination in the set.
         */
        public void append(final Collection<? extends Object> destinationObjects) {

            SortedSet<OEField> oeFieldDestValues = new TreeSet<OEField>(new StringComparator());
            SortedSet<OEField> oeFieldStringValues = new TreeSet<OEField>(new StringComparator());
            for (Object dest : destinationObjects) {
                if (dest instanceof OEFieldDestination) {
                    oeFieldDestValues.add((OEFieldDestination) dest);
                } else {
                    // Any object that is not a destination field is wrapped by its toString, so
                    // aliases and custom destinations join the set as string fields.
                    oeFieldStringValues.add(new OEFieldString(888, dest.toString()));
                }
            }

            destinations.addAll(oeFieldDestValues);
            destinations.addAll(oeFieldStringValues);
        }

        public Collection<? extends Object> getOriginalDestinationObjects() {
            return originalDestinationObjects;
        }

        public ExchangeCode getExchangeCode() {
            return exchangeCode;
        }

        @Override
        protected SortedSet<OEField> delegate() {
            return destinations;
        }
    }

    /**
     * Same intersection as the multi-exchange branch of init, but built with the four-argument
     * list overload and without the per-row filter; symbols with no resolvable exchange are
     * ignored.
     */
    public static SortedSet<OEField> getCommonDestinations(final Stream<SymbolData> sdStream) {

        List<ExchangeDestinations> destinationsList = sdStream.map(s -> new ExchangeDestinations(s,
                NeoDestinationComboBox.getList(
                        s,
                        CustomDestinationUtils.Context.TRADE_MANAGER,
                        OESettingsData.getDefaults(),
                        false)))
                .filter(e -> e.getExchangeCode() != null)
                .collect(Collectors.toList());

        CommonDestinationsForAllRows commonDestinations = new CommonDestinationsForAllRows(destinationsList);
        return commonDestinations.getCommonDestinations();
    }

    /**
     * Intersection of the destinations of every row. Destination fields and string entries are
     * kept in separate sets, so a destination in one row and a string with the same comparator key
     * in another do not count as common.
     */
    private static class CommonDestinationsForAllRows {
        private SortedSet<OEField> commonDestValues = new TreeSet<OEField>(new StringComparator());

        private SortedSet<OEField> commonStringValues = new TreeSet<OEField>(new StringComparator());

        /**
         * The union of all rows is built first, then narrowed by each row. Example: rows {A,B,C}
         * and {B,C,D} give the union {A,B,C,D}, and retaining each row leaves {B,C}. A null or
         * empty list leaves both sets empty.
         */
        public CommonDestinationsForAllRows(final List<ExchangeDestinations> destinationsList) {
            super();

            if (destinationsList == null || destinationsList.isEmpty()) {
                return;
            }

            addAll(destinationsList);
            for (ExchangeDestinations exchDest : destinationsList) {
                retainAll(exchDest.getOriginalDestinationObjects());
            }
        }

        /**
         * The temporary sets live outside the loop and grow row by row, so each addAll re-adds
         * earlier rows; the result is still the union of all rows.
         */
        private void addAll(final List<ExchangeDestinations> destinationsList) {
            SortedSet<OEField> oeFieldDestValues = new TreeSet<OEField>(new StringComparator());
            SortedSet<OEField> oeFieldStringValues = new TreeSet<OEField>(new StringComparator());
            for (ExchangeDestinations exchDest : destinationsList) {
                for (Object dest : exchDest.getOriginalDestinationObjects()) {
                    if (dest instanceof OEFieldDestination) {
                        oeFieldDestValues.add((OEFieldDestination) dest);
                    } else {
                        oeFieldStringValues.add(new OEFieldString(888, dest.toString()));
                    }
                }
                commonDestValues.addAll(oeFieldDestValues);
                commonStringValues.addAll(oeFieldStringValues);
            }
        }

        /**
         * TreeSet.retainAll tests membership with the given sets' comparator, so two entries count
         * as the same destination when StringComparator ties them, not by equals.
         */
        private void retainAll(final Collection<? extends Object> rowDestinationObjects) {
            SortedSet<OEField> oeFieldDestValues = new TreeSet<OEField>(new StringComparator());
            SortedSet<OEField> oeFieldStringValues = new TreeSet<OEField>(new StringComparator());
            for (Object dest : rowDestinationObjects) {
                if (dest instanceof OEFieldDestination) {
                    oeFieldDestValues.add((OEFieldDestination) dest);
                } else {
                    oeFieldStringValues.add(new OEFieldString(888, dest.toString()));
                }
            }
            commonStringValues.retainAll(oeFieldStringValues);
            commonDestValues.retainAll(oeFieldDestValues);
        }

        /**
         * Destination fields are added first, so on a comparator tie between a destination and a
         * string the destination is the one returned.
         */
        public SortedSet<OEField> getCommonDestinations() {
            SortedSet<OEField> commonValues = new TreeSet<OEField>(new StringComparator());
            commonValues.addAll(commonDestValues);
            commonValues.addAll(commonStringValues);
            return commonValues;
        }
    }

    /**
     * Destinations common to all given symbols, where commonness is decided by the destination name (or alias string)
     * rather than by field equality.
     */
    public static List<OEField> getCommonDestinationsUniqueAlias(final Stream<SymbolData> sdStream) {
        List<ExchangeDestinations> destinationsList = sdStream.map(s -> new ExchangeDestinations(s,
                NeoDestinationComboBox.getList(
                        s,
                        CustomDestinationUtils.Context.TRADE_MANAGER,
                        OESettingsData.getDefaults(),
                        false)))
                .filter(e -> e.getExchangeCode() != null)
                .collect(Collectors.toList());

        CommonDestinationsForAllRowsUniqueAlias commonDestinations = new CommonDestinationsForAllRowsUniqueAlias(destinationsList);
        return commonDestinations.getCommonDestinations();
    }

    /**
     * The map key is the destination name or string text; when several rows hold the same key,
     * putAll keeps the field object from the last row added.
     */
    private static class CommonDestinationsForAllRowsUniqueAlias {
        private HashMap<String, OEField> commonDestValues = new HashMap<String, OEField>();

        private HashMap<String, OEField> commonStringValues = new HashMap<String, OEField>();

        /**
         * Same union-then-narrow order as the sorted-set version, e.g. keys {A,B} and {B,C} leave
         * only B; a null or empty list gives an empty result.
         */
        public CommonDestinationsForAllRowsUniqueAlias(final List<ExchangeDestinations> destinationsList) {
            super();

            if (destinationsList == null || destinationsList.isEmpty()) {
                return;
            }

            for (ExchangeDestinations exchDest : destinationsList) {
                addAll(exchDest.getOriginalDestinationObjects());
            }
            for (ExchangeDestinations exchDest : destinationsList) {
                retainAll(exchDest.getOriginalDestinationObjects());
            }
        }

        private void addAll(final Collection<? extends Object> rowDestinationObjects) {
            HashMap<String, OEField> oeFieldDestValues = new HashMap<String, OEField>();
            HashMap<String, OEField> oeFieldStringValues = new HashMap<String, OEField>();
            for (Object dest : rowDestinationObjects) {
                if (dest instanceof OEFieldDestination) {
                    OEFieldDestination destField = ((OEFieldDestination) dest);
                    oeFieldDestValues.put(destField.getDestination(), destField);
                } else {
                    String destStr = dest.toString();
                    oeFieldStringValues.put(destStr, new OEFieldString(888, destStr));
                }
            }

            commonDestValues.putAll(oeFieldDestValues);
            commonStringValues.putAll(oeFieldStringValues);
        }

        private void retainAll(final Collection<? extends Object> rowDestinationObjects) {
            HashMap<String, OEField> oeFieldDestValues = new HashMap<String, OEField>();
            HashMap<String, OEField> oeFieldStringValues = new HashMap<String, OEField>();
            for (Object dest : rowDestinationObjects) {
                if (dest instanceof OEFieldDestination) {
                    OEFieldDestination destField = ((OEFieldDestination) dest);
                    oeFieldDestValues.put(destField.getDestination(), destField);
                } else {
                    String destStr = dest.toString();
                    oeFieldStringValues.put(destStr, new OEFieldString(888, destStr));
                }
            }
            retainCommon(commonStringValues, oeFieldStringValues);
            retainCommon(commonDestValues, oeFieldDestValues);
        }

        /**
         * Iterates over a copy of the keys, because removing from the map while looping over its
         * own key set would throw ConcurrentModificationException.
         */
        private void retainCommon(final HashMap<String, OEField> common, final HashMap<String, OEField> additionalDests) {
            HashSet<String> currentKeys = new HashSet<String>(common.keySet());
            for (String key : currentKeys) {
                if (!additionalDests.containsKey(key)) {
                    common.remove(key);
                }
            }
        }

        /**
         * Returned as a sorted list rather than a set, so a destination and a string that tie
         * under StringComparator both appear, unlike in the sorted-set version.
         */
        public List<OEField> getCommonDestinations() {
            List<OEField> commonValues = new ArrayList<OEField>();
            commonValues.addAll(commonDestValues.values());
            commonValues.addAll(commonStringValues.values());
            Collections.sort(commonValues, new StringComparator());
            return commonValues;
        }
    }

    /**
     * Attached to one exchange submenu and its items, so a pick there carries that exchange code
     * and only rows on the exchange receive the destination.
     */
    class ExchangeDestinationsActionListener
            implements ActionListener {
        final ExchangeDestinations exchangeDestinations;

        ExchangeDestinationsActionListener(final ExchangeDestinations exchangeDestinations) {
            this.exchangeDestinations = exchangeDestinations;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final String actionCommand = e.getActionCommand();
            setValueForEachItem(table, actionCommand, exchangeDestinations.getExchangeCode());
        }
    }

    /**
     * Does the same with a bare exchange code rather than an ExchangeDestinations.
     */
    class ExchangeCodeActionListener
            implements ActionListener {
        final ExchangeCode exchangeCode;

        public ExchangeCodeActionListener(final ExchangeCode exchangeCode) {
            this.exchangeCode = exchangeCode;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final String actionCommand = e.getActionCommand();
            setValueForEachItem(table, actionCommand, exchangeCode);
        }
    }

    /**
     * Small red spot sized through ScaleUtil; it is static and therefore ready before any menu
     * item constructor uses it, even though it is declared last.
     */
    protected static final ImageIcon RED_ICON = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(11), new Color(230, 0, 0)));

    /**
     * Factory that builds a menu bound to the given table, one instance per table.
     */
    public static Function<TMTable, DestinationPopupMenu> DESTINATION_POPUP_MENU = DestinationPopupMenu::new;
}
