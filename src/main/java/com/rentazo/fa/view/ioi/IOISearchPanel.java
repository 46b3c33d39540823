/*
 * A single horizontal filter control for the IOI view: a label, a fixed strut and one input,
 * chosen once from the filter type given to the constructor. Quantity gets a text field; broker
 * and quote-watch each get a combo box. Every accessor switches on that same type to cast the
 * shared searchField. setBrokerList and setGroupList rebuild the combo lists later and try to keep
 * the current choice. A value read by loadLayout is held in layoutDefaultValue, so the next
 * rebuild can still select it once its entry exists; it is then dropped.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.view.ioi.preferences.IOIGroupEntry;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IOISearchPanel extends JPanel {
  private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;

  private static final String NO_BROKERS = resourceBundle.getResourceString("IOI_No_Brokers");
  private static final String EMPTY_STRING = "";
  private static final String VALUE_LID = ".value";

  public static final int COMP_SPACE = 8;
  public static final int STRUT_SIZE = 4;

  /**
   * Initial broker entries: an empty choice first, so index 0 means no filter, then the localized
   * no-brokers text until setBrokerList replaces the model.
   */
  private String[] brokerList = new String[]{
      "",
      NO_BROKERS,
  };

  /**
   * Fixed head of the quote-watch list. setGroupList copies these before it appends dynamic
   * groups, so index 0 stays the empty choice that clearSearchString selects.
   */
  private String[] defaultWatchList = new String[]{
      "",
      "Pending",
  };

  private IOIFilterType filterType;
  private JComponent searchField;
  private JLabel label;
  /**
   * Value from loadLayout, kept for one list rebuild only; whichever of setGroupList or
   * setBrokerList runs next clears it, whether it matched or not.
   */
  private String layoutDefaultValue;
  /**
   * Zero or less keeps the maximum height from the superclass; see getMaximumSize.
   */
  private int maxHeight = 0;

  public static enum IOIFilterType {
    QUANTITY, BROKER, QWATCH,
  } // IOIFilterType

  /**
   * Constructor
   */
  public IOISearchPanel(IOIFilterType filterType) {
    this.filterType = filterType;
    initComponents();
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  private void initComponents() {
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // The type fixes the component class for the life of the panel. The other methods cast
    // searchField on the same switch, so all of them must stay in step with this one.
    switch (this.filterType) {
      case QUANTITY:
        searchField = new JTextField(COMP_SPACE);
        searchField.setName("field.quantity");
        label = new JLabel(IOISearchPanel.resourceBundle.getString("IOI_Quantity_Label"));
        break;
      case BROKER:
        searchField = new JComboBox<>(brokerList);
        searchField.setName("combo.broker");
        label = new JLabel(IOISearchPanel.resourceBundle.getString("IOI_Broker_Label"));
        break;
      case QWATCH:
        searchField = new JComboBox<>(defaultWatchList);
        searchField.setName("combo.quote.watch");
        label = new JLabel(IOISearchPanel.resourceBundle.getString("IOI_QWatch_Label"));
        break;
      default:
        searchField = new JTextField(COMP_SPACE);
        searchField.setName("field.filter");
        label = new JLabel(EMPTY_STRING);
        break;
    }

    label.setForeground(LAFSettings.getToolBarFgColor());
    this.add(label);
    this.add(Box.createHorizontalStrut(STRUT_SIZE));
    this.add(searchField);
  }

  /**
   * Quantity returns the raw typed text, untrimmed; the combo types return the selected entry's
   * text, where the empty first entry means no filter.
   */
  public String getSearchString() {
    String result = null;

    switch (this.filterType) {
      case QUANTITY:
        result = ((JTextField) searchField).getText();
        break;
      case BROKER:
      case QWATCH:
        result = ((JComboBox) searchField).getSelectedItem().toString();
        break;
      default:
        result = EMPTY_STRING;
        break;
    }
    return result;
  }

  public void clearSearchString() {
    switch (this.filterType) {
      case QUANTITY:
        ((JTextField) searchField).setText(EMPTY_STRING);
        break;
      // Index 0 is the empty entry in both combo lists, because both the initial arrays and the
      // rebuilt lists start with it.
      case BROKER:
      case QWATCH:
        ((JComboBox) searchField).setSelectedIndex(0);
        break;
      default:
        ((JTextField) searchField).setText(EMPTY_STRING);
        break;
    }
  }

  @Override
  public Dimension getMaximumSize() {
    Dimension maxSize = super.getMaximumSize();

    // Only a positive maxHeight caps the height, which keeps a BoxLayout parent from stretching
    // the panel vertically; the width still comes from the superclass.
    if (this.maxHeight > 0) {
      maxSize.height = maxHeight;
    }
    return maxSize;
  }

  /**
   * Rebuilds the quote-watch combo from the fixed defaults plus the names of dynamic IOI group
   * entries. For example, defaults "", "Pending" with dynamic groups A and B give "", "Pending",
   * "A", "B". Other filter types are left untouched.
   */
  public void setGroupList(SymbolStringList groupList) {
    if (this.searchField instanceof JComboBox && this.filterType == IOIFilterType.QWATCH) {
      JComboBox watchCombo = (JComboBox) this.searchField;
      ArrayList<String> displayList = null;

      // The current selection is taken before the model is replaced. The layout value is used only
      // when nothing or the empty entry is selected.
      Object oldSelectedItem = watchCombo.getSelectedItem();

      if (oldSelectedItem == null || EMPTY_STRING.equals(oldSelectedItem)) {
        oldSelectedItem = this.layoutDefaultValue;
      }
      // Cleared before the rebuild, so a layout value is applied at most once.
      this.layoutDefaultValue = null;
      displayList = new ArrayList<>();

      /**
       * cheap clone
       */
      for (String name : this.defaultWatchList) {
        displayList.add(name);
      }

      Vector<SymbolStringEntry> entryList = groupList.getSymbolList();

      for (SymbolStringEntry symbolEntry : entryList) {
        // Only group entries of the IOI group class count, and of those only dynamic ones are
        // listed.
        if (symbolEntry.isGroup() && (symbolEntry instanceof IOIGroupEntry)) {
          IOIGroupEntry groupEntry = (IOIGroupEntry) symbolEntry;

          if (groupEntry.getGroupType() == IOIGroupEntry.GroupType.DYNAMIC) {
            displayList.add(symbolEntry.getName());
          }
        }
      }

      watchCombo.setModel(new DefaultComboBoxModel<>(displayList.toArray()));

      ActionListener[] actionList = watchCombo.getActionListeners();

      /**
       * remove and restore listeners to not fire on setting selected index
       */
      for (ActionListener listener : actionList) {
        watchCombo.removeActionListener(listener);
      }

      // If neither the previous choice nor the layout value is in the new list, selection falls
      // back to the empty entry.
      if (oldSelectedItem != null && displayList.contains(oldSelectedItem)) {
        watchCombo.setSelectedItem(oldSelectedItem);
      }
      else {
        watchCombo.setSelectedItem(EMPTY_STRING);
      }

      for (ActionListener listener : actionList) {
        watchCombo.addActionListener(listener);
      }
    }
  }

  /**
   * @param brokerList of IOIField data
   */
  public void setBrokerList(IOIField[] brokerList) {
    // Rebuilds the broker combo as an empty entry followed by each field's data, in array order.
    // If the old choice is missing, the new model stays on its first element, the empty entry.
    if (this.searchField instanceof JComboBox && this.filterType == IOIFilterType.BROKER) {
      JComboBox brokerCombo = (JComboBox) this.searchField;
      ArrayList<String> nameList = null;
      Object oldSelectedItem;

      nameList = new ArrayList<>();
      nameList.add(EMPTY_STRING);

      for (IOIField field : brokerList) {
        // The cast requires every field's data to be a String.
        nameList.add((String) field.getData());
      } // for

      oldSelectedItem = brokerCombo.getSelectedItem();

      // As in setGroupList, an empty selection also counts as none here, so a saved layout value
      // can still apply.
      if (oldSelectedItem == null || ((String) oldSelectedItem).length() == 0) {
        oldSelectedItem = this.layoutDefaultValue;
      }
      this.layoutDefaultValue = null;
      brokerCombo.setModel(new DefaultComboBoxModel<>(nameList.toArray(new String[nameList.size()])));

      if (oldSelectedItem != null && nameList.contains(oldSelectedItem)) {
        brokerCombo.setSelectedItem(oldSelectedItem);
      }
    }
  }

  /**
   * Only the combo types accept listeners; for quantity the request is logged and dropped.
   */
  public void addActionListener(ActionListener listener) {
    switch (this.filterType) {
      case BROKER:
      case QWATCH:
        ((JComboBox) this.searchField).addActionListener(listener);
        break;
      default:
        StringOut.println("warning slc-swia: filterType: " + this.filterType + " not coded.");
        break;
    }
  }

  public void removeActionListener(ActionListener listener) {
    switch (this.filterType) {
      case BROKER:
      case QWATCH:
        ((JComboBox) this.searchField).removeActionListener(listener);
        break;
      default:
        StringOut.println("warning slc-swib: filterType: " + this.filterType + " not coded.");
        break;
    }
  }

  public IOIFilterType getFilterType() {
    return this.filterType;
  }

  /**
   * Stores the current value under the name plus ".value". Types without a case store nothing, and
   * a null selection is skipped.
   */
  public void saveLayout(String name, SettingsData layout) {
    String value = null;

    switch (this.filterType) {
      case QUANTITY:
        value = ((JTextField) searchField).getText();
        break;
      case BROKER:
      case QWATCH:
        value = (String) ((JComboBox) searchField).getSelectedItem();
        break;
    }
    if (value != null) {
      layout.put(name + VALUE_LID, value);
    }
  }

  /**
   * A missing key leaves the panel untouched. Otherwise the value is applied now and also kept in
   * layoutDefaultValue, because a combo whose list is not filled yet cannot select it; the next
   * list rebuild retries.
   */
  public void loadLayout(String name, SettingsData layout) {
    String value = layout.get(name + VALUE_LID);

    if (value == null) {
      return;
    }
    this.layoutDefaultValue = value;

    switch (this.filterType) {
      case QUANTITY:
        ((JTextField) searchField).setText(value);
        break;
      case BROKER:
      case QWATCH:
        ((JComboBox) searchField).setSelectedItem(value);
        break;
    }
  }
}
