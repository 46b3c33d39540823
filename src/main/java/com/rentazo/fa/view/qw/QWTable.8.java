package com.rentazo.fa.view.qw;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.TableImport;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.mlshtml.MLSHtmlParentFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSViewUtil;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.Util;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;

/**
 *    Table view for the Quote Window, built around a KeyedTable.
 */
public class QWTable extends View implements ListSelectionListener,
 TableColumnModelListener,
 LinkedComponent,
 GlobalGroupResultListener,
 ClipboardOwner,
 CustomerFieldSymbolListChangedListener,
 SymbolListListener,
 FormattingHintable {

 private static final String CREATE_MLS = stringBundle.getString("QW_CreateMLS");
 private static final String CREATE_US_BASIS_SPREAD = stringBundle.getString("QW_Create_USBasisSpread");
 private static final String CREATE_US_BASIS_FLY_SPREAD = stringBundle.getString("QW_Create_USBasisFlySpread");

 private final QWKeyedTable ktable;
 private final QuoteTableModel model;


 /**
  * Column index in x, row index in y.
  */
 Point navPoint = new Point();
 boolean navPointMoved = false;

 private NPopupMenu tablePopupMenu;

 /* table popup menu items */
 private FieldFormatMenu formattingMI; //formatting menu
 private JMenu editPanesMenu;
 private JMenuItem addPaneMI, removePaneMI;
 private boolean addPaneEnabled = true, removePaneEnabled = true;
 protected ViewMenu viewMenu;
 //actions
 private Action prefsAction, symbolListManagerAction, fieldsAction;
 private Action insertRowAction, deleteRowAction;
 private Action insertTitleRowAction, editTitleRowAction, insertTotalsRowAction, editTotalsRowAction;
 private Action insertLMEContractAction;//add LME contract to column, LME only
 private Action openBMAction;
 private Action cutRowsAction, copyRowsAction, pasteRowsAction, sendToBasketsAction;
 private Action requestForQuoteAction;
  //spreads
 private Action createUserSpreadAction, createCoveredUserSpreadAction;
 private QWSortTableColumnModel columnModel;
 private MouseEvent lastMouseEvent;
 private QWView parentQWView = null;
 private boolean isEditLocked = false;

 private class CreateMLSAction extends AbstractAction {
  public CreateMLSAction() {
   putValue(NAME, CREATE_MLS);
  }

  public void actionPerformed(ActionEvent e) {
   // With feature 175 the whole selection goes to the MLS setup view. Without it, only the lead
   // selected row is shown in a dialog.
   if (UserData.getMasterUser().isFeatureEnabled(175)) {
    boolean hasOptionSymbols = false;
    int[] selRows = ktable.getSelectedRows();
    List<String> selSymbols = new ArrayList<String>();
    for (int i = 0; i < selRows.length; i++) {
     SymbolData symData = getRowSymbolData(selRows[i]);
     if (symData != null) {
      // Futures and treasury rows keep the full subscribed string. Future and index options are
      // added without center, country and type codes. Every other row is skipped. hasOptionSymbols
      // becomes true if any option row is seen.
      if (SymbolDataUtil.isFuturesRelated(symData) || SymbolDataUtil.isUSTreasuriesRelated(symData)) {
       selSymbols.add(symData.getRentazoTrueSymbologyInfo().getSubscribedString());
      } else {
       if (symData.isFutureOption() || symData.isIndexOption()) {
        hasOptionSymbols = true;
        SymbologyInfo info = symData.getRentazoTrueSymbologyInfo();
//remove any unecessary parts like center code, etc from symbol
        info.setCenterCode("");
        info.setCountryCode("");
        info.setSymbolType("");
        String symbol = info.getSubscribedString();
        selSymbols.add(symbol);
       }
      }
     }
    }
    MLSViewUtil.launchCreateMLSSetupView(parentQWView, selSymbols, hasOptionSymbols);
   } else {
    SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
    MLSEditPanel.showAsDialog(symData);
   }
  }
 }

 private class CreateUSBasisSpreadAction extends AbstractAction {
  public CreateUSBasisSpreadAction() {
   putValue(NAME, CREATE_US_BASIS_SPREAD);
  }

  public void actionPerformed(ActionEvent e) {
   if (UserData.getMasterUser().isFeatureEnabled(175)) {
    int[] selRows = ktable.getSelectedRows();
    List<String> selSymbols = new ArrayList<String>();
    for (int i = 0; i < selRows.length; i++) {
     SymbolData symData = getRowSymbolData(selRows[i]);
     if (symData != null) {
      // Only treasury rows are passed on; other selected rows are silently dropped, and the frame
      // still opens when none qualify.
      if (SymbolDataUtil.isUSTreasuriesRelated(symData)) {
       selSymbols.add(symData.getRentazoTrueSymbologyInfo().getSubscribedString());
      }
     }
    }
    MLSHtmlParentFrame createMLSFrame = MLSHtmlParentFrame.getInstance(parentQWView, selSymbols, "US Basis", MLSTemplateGroup.getJPMFuturesInstance());
    createMLSFrame.setVisible(true);
   } else {
    SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
    MLSEditPanel.showAsDialog(symData, "US Basis");
   }
  }
 }

/*edit US Basis Fly declared here so the same class can be used for both users with new
  settings table and old - no MLS table*/
 private class CreateUSBasisFlySpreadAction extends AbstractAction {

  public CreateUSBasisFlySpreadAction() {
   putValue(NAME, CREATE_US_BASIS_FLY_SPREAD);
  }

  public void actionPerformed(ActionEvent e) {
   if (UserData.getMasterUser().isFeatureEnabled(175)) {
    int[] selRows = ktable.getSelectedRows();
    List<String> selSymbols = new ArrayList<String>();
    for (int i = 0; i < selRows.length; i++) {
     SymbolData symData = getRowSymbolData(selRows[i]);
     if (symData != null) {
      if (SymbolDataUtil.isUSTreasuriesRelated(symData)) {
       selSymbols.add(symData.getRentazoTrueSymbologyInfo().getSubscribedString());
      }
     }
    }
    MLSHtmlParentFrame createMLSFrame = MLSHtmlParentFrame.getInstance(parentQWView, selSymbols, "US Basis Fly", MLSTemplateGroup.getJPMFuturesInstance());
    createMLSFrame.setVisible(true);
   } else {
    SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
    MLSEditPanel.showAsDialog(symData, "US Basis Fly");
   }
  }
 }


 private class CutRowsAction extends AbstractAction {
  public CutRowsAction() {
   putValue(NAME, "Cut Rows");
  }

  public void actionPerformed(ActionEvent e) {
   cutRowsAction();
  }
 }


 private class CopyRowsAction extends AbstractAction {
  public CopyRowsAction() {
   putValue(NAME, "Copy Rows");
  }

  public void actionPerformed(ActionEvent e) {
   copyRowsAction();
  }
 }


 private class PasteRowsAction extends AbstractAction {
  public PasteRowsAction() {
   putValue(NAME, "Paste Rows");
  }

  public void actionPerformed(ActionEvent e) {
   pasteRowsAction();

  }
 }

 private class SendToBasketsAction extends AbstractAction {
  public SendToBasketsAction() {
   putValue(NAME, "Send to Basket");
  }

  public void actionPerformed(ActionEvent e) {
   sendToBasketsAction();
  }
 }

 private class SortChangedListener extends EREventListener {
  public SortChangedListener(Object target) {
   super(target);
  }

  public void doEvent(EventObject event) {
   // Sort events are ignored until a column model has been set.
   if (columnModel != null) {
    int sortIndex = columnModel.getSortColumnIndex();
    boolean isAscending = columnModel.getAscending();
    // Editing is cancelled before sorting so an open editor does not stay on a row that has moved.
    cancelCellEditing();
    model.sort(sortIndex, isAscending);
   }
  }
 }

 private class BackgroundPopupMenuListener extends MouseAdapter {
  private boolean checkCycleEvent(final MouseEvent me) {
   boolean wasCycled = false;
   // Only a plain left-button press can cycle. Double click cycles when single-click cycling is
   // off, single click when it is on. Any other click count never cycles.
   if (!me.isPopupTrigger() && me.getButton() == MouseEvent.BUTTON1 &&
    me.getID() == MouseEvent.MOUSE_PRESSED) {
    int clickCount = me.getClickCount();
    if (clickCount == 2) {
     if (!UserData.isEnableSingleClickCycling()) {
      wasCycled = true;
      doCycle(me);
     }
    } else if (clickCount == 1) {
     if (UserData.isEnableSingleClickCycling()) {
      wasCycled = true;
      doCycle(me);
     }
    }
   }
   return wasCycled;
  }


  private void checkSelectRow(final MouseEvent me) {
   final Object src = me.getSource();
   if (src instanceof JTable) {
    JTable table = (JTable) src;
    int mode = table.getSelectionModel().getSelectionMode();
    // A popup click first selects the row under the pointer. In multi-select mode an existing
    // selection containing that row is kept, so menu actions apply to the whole selection. Shift
    // or Ctrl clicks leave the selection alone. Clicks below the last row (-1) change nothing.
    if (mode == ListSelectionModel.SINGLE_SELECTION) {
     int row = table.rowAtPoint(me.getPoint());

     if (row >= 0) {
      table.setRowSelectionInterval(row, row);
     }
    } else {
     if (!me.isShiftDown() && !me.isControlDown()) {
      int row = table.rowAtPoint(me.getPoint());
      if (row >= 0) {
       boolean inSelection = false;
       int[] rows = table.getSelectedRows();
       for (int row1 : rows) {
        if (row == row1) inSelection = true;
       }
       if (!inSelection)
        table.setRowSelectionInterval(row, row);
      }
     }
    }
   }
  }

  private void doClickTradeTrigger(MouseEvent me) {
   int row = ktable.rowAtPoint(me.getPoint());
   SymbolData symbolData = model.getSymbolAt(row);
   if (symbolData == null) {
    return;
   }

   if (!ClickTradingUtil.isClickTradingMouseEvent(me)) {
    return;
   }
   OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
   int clickCount = me.getClickCount();
   final boolean clickCountEnabled = (clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(oeDefaults))
    || (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(oeDefaults));
   if (!clickCountEnabled) {
    return;
   }

   ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, oeDefaults);
   wrapper.setProductType(symbolData);
   wrapper.setLeftRightClick(me);
   //Get the orderEntryType descriptor.
   String viewType = wrapper.getTicketType();
   // An empty ticket type means this click count has no trade action. MLS still goes ahead without
   // one.
   if ((viewType == null || viewType.length() == 0) && !wrapper.isMLS()) { //indicates that it is not a valid click trade action for this click count
    return;
   }


   // Reached only after isClickTradeColumn returned true for this event, so columnIndex is not -1
   // here.
   int columnIndex = ktable.columnAtPoint(me.getPoint());
   String columnName = (String) ktable.getColumnModel().getColumn(columnIndex).getHeaderValue();
   //Check if the current view is OC View and not a Linked Window.

   if (getParentILFrame() instanceof OCFrame) { //locally launching ticket
    OCView ocView = getOCView(ktable);
    boolean isComboStyle = false;
    if (ocView != null) {
     isComboStyle = ocView.getGeneralOptionPreferences().isComboStyle();
    }
    if (isComboStyle && symbolData.isOption()) {
     if (wrapper.isTicketEnabledForColumn(columnName)) {
      if (wrapper.isUseAttachedTicket()) {
       String customTicketKey = wrapper.getCustomTicketKey();
       int sideType = wrapper.getSideForColumn(columnName);
       boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
       boolean openPaused = wrapper.isOpenPaused();
       boolean cursorOverBuySell = wrapper.isCursorOverBuySell();
      ocView.updateOptionTicketFromClickTrading(oeDefaults, symbolData, columnName, viewType, sideType, alsoLoad,customTicketKey, openPaused, cursorOverBuySell);
      } else { //windowed ticket
       // Cycle events are suspended only while the windowed ticket is launched, then turned back
       // on.
       CycleEventManager.turnOff();
       ClickTradingUtil.performClickTrade(new ClickTradingData(getParentILFrame(), me, symbolData, oeDefaults, columnName));
       CycleEventManager.turnOn();
      }
     }
    } else {
     ClickTradingUtil.performClickTrade(new ClickTradingData(getParentILFrame(), me, symbolData, oeDefaults, columnName));
    }
   } else { //a linked window so launch remote ticket and set the linked window as the parent.
    ClickTradingUtil.performClickTrade( new ClickTradingData(View.getParentILFrame(QWTable.this.getParentView()), me, symbolData, oeDefaults, columnName));
   }

  }

  private boolean isClickTradeColumn(final MouseEvent me) {
   boolean clickTradingColumn = false;
   OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
   if ((ClickTradingUtil.isClickTradingEnabled(oeDefaults))) {
    //find the column the mouse is over.
    int columnIndex = ktable.columnAtPoint(me.getPoint());
    if (columnIndex == -1) {
     return false;
    }
    String columnName = (String) ktable.getColumnModel().getColumn(columnIndex).getHeaderValue();
    clickTradingColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
   }
   return clickTradingColumn;
  }


  public void mouseClicked(MouseEvent me) {
   if (me.isAltDown()) {
   // nothing to do here
   } else {
    boolean clickTrading = isClickTradeColumn(me);
    checkCycleEvent(me);
    if (!clickTrading) {
     showPopup(me);
    }
   }
  }

  public void mousePressed(MouseEvent me) {
   // Alt-press records the cell under the pointer, with x as the column and y as the row. Either
   // may be -1 outside the table. navPointMoved is true only if the cell differs from the last
   // Alt-press.
   if (me.isAltDown()) {
    Point point=me.getPoint();
    int row = ktable.rowAtPoint(point);
    int col = ktable.columnAtPoint(point);
    navPointMoved = false;
    if (navPoint.x != col) {
     navPoint.x = col;
     navPointMoved = true;
    }
    if (navPoint.y != row) {
     navPoint.y = row;
     navPointMoved = true;
    }

    doMouseEvent(me);
   } else {
    // Swing raises the popup trigger on press on some platforms and on release on others, so
    // press, release and click all try showPopup. Only a press on a click-trading column starts a
    // trade.
    boolean clickTrading = isClickTradeColumn(me);
    checkCycleEvent(me);
    if (!clickTrading) {
       showPopup(me);
      }
      else{
        doClickTradeTrigger(me);
      }
   }
  }


  public void mouseReleased(MouseEvent me) {
   if (me.isAltDown()) {
   // nothing to do
   } else {
    boolean clickTrading = isClickTradeColumn(me);
    checkCycleEvent(me);
    if (!clickTrading) {
     showPopup(me);
    }
   }
  }

  private void showPopup(MouseEvent me) {
   if (me.isPopupTrigger() && tablePopupMenu != null) {
    checkSelectRow(me);
    updatePopupMenuItemsState();
    // Saved before the menu is shown so menu actions can refer to the click that opened it.
    lastMouseEvent = me;
    showInsertNextMenu();
    tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
   }
  }


 }



 private void updatePopupMenuItemsState() {
  boolean isUserEditable = isSymbolEditable();
  boolean isLocked = isEditLocked;
  if (openBMAction != null) {
   SymbolData sd = getSelectedRowSymbolData();
   // Enabled only when exactly one row is selected and it is an LME base metal.
   openBMAction.setEnabled(sd != null && LMEMetalsUtil.isLMEBaseMetals(sd) && ktable.getSelectedRowCount() == 1);
  }
  if (prefsAction != null) {
   prefsAction.setEnabled(!isLocked);
  }
  if (symbolListManagerAction != null) {
   symbolListManagerAction.setEnabled(parentQWView != null && !isLocked);
  }
  if (fieldsAction != null) {
   fieldsAction.setEnabled(!isLocked);
  }

  if (formattingMI != null) {
   formattingMI.setEnabled(!isLocked);
  }
  if (editPanesMenu != null) {
   editPanesMenu.setEnabled(!isLocked);
  }
  if (addPaneMI != null) {
   addPaneMI.setEnabled(addPaneEnabled && isUserEditable && !isLocked);
  }
  if (removePaneMI != null) {
   removePaneMI.setEnabled(removePaneEnabled && isUserEditable && !isLocked);
  }
  if (viewMenu != null) {
   viewMenu.setEnabled(!isLocked);
  }
  if (requestForQuoteAction != null) {
   boolean supported = false;
   SymbolData sd = getSelectedRowSymbolData();
   if (sd != null && sd.isSymbolValid()) {
    supported = UserSpreadUtils.isUserDefinedSpreadsExchange(sd.getExchangeInt());
   }
   requestForQuoteAction.setEnabled(supported);
  }
  if (createUserSpreadAction != null) {
   boolean udsSupported = false;
   boolean coveredSpreadSupported = false;
   SymbolData sd = getSelectedRowSymbolData();
   if (sd != null && sd.isSymbolValid()) {
    udsSupported = UserSpreadUtils.isUserDefinedSpreadsExchange(sd.getExchangeInt());
    if (udsSupported) {
     // A covered spread needs user-defined spread support plus either a non-index option or a
     // supported spread type.
     boolean supportedOption = sd.isAnyOption() && !sd.isIndexOption();
     boolean supportedSpread = UserSpreadUtils.isSupportedSpreadType(sd);
     coveredSpreadSupported = supportedOption || supportedSpread;
    }
   }
   // createCoveredUserSpreadAction is used without a null check, so it is expected to be set
   // whenever createUserSpreadAction is.
   createUserSpreadAction.setEnabled(udsSupported);
   createCoveredUserSpreadAction.setEnabled(udsSupported && coveredSpreadSupported);
  }
  // all menu items under here are only enabled for user maintainable tables
  if (insertTitleRowAction != null) {
   insertTitleRowAction.setEnabled(isUserEditable && !isLocked);
  }
  if (editTitleRowAction != null) {
   editTitleRowAction.setEnabled(isUserEditable && !isLocked);
  }
  if (insertTotalsRowAction != null) {
   insertTotalsRowAction.setEnabled(isUserEditable && !isLocked);
  }
  if (editTotalsRowAction != null) {
   editTotalsRowAction.setEnabled(isUserEditable && !isLocked);
  }
  if (insertRowAction != null) {
   insertRowAction.setEnabled(isUserEditable && !isLocked);
  }
  if (deleteRowAction != null) {
   deleteRowAction.setEnabled(isUserEditable && !isLocked);
  }
  if (cutRowsAction != null) {
   cutRowsAction.setEnabled(isUserEditable && !isLocked);
  }
  if (pasteRowsAction != null) {
   pasteRowsAction.setEnabled(isUserEditable && !isLocked);
  }
  if (insertLMEContractAction != null) {//needs to be checked for group too
   GroupList group = getCurrentGroupList();
   // When a group list is present, its editability decides, not the table's.
   if (group != null) {
    insertLMEContractAction.setEnabled(group.isSymbolEditable() && !isLocked);  //if group of LME metals is editable or not
   } else {
    insertLMEContractAction.setEnabled(isUserEditable && !isLocked);
   }
  }
 }

 private class ImportTableListener implements ActionListener{
  public void actionPerformed(ActionEvent event) {
   try {
    TableImport ti = new TableImport(QWTable.this);
    if (ti.getDialogResult() == JOptionPane.OK_OPTION) {
     if (ti.getSymbolList() != null && !ti.getSymbolList().isEmpty()) {
      int col = ktable.getSelectedColumn();
      int row = ktable.getSelectedRow();
      // Ends any open cell edit before the rows are replaced, so the editor does not stay open on
      // a row whose symbol is about to change.
      if (col >= 0 && row >= 0) {
       TableCellEditor cellEditor = ktable.getCellEditor(row, col);
       if (cellEditor != null) {
        try {
         cellEditor.stopCellEditing();
        } catch (NullPointerException ex) {
              // swallowed
        }
       }
      }
      List<String> importList = ti.getSymbolList();

      int numOfSymbols = importList.size();
      int numOfRows = model.getNumOfRows();
      // The import is capped at QuoteTableModel.getMaxNumRows() and the table only grows, never
      // shrinks. With 10 rows and 25 symbols (under the cap) it grows to 25. With 10 rows and 4
      // symbols, rows 4 to 9 get "" and keep a slot only if Util.isValidSymbolString accepts it.
      // Symbols past the cap are dropped.
      if (numOfSymbols > QuoteTableModel.getMaxNumRows()) {
       numOfSymbols = QuoteTableModel.getMaxNumRows();
      }
      if (numOfRows < numOfSymbols) {
       setNumOfRows(numOfSymbols);
       numOfRows = numOfSymbols;
      }

      List<String> symbols = new ArrayList<String>(numOfRows);
      for (int i = 0; i < numOfRows; i++) {
       String symbolString;
       if (i < importList.size()) {
        String str = importList.get(i);
        // Plain entries are normalised to their subscribed form through SymbologyInfo; "::"
        // entries are passed through untouched.
        if (!str.startsWith("::")) {
         SymbologyInfo symbologyInfo = new SymbologyInfo(importList.get(i));

         symbolString = symbologyInfo.getSubscribedString();
        } else {
         symbolString = str;
        }
       } else {
        symbolString = "";
       }
       // Entries starting with "::" skip symbol validation and are kept verbatim. Any other string
       // that fails validation is left out, so later symbols move up a row.
       if (symbolString!=null && (Util.isValidSymbolString(symbolString) || symbolString.startsWith("::"))) {
     symbols.add(symbolString);
       }
      }
      // The model is reset before saveSymbolsInGroup so the group stores the imported list, not
      // the old rows.
      model.resetSymbolsAndSave(symbols);
      saveSymbolsInGroup();
     }
    }
   } catch (Exception ee) {
    ee.printStackTrace();
   }
  }
 }
}
