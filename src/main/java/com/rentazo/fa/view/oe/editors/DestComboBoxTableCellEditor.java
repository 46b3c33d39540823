/*
 * Cell editor that lets the user choose an order destination from an auto-completing combo box and
 * then updates the edited row to match. When editing starts, it loads the active destinations for
 * the row's symbol, keeps those passing two allows checks, adds custom destinations, sorts them
 * and preselects the row's field 142. When the table reads the editor value, the selection is
 * returned at once. A task queued on the event thread then writes the destination to the row,
 * clears field 106 and sets a default broker strategy there.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.util.Util;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * I am an editor renderer who uses a combo box to select within a list of available destinations.
 */
public class DestComboBoxTableCellEditor extends ComboBoxTableCellEditor {
    /**
     * Read once per instance from the blankCurrency system property; true only for "true",
     * ignoring case.
     */
    private boolean blankCurrency = Boolean.getBoolean("blankCurrency");

    public DestComboBoxTableCellEditor() {
        // The box orders its items and the typed text as populateComboBox sorts the destinations.
        super(new AutoCompleteComboBox(new Vector(), new OEFieldComparator()));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The base call must run first, so the saved row is current when populateComboBox looks up
        // the entry.
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        MessageTableRowAdaptor rowAdaptor = findRowAdaptor(row);

        if (rowAdaptor != null) {
            SymbolData symbolData = rowAdaptor.getSymbolData();

            if (symbolData != null) {
                populateComboBox(symbolData);
            } else {
                // Without symbol data the list is emptied, so destinations loaded for another row
                // are not offered.
                AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();
                comboBox.removeAllItems();
            }
        }

        return comp;
    }

    protected void populateComboBox(SymbolData symbolData) {
        AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();

        Vector<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(symbolData, false);

        Vector comboList = new Vector(destinationNames.size() + 1);
        OEFieldDestination dest;

        for (OEFieldDestination destinationName : destinationNames) {
            dest = destinationName;

            // Only destinations whose allows check accepts both 16 and 524288 are offered.
            if (dest.allows(16) && dest.allows(524288)) {
                comboList.add(dest);
            }
        }

        // now convert all custom back into options
        destinationNames.clear();
        comboList = CustomDestinationUtils.addCustomDests(comboList);

        // The merged vector may hold plain strings as well as destinations. Strings are wrapped as
        // new OEFieldDestination objects with 0 as the first argument, and any other type is
        // dropped.
        for (Object obj : comboList) {
            if (obj instanceof String) {
                destinationNames.add(new OEFieldDestination(0, obj.toString()));
            }

            if (obj instanceof OEFieldDestination) {
                destinationNames.add((OEFieldDestination) obj);
            }
        }

        // Sorting happens after the merge, so custom entries are interleaved with server
        // destinations.
        Collections.sort(destinationNames, new OEFieldComparator());

        // Cleared before setNewData, so no destination from a previous row remains.
        comboBox.removeAllItems();
        comboBox.setNewData(destinationNames);

        MessageTableRowAdaptor entry = findRowAdaptor();

        if (entry != null) {
            // Preselects the row's own field 142 object among the new items.
            OEField dest2 = entry.findField(142);
            comboBox.setSelectedItem(dest2);
        }
    }

    /**
     * Lists names from every active destination, not just those for the row's symbol. A null
     * destination leaves its slot null before sorting.
     */
    public String[] getOptions() {
        List<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(false);
        String[] options = new String[destinationNames.size()];

        for (int i = 0; i < options.length; i++) {
            OEFieldDestination dest = destinationNames.get(i);

            if (dest != null) {
                options[i] = dest.getDestination();
            }
        }

        Util.sortStringArray(options, true);

        return options;
    }

    public Object getCellEditorValue() {
        // The selection is returned right away, and the row updates run later in a fixed order:
        // destination, then the cleared strategy, then the default strategy. When a destination is
        // selected, the default therefore replaces the cleared value.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateDestination();
                removeBrokerStrategyFieldOptions();
                setDefaultBrokerStrategy();
            }
        }
        );

        return super.getCellEditorValue();
    }

    /**
     * Runs between updateDestination and setDefaultBrokerStrategy, so a row whose combo has no
     * selection keeps this placeholder strategy.
     */
    protected void removeBrokerStrategyFieldOptions() {
        MessageTableRowAdaptor entry = findRowAdaptor();

        if (entry != null) {
            // remove any old broker strategy selections
            entry.replaceField(new OEFieldString(106, OrderEntryStrings.NONE_STRING));
        }
    }

    /**
     * A custom destination found by display string supplies its own strategy. Otherwise the first
     * ex-destination is used only when removeNoneStrategy is set and the list is non-empty; in
     * every other case an empty string is written. For example, with the property unset, a server
     * destination always gets an empty strategy.
     */
    private void setDefaultBrokerStrategy() {
        MessageTableRowAdaptor entry = findRowAdaptor();

        if (entry != null) {
            AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();

            if (comboBox != null) {
                OEFieldDestination selectedDest = (OEFieldDestination) comboBox.getSelectedItem();
                OEDestinations destinations = OEServerConnection.getDestinations();

                if (selectedDest != null) {
                    String defaultBrokerStrategy = "";
                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedDest.getDisplayString());

                    if (customDest != null) {
                        defaultBrokerStrategy = customDest.getStrategy();
                    } else {
                        Vector<String> exDestList = destinations.findExDestinations(selectedDest.getDestination());

                        if (Boolean.getBoolean("removeNoneStrategy") && (exDestList != null) && (exDestList.size() > 0)) {
                            defaultBrokerStrategy = exDestList.get(0);
                        }
                    }

                    entry.replaceField(new OEFieldString(106, defaultBrokerStrategy));
                }
            }
        }
    }

    private void updateDestination() {
        MessageTableRowAdaptor entry = findRowAdaptor();

        if (entry != null) {
            AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();

            if (comboBox != null) {
                // The cast relies on populateComboBox having loaded only OEFieldDestination items.
                OEFieldDestination selectedDest = (OEFieldDestination) comboBox.getSelectedItem();
                if (selectedDest != null) {
                    // Writes the destination field itself and also copies its name into field 42
                    // as a string.
                    entry.replaceField(selectedDest);
                    entry.replaceField(new OEFieldString(42, selectedDest.getDestination()));
                }
                System.out.println("dest " + selectedDest);
            }
        }
    }
}
