/*
 * Offers a menu of short-locate strings for sell-short orders and applies the chosen one. Each
 * show or pre-show captures active target rows and checks whether any is a sell short. The menu is
 * filled from the locations of every captured row, gathered from each row's account, destination
 * and symbol, merged and sorted. Picking an entry sets the locate value on each sell-short row and
 * sends a short-locate modification for it.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JMenuItem;

public class ShortLocatePopupMenu extends NPopupMenu implements ActionListener {

    /**
     * Resolved once by integer key. It is both the column checked for editability and the field
     * written.
     */
    private static TMField SHORT_LOCATE_FIELD = TMFields.getFieldByIntegerKey(384);

    private final TMTable table;
    /**
     * Replaced on every show (selected active targets) or preShowInit (all active targets). Clicks
     * act on whichever was captured last.
     */
    private List<TreeTableNode> selectedTargetNodes = ImmutableList.of();

    public ShortLocatePopupMenu(TMTable table) {
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No action command is set, so the label is used, which is the locate string itself.
        setValueForEachItem(e.getActionCommand());
    }

    private void setValueForEachItem(String locateString) {
        TMFieldHeader header = table.getFieldHeaderByFieldID(SHORT_LOCATE_FIELD);

        // Nothing is written when the locate column is absent or read-only.
        if (header == null || !header.isEditable()) {
            return;
        }
        for (TreeTableNode node : selectedTargetNodes) {
            OEField tradeTypeField = node.findOEField(26);
            // Only rows whose OE field 26 shows the sell-short string are changed. Other captured
            // rows are left as they are.
            if (OrderEntryStrings.SSHORT_STRING.equals(tradeTypeField.getDisplayString())) {
                CalculatorValue newValue = CalculatorValues.valueOf(SHORT_LOCATE_FIELD, locateString);
                node.setEditedValue(newValue);
                String locateText = newValue.getDisplayString();
                // Sends the display form of the new value, with the row's first target calculator
                // provider, or null when the row has none.
                TargetUtil.sendShortLocateModify(
                                                 TreeTableNodes.firstTargetCalculatorProvider(node)
                                                               .orElse(null),
                                                 locateText);

            }
        }
    }

    @Override
    public void show(Component invoker, int x, int y, boolean extendedMenu) {
        // With extendedMenu the parent show runs without recapturing rows or rebuilding. Otherwise
        // the three-argument show below does both.
        if (extendedMenu) {
            super.show(invoker, x, y);
        } else {
            show(invoker, x, y);
        }
    }

    @Override
    public void show(Component invoker, int x, int y) {
        boolean isSellShort = false;
        this.selectedTargetNodes = TMTableUtil.getSelectedActiveTargets(table, false);
        // isSellShort ends up true if any captured row is a sell short. The loop stops at the
        // first match, so the last row checked decides the flag only when none match.
        for (TreeTableNode node : selectedTargetNodes) {
            OEField tradeTypeField = node.findOEField(26);
            isSellShort = OrderEntryStrings.SSHORT_STRING.equals(tradeTypeField.getDisplayString());
            if (isSellShort) {
                break;
            }
        }
        initMenu(isSellShort);

        // Without a sell-short row the menu is emptied and not shown at all.
        if (isSellShort) {
            super.show(invoker, x, y);
        }

    }

    @Override
    public void preShowInit(Component invoker, int x, int y) {
        boolean isSellShort = false;
        // Same check as show, but over all active targets in the table, so the pre-built menu
        // covers every row.
        this.selectedTargetNodes = TMTableUtil.getAllActiveTargets(table, false);
        for (TreeTableNode node : selectedTargetNodes) {
            OEField tradeTypeField = node.findOEField(26);
            isSellShort = OrderEntryStrings.SSHORT_STRING.equals(tradeTypeField.getDisplayString());
            if (isSellShort) {
                break;
            }
        }
        initMenu(isSellShort);
        super.preShowInit(invoker, x, y);
    }

    private void initMenu(boolean isSellShort) {
        removeAll();
        // An empty selection or no sell-short row leaves the menu with no items.
        if (!isSellShort || selectedTargetNodes.isEmpty()) {
            return;
        }
        // A TreeSet drops duplicates, so a locate shared by several rows appears once. Entries are
        // listed in natural String order.
        SortedSet<String> shortLocates = Sets.newTreeSet();
        // Locations are collected from every captured row, including rows that are not sell
        // shorts.
        for (TreeTableNode node : selectedTargetNodes) {
            // The account stays null when the row has no OE field 60. The destination likewise
            // stays null without field 42.
            OEFieldLong accNumberField = (OEFieldLong) node.findOEField(60);
            OEMessageAccount messageAccount = null;
            if (accNumberField != null) {
                int accountNumber = accNumberField.getInteger();
                messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            }
            OEFieldString destField = (OEFieldString) node.findOEField(42);
            String destStr = null;
            if (destField != null) {
                destStr = destField.getDataAsString();
            }
            // A row without symbol data uses SymbolGroup.EMPTY_SYMBOL instead.
            String[] shortLocationList =
                            OEShortLocationsData.getLocationsWithBlank(messageAccount, destStr,
                                                                       node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
            for (String locate : shortLocationList) {
                shortLocates.add(locate);
            }
        }
        for (String locate : shortLocates) {
            JMenuItem item = new JMenuItem(locate);

            item.addActionListener(this);
            add(item);
        }
    }

    public static Function<TMTable, ShortLocatePopupMenu> SHORT_LOCATE_MENU = ShortLocatePopupMenu::new;

}
