/*
 * Runs before the order ticket's confirm step: finds the confirm panel among the plugin's UI
 * components, registers the plugin with it, and stores a broker action in that same shared map for
 * later readers. Without the panel nothing is registered or stored, and the ability still reports
 * success.
 */
package com.rentazo.fa.plugin.ioitrade;

import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.view.action.PluginParentPanelInterface;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the plugin with the order ticket's confirm panel and keeps the broker action being
 * confirmed under IOITradePlugin.ACTION_KEY, where IOITradePluginConfirmAbility takes it from.
 */
public class IOITradePluginConfirmPrepAbility implements ConfirmPrepAbility
{
    static Logger log = LoggerFactory.getLogger( "plugin.confirm" );

    @SuppressWarnings( value = "unchecked" )
    public boolean performAbility( NeoPlugin plugin )
    {
        log.debug( "IOITradePluginConfirmPrepAbility.performAbility()" );

        Map<Object, Object> uiComponents = plugin.getUiComponents();
        PluginParentPanelInterface parentPanel = (PluginParentPanelInterface)uiComponents.get( PluginParentPanelInterface.CONFIRM_ORDER_PANEL );
        if( parentPanel != null ) {
            parentPanel.registerHelperPlugin( plugin );

            // the leg being confirmed, else the ticket's own action
            NeoAction action = parentPanel.getConfirmingAction();
            // A confirming action that is null or not a broker action falls back to the ticket's
            // order action; when neither is one, any earlier ACTION_KEY entry is left as it was.
            if( !(action instanceof BrokerAction) ) {
                action = parentPanel.getOrderAction();
            }
            if( action instanceof BrokerAction ) {
                uiComponents.put( IOITradePlugin.ACTION_KEY, action );
            }
        }

        // Returns true whether or not a panel or broker action was found.
        return true;
    }

    public Object clone()
    {
        Object rval = null;
        try {
            rval = super.clone();
        } catch( CloneNotSupportedException e ) {
            e.printStackTrace();
        }
        return rval;
    }

    public void cleanup()
    {
    }
}
