package com.rentazo.fa.plugin.shortQuantity;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.plugin.shortQuantity.view.AGShortQuantityPluginConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

/**
 * This instance of PluginAbility describes the action associated with the "AGShortQuantityPluginConfirmPrepAbility"
 * ability.
 * <p>
 * The ability is associated with the ConfirmPrepAbility interface, and the creation of the class via initAction() in
 * an associated NeoPlugin provides the JComponents necessary to provide the UI and functionality described in
 * author defined helper panel.
 * </p>
 *
 */
public class AGShortQuantityPluginConfirmPrepAbility implements ConfirmPrepAbility {

  AGShortQuantityPluginConfirmPanel aGPPanel;
  
  public AGShortQuantityPluginConfirmPrepAbility() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  public boolean performAbility(NeoPlugin plugin) {
    Map<Object,Object> uiComponents = plugin.getUiComponents();

    // Requires a "ConfirmOrderPanel" entry in the plugin's UI components. Without it, the
    // registerHelperPlugin call below fails.
    PluginParentPanelInterface cop = (PluginParentPanelInterface)uiComponents.get("ConfirmOrderPanel");
    this.aGPPanel = new AGShortQuantityPluginConfirmPanel(cop, plugin);
	cop.registerHelperPlugin(plugin);
    
    NeoAction action = cop.getOrderAction();
    OrderAttributes actionAttributes = (OrderAttributes)action.getAttributes();
    SymbolData myData = (SymbolData)actionAttributes.get(65335);
    NeoAction confirmingAction = cop.getConfirmingAction();
    // let the panel initialize itself from the confirming action and the symbol data
    this.aGPPanel.updatePanelFromAutoPlugin(plugin, confirmingAction, myData);
    // AGShortQuantityPluginOrderConfirmAbility reads the panel back under this exact key, so both
    // keys must match.
    uiComponents.put("ConfirmPrepAbilityConfirmPanel", this.aGPPanel);
    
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
	    // The null check and reset make repeated cleanup calls harmless.
	    if (this.aGPPanel != null) {
	    	this.aGPPanel.cleanup();
	    	this.aGPPanel = null;
	    }
  }
}
