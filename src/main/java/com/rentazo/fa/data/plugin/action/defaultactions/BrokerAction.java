package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;

/**
 * An action that opens a broker confirm window, where the user picks the destination and sends a
 * limit or market order.
 */
public class BrokerAction extends SingleOrderAction
{
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderBroker");

    public BrokerAction()
    {
        super();
        acceptableAutoPluginClasses.remove(SingleOrderAutoPluginTag.class);
        acceptableAutoPluginClasses.add(BrokerActionAutoPluginTag.class);
    }

    public BrokerAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.BrokerInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.BrokerEditAbility",
                "com.rentazo.fa.view.action.defaultactions.BrokerConfirmAbility"));
    }

    /**
     * @return abilities with the given initialize, edit and confirm abilities, the order finish
     *         ability and the default order trigger handling
     */
    protected static PluginAbilityCollection createAbilities(String initializeAbility, String editAbility, String confirmAbility)
    {
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            if (initializeAbility != null)
            {
                abilities.setInitializeAbility(initializeAbility);
            }
            if (editAbility != null)
            {
                abilities.setEditAbility(editAbility);
            }
            abilities.setConfirmAbility(confirmAbility);
            abilities.setFinishAbility("com.rentazo.fa.view.action.defaultactions.OrderFinishAbility");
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
        return abilities;
    }

    /**
     * Releases an action used for one trigger only: stops listening for triggers and drops the
     * helpers and windows it holds.
     */
    public void dispose()
    {
        stopListener();
        cleanup();
        getHelperPluginMap().clear();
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
        return BrokerAction.class;
    }
}
