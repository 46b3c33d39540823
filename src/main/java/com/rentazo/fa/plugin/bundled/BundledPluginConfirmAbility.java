/*
 * Runs the confirm step for the bundled plugin by writing the values shown in the BundledView into
 * the order. It takes the parent confirm-order panel from the plugin's UI components and accepts
 * only a SingleOrderAction as the confirming action and a MultiOrderAction as the order action. It
 * then passes both actions to the view that BundledPluginConfirmPrepAbility stored, so the prep
 * ability has to run first.
 */
package com.rentazo.fa.plugin.bundled;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.plugin.bundled.BundledView;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundledPluginConfirmAbility implements ConfirmAbility
{
    static Logger log = LoggerFactory.getLogger("plugin.confirm");

    public boolean performAbility(NeoPlugin plugin)
    {
        HashMap<?, ?> uiComponents = plugin.getUiComponents();
        PluginParentPanelInterface pluginParent = (PluginParentPanelInterface) uiComponents.get("ConfirmOrderPanel");
        // A mismatched action type is logged and true is returned, the same as on success, but the
        // order is left untouched by this plugin.
        if (!(pluginParent.getConfirmingAction() instanceof SingleOrderAction))
        {
            log.error("only applicable when parent.getConfirmingAction() returns a SingleOrderAction");
            return true;
        }
        if (!(pluginParent.getOrderAction() instanceof MultiOrderAction))
        {
            log.error("only applicable when parent.getOrderAction() returns a MultiOrderAction");
            return true;
        }
        SingleOrderAction confirmingAction = (SingleOrderAction) pluginParent.getConfirmingAction();
        MultiOrderAction orderAction = (MultiOrderAction) pluginParent.getOrderAction();
        Logger log = LoggerFactory.getLogger("plugin.confirm");
        log.debug("\r\n    confirmingAction: " + confirmingAction.getClass().getName() + " (" + confirmingAction.hashCode()
                + ")" + "\r\n    orderAction: " + orderAction.getClass().getName() + " (" + orderAction.hashCode() + ")");
        // BundledPluginConfirmPrepAbility puts the view under this key; if it never ran, the
        // lookup gives null and the next call throws NullPointerException.
        BundledView plugincp = (BundledView) uiComponents.get("ConfirmPrepAbilityConfirmPanel");
        plugincp.updateOrderFromPanel(plugin, confirmingAction, orderAction);
        return true;
    }

    public void cleanup()
    {
    }

    public Object clone()
    {
        return null;
    }
}
