package com.rentazo.fa.plugin.aggregationGroupPosition;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;

/**
 * Auto-plugin for broker actions, single and multi orders and order tickets; its work happens in
 * the confirm-prep and confirm abilities set in initAbilities.
 */
public class AggregationGroupPositionPlugin
    extends NeoPlugin
    implements
    BrokerActionAutoPluginTag,
    MultiOrderAutoPluginTag,
    SingleOrderAutoPluginTag,
    OrderTicketAutoPluginTag
{
    private boolean enabled = true;

    private boolean showAlways = true;

    private boolean hideOnStart = true;

    public static final String PLUGIN_NAME = "AggregationGroupPositionPlugin";

    public AggregationGroupPositionPlugin()
    {
        super(NeoPlugin.class);
        setName(PLUGIN_NAME);
    }

    /**
     * initialize this plugins action, set plugin abilities and attributes
     */
    public void initAction()
    {
        initAbilities();
        initAttributes();

        setSummary(PLUGIN_NAME + " summary");
    }

    /**
     * get the name of this plugin
     * @return String with name of plugin
     */
    public String getDisplayName()
    {
        return "Aggregation Group Position";
    }

    /**
     * the short label on buttons and in menus
     */
    public String getShortDisplayName()
    {
        return "AggrGrp Position";
    }

    private void initAttributes()
    {
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    protected void initAbilities()
    {
        // Abilities are given by class name and the setters can throw reflection instantiation
        // errors. On failure only a stack trace is printed and the collection is still installed,
        // possibly without that ability.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);
        try
        {
            // set the ConfirmPrepAbility.
            final String confirmPrepAbilityClassName =
                AggregationGroupPositionPluginConfirmPrepAbility.class.getName();
            abilities.setConfirmPrepAbility(confirmPrepAbilityClassName);
            // set the ConfirmAbility class name
            final String confirmAbilityClassName = AggregationGroupPositionPluginOrderConfirmAbility.class.getName();
            abilities.setConfirmAbility(confirmAbilityClassName);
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

    public boolean isEnabled()
    {
        // enabled through the master user's feature set
        return UserData.getMasterUser().isFeatureEnabled(49);
    }

    /**
     * set wether this plugin is enabled
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * if this plugin's UI components should be shown at startup
     *
     * @return
     */
    public boolean isShowAlways()
    {
        return showAlways;
    }

    /**
     * set wheter this plugins UI should be show at startup
     *
     * @param showAlways
     */
    public void setShowAlways(boolean showAlways)
    {
        this.showAlways = showAlways;
    }

    /**
     * get description of this components variety
     *
     * @return
     */
    public String getComponentVarietyDescription()
    {
        return "AggregationGroupPositionPlugin";
    }

    /**
     * get class of this components variety
     *
     * @return
     */
    public Class getComponentVarietyClass()
    {
        // The component and plugin varieties both report this plugin class.
        return AggregationGroupPositionPlugin.class;
    }

    /**
     * get description of this plugins variety
     *
     * @return
     */
    public String getPluginVarietyDescription()
    {
        return "AggregationGroupPositionPlugin";
    }

    /**
     * get class of this plugins variety
     *
     * @return
     */
    public Class getPluginVarietyClass()
    {
        return AggregationGroupPositionPlugin.class;
    }

    /**
     * the plugin should release any allocated resources and set them to null
     */
    public void cleanup()
    {
        // Only the confirm-prep ability holds a panel to release; the confirm ability's cleanup
        // does nothing. It is cleaned before the collection is cleared so the panel is still
        // reachable.
        PluginAbilityCollection helperAbilities = getAbilityCollection();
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
     * returns if the plugin is hidden in the beginning
     */
    public boolean hideAtStartup()
    {
        return hideOnStart;
    }

    /**
     * sets the flag that plugin is hidden in the beginning
     * @param hide the flag
     */
    public void setHideAtStartup(boolean hide)
    {
        hideOnStart = hide;
    }
}
