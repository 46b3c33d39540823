package com.rentazo.fa.data.plugin.action.defaultactions;

import com.rentazo.fa.data.plugin.AutoPluginTag;

/**
 * Marks an auto plugin that helps order change tickets.
 */
public interface OrderChangeTicketAutoPluginTag extends AutoPluginTag
{
}
