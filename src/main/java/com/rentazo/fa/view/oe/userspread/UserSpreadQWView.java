/*
 * A Swing panel that shows user-defined spread symbols in a quote-watch table and keeps that list
 * in step with stored settings. At construction the stored symbol list is read from
 * UserSpreadDataUtils and appended as rows. After that, row inserts and deletes in the table model
 * save the list back on the event thread, and the loadingSymbolList flag keeps the initial load
 * from saving itself. A registry listener reloads the rows when a UserSpreadSettingsEvent arrives
 * from a source other than this table. The inner QWBasic subclass adds popup actions that look up
 * the selected row in UserSpreadHistoryCache and hand create, recreate and note work to the parent
 * UserSpreadView, plus a symbol-column renderer that marks expired spreads.
 */
package com.rentazo.fa.view.oe.userspread;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.userspread.UserSpreadConstants;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.data.oe.userspread.UserSpreadSettingsEvent;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.SimpleTextEditDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadSubscriber;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.fa.view.oe.userspread.qw.HasSymbol;
import com.rentazo.fa.view.oe.userspread.qw.QWBasic;
import com.rentazo.fa.view.oe.userspread.qw.QWBasicConfig;
import com.rentazo.fa.view.oe.userspread.qw.QWBasicTableModel;
import com.rentazo.fa.view.oe.userspread.rfq.RequestForQuoteUtils;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SymbolQuoteTableCellRenderer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableCellRenderer;

/**
 * View that allows users to create manage a list of selected symbols.
 */
public class UserSpreadQWView extends JPanel implements ListSelectionListener {

  private static final String CREATE_NEW_UDS = "Create New UDS";
  private static final String CREATE_COVERED_UDS = "Create Covered UDS";
  private static final String RECREATE_NEW_UDS = "Recreate UDS";
  private static final String ADD_EXTERNAL_UDS = "Add External UDS";
  private static final String EDIT_UDS_NOTE = "Edit UDS Name/Note";

  private static final String COPY_SYMBOL = "Copy Symbol";
  private static final String REQUEST_FOR_QUOTE = "Request For Quote";

  private static final String QW_TITLE_STR = "User Strategy QuoteWatch";
  private static final String SELECT_FIELDS = "Select QuoteWatch Fields";

  /**
   * Field IDs handed to UserSpreadQWBasic as the table's starting column set.
   */
  private static int[] initialQWFieldIDs = { 3841, 4156, 116, 35, 34, 3846, 3845, 3847, 104, 108, 118, 3885, 3852 };

  /**
   * Receives the create, covered, recreate and note-updated requests raised from the popup menu.
   */
  private UserSpreadView parentView;
  private UserSpreadQWBasic qwBasic;
  private JTable qwTable;

  private EREventListener udsSettingsListener;

  /**
   * True only while loadSymbolList appends rows. While it is set, the table model listener and
   * saveSymbolList(List) both skip saving, so the list is not written back while it is being read.
   */
  private boolean loadingSymbolList = false;

  public UserSpreadQWView(UserSpreadView parentView) {
    this.parentView = parentView;
    // initComponents must run first because loadSymbolList appends to qwBasic. The settings
    // listener is registered only after the initial load.
    initComponents();

    loadSymbolList();

    udsSettingsListener = new EREventListener(this) {

      public void doEvent(EventObject event) {
        // Other event types delivered on the same registry channel are ignored.
        if (!(event instanceof UserSpreadSettingsEvent)) {
          return;
        }
        // Events whose source is this view's own qwBasic are ignored, so only changes coming from
        // elsewhere reload the rows.
        if (event.getSource() == qwBasic) {
          return;
        }
        reloadSymbolList();
      }

    };

    EventRegistry.addListener("UDS_SETTINGS_EVENT", udsSettingsListener);
    setBorder(ViewDefaults.getTitleBorder(QW_TITLE_STR));

  }

  /**
   * Detaches the selection listener, disposes the inner table panel, unregisters from the event
   * registry and drops the listener reference. The null checks let it run even if construction
   * stopped early.
   */
  public void dispose() {
    if (qwTable != null) {
      qwTable.getSelectionModel().removeListSelectionListener(this);
    }
    if (qwBasic != null) {
      qwBasic.dispose();
    }
    EventRegistry.removeListener("UDS_SETTINGS_EVENT", this);
    udsSettingsListener = null;
  }

