package com.rentazo.fa.data.filter.localfilter;

import com.rentazo.fa.data.plugin.DefaultPluginAttributes;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.ToggleActionTag;
import com.rentazo.util.StringOut;

/**
 * A quote action that filters the symbols of a quote view locally: its attributes hold the rule
 * tree (as the rule tree view stores it), the delay between runs ("DELAY") and whether only
 * today's symbols count ("IS_TODAY_SYMS"). Its toggle button switches the filter on the view's
 * table on and off.
 */
public class FilterAction extends QuoteAction implements ToggleActionTag
{

    private static final String ABILITY_PREFIX = "com.rentazo.fa.view.action.defaultactions.filter.Filter";

    /** The variety of this action. */
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_QuoteFilter");

    /**
     * A filter action, named later (settings make their actions this way).
     */
    public FilterAction()
    {
        initAction();
    }

    public FilterAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    public void initAction()
    {
        final PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            abilities.setInitializeAbility(ABILITY_PREFIX + "InitializeAbility");
            abilities.setEditAbility(ABILITY_PREFIX + "EditAbility");
            abilities.setFinishAbility(ABILITY_PREFIX + "FinishAbility");
            abilities.setHandleTriggerAbility(ABILITY_PREFIX + "HandleTriggerAbility");
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            StringOut.printException("Filter action abilities", e);
        }
        setAbilityCollection(abilities);
        if (getAttributes() == null)
        {
            setAttributes(new DefaultPluginAttributes());
        }
    }

    @Override
    public void cleanup()
    {
        if (getUiComponents() != null)
        {
            getUiComponents().clear();
        }
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return FilterAction.class;
    }
}
