/*
 * Defines an order-ticket plugin. Once initAction runs, it holds a new OrderAttributes and an
 * ability collection that names a confirm-prep ability and a confirm ability by class name. The
 * prep ability builds the split order view and stores it in the plugin's UI components map. The
 * confirm ability later reads that view back from the map to update the order, so it depends on
 * the prep ability having run first. Enablement is read from the master user's feature flags on
 * each call, while show-always and hide-at-startup are plain stored flags.
 */
package com.rentazo.fa.plugin.bluejay;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;

public class AUMSplitOrderPlugin
        extends NeoPlugin
        implements OrderTicketAutoPluginTag
{
    /**
     * Used both as the plugin name at construction and as the prefix of the summary text built in
     * initAction.
     */
    public static final String PLUGIN_NAME = "AUMSplitOrderPlugin";
    private boolean enabled = true;
    /**
     * Both flags start true and change only through their setters.
     */
    private boolean showAlways = true;
    private boolean hideOnStart = true;

    /**
     * Instantiates a new AUM split order plugin.
     */
    public AUMSplitOrderPlugin()
    {
        super(NeoPlugin.class);
        // The name is set here, at construction, so it exists before initAction installs abilities
        // and attributes.
        this.setName(PLUGIN_NAME);
    }

    /**
     * Inits the specifics of the Action...
     */
    @Override
    public void initAction()
    {
        // Each call builds a new ability collection and new attributes, replacing whatever the
        // parent held before. The summary is derived from PLUGIN_NAME, giving "AUMSplitOrderPlugin
        // summary".
        this.initAbilities();
        this.initAttributes();
        this.setSummary(PLUGIN_NAME + " summary");
    }

    /**
     * @see com.rentazo.fa.data.plugin.NeoPlugin#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        return "AUM Split Order";
    }

    /**
     * This method assigns the attributes to the parent class's member variables.
     */
    private void initAttributes()
    {
        // A new attributes object is built and handed to the parent on every call, so a repeated
        // initAction replaces the previous one.
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    /**
     * This method assigns the abilities to the parent class's member variables.
     */
    protected void initAbilities()
    {
        // Both abilities are registered by class name. If a setter throws InstantiationException
        // or IllegalAccessException, only the stack trace is printed, and the collection is still
        // installed without the abilities that failed to register.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);
        try
        {
            abilities.setConfirmPrepAbility(AUMSplitOrderPluginConfirmPrepAbility.class.getName());
            abilities.setConfirmAbility(AUMSplitOrderPluginConfirmAbility.class.getName());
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
     * @see com.rentazo.fa.data.plugin.NeoPlugin#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        // The result comes from the master user's feature check with id 122 on every call, not
        // from the enabled field.
        boolean enabled = UserData.getMasterUser().isFeatureEnabled(122);
        return enabled;
    }

    /**
     * @see com.rentazo.fa.data.plugin.NeoPlugin#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * @see com.rentazo.fa.data.plugin.NeoPlugin#isShowAlways()
     */
    @Override
    public boolean isShowAlways()
    {
        return this.showAlways;
    }

    /**
     * @see com.rentazo.fa.data.plugin.NeoPlugin#setShowAlways(boolean)
     */
    @Override
    public void setShowAlways(boolean showAlways)
    {
        this.showAlways = showAlways;
    }

    /**
     * @see com.rentazo.fa.data.plugin.ComponentVarietyTag#getComponentVarietyDescription()
     */
    @Override
    public String getComponentVarietyDescription()
    {
        // The component and plugin variety methods both report this class, together with the
        // literal plugin name as the description.
        return "AUMSplitOrderPlugin";
    }

    /**
     * @see com.rentazo.fa.data.plugin.ComponentVarietyTag#getComponentVarietyClass()
     */
    @Override
    public Class getComponentVarietyClass()
    {
        return AUMSplitOrderPlugin.class;
    }

    /**
     * @see com.rentazo.fa.data.plugin.BasePluginTag#getPluginVarietyDescription()
     */
    @Override
    public String getPluginVarietyDescription()
    {
        return "AUMSplitOrderPlugin";
    }

    /**
     * @see com.rentazo.fa.data.plugin.BasePluginTag#getPluginVarietyClass()
     */
    @Override
    public Class getPluginVarietyClass()
    {
        return AUMSplitOrderPlugin.class;
    }

    /**
     * @see com.rentazo.fa.data.NeoObject#cleanup()
     */
    @Override
    public void cleanup()
    {
        // If initAction never ran and no collection is set, cleanup does nothing. Otherwise, only
        // the confirm-prep ability is cleaned explicitly, because it holds the split order view;
        // the collection is then cleared.
        PluginAbilityCollection helperAbilities = this.getAbilityCollection();
        if (helperAbilities != null)
        {
            PluginAbility confirmPrepAbility = helperAbilities.getConfirmPrepAbility();
            if (confirmPrepAbility != null)
            {
                confirmPrepAbility.cleanup();
            }
            helperAbilities.clear();
        }
    }

    /**
     * @see com.rentazo.fa.data.plugin.BasePluginTag#hideAtStartup()
     */
    @Override
    public boolean hideAtStartup()
    {
        // Returns true unless setHideAtStartup changed it.
        return hideOnStart;
    }

    /**
     * @see com.rentazo.fa.data.plugin.BasePluginTag#hideAtStartup()
     * @param hide - boolean value
     */
    @Override
    public void setHideAtStartup(boolean hide)
    {
        hideOnStart = hide;
    }

}
