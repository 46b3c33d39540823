/*
 * Prepares the plugin's confirm step: it builds a confirm panel, registers the plugin with the
 * parent confirm order panel, fills the panel from the order's symbol data and the confirming
 * action, and publishes the panel in the plugin's UI map. The panel stays in a field until cleanup
 * releases it.
 */
package com.rentazo.fa.plugin.aggregationGroupPosition;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.plugin.aggregationGroupPosition.view.AggregationGroupPositionPluginConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

public class AggregationGroupPositionPluginConfirmPrepAbility
    implements
    ConfirmPrepAbility
{
    AggregationGroupPositionPluginConfirmPanel aGPPanel;

    public AggregationGroupPositionPluginConfirmPrepAbility()
    {
    }

    /**
     * Expects the UI map to already hold the parent panel under "ConfirmOrderPanel"; if that entry
     * is missing, cop is null and the later calls on it fail.
     */
    public boolean performAbility(NeoPlugin plugin)
    {
        // get UI and attributes
        Map<Object, Object> uiComponents = plugin.getUiComponents();

        // get Confirm Prep panel
        final PluginParentPanelInterface cop =
            (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");

        // create plugin panel
        aGPPanel = new AggregationGroupPositionPluginConfirmPanel(cop, plugin);

        // register plugin in panel's plugin list
        cop.registerHelperPlugin(plugin);

        // get order from action
        NeoAction action = cop.getOrderAction();
        OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
        // symbol data attribute of the order
        SymbolData symbolData = (SymbolData) actionAttributes.get(65335);

        final NeoAction confirmingAction = cop.getConfirmingAction();

        // update panel with UI
        aGPPanel.updatePanelFromAutoPlugin(plugin, confirmingAction, symbolData);

        // Stores the panel under the key the confirm ability looks up, so the confirm step can
        // copy panel values back into the order.
        uiComponents.put("ConfirmPrepAbilityConfirmPanel",
            aGPPanel);

        return true;
    }

    public Object clone()
    {
        Object returnObject = null;
        try
        {
            // Object.clone makes a shallow copy, so the clone shares aGPPanel; if cloning is
            // unsupported, the trace is printed and null is returned.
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
        if (aGPPanel != null)
        {
            aGPPanel.cleanup();
            // Clearing the field makes a second cleanup call do nothing.
            aGPPanel = null;
        }
    }
}
