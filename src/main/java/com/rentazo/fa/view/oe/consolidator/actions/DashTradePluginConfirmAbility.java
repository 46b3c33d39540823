package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the dash trade plugin's order attributes on the broker action that the prep ability kept
 * under DashTradePlugin.ACTION_KEY. It always confirms; without an action nothing is set.
 */
public class DashTradePluginConfirmAbility implements ConfirmAbility {
    private static final Logger log = LoggerFactory.getLogger("plugin.confirm");

    public boolean performAbility(NeoPlugin plugin) {
        log.debug("DashTradePluginConfirmAbility.performAbility()");
        Map<Object, Object> ui = plugin.getUiComponents();
        Object action = ui == null ? null : ui.get(DashTradePlugin.ACTION_KEY);
        if (action instanceof BrokerAction) {
            PluginAttributes pluginAttributes = plugin.getAttributes();
            PluginAttributes orderAttributes = ((BrokerAction) action).getAttributes();
            if (pluginAttributes != null && orderAttributes != null) {
                orderAttributes.putAll(pluginAttributes);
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
     * Holds nothing of its own; the broker action is held by the plugin's ui components.
     */
    public void cleanup() {
        log.debug("DashTradePluginConfirmAbility.cleanup()");
    }
}
