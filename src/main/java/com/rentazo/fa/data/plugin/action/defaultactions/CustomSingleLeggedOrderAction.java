/*
 * Defines a single legged order action variety whose abilities are named by class and passed to
 * the inherited createAbilities. It reports its own variety description and class.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

/**
 * A single legged order action whose confirm window shows only the fields the user chose.
 */
public class CustomSingleLeggedOrderAction extends SingleLeggedOrderAction
{
    /**
     * Resolved once at class load from the inherited string bundle.
     */
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderCustomSingle");

    public CustomSingleLeggedOrderAction()
    {
        super();
    }

    public CustomSingleLeggedOrderAction(String name)
    {
        // Delegates to the no-argument constructor so the base setup runs before the name is set.
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.CustomSingleLeggedOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.CustomSingleLeggedOrderInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.CustomSingleConfirmAbility"));
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return CustomSingleLeggedOrderAction.class;
    }
}
