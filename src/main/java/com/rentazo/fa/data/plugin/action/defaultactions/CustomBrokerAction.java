/*
 * Defines a broker action variety whose initialize, edit and confirm steps are the custom broker
 * abilities, named by class. It reports its own variety description and class.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

/**
 * A broker action whose confirm window shows only the fields the user chose.
 */
public class CustomBrokerAction extends BrokerAction
{
    /**
     * Read once when the class loads, from the string bundle it inherits.
     */
    public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderCustomBroker");

    public CustomBrokerAction()
    {
        super();
    }

    public CustomBrokerAction(String name)
    {
        // Calling this() first runs the base setup, including the abilities, before the name is
        // set.
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        setAbilityCollection(createAbilities("com.rentazo.fa.view.action.defaultactions.CustomBrokerInitializeAbility",
                "com.rentazo.fa.view.action.defaultactions.CustomBrokerEditAbility",
                "com.rentazo.fa.view.action.defaultactions.CustomBrokerConfirmAbility"));
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return PLUGIN_VARIETY_DESCRIPTION;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return CustomBrokerAction.class;
    }
}
