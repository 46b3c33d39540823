/*
 * Holds the custom alerts (type 2) from the AlertCollection singleton, and registers itself there
 * as a listener when constructed. Rows are an ordered list of alert ids plus a concurrent map from
 * id to Alert. Listener callbacks keep only type 2 alerts and apply changes and table events
 * inside SwingUtilities.invokeLater, so rows change on the event dispatch thread. getValueAt maps
 * each of seven columns to one alert property. cleanup unregisters the listener.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertListener;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.alert.AlertModelInterface;
import com.rentazo.fa.view.resources.AlertBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * This class defines the model used to display the
 * list of custom alerts.
 */
public class OrderAlertTableModel extends AbstractTableModel implements AlertModelInterface, AlertListener
{
    private static ResourceHandler resources = ResourceManager.getResourceHandler(AlertBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Model column indices 0 to 6. The table uses them to pick renderers and getValueAt uses them
     * to pick values.
     */
    public static final int COL_ALERT_NAME = 0;
    public static final int COL_ALERT_MESSAGE = 1;
    public static final int COL_ALERT_CRITERIA = 2;
    public final static int COL_SCHEME = 3;
    public final static int COL_SYMBOL = 4;
    public final static int COL_TYPE_ICON = 5;
    public final static int COL_ORDER_GROUP = 6;


    /**
     * Seven columns; initColumns reads one header for each.
     */
    public final static int COLUMN_COUNT = COL_ORDER_GROUP + 1;

    // column names for the table
    private ArrayList<String> columnList = new ArrayList<String>();

    /**
     * The id at index i is model row i, and the order in which alerts were first added is the row
     * order.
     */
    private ArrayList<String> alertList = new ArrayList<String>();
    /**
     * Maps each listed id to its current Alert. getAlertAt returns null for an id with no entry
     * here.
     */
    private ConcurrentHashMap<String, Alert> alertHash = new ConcurrentHashMap<String, Alert>();



    public OrderAlertTableModel()
    {
        super();

        // Registration happens in the constructor, so the singleton holds this model until cleanup
        // is called.
        init();
    }

    private void init()
    {
        // listen for alert addition/deletes/updates
        AlertCollection.instance().addAlertListener(this);

        // init columns
        this.initColumns();
    }

    private void initColumns() {

        // Each header is the resource string for prefix + index, with the seven keys ending in 0
        // to 6.
        String prefix = resources.getString("OrderPrefix");
        for (int c = 0; c < COLUMN_COUNT; c++)
        {
            columnList.add(resources.getString(prefix + c));
        }
    }


    /**
     * Perform any necessary cleanup before this object
     * is released.
     */
    @Override
    public void cleanup()
    {
        // Only the id list is cleared here; the map keeps its entries and no table event is fired.
        alertList.clear();

        AlertCollection.instance().removeAlertListener(this);
        EventRegistry.removeListener("ALERT_PREFS_CHANGED_EVENT", this);
    }


    @Override
    public int getRowCount()
    {
        return alertList.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnList.size();
    }

    @Override
    public String getColumnName(int column)
    {
        if ((column >= 0) && (column < columnList.size()))
        {
            return columnList.get(column);
        }
        else
        {
            return null;
        }
    }

    /**
     * Empty body: activity is changed on the Alert itself, for example by the view's double-click.
     */
    @Override
    public void setAlertActive(boolean active, int rowIndex, int columnIndex)
    {

    }

    @Override
    public boolean isAlertActive(int rowIndex, int columnIndex)
    {
        // The column is ignored; the alert's own active flag is returned, or false for a row out
        // of range.
        if ( rowIndex >= 0 && rowIndex < alertList.size() ) {
            String id = alertList.get(rowIndex);
            Alert alert = alertHash.get(id);
            return alert.isActive();
        }

        return false;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // if invalid row passed in, return null
        if (row >= 0 && row < alertList.size())
        {
            String id = alertList.get(row);
            Alert alert = alertHash.get(id);

            // Stays null for a missing alert, a missing field or an unlisted column.
            Object value = null;

                if ( alert != null ) {
                    switch (col)
                    {
                        case COL_ALERT_NAME:
                        {
                            value = alert.getName();
                            break;
                        }

                        case COL_ALERT_MESSAGE:
                        {
                            // The message text comes from the alert field with this id, and is
                            // null when the alert has no such field.
                            OEField field = alert.getField(49197);
                            if ( field != null ) {
                                value = field.getDataAsString();
                            }
                            break;
                        }

                        case COL_ALERT_CRITERIA:
                        {
                            value = alert.getExpression();
                            break;
                        }

                        case COL_SCHEME:
                        {
                            value = alert.getAlertScheme();
                            break;
                        }

                        case COL_SYMBOL:
                        {
                            value = alert.getDisplaySymbolString();
                            break;
                        }

                        case COL_TYPE_ICON:
                        {
                            value = alert.getAlertOnType().getTitle();
                            break;
                        }

                        case COL_ORDER_GROUP:
                        {
                            // The group id is resolved to a name through AlertGroupCollection; a
                            // missing id or group leaves the cell null.
                            String groupId = alert.getString(49294);
                            if ( groupId != null ) {
                                AlertContextGroup group = AlertGroupCollection.instance().getGroup(groupId);
                                if ( group != null ) {
                                    value = group.getName();
                                }
                            }
                            break;
                        }

                        default:
                        {

                        }
                    }
                }


            return value;
        }
        else
        {
            return null;
        }
    }

    /**
     * Takes a model row, so callers holding a view row must convert it first. Returns null when
     * out of range.
     */
    public Alert getAlertAt(int row)
    {
        // if invalid row passed in, return null
        if (row >= 0 && row < alertList.size())
        {
            String id = alertList.get(row);
            return alertHash.get(id);
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // No cell is editable; edits go through the view's dialogs.
        return false;
    }

    @Override
    public AlertScheme getAlertScheme(int row) {
        Alert item = this.getAlertAt(row);
        if ( item != null ) {
            return item.getAlertScheme();
        }
        return null;
    }



    @Override
    public void alertsAdded(List<Alert> alerts) {

        // filter out non custom alerts
        List<Alert> customAlerts = new ArrayList<>();
        for (Alert alert :  alerts) {
            if ( alert.getType() == 2) {
                customAlerts.add(alert);
            }
        }

        // An empty batch, or one with no type 2 alerts, schedules nothing.
        if ( customAlerts.size() > 0 ) {
            StringOut.println("Adding " + customAlerts.size() +" custom alerts");
            // Rows are changed and table events fired on the event dispatch thread whatever
            // thread calls this listener. The range covers only the rows actually appended.
            SwingUtilities.invokeLater( () -> {
                // first is the row count before appending. An id that is already listed only has
                // its map entry replaced and gets no new row. Example: with 3 rows, adding two new
                // alerts and one existing alert inserts rows 3 to 4.
                int first = alertList.size();
                for (Alert alert :  customAlerts) {
                    alertHash.put(alert.getId(), alert);
                    if ( !alertList.contains(alert.getId()) ) {
                        alertList.add(alert.getId());
                    }
                }
                if ( alertList.size() > first ) {
                    fireTableRowsInserted(first, alertList.size()-1);
                }
            } );
        }
    }

    @Override
    public void alertRemoved(Alert alert) {
        if ( alert.getType() == 2) {
            // The removed row's index is not computed, so a full data-changed event refreshes the
            // table.
            SwingUtilities.invokeLater( () -> {
                alertHash.remove(alert.getId());
                alertList.remove(alert.getId());
                fireTableDataChanged();
            } );
         }

    }

    @Override
    public void alertModified(Alert alert) {
        if ( alert.getType() == 2) {
            // The row index is looked up and the update fired on the event dispatch thread.
            SwingUtilities.invokeLater( () -> {
                int row = alertList.indexOf(alert.getId());
                // indexOf returns -1 for an unlisted id, and then no event fires. The row is
                // repainted from whatever Alert is stored in the map.
                if ( row >= 0 && row < alertList.size() ) {
                    fireTableRowsUpdated(row, row);
                }
            } );
        }
    }

    @Override
    public void alertFired(Alert alert) {
        if ( alert.getType() == 2) {
            // A fired alert refreshes every row, because display state such as the scheme may
            // change.
            SwingUtilities.invokeLater( () -> fireTableDataChanged() );
        }
    }

    @Override
    public void alertsCleared() {
        // Clears every row without checking alert type, then refreshes the table.
        SwingUtilities.invokeLater( () -> {
            alertHash.clear();
            alertList.clear();
            fireTableDataChanged();
        } );
    }

    @Override
    public void serverError(String message) {

    }
}
