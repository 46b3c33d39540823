/*
 * Fills a combo box with a leading "--No Action--" entry followed by the single-legged order
 * action plugins from the master user's complete actions list, in sorted order. The constructor
 * fills the list, and prepareForShowing rebuilds it from scratch, so the entries reflect the
 * actions list at the time of that call.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *  A combo box containing a list of actions plus a special blank.
 * The actions list contains all of the active user created actions
 * and the default actions for the user.
 */
public class SingleActionSteppedCB extends NJComboBox {
    private static final String NO_ACTION_STRING = "--No Action--";

    public SingleActionSteppedCB() {
        populateList();
    }

    @Override
    public void prepareForShowing() {
        populateList();
    }

    protected void populateList() {
        // Clearing first stops repeated prepareForShowing calls from adding duplicate entries.
        removeAllItems();

        // The placeholder is added before the actions, so it always sits at index 0.
        addItem(NO_ACTION_STRING);

        List neoPluginNamedList = sortedList(NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser()));

        Iterator iterator = neoPluginNamedList.iterator();
        while (iterator.hasNext()) {
            NeoPluginDescription description = (NeoPluginDescription) iterator.next();
            if (description != null) {
                NeoPlugin plugin = description.getPlugin();
                // Plugins of any other type are skipped.
                if (plugin instanceof SingleLeggedOrderAction) {
                    addItem(description.getPlugin());
                }
            }
        }
    }

    /**
     * Sorts a copy by the descriptions' natural ordering, so the collection passed in keeps its
     * own order.
     */
    private List sortedList(Collection<NeoPluginDescription> collection) {
        final List<NeoPluginDescription> list = new ArrayList<NeoPluginDescription>();
        list.addAll(collection);
        Collections.sort(list);
        return list;
    }
}
