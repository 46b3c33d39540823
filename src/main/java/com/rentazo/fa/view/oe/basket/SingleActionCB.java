package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;

import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * A combo box containing a list of actions plus a blank.
 * The actions list contains all of the active user created actions
 * and the default actions for the user.
 */
public class SingleActionCB extends JComboBox
{
    /**
     * The blank entry lets a cell be set to no action.
     */
    protected static final String EMPTY_STRING = "";


    /**
     * Filled once here, so actions added or removed later do not appear until a new box is built.
     */
    public SingleActionCB()
    {
        populateList();
    }

    /**
     * Get the list of user defined and default actions and add
     * them to the combo box model.
     */
    protected void populateList()
    {
        // The blank always comes first, ahead of the actions in the order the named list returns
        // them.
        addItem(EMPTY_STRING);
        NeoPluginNamedList neoPluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());

        Iterator iterator = neoPluginNamedList.iterator();
        while (iterator.hasNext())
        {
            NeoPluginDescription description = (NeoPluginDescription) iterator.next();
            if (description != null)
            {
                NeoPlugin plugin = description.getPlugin();
                // Only single-legged order actions are listed. The plugin itself is the item, so
                // its toString gives the displayed text.
                if (plugin instanceof SingleLeggedOrderAction)
                {
                    description.getName();
                    addItem(plugin);
                }
            }
        }
    }
   
}
