package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.AutoPluginTag;

/**
 * Marks an auto plugin that helps single order actions.
 */
public interface SingleOrderAutoPluginTag extends AutoPluginTag
{
}
