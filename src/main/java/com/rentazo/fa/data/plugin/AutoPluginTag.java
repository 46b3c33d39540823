package com.rentazo.fa.data.plugin;

/**
 * Marks a plugin that is added automatically, as a helper, to the actions and tickets it fits
 * (see {@link AutoPluginList}).
 */
public interface AutoPluginTag
{
    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * @return true if the plugin's panel is shown whether or not the plugin applies
     */
    boolean isShowAlways();

    void setShowAlways(boolean showAlways);

    /**
     * @return true if the plugin's panel starts hidden
     */
    boolean hideAtStartup();

    void setHideAtStartup(boolean hide);
}
