/*
 * Declares one callback that passes an auto plugin action event on to plugins.
 */
package com.rentazo.fa.view.plugin;

import com.rentazo.fa.data.plugin.AutoPluginActionEvent;

public interface ChangeTicketPluginParent {

    void notifyPlugins(AutoPluginActionEvent autoPluginActionEvent);

}
