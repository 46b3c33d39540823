package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: Organizes columns/order by re-using the previous settings for column order
 * Package Name: com.rentazo.fa.view.oe.consolidator.confirm.columns
 *
 *
 */
public class ColumnOrganizer
{
    private String groupKey;
    private OrderConfirmController controller;
    private String destination;
    private String exDestination;

    /**
     * Constructs a new column organizer
     *
     * @param controller the order confirm controller providing the field preferences
     * @param groupKey the key of the column preference group
     * @param dest the destination
     * @param exDest the ex-destination
     */
    public ColumnOrganizer(OrderConfirmController controller, String groupKey, String dest,
            String exDest)
    {
        this.controller = controller;
        this.groupKey = groupKey;
        this.destination = dest;
        this.exDestination = exDest;
    }

    /**
     * Retrieves the group key for the organizer
     *
     * @return the group key
     */
    public String getGroupKey()
    {
        return groupKey;
    }

    /**
     * Organizes the columns provided into the order desired
     *
     * @param columns the columns to organize
     * @return the reordered columns
     */
    public List<ActionFieldColumnModel> organize(List<ActionFieldColumnModel> columns)
    {
        // Uses no manager to copy from and always marks defaults and a restore point.
        return organize(null, columns, true);
    }

    /**
     * Organizes the columns provided into the order desired
     *
     * @param pref the manager whose selected and available columns are copied, could be null
     * @param columns the columns to organize
     * @param markRestorePoint whether to set the defaults and a restore point
     * @return the reordered columns
     */
    public List<ActionFieldColumnModel> organize(ColumnPreferenceManager pref,
            List<ActionFieldColumnModel> columns, boolean markRestorePoint)
    {
        // create default list
        List<ColumnPreference> defaults = createDefaultPreferences(columns);
        ColumnPreferenceManager mgr = pref;
        // The manager is taken from the controller's field preferences, passing the defaults built
        // from these columns.
        mgr = controller.getFieldPreferences().getGroupManager(groupKey, defaults);

        // A supplied manager's selected and available lists replace those of the group manager.
        if (pref != null)
        {
            mgr.setSelected(pref.getSelected());
            mgr.setAvailable(pref.getAvailable());
        }

        mgr.setImageFilter(destination, exDestination);

        // Records the current column set as the defaults before marking the restore point.
        if (markRestorePoint)
        {
            mgr.setDefaultColumns(defaults);
            mgr.setRestorePoint();
        }

        List<ColumnPreference> prefs = mgr.getSelected();

        // Columns are looked up by key; with duplicate keys only the last column is kept.
        Map<Integer, ActionFieldColumnModel> map = new HashMap<Integer, ActionFieldColumnModel>();

        for (ActionFieldColumnModel column : columns)
        {
            map.put(column.getColumnKey(), column);
        }

        // Only columns named by the selected preferences, plus key -1, end up in the result.
        List<ActionFieldColumnModel> organized = new ArrayList<ActionFieldColumnModel>();
        Set<Integer> used = new HashSet<Integer>();

        // add check box column always at start
        ActionFieldColumnModel checkbox = map.get(-1);

        if (checkbox != null)
        {
            organized.add(checkbox);
            // Marking it used means a preference with key -1 does not add it a second time.
            used.add(checkbox.getColumnKey());
        }

        ColumnPreference algoPref = ColumnPreferenceFactory.getAlgoParametersPreference();

        for (ColumnPreference p : prefs)
        {
            int key = p.getColumnId();

            // This preference stands for either column model: every ExDestColumnModel and
            // AlgoParametersTMColumnModel in the map is added here, in map iteration order.
            if (key == algoPref.getColumnId())
            {
                // check which algo parameters column is currently used
                for (ActionFieldColumnModel col : map.values())
                {
                    if (col instanceof ActionFieldColumnModel.ExDestColumnModel)
                    {
                        organized.add(col);
                        used.add(key);
                    }

                    if (col instanceof ActionFieldColumnModel.AlgoParametersTMColumnModel)
                    {
                        organized.add(col);
                        used.add(key);
                    }
                }
            }
            else
            {
                ActionFieldColumnModel column = map.get(key);

                // Each key is added at most once; later preferences with the same key are ignored.
                if (column != null && !used.contains(key))
                {
                    organized.add(column);
                    used.add(key);
                }
                else if (column == null && !used.contains(key))
                {
                    // A preferred column with no supplied model is built from its field
                    // definition; if none is found, create receives a null header.
                    FieldID fieldId = FieldIDList.get(key, 7);

                    TMFieldHeader header = fieldId == null ? null : new TMFieldHeader(
                            (TMField)fieldId);
                    organized.add(ActionFieldColumnModel.create(header));

                    used.add(key);
                }
            }
        }

        return organized;
    }

    private List<ColumnPreference> createDefaultPreferences(List<ActionFieldColumnModel> columns)
    {
        List<ColumnPreference> prefs = new ArrayList<ColumnPreference>();

        for (ActionFieldColumnModel column : columns)
        {
            int key = column.getColumnKey();
            String name = column.getHeaderName();

            // Every supplied column becomes a selected default preference carrying its model
            // class.
            ColumnPreference pref = new ColumnPreference(key, name, true, column.getClass());
            prefs.add(pref);
        }

        return prefs;
    }

    /**
     * Retrieves the column manager used with the organizer
     *
     * @return the column manager object
     */
    public ColumnPreferenceManager getColumnManager()
    {
        return controller.getFieldPreferences().getGroupManager(groupKey);
    }

    /**
     * Cleans up the organizer object and removes any references to other objects
     *
     */
    public void cleanup()
    {
        // After cleanup, organize and getColumnManager throw NullPointerException.
        this.controller = null;
    }
}
