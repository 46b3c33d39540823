/*
 * Supplies the broker strategy choices for a basket table cell each time editing starts. The
 * editor first records the table and row, then reads the row's destination attribute. It builds
 * the choice list either from a matching custom destination or from the strategy list for that
 * destination and the row's symbol data. Choosing an item drops the entry's cached broker strategy
 * field options and tells the basket table that its entries changed.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.JTable;

/**
 * Extends combobox editor
 * Specifically functions with broker strategy fields in that it computes
 * the broker strategy choice list.
 */
public class BrokerStrategyComboBoxBasketTableCellEditor extends ComboBoxBasketTableCellEditor {
  /**
   * Used as the blank, no-strategy choice and as the destination name when the row has no
   * destination attribute.
   */
  protected static final String EMPTY_STRING = "";
  //broker strategies for the current destination, recomputed each time editing starts
  protected String[] brokerStrategies;

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {

    // These fields are set before populateComboBox because findDestination and findBasketEntry
    // read table and row; the superclass call stores them again and returns the combo box.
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
    BasketTableModel model = (BasketTableModel) table.getModel();
    BasketEntry entry = model.getEntryAt(row);
    DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
    if (destinationOEBAD != null) {
      destination = (OEFieldDestination) destinationOEBAD.getValue();
    }
    return destination;
  }

  protected String findDestinationName() {
    String destinationName = EMPTY_STRING;
    BasketTableModel model = (BasketTableModel) table.getModel();
    BasketEntry entry = model.getEntryAt(row);
    DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
    if (destinationOEBAD != null) {
      destinationName = destinationOEBAD.getDisplayString();
    }
    return destinationName;
  }

  protected void initBrokerStrategies(String destinationName) {
    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationName);
    if (customDest != null) {
      // A custom destination offers exactly one choice, its own strategy.
      brokerStrategies = new String[1];
      brokerStrategies[0] = customDest.getStrategy();
    } else {
      SymbolData sd = null;
      BasketEntry entry = findBasketEntry();
      if( entry != null ) {
        sd = entry.getSymbolDataBlocking();
      }
      AlgoStrategyList exDestList = AlgoStrategyUtil.getStrategyList(destinationName, sd, false, false);
      // Unless the removeNoneStrategy system property is true, a blank choice leads the list:
      // three strategies give an array of four with "" at index 0.
      if (!Boolean.getBoolean("removeNoneStrategy")) {
        brokerStrategies = new String[exDestList.size() + 1];
        brokerStrategies[0] = EMPTY_STRING;
        List<String> displayName = exDestList.getDisplayNameList();
        for (int i = 0; i < exDestList.size(); i++) {
          brokerStrategies[i + 1] = displayName.get(i);
        }
      } else {
        brokerStrategies = new String[exDestList.size()];
        List<String> displayName = exDestList.getDisplayNameList();
        for (int i = 0; i < exDestList.size(); i++) {
          brokerStrategies[i] = displayName.get(i);
        }
      }
    }
  }

  /**
   * Compute and set the valid broker strategies for a destination
   */
  protected void populateComboBox() {
    OEFieldDestination destination = findDestination();
    // Only the presence of the destination is tested here; the strategy lookup itself uses the
    // attribute's display string.
    if (destination != null) {
      initBrokerStrategies(findDestinationName());
    } else {
      // Passing null to setOptions leaves the combo box's current items in place.
      brokerStrategies = null;
    }
    setOptions(brokerStrategies);
  }

  public void itemStateChanged(ItemEvent e) {
    // The cast requires the editing table to be a BasketTable.BasketNTable.
    removeBrokerStrategyFieldOptions();
    ((BasketTable.BasketNTable) table).getBasketTable().notifyEntriesUpdated();
  }

  protected void removeBrokerStrategyFieldOptions() {
    BasketEntry entry = findBasketEntry();
    if (entry != null) {
      entry.removeAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
    }
  }
}
