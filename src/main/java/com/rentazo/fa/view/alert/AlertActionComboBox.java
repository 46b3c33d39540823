/*
 * Builds a combo box of the action plugins usable as alert actions. The master user's complete
 * actions list is filtered to broker actions and to multi-order actions other than single-legged
 * ones, then sorted. The result sits under a leading null entry that stands for no action.
 * setSelectedAction maps a stored plugin ID back to a row, with index 0 kept for that null entry.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class AlertActionComboBox extends JComboBox<NeoPluginDescription> {

  public AlertActionComboBox() {
    init();
  }

  private void init() {
    // The model is filled before the null row is inserted, so every plugin row ends up at index 1
    // or higher, which setSelectedAction relies on.
    setModel(new DefaultComboBoxModel<>(getActionNamedList()));
    insertItemAt(null, 0); // adds an empty (None) entry to the top
    setSelectedIndex(0);
  }

  /**
   * SingleLeggedOrderActionTM is rejected even though it is a MultiOrderAction, and a null plugin
   * fails both instanceof tests and is rejected too.
   */
  private boolean isAllowedAlertAction(NeoPlugin plugin) {
    boolean retval = false;
    if (plugin instanceof BrokerAction) {
      retval = true;
    }
    else if (plugin instanceof MultiOrderAction && !(plugin instanceof SingleLeggedOrderActionTM)) {
      retval = true;
    }
    return retval;
  }

  private NeoPluginDescription[] getActionNamedList() {
    ArrayList<NeoPluginDescription> orderActionList = new ArrayList<>();
    NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
    actionNamedList.forEach(pluginDesc -> {
      NeoPlugin plugin = pluginDesc.getPlugin(NeoAction.class);
      if (isAllowedAlertAction(plugin)) {
        orderActionList.add(pluginDesc);
      }
    });
    NeoPluginDescription[] actionArray = orderActionList.toArray(new NeoPluginDescription[orderActionList.size()]);
    // Arrays.sort uses the natural ordering of NeoPluginDescription, so the entries must be
    // mutually Comparable or a ClassCastException is thrown.
    Arrays.sort(actionArray);
    return actionArray;
  }

  /**
   * Find matching plugin in the ComboBox and select it
   * 
   * @param pluginID
   */
  public void setSelectedAction(String pluginID) {
    if (pluginID.length() > 0) {
      ComboBoxModel<NeoPluginDescription> model = getModel();
      int size = model.getSize();
      // The scan starts at 1 to skip the null None entry; if no ID matches, the current selection
      // is left unchanged.
      for (int i = 1; i < size; i++) {
        NeoPluginDescription plugin = model.getElementAt(i);
        if (pluginID.equals(plugin.getID())) {
          setSelectedIndex(i);
          return;
        }
      }
    }
    else {
      setSelectedIndex(0);
    }
  }

}
