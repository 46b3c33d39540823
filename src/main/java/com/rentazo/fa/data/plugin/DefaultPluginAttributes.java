package com.rentazo.fa.data.plugin;

/**
 * Plugin attributes of no particular kind: the generic and additional attributes of a plugin.
 */
public class DefaultPluginAttributes extends PluginAttributes
{
    private static final long serialVersionUID = 1L;
}
