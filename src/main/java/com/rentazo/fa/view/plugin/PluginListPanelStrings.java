/*
 * Holds the text a PluginListPanel needs for one plugin variety: its display name, the not-found
 * and name-conflict messages, and the reserved names. The panel reads these values once in its
 * constructor, so setters called afterwards do not change a panel that already exists.
 */
package com.rentazo.fa.view.plugin;

/**
 * Provides localizable strings for the plugin list panel. 
 *
 */
public class PluginListPanelStrings
{
   
    protected String pluginVarietyName;
    protected String pluginNotFoundError;
    protected String pluginNameConflictPrompt;   
    
    /**
     * May be null; the panel then skips the reserved-name check when renaming.
     */
    protected String[] illegalPluginNames;
    
    public PluginListPanelStrings(String pluginVarietyName, 
            String pluginNotFoundError,
            String pluginNameConflictPrompt,
            String[] illegalPluginNames){
        super();
        
        this.pluginVarietyName = pluginVarietyName;
        this.pluginNotFoundError = pluginNotFoundError;
        this.pluginNameConflictPrompt = pluginNameConflictPrompt;
        this.illegalPluginNames = illegalPluginNames;
    }
    
    public String getPluginNameConflictPrompt()
    {
        return pluginNameConflictPrompt;
    }
    public String getPluginNotFoundError()
    {
        return pluginNotFoundError;
    }
    public String getPluginVarietyName()
    {
        return pluginVarietyName;
    }
    public void setPluginNameConflictPrompt(
            final String pluginNameConflictPrompt)
    {
        this.pluginNameConflictPrompt = pluginNameConflictPrompt;
    }
    public void setPluginNotFoundError(final String pluginNotFoundError)
    {
        this.pluginNotFoundError = pluginNotFoundError;
    }
    public void setPluginVarietyName(final String pluginVarietyName)
    {
        this.pluginVarietyName = pluginVarietyName;
    }

    public String[] getIllegalPluginNames()
    {
        return illegalPluginNames;
    }

    /**
     * The array is stored as passed, so later changes to it by the caller are seen here too.
     */
    public void setIllegalPluginNames(String[] illegalPluginNames)
    {
        this.illegalPluginNames = illegalPluginNames;
    }
}
