/*
 * Confirm step of the IOI trade plugin: it takes the plugin's BrokerAction from the UI component
 * map under IOITradePlugin.ACTION_KEY and copies attribute 617 from the action's additional
 * attributes into its regular attributes. Any null along the way ends the copy silently.
 */
package com.rentazo.fa.plugin.ioitrade;

import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOITradePluginConfirmAbility implements ConfirmAbility
{
    static Logger log = LoggerFactory.getLogger( "plugin.confirm" );

    @SuppressWarnings( value = "unchecked" )
    public boolean performAbility( NeoPlugin plugin )
    {
        log.debug( "IOITradePluginConfirmAbility.performAbility()" );

        // the broker action is stored in the plugin's ui components
        HashMap ui = plugin.getUiComponents();
        if( ui != null ) {
            BrokerAction ba = (BrokerAction)ui.get( IOITradePlugin.ACTION_KEY );
            if( ba != null ) {
                // copy attribute 617 from the additional attributes into the action's attributes
                PluginAttributes apa = ba.getAdditionalAttributes();
                if( apa != null ) {
                    // The cast expects a StringAttribute under 617; a value of any other type
                    // would throw ClassCastException.
                    StringAttribute attribute = (StringAttribute)apa.get( 617 );
                    if( attribute != null ) {
                        PluginAttributes pa = ba.getAttributes();
                        if( pa != null ) {
                            pa.put( 617, attribute );
                        }
                    }
                }
            }
        }

        // Returns true on every path, including when a lookup finds null, so this step never
        // rejects the order on its own.
        return true;
    }

    public Object clone()
    {
        Object rval = null;
        try {
            // On CloneNotSupportedException the stack trace is printed and null is returned.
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
