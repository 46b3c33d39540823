/*
 * Runs at order confirmation. It fetches the parent confirm panel from the plugin's UI components
 * and checks that the confirming action is a SingleOrderAction and the order action is a
 * MultiOrderAction. It then has the split order view, stored by the prep ability under
 * "ConfirmPrepAbilityConfirmPanel", write its panel state into those two actions. Every path
 * returns true, including the guard paths that only log an error.
 */
package com.rentazo.fa.plugin.bluejay;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Confirm ability that applies the split order panel's contents to the
 * confirmed order.
 */
public class AUMSplitOrderPluginConfirmAbility
        implements ConfirmAbility
{
    /**
     * Shares the "plugin.confirm" logger name with the debug line in performAbility.
     */
    static Logger log = LoggerFactory.getLogger("plugin.confirm");

    /**
     * @see ConfirmAbility#performAbility(com.rentazo.fa.data.plugin.NeoPlugin)
     */
    @Override
    public boolean performAbility(NeoPlugin plugin)
    {
        HashMap<?, ?> uiComponents = plugin.getUiComponents();
        PluginParentPanelInterface pluginParent = (PluginParentPanelInterface)
                uiComponents.get("ConfirmOrderPanel");
        // Each of the three guards logs the unmet condition and returns true without touching the
        // order.
        if (pluginParent == null)
        {
           log.error("only applicable when parent is non-null");
           return true;
        }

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

        SingleOrderAction confirmingAction =
                (SingleOrderAction)pluginParent.getConfirmingAction();
        MultiOrderAction orderAction =
                (MultiOrderAction)pluginParent.getOrderAction();
        // Both actions are logged by class and hash code, which tells apart instances of the same
        // class.
        LoggerFactory.getLogger("plugin.confirm").debug("\r\n    confirmingAction: " + confirmingAction.getClass().getName() + " (" + confirmingAction.hashCode() + ")" +
                        "\r\n    orderAction: " + orderAction.getClass().getName() + " (" + orderAction.hashCode() + ")");


        // The view is read under the key the prep ability stores it under, so this cast and call
        // rely on that ability having run for the same plugin.
        AUMSplitOrderView plugincp = (AUMSplitOrderView)
                uiComponents.get("ConfirmPrepAbilityConfirmPanel");
        plugincp.updateOrderFromPanel(plugin, confirmingAction, orderAction);
        return true;
    }

    /**
     * @see ConfirmAbility#clone()
     */
    @Override
    public Object clone()
    {
        return null;
    }

    /**
     * @see ConfirmAbility#cleanup()
     */
    @Override
    public void cleanup()
    {

    }
}
