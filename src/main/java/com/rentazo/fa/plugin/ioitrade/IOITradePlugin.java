/*
 * Defines a broker-action plugin whose confirm step copies an order attribute onto the broker
 * action, wired up by naming its confirm-prep and confirm ability classes. initAction installs
 * those abilities together with an empty OrderAttributes set. cleanup clears the inherited UI
 * component map, which is where the confirm ability looks for the broker action. The enabled,
 * show-always and hide-at-startup flags are only stored and returned here, defaulting to true,
 * false and true.
 */
package com.rentazo.fa.plugin.ioitrade;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOITradePlugin extends NeoPlugin implements BrokerActionAutoPluginTag
{
    private final Logger log = LoggerFactory.getLogger( IOITradePlugin.class );

    public final static String PLUGIN_NAME = "IOITradePlugin";
    /**
     * Key under which the confirm ability looks up the BrokerAction in the plugin's UI component
     * map.
     */
    public final static String ACTION_KEY = "IOITradeAction";

    private boolean enabled = true;
    private boolean showAlways = false;
    private boolean hideAtStartup = true;

    public IOITradePlugin()
    {
        super( NeoPlugin.class );
        this.setName( PLUGIN_NAME );
    }


    private void initAbilities()
    {
        // Abilities are registered by class name, so the collection instantiates them itself; a
        // failure is only printed, and the collection is still installed, possibly without that
        // ability.
        PluginAbilityCollection pac = new PluginAbilityCollection( NeoPlugin.class );
        try {
            pac.setConfirmPrepAbility( IOITradePluginConfirmPrepAbility.class.getName() );
            pac.setConfirmAbility( IOITradePluginConfirmAbility.class.getName() );
        } catch( InstantiationException e ) {
            e.printStackTrace();
        } catch( IllegalAccessException e ) {
            e.printStackTrace();
        }
        super.setAbilityCollection( pac );
    }

    private void initAttributes()
    {
        OrderAttributes oa = new OrderAttributes();
        super.setAttributes( oa );
    }

    public void initAction()
    {
        log.info( "IOITradePlugin.initAction()" );
        initAbilities();
        initAttributes();
    }

    public void cleanup()
    {
        // Empties the map the confirm ability reads, so a later confirm finds no broker action and
        // copies nothing.
        uiComponents.clear();
    }

    public String getComponentVarietyDescription()
    {
        return PLUGIN_NAME;
    }

    public Class getComponentVarietyClass()
    {
        return IOITradePlugin.class;
    }

    public String getPluginVarietyDescription()
    {
        return PLUGIN_NAME;
    }

    public Class getPluginVarietyClass()
    {
        return IOITradePlugin.class;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public boolean isShowAlways()
    {
        return showAlways;
    }

    public void setShowAlways( boolean showAlways )
    {
        this.showAlways = showAlways;
    }

    public boolean hideAtStartup()
    {
        return hideAtStartup;
    }

    public void setHideAtStartup( boolean hideAtStartup )
    {
        this.hideAtStartup = hideAtStartup;
    }
}
