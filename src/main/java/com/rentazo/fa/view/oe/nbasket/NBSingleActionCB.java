package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;

import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * This class implements a combo box that populates with a group of single-legged
 * order actions.
 */
public class NBSingleActionCB extends JComboBox
{
    /**
     * The blank first item gives a no-action choice. Because it is added first, it is selected
     * initially.
     */
    private static final String EMPTY_STRING = "";

    public NBSingleActionCB()
    {
        populateList();
    }

    /**
     * This method populates the combo box with items retrieved from the master
     * action list.
     */
    private void populateList()
    {
        addItem(EMPTY_STRING);
        // Filled once, at construction. Only SingleLeggedOrderAction plugins are added, in list
        // order. Null descriptions are skipped.
        final NeoPluginNamedList neoPluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        Iterator iterator = neoPluginNamedList.iterator();
        while (iterator.hasNext())
        {
            NeoPluginDescription description = (NeoPluginDescription) iterator.next();
            if (description != null)
            {
                final NeoPlugin plugin = description.getPlugin();
                if (plugin instanceof SingleLeggedOrderAction)
                {
                    description.getName();
                    // The item is the plugin object itself, so the combo box shows whatever it
                    // renders for that plugin.
                    addItem(plugin);
                }
            }
        }
    }
}
