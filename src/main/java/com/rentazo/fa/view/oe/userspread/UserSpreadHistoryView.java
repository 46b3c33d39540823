/*
 * Shows the shared user spread history cache as a read-only table, with hidden entries filtered
 * out and rows that have an invalid leg drawn in a faded colour. A Swing timer polls the cache's
 * last-updated timestamp and swaps in a fresh copy of its list whenever it has moved on. A
 * right-click menu copies IDs to the system clipboard, hides or unhides entries, edits a spread's
 * note and asks the parent view to create a new spread from the selected row. Hovering over the
 * leg summary column shows a floating popup with the full text. Column order and widths are saved
 * to, and restored from, SettingsData under keys built from a caller-supplied name.
 */
package com.rentazo.fa.view.oe.userspread;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.SimpleTextEditDialog;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * View to display the user spread history cache
 */

public class UserSpreadHistoryView extends JPanel implements ClipboardOwner {

  // layout persistance
  private static final String NUM_COLUMNS_LID = ".NumColumns";
  /**
   * Together these suffixes form the layout keys, for example name "uds" gives "uds.NumColumns",
   * then "uds.Column0.PropertyName" and "uds.Column0.Width" for the first view column.
   */
  private static final String COLUMN_LID = ".Column";
  private static final String COLUMN_NAME_LID = ".PropertyName";
  private static final String COLUMN_WIDTH_LID = ".Width";

  /**
   * Property keys identify columns in the model and in saved layouts; getPropertyValue maps each
   * one to a value from the history entry.
   */
  private static final String TIMESTAMP_KEY = "timestamp";
  private static final String LEG_SUMMARY_KEY = "leg-summary";
  private static final String REQUEST_ID_KEY = "request-id";
  private static final String SYMBOL_KEY = "symbol";
  private static final String DATAFEED_ID_KEY = "datafeed-id";
  private static final String USER_NOTE_KEY = "userNote";
  private static final String STATUS_KEY = "status";

  /**
   * Header strings are the visible column names; the hover popup also matches on these, not on the
   * property keys.
   */
  private static final String TIMESTAMP_STR = "Time-Date";
  private static final String LEG_SUMMARY_STR = "Leg Summary";
  private static final String REQUEST_ID_STR = "Request Id";
  private static final String SYMBOL_STR = "Exch Symbol";
  private static final String DATAFEED_ID_STR = "Datafeed Id";
  private static final String USER_NOTE_STR = "UDS Name/Note";
  private static final String STATUS_STR = "Status";

  /**
   * Filled by the HistoryTableModel constructor and kept in the same order, so index i of the
   * header list labels the property at index i.
   */
  private final ArrayList<String> defaultHeaderList = new ArrayList<String>();
  private final ArrayList<String> defaultPropertyList = new ArrayList<String>();
  private final HashMap<String, String> propertyHeaderMap = new HashMap<String, String>();

  private JPopupMenu tablePopupMenu;

  private JMenuItem createNewSpreadMenuItem;
  private JMenuItem copyRequestIDMenuItem;
  private JMenuItem copyDatafeedIDMenuItem;
  private JMenuItem copySymbolMenuItem;
  private JMenuItem hideSelectedSpreadsMenuItem;
  private JMenuItem hideInvalidSpreadsMenuItem;
  private JMenuItem unhideSpreadsMenuItem;
  private JMenuItem editUDSNoteMenuItem;

  /**
   * Both patterns put two spaces between time and date; the 12-hour one adds the AM/PM marker
   * before the date.
   */
  private final SimpleDateFormat dateTime24HourFormat = new SimpleDateFormat("HH:mm:ss  M/d/yy");
  private final SimpleDateFormat dateTime12HourFormat = new SimpleDateFormat("hh:mm:ss  a M/d/yy");

  /**
   * Read by the model each time a timestamp cell is rendered, so it must stay non-null while the
   * table is shown.
   */
  private SimpleDateFormat format = dateTime12HourFormat;

  private HistoryTableModel model;
  private JTable table;

  private HistoryCellRenderer renderer = new HistoryCellRenderer();
  private HistoryPopupRenderer popupRenderer = new HistoryPopupRenderer();

  /**
   * Cache timestamp of the list now in the model; zero means no list has been loaded yet, so the
   * first poll always loads.
   */
  private long tableUpdatedTimestamp = 0L;

  private Timer checkHistoryCacheTimer;

  private UserSpreadView parentView;

  /**
   * Same instance for every view; hide and note changes made here are written to it and persisted
   * with triggerSave.
   */
  private UserSpreadHistoryCache historyCache = UserSpreadHistoryCache.getSingleton();

  /**
   * Builds the table first and only then starts polling, because checkUpdateList dereferences
   * model and historyCache.
   */
  public UserSpreadHistoryView(UserSpreadView parentView) {
    super();
    this.parentView = parentView;

    // A missing preference falls back to false, which selects the 12-hour format.
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    boolean is24HrFormat =
        defaults.getBooleanProperty(null, "preference.defaults.displayTime24HourNotation", false);

    format = is24HrFormat ? dateTime24HourFormat : dateTime12HourFormat;

    initUI();

    // First poll runs one second after creation, then every five seconds; coalescing drops queued
    // ticks if the event thread falls behind.
    checkHistoryCacheTimer = new Timer(5000, e -> checkUpdateList());
    checkHistoryCacheTimer.setInitialDelay(1000);
    checkHistoryCacheTimer.setRepeats(true);
    checkHistoryCacheTimer.setCoalesce(true);
    checkHistoryCacheTimer.start();

  }

