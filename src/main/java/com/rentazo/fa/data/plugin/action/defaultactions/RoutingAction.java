/*
 * Holds a routing action whose initialize and trigger handling come from two abilities named by
 * class. Building it installs those abilities and fresh order attributes through the inherited
 * initAction. It reports its own class and the routing component name for both its component and
 * plugin variety, and cleanup empties its UI components.
 */
package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;

/**
 * An action that holds a routing strategy the user set up; its trigger is handled by the routing
 * handle trigger ability.
 */
public class RoutingAction extends OrderEntryAction
{
    /**
     * Read from the string bundle kept package-private in SingleOrderAction.
     */
    public static final String COMPONENT_NAME = SingleOrderAction.theStringBundle.getString("Component_RoutingAction");

    public RoutingAction()
    {
        super();
        initAction();
    }

    public RoutingAction(String name)
    {
        // Runs the no-argument constructor first, so abilities and attributes are in place before
        // the name is set.
        this();
        setName(name);
    }

    @Override
    protected void initAbilities()
    {
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            abilities.setInitializeAbility("com.rentazo.fa.view.action.defaultactions.RoutingInitializeAbility");
            abilities.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.RoutingHandleTriggerAbility");
        }
        catch (InstantiationException e)
        {
            // A failure to create an ability is only printed, and the collection is still
            // installed below without the abilities not yet set.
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
        getUiComponents().clear();
    }

    @Override
    public String getComponentVarietyDescription()
    {
        return COMPONENT_NAME;
    }

    @Override
    public Class<?> getComponentVarietyClass()
    {
        return RoutingAction.class;
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return COMPONENT_NAME;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return RoutingAction.class;
    }
}
