/*
 * Table model that groups alerts from the AlertCollection singleton into rows, keyed by a group
 * string read from each alert. Each row is an AlertBasicDataItem with four alert slots, 0 to 3,
 * which the code maps to the "High Alert", "Low Alert", "Volume Alert" and "Block Alert" columns.
 * Added alert lists go to an Akka router with one worker, which updates alertHash (group to item)
 * and alertList (row order) and posts table events to the Swing thread. Removal, modify, fire and
 * clear callbacks arrive through listeners and also post events. Columns are identified by their
 * text, so the switches below match literal English names.
 */
package com.rentazo.fa.view.alert;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.routing.RoundRobinPool;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertBasicDataItem;
import com.rentazo.fa.data.alert.AlertCollection;
import com.rentazo.fa.data.alert.AlertListener;
import com.rentazo.fa.data.alert.AlertResolveListener;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.resources.AlertBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AlertBasicTableModel extends AbstractTableModel implements AlertModelInterface, AlertListener, AlertResolveListener
{
    /**
     * Supplies the column header texts read in initColumns.
     */
    protected static ResourceHandler theAlertBundle = ResourceManager.getResourceHandler(AlertBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier( ));

    protected DataSource userData;

    // Keep a map of the Basic Alerts
    private ConcurrentHashMap<String, AlertBasicDataItem> alertHash = new ConcurrentHashMap<>();

    // The column names displayed on screen
    private List<String> columnList = new ArrayList<>();

    // The list of alerts. Make this a thread-safe list so we can do thread-safe fires
    private List<AlertBasicDataItem> alertList = new CopyOnWriteArrayList<>();

    /**
     * Created by the field initializer, before the constructor body registers the listener. The
     * model is passed as the creation argument because the inner actor class needs the enclosing
     * model instance.
     */
    private ActorRef addBasicRouter = TMSystem.system().actorOf(Props.create(AddBasicAlertRouter.class, this));

    /**
     * Create the table model to represent the alerts
     */
    public AlertBasicTableModel()
    {
        // From here on, the collection can call alertsAdded, alertRemoved, alertModified and
        // alertFired on this model.
        AlertCollection.instance().addAlertListener(this);

        //Set up columns based on localization file
        initColumns();
    }

    /**
     * Reads a prefix, then the keys made of that prefix followed by 0 to 5, giving six columns in
     * that order. The switch statements work only if these texts equal the literal names they
     * test.
     */
    private void initColumns()
    {
        String prefix = theAlertBundle.getString("BasicPrefix");
        columnList.add(theAlertBundle.getString(prefix + 0));
        columnList.add(theAlertBundle.getString(prefix + 1));
        columnList.add(theAlertBundle.getString(prefix + 2));
        columnList.add(theAlertBundle.getString(prefix + 3));
        columnList.add(theAlertBundle.getString(prefix + 4));
        columnList.add(theAlertBundle.getString(prefix + 5));
    }

    /**
     * Stops the router first so that no further adds are processed, then detaches the resolve
     * listener from every grouped alert, empties the model and finally deregisters from the
     * collection.
     */
    public void cleanup()
    {
        TMSystem.system().stop(addBasicRouter);

        for (AlertBasicDataItem item : alertList)
        {
            for (Alert alert : item.getAlerts())
            {
                alert.removeResolveListener(this);
            }
        }

        removeAllAlerts();

        AlertCollection.instance().removeAlertListener(this);
    }

    public int getRowCount()
    {
        return alertList.size();
    }

    public int getColumnCount()
    {
        return columnList.size();
    }

    /**
     * Returns null for an index outside the current column list.
     */
    public String getColumnName( int column )
    {
        if( column >= 0 && column < columnList.size() )
        {
            return columnList.get(column);
        }

        return null;
    }

    /**
     * The structure change makes the JTable rebuild its columns; the new names must match the
     * switch labels for the rows to show values.
     */
    public void setColumns(List<String> columnNames)
    {
        columnList.clear();
        columnList.addAll(columnNames);
        fireTableStructureChanged();
    }

    /**
     * The column text selects the slot: for example "Low Alert" sets slot 1, and "Symbol" or
     * "Alert Scheme" sets all four. Out-of-range indexes and unmatched names change nothing.
     */
    public void setAlertActive(boolean active, int rowIndex, int columnIndex)
    {
        if (rowIndex >= 0 && rowIndex < alertList.size() && columnIndex >= 0 && columnIndex < columnList.size())
        {
            AlertBasicDataItem item = alertList.get(rowIndex);
            switch (columnList.get(columnIndex))
            {
                case "Symbol":
                case "Alert Scheme":
                    item.setAllActive(active);
                    break;
                case "High Alert":
                    item.setActive(0, active);
                    break;
                case "Low Alert":
                    item.setActive(1, active);
                    break;
                case "Volume Alert":
                    item.setActive(2, active);
                    break;
                case "Block Alert":
                    item.setActive(3, active);
                    break;
            }
        }
    }

    /**
     * "Symbol" and "Alert Scheme" report true if any of the four slots is active.
     */
    public boolean isAlertActive(int row, int col)
    {
        if (row >= 0 && row < alertList.size() && col >= 0 && col < columnList.size())
        {
            AlertBasicDataItem item = alertList.get(row);
            switch (columnList.get(col))
            {
                case "Symbol":
                case "Alert Scheme":
                    return item.isActive(0) || item.isActive(1) || item.isActive(2) || item.isActive(3);
                case "High Alert":
                    return item.isActive(0);
                case "Low Alert":
                    return item.isActive(1);
                case "Volume Alert":
                    return item.isActive(2);
                case "Block Alert":
                    return item.isActive(3);
            }
        }
        return false;
    }

    /**
     * Symbol gives the first non-null display symbol among the row's alerts, Alert Scheme gives
     * the first non-null scheme, and each alert column gives the Alert in its slot, which may be
     * null. A row index outside the list gives an empty string.
     */
    public Object getValueAt( int row, int col )
    {
        Object value = null;
        if ( row >= 0 && row < alertList.size() )
        {
            AlertBasicDataItem abdi = alertList.get(row);
            if (abdi != null)
            {
                switch (columnList.get(col))
                {
                    case "Symbol":

                        // This local variable shadows the alertList field for the rest of the
                        // switch block, including the Alert Scheme case.
                        Collection<Alert> alertList = abdi.getAlerts();
                        for (Alert alert : alertList)
                        {
                            if (alert != null)
                            {
                                value = alert.getDisplaySymbolString();
                                if (value != null)
                                {
                                    break;
                                }
                            }
                        }
                        break;
                    case "Alert Scheme":
                        alertList = abdi.getAlerts();
                        for (Alert alert : alertList)
                        {
                            if (alert != null)
                            {
                                AlertScheme scheme = alert.getAlertScheme();
                                if (scheme != null)
                                {
                                    return scheme;
                                }
                            }
                        }
                        break;
                    case "High Alert":

                        Alert alert = abdi.getAlert(0);
                        return alert;
                    case "Low Alert":

                        alert = abdi.getAlert(1);
                        return alert;
                    case "Volume Alert":

                        alert = abdi.getAlert(2);
                        return alert;
                    case "Block Alert":

                        alert = abdi.getAlert(3);
                        return alert;
                }
            }
        }
        else
        {
            value = "";
        }

        return value;
    }

    public AlertBasicDataItem getAlertAt( int row )
    {
        if ( row >=0 && row < alertList.size() )
        {
            return alertList.get(row);
        }

        return null;
    }

    /**
     * Every column reports the same class. Renderers are chosen by column name in
     * AlertBasicTable.getCellRenderer, not by this class.
     */
    public Class<?> getColumnClass( int columnIndex )
    {
        return AlertBasicDataItem.class;
    }


    /**
     * Fires on the caller's thread, unlike the listener callbacks, which post their events with
     * invokeLater.
     */
    public void removeAllAlerts()
    {
        alertHash.clear();
        alertList.clear();
        fireTableStructureChanged();
    }

    /**
     * No cell is edited in place; activity is changed through setAlertActive.
     */
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return false;
    }

    /**
     * Uses the item's own scheme, not the per-alert lookup done by getValueAt. The row is a model
     * index.
     */
    public AlertScheme getAlertScheme( int row )
    {
        // Find the alert scheme in the alert
        AlertBasicDataItem item = getAlertAt(row);
        if (item != null)
        {
            return item.getScheme();
        }

        return null;
    }

    /**
     * Asynchronous: the list is sent as a message, and the rows appear only after the worker has
     * processed it.
     */
    public void alertsAdded(List<Alert> alerts)
    {
        addBasicRouter.tell(alerts, ActorRef.noSender());
    }

    /**
     * Routes added alert lists to the worker pool.
     */
    class AddBasicAlertRouter extends UntypedAbstractActor
    {
        private static final int MIN_WORKERS = 2;

        private ActorRef router;

        public AddBasicAlertRouter()
        {
            Runtime.getRuntime().availableProcessors();

            final Props workerProps = Props.create(AddBasicAlertActor.class, AlertBasicTableModel.this);
            // A round-robin pool of size 1 has a single worker, so added lists are processed one
            // at a time, in arrival order. This keeps the worker's own alertHash and alertList
            // updates from running concurrently with each other.
            this.router = getContext().actorOf(workerProps.withRouter(new RoundRobinPool(1)), AddBasicAlertRouter.class.getSimpleName());
        }

        @Override
        public void onReceive(Object msg) throws Exception
        {
            // Forwards every message unchanged and names itself as the sender.
            router.tell(msg, getSelf());
        }
    }

    /**
     * Turns each received alert list into new or updated rows.
     */
    class AddBasicAlertActor extends UntypedAbstractActor
    {
        @Override
        public void onReceive(Object msg) throws Exception
        {
            // Messages that are not a List are ignored; the element type is not checked.
            if ( msg instanceof List )
            {
                List<Alert> alerts = (List<Alert>) msg;


                List<AlertBasicDataItem> basicAlerts = new ArrayList<>();
                for (Alert alert : alerts)
                {
                    // Only alerts whose getType() is 1 and that carry a non-empty group string are
                    // grouped; all others are skipped.
                    if (alert.getType() == 1)
                    {
                        String groupId = alert.getString(49292);
                        if (groupId != null && !groupId.isEmpty())
                        {
                            // computeIfPresent stores the alert into an existing group atomically.
                            // It returns null when the group is new, which leads to the creation
                            // branch.
                            AlertBasicDataItem abdi = alertHash.computeIfPresent(groupId, (k, v) ->
                            {
                                v.setAlert(alert);
                                return v;
                            });
                            if (abdi != null)
                            {

                                // Fire an update for this row
                                final int row = alertList.indexOf(abdi);
                                if (row >= 0 && row < alertList.size())
                                {
                                    SwingUtilities.invokeLater(() -> fireTableRowsUpdated(row, row));
                                }
                            }
                            else
                            {
                                // A new group gets its item in alertHash at once, but its row is
                                // added to alertList only in the batch append below.
                                abdi = new AlertBasicDataItem(groupId);
                                abdi.setAlert(alert);
                                alertHash.put(groupId, abdi);
                                basicAlerts.add(abdi);

                                // Listen to this alert for removes
                                alert.addResolveListener(AlertBasicTableModel.this);
                            }
                        }
                    }
                }

                if (!basicAlerts.isEmpty())
                {
                    // Rows are appended after the current end; with 3 existing rows and 2 new
                    // groups, first is 3 and last is 4.
                    final int first = alertList.size();
                    alertList.addAll(first, basicAlerts);
                    final int last = first + basicAlerts.size() - 1;

                    // Posted only when rows were appended. The list can change before this
                    // runs, so an index exception from the fire is printed and dropped.
                    SwingUtilities.invokeLater(() ->
                    {
                        if (!alertList.isEmpty())
                        {
                            try
                            {
                                // The size is read when the task runs on the Swing thread. If the
                                // list then holds a single row, a full data change is fired
                                // instead of an insert.
                                if (alertList.size() == 1)
                                {
                                    fireTableDataChanged();
                                }
                                else
                                {
                                    fireTableRowsInserted(first, last);
                                }
                            }
                            catch (ArrayIndexOutOfBoundsException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes the alert from its group and detaches the listener. The row is dropped only when the
     * map entry is still the same item and that item has no alerts left; a full refresh is then
     * posted. With two alerts in a group, the first removal keeps the row and the second removes
     * it.
     */
    public void alertRemoved( Alert alert )
    {
        if (alert.getType() == 1)
        {
            String groupId = alert.getString(49292);
            if (groupId != null && !groupId.isEmpty( ))
            {
                AlertBasicDataItem abdi = alertHash.get(groupId);
                if (abdi != null)
                {
                    abdi.removeAlert(alert);

                    alert.removeResolveListener(this);

                    // The lambda returning null deletes the mapping; computeIfPresent then returns
                    // null, and this also happens if the mapping was already gone.
                    if ( alertHash.computeIfPresent(groupId, (k, v) -> v == abdi && v.getAlerts().size() == 0 ? null : v) == null )
                    {
                        alertList.remove(abdi);
                    }
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fireTableDataChanged();
                        }
                    });
                }
                else
                {
                    StringOut.println("Error: Removing alert " + alert.getId() + " has no parent group");
                }
            }
            else
            {
                StringOut.println("Error: Removing alert " + alert.getId() + " is missing the parent group id");
            }
        }
    }

    /**
     * Only existing groups are repainted; a modified alert whose group is unknown adds no row.
     */
    @Override
    public void alertModified(Alert alert)
    {
        if (alert.getType() == 1)
        {
            String groupId = alert.getString(49292);
            if (groupId != null && !groupId.isEmpty( ))
            {
                AlertBasicDataItem abdi = alertHash.get(groupId);
                if (abdi != null)
                {
                    // Fire an update for this row
                    final int row = alertList.indexOf(abdi);
                    if (row >= 0 && row < alertList.size())
                    {
                        SwingUtilities.invokeLater( () -> fireTableRowsUpdated(row, row));
                    }
                }
            }
        }
    }

    @Override
    public void alertFired(Alert alert)
    {
        // Any firing alert of type 1 triggers a full table refresh, not a single-row update.
        if (alert.getType() == 1)
        {
            SwingUtilities.invokeLater( () -> fireTableDataChanged() );
        }
    }

    /**
     * Clears all alerts from the model.
     */
    public void alertsCleared()
    {
        // Unlike cleanup, this leaves the resolve listeners attached, and it fires a data change
        // later instead of a structure change.
        alertHash.clear();
        alertList.clear();

        SwingUtilities.invokeLater( () -> fireTableDataChanged());
    }

    public void fireResolved(final Alert alert)
    {
        // Only refreshes the display; the row stays until alertRemoved is called for the alert.
        SwingUtilities.invokeLater( () -> fireTableDataChanged() );
    }

    public void serverError( String errorMessage )
    {
    }
}
