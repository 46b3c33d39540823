/*
 * Edits a basket row's destination with an auto-complete combo box and, when the choice changes,
 * resets the fields that depend on it. Editing fills the box with the active destinations for the
 * row's symbol plus any custom destinations, sorted by OEFieldComparator, or empties it when there
 * is no symbol data. A selection change is handled later on the event queue. Cached broker
 * strategy options are dropped, then the broker strategy, currency and ID source attributes take
 * defaults for the chosen destination. Finally the security ID is reset, and its completion
 * refreshes the row.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOEBAD;
import com.rentazo.fa.data.oe.basket.CurrencyOEBAD;
import com.rentazo.fa.data.oe.basket.IDSourceOEBAD;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Extends combobox editor
 * Specifically functions with broker destination fields in that it computes
 * the destination choice list and resets the dependent fields to their
 * defaults when the destination changes.
 */
public class DestComboBoxBasketTableCellEditor extends ComboBoxBasketTableCellEditor {
  /**
   * Read from the system property once per editor instance.
   */
  private boolean blankCurrency = Boolean.getBoolean("blankCurrency");

  public DestComboBoxBasketTableCellEditor() {
    // The box orders its items and the typed text as the destinations are sorted below.
    super(new AutoCompleteComboBox(new Vector(), new OEFieldComparator()));
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {
    // The superclass call must come first: it records table and row, which findBasketEntry and the
    // later resets use.
    Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    BasketEntry basketEntry = findBasketEntry(row);

    if( basketEntry != null )
    {
      SymbolData symbolData = basketEntry.getSymbolDataBlocking();
      if(symbolData != null){
		  populateComboBox(symbolData);
	  }
	  else{
		  AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();
		  comboBox.removeAllItems();
	  }
    }
    return comp;
  }

  /**
   * Compute and set the valid destinations for a symbol
   */
  protected void populateComboBox(SymbolData symbolData)
  {
    AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();
    Vector<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(symbolData, false);
    // comboList is a working copy: addCustomDests may add custom destination names as Strings, and
    // only those are taken back from it.
    Vector<Object> comboList = new Vector<Object>(destinationNames.size() + 1);
    comboList.addAll(destinationNames);
    comboList = CustomDestinationUtils.addCustomDests(comboList);
    // add the custom destination strings as destinations
    for(Object obj : comboList )
    {
      if( obj instanceof String )
      {
        // Each custom name becomes an OEFieldDestination with 0 as its first argument; for active
        // A and C plus custom B, all three are then sorted together by the comparator.
        destinationNames.add(new OEFieldDestination(0, obj.toString()));
      }
    }
    Collections.sort(destinationNames, new OEFieldComparator());
    comboBox.removeAllItems();
    comboBox.setNewData(destinationNames);
  }

  /**
   * Returns the names of all active destinations regardless of symbol, sorted by
   * Util.sortStringArray; a null destination leaves a null slot.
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


  public void itemStateChanged(ItemEvent e) {
    // Deferred to the event queue so the resets read the combo box's settled selection. They run
    // in the listed order, and resetSecurityID hands this editor to the entry so that
    // resetComplete can refresh the row.
    SwingUtilities.invokeLater( new Runnable()
        {
          public void run()
  {
          removeBrokerStrategyFieldOptions();
          setDefaultBrokerStrategy();
          setDefaultCurrency();
          setDefaultIDSource();
          resetSecurityID();
        }
        });
  }

  protected void removeBrokerStrategyFieldOptions() {
    BasketEntry entry = findBasketEntry();
    if (entry != null) {
      entry.removeAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
    }
  }

  //Setting the default broker strategy is dependent on having chosen destination
  private void setDefaultBrokerStrategy()
  {
    BasketEntry entry = findBasketEntry();
    if( entry != null )
    {
      AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();
      if( comboBox != null )
      {
        // The cast needs the selected item to be an OEFieldDestination.
        OEFieldDestination selectedDest = (OEFieldDestination)comboBox.getSelectedItem();
        if( selectedDest != null ) {
          String defaultBrokerStrategy = "";
          // always check the display string of the destination
          CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedDest.getDisplayString());
          if (customDest != null) {
            // A custom destination dictates the default, its strategy's display name.
            defaultBrokerStrategy = customDest.getStrategyDisplayName();
          } else {

	          SymbolData sd = entry.getSymbolDataBlocking();
	          AlgoStrategyList exDestList = AlgoStrategyUtil.getStrategyList(selectedDest.getDestination(), sd, false, false);
	          // Without removeNoneStrategy the default stays "", the blank choice that leads the
	          // broker strategy editor's list. With it, the first strategy's name is used, or ""
	          // if the list is null or empty.
	          if (Boolean.getBoolean("removeNoneStrategy")) {
              if (exDestList != null && exDestList.size() > 0) {
                AlgoStrategy strategy = exDestList.getAlgoStrategy(0, false);
                defaultBrokerStrategy = strategy.getName();
              }
            }

          }
          // The strategy is written even when it is "", replacing any earlier choice.
          BrokerStrategyOEBAD brokerStrategyOEBAD = (BrokerStrategyOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY);
          if (brokerStrategyOEBAD != null) {
            brokerStrategyOEBAD.setValue(defaultBrokerStrategy);
          }
        }
      }
    }
  }

  //Setting the default ID Source is dependent on having chosen destination
  private void setDefaultIDSource()
  {
    BasketEntry entry = findBasketEntry();
    if( entry != null )
    {
      AutoCompleteComboBox comboBox = (AutoCompleteComboBox) getComponent();
      if( comboBox != null )
      {
        OEFieldDestination selectedDest = (OEFieldDestination)comboBox.getSelectedItem();
				OEDestinations destinations = OEServerConnection.getDestinations();
				if( destinations != null )
	        {
		        if (selectedDest != null) {
			        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedDest.getDisplayString());
			        if (customDest != null) {
				        // replace the custom dest name with the parent dest name
				        selectedDest = customDest.getParentDest();
			        }
						  List<IDSource> idSources = destinations.getAllowedIDSources(selectedDest);
							IDSource defaultIdSource = null;
							// The default is taken before sorting, so it follows the order
							// returned by getAllowedIDSources rather than the sorted order.
							if(idSources.size() > 0)
	              {
	                defaultIdSource = idSources.get(0);
	                Collections.sort(idSources);
	              }
	              IDSourceOEBAD idSourceOEBAD = (IDSourceOEBAD)entry.getAttribute(BasketConstants.ID_SOURCE);
	              if( idSourceOEBAD != null )
	              {
	                if( defaultIdSource != null ) {
	                  idSourceOEBAD.setValue(defaultIdSource);
	                } else {
	                  // With no allowed ID sources the attribute is set to "".
	                  idSourceOEBAD.setValue("");
	                }
	              }
		        }
	        }
      }
    }
  }

  private void setDefaultCurrency()
  {
    BasketEntry entry = findBasketEntry();
    if( entry != null ) {
      SymbolData symbolData = entry.getSymbolDataBlocking();
      if( symbolData != null ) {
        // The currency default depends only on the symbol and the blankCurrency flag, not on the
        // new destination; without symbol data the currency is left unchanged.
        String defaultCurrency = getDefaultCurrencyString( symbolData, blankCurrency);
        CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD)entry.getAttribute(BasketConstants.CURRENCY);
        if( currencyOEBAD != null )
        {
          currencyOEBAD.setValue(defaultCurrency, symbolData);
        }
      }
    }
  }
}
