package com.rentazo.fa.plugin.shortQuantity;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.plugin.shortQuantity.view.AGShortQuantityPluginConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.util.StringOut;

import java.util.HashMap;

/**
 * This instance of PluginAbility describes the action associated with the "AGShortQuantityPluginOrderConfirmAbility"
 * ability.
 * <p>
 * The ability is associated with the ConfirmAbility interface, and the creation of the class via
 * initAction() in an associated NeoPlugin provides the JComponents necessary to provide the UI and functionality
 * described in author defined helper panel.
 * </p>
 *
 */
public class AGShortQuantityPluginOrderConfirmAbility implements ConfirmAbility {

  public AGShortQuantityPluginOrderConfirmAbility() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  public boolean performAbility(NeoPlugin plugin) {
    StringOut.println("AGShortQuantityPluginOrderConfirmAbility.performAbility()");
	  
    HashMap<?,?> uiComponents = plugin.getUiComponents(); // gets the JComponents described in the NeoPlugin
    // This panel is present only if the confirm-prep ability has run and stored it under this key.
    AGShortQuantityPluginConfirmPanel plugincp = (AGShortQuantityPluginConfirmPanel)uiComponents.get("ConfirmPrepAbilityConfirmPanel"); // retrieves the author defined helper panel

    PluginParentPanelInterface cop = (PluginParentPanelInterface)uiComponents.get("ConfirmOrderPanel");
	  
    // If either component is missing, the order is left unchanged and success is still reported.
    if (cop != null && plugincp != null) {
      plugincp.updateOrderFromPanel(plugin, cop.getConfirmingAction(), cop.getOrderAction());
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  public Object clone() {
    Object returnObject = null;
    try {
      // Returns null if super.clone() throws.
      returnObject = super.clone();
    }
    catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return returnObject;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void cleanup() {
	  // NOP
  }
}
