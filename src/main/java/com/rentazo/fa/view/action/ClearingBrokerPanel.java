/*
 * A Swing panel that pairs a label with a non-editable combo box for choosing a clearing broker,
 * laid out in a row or with the label stacked above. The update methods rebuild the combo from an
 * account's prime broker list for an exchange, keep the earlier choice when it is still listed,
 * and enable or disable both controls together. Static helpers scan the destinations data from the
 * server connection for fields 829 and 6803, and setDefaultClearBroker uses the 6803 entries to
 * pick the selection. The list from the last update is kept for getClearingBrokers.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ClearingBrokerPanel
  extends JPanel
  {
  private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
  /**
   * The label text is read once, when the class loads, from the bundle named after
   * DefaultActionsLangBundle.
   */
  private static final String CLEARING_BROKER_LABEL = theStringBundle.getString("BCOP_ClearingBrokerLabel");
  private JLabel clearingBrokerLabel;
  private JComboBox clearingBrokerCB;
  private List<String> clearingBrokers;

  public ClearingBrokerPanel()
    {
    this(SwingConstants.HORIZONTAL);
    }

  public ClearingBrokerPanel(int orientation)
    {
    // The defaults are a gap of 3 pixels and halignment 0, which is SwingConstants.CENTER.
    this(orientation, 3, 0);
    }

  public ClearingBrokerPanel(int orientation, int gap, int halignment)
    {
    setOpaque(false);
    // These starting items are shown until an update method replaces them; the prototype value
    // sizes the combo to six wide characters whatever the items are.
    clearingBrokerCB = new JComboBox(OEShortLocationsData.getLocationsWithBlank());
    clearingBrokerCB.setEditable(false);
    clearingBrokerCB.setPrototypeDisplayValue("mmmmmm");

    // Any orientation other than HORIZONTAL gives the stacked BorderLayout form.
    if (orientation == SwingConstants.HORIZONTAL)
      {
      BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
      setLayout(layout);
      clearingBrokerLabel = new JLabel(CLEARING_BROKER_LABEL + ":");
      add(clearingBrokerLabel);
      add(Box.createHorizontalStrut(gap));
      add(clearingBrokerCB);
      }
    else
      {
      BorderLayout layout = new BorderLayout(0,gap);
      setLayout(layout);
      clearingBrokerLabel = new JLabel(" " + CLEARING_BROKER_LABEL + " ");
      clearingBrokerLabel.setHorizontalAlignment(halignment);
      add(clearingBrokerLabel, BorderLayout.NORTH);
      // With no constraint, the combo goes into BorderLayout's CENTER, below the label, with gap
      // as the vertical spacing.
      add(clearingBrokerCB);
      }
   }

  public void updateClearingBrokers(OEMessageAccount account, boolean defaultRequired,
                                    int exchangeID)
    {
    updateClearingBrokers(account, defaultRequired, exchangeID, false);
    }

  public void updateClearingBrokers(OEMessageAccount account, boolean defaultRequired,
                                    int exchangeID, boolean includeBlank)
    {
    if (clearingBrokerCB != null)
      {
      // When this preference is true, the earlier choice is never restored, so the combo keeps the
      // first item added, which a default combo model selects automatically.
      boolean alwaysUseDefault = OESettingsData.getDefaults().
        getBooleanProperty(null, "preference.defaults.clr.broker.use.default", false);
      // The selection is read before removeAllItems, which clears it.
      String selectedBroker = (String) clearingBrokerCB.getSelectedItem();
      clearingBrokerCB.removeAllItems();
      boolean hasPreviousSelectedBroker = false;
      // With a null account the combo is left empty and clearingBrokers keeps its earlier list.
      if( account != null )
        {
        clearingBrokers = account.getPrimeBrokerList(exchangeID);
        if (includeBlank)
          {
            clearingBrokerCB.addItem("");
          }
        for (String broker : clearingBrokers)
          {
          clearingBrokerCB.addItem(broker);
          if ( broker.equals( selectedBroker ) )
            {
            hasPreviousSelectedBroker = true;
            }
          }

        // A blank earlier selection is not restored. For example, if the earlier choice was "X"
        // and the new list is [A, X], X stays selected; with [A, B] the first item stays selected,
        // or the blank when includeBlank is true.
        if (!alwaysUseDefault && (selectedBroker != null) && (selectedBroker.length() != 0) &&
            hasPreviousSelectedBroker)
          {
          clearingBrokerCB.setSelectedItem(selectedBroker);
          }
        }
      // The items are rebuilt even when defaultRequired disables the controls.
      clearingBrokerLabel.setEnabled(!defaultRequired);
      clearingBrokerCB.setEnabled(!defaultRequired);
      }
    }

  public void updateClearingBrokers_DestinationCycle(OEMessageAccount account, boolean defaultRequired,
                                    int exchangeID, boolean includeBlank)
  {
  // Works like updateClearingBrokers but ignores the use-default preference, so a still-listed
  // earlier choice is always restored.
  if (clearingBrokerCB != null)
    {
    String selectedBroker = (String) clearingBrokerCB.getSelectedItem();
    clearingBrokerCB.removeAllItems();
    boolean hasPreviousSelectedBroker = false;
    if( account != null )
      {
      clearingBrokers = account.getPrimeBrokerList(exchangeID);

      if (includeBlank)
        {
          clearingBrokerCB.addItem("");
        }
      for (String broker : clearingBrokers)
        {
        clearingBrokerCB.addItem(broker);
        if ( broker.equals( selectedBroker ) )
          {
          hasPreviousSelectedBroker = true;
          }
        }

      if ((selectedBroker != null) && (selectedBroker.length() != 0) &&
          hasPreviousSelectedBroker)
        {
        clearingBrokerCB.setSelectedItem(selectedBroker);
        }
      }
    clearingBrokerLabel.setEnabled(!defaultRequired);
    clearingBrokerCB.setEnabled(!defaultRequired);
    }
  }

  public String getSelectedClearingBroker()
    {
    if ((clearingBrokerCB != null) && (clearingBrokerCB.getSelectedItem() != null))
      {
      return clearingBrokerCB.getSelectedItem().toString();
      }
    // Returns null when there is no selection.
    return null;
    }

  public void setSelectedClearingBroker(String broker)
    {
    if (clearingBrokerCB != null)
      {
      // On this non-editable combo, a value that is not among the items leaves the selection
      // unchanged.
      clearingBrokerCB.setSelectedItem(broker);
      }
    }

  public void setClearingBrokerEnabled(boolean flag)
    {
    // Only the combo changes here; the label keeps its state, unlike in the update methods.
    if (clearingBrokerCB != null)
      {
      clearingBrokerCB.setEnabled(flag);
      }
    }

  public static boolean defaultBrokerRequiredByDestination(String destination)
    {
    // A null destination counts as requiring a default. Otherwise the result is true only when
    // some field 829 string equals the destination, and false when there is no destinations data.
    boolean defaultBrokerRequired = false;
    if (destination != null )
      {
      OEDestinations destinations = OEServerConnection.getDestinations();
      if (destinations != null)
        {
        Iterator<OEField> iterator = destinations.findFieldsIterator(829);
        while (iterator.hasNext())
          {
          OEField restrictedDestField = iterator.next();
          String restrictedDest = restrictedDestField.getDataAsString();
          if (destination.equals(restrictedDest))
            {
            defaultBrokerRequired = true;
            break;
            }
          }
        }
      }
    else
      {
      defaultBrokerRequired = true;
      }

    return defaultBrokerRequired;
    }

  public JLabel getClearingBrokerLabel()
    {
    return clearingBrokerLabel;
    }

  public JComboBox getClearingBrokerComboBox()
    {
    return clearingBrokerCB;
    }

  public List<String> getClearingBrokers()
    {
    return clearingBrokers;
    }

