package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.util.StringOut;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Confirm step: pushes the values edited in the panel built by TargetPluginConfirmPrepAbility back
 * into the order actions.
 */
public class TargetPluginConfirmAbility implements ConfirmAbility
{
  private static Logger logger = LoggerFactory.getLogger(TargetPluginConfirmAbility.class);

  public TargetPluginConfirmAbility()
  {
    logger.debug("TargetPlugin confirm ability: constructor");
  }

  // ==============================================================================================
  // IMPLEMENTATIONS FOR THE CONFIRMABILITY INTERFACE
  // ==============================================================================================
  public boolean performAbility(final NeoPlugin plugin)
  {
    StringOut.println("TargetPlugin confirm ability: perform ability");
    // Both keys must already be present: the prep ability stores the panel under
    // "ConfirmPrepAbilityConfirmPanel", and the order ticket supplies "ConfirmOrderPanel". A
    // missing entry throws NullPointerException below.
    final HashMap uiComps = plugin.getUiComponents();

    // Get top-level confirm component for the auto plugin
    TargetPluginPanel pluginPanel = (TargetPluginPanel) uiComps.get("ConfirmPrepAbilityConfirmPanel");

    // Get the ConfirmPrepAbility panel from the order ticket
    PluginParentPanelInterface pluginParentPanel = (PluginParentPanelInterface) uiComps.get("ConfirmOrderPanel");

    // get the confirming NeoAction of this panel (from ConfirmOrderPanel in the order ticket)
    NeoAction confirmingAction = pluginParentPanel.getConfirmingAction();

    // get the action that this panel is the parent of (the action in ConfirmOrderPanel)
    NeoAction orderAction = pluginParentPanel.getOrderAction();
    logger.debug("\r\n    confirmingAction: " + confirmingAction.getClass().getName() + " (" + confirmingAction.hashCode() + ")\r\n    orderAction: " + orderAction.getClass().getName() + " (" + orderAction.hashCode() + ")");

    // Update the action from the order ticket panel
    pluginPanel.updateOrderFromPanel(plugin, confirmingAction, orderAction);
    // Always returns true; this step never vetoes the confirm.
    return true;
  }

  public Object clone()
  {
    logger.debug("TargetPlugin confirm ability: clone");
    Object returnObject = null;
    try
    {
      returnObject = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }
    return returnObject;
  }

  public void cleanup()
  {
    logger.debug("TargetPlugin confirm ability: cleanup");
  }
}
