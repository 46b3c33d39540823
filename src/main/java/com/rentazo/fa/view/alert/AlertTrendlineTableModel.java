package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.GenericChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.data.alert.AlertTrendlineCollection;
import com.rentazo.fa.data.alert.AlertTrendlineDataItem;
import com.rentazo.fa.data.chart.TrendLineChangedListener;
import com.rentazo.fa.data.chart.TrendLineCollection;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.resources.AlertBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The model for our JTable of trendline alerts.
 */
public class AlertTrendlineTableModel extends AbstractTableModel implements TrendLineChangedListener, GenericChangedListener, AlertModelInterface
{
  /**
   * One resource handler is shared by every instance; it supplies the column header text.
   */
  protected static ResourceHandler theAlertBundle = ResourceManager.getResourceHandler(AlertBundle.class.getName(),
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String NUM_ALERTS_LID = "numAlerts";

  /**
   * These indexes must match the order used in initColumns and the cases in getValueAt, or headers
   * and cell values will not line up.
   */
  public static final int COL_SYMBOL = 0;
  public static final int COL_TIME_FRAME = 1;
  public static final int COL_TRENDLINE_TYPE = 2;
  public static final int COL_COORDINATES = 3;
  public static final int COL_TRIGGER_POINT = 4;
  public static final int COL_SCHEME = 5;

  // columns for our data
  private ArrayList<String> columnList = new ArrayList<String>();

  // our data
  private ArrayList<AlertTrendlineDataItem> rowData = new ArrayList<AlertTrendlineDataItem>();

  /**
   * This thread is started in the constructor and stopped only by cleanup through flushAndStop, so
   * every model that is created needs cleanup called.
   */
  private StartAlertThread startAlertThread;

  /**
   * Create a model with no data
   */
  public AlertTrendlineTableModel()
  {
    this.startAlertThread = new StartAlertThread();
    this.startAlertThread.start();
    initColumns();
  }

  private void initColumns()
  {
    // Header keys are the prefix followed by the column index, so a prefix P gives the keys P0
    // through P5.
    final String prefix = theAlertBundle.getString("TrendlinePrefix");

    columnList.add(theAlertBundle.getString(prefix + COL_SYMBOL)); // Symbol
    columnList.add(theAlertBundle.getString(prefix + COL_TIME_FRAME)); // Time Frame
    columnList.add(theAlertBundle.getString(prefix + COL_TRENDLINE_TYPE)); // Trendline Type
    columnList.add(theAlertBundle.getString(prefix + COL_COORDINATES)); // Coordinates
    columnList.add(theAlertBundle.getString(prefix + COL_TRIGGER_POINT)); // Trigger Point
    columnList.add(theAlertBundle.getString(prefix + COL_SCHEME)); // Scheme
  }

  @Override
  public int getRowCount()
  {
    return rowData.size();
  }

  @Override
  public int getColumnCount()
  {
    return columnList.size();
  }

  @Override
  public String getColumnName(int column)
  {
    // A column out of range returns null instead of throwing.
    if ((column >= 0) && (column < columnList.size()))
    {
      return columnList.get(column);
    }

    return null;
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    // A row out of range, or a null item in the list, yields null. An unknown column also leaves
    // the value null.
    if ((row >= 0) && (row < rowData.size()))
    {
      Object value = null;

      AlertTrendlineDataItem dataItem = getAlertAt(row);

      if (dataItem != null)
      {
        switch (column)
        {
          case COL_SYMBOL:
          {
            value = dataItem.getSymbolDisplayString();
            break;
          }
          case COL_TIME_FRAME:
          {
            value = dataItem.getTimeFrameDisplayString();
            break;
          }
          case COL_TRENDLINE_TYPE:
          {
            value = dataItem.getTrendlineTypeDisplayString();
            break;
          }
          case COL_COORDINATES:
          {
            value = dataItem.getCoordinatesDisplayString();
            break;
          }
          case COL_TRIGGER_POINT:
          {
            value = dataItem.getTriggerPointDisplayString();
            break;
          }
          case COL_SCHEME:
          {
            // This column returns the AlertScheme object itself, not a display string, so the
            // renderer must handle it. It is null when no scheme is set.
            AlertScheme scheme = dataItem.getAlertScheme();
            if(scheme != null)
            {
              value = scheme;
            }
          }
        }
      }
      return value;
    }

    return null;
  }

  /**
   * Subscribe all of the symbols
   * 
   * @param doSubscribe
   *          - true to subscribe
   */
  public void subscribeAlerts(boolean doSubscribe)
  {
    // This walks rowData with an iterator, so rows must not be added or removed from inside
    // subscribeSymbol or unSubscribeSymbol.
    Iterator<AlertTrendlineDataItem> iterator = rowData.iterator();

    while (iterator.hasNext())
    {
      AlertTrendlineDataItem alertDataItem = iterator.next();

      if (doSubscribe)
      {
        alertDataItem.subscribeSymbol();
      }
      else
      {
        alertDataItem.unSubscribeSymbol();
      }
    }
  }

  /**
   * Get the trendline alert at the specified index
   * 
   * @param row
   *          - the row where we want the alert
   * @return - the alert
   */
  public AlertTrendlineDataItem getAlertAt(int row)
  {
    AlertTrendlineDataItem returnAlert = null;
    synchronized (rowData)
    {
      if ((row >= 0) && (row < rowData.size()))
      {
        returnAlert = rowData.get(row);
      }
    }
    return returnAlert;
  }

  /**
   * Add the specified TrendlineAlert to the model
   * 
   * @param alertDataItem
   *          - the Alert
   */
  public void addAlert(AlertTrendlineDataItem alertDataItem)
  {
    // The item is registered in the shared collection before it becomes a row. This method does
    // not fire a table event, so callers must refresh the table themselves.
    AlertTrendlineCollection.instance().add(alertDataItem);
    rowData.add(alertDataItem);

    // register for our popup events
    alertDataItem.removeAllActionListeners();
    // Existing listeners are cleared first, so an item that is added again, for example after
    // loading, ends up with exactly one default action listener.
    alertDataItem.addAlertActionListener(new AlertDefaultActionListener());
    alertDataItem.subscribeSymbol();
    alertDataItem.addChangeListener(this);
  }

  public void removeAlert(int row)
  {
    // ArrayList.remove throws for an index out of range, so callers must pass a valid model row.
    AlertTrendlineDataItem dataItem;
    synchronized (rowData)
    {
      dataItem = rowData.remove(row);
    }

    if (dataItem!=null)
    {
      dataItem.stopAlert();
      dataItem.cleanup();
    }
    // tell the table it's data has changed (done here in case we are removing an item
    // from an event that fires on another thread
    SwingUtilities.invokeLater(() -> fireTableDataChanged());
  }

  /**
   * Save each alert in its settings
   */
  public void saveAlertSettings()
  {
    // create the root of our settings
    SettingsData settingsData = new SettingsData(0, "TRENDLINE_ALERT");

    // add the number of alerts saved to our settings
    settingsData.putInt(NUM_ALERTS_LID, rowData.size());

    // iterate over the alerts and save each to a separate settings
    Iterator<AlertTrendlineDataItem> rowIterator = rowData.iterator();

    // Each alert is saved under its list index. Three rows write numAlerts=3 and the keys
    // TRENDLINE_ALERT0 to TRENDLINE_ALERT2, which loadAlertSettings reads back in the same order.
    int i = 0;
    while (rowIterator.hasNext())
    {
      AlertTrendlineDataItem alertTrendlineDataItem = rowIterator.next();
      alertTrendlineDataItem.saveSettings("TRENDLINE_ALERT" + i, settingsData);
      alertTrendlineDataItem.saveAlertSchemeTo("TRENDLINE_ALERT" + i, settingsData);
      i++;
    }

    // save our setting data
    UserData.getMasterUser().saveSetting(settingsData);
  }

  /**
   * Load the alert data from the settings
   */
  public void loadAlertSettings()
  {
    // load all the alert to a structure based on the trendlineID
    HashMap<String, AlertTrendlineDataItem> loadedAlertTrendlineDataItems = new HashMap<String, AlertTrendlineDataItem>();
    // get our property settings
    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
    // The setting may be absent on first run. In that case nothing is preloaded, and every
    // trendline gets a fresh item below.
    SettingsData settingsData = settingsCollection.get("TRENDLINE_ALERT");
    // if we have settings, load them
    if (settingsData != null)
    {
      // A missing count defaults to 0, so no saved items are read.
      int numAlerts = settingsData.getInt(NUM_ALERTS_LID, 0);

      for (int i = 0; i < numAlerts; i++)
      {
        AlertTrendlineDataItem alertTrendlineDataItem = new AlertTrendlineDataItem();
        alertTrendlineDataItem.loadSettings("TRENDLINE_ALERT" + i, settingsData);
        // Items are keyed by trendline ID. If two saved entries share an ID, the later one
        // replaces the earlier.
        loadedAlertTrendlineDataItems.put(alertTrendlineDataItem.getTrendlineID(), alertTrendlineDataItem);
        alertTrendlineDataItem.loadAlertSchemeFrom("TRENDLINE_ALERT" + i, settingsData);
      }
    }
    // add the loaded alerts to the table model and subscribe to the prices
    TrendLineCollection trendLineCollection = TrendLineCollection.getMasterUserTrendlineCollection();
    // Rows are built from the trendlines that exist now, not from the saved list. A saved alert
    // whose trendline is gone is dropped, and a trendline with no saved alert gets a new item. The
    // change listener is attached only after this loop.
    ArrayList<TrendLineData> trendLineList = trendLineCollection.getAllTrendLines();
    Iterator<TrendLineData> iterator = trendLineList.iterator();

    while (iterator.hasNext())
    {
      TrendLineData trendLineData = iterator.next();
      // check if the trendline were there before or if it is a new trendline drawn after the last user closed the app
      AlertTrendlineDataItem alertTrendlineDataItem = findTrendlineDataItem(trendLineData, loadedAlertTrendlineDataItems);
      alertTrendlineDataItem.loadActionSettings(settingsData);
      addAlert(alertTrendlineDataItem);
      //start loaded alerts, if they are in active state
      this.addStartAlertQueue(alertTrendlineDataItem);
    }
    // if the trendline collection changes (Drawn, deleted, or modified) the table model should get it notified
    trendLineCollection.addChangeListener(this);
  }

  private void addStartAlertQueue(AlertTrendlineDataItem alertTrendlineDataItem)
  {
    // Loaded alerts are queued on the start thread rather than started here, so loading does not
    // wait for them to start.
    this.startAlertThread.add(alertTrendlineDataItem);
  }

  private AlertTrendlineDataItem findTrendlineDataItem(final TrendLineData trendLineData,
      HashMap<String, AlertTrendlineDataItem> loadedAlertTrendlineDataItems)
  {
    AlertTrendlineDataItem foundItem = null;

    // The match is by trendline ID. A matched item is rebound to the current TrendLineData object,
    // which findTrendLineIndex later compares by identity.
    foundItem = loadedAlertTrendlineDataItems.get(trendLineData.getId());

    if (foundItem == null)
    {
      foundItem = new AlertTrendlineDataItem(trendLineData);
    }
    else
    {
      foundItem.setTrendLineData(trendLineData);
    }

    return foundItem;
  }

  /**
   * Clean up any app related resources here.
   */
  @Override
  public void cleanup()
  {
    // Alerts are removed first, then the listeners are detached, and the start thread is stopped
    // last.
    removeAllAlerts();
    TrendLineCollection trendLineCollection = TrendLineCollection.getMasterUserTrendlineCollection();
    trendLineCollection.removeChangeListener(this);
    EventRegistry.removeListener("ALERT_PREFS_CHANGED_EVENT", this);
    this.startAlertThread.flushAndStop();
  }

  /**
   * Clean up all the alerts
   */
  public void removeAllAlerts()
  {
    // This always removes index 0 until the list is empty. Each removal posts its own deferred
    // table refresh.
    while (rowData.size() > 0)
    {
      removeAlert(0);
    }
  }

  /**
   * Find the index of the alert based on the identity of its trendline data object
   * 
   * @param trendLineData
   *          - the trendline data object
   * @return - the index of the trendline, or -1 if not found
   */
  protected int findTrendLineIndex(TrendLineData trendLineData)
  {
    int foundIndex = -1;
    // The comparison uses reference identity (==), not equals, and the loop stops at the first
    // match.
    for (int i = 0; (i < rowData.size()) && (foundIndex == -1); i++)
    {
      AlertTrendlineDataItem alertTrendlineDataItem = rowData.get(i);
      TrendLineData alertTrendLineData = alertTrendlineDataItem.getTrendLineData();
      if (alertTrendLineData == trendLineData)
      {
        foundIndex = i;
      }
    }
    return foundIndex;
  }

  @Override
  public void trendlineAdded(TrendLineData trendLineData)
  {
    AlertTrendlineDataItem alertTrendlineDataItem = new AlertTrendlineDataItem(trendLineData);
    System.out.println(alertTrendlineDataItem.isActive());
    // The default scheme is applied only when the new item has no scheme and a default exists.
    // Otherwise the scheme stays null.
    if (alertTrendlineDataItem.getAlertScheme() == null && AlertSchemeCollection.instance().getDefaultAlertScheme() != null) {
      AlertScheme scheme = AlertSchemeCollection.instance().getDefaultAlertScheme();
      alertTrendlineDataItem.setAlertScheme(scheme.getKey());
    } 
    
    addAlert(alertTrendlineDataItem);
    // The settings are saved right away, so a newly drawn trendline is persisted without waiting
    // for another save.
    saveAlertSettings();
    fireTableDataChanged();
  }

  @Override
  public void trendlineRemoved(TrendLineData trendLineData)
  {
    int foundIndex = findTrendLineIndex(trendLineData);
    if (foundIndex != -1)
    {
      // removeAlert already posts a deferred refresh, and this line fires one immediately as well.
      removeAlert(foundIndex);
      fireTableDataChanged();
    }
  }

  @Override
  public void trendlineChanged(TrendLineData trendLineData)
  {
    // The item itself is not modified here. A match only triggers a full table refresh.
    int foundIndex = findTrendLineIndex(trendLineData);
    if (foundIndex != -1)
    {
      // found the alert, update the coordinates
      fireTableDataChanged();
    }
  }

  @Override
  public void changed(final Object objectChanged)
  {
    // Change callbacks are passed through InvokeLater instead of firing inline, like the deferred
    // refresh in removeAlert.
    new InvokeLater()
    {
      @Override
      public void run()
      {
        AlertTrendlineTableModel.this.fireTableDataChanged();
      }
    }.invoke();

  }

  /**
   * This does nothing. Trendline alerts are toggled by double click in the view instead.
   */
  @Override
  public void setAlertActive(boolean enabled, int row, int column) {
  }

  @Override
  public AlertScheme getAlertScheme(int row) {
    AlertTrendlineDataItem item = this.getAlertAt(row);
    if(item != null)
    {
      return item.getAlertScheme();
    }
    return null;
  }

  @Override
  public boolean isAlertActive(int row, int column) {
    // The column is ignored. Activity is per row.
    AlertTrendlineDataItem item = this.getAlertAt(row);
    if(item!=null)
    {
      return item.isActive();
    }
    return false;
  }
}
