package com.rentazo.fa.plugin.longQuantity;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

/**
 * Implement the ConfirmPrepAbility.  This ability initializes the <code>AGLongQuantityPluginConfirmPanel</code> and passes out
 * the confirm panel to the <code>Map</code>.
 *
 */
public class AGLongQuantityPluginConfirmPrepAbility implements ConfirmPrepAbility
{
    AGLongQuantityPluginConfirmPanel confirmPanel;

    /**
     * Creates the confirm panel and stores it in the plugin's UI components.
     *
     * @param plugin a <code>NeoPlugin</code> value
     * @return a <code>boolean</code> value
     */
    public boolean performAbility(NeoPlugin plugin)
    {
        Map<Object, Object> uiComponents = plugin.getUiComponents();
        // Relies on the host having stored the parent panel under this key.
        PluginParentPanelInterface cop = (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");
        confirmPanel = new AGLongQuantityPluginConfirmPanel(cop, plugin);
        // The plugin is registered with the parent before the first update from it.
        cop.registerHelperPlugin(plugin);

        {
            NeoAction action = cop.getOrderAction();
            OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
            // symbol data object attribute
            SymbolData symbolData = (SymbolData) actionAttributes.get(65335);
            NeoAction confirmingAction = cop.getConfirmingAction();
            confirmPanel.updatePanelFromAutoPlugin(plugin, confirmingAction, symbolData);
        }

        // The panel is published under this key for the host to place.
        uiComponents.put("ConfirmPrepAbilityConfirmPanel", confirmPanel);

        return true;
    }

    /**
     * Standard implementation from <code>Cloneable</code>.
     *
     * @return an <code>Object</code> value
     */
    public Object clone()
    {
        // Returns null on CloneNotSupportedException; otherwise the copy shares confirmPanel until
        // performAbility replaces it.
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
        // Repeat calls do nothing once the panel reference is cleared.
        if (confirmPanel != null)
        {
            confirmPanel.cleanup();
            confirmPanel = null;
        }
    }
}
