package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the dash trade plugin with the confirm panel and keeps the broker action being
 * confirmed (the leg being confirmed, else the ticket's own action) under
 * DashTradePlugin.ACTION_KEY, where DashTradePluginConfirmAbility takes it from.
 */
public class DashTradePluginConfirmPrepAbility implements ConfirmPrepAbility {
    private static final Logger log = LoggerFactory.getLogger("plugin.confirm");

    public boolean performAbility(NeoPlugin plugin) {
        log.debug("DashTradePluginConfirmPrepAbility.performAbility()");
        Map<Object, Object> ui = plugin.getUiComponents();
        PluginParentPanelInterface parentPanel = (PluginParentPanelInterface) ui.get(PluginParentPanelInterface.CONFIRM_ORDER_PANEL);
        if (parentPanel != null) {
            parentPanel.registerHelperPlugin(plugin);
            NeoAction action = parentPanel.getConfirmingAction();
            if (!(action instanceof BrokerAction)) {
                action = parentPanel.getOrderAction();
            }
            if (action instanceof BrokerAction) {
                ui.put(DashTradePlugin.ACTION_KEY, action);
            }
        }
        return true;
    }

    public Object clone() {
        Object rval = null;
        try {
            rval = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rval;
    }

    /**
     * Forgets nothing: the broker action is held by the plugin's ui components, which the plugin
     * clears itself.
     */
    public void cleanup() {
        log.debug("DashTradePluginConfirmPrepAbility.cleanup()");
    }
}
