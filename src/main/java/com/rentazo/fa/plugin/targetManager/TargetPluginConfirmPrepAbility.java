package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For a single order, or the first leg of a MultiOrderAction, this builds and fills a new
 * TargetPluginPanel. Later legs reuse the panel stored by the first leg's helper plugin of the
 * same class, so all legs share one panel.
 */
public class TargetPluginConfirmPrepAbility implements ConfirmPrepAbility
{
  private static Logger logger = LoggerFactory.getLogger(TargetPluginConfirmPrepAbility.class);

  // ==============================================================================================
  // IMPLEMENTATIONS FOR THE CONFIRMPREPABILITY INTERFACE
  // ==============================================================================================
  public boolean performAbility(final NeoPlugin plugin)
  {
    logger.debug("TargetPlugin confirm prep ability: perform ability " + plugin);

    // get the auto plugin's ui components
    final Map<Object, Object> uiComps = plugin.getUiComponents();

    // obtain reference to ConfirmPrepAbility.panel from the order ticket
    PluginParentPanelInterface pluginParentPanel = (PluginParentPanelInterface) uiComps.get("ConfirmOrderPanel");

    // get the confirmPanel from the MultiOrderAction in ConfirmActionsPanel; or create a new one
    TargetPluginPanel pluginPanel = null;
    boolean firstLeg = false;

    // multi order confirm prep ability
    if (pluginParentPanel.getOrderAction() instanceof MultiOrderAction)
    {
      MultiOrderAction owningMultiAction = (MultiOrderAction) pluginParentPanel.getOrderAction();
      NeoAction confirmingAction = pluginParentPanel.getConfirmingAction();
      List<NeoAction> subActions = owningMultiAction.getActions();
      // The leg is decided by identity: only when the confirming action is the first sub-action is
      // this the first leg. The sub-action list must not be empty.
      NeoAction firstSubAction = subActions.get(0);

      if (firstSubAction != confirmingAction)    // second leg (or later legs)
      {
        // search the helper plugins from the first leg for one of the same class as this plugin
        HashMap matchingPluginUIComponents = null;
        Collection helpers = firstSubAction.getHelperPluginMap().values();
        for (Iterator iter = helpers.iterator(); iter.hasNext();)
        {
          Object helper = iter.next();
          // Matches on the exact class, so a subclass of this plugin is not matched.
          if (helper.getClass() == plugin.getClass())
          {
            matchingPluginUIComponents = ((NeoPlugin) helper).getUiComponents();
            break;
          }
        }

        // get the copy of the ui components from the first leg
        pluginPanel = (TargetPluginPanel) matchingPluginUIComponents.get("ConfirmPrepAbilityConfirmPanel");
      }
      else    // first leg
      {
        // create a TargetPluginPanel
        pluginPanel = new TargetPluginPanel(pluginParentPanel);
        firstLeg = true;
      }
    }

    // single order confirm prep ability
    else
    {
      // create a TargetPluginPanel
      pluginPanel = new TargetPluginPanel(pluginParentPanel);
      firstLeg = true;
    }

    // register the plugin with the parent panel from the Order ticket
    pluginParentPanel.registerHelperPlugin(plugin);

    // Only the first leg fills the panel from the order, so the shared panel is set up once and
    // later legs leave it as it is.
    if (firstLeg)
    {
      // get the symbolData from the order attributes
      SymbolData symbolData = null;

      NeoAction action = pluginParentPanel.getOrderAction();
      // With no order action, symbolData stays null and the panel is given null.
      if (action != null)
      {
        OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
        symbolData = (SymbolData) actionAttributes.get(65335);
      }

      // configure main elements from the order attributes
      NeoAction confirmingAction = pluginParentPanel.getConfirmingAction();
      pluginPanel.updatePanelFromAutoPlugin(plugin, confirmingAction, symbolData);
    }

    // set plugin components in the plugin - store under consistent key!!!
    logger.debug("Adding " + pluginPanel.getClass().getName() + " as " + "ConfirmPrepAbilityConfirmPanel");
    // The same key is read by TargetPluginConfirmAbility and by later legs in the search above;
    // renaming it here breaks both.
    uiComps.put("ConfirmPrepAbilityConfirmPanel", pluginPanel);

    return true;
  }

  public Object clone()
  {
    Object copy = null;
    try
    {
      copy = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }
    return copy;
  }

  public void cleanup()
  {
  }
}
