package com.rentazo.fa.data.plugin.action.defaultactions;

/**
 * A multi order action with one leg: the "Single Order" action a user defines, with the override
 * and confirm settings of the multi order actions.
 */
public class SingleLeggedOrderAction extends MultiOrderAction
{
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderSingle");

    public SingleLeggedOrderAction()
    {
        super();
    }

    public SingleLeggedOrderAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.SingleLeggedOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.SingleLeggedOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.MultiOrderConfirmAbility"));
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return SingleLeggedOrderAction.class;
    }
}
