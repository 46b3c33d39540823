/*
 * Defines a broker rules plugin tagged for broker action, multi-order, single-order and
 * order-ticket use. initAction installs a confirm-prep ability named by class string, a new
 * OrderAttributes and a summary built from PLUGIN_NAME. The display name comes from a string
 * bundle resolved once when the class loads. Enablement is decided on each call by whether the
 * startup properties contain the RESTRICTED_DESTINATION_FILE_NAME key. Cleanup releases the
 * BrokerRulesConfirmPanel stored under "ConfirmPrepAbilityConfirmPanel" and then empties the UI
 * components map.
 */
package com.rentazo.fa.plugin.brokerRules;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;
import com.rentazo.fa.plugin.brokerRules.view.BrokerRulesConfirmPanel;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * BrokerRulesPlugin is a broker rules validation plugin that provides a
 * confirm prep ability for orders. It is enabled only when the startup
 * properties name a restricted destination file.
 */
public class BrokerRulesPlugin
       extends NeoPlugin
       implements BrokerActionAutoPluginTag,
                  MultiOrderAutoPluginTag,
                  SingleOrderAutoPluginTag,
                  OrderTicketAutoPluginTag
{
    /**
     * Must stay declared above DISPLAY_NAME: static initializers run top to bottom, and
     * DISPLAY_NAME reads this handler, which would still be null if the order were swapped.
     */
    private static ResourceHandler BrokerRulesResourceHandler =
            ResourceManager.getResourceHandler(
                "com.rentazo.fa.plugin.brokerRules.resources.BrokerRulesStringBundle",
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Resolved once at class load from the key BRCP_BrokerRules, which the bundle loads as "Broker
     * Rules".
     */
    public static final String DISPLAY_NAME =
        BrokerRulesResourceHandler.getResourceString("BRCP_BrokerRules");
    public static final String PLUGIN_NAME = "BrokerRulesPlugin";
    /**
     * The startup property key checked by isEnabled; only its presence matters, not its value.
     */
    public static final String RESTRICTED_DESTINATION_FILE_NAME = "RestrictedDestinationFileName";
    private boolean enabled = true;
    private boolean showAlways = true;
    private boolean hideOnStart = true;

    public BrokerRulesPlugin()
    {
        super(NeoPlugin.class);
        this.setName(PLUGIN_NAME);
    }

    /**
     * Inits the specifics of the Action...
     */
    @Override
    public void initAction()
    {
        this.initAbilities();
        this.initAttributes();
        // The summary becomes "BrokerRulesPlugin summary".
        this.setSummary(PLUGIN_NAME + " summary");
    }

    /**
     * This method returns the name of this plugin which will be shown in the UI.
     */
    @Override
    public String getDisplayName()
    {
        return BrokerRulesPlugin.DISPLAY_NAME;
    }

    /**
     * This method assigns the attributes to the parent class's member variables.
     */
    private void initAttributes()
    {
        // A new attributes object replaces the parent's on every initAction.
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    /**
     * This method assigns the abilities to the parent class's member variables.
     */
    protected void initAbilities()
    {
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);
        try
        {
            // The ability is named by a string rather than a class literal, so a name that does
            // not resolve shows up only at runtime. In that case the stack trace is printed and
            // the collection is installed without the ability.
            abilities.setConfirmPrepAbility("com.rentazo.fa.plugin.brokerRules.BrokerRulesPluginConfirmPrepAbility");
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        super.setAbilityCollection(abilities);
    }


    /**
     * @see NeoPlugin#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        // The key's presence alone turns the plugin on, whatever value it maps to, and the check
        // is redone on every call.
        return UserData.getStartupProperties().containsKey(
                RESTRICTED_DESTINATION_FILE_NAME);
    }


    /**
     * @see NeoPlugin#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * @see NeoPlugin#isShowAlways()
     */
    @Override
    public boolean isShowAlways()
    {
        return this.showAlways;
    }

    /**
     * @see NeoPlugin#setShowAlways(boolean)
     */
    @Override
    public void setShowAlways(boolean showAlways)
    {
        this.showAlways = showAlways;
    }

    /**
     * @see ComponentVarietyTag#getComponentVarietyDescription()
     */
    @Override
    public String getComponentVarietyDescription()
    {
        // Both variety descriptions reuse PLUGIN_NAME, and both variety classes are this class.
        return BrokerRulesPlugin.PLUGIN_NAME;
    }

    /**
     * @see ComponentVarietyTag#getComponentVarietyClass()
     */
    @Override
    public Class<?> getComponentVarietyClass()
    {
        return BrokerRulesPlugin.class;
    }

    /**
     * @see NeoPlugin#getPluginVarietyDescription()
     */
    @Override
    public String getPluginVarietyDescription()
    {
        return BrokerRulesPlugin.PLUGIN_NAME;
    }

    /**
     * @see NeoPlugin#getPluginVarietyClass()
     */
    @Override
    public Class<?> getPluginVarietyClass()
    {
        return BrokerRulesPlugin.class;
    }

    /**
     * @see com.rentazo.fa.data.NeoObject#cleanup()
     */
    @Override
    public void cleanup()
    {
        // The panel is fetched under the key the confirm-prep side stores it under; when it is
        // absent, cleanup only clears the map.
        BrokerRulesConfirmPanel plugincp =
                (BrokerRulesConfirmPanel) getUiComponents().get(
                        "ConfirmPrepAbilityConfirmPanel");
        if (plugincp != null)
        {
            plugincp.cleanup();
        }
        // Clearing the inherited map drops every entry, not just the confirm panel, so no UI
        // component stays referenced after cleanup.
        uiComponents.clear();
    }

    /**
     * @see NeoPlugin#hideAtStartup()
     */
    @Override
    public boolean hideAtStartup()
    {
        // Returns true unless setHideAtStartup changed it.
        return hideOnStart;
    }

    /**
     * @see NeoPlugin#hideAtStartup()
     * @param hide - boolean value
     */
    @Override
    public void setHideAtStartup(boolean hide)
    {
        hideOnStart = hide;
    }

}
