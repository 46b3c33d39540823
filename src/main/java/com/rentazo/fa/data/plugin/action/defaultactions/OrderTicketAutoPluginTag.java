package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.AutoPluginTag;

/**
 * Marks an auto plugin that helps order tickets.
 */
public interface OrderTicketAutoPluginTag extends AutoPluginTag
{
}