  public void selectQWBasicFields() {
    qwBasic.doSelectFields(SELECT_FIELDS);
  }

  /**
   * Treats the spread as local, so a matching existing row still gets the name/note notification.
   */
  public void addUserSpread(UserSpread spread) {
    addUserSpread(spread, false);
  }

  /**
   * Adds a row only if no existing row matches. It first compares the spread's datafeed ID with
   * each row's "DFT" alternate ID, ignoring case; if that finds nothing, it compares display forms
   * of the subscribe strings. foundSD is set only by the datafeed-ID match, so a row matched by
   * symbol alone passes null to the note notification.
   */
  public void addUserSpread(UserSpread spread, boolean externalSource) {
    // first check if the same fdid exists in the qwbasic
    boolean found = false;
    SymbolData foundSD = null;
    List<SymbolData> list = qwBasic.getSymbolDataList(false);
    String datafeedID = spread.getDatafeedID();
    if (datafeedID != null) {
      for (SymbolData sd : list) {
        // Null entries in the row data list are skipped in both passes.
        if (sd == null) {
          continue;
        }
        if (datafeedID.equalsIgnoreCase(sd.getAlternateID("DFT"))) {
          foundSD = sd;
          found = true;
          break;
        }
      }
    }
    if (!found) {
      // Both strings go through getSymbolDisplayString before the case-insensitive compare, so the
      // check runs on display forms rather than raw subscribe strings.
      String subscribeSymbol = UserSpreadUtils.getSymbolDisplayString(spread.getSymbolSubscribeString());
      if (subscribeSymbol != null) {
        for (SymbolData sd : list) {
          if (sd == null) {
            continue;
          }
          String symbol = UserSpreadUtils.getSymbolDisplayString(sd.getSubscribedSymbolString());
          if (subscribeSymbol.equalsIgnoreCase(symbol)) {
            found = true;
            break;
          }
        }
      }
    }
    if (!found) {
      UserSpreadUtils.println("UDS QW - Adding Symbol row for datafeedID: " + spread.getDatafeedID() + ", symbol: "
          + spread.getSymbolSubscribeString());
      qwBasic.appendSymbol(spread);
    } else {
      UserSpreadUtils.println("UDS QW - Existing Symbol row found for datafeedID: " + spread.getDatafeedID()
          + ", symbol: " + spread.getSymbolSubscribeString());
      // handleAddExternalSpread passes true here, so external additions that match a row do not
      // push their note to it.
      if (!externalSource) {
        if (UserSpreadConstants.UDS_NAME_NOTE_ENABLED) {
          UserSpreadUtils.notifyUDSNoteChanged(foundSD, spread.getUserNote());
        }
      }
    }
  }

