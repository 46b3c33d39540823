/*
 * Defines an order entry action variety that opens the pairs ticket. The pairs initialize, edit
 * and confirm abilities and the default order trigger handling are all named by class. cleanup
 * empties the action's UI component list.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;

/**
 * An action that opens the pairs ticket with the direction, size, account and account type the
 * user set up for it.
 */
public class PairsAction extends OrderEntryAction
{
    /**
     * Uses the string bundle that SingleOrderAction holds.
     */
    public static final String PLUGIN_VARIETY_DESCRIPTION = SingleOrderAction.theStringBundle.getString("PluginVariety_OrderPairs");

    public PairsAction()
    {
        super();
        // Runs the inherited setup once the base constructor has finished.
        initAction();
    }

    public PairsAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        // If a setter throws, the trace is printed and the later abilities are not set, but the
        // collection is still installed.
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            abilities.setInitializeAbility("com.rentazo.fa.view.action.defaultactions.PairsInitializeAbility");
            abilities.setEditAbility("com.rentazo.fa.view.action.defaultactions.PairsEditAbility");
            abilities.setConfirmAbility("com.rentazo.fa.view.action.defaultactions.PairsConfirmAbility");
            abilities.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.DefaultOrderHandleTriggerAbility");
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        setAbilityCollection(abilities);
    }

    @Override
    public void cleanup()
    {
        // Only the UI component list is emptied; nothing else is reset.
        getUiComponents().clear();
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return PairsAction.class;
    }
}
