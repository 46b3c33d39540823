package com.rentazo.fa.plugin.aggregationGroupPosition;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.plugin.aggregationGroupPosition.view.AggregationGroupPositionPluginConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.util.StringOut;

import java.util.HashMap;

/**
 * At confirm time, copies the values the user entered in the plugin panel back into the order.
 * Depends on the confirm-prep ability having stored that panel first.
 */
public class AggregationGroupPositionPluginOrderConfirmAbility
    implements
    ConfirmAbility
{
    public AggregationGroupPositionPluginOrderConfirmAbility()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.data.plugin.PluginAbility#performAbility(com.rentazo
     * .fa.data.plugin.NeoPlugin)
     */
    public boolean performAbility(NeoPlugin plugin)
    {
        StringOut.println("AggregationGroupPositionPluginOrderConfirmAbility.performAbility()");

        // get UI and attributes
        HashMap uiComponents = plugin.getUiComponents();

        // get the confirm order panel for this plugin from the UI
        final AggregationGroupPositionPluginConfirmPanel plugincp =
            (AggregationGroupPositionPluginConfirmPanel) uiComponents.get("ConfirmPrepAbilityConfirmPanel");

        // get confirm order panel object from the UI
        final PluginParentPanelInterface cop =
            (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");

        // update order attributes from panel
        if ((cop != null) && (plugincp != null))
        {
            // update order attr from panel
            plugincp.updateOrderFromPanel(plugin, cop.getConfirmingAction(), cop.getOrderAction());
        }

        return true;
    }

    public Object clone()
    {
        // Returns null if cloning is unsupported; the class has no fields, so a shallow copy loses
        // nothing.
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
    }
}