  /**
   * Initializes components.
   */
  private void initComponents() {
    // Fixed table behaviour: the insert-row action is off, cut, copy, delete and field actions are
    // on, and expired or unknown symbols are drawn struck through.
    QWBasicConfig config = new QWBasicConfig();
    config.setCycleOutLinkedState(1);
    config.setEnableClickTradingActions(true);
    config.setEnableCopyRowsAction(true);
    config.setEnableCutRowsAction(true);
    config.setEnableDeleteRowAction(true);
    config.setEnableInsertRowAction(false);
    config.setEnableFieldAlignAction(true);
    config.setEnableFieldDeleteAction(true);
    config.setEnableFieldSelectAction(true);
    config.setUseStrikeThruIfSymbolExpired(true);
    config.setUseStrikeThruIfSymbolNotFound(true);

    qwBasic = new UserSpreadQWBasic(initialQWFieldIDs, config);

    // Get a direct reference to the table
    qwTable = qwBasic.getTable();
    qwTable.setName("qwTable");
    // Hide horizontal bars
    NSwingUtils.showGrid(qwTable, false);

    qwTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Preferred viewport size is scaled through ScaleUtil rather than fixed pixels.
    qwTable.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil
        .deriveSize(100)));
    // Add the components

    FormLayout layout = new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 3dlu");
    setLayout(layout);

    add(qwBasic, "2,2");

    qwTable.getSelectionModel().addListSelectionListener(this);
    // Only INSERT and DELETE events save, so cell updates such as quote changes do not. The save
    // runs later on the event thread so it reads the row list after the model change has finished,
    // and nothing is saved while loadingSymbolList is set.
    qwTable.getModel().addTableModelListener((e) -> {
      if (!loadingSymbolList) {
        if ((e.getType() == TableModelEvent.INSERT)
            || (e.getType() == TableModelEvent.DELETE)) {
          SwingUtilities.invokeLater(() -> {
            saveSymbolList();
          });
        }
      }
    });

  }

  /**
   * Fonts installed by the look and feel are FontUIResource instances and apply to the panel only.
   * This also keeps the override from touching qwBasic while the JPanel constructor installs
   * defaults before qwBasic exists. An explicitly set font resizes the table to show five rows.
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (!(font instanceof FontUIResource)) {
      qwBasic.setTableFont(font, 2);
      NSwingUtils.setPreferredViewRows(qwTable, 5);
    }
  }

  /**
   * Required by ListSelectionListener but does nothing; menu enabling reads the current selection
   * in updatePopupMenuItemsState instead.
   */
  public void valueChanged(ListSelectionEvent e) {
  }

  /**
   * Keys are scoped under the view name, so the name "uds1" reads table layout entries under the
   * prefix "uds1.qw".
   */
  public void loadLayout(String name, SettingsData layout) {
    if (qwBasic != null) {
      String prefix = name + ".qw";
      qwBasic.loadLayout(prefix, layout);
    }
  }

  /**
   * Saves the symbol list together with the layout, so a saved layout also persists the rows.
   */
  public void saveLayout(String name, SettingsData layout) {
    if (qwBasic != null) {
      String prefix = name + ".qw";
      qwBasic.saveLayout(prefix, layout);
      saveSymbolList();
    }
  }

  /**
   * The stored list is read on the calling thread, and the rows are then replaced in one
   * setSymbols call on the event thread.
   */
  public void reloadSymbolList() {
    UserSpreadUtils.println("Reload User Defined Strategy QW List");
    List<String> symbols = UserSpreadDataUtils.getSymbolList();
    SwingUtilities.invokeLater(() -> {
      qwBasic.setSymbols(symbols);
    });
  }

  /**
   * Runs synchronously from the constructor. Null or empty entries are skipped, and each stored
   * string is wrapped in a QWSymbol so it can be appended before any spread data is known.
   */
  public void loadSymbolList() {
    UserSpreadUtils.println("Load User Defined Strategy QW List");
    loadingSymbolList = true;
    List<String> spreadSymbolList = UserSpreadDataUtils.getSymbolList();
    for (String symbol : spreadSymbolList) {
      if ((symbol == null) || (symbol.isEmpty())) {
        continue;
      }
      QWSymbol qwSymbol = new QWSymbol(symbol);
      qwBasic.appendSymbol(qwSymbol);
    }
    loadingSymbolList = false;
  }

  public void saveSymbolList() {
    saveSymbolList(qwBasic.getSymbolSaveList());
  }

  /**
   * Returns without saving while the initial load is in progress.
   */
  public void saveSymbolList(List<String> symbolSaveList) {
    if (loadingSymbolList) {
      return;
    }
    UserSpreadDataUtils.saveSymbolList(qwBasic, symbolSaveList);
  }

  /**
   * A row counts as obsolete when UserSpreadHistoryCache has no spread for its save symbol. For
   * example, with rows A, B and C and only A and C cached, only B is listed and removed. The
   * report goes to StringOut only, and with nothing obsolete it records "(no expired found)" and
   * returns before removing anything.
   */
  public void checkRemoveExpiredSpreads() {
    StringBuilder builder = new StringBuilder();
    builder
        .append("Remove Obsolete Spreads\nYour UDS preferences are set to auto-remove obsolete spreads \nwhen any leg symbol is expired and no longer available. \nThe following symbols will be removed from your list.\n");
    List<String> obsoleteSymbols = new ArrayList<>();
    List<String> spreadSymbolList = qwBasic.getSymbolSaveList();
    UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
    for (String spreadSymbol : spreadSymbolList) {
      UserSpread spread = cache.findBySymbol(spreadSymbol);
      if (spread == null) {
        obsoleteSymbols.add(spreadSymbol);
        SymbologyInfo info = new SymbologyInfo(spreadSymbol);
        String displayStr = info.getSymbologySymbolString();
        builder.append("           ").append(displayStr).append("\n");
      }
    }
    if (obsoleteSymbols.isEmpty()) {
      builder.append("           ").append("(no expired found)").append("\n");
    }
    String message = builder.toString();
    StringOut.println(message);

    if (obsoleteSymbols.isEmpty()) {
      return;
    }

    // Setting the system property SimulateOnlyRemoveExpiredUDS to true removes the rows from the
    // table only; the default false saves the shortened list and reloads it.
    boolean simulateOnlyRemoveExpiredUDS = Boolean.parseBoolean(System.getProperty("SimulateOnlyRemoveExpiredUDS",
        "false"));
    qwBasic.removeObsoleteSpreadSymbols(obsoleteSymbols, simulateOnlyRemoveExpiredUDS);

  }

  /**
   * Minimal HasSymbol carrying just a saved symbol string, used to create rows from the stored
   * list.
   */
  private class QWSymbol implements HasSymbol {

    String symbol;

    public QWSymbol(String symbol) {
      this.symbol = symbol;
    }

    @Override
    public String getSymbolSubscribeString() {
      return symbol;
    }

  }

  /**
   * Non-static inner class, so it can reach parentView and the outer view's save and reload
   * methods. It adds the UDS popup menu and the expiry-marking symbol renderer to QWBasic.
   */
  private class UserSpreadQWBasic extends QWBasic {

    /**
     * Kept as fields so updatePopupMenuItemsState can enable them. selectFieldsMI holds the
     * Request For Quote item.
     */
    JMenuItem copySymbolMI = null;
    JMenuItem selectFieldsMI = null;
    JMenuItem createNewSpreadMI = null;
    JMenuItem createCoveredSpreadMI = null;
    JMenuItem editUDSNoteMI = null;
    JMenuItem recreateSpreadMI = null;

    JMenuItem addExternalSpreadMI = null;

    UDSSymbolQuoteTableCellRenderer udsSymbolCellRenderer;

    public UserSpreadQWBasic(int[] initialFieldIDs, QWBasicConfig config) {
      super(initialFieldIDs, config);
      postInit();
    }

    /**
     * Returns a table (used by class <code>QwBasic</code>) to display the data in this panel
     * 
     * @return JTable a table to display the data in this panel
     */
    @Override
    protected QWBasicTable initQWBasicTable(QWBasicTableModel model) {
      // One renderer instance serves every row of the symbol column and keeps per-cell paint
      // state, so it is reconfigured for each cell it paints.
      udsSymbolCellRenderer = new UDSSymbolQuoteTableCellRenderer();
      udsSymbolCellRenderer.setUseExpireForFontStyle(true);
      udsSymbolCellRenderer.setUseStrikeThruIfSymbolNotFound(true);

      return new QWBasicTable(model) {

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
          // The symbol column is found by model index and converted to a view index, so the custom
          // renderer follows the column when the user reorders columns. If no symbol column
          // exists, a -1 model index converts to -1 and matches no column.
          QWBasicTableModel model = (QWBasicTableModel) getModel();
          int modelSymbolColumn = model.findSymbolColumn();
          int viewSymbolColumn = convertColumnIndexToView(modelSymbolColumn);
          if (viewSymbolColumn == column) {
            return udsSymbolCellRenderer;
          }
          TableCellRenderer renderer = super.getCellRenderer(row, column);
          // Renderers for the other columns get the same expiry font and strike-through flags on
          // each lookup.
          if (renderer instanceof QuoteTableCellRenderer) {
            QuoteTableCellRenderer qwRenderer = (QuoteTableCellRenderer) renderer;
            qwRenderer.setUseExpireForFontStyle(true);
            qwRenderer.setUseStrikeThruIfSymbolNotFound(true);
          }
          return renderer;
        }

      };
    }

    /**
     * Removes every occurrence of each obsolete symbol from the save list. In simulate mode only
     * the table rows are replaced; otherwise the reduced list is saved and then reloaded from
     * storage.
     */
    public void removeObsoleteSpreadSymbols(List<String> obsoleteSymbols, boolean simulateOnlyRemoveExpiredUDS) {
      if ((obsoleteSymbols == null) || (obsoleteSymbols.isEmpty())) {
        return;
      }
      List<String> symbolSaveList = UserSpreadQWView.this.qwBasic.getSymbolSaveList();
      if (symbolSaveList != null) {
        symbolSaveList.removeAll(obsoleteSymbols);
        if (simulateOnlyRemoveExpiredUDS) {
          SwingUtilities.invokeLater(() -> {
            UserSpreadQWView.this.qwBasic.setSymbols(symbolSaveList);
          });
        } else {
          UserSpreadQWView.this.saveSymbolList(symbolSaveList);
          UserSpreadQWView.this.reloadSymbolList();
        }
      }
    }

    @Override
    protected JPopupMenu initTablePopupMenu(JTable table) {
      // Custom items follow the base menu after a separator. editUDSNoteMI and addExternalSpreadMI
      // are always created, even when their feature checks keep them off the menu, so
      // updatePopupMenuItemsState can set them without null checks.
      JPopupMenu popup = super.initTablePopupMenu(table);

      popup.add(new JSeparator());

      copySymbolMI = new JMenuItem(new CopySymbolAction());
      popup.add(copySymbolMI);

      editUDSNoteMI = new JMenuItem(new EditUDSNoteAction());
      if (UserSpreadConstants.UDS_NAME_NOTE_ENABLED) {
        popup.add(editUDSNoteMI);
      }

      popup.add(new JSeparator());

      selectFieldsMI = new JMenuItem(new RequestForQuoteAction());
      popup.add(selectFieldsMI);

      createCoveredSpreadMI = new JMenuItem(new CreateCoveredSpreadAction());
      popup.add(createCoveredSpreadMI);

      createNewSpreadMI = new JMenuItem(new CreateNewSpreadAction());
      popup.add(createNewSpreadMI);

      recreateSpreadMI = new JMenuItem(new RecreateSpreadAction());
      popup.add(recreateSpreadMI);

      addExternalSpreadMI = new JMenuItem(new AddExternalSpreadAction());
      if (UserData.isFeatureEnabled(164)) {
        popup.add(addExternalSpreadMI);
      }

      return popup;
    }

    /**
     * Request For Quote and Add External UDS are always enabled. With one row selected that has
     * error-free SymbolData but no cached spread, create, covered and copy are enabled and edit
     * note is disabled. With two rows selected, all single-row items are disabled, and recreate is
     * enabled only if at least one selected row has a cached spread.
     */
    @Override
    protected void updatePopupMenuItemsState() {
      super.updatePopupMenuItemsState();
      selectFieldsMI.setEnabled(true);
      addExternalSpreadMI.setEnabled(true);

      int selectedRowCount = getSelectedRowCount();
      boolean enableSingle = false;
      boolean spreadFound = false;
      if (selectedRowCount == 1) {
        SymbolData sd = getSelectedRowSymbolData();
        UserSpread spread = getSelectedRowUserSpreadFromCache();
        spreadFound = (spread != null);
        if (((sd != null) && (sd.getErrorCode() == 0))
            || (spreadFound)) {
          enableSingle = true;
        }
      }
      createNewSpreadMI.setEnabled(enableSingle);
      createCoveredSpreadMI.setEnabled(enableSingle);
      copySymbolMI.setEnabled(enableSingle);
      editUDSNoteMI.setEnabled(spreadFound);

      boolean enableRecreate = false;
      if (selectedRowCount > 0) {
        enableRecreate = hasAnySelectedRowValidSpreadsInCache();
      }
      recreateSpreadMI.setEnabled(enableRecreate);
    }

    /**
     * Chooses the richest source for the new spread: the cached spread for the selected row, then
     * that row's SymbolData if its error code is zero, otherwise a blank create.
     */
    private void handleCreateNewSpread() {
      if (getSelectedRowCount() > 0) {
        UserSpread spread = getSelectedRowUserSpreadFromCache();
        if (spread != null) {
          parentView.doActionCreateSpreadFrom(spread);
        } else {
          SymbolData sd = getSelectedRowSymbolData();
          if ((sd != null) && (sd.getErrorCode() == 0)) {
            parentView.doActionCreateSpreadFrom(sd);
          } else {
            parentView.doActionCreateSpread();
          }
        }
      }
    }

    /**
     * Needs exactly one selected row whose SymbolData has loaded.
     */
    private void handleCreateCoveredSpread() {
      if (getSelectedRowCount() == 1) {
        SymbolData sd = getSelectedRowSymbolData();
        if (sd != null) {
          parentView.doActionCreateCoveredSpreadFrom(sd);
        }
      }
    }

    /**
     * Passes the save symbols of every selected row, including rows that have no cached spread.
     */
    private void handleRecreateNewSpread() {
      List<String> symbols = getSelectedRowsSaveSymbols();
      if (!symbols.isEmpty()) {
        parentView.doActionRecreateNewSpreads(symbols);
      }

    }

    /**
     * Asks for a symbol and ignores Cancel or blank input. It then requests a one-off symbol data
     * snapshot, and the callback either builds an error message or a UDS.
     */
    private void handleAddExternalSpread() {
      SimpleTextEditDialog dialog = new SimpleTextEditDialog(UserSpreadQWView.this, "UDS", "Enter External UDS Symbol",
          "");
      String symbolString = dialog.doEdit(false);
      boolean okPressed = dialog.okPressed();
      dialog.dispose();
      if (!okPressed) {
        return;
      }
      if (symbolString != null) {
        // Leading and trailing spaces are trimmed before the blank check and the symbology parse.
        symbolString = symbolString.trim();
      }
      if ((symbolString == null) || (symbolString.isEmpty())) {
        return;
      }
      SymbologyInfo info = new SymbologyInfo(symbolString);
      UserSpreadSubscriber.subscribeSymbolDataSnapshot(info, new RequestCompleteListener<SymbolData>() {
        @Override
        public void handleRequestComplete(SymbolData symbolData, int ccode) {
          // Messages use the text exactly as the user typed it.
          String symbol = info.getOriginalString();
          String errorMsg = null;
          UserSpread spread = null;
          // Checks run in order and the first failure wins: failed subscription or nonzero
          // completion code, then an exchange that does not support UDS, then a spread that cannot
          // be built.
          if ((symbolData == null) || (ccode != 0)) {
            errorMsg = "Error subscribing to Symbol: " + symbol;
          } else if (!UserSpreadUtils.isUserDefinedSpreadsExchange(symbolData.getExchangeInt())) {
            errorMsg = "Error - User Defined Spreads are not supported for Symbol: " + symbol + " Exchange: "
                + symbolData.getExchangeInt();
          } else {
            spread = UserSpreadUtils.createUserSpreadOrNull(symbolData, true);
            if (spread == null) {
              errorMsg = "Unable to load UDS information for Symbol: " + symbol;
            }
          }
          if (errorMsg == null) {
            // Storing the subscribed symbol and the "DFT" ID lets addUserSpread detect an existing
            // row for the same instrument.
            String subscribeSymbol = symbolData.getSubscribedSymbolString();
            String datafeedId = symbolData.getAlternateID("DFT");
            spread.setSymbolSubscribeString(subscribeSymbol);
            spread.setDatafeedID(datafeedId);
            // The client reference is built from a new order ID using the current connection ID
            // and sequence number.
            OEFieldOrderID orderID = new OEFieldOrderID(17,
                OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());
            String clientRefID = orderID.getDisplayString();
            spread.setClientRefID(clientRefID);
            spread.setUserNote("External Source");
            spread.setRequestOrderID("External Source");
            spread.setStatus(UserSpreadStatus.MD_COMPLETE);
          }
          // Copied into effectively final locals so the lambda below can capture them.
          String err = errorMsg;
          UserSpread fspread = spread;
          // The warning dialog, the cache update and the table append all run on the event thread.
          SwingUtilities.invokeLater(() -> {
            if (err != null) {
              JOptionPane.showMessageDialog(UserSpreadQWView.this, err + "  \n",
                  ADD_EXTERNAL_UDS, JOptionPane.WARNING_MESSAGE);
            } else {
              UserSpreadPlusOEMessage spreadPlus = new UserSpreadPlusOEMessage(fspread, null);
              UserSpreadHistoryCache.getSingleton().addOrUpdate(spreadPlus);
              UserSpreadQWView.this.addUserSpread(fspread, true);
            }
          });
        }
      });
    }

    /**
     * Works on exactly one selected row. The first cached spread for the symbol seeds the dialog.
     * After OK, every cached spread with that symbol gets the same note, with null turned into an
     * empty string; parentView is told about each one by client reference ID, and the cache is
     * saved once.
     */
    private void handleEditUDSNote() {
      if (getSelectedRowCount() == 1) {
        SymbolData symbolData = getSelectedRowSymbolData();
        String symbol = getSelectedRowSaveSymbol();
        if ((symbol == null) || (symbol.isEmpty())) {
          return;
        }
        UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
        List<UserSpread> list = cache.findAllBySymbol(symbol);
        if ((list == null) || (list.isEmpty())) {
          JOptionPane.showMessageDialog(UserSpreadQWView.this, "Could not find UDS data for  "
              + UserSpreadUtils.getSymbolDisplayString(symbol)
              + "  \nUnable to "
              + EDIT_UDS_NOTE, EDIT_UDS_NOTE, JOptionPane.WARNING_MESSAGE);
          return;
        }
        String currentNote = list.get(0).getUserNote();
        SimpleTextEditDialog dialog = new SimpleTextEditDialog(UserSpreadQWView.this, "UDS", "Optional UDS Name/Note",
            currentNote);
        String editedNote = dialog.doEdit(false);
        if (dialog.okPressed()) {
          if (editedNote == null) {
            editedNote = "";
          }
          for (UserSpread spread : list) {
            spread.setUserNote(editedNote);
            parentView.notifyUserNoteUpdated(spread.getClientRefID(), spread.getUserNote(), false);
          }
          cache.triggerSave();
          // The row's SymbolData and the new note are passed on after the cache save.
          UserSpreadUtils.notifyUDSNoteChanged(symbolData, editedNote);
        }
      }
    }

    /**
     * Copies the display string from SymbolData when the row has loaded data; otherwise it parses
     * the raw row symbol through SymbologyInfo. An empty result copies nothing.
     */
    private void handleCopySymbol() {
      if (getSelectedRowCount() == 1) {
        String symbol = null;
        SymbolData sd = getSelectedRowSymbolData();
        if (sd == null) {
          symbol = getSelectedRowSymbol();
          if (symbol != null) {
            SymbologyInfo info = new SymbologyInfo(symbol);
            symbol = info.getSymbologySymbolString();
          }
        } else {
          symbol = sd.getDisplaySymbolString(false);
        }
        if ((symbol == null) || (symbol.isEmpty())) {
          return;
        }
        UserSpreadView.postToClipboard(symbol, this);

      }
    }

    private UserSpread getSelectedRowUserSpreadFromCache() {
      UserSpread spread = null;
      UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
      String symbol = getSelectedRowSaveSymbol();
      spread = cache.findBySymbol(symbol);
      return spread;
    }

    /**
     * Returns at the first selected row found in the cache; an empty selection gives false.
     */
    private boolean hasAnySelectedRowValidSpreadsInCache() {
      UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
      List<String> symbols = getSelectedRowsSaveSymbols();
      for (String symbol : symbols) {
        UserSpread spread = cache.findBySymbol(symbol);
        if (spread != null) {
          return true;
        }
      }
      return false;
    }

    /**
     * Listener class to handle request for quote action
     */
    private class RequestForQuoteAction extends AbstractAction {

      public RequestForQuoteAction() {
        putValue(AbstractAction.NAME, REQUEST_FOR_QUOTE);
      }

      public void actionPerformed(ActionEvent e) {
        RequestForQuoteUtils.handleRequestForQuote(UserSpreadQWBasic.this, getSelectedRowSymbolData());
      }
    }

    /**
     * Listener class to handle create new action
     */
    private class CreateNewSpreadAction extends AbstractAction {

      public CreateNewSpreadAction() {
        putValue(AbstractAction.NAME, CREATE_NEW_UDS);
      }

      public void actionPerformed(ActionEvent e) {
        handleCreateNewSpread();
      }
    }

    /**
     * Listener class to handle recreate action
     */
    private class RecreateSpreadAction extends AbstractAction {

      public RecreateSpreadAction() {
        putValue(AbstractAction.NAME, RECREATE_NEW_UDS);
      }

      public void actionPerformed(ActionEvent e) {
        handleRecreateNewSpread();
      }
    }

    /**
     * Listener class to handle add external action
     */
    private class AddExternalSpreadAction extends AbstractAction {

      public AddExternalSpreadAction() {
        putValue(AbstractAction.NAME, ADD_EXTERNAL_UDS);
      }

      public void actionPerformed(ActionEvent e) {
        handleAddExternalSpread();
      }
    }

    /**
     * Listener class to handle create covered UDS action
     */
    private class CreateCoveredSpreadAction extends AbstractAction {

      public CreateCoveredSpreadAction() {
        putValue(AbstractAction.NAME, CREATE_COVERED_UDS);
      }

      public void actionPerformed(ActionEvent e) {
        handleCreateCoveredSpread();
      }
    }

    /**
     * Listener class to handle edit UDS note action
     */
    private class EditUDSNoteAction extends AbstractAction {

      public EditUDSNoteAction() {
        putValue(AbstractAction.NAME, EDIT_UDS_NOTE);
      }

      public void actionPerformed(ActionEvent e) {
        handleEditUDSNote();
      }
    }

    /**
     * Listener class to handle copy symbol action
     */
    private class CopySymbolAction extends AbstractAction {

      public CopySymbolAction() {
        putValue(AbstractAction.NAME, COPY_SYMBOL);
      }

      public void actionPerformed(ActionEvent e) {
        handleCopySymbol();
      }
    }

    /**
     * Marks the symbol cell of expired rows with a two-pixel vertical bar at its left edge: amber
     * when a cached spread still exists for the row, and red with greyed text when none does.
     */
    public class UDSSymbolQuoteTableCellRenderer extends SymbolQuoteTableCellRenderer {

      Color fgColorExpiredWarn = null;
      Color fgColorExpiredBad = null;
      Color fgTextColorExpiredBad = null;
      boolean doExpiredWarn = false;
      boolean doExpiredBad = false;
      int x1;
      int y1;
      int w;
      int h;

      /**
       * Colours are computed once, on first use; a null fgColorExpiredWarn marks the
       * not-yet-initialized state.
       */
      private void checkInitColors() {
        if (fgColorExpiredWarn == null) {
          Color fgColor = LAFSettings.getColorScheme().getForegroundColor();
          int lum = ColoredButtonUtil.getLuminence2(fgColor);
          if (lum > 127) {
            fgTextColorExpiredBad = LAFTheme.blendColor(fgColor, Color.GRAY, 0.3, 0.7);
          } else {
            fgTextColorExpiredBad = LAFTheme.blendColor(fgColor, Color.GRAY, 0.3, 0.7);
          }

          fgColorExpiredWarn = new Color(255, 200, 0);
          fgColorExpiredBad = new Color(220, 0, 0);

        }
      }

      @Override
      public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Cells 8 pixels or less in width or height get no bar. For y1 = 0 and h = 20, lines run
        // from y 2 to y 17 at x1 and x1 + 1.
        if ((doExpiredWarn || doExpiredBad) && (w > 8) && (h > 8)) {
          if (doExpiredWarn) {
            g.setColor(fgColorExpiredWarn);
          } else {
            g.setColor(fgColorExpiredBad);
          }
          int ya = y1 + 2;
          int yb = y1 + h - 3;
          g.drawLine(x1, ya, x1, yb);
          g.drawLine(x1 + 1, ya, x1 + 1, yb);
        }
      }

      /**
       * Stores the cell bounds so paintComponent can place the bar.
       */
      @Override
      protected void paintBackground(Graphics g, Color bgColor, int x1, int y1, int w, int h) {
        super.paintBackground(g, bgColor, x1, y1, w, h);
        this.x1 = x1;
        this.y1 = y1;
        this.w = w;
        this.h = h;
      }

      /*
       * Offsets left-aligned strings in the UDS QW Symbol Column by two pixels.
       */
      @Override
      protected int getAlignmentXPos(AlignmentHint alignment,
                                     Graphics2D g2d,
                                     FontMetrics fontMetrics,
                                     int cellValueSize,
                                     int wholeNumberWidth,
                                     boolean includeInsets) {
        // A left-aligned value whose base position is 4 is drawn at 6; other alignments are
        // unchanged.
        int xPos = super.getAlignmentXPos(alignment, g2d, fontMetrics, cellValueSize, wholeNumberWidth, includeInsets);
        if ((alignment != null) && (alignment == AlignmentHint.LEFT)) {
          xPos += 2;
        }
        return xPos;
      }

      /**
       * The flags are reset on every call because the renderer is shared across rows. When expired
       * painting applies, the row's save symbol is looked up in the cache, and a missing spread
       * also swaps the text colour to the greyed tone.
       */
      @Override
      protected void initPaintVariables() {
        super.initPaintVariables();
        checkInitColors();
        doExpiredWarn = false;
        doExpiredBad = false;
        boolean expiredPaint = shouldDoExpiredPaint();
        if (expiredPaint) {
          String symbol = getRowSaveSymbol(row);
          UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
          UserSpread spread = cache.findBySymbol(symbol);
          if (spread != null) {
            doExpiredWarn = true;
          } else {
            doExpiredBad = true;
            tmpFgColor = fgTextColorExpiredBad;
          }
        }
      }

    }

  } // end private class

}