/**
 * This method is used to set default clearing broker for an selected destination. If the destination is not present
 * in the Destinations packet, first clearing broker from the available one is selected for the combo box.
 * @param destination
 */

  public void setDefaultClearBroker(String destination)
    {
    String defaultClrBkr = null;
    boolean found = false;
    boolean hasDefaultClrBkr = false;
    if (destination != null )
        {
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        {
        Iterator<OEField> iterator = destinations.findFieldsIterator(6803);
        while (iterator.hasNext())
        {
          OEField defaultDestField = iterator.next();
          // Each field 6803 string is split on commas: the first part is matched against the
          // destination and the second part names the broker, so "D1,B2" gives B2 for D1.
          String[] defaultClrBkrSplit = defaultDestField.getDataAsString().split(",");
          String dest = defaultClrBkrSplit[0];
          if (destination.equals(dest))
          {
           hasDefaultClrBkr = true;
           defaultClrBkr   = defaultClrBkrSplit[1];
           break;
          }
        }
        }
    }
    // When a default broker is named but is not among the items, a blank is put at index 0 unless
    // one is already there, and it is selected. For example, items [A, B] with default C become
    // ["", A, B] with "" selected.
    if(hasDefaultClrBkr)
    {
        int size = clearingBrokerCB.getItemCount();
        if(defaultClrBkr != null)
        {
            for(int i = 0; i< size; ++i)
            {
               if(clearingBrokerCB.getItemAt(i).toString().equals(defaultClrBkr))
               {
                 found = true;
                 break;
               }
            }
        }
        if(found)
           this.setSelectedClearingBroker(defaultClrBkr);
        else
        {
            // The size check comes first, so getItemAt is never called on an empty combo.
            if(size == 0 || !"".equals(clearingBrokerCB.getItemAt(0)))
                clearingBrokerCB.insertItemAt("", 0);
            clearingBrokerCB.setSelectedIndex(0);
        }
    }
    //If there is no default clearing broker, first clearing broker is selected.
    else if(clearingBrokerCB.getItemCount() > 0)
    {
        // This branch runs when the destination is null, the destinations data is missing or
        // nothing matches. For example, items ["", A] end with A selected.
        clearingBrokerCB.setSelectedIndex(0);
        String firstClrBkr = (String) clearingBrokerCB.getSelectedItem();
        /*If there is an empty element, second clearing broker from the comboBox is selected.*/
        if(firstClrBkr.isEmpty() && clearingBrokerCB.getItemCount() > 1)
            clearingBrokerCB.setSelectedIndex(1);

    }

  }
    public static boolean hasDefaultClearingBroker(String destination)
    {
        // Uses the same scan as setDefaultClearBroker but only reports whether there is a match. A
        // null destination gives false here, while defaultBrokerRequiredByDestination returns true
        // for it.
        boolean hasDefaultClearingBroker = false;
        if (destination != null )
        {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                Iterator<OEField> iterator = destinations.findFieldsIterator(6803);
                while (iterator.hasNext())
                {
                    OEField defaultDestField = iterator.next();
                    String[] defaultClrBkrSplit = defaultDestField.getDataAsString().split(",");
                    String dest = defaultClrBkrSplit[0];
                    if (destination.equals(dest))
                    {
                        hasDefaultClearingBroker = true;
                        break;
                    }
                }
            }
        }

        return  hasDefaultClearingBroker;
    }
  }
