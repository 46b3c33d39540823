package com.rentazo.fa.data.plugin;

/**
 * One step of a plugin's life (initialize, edit, confirm, finish...), carried out on the plugin it
 * is handed. Abilities are created by class name (see {@link AbilityCollection}), so an
 * implementation needs a public no-argument constructor.
 */
public interface PluginAbility extends Cloneable
{
    /**
     * Carries out this ability on the given plugin.
     *
     * @param plugin the plugin the ability works on
     * @return true when the step succeeded (for dialogs: the user pressed OK)
     */
    boolean performAbility(NeoPlugin plugin);

    /**
     * Releases whatever this ability created.
     */
    void cleanup();

    Object clone();
}
