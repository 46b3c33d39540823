/*
 * Sets up an order plugin whose confirm abilities and enabled state follow a feature flag on the
 * master user. When the flag is on, initAction registers the currency confirm-prep and confirm
 * abilities by fully qualified class name. When it is off, an empty ability collection is
 * installed instead. The prep ability builds a CurrencyPluginConfirmPanel and stores it in
 * uiComponents. cleanup looks that panel up to shut down its listeners before clearing the map.
 */
package com.rentazo.fa.plugin.currency;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerActionAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAutoPluginTag;
import com.rentazo.fa.plugin.currency.view.CurrencyPluginConfirmPanel;

public class CurrencyPlugin extends NeoPlugin implements BrokerActionAutoPluginTag, MultiOrderAutoPluginTag,
        SingleOrderAutoPluginTag, OrderTicketAutoPluginTag
{
    /**
     * isEnabled reports the feature flag rather than this field, so setEnabled has no effect on
     * it.
     */
    private boolean enabled    = true;
    private boolean showAlways = true;
    private boolean hideOnStart = true;

    public CurrencyPlugin()
    {
        super(NeoPlugin.class);
        setName("CurrencyPlugin");
    }

    public void initAction()
    {
        initAbilities();
        initAttributes();
        setSummary("CurrencyPlugin summary");
    }

    public String getDisplayName()
    {
        return "Currency & Security ID";
    }

    public String getShortDisplayName()
    {
        return "Ccy & SecID";
    }

    private void initAttributes()
    {
        OrderAttributes attributes = new OrderAttributes();
        super.setAttributes(attributes);
    }

    protected void initAbilities()
    {
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoPlugin.class);
        // When the flag is off, the empty collection is still installed, leaving the plugin with
        // no prep or confirm step.
        if(isFeatureEnabled())
        {
            try
            {
                // These strings must match the ability classes' package and name, and the compiler
                // does not check them, so renaming either class breaks registration only at
                // runtime.
                abilities.setConfirmPrepAbility("com.rentazo.fa.plugin.currency.CurrencyPluginConfirmPrepAbility");
                abilities.setConfirmAbility("com.rentazo.fa.plugin.currency.CurrencyPluginOrderConfirmAbility");
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        super.setAbilityCollection(abilities);
    }

    /**
     * The master user is queried on every call, so the result follows the flag's current value
     * instead of its value at init.
     */
    public static final boolean isFeatureEnabled()
    {
        return UserData.getMasterUser().isFeatureEnabled(44);
    }

    public boolean isEnabled()
    {
        return isFeatureEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isShowAlways()
    {
        return showAlways;
    }

    public void setShowAlways(boolean showAlways)
    {
        this.showAlways = showAlways;
    }

    public String getComponentVarietyDescription()
    {
        return "CurrencyPlugin";
    }

    public Class<?> getComponentVarietyClass()
    {
        return CurrencyPlugin.class;
    }

    public String getPluginVarietyDescription()
    {
        return "CurrencyPlugin";
    }

    public Class<?> getPluginVarietyClass()
    {
        return CurrencyPlugin.class;
    }

    public void cleanup()
    {
        // The panel exists only after CurrencyPluginConfirmPrepAbility has run, so it is null when
        // the feature was off or no confirmation was prepared.
        CurrencyPluginConfirmPanel plugincp = (CurrencyPluginConfirmPanel) getUiComponents().get("ConfirmPrepAbilityConfirmPanel");
        if (plugincp != null)
        {
            plugincp.shutdownListeners();
        }
        // The map is cleared only after the panel lookup above; clearing it first would lose the
        // panel before its listeners are shut down.
        uiComponents.clear();
    }

    public boolean hideAtStartup()
    {
        return hideOnStart;
    }

    public void setHideAtStartup(boolean hide)
    {
        hideOnStart = hide;
    }
}
