/*
 * Prepares the currency confirm step by building a CurrencyPluginConfirmPanel around the parent
 * confirm-order panel and registering the plugin as a helper of that panel. It reads the
 * SymbolData stored under attribute key 65335 of the order action. It then fills the panel from
 * the confirming action and that symbol data. Finally it stores the panel under the key that
 * CurrencyPluginOrderConfirmAbility and CurrencyPlugin.cleanup read.
 */
package com.rentazo.fa.plugin.currency;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.plugin.currency.view.CurrencyPluginConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

public class CurrencyPluginConfirmPrepAbility implements ConfirmPrepAbility
{
    public boolean performAbility(NeoPlugin plugin)
    {
        final Map<Object, Object> uiComponents = plugin.getUiComponents();
        final PluginParentPanelInterface cop = (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");
        final CurrencyPluginConfirmPanel currencyPanel = new CurrencyPluginConfirmPanel(cop, plugin);
        cop.registerHelperPlugin(plugin);
        NeoAction action = cop.getOrderAction();
        // The order action's attributes must be an OrderAttributes, and the stored value must be a
        // SymbolData; any other type throws ClassCastException.
        OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
        SymbolData symbolData = (SymbolData)actionAttributes.get(65335);
        NeoAction confirmingAction = cop.getConfirmingAction();
        currencyPanel.updatePanelFromAutoPlugin(plugin, confirmingAction, symbolData);
        // The panel is stored only after it has been filled, so the confirm ability always finds
        // it populated.
        uiComponents.put("ConfirmPrepAbilityConfirmPanel", currencyPanel);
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
