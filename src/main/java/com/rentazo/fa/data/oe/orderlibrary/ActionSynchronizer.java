/*
 * Walks every saved action, skipping any plugin that is not an OrderAction, and gives each of its
 * orders the numeric permission flags of its library entry through synchronize. An action is saved
 * to the user data store once, after all its orders were checked, and only when at least one flag
 * changed.
 */
package com.rentazo.fa.data.oe.orderlibrary;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;

/**
 * Copies the permissions of the order libraries into the user's saved order actions: for each
 * order of an action, the permission (303) and edit (305) flags of the library entry the order
 * was made from (its library 315 at its destination 42). Nothing else is copied.
 */
public final class ActionSynchronizer
{

    private static final int[] PERMISSION_FIELD_IDS = { 303, 305 };

    private ActionSynchronizer()
    {
    }

    /**
     * @return the number of order actions changed, each of which is saved again
     */
    public static int synchronizeActionsWithOrderLibraries(NeoPluginNamedList actionList, Library library,
            DataSource userData)
    {
        int affected = 0;
        for (NeoPluginDescription description : actionList)
        {
            NeoPlugin plugin = description.getPlugin();
            if (!(plugin instanceof OrderAction))
            {
                continue;
            }
            // The |= below runs synchronize on every order of a multi action; a short-circuit ||
            // would stop updating the rest once one order changed.
            boolean changed = false;
            if (plugin instanceof MultiAction)
            {
                for (NeoAction action : ((MultiAction) plugin).getActions())
                {
                    changed |= synchronize(action.getAttributes(), library);
                }
            }
            else
            {
                changed = synchronize(plugin.getAttributes(), library);
            }
            // Saving here, outside the loop over orders, writes a multi action once however many
            // of its orders changed.
            if (changed)
            {
                description.saveToStore(userData);
                affected++;
            }
        }
        return affected;
    }

    private static boolean synchronize(PluginAttributes pluginAttributes, Library library)
    {
        if (!(pluginAttributes instanceof OrderAttributes))
        {
            return false;
        }
        OrderAttributes attributes = (OrderAttributes) pluginAttributes;
        String libraryName = attributes.getName();
        String destination = attributes.getDestination();
        // An order without a library name or destination finds no entry, so it is left as it is.
        SecondaryNode node = libraryName == null || destination == null ? null : library.lookUpNode(libraryName, destination);
        if (node == null)
        {
            return false;
        }
        boolean changed = false;
        for (int fieldID : PERMISSION_FIELD_IDS)
        {
            Attribute libraryFlags = node.getOrderAttributes().getAttribute(fieldID);
            // A library flag that is missing or not a number keeps the order's own value, whatever
            // it is.
            if (libraryFlags == null || !(libraryFlags.getValue() instanceof Number))
            {
                continue;
            }
            int flags = ((Number) libraryFlags.getValue()).intValue();
            Attribute ownFlags = attributes.getAttribute(fieldID);
            // Any flag that is missing, not a number or different is replaced. For example,
            // library 303 = 5 and order 303 = 7 puts 5 and marks the order changed, while order
            // 303 = 5 leaves it alone.
            if (ownFlags == null || !(ownFlags.getValue() instanceof Number)
                    || ((Number) ownFlags.getValue()).intValue() != flags)
            {
                attributes.put(new IntegerAttribute(fieldID, flags));
                changed = true;
            }
        }
        return changed;
    }
}