  /**
   * Stops the timer before clearing the fields, since a later tick would otherwise call
   * checkUpdateList on a null cache and model.
   */
  public void dispose() {
    if (checkHistoryCacheTimer != null) {
      checkHistoryCacheTimer.stop();
      checkHistoryCacheTimer = null;
    }
    tableUpdatedTimestamp = 0;
    // The same listener was also added to the scroll pane viewport; only the table registration is
    // removed here.
    if (table != null && tableMouseListener != null) {
      table.removeMouseListener(tableMouseListener);
      tableMouseListener = null;
    }

    defaultHeaderList.clear();
    defaultPropertyList.clear();
    propertyHeaderMap.clear();

    tablePopupMenu = null;

    createNewSpreadMenuItem = null;
    hideSelectedSpreadsMenuItem = null;
    hideInvalidSpreadsMenuItem = null;
    unhideSpreadsMenuItem = null;
    copyRequestIDMenuItem = null;
    copyDatafeedIDMenuItem = null;
    copySymbolMenuItem = null;
    editUDSNoteMenuItem = null;

    format = null;

    table = null;
    model = null;

    historyCache = null;
  }

  /**
   * Wires model, filtering, renderers, mouse handlers and the scroll pane; the leg summary column
   * gets the hover-popup renderer, every other column the shared cell renderer.
   */
  private void initUI() {
    model = new HistoryTableModel();
    // Look-and-feel fonts arrive as FontUIResource and are ignored; only an explicitly set font
    // recalculates row height and the preferred visible row count of five.
    table = new JTable(model) {
      @Override
      public void setFont(Font font) {
        super.setFont(font);
        if (!(font instanceof FontUIResource)) {
          NSwingUtils.initPreferredRowHeight(this, -2);
          NSwingUtils.setPreferredViewRows(this, 5);
        }
      }
    };

    NSwingUtils.showGrid(table, false);

    // Columns keep their own widths and the scroll pane scrolls horizontally instead of squeezing
    // them into the viewport.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    table.setDefaultRenderer(Object.class, renderer);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    table.setName("historyTable");

    // Hidden entries stay in the model but are left out of the view; after any hide flag changes,
    // the model must fire a change so the sorter reruns this filter.
    RowFilter<? super HistoryTableModel, ? super Integer> filter = new RowFilter<HistoryTableModel, Integer>() {
      public boolean include(Entry<? extends HistoryTableModel, ? extends Integer> entry) {
        boolean show = true;
        HistoryTableModel model = entry.getModel();
        UserSpreadHistoryCache.UserSpreadHistoryEntry historyEntry = model.getObjectAt(entry.getIdentifier().intValue());
        if (historyEntry.isHidden()) {
          show = false;
        }
        return show;
      }
    };

    // A sorter is still installed because row filtering is done through it; every column reports
    // unsortable, so the view keeps model order apart from the hidden rows.
    TableRowSorter<HistoryTableModel> sorter = new TableRowSorter<HistoryTableModel>(model) {
      @Override
      public boolean isSortable(int column) {
        return false; // disable sorting functionality
      }
    };
    sorter.setRowFilter(filter);
    table.setRowSorter(sorter);
    sorter.getSortsOnUpdates();

    initTablePopupMenu();

    // tableMouseListener is already set here: field initializers run before the constructor body
    // whatever their position in the class.
    table.addMouseListener(tableMouseListener);

    // The popup renderer listens to the table itself so it can follow the pointer and show or hide
    // its hover popup.
    table.addMouseListener(popupRenderer);
    table.addMouseMotionListener(popupRenderer);

    // Registered by header text because mouseMoved compares against table.getColumnName.
    popupRenderer.addColumnName(LEG_SUMMARY_STR);
    // Columns are still in default order here, so the model index of the leg summary column is
    // also its view index.
    int c = model.getPropertyColumn(LEG_SUMMARY_KEY);
    TableColumn tcol = table.getColumnModel().getColumn(c);
    tcol.setCellRenderer(popupRenderer);

    table.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));

    JScrollPane tableScroll = new JScrollPane(table);
    // Right-clicks on the empty area below the last row reach the menu through the viewport;
    // checkRowSelected leaves the selection alone there because the source is not a JTable.
    tableScroll.getViewport().addMouseListener(tableMouseListener);
    if (LAFSettings.isNimbusLookAndFeel()) {
      tableScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
    }

    tableScroll.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());

    setLayout(new BorderLayout());
    add(tableScroll, BorderLayout.CENTER);

    // Called after the table is in the scroll pane so the preferred widths apply to the columns
    // just created.
    model.initColumnWidths(table);

  }

  /**
   * Runs on the event thread from the timer; a cache timestamp that is equal to or older than the
   * stored one leaves the table untouched.
   */
  private void checkUpdateList() {
    long lastUpdatedTimestamp = historyCache.getLastUpdatedTimestamp();
    if (lastUpdatedTimestamp > tableUpdatedTimestamp) { // update list
      tableUpdatedTimestamp = lastUpdatedTimestamp;
      // The model gets a copy, so hide flags and notes are changed on entry objects, not by
      // editing the cache's list.
      model.setObjectList(historyCache.getListCopy());
    }
  }

  /**
   * Row objects are history entries; each column is resolved through its property key in
   * getPropertyValue, and setPropertyValue ignores writes.
   */
  private class HistoryTableModel extends ArrayListTableModel<UserSpreadHistoryCache.UserSpreadHistoryEntry> {
    /**
     * Fills the outer view's header, property and map collections, which the layout loading code
     * later relies on to validate saved columns.
     */
    public HistoryTableModel() {
      defaultHeaderList.add(TIMESTAMP_STR);
      defaultHeaderList.add(LEG_SUMMARY_STR);
      defaultHeaderList.add(REQUEST_ID_STR);
      defaultHeaderList.add(SYMBOL_STR);
      defaultHeaderList.add(DATAFEED_ID_STR);
      defaultHeaderList.add(USER_NOTE_STR);
      defaultHeaderList.add(STATUS_STR);

      defaultPropertyList.add(TIMESTAMP_KEY);
      defaultPropertyList.add(LEG_SUMMARY_KEY);
      defaultPropertyList.add(REQUEST_ID_KEY);
      defaultPropertyList.add(SYMBOL_KEY);
      defaultPropertyList.add(DATAFEED_ID_KEY);
      defaultPropertyList.add(USER_NOTE_KEY);
      defaultPropertyList.add(STATUS_KEY);

      propertyHeaderMap.put(TIMESTAMP_KEY, TIMESTAMP_STR);
      propertyHeaderMap.put(LEG_SUMMARY_KEY, LEG_SUMMARY_STR);
      propertyHeaderMap.put(REQUEST_ID_KEY, REQUEST_ID_STR);
      propertyHeaderMap.put(SYMBOL_KEY, SYMBOL_STR);
      propertyHeaderMap.put(DATAFEED_ID_KEY, DATAFEED_ID_STR);
      propertyHeaderMap.put(USER_NOTE_KEY, USER_NOTE_STR);
      propertyHeaderMap.put(STATUS_KEY, STATUS_STR);

      // Cells are not editable by default, which keeps the table read-only together with the empty
      // setPropertyValue.
      setColumns(defaultHeaderList, defaultPropertyList);
      setDefaultEditable(false);
    }

    /**
     * Indexes follow the default column order: time, leg summary, request ID, symbol, datafeed ID,
     * note, status; leg summary gets the largest size values.
     */
    @Override
    public void initColumnWidths(JTable table) {
      NSwingUtils.setColumnPreferredWidth(table, 0, 140, 240);
      NSwingUtils.setColumnPreferredWidth(table, 1, 500, 700);
      NSwingUtils.setColumnPreferredWidth(table, 2, 120, 200);
      NSwingUtils.setColumnPreferredWidth(table, 3, 120, 200);
      NSwingUtils.setColumnPreferredWidth(table, 4, 120, 200);
      NSwingUtils.setColumnPreferredWidth(table, 5, 150, 250);
      NSwingUtils.setColumnPreferredWidth(table, 6, 100, 200);
    }

    /**
     * Finds the first row whose client reference ID matches, ignoring case, sets its note and
     * repaints only that row; with no match nothing changes.
     */
    public void notifyUserNoteUpdated(String clientRefID, String note) {
      // find matching UDS in table and update it
      final List<UserSpreadHistoryCache.UserSpreadHistoryEntry> list = getObjectListNoCopy();
      UserSpread sp;
      // Counting position in the unfiltered list gives the model row needed by
      // fireTableRowsUpdated.
      int mrow = 0; // model row, never changes with filtering or sorting
      for (UserSpreadHistoryCache.UserSpreadHistoryEntry entry : list) {
        // getClientRefID is called on every entry without a null check, so entries are assumed to
        // carry one.
        if (entry.getClientRefID().equalsIgnoreCase(clientRefID)) {
          sp = entry.getUserSpread();
          sp.setUserNote(note);
          fireTableRowsUpdated(mrow, mrow);
          break;
        }
        mrow++;
      }
    }

    /**
     * Every null result, including a missing entry, a missing spread or an unknown property,
     * becomes an empty string so the renderer never receives null.
     */
    @Override
    protected Object getPropertyValue(UserSpreadHistoryCache.UserSpreadHistoryEntry spreadHistory, String property) {
      Object retval = null;

      if (spreadHistory != null && spreadHistory.getUserSpread() != null) {
        UserSpread spread = spreadHistory.getUserSpread();
        // Uses the cached timestamp of the history entry formatted with the 12- or 24-hour pattern
        // chosen in the constructor.
        if (property.equals(TIMESTAMP_KEY)) {
          Date date = new Date();
          date.setTime(spreadHistory.getCachedTimestamp());
          retval = format.format(date);
        } else if (property.equals(REQUEST_ID_KEY)) {
          retval = spread.getRequestOrderID();
        } else if (property.equals(DATAFEED_ID_KEY)) {
          retval = spread.getDatafeedID();
        } else if (property.equals(SYMBOL_KEY)) {
          retval = spreadHistory.getSymbolDisplayString();
        } else if (property.equals(LEG_SUMMARY_KEY)) {
          retval = spread.getLegsSummary();
        } else if (property.equals(USER_NOTE_KEY)) {
          retval = spread.getUserNote();
        } else if (property.equals(STATUS_KEY)) {
          // An invalid leg takes precedence over the spread's own status, so such a row always
          // reads "Invalid/Expired".
          if (spreadHistory.hasInvalidLeg()) {
            retval = "Invalid/Expired";
          } else {
            UserSpreadStatus status = spread.getStatus();
            if (status != null) {
              retval = status.getStatusName();
            }
          }
        }
      }

      if (retval == null) {
        retval = "";
      }

      return retval;
    }

    /**
     * Intentionally empty, which makes every column read-only even if editing were enabled.
     */
    @Override
    protected void setPropertyValue(UserSpreadHistoryCache.UserSpreadHistoryEntry spreadPlus, String property, Object value) {
      // read-only
    }
  }

  /**
   * Colours each cell by selection, alternating row background and validity, and applies the
   * table's current font.
   */
  private static class HistoryCellRenderer extends DefaultTableCellRenderer {
    /**
     * Set per cell from the row's entry; when the entry lookup yields null the value from the
     * previous cell is kept.
     */
    private boolean isInvalid = false;

    private Color fgColor;
    private Color bgColor;

    private Color fgColorSelected;
    private Color bgColorSelected;

    private Color fgColorInvalid;
    private Color fgColorSelectedInvalid;

    private Font tableFont = null;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Row arrives as a view index; the filter can remove rows, so it is converted before looking
      // up the entry.
      int mrow = table.convertRowIndexToModel(row); // takes into account sorting & filtering
      HistoryTableModel model = (HistoryTableModel)table.getModel();
      UserSpreadHistoryCache.UserSpreadHistoryEntry entry = model.getObjectAt(mrow);
      if (entry != null) {
        isInvalid = entry.hasInvalidLeg();
      }

      // Colours are refreshed before each paint so look-and-feel colour scheme changes show up on
      // the next repaint.
      initColors(table, row);

      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (comp instanceof JLabel) {
        JLabel label = (JLabel)comp;
        label.setHorizontalAlignment(JLabel.LEFT);
      }
      // Selection colours are applied first and the invalid foreground then overrides only the
      // text colour, so invalid rows keep the selection background.
      if (isSelected) {
        comp.setForeground(fgColorSelected);
        comp.setBackground(bgColorSelected);
        if (isInvalid) {
          comp.setForeground(fgColorSelectedInvalid);
        }
      } else {
        comp.setForeground(fgColor);
        comp.setBackground(bgColor);
        if (isInvalid) {
          comp.setForeground(fgColorInvalid);
        }
      }

      // Copying the table font onto the label keeps rendered cells in step with fonts set through
      // the overridden setFont.
      Font font = table.getFont();
      setTableFont(font);
      comp.setFont(font);

      return comp;
    }

    /**
     * Only records the last font seen; nothing in this class reads tableFont.
     */
    private void setTableFont(Font font) {
      if (tableFont == null || !tableFont.equals(font)) {
        tableFont = font;
      }
    }

    /**
     * Background alternates by view row: row 0 gives (0+1)%2 == 1 and uses the odd colour, row 1
     * gives 0 and uses the even colour, so filtering never leaves two neighbouring rows the same.
     */
    private void initColors(JTable table, int row) {
      fgColor = LAFSettings.getColorScheme().getForegroundColor();

      // use alternate bg color to break up rows
      bgColor = (((row + 1) % 2) == 0) ? LAFSettings.getColorScheme().getBackgroundColorEven() : LAFSettings
          .getColorScheme().getBackgroundColorOdd();

      fgColorSelected = LAFSettings.getSelectedTextFgColor();
      bgColorSelected = LAFSettings.getSelectedTextBgColor();

      // Faded colours are derived once, on the first paint, from the colours current at that time
      // and then reused for every later cell.
      if (fgColorInvalid == null) {
        int lum = ImageUtil.getLuminosity(fgColor);
        // Luminosity above 127 counts as a light text colour and is blended with light gray,
        // darker text with gray, both with weights 0.25 and 0.75.
        if (lum > 127) {
          fgColorInvalid = LAFTheme.blendColor(fgColor, Color.LIGHT_GRAY, 0.25, 0.75);
        } else {
          fgColorInvalid = LAFTheme.blendColor(fgColor, Color.GRAY, 0.25, 0.75);
        }

        lum = ImageUtil.getLuminosity(fgColorSelected);
        if (lum > 127) {
          fgColorSelectedInvalid = LAFTheme.blendColor(fgColorSelected, Color.LIGHT_GRAY, 0.25, 0.75);
        } else {
          fgColorSelectedInvalid = LAFTheme.blendColor(fgColorSelected, Color.GRAY, 0.25, 0.75);
        }
      }
    }

  }

  /**
   * Adds hover popups to the cell renderer for registered columns; one instance is both the leg
   * summary renderer and a mouse listener on the table, which is how it learns the table to query.
   */
  private static class HistoryPopupRenderer extends HistoryCellRenderer implements MouseListener, MouseMotionListener {

    /**
     * Popups come from the shared Swing factory; each one must be hidden and dropped before
     * another is made.
     */
    private final PopupFactory factory = PopupFactory.getSharedInstance();

    /**
     * Cell under the pointer when the current popup was shown; -1 means none, so the next move
     * into any cell counts as a change.
     */
    private int activeCol = 0;
    private int activeRow = 0;
    private JTable table = null;
    private Popup popup = null;

    /**
     * Holds header names, not property keys, and is checked on every mouse move.
     */
    private HashSet<String> columnNames = new HashSet<String>();

    private HistoryPopupRenderer() {
      super();
    }

    /**
     * Column names are compared exactly, so the text must match the header the table reports.
     */
    public void addColumnName(String columnName) {
      columnNames.add(columnName);
    }

    /**
     * Stores the painting table so mouseMoved has a table even though listener events do not pass
     * one in.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      this.table = table; // switch table references if we have multiple tables
                          // sharing this rendering instance

      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Resetting both indexes makes re-entering the table over the same cell show its popup again.
     */
    public void mouseEntered(MouseEvent event) {
      activeCol = (-1);
      activeRow = (-1);
    }

    /**
     * Leaving the table removes any visible popup; the active cell is kept until the next entry
     * resets it.
     */
    public void mouseExited(MouseEvent event) {
      if (popup != null) {
        popup.hide();
        popup = null;
      }
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
    }

    // Find out which indexes are relevant
    public void mouseMoved(MouseEvent event) {
      // Until the table has painted this renderer at least once there is nothing to map the
      // pointer to.
      if (table == null) {
        return; // don't have table to work with
      }

      int col = table.columnAtPoint(event.getPoint());
      int row = table.rowAtPoint(event.getPoint());
      // Pointer outside any cell, such as below the last row, hides the popup and clears the
      // active cell.
      if (col < 0 || row < 0 || col >= table.getColumnCount() || row >= table.getRowCount()) {
        if (popup != null) {
          popup.hide();
          popup = null;
        }
        activeCol = -1;
        activeRow = -1;
        return;
      }

      // User hovered over new entry, check if it should display new popup first
      if (col != activeCol || row != activeRow) { // new row or column found

        // Column or row has changed, hide any old popup that may be showing
        if (popup != null) {
          popup.hide();
          popup = null;
        }

        // Records the new cell before building the popup so later moves within the same cell do
        // not create another one.
        activeCol = col;
        activeRow = row;

        try {
          // hovered over new row or new cell,
          // determine if popup should be displayed
          String columnName = table.getColumnName(col);
          // Only registered columns get popups; other cells just hide the old popup.
          if (columnNames.contains(columnName)) {
            // column supports popup, check if underlying data is something to
            // display
            Object cellValue = table.getValueAt(row, col);
            // getValueAt works on view indexes, so the value matches the cell shown;
            // getPropertyValue only returns strings here, empty ones included.
            if (cellValue instanceof String) {
              String value = (String) cellValue;
              popup = createPopup(columnName, value, event.getXOnScreen(), event.getYOnScreen());
              popup.show();
            }
          }
        } catch (Exception e) {
          // Any error while building the popup is reported and the hover simply shows nothing;
          // popup stays null in that case.
          UserSpreadUtils.printException(e);
        }

      }
    }

    /**
     * Builds a small panel with the column name in brackets, for example "[ Leg Summary ]", above
     * the cell text, and places it near the pointer's screen position.
     */
    private Popup createPopup(String columnName, String text, int x, int y) {
      Font font = null;
      if (table != null) {
        font = table.getFont();
      }
      // Falls back to the theme font when no table has been seen or it has no font.
      if (font == null) {
        font = LAFSettings.getThemeFont();
      }

      NLabel title = new NLabel("[ " + columnName + " ]");
      title.setFont(font);

      NLabel info = new NLabel(text);
      info.setFont(font);

      // Three columns of 3dlu margin, content and margin; the content column is centered, at least
      // 80dlu wide and grows; title and text rows are separated by 5dlu.
      JPanel contentPanel = new JPanel(new FormLayout("3dlu, center:[80dlu,default]:grow, 3dlu",
          "3dlu, default, 5dlu, default, 5dlu"));
      contentPanel.add(title, "2,2");
      contentPanel.add(info, "2,4");

      // The panel is laid out inside a HudFrame first so its size is known; getLocationForPopup
      // uses that size to choose the on-screen location.
      HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, x, y);
      Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());
      return factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x, popupLoc.y);
    }

  }

  /**
   * Public entry points; only column order and widths are persisted, under keys prefixed with the
   * given name.
   */
  public void loadLayout(String name, SettingsData layout) {
    loadLayoutColumns(name, layout);
  }

  public void saveLayout(String name, SettingsData layout) {
    saveLayoutColumns(name, layout);
  }

  /**
   * Writes one property key and width per visible column in view order, so a user's column
   * reordering survives a save and load.
   */
  private void saveLayoutColumns(String name, SettingsData layout) {
    TableColumnModel columnModel = table.getColumnModel();
    int numOfColumns = table.getColumnCount();
    layout.putInt(name + NUM_COLUMNS_LID, numOfColumns);

    for (int c = 0; c < numOfColumns; c++) {
      // The view index c goes into the key and the model index is used only to find the property,
      // so the saved order is the on-screen order.
      int modelColumn = table.convertColumnIndexToModel(c);
      TableColumn tc = columnModel.getColumn(c);
      // For name "uds" and c = 2 the prefix is "uds.Column2".
      String columnPrefix = name + COLUMN_LID + c;
      int columnWidth = tc.getWidth();
      String columnProperty = model.getColumnProperty(modelColumn);
      layout.put(columnPrefix + COLUMN_NAME_LID, columnProperty);
      layout.putInt(columnPrefix + COLUMN_WIDTH_LID, columnWidth);
    }
  }

  /**
   * Rebuilds model columns in saved order, drops unknown properties, appends any default column
   * missing from the layout, then restores widths.
   */
  private void loadLayoutColumns(String name, SettingsData layout) {
    // A count of zero or a missing key leaves the default columns as they are.
    int numColumns = layout.getInt(name + NUM_COLUMNS_LID, 0);
    if (numColumns > 0) {
      HashMap<String, Integer> widthMap = new HashMap<String, Integer>();
      ArrayList<String> layoutHeaderList = new ArrayList<String>();
      ArrayList<String> layoutPropertyList = new ArrayList<String>();

      for (int i = 0; i < numColumns; i++) {
        String columnPrefix = name + COLUMN_LID + i;
        int width = layout.getInt(columnPrefix + COLUMN_WIDTH_LID, -1);
        String property = layout.get(columnPrefix + COLUMN_NAME_LID);
        // Missing, negative or over-large widths become 100; the upper limit is 1000 scaled by
        // ScaleUtil, so for example a saved 5000 loads as 100.
        if (width < 0 || width > ScaleUtil.deriveSize(1000)) {
          width = 100; // default
        }
        // Properties that no longer exist are skipped; a property listed twice keeps both list
        // entries but only its last width.
        if (propertyHeaderMap.containsKey(property)) {
          widthMap.put(property, width);
          layoutPropertyList.add(property);
          layoutHeaderList.add(propertyHeaderMap.get(property));
        }
      }

      // add any new columns in default list plus defaults that were not selected
      for (String property : defaultPropertyList) {
        // Default columns missing from the saved layout are added at the end in default order.
        if (!layoutPropertyList.contains(property)) {
          layoutPropertyList.add(property);
          layoutHeaderList.add(propertyHeaderMap.get(property));
        }
      }

      // setColumns changes only the model; the structure change event makes the JTable rebuild its
      // TableColumns, dropping custom renderers and widths.
      model.setColumns(layoutHeaderList, layoutPropertyList);
      model.fireTableStructureChanged();

      TableColumnModel columnModel = table.getColumnModel();
      // the recreated leg summary column needs the popup renderer again
      columnModel.getColumn(model.getPropertyColumn(LEG_SUMMARY_KEY)).setCellRenderer(popupRenderer);
      // Widths are taken from the map by property, so a column appended from the defaults gets the
      // fallback width of 100.
      int numOfColumns = table.getColumnCount();

      for (int c = 0; c < numOfColumns; c++) {
        int modelColumn = table.convertColumnIndexToModel(c);
        String columnProperty = model.getColumnProperty(modelColumn);
        final Integer _width = widthMap.get(columnProperty);
        // Saved widths are already range-checked, so -1 can only appear here as a stored value;
        // both it and a missing entry fall back to 100.
        int width = (_width == null || _width == -1) ? 100 : _width;
        TableColumn tc = columnModel.getColumn(c);
        tc.setPreferredWidth(width);
      }

    }
  }

  /**
   * Shared by the table and its viewport so right-clicks in both open the same menu.
   */
  private MouseAdapter tableMouseListener = new TableMouseListener();

  /**
   * Creates the menu items once; their enabled state is set each time the menu opens, by
   * updatePopupMenuEnabledState.
   */
  private void initTablePopupMenu() {
    JPopupMenu popup = new JPopupMenu();

    copyRequestIDMenuItem = new JMenuItem("Copy Request ID");
    copyRequestIDMenuItem.addActionListener(e -> copyRequestIDAction());

    copyDatafeedIDMenuItem = new JMenuItem("Copy Datafeed ID");
    copyDatafeedIDMenuItem.addActionListener(e -> copyDatafeedIDAction());

    copySymbolMenuItem = new JMenuItem("Copy Symbol");
    copySymbolMenuItem.addActionListener(e -> copySymbolAction());

    createNewSpreadMenuItem = new JMenuItem("Create New UDS");
    createNewSpreadMenuItem.addActionListener(e -> createNewUserSpreadAction());

    hideSelectedSpreadsMenuItem = new JMenuItem("Hide Selected UDS");
    hideSelectedSpreadsMenuItem.addActionListener(e -> hideSelectedSpreadsAction());

    hideInvalidSpreadsMenuItem = new JMenuItem("Hide Invalid/Expired UDS");
    hideInvalidSpreadsMenuItem.addActionListener(e -> hideInvalidExpiredSpreadsAction());

    unhideSpreadsMenuItem = new JMenuItem("Show any Hidden UDS");
    unhideSpreadsMenuItem.addActionListener(e -> unhideSpreadsAction());

    editUDSNoteMenuItem = new JMenuItem("Edit UDS Name/Note");
    editUDSNoteMenuItem.addActionListener(e -> editUDSNoteAction());

    // Grouped into copy actions, visibility actions, note editing and spread creation, separated
    // by menu dividers.
    popup.add(copyRequestIDMenuItem);
    popup.add(copyDatafeedIDMenuItem);
    popup.add(copySymbolMenuItem);
    popup.addSeparator();

    popup.add(hideSelectedSpreadsMenuItem);
    popup.add(hideInvalidSpreadsMenuItem);
    popup.add(unhideSpreadsMenuItem);
    popup.addSeparator();

    popup.add(editUDSNoteMenuItem);
    popup.addSeparator();

    popup.add(createNewSpreadMenuItem);

    tablePopupMenu = popup;
  }

  /**
   * Copy, create and edit items need exactly one selected row; with several rows selected only
   * hide, hide-invalid and unhide stay enabled.
   */
  private void updatePopupMenuEnabledState() {
    int selectedCount = table.getSelectedRowCount();
    UserSpread spread = null;

    // With one row, copy items are further enabled only when the matching value is non-empty,
    // since postToClipboard skips empty text.
    if (selectedCount == 1) {
      spread = getSelectedUserSpread();
    }

    boolean hasRequestID = false;
    boolean hasDatafeedID = false;
    boolean hasSymbol = false;
    boolean hasOneSpread = false;

    if (spread != null) {
      hasOneSpread = true;

      final String requestID = spread.getRequestOrderID();
      final String datafeedID = spread.getDatafeedID();
      final String symbol = spread.getSymbolSubscribeString();

      hasRequestID = requestID != null && !requestID.isEmpty();
      hasDatafeedID = datafeedID != null && !datafeedID.isEmpty();
      hasSymbol = symbol != null && !symbol.isEmpty();
    }

    copyRequestIDMenuItem.setEnabled(hasRequestID);
    copyDatafeedIDMenuItem.setEnabled(hasDatafeedID);
    copySymbolMenuItem.setEnabled(hasSymbol);

    createNewSpreadMenuItem.setEnabled(hasOneSpread);
    editUDSNoteMenuItem.setEnabled(hasOneSpread);

    // Hide-invalid and unhide always stay enabled; they do nothing harmful when no entry needs
    // changing.
    hideSelectedSpreadsMenuItem.setEnabled(selectedCount >= 1);
    hideInvalidSpreadsMenuItem.setEnabled(true);
    unhideSpreadsMenuItem.setEnabled(true);

  }

  /**
   * Uses the lead selected row only; returns null with no selection or when the entry has no
   * spread.
   */
  private UserSpread getSelectedUserSpread() {
    UserSpread spread = null;

    int row = table.getSelectedRow();
    if (row != -1) {
      int mrow = table.convertRowIndexToModel(row);
      UserSpreadHistoryCache.UserSpreadHistoryEntry spreadPlus = model.getObjectAt(mrow);
      if (spreadPlus != null) {
        spread = spreadPlus.getUserSpread();
      }
    }

    return spread;
  }

  /**
   * Same lookup as getSelectedUserSpread but returns the whole entry, including its hidden flag
   * and cached timestamp.
   */
  private UserSpreadHistoryCache.UserSpreadHistoryEntry getSelectedHistoryEntry() {
    UserSpreadHistoryCache.UserSpreadHistoryEntry entry = null;

    int row = table.getSelectedRow();
    if (row != -1) {
      int mrow = table.convertRowIndexToModel(row);
      entry = model.getObjectAt(mrow);
    }

    return entry;
  }

  /**
   * Converts each selected view row to its model row, so hidden rows are never included.
   */
  private List<UserSpreadHistoryCache.UserSpreadHistoryEntry> getSelectedHistoryEntryList() {
    List<UserSpreadHistoryCache.UserSpreadHistoryEntry> list = new ArrayList<UserSpreadHistoryCache.UserSpreadHistoryEntry>();

    int[] rows = table.getSelectedRows();
    for (int x = 0; x < rows.length; x++) {
      int row = rows[x];
      if (row != -1) {
        int mrow = table.convertRowIndexToModel(row);
        UserSpreadHistoryCache.UserSpreadHistoryEntry entry = model.getObjectAt(mrow);
        if (entry != null) {
          list.add(entry);
        }
      }
    }

    return list;
  }

  /**
   * Shared by the menu item and the left double-click; does nothing without a selected spread.
   */
  private void createNewUserSpreadAction() {
    UserSpread spread = getSelectedUserSpread();
    if (spread != null && parentView != null) {
      parentView.doActionCreateSpreadFrom(spread);
    }
  }

  /**
   * Marks the selected entries hidden, then refreshes so the filter removes them and saves the
   * cache.
   */
  private void hideSelectedSpreadsAction() {
    List<UserSpreadHistoryCache.UserSpreadHistoryEntry> selectedList = getSelectedHistoryEntryList();
    if (selectedList != null && selectedList.isEmpty() != true) {
      for (UserSpreadHistoryCache.UserSpreadHistoryEntry entry : selectedList) {
        if (entry != null && entry.isHidden() != true) {
          // this entry is not already hidden
          entry.setHidden(true);
        }
      }

      // Fired even when every selected entry was already hidden; the refresh also clears the
      // selection.
      model.fireTableDataChanged();
      historyCache.triggerSave();
    }
  }

  /**
   * Scans all model rows, including already hidden ones, and hides each entry with an invalid leg;
   * refresh and save happen only when at least one flag changed.
   */
  private void hideInvalidExpiredSpreadsAction() {
    List<UserSpreadHistoryCache.UserSpreadHistoryEntry> list = new ArrayList<UserSpreadHistoryCache.UserSpreadHistoryEntry>();
    // Fills a local list so the entries can be walked without touching the model's own list.
    model.getObjectList(list);

    boolean changed = false;
    for (UserSpreadHistoryCache.UserSpreadHistoryEntry entry : list) {
      if (entry != null && entry.hasInvalidLeg() && entry.isHidden() != true) {
        // this entry is invalid and not already hidden
        entry.setHidden(true);
        changed = true;
      }
    }
    if (changed) {
      model.fireTableDataChanged();
      historyCache.triggerSave();
    }
  }

  /**
   * Clears every hidden flag in the model; like hide-invalid it refreshes and saves only when
   * something changed.
   */
  private void unhideSpreadsAction() {
    List<UserSpreadHistoryCache.UserSpreadHistoryEntry> list = new ArrayList<UserSpreadHistoryCache.UserSpreadHistoryEntry>();
    model.getObjectList(list);

    boolean changed = false;

    for (UserSpreadHistoryCache.UserSpreadHistoryEntry entry : list) {
      if (entry != null && entry.isHidden()) {
        // entry is hidden, set to false
        entry.setHidden(false);
        changed = true;
      }
    }

    if (changed) {
      model.fireTableDataChanged();
      historyCache.triggerSave();
    }
  }

  /**
   * Edits the selected spread's note in a dialog and spreads the change to the cache, the
   * portfolio symbol and the parent view.
   */
  private void editUDSNoteAction() {
    UserSpread spread = getSelectedUserSpread();
    if (spread == null) {
      return;
    }

    String currentNote = spread.getUserNote();
    SimpleTextEditDialog dialog = new SimpleTextEditDialog(this, "UDS", "Optional UDS Name/Note", currentNote);
    // doEdit returns after the dialog closes; the result is applied only when OK was pressed, so
    // cancel leaves the note unchanged.
    String editedNote = dialog.doEdit(false);

    if (dialog.okPressed()) {
      // A null result is stored as an empty note.
      if (editedNote == null) {
        editedNote = "";
      }
      spread.setUserNote(editedNote);
      historyCache.triggerSave();

      // tell the general order system that this spread note was changed
      String symbol = spread.getSymbolSubscribeString();
      // The portfolio is looked up by the spread's subscribe string; when it holds no such symbol
      // only the cache and parent view are updated.
      SymbolData sd = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
      if (sd != null) {
        UserSpreadUtils.notifyUDSNoteChanged(sd, editedNote);
      }

      // Passes the stored note, which after the line above equals the edited text, keyed by the
      // spread's client reference ID.
      parentView.notifyUserNoteUpdated(spread.getClientRefID(), spread.getUserNote(), false);
    }

  }

  /**
   * Entry point for note changes made elsewhere; it updates the matching row in place and does not
   * call triggerSave.
   */
  public void notifyUserNoteUpdatedLater(String clientRefID, String note) {
    model.notifyUserNoteUpdated(clientRefID, note);
  }

  /**
   * The copy actions pass this view as clipboard owner; null or empty values are silently skipped.
   */
  private void copySymbolAction() {
    UserSpread spread = getSelectedUserSpread();
    if (spread != null) {
      postToClipboard(spread.getSymbolSubscribeString(), this);
    }
  }

  private void copyDatafeedIDAction() {
    UserSpread spread = getSelectedUserSpread();
    if (spread != null) {
      postToClipboard(spread.getDatafeedID(), this);
    }
  }

  private void copyRequestIDAction() {
    UserSpread spread = getSelectedUserSpread();
    if (spread != null) {
      postToClipboard(spread.getRequestOrderID(), this);
    }
  }

  /**
   * Opens the context menu and handles double-click creation for both the table and its viewport.
   */
  private class TableMouseListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent me) {
      // Button 1 is the primary button; the action is queued on the event thread so the click
      // finishes processing first.
      if (me.getClickCount() == 2 && me.getButton() == 1) {
        // left double-click
        SwingUtilities.invokeLater(UserSpreadHistoryView.this::createNewUserSpreadAction);
      } else {
        // Popup triggers are checked on click, press and release because platforms report the
        // trigger on different mouse events.
        checkShowPopup(me);
      }
    }

    @Override
    public void mousePressed(MouseEvent me) {
      checkShowPopup(me);
    }

    @Override
    public void mouseReleased(MouseEvent me) {
      checkShowPopup(me);
    }

    /**
     * Row selection is adjusted before the enabled state is computed, so the menu reflects the row
     * that was right-clicked.
     */
    private void checkShowPopup(MouseEvent me) {
      if (me.isPopupTrigger() && tablePopupMenu != null) {
        checkRowSelected(me);
        updatePopupMenuEnabledState();
        tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
      }
    }

    /**
     * Keeps a multi-row selection when the click lands inside it, so hide can act on all of them;
     * a click on another row selects only that row.
     */
    private void checkRowSelected(MouseEvent me) {
      Object src = me.getSource();
      if (src instanceof JTable) {
        JTable table = (JTable)src;
        int mode = table.getSelectionModel().getSelectionMode();
        // In single-selection mode the clicked row is always selected; a click outside any row
        // leaves the selection as it was.
        if (mode == ListSelectionModel.SINGLE_SELECTION) {
          int row = table.rowAtPoint(me.getPoint());
          if (row >= 0) {
            table.setRowSelectionInterval(row, row);
          }
        } else if (me.isShiftDown() || me.isControlDown()) {
          // these are multi-selection modifiers, just leave them alone
        } else {
          // pop on a row not in selection, set given row only as selection
          int row = table.rowAtPoint(me.getPoint());
          if (row >= 0) {
            boolean inSelection = false;
            int[] rows = table.getSelectedRows();
            for (int selectedRow : rows) {
              if (row == selectedRow) {
                inSelection = true;
              }
            }

            // Selecting only when the row is outside the selection keeps multi-row hiding possible
            // from a right-click.
            if (!inSelection) {
              table.setRowSelectionInterval(row, row);
            }
          }
        }
      }
    }
  }

  /**
   * Required by ClipboardOwner; losing the clipboard needs no cleanup here.
   */
  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    // we do nothing when we lose clipboard lock
  }

  /**
   * Replaces the system clipboard contents with plain text; null or empty strings do not touch the
   * clipboard.
   */
  private static void postToClipboard(String str, ClipboardOwner owner) {
    if (str != null && str.length() > 0) {
      StringSelection stringSelection = new StringSelection(str);
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(stringSelection, owner);
    }
  }

}
