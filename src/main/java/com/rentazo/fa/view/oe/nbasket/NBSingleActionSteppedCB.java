/*
 * A combo box listing the single-legged order action plugins from the master user's complete
 * actions list, sorted, with a no-action entry first. The list is rebuilt in the constructor and
 * on each prepareForShowing call, so changes to the actions list appear the next time the box is
 * prepared.
 */
package com.rentazo.fa.view.oe.nbasket;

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
 * This class implements a combo box that populates with a group of single-legged
 * order actions.
 */
public class NBSingleActionSteppedCB extends NJComboBox
{
    private static final String NO_ACTION_STRING = "--No Action--";

    public NBSingleActionSteppedCB()
    {
        populateList();
    }

    /**
     * Rebuilds the items each time; the previous selection is not restored.
     */
    public void prepareForShowing()
    {
        populateList();
    }

    /**
     * This method populates the combo box with items retrieved from the master
     * action list.
     */
    private void populateList()
    {
        // Clearing first keeps repeated rebuilds from duplicating items.
        removeAllItems();
        addItem(NO_ACTION_STRING);
        final List neoPluginNamedList = sortedList(NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser()));
        Iterator iterator = neoPluginNamedList.iterator();
        while (iterator.hasNext())
        {
            NeoPluginDescription description = (NeoPluginDescription) iterator.next();
            if (description != null)
            {
                final NeoPlugin plugin = description.getPlugin();
                if (plugin instanceof SingleLeggedOrderAction)
                { 
                    // Items are the plugin objects themselves, not their description names.
                    addItem(description.getPlugin());
                }
            }
        }
    }

    private List sortedList(Collection<NeoPluginDescription> unsorted)
    {
        List<NeoPluginDescription> ret = new ArrayList<NeoPluginDescription>();
        ret.addAll(unsorted);
        // Sorts a copy by NeoPluginDescription's natural ordering, leaving the collection it was
        // given unmodified.
        Collections.sort(ret);
        return ret;
    }
}
