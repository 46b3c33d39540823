/*
 * Table cell editor that fills its combo box with broker strategy choices based on the destination
 * held in the edited row, and writes the user's pick back into that row. Each time editing starts,
 * it records the cell and looks up field 142 of the row. It then builds the strategy list from a
 * matching custom destination or from the server connection's destination list, and replaces the
 * combo's items before the base class returns the component. Selection changes store the chosen
 * text in field 106 of the same row.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * An editor that can be used to select a broker strategy according to the destination selected for a row
 */
public class BrokerStrategyComboBoxTableCellEditor extends ComboBoxTableCellEditor {
    protected static final String EMPTY_STRING = "";
    protected String[] brokerStrategies;

    public BrokerStrategyComboBoxTableCellEditor() {
        super();
    }

    /**
     * The cell must be stored before populateComboBox runs, because findDestination reaches the
     * row through the saved table and row.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        this.value = value;
        this.isSelected = isSelected;
        this.row = row;
        this.column = column;
        populateComboBox();
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    protected OEFieldDestination findDestination() {
        OEFieldDestination destination = null;
        // The row comes from the table model at the row index saved when editing began.
        MessageTableRowAdaptor rowAdaptor = findRowAdaptor();
        OEField field = rowAdaptor.findField(142);
        // Any other field type, or no field, yields null, and the editor then offers no new
        // options.
        if (field instanceof OEFieldDestination) {
            destination = (OEFieldDestination) field;
        }
        return destination;
    }

    protected String findDestinationName() {
        String destinationName = EMPTY_STRING;
        OEFieldDestination destinationField = findDestination();
        if (destinationField != null) {
            destinationName = destinationField.getDestination();
        }

        return destinationName;
    }

    /**
     * A custom destination yields exactly one option, its own strategy. Otherwise the options are
     * the ex-destinations the server reports for the name, with an extra leading empty entry
     * unless the removeNoneStrategy property is set. For example, two ex-destinations give three
     * options by default and two when the property is set.
     */
    protected void initBrokerStrategies(String destinationName) {
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationName);
        if (customDest != null) {
            brokerStrategies = new String[1];
            brokerStrategies[0] = customDest.getStrategy();
        } else {
            OEDestinations destinations = OEServerConnection.getDestinations();
            Vector<String> exDestList = destinations.findExDestinations(destinationName);

            // Boolean.getBoolean is true only when the system property equals "true", ignoring
            // case.
            if (!Boolean.getBoolean("removeNoneStrategy")) {
                brokerStrategies = new String[exDestList.size() + 1]; // one more for the 'none' option
                brokerStrategies[0] = EMPTY_STRING;
                for (int i = 0; i < exDestList.size(); i++) {
                    brokerStrategies[i + 1] = exDestList.get(i);
                }
            } else {
                brokerStrategies = new String[exDestList.size()];
                for (int i = 0; i < exDestList.size(); i++) {
                    brokerStrategies[i] = exDestList.get(i);
                }
            }
        }
    }

    /**
     * With no destination, options become null, and setOptions then leaves the combo's existing
     * items untouched.
     */
    protected void populateComboBox() {
        OEFieldDestination destination = findDestination();
        if (destination != null) {
            initBrokerStrategies(findDestinationName());
        } else {
            brokerStrategies = null;
        }
        setOptions(brokerStrategies);
    }

    /**
     * Reads the combo's current selection rather than the event's item. A null selection writes
     * nothing to the row.
     */
    public void itemStateChanged(ItemEvent e) {
        MessageTableRowAdaptor entry = findRowAdaptor();
        if (entry != null) {
            JComboBox comboBox = (JComboBox) getComponent();
            if (comboBox != null) {
                Object selectedStrategy = comboBox.getSelectedItem();
                if (selectedStrategy != null) {
                    entry.replaceField(new OEFieldString(106, selectedStrategy.toString()));
                    System.out.println("setting strategy " + selectedStrategy + " " + row);
                }
            }
        }
    }
}
