/*
 * Gives an ability collection named getters and setters over six fixed keys, so actions such as
 * the ticket and broker actions fill it by class name and later fetch each step of a plugin's life
 * without spelling out the key. Each setter passes its key constant and a class name to
 * addAbility, and the matching getter reads back with getAbility under the same constant. That
 * constant is the only link between a setter and its getter, so both must keep using it.
 */
package com.rentazo.fa.data.plugin;

import java.util.Properties;

/**
 * The abilities of a plugin, one under each of the standard keys: initialize, edit, confirm prep,
 * confirm, finish and handle trigger. Abilities are given by class name and created on the spot.
 */
public class PluginAbilityCollection extends AbilityCollection
{
    private static final long serialVersionUID = 1L;

    public static final String INITIALIZE_ABILITY = "init";
    public static final String EDIT_ABILITY = "edit";
    public static final String CONFIRM_PREP_ABILITY = "confirmPrep";
    public static final String CONFIRM_ABILITY = "confirm";
    public static final String FINISH_ABILITY = "finish";
    public static final String HANDLE_TRIGGER_ABILITY = "handleTrigger";

    /**
     * Starts with no abilities for the given plugin variety; the ticket and broker actions pass
     * NeoAction.class.
     */
    public PluginAbilityCollection(Class<? extends Object> pluginVarietyClass)
    {
        super(pluginVarietyClass);
    }

    /**
     * Builds the collection from the entries held in the given properties under the given name
     * key.
     */
    public PluginAbilityCollection(String nameKey, Properties properties, Class<? extends Object> pluginVarietyClass)
    {
        super(nameKey, properties, pluginVarietyClass);
    }

    public PluginAbility getInitializeAbility()
    {
        return getAbility(INITIALIZE_ABILITY);
    }

    /**
     * Throws when the named class cannot be instantiated or accessed, for example when it lacks a
     * public no-argument constructor. Callers such as BrokerAction.createAbilities catch and print
     * these around a whole block of setters, so one failure also leaves the later keys in that
     * block unset.
     */
    public void setInitializeAbility(String abilityClassName) throws InstantiationException, IllegalAccessException
    {
        addAbility(INITIALIZE_ABILITY, abilityClassName);
    }

    public PluginAbility getEditAbility()
    {
        return getAbility(EDIT_ABILITY);
    }

    public void setEditAbility(String abilityClassName) throws InstantiationException, IllegalAccessException
    {
        addAbility(EDIT_ABILITY, abilityClassName);
    }

    public PluginAbility getConfirmPrepAbility()
    {
        return getAbility(CONFIRM_PREP_ABILITY);
    }

    public void setConfirmPrepAbility(String abilityClassName) throws InstantiationException, IllegalAccessException
    {
        addAbility(CONFIRM_PREP_ABILITY, abilityClassName);
    }

    public PluginAbility getConfirmAbility()
    {
        return getAbility(CONFIRM_ABILITY);
    }

    public void setConfirmAbility(String abilityClassName) throws InstantiationException, IllegalAccessException
    {
        addAbility(CONFIRM_ABILITY, abilityClassName);
    }

    public PluginAbility getFinishAbility()
    {
        return getAbility(FINISH_ABILITY);
    }

    public void setFinishAbility(String abilityClassName) throws InstantiationException, IllegalAccessException
    {
        addAbility(FINISH_ABILITY, abilityClassName);
    }

    /**
     * @return the handle trigger ability, or null when there is none or it is of another kind
     */
    public HandleTriggerAbility getHandleTriggerAbility()
    {
        // The collection holds a plain PluginAbility under this key, so the type is checked here
        // rather than when the ability is set.
        PluginAbility ability = getAbility(HANDLE_TRIGGER_ABILITY);
        // A class set by setHandleTriggerAbility that does not implement HandleTriggerAbility
        // gives null here instead of a ClassCastException.
        return ability instanceof HandleTriggerAbility ? (HandleTriggerAbility) ability : null;
    }

    public void setHandleTriggerAbility(String abilityClassName) throws InstantiationException, IllegalAccessException
    {
        addAbility(HANDLE_TRIGGER_ABILITY, abilityClassName);
    }
}
