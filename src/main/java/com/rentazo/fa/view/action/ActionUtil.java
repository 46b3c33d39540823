/*
 * Static helpers for action panels: a shared default font, and a lookup that picks order action
 * descriptions out of the master user's complete action list by plugin class.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.FontList;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class ActionUtil {
    public static final Font actionCreateDefaultFont = FontList.getDefaultFont("Dialog");

    /**
     * The classes must be equal, so plugins of a subclass of clazz are not matched; each call
     * scans the list again and returns a new list, empty when nothing matches.
     */
    public static final List<NeoPluginDescription> getOrderActionsByClass(Class<? extends OrderAction> clazz) {
        List<NeoPluginDescription> actions = new ArrayList<NeoPluginDescription>();
        final NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        for (NeoPluginDescription description : pluginList) {
            if (description.getPlugin().getClass().equals(clazz)) {
                actions.add(description);
            }
        }
        return actions;
    }
}
