/*
 * Portfolio variant of the single legged order action. It reuses the single legged initialize
 * ability and replaces the confirm step with the trade manager's confirm ability. It reports the
 * trade manager as its component variety and portfolio order as its plugin variety, both under its
 * own class.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

/**
 * The single legged order action of the trade manager (a portfolio order); it is confirmed by
 * the trade manager's own confirm step.
 */
public class SingleLeggedOrderActionTM extends SingleLeggedOrderAction
{
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderPortfolio");
    public static final String COMPONENT_NAME = theStringBundle.getString("Component_TradeManager");

    public SingleLeggedOrderActionTM()
    {
        super();
    }

    public SingleLeggedOrderActionTM(String name)
    {
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        // Same first two ability names as SingleLeggedOrderAction; only the third differs.
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.SingleLeggedOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.SingleLeggedOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.TradeManagerConfirmAbility"));
    }

    @Override
    public String getComponentVarietyDescription()
    {
        // SingleLeggedOrderAction defines no component variety of its own, so this sets one for
        // this class.
        return COMPONENT_NAME;
    }

    @Override
    public Class<?> getComponentVarietyClass()
    {
        return SingleLeggedOrderActionTM.class;
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return SingleLeggedOrderActionTM.class;
    }
}
