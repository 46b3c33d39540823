/*
 * Runs the currency confirm step by having the panel built by CurrencyPluginConfirmPrepAbility
 * write its values into the order action. It fetches that panel and the parent confirm-order panel
 * from the plugin's UI components and takes the confirming action and the order action from the
 * parent. It logs both actions, then passes them to the panel. Unlike the bundled confirm ability,
 * it does not check the actions' types.
 */
package com.rentazo.fa.plugin.currency;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.plugin.currency.view.CurrencyPluginConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrencyPluginOrderConfirmAbility implements ConfirmAbility
{
    public boolean performAbility(NeoPlugin plugin)
    {
        final Map<Object, Object> uiComponents = plugin.getUiComponents();
        // This is null if the prep ability never ran, and the call to updateOrderFromPanel below
        // would then throw NullPointerException.
        final CurrencyPluginConfirmPanel plugincp = (CurrencyPluginConfirmPanel) uiComponents.get("ConfirmPrepAbilityConfirmPanel");
        final PluginParentPanelInterface pluginParent = (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");
        final NeoAction confirmingAction = pluginParent.getConfirmingAction();
        final NeoAction orderAction = pluginParent.getOrderAction();
        Logger log = LoggerFactory.getLogger("plugin.confirm");
        // The message string is built before debug() is called, so both actions must be non-null
        // even when debug logging is off.
        log.debug("\r\n    confirmingAction: " + confirmingAction.getClass().getName() + " (" + confirmingAction.hashCode() + ")" +
        "\r\n    orderAction: " + orderAction.getClass().getName() + " (" + orderAction.hashCode() + ")");
        plugincp.updateOrderFromPanel(plugin, confirmingAction, orderAction);
        return true;
    }

    public Object clone()
    {
        Object returnObject = null;
        try
        {
            // This is a shallow Object.clone; if it throws, the trace is printed and null is
            // returned.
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
