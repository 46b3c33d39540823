package com.rentazo.fa.view.qw;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.symbolList.SymbolListSource;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.event.ColorPackSettingsEvent;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.qw.EditPaneEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingUtil;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.symbolList.SymbolListEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.basket.BlackBoxEvent;
import com.rentazo.fa.event.qw.ChangeOneFieldEvent;
import com.rentazo.fa.event.qw.ChangeSymbolEvent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oc.OCTable;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DropTarget;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.LMECalendarPlusBarDialog;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.event.MouseMotionListener;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.symbolList.SymbolListFactory;
import com.rentazo.fa.view.SortTableColumnModel;
import java.awt.datatransfer.Transferable;
import java.util.Vector;
import javax.swing.table.TableColumnModel;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Arrays;
import java.util.Map;
import javax.swing.table.TableCellRenderer;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.basemetals.BaseMetalsHtmlFrame;
import com.rentazo.fa.view.basemetals.BaseMetalsUtil;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.rfq.RequestForQuoteUtils;
import com.rentazo.fa.view.qw.cell.RightJustifiedStringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SectionTitleTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TotalsRowTableCellRenderer;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.table.TableModel;
import com.rentazo.fa.view.TableImport;
import com.rentazo.fa.view.mlshtml.MLSHtmlParentFrame;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSViewUtil;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesData;
import com.rentazo.fa.view.filter.FilterTable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.transfer.NSymbolTransferable;
import com.rentazo.fa.view.transfer.NSymbolTransferableData;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import javax.swing.TransferHandler;

public class QWTable extends View implements ListSelectionListener, TableColumnModelListener, LinkedComponent,
        GlobalGroupResultListener, ClipboardOwner, CustomerFieldSymbolListChangedListener, SymbolListListener,
        FormattingHintable
{

    /**
     * Popup action that inserts the single following futures contract below the selected row; it
     * passes a count of 1, so insertContracts_actionPerformed never opens its count dialog for
     * this item.
     */
    private class InsertNextContractAction extends AbstractAction
    {
        public InsertNextContractAction()
        {
            // The menu text comes from the resource bundle; the same action also serves the "Next
            // 1" item of the insert-contracts submenu.
            putValue("Name", INSERT_NEXT_CONTRACT);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // A count of 1 requests two contracts, since the subscription listener drops the
            // starting contract itself.
            insertContracts_actionPerformed(1);
        }
    }

    /**
     * Popup action that replaces each selected future row with its next contract in place, rather
     * than inserting a new row.
     */
    private class RollToNextContractAction extends AbstractAction
    {
        public RollToNextContractAction()
        {
            putValue("Name", ROLL_TO_NEXT_CONTRACT);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Only starts one subscription per selected row; the rows change later, in an
            // event-thread task queued by FutureContractListener, so they are never updated before
            // this method returns.
            rollToNextContract_actionPerformed();
            StringOut.println(ROLL_TO_NEXT_CONTRACT + "...");
        }
    }

    /**
     * Shared by the "Next 2" to "Next 12" items and the "Other" item of the insert-contracts
     * submenu; the count comes from the menu text, which Swing reports as the action command when
     * none is set.
     */
    private class InsertContractsAction extends AbstractAction {
        public InsertContractsAction() {
            putValue(AbstractAction.NAME, INSERT_NEXT_CONTRACTS);
        }

        public void actionPerformed(ActionEvent ev) {
        	// A count of 0 tells insertContracts_actionPerformed to ask the user how many
        	// contracts to insert.
        	int count = getCount(ev.getActionCommand());
        	insertContracts_actionPerformed(count);
        }
        
        /**
         * Parses the number after the five characters of "Next ". For "Next 7" the substring from
         * index 5 is "7", giving 7; for "Other" there is no "Next " and the result stays 0.
         */
        private int getCount(String command){
        	int retval = 0;
			if (command.contains("Next ")){
				int len = command.length();
				// Relies on "Next " sitting at the start of the command, which holds for the item
				// texts built in addRestOfMenuItems.
				String str = command.substring(5, len);
				try{
					retval = Integer.parseInt(str);
				}
				catch(NumberFormatException nfe){
					;
				}
			}
			// An unparsable suffix also yields 0, which leads to the count dialog rather than an
			// error.
			return retval;
        }
    }
    
//-- the class to handle Request For Quote
    private class RequestForQuoteAction extends AbstractAction {
        /**
         * Handles a Request For Quote from the row popup; its enabled state is set in
         * updatePopupMenuItemsState from the exchange of the selected symbol.
         */
        public RequestForQuoteAction() {
            putValue(AbstractAction.NAME, "Request For Quote");
        }

        public void actionPerformed(ActionEvent e) {
        	// The selected symbol may be null when no row is selected; the dialog parent is the
        	// table's window or, failing that, the parent view's container.
        	RequestForQuoteUtils.handleRequestForQuote(getDialogParent(), getSelectedRowSymbolData());
        }
    }
    
    /**
     * Sends the selected row's symbol to the user spread builder; enabled only when the symbol's
     * exchange supports user defined spreads.
     */
    private class CreateUserDefinedSpreadAction extends AbstractAction
    {
        public CreateUserDefinedSpreadAction()
        {
            putValue(AbstractAction.NAME, "Create User Defined Strategy");
        }

        public void actionPerformed(ActionEvent e)
        {
            // The first selected row decides; with no selection or an empty row there is nothing
            // to send and the action does nothing.
            SymbolData sd = getSelectedRowSymbolData();
            if(sd != null)
            {
                UserSpreadUtils.sendToUserSpreadBuilder(QWTable.this, sd);
            }
        }
    }


    /**
     * Sends the selected symbol to the spread builder as a covered strategy; enabled only for
     * non-index options or supported spread types on a supporting exchange.
     */
    private class CreateCoveredUserDefinedSpreadAction extends AbstractAction
    {
        public CreateCoveredUserDefinedSpreadAction()
        {
            putValue(AbstractAction.NAME, "Create Covered User Strategy");
        }

        public void actionPerformed(ActionEvent e)
        {
            SymbolData sd = getSelectedRowSymbolData();
            if(sd != null)
            {
                UserSpreadUtils.sendCoverToUserSpreadBuilder(QWTable.this, sd);        
            }
        }
    }
    
    /**
     * Opens the spread matrix for the selected row; showInsertNextMenu shows this item only when
     * that row holds a future.
     */
    private class OpenSpreadMatrixAction extends AbstractAction
    {
        public OpenSpreadMatrixAction()
        {
            putValue(AbstractAction.NAME, OPEN_SPREAD_MATRIX);
        }

        public void actionPerformed(ActionEvent e)
        {
			// With no selection getRowSymbolData returns null, which is passed on unchanged.
			SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
			WindowManager.getInstance().launchSpreadMatrix(symData);    		
        }
    }

    /**
     * Opens the base metals frame for the selected row; enabled only for a single selected LME
     * base metals symbol.
     */
    private class OpenBMAction extends AbstractAction
    {
        public OpenBMAction()
        {
            putValue(AbstractAction.NAME, OPEN_BM);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Stops before creating any frame when the base metals setup is not valid.
            if(!BaseMetalsUtil.isValidBaseMetalsSetup()){
            	return ;
            }
            
            // The symbol is read now on the event thread, so a selection change before the
            // deferred task runs does not change which symbol is loaded.
            SymbolData sd = getSelectedRowSymbolData();
            // Frame creation and display run in a later event-thread task, after the popup's
            // action handling has finished.
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                        	try
                            {
                                BaseMetalsHtmlFrame frame;
                                // With default docking the frame starts in the always-floating
                                // docking state; otherwise the frame's own default applies.
                                if (ILFrame.isDefaultDocking()){
                                    Set<DockingState> initialDockingState = Collections.unmodifiableSet(EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING));
                                	frame = new BaseMetalsHtmlFrame(initialDockingState);
                                }
                                else{
                                	frame = new BaseMetalsHtmlFrame();
                                }
                                
                            	frame.handleLoadWithSymbol(sd);
                                frame.setVisible(true);

                                // Centres the new frame relative to the owning quote view.
                                ViewUtil.centerOnScreen(parentQWView, frame.getFrame());
                            }
                            catch (Exception ex)
                            {
                                // Failures while building the frame are only logged, so the popup
                                // action never throws to Swing.
                                StringOut.printException(ex);
                            }
                        }
                    }
                );
            }
    }

    /**
     * Re-sorts the model when the sort state of the column model changes.
     */
    private class SortChangedListener extends EREventListener
    {
        public SortChangedListener(Object target)
        {
            super(target);
        }

        /**
         * Registered in the constructor under the column model's string form, so only sort changes
         * of this table's own column model reach it.
         */
        @Override
        public void doEvent(EventObject event)
        {
            if (columnModel != null)
            {
                int sortIndex = columnModel.getSortColumnIndex();
                boolean isAscending = columnModel.getAscending();
                // Editing is cancelled before sorting so an open editor is not left on a row index
                // whose symbol the sort moves elsewhere.
                cancelCellEditing();
                model.sort(sortIndex, isAscending);
            }
        }
    }

 /**
  * Mouse listener on the keyed table that decides, per press, click or release, between click
  * trading, popup display, linked-window cycling and the Alt-press navigation tool tip.
  */
 private class BackgroundPopupMenuListener extends MouseAdapter {
  /**
   * Cycles on a left-button press that is not a popup trigger: a double click cycles when
   * single-click cycling is off, a single click when it is on; clicked and released events never
   * qualify because their ID is not MOUSE_PRESSED.
   */
  private boolean checkCycleEvent(final MouseEvent me) {
   boolean wasCycled = false;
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


  /**
   * Makes the row under a popup click part of the selection before the menu opens, so the menu
   * acts on the clicked row.
   */
  private void checkSelectRow(final MouseEvent me) {
   final Object src = me.getSource();
   if (src instanceof JTable) {
    JTable table = (JTable) src;
    int mode = table.getSelectionModel().getSelectionMode();
    // In single selection mode the clicked row always becomes the selection; rowAtPoint gives -1
    // below the last row, and then the selection is left alone.
    if (mode == ListSelectionModel.SINGLE_SELECTION) {
     int row = table.rowAtPoint(me.getPoint());

     if (row >= 0) {
      table.setRowSelectionInterval(row, row);
     }
    } else {
     // With Shift or Ctrl held the existing selection is kept. Otherwise a click inside it keeps
     // it (rows 2-4 selected, right-click row 3 keeps all three) and a click elsewhere selects
     // only that row (right-click row 7 selects row 7).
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

  /**
   * Launches a click trade for the cell under a press; it is only called when isClickTradeColumn
   * found a click-trading column, so the column index is not -1 here.
   */
  private void doClickTradeTrigger(MouseEvent me) {
   int row = ktable.rowAtPoint(me.getPoint());
   SymbolData symbolData = model.getSymbolAt(row);
   if (symbolData == null) {
    return;
   }

   // Leaves when the button and modifiers do not form a click-trading mouse event.
   if (!ClickTradingUtil.isClickTradingMouseEvent(me)) {
    return;
   }
   // Cloned defaults are used for this trade, while isClickTradeColumn reads the defaults
   // directly.
   OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
   int clickCount = me.getClickCount();
   // The click count must match an enabled mode: a single click needs single-click trading on, a
   // double click needs double-click trading on; a triple click never trades.
   final boolean clickCountEnabled = (clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(oeDefaults))
    || (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(oeDefaults));
   if (!clickCountEnabled) {
    return;
   }

   // The wrapper resolves the ticket type, sides and options for this product type and for the
   // left or right button that was pressed.
   ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, oeDefaults);
   wrapper.setProductType(symbolData);
   wrapper.setLeftRightClick(me);
   //Get the orderEntryType descriptor.
   String viewType = wrapper.getTicketType();
   // An empty ticket type means this click count has no ticket configured, unless the wrapper is
   // in MLS mode, which trades without one.
   if ((viewType == null || viewType.length() == 0) && !wrapper.isMLS()) { //indicates that it is not a valid click trade action for this click count
    return;
   }


   // The column's header text is the name the click-trading settings are keyed by.
   int columnIndex = ktable.columnAtPoint(me.getPoint());
   String columnName = (String) ktable.getColumnModel().getColumn(columnIndex).getHeaderValue();
   //Check if the current view is OC View and not a Linked Window.

   if (getParentILFrame() instanceof OCFrame) { //locally launching ticket
    OCView ocView = getOCView(ktable);
    boolean isComboStyle = false;
    if (ocView != null) {
     isComboStyle = ocView.getGeneralOptionPreferences().isComboStyle();
    }
    // In combo style an option row opens a ticket only for columns enabled for tickets; options in
    // other columns and non-options in combo style get no combo handling.
    if (isComboStyle && symbolData.isOption()) {
     if (wrapper.isTicketEnabledForColumn(columnName)) {
      // An attached ticket is updated inside the option chain view with the side, size loading,
      // paused state and cursor placement taken for this column.
      if (wrapper.isUseAttachedTicket()) {
       String customTicketKey = wrapper.getCustomTicketKey();
       int sideType = wrapper.getSideForColumn(columnName);
       boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
       boolean openPaused = wrapper.isOpenPaused();
       boolean cursorOverBuySell = wrapper.isCursorOverBuySell();
      ocView.updateOptionTicketFromClickTrading(oeDefaults, symbolData, columnName, viewType, sideType, alsoLoad,customTicketKey, openPaused, cursorOverBuySell);
      } else { //windowed ticket
       // For a windowed ticket, linked-window cycle events are switched off while the trade is
       // launched and switched on again straight after.
       CycleEventManager.turnOff();
       ClickTradingUtil.performClickTrade(new ClickTradingData(getParentILFrame(), me, symbolData, oeDefaults, columnName));
       CycleEventManager.turnOn();
      }
     }
    } else {
     // Non-combo chains, and non-option rows, use the general click-trade path with the local
     // frame as parent.
     ClickTradingUtil.performClickTrade(new ClickTradingData(getParentILFrame(), me, symbolData, oeDefaults, columnName));
    }
   } else { //a linked window so launch remote ticket and set the linked window as the parent.
    // A linked quote window passes the ILFrame that contains its parent view as the ticket parent.
    ClickTradingUtil.performClickTrade( new ClickTradingData(View.getParentILFrame(QWTable.this.getParentView()), me, symbolData, oeDefaults, columnName));
   }

  }

  /**
   * True only when click trading is on in the order entry defaults and the mouse is over a column
   * whose header name is enabled for click trading.
   */
  private boolean isClickTradeColumn(final MouseEvent me) {
   boolean clickTradingColumn = false;
   OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
   if ((ClickTradingUtil.isClickTradingEnabled(oeDefaults))) {
    //find the column the mouse is over.
    int columnIndex = ktable.columnAtPoint(me.getPoint());
    // The mouse is outside every column, so there is nothing to trade.
    if (columnIndex == -1) {
     return false;
    }
    String columnName = (String) ktable.getColumnModel().getColumn(columnIndex).getHeaderValue();
    clickTradingColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
   }
   return clickTradingColumn;
  }


  /**
   * Alt-clicks are ignored here because the Alt press already went to the navigation tool tip in
   * mousePressed.
   */
  public void mouseClicked(MouseEvent me) {
   if (me.isAltDown()) {
   // nothing to do here
   } else {
    boolean clickTrading = isClickTradeColumn(me);
    // Has no effect for clicked events, since checkCycleEvent only acts on MOUSE_PRESSED.
    checkCycleEvent(me);
    if (!clickTrading) {
     showPopup(me);
    }
   }
  }

  /**
   * Both press and release call showPopup because the platform decides whether the popup trigger
   * comes with the press or the release; trading happens only on the press.
   */
  public void mousePressed(MouseEvent me) {
   // An Alt press records the cell under the mouse in navPoint, x for the column and y for the
   // row, before the tool tip is asked to show there.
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

    // navPointMoved tells later motion handling whether the pointer entered a new cell.
    doMouseEvent(me);
   } else {
    // Over a click-trading column the press trades and no popup is shown; elsewhere the popup may
    // open if this press is the platform's popup trigger.
    boolean clickTrading = isClickTradeColumn(me);
    checkCycleEvent(me);
    if (!clickTrading) {
       showPopup(me);
      }
      else{
        // Cycling already ran just above, so a qualifying click in a trading column both cycles
        // linked windows and trades.
        doClickTradeTrigger(me);
      }
   }
  }


  /**
   * Releases only matter for platforms whose popup trigger comes on release.
   */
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

  /**
   * Opens the row popup only for a popup trigger and only when a row menu was built, which depends
   * on doPopup, the LME flag and a feature check.
   */
  private void showPopup(MouseEvent me) {
   if (me.isPopupTrigger() && tablePopupMenu != null) {
    // Selection is settled first, since the enable and visibility updates below read the selected
    // rows.
    checkSelectRow(me);
    updatePopupMenuItemsState();
    // lastMouseEvent must be set before showInsertNextMenu, which reads the row under this point
    // for the MLS and US basis items.
    lastMouseEvent = me;
    showInsertNextMenu();
    tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
   }
  }


 }



 /**
  * Sets each popup action's enabled state from the edit lock, the model's symbol editability and
  * the selected symbol; each null check covers items that addRestOfMenuItems creates only for some
  * tables or features.
  */
 private void updatePopupMenuItemsState() {
  boolean isUserEditable = isSymbolEditable();
  boolean isLocked = isEditLocked;
  // The base metals item needs exactly one selected row holding an LME base metals symbol.
  if (openBMAction != null) {
   SymbolData sd = getSelectedRowSymbolData();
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
  // Request For Quote needs a valid selected symbol on an exchange that supports user defined
  // spreads.
  if (requestForQuoteAction != null) {
   boolean supported = false;
   SymbolData sd = getSelectedRowSymbolData();
   if (sd != null && sd.isSymbolValid()) {
    supported = UserSpreadUtils.isUserDefinedSpreadsExchange(sd.getExchangeInt());
   }
   requestForQuoteAction.setEnabled(supported);
  }
  // The covered-spread action is created together with the plain one in addRestOfMenuItems, so it
  // is present whenever this one is.
  if (createUserSpreadAction != null) {
   boolean udsSupported = false;
   boolean coveredSpreadSupported = false;
   SymbolData sd = getSelectedRowSymbolData();
   if (sd != null && sd.isSymbolValid()) {
    udsSupported = UserSpreadUtils.isUserDefinedSpreadsExchange(sd.getExchangeInt());
    if (udsSupported) {
     // Covered strategies accept any option except index options, or a spread type the spread
     // utilities support.
     boolean supportedOption = sd.isAnyOption() && !sd.isIndexOption();
     boolean supportedSpread = UserSpreadUtils.isSupportedSpreadType(sd);
     coveredSpreadSupported = supportedOption || supportedSpread;
    }
   }
   createUserSpreadAction.setEnabled(udsSupported);
   // The covered item can only be enabled when the plain user spread item is.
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
  // The LME insert item follows the editability of the current group list when one is selected and
  // falls back to the model's editability otherwise.
  if (insertLMEContractAction != null) {//needs to be checked for group too
   GroupList group = getCurrentGroupList();
   if (group != null) {
    insertLMEContractAction.setEnabled(group.isSymbolEditable() && !isLocked);  //if group of LME metals is editable or not
   } else {
    insertLMEContractAction.setEnabled(isUserEditable && !isLocked);
   }
  }
 }

 /**
  * Imports a symbol list chosen in a TableImport dialog, replacing the table's symbols and saving
  * them to the group.
  */
 private class ImportTableListener implements ActionListener{
  public void actionPerformed(ActionEvent event) {
   try {
    // The dialog is modal to the table; nothing changes unless OK was pressed and at least one
    // symbol came back.
    TableImport ti = new TableImport(QWTable.this);
    if (ti.getDialogResult() == JOptionPane.OK_OPTION) {
     if (ti.getSymbolList() != null && !ti.getSymbolList().isEmpty()) {
      int col = ktable.getSelectedColumn();
      int row = ktable.getSelectedRow();
      // An open edit in the selected cell is committed first, so its value is not written after
      // the import replaces the rows.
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
      // The import may be larger or smaller than the current row count; both cases are reconciled
      // below.
      List<String> importList = ti.getSymbolList();

      int numOfSymbols = importList.size();
      int numOfRows = model.getNumOfRows();
      // The import is capped at the model's maximum. For example, 250 imported symbols with a
      // maximum of 200 and 100 current rows grow the table to 200 rows and drop the last 50
      // symbols.
      if (numOfSymbols > QuoteTableModel.getMaxNumRows()) {
       numOfSymbols = QuoteTableModel.getMaxNumRows();
      }
      // The table only grows here; a short import keeps the existing row count, and the rows past
      // the import are filled with empty strings below.
      if (numOfRows < numOfSymbols) {
       setNumOfRows(numOfSymbols);
       numOfRows = numOfSymbols;
      }

      // Builds one entry per row, so the model receives a full list rather than only the imported
      // part.
      List<String> symbols = new ArrayList<String>(numOfRows);
      for (int i = 0; i < numOfRows; i++) {
       String symbolString;
       if (i < importList.size()) {
        String str = importList.get(i);
        // Strings beginning with "::" are section title or totals rows and are kept as they are;
        // every other string goes through SymbologyInfo to get its subscription form.
        if (!str.startsWith("::")) {
         SymbologyInfo symbologyInfo = new SymbologyInfo(importList.get(i));

         symbolString = symbologyInfo.getSubscribedString();
        } else {
         symbolString = str;
        }
       } else {
        symbolString = "";
       }
       // Only valid symbol strings and "::" rows reach the model; anything else is left out of the
       // list.
       if (symbolString!=null && (Util.isValidSymbolString(symbolString) || symbolString.startsWith("::"))) {
     symbols.add(symbolString);
       }
      }
      // The model is reset and saved in one step, then the parent view saves the symbols to the
      // current group.
      model.resetSymbolsAndSave(symbols);
      saveSymbolsInGroup();
     }
    }
   } catch (Exception ee) {
    ee.printStackTrace();
   }
  }
 }

    /**
     * Turns the Add Pane and Remove Pane menu commands into EditPaneEvent objects for the single
     * pane listener, with code 1 for add and 2 for remove.
     */
    private class EditPaneMenuItemListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent event)
        {
            if (editPaneActionListener != null)
            {
                String cmd = event.getActionCommand();
                // Commands are compared with the resource strings the items were built with, so
                // both must come from the same bundle keys.
                if (cmd.equals(ADD_PANE))
                {
                    editPaneActionListener.actionPerformed(new EditPaneEvent(QWTable.this, 1, "EditPane"));
                }
                else if (cmd.equals(REMOVE_PANE))
                {
                    editPaneActionListener.actionPerformed(new EditPaneEvent(QWTable.this, 2, "EditPane"));
                }
            }
        }
    }
    

    

    
   
    /**
     * Handles the header popup and the Select Fields action: choosing fields, deleting, unsorting
     * and auto-fitting columns.
     */
    private class FieldMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            String cmd = event.getActionCommand();
            // The literal matches the item text set in createTablePanel and SelectFieldsAction.
            if (cmd.equals("Select Fields...")) {
                doSelectFields();
            } else if (cmd.equals(DELETE_COLUMN)) {
                // A table always keeps at least one column; with a single column the delete is
                // ignored.
                if(model.getColumnCount() > 1){ 
                    // lastMouseEvent is the header popup trigger that opened this menu, so the
                    // column under it is the one to delete.
                    java.awt.Point point = new java.awt.Point(lastMouseEvent.getX(), lastMouseEvent.getY());
                    List<ILFieldID> oldFieldIDs = model.getColumnIDs();
                    // Widths are captured by title before the deletion, because the model change
                    // rebuilds the table columns and the widths are put back afterwards.
                    Map<String, Integer> columnSizeTable = getColumnSizes(oldFieldIDs);
                    int columnIndex = ktable.columnAtPoint(point);
                    if (columnIndex < 0) {
                        return;
                    }
                    ILFieldID fieldToBeRemoved = oldFieldIDs.get(columnIndex);
                    // Fields of type 1 are filter fields; their filter subscription is dropped
                    // along with the column.
                    if (fieldToBeRemoved instanceof FieldID && ((FieldID) fieldToBeRemoved).getType() == 1) {
                        ArrayList<ILFieldID> singletonList = new ArrayList<ILFieldID>();
                        singletonList.add(fieldToBeRemoved);
                        FieldIDList.unsubscribeFilterFields(singletonList, UserData.getMasterUser());
                    }
                    // Deletes by model index; column indexes here come from the view, so both must
                    // match for the right field to go.
                    model.deleteColumn(columnIndex);
                    // The pane listener receives a ChangeOneFieldEvent with code 1 and the removed
                    // column's index.
                    if (editPaneActionListener != null) {
                        ChangeOneFieldEvent fieldEvent = new ChangeOneFieldEvent(QWTable.this,
                                1);
                        fieldEvent.setFromIndex(columnIndex);
                        editPaneActionListener.actionPerformed(fieldEvent);
                    }
                    // Widths of the remaining columns are restored from the sizes taken before the
                    // delete.
                    resizeColumns(oldFieldIDs, columnSizeTable);
                }
            } else if (cmd.equals(UNSORT_COLUMN)) {
                if (parentQWView != null) {
                    parentQWView.showUnSortedList(QWTable.this); 
                }
            } else if (cmd.equals("Auto-Fit")) {
                TableColumnModel tcm = ktable.getColumnModel();
                Enumeration<TableColumn> enumerator = tcm.getColumns();
                // Columns are addressed by model index, so a column keeps its fit even after it
                // has been dragged to a new position.
                while (enumerator.hasMoreElements()) {
                    int modelIndex = enumerator.nextElement().getModelIndex();
                    NSwingUtils.setColumnPreferredWidth(ktable, modelIndex, 20, 150);
                }
                // The event is built even when no pane listener is set; it is only sent when one
                // exists.
                ChangeAllFieldEvent fieldEvent = new ChangeAllFieldEvent(QWTable.this,
                        1);
                List<ILFieldID> newFieldIDs = model.getColumnIDs();
                fieldEvent.setFieldIDs(newFieldIDs);
                fieldEvent.setColumnSizes(getColumnSizes(newFieldIDs));
                if (editPaneActionListener != null) {
                    editPaneActionListener.actionPerformed(fieldEvent);
                }
            }
        }
    }

    /**
     * Repaints the table when the colour scheme it is using is edited elsewhere.
     */
    private class ColorSchemeChangedListener extends EREventListener
    {
        public ColorSchemeChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject e)
        {
            if (e instanceof ColorSchemeChanged)
            {
                doEvent((ColorSchemeChanged) e);
            }
        }

        public void doEvent(ColorSchemeChanged e)
        {
            // Schemes are compared with equals; when a different scheme changed, this table is
            // left as it is.
            ColorScheme changedColorScheme = e.getColorScheme();
            // only reapply when the scheme in use is the one that changed
            if (changedColorScheme.equals(QWTable.this.getCurrentColorScheme()))
            {
                QWTable.this.setCurrentColorScheme(changedColorScheme);
            }
        }
    }

    /**
     * Redraws every cell when colour pack settings change, since cell colours depend on them.
     */
    private class ColorPackSettingsChangedListener extends EREventListener
    {
        public ColorPackSettingsChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject e)
        {
            // The model check covers an event that arrives before the model is assigned.
            if (e instanceof ColorPackSettingsEvent && model != null)
            {
                model.forceRedrawAll();
            }
        }
    }

    /**
     * Key listener attached to this view, all its children and the column model; it moves the
     * selection with the arrow keys and routes other keys to doKeyEvent.
     */
    private class QWTableKeyListener implements KeyListener {
        public QWTableKeyListener() {}

        public void keyPressed(KeyEvent keyEvent) {
            
            // Keys are left to the cell editor while a cell is being edited.
            if(ktable.isEditing()) {
            	return;
            }
            int keyCode = keyEvent.getKeyCode();
            // Left and right arrows move to the next or previous row that holds a symbol instead
            // of moving the column focus.
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
                // Since the same listener sits on several components, the consumed check lets only
                // the first handler of this event act on it.
                if (!keyEvent.isConsumed()) {
                    keyEvent.consume();
                    // Option chain tables keep their own arrow handling.
                    if (!(QWTable.this instanceof OCTable)) {
                        if(parentQWView != null) {
                            parentQWView.moveToNextSymbol(QWTable.this, keyCode == KeyEvent.VK_RIGHT, false);
                        } else {
                            moveToNextSymbol(keyCode == KeyEvent.VK_RIGHT, false);
                        }
                    }
                }
            } else {
                doKeyEvent(keyEvent);
            }
        }

        /**
         * On release the new selection is cycled to linked windows, so holding an arrow down moves
         * through rows and cycles once when the key is let go.
         */
        public void keyReleased(KeyEvent keyEvent) {
        	
            if(ktable.isEditing()) {
            	return;
            }
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
                if (!keyEvent.isConsumed()) {
                    keyEvent.consume();
                    // The press moved the selection without cycling (its last argument is false);
                    // this is where cycling happens.
                    cycleSelectedRow();
                }
            } else {
                doKeyEvent(keyEvent);
            }
        }

        /**
         * Typed events only reach doKeyEvent, which acts on KEY_PRESSED, so for them it only moves
         * the column selection to the symbol column.
         */
        public void keyTyped(KeyEvent keyEvent) {
        	
            if(ktable.isEditing()) {
            	return;
            }
            doKeyEvent(keyEvent);
        }  
    }
    
    /**
     * Cycles linked windows to the current symbol after an arrow-key move; option chain tables are
     * skipped.
     */
    private void cycleSelectedRow() {
    	if (!(this instanceof OCTable)) {
            SymbolData symbolData = null;
            // With a parent view its symbol data decides, so the symbol can come from whichever
            // pane the parent tracks.
            if (parentQWView != null) {
                symbolData = parentQWView.getSymbolData();
            } else {
            	// Filter tables take the selected row's symbol, other standalone tables the view's
            	// own symbol data.
            	if (this instanceof LocalFilterTable || this instanceof FilterTable) {
            		symbolData = getSelectedRowSymbolData();
            	} else {
            		symbolData = getSymbolData();
            	}
            }
			cycleWindows(symbolData);
        }
    }
    
    /**
     * Drop target for the keyed table: it accepts string data for import at the row under the
     * pointer and rejects symbols dragged from this same table.
     */
    private class QWTableDropTargetListener extends DropTargetAdapter {
    	
    	/**
    	 * Screen location of the last drag-over, used as the import point when the drop lands.
    	 */
    	private Point location;
    	
    	/**
    	 * Only the string flavor can make a drop acceptable; the symbol flavor can only reject it.
    	 */
    	public boolean canDrop(DropTargetDragEvent dtde) {
    		boolean canDrop = false;
            boolean rejected = false;
            
            // An edit-locked table never accepts a drop.
            if (isEditLocked) {
            	canDrop = false;
            	StringOut.println("rejected drop : Editing is Locked");
            }
            else {
            
	            DataFlavor[] flavors = dtde.getCurrentDataFlavors();
	            
	            // Stops at the first rejection. A symbol drag from this table is rejected whatever
	            // the flavor order: if the string flavor came first, the later rejection sets the
	            // result back to false.
	            for (int i = 0; i < flavors.length && !rejected; i++) {
	               if (NSymbolTransferable.SYMBOL_FLAVOR.equals(flavors[i])) {
	                  Object transferableData = null;
	                  try {
	                     transferableData = dtde.getTransferable().getTransferData(NSymbolTransferable.SYMBOL_FLAVOR);
	                  }
	                  catch (UnsupportedFlavorException | IOException e) {}
	                  if (transferableData instanceof NSymbolTransferableData) {
	                     JComponent component = ((NSymbolTransferableData)transferableData).getComponent();
	                     // Dragging rows onto the same table is refused.
	                     if (component == ktable) {
	                        rejected = true;
	                        canDrop = false;
	                     }
	                  }
	               }
	               else if (DataFlavor.stringFlavor.equals(flavors[i])) {
	            	  // An LME parent frame with non-editable symbols rejects string drops.
	            	  if(parentQWView != null && parentQWView.isLMEParentFrame() && !model.isSymbolEditable())
	            		  canDrop = false;
	            	  else {
	            		  canDrop = true;
			              StringOut.println("accepted drop flavor: " + flavors[i].getHumanPresentableName());
	            	  }
	            	  
	               }
	            }
	            // Every offered flavor is logged when the drop is refused.
	            if (!canDrop) {
	               for (int i = 0; i < flavors.length && !rejected; i++) {
	                  StringOut.println("rejected drop flavor: " + flavors[i].getHumanPresentableName());
	               }
	            }
            }
            return canDrop;
         }
    	
    	

         /**
          * Accepts the drag as a copy when canDrop allows it and rejects it otherwise.
          */
         public void dragEnter(DropTargetDragEvent dtde) {
            if (canDrop(dtde)) {
               dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else {
               dtde.rejectDrag();
            }
         }
         
         /**
          * Selects the row under the pointer while dragging, so the user sees where the data will
          * go.
          */
         public void dragOver(DropTargetDragEvent dtde) {
        	 
        	 // Kept for drop, which passes it to the transfer handler.
        	 location = dtde.getLocation();
        	 
             Component component = dtde.getDropTargetContext().getComponent();
             if(component instanceof JTable) {
                 JTable tbl = (JTable)component;
		         // Below the last row rowAtPoint returns -1, and that value goes to
		         // changeSelection.
		         int row = tbl.rowAtPoint(location);
		         tbl.changeSelection(row, 0, false, false);
             }
         } 

         /**
          * The drop is accepted as a copy before import, and dropComplete reports whether the
          * import actually worked.
          */
         public void drop(DropTargetDropEvent dtde) {
        	
            Component component = dtde.getDropTargetContext().getComponent();
            // Only keyed tables can receive the drop; other components leave the drop unanswered.
            if (component instanceof KeyedTable) {
               dtde.acceptDrop(DnDConstants.ACTION_COPY);
               
               boolean imported = false;
               // The transfer handler set in createTablePanel does the import.
               TransferHandler handler = ((KeyedTable)component).getTransferHandler();
               
               // The handler is told where the drop happened before importing.
               if (handler instanceof QWExcelTransferHandler) {
            	   ((QWExcelTransferHandler) handler).setLocation(location);
            	   imported = handler.importData((JComponent)component, dtde.getTransferable());
            	}
               // False when the handler is of another type or its import failed.
               dtde.dropComplete(imported);
               
               
            }
         }
    }

    /**
     * Run every minute by groupListReloadTimer, it reloads a file-backed group when its file has
     * changed and its reload interval has passed.
     */
    private class ReloadGroupActionListener implements ActionListener {

        /**
         * Time of the last reload in milliseconds; 0 until the first one.
         */
        private long lastReloadTime = 0;  //in milisecs



        /**
         * Reloads only when the group shown in the parent view is the current group, it comes from
         * a file, file reload is on, the interval has passed and the file changed since the last
         * reload.
         */
        public void actionPerformed(ActionEvent event) {


            GroupList currentGroupList = getCurrentGroupList();
            String groupListText = getGroupListText();

            if (currentGroupList != null && groupListText != null) {
                // Without a parent view the group text is empty, so it matches only a group whose
                // name is empty.
                if (groupListText.equals(currentGroupList.getName()) &&
                        currentGroupList.isFileGroup()) {
                    // Groups with file reload turned off are never reloaded by the timer.
                    if (currentGroupList.isFileReload()) {


                        int reloadMinutes = currentGroupList.getFileReloadTime();
                        // The cast makes the product a long, so large minute counts do not
                        // overflow int.
                        long reloadMillis = (1000 * 60 * (long)reloadMinutes);
                        long nowTime = System.currentTimeMillis();

                        // With a 5 minute interval (300000 ms) and a reload at time t, ticks
                        // before t+300000 do nothing and the tick at or after it checks the file.
                        if (lastReloadTime + reloadMillis <= nowTime) {
                            if (fileHasChanged(currentGroupList)) {

                                // The reload time is set before loading, so the next file check
                                // compares against this moment.
                                lastReloadTime = nowTime;
                                loadSymbols(currentGroupList.getName(), currentGroupList);

                                if (parentQWView != null) {
                                    // Other panes of the parent view are cleared, since only this
                                    // table's group was reloaded.
                                    parentQWView.clearTablesExcept(QWTable.this);
                                    // Re-sorting is requested through the pane listener only when
                                    // a sort column is set, sorting is allowed and the view has
                                    // more than one table.
                                    int sortIndex = columnModel.getSortColumnIndex();
                                    if (sortIndex >= 0 &&
                                            canSort && parentQWView.getNumTables() > 1) {
                                        //do a sort to make sure everything is in line
                                        ChangeOneFieldEvent fieldEvent = new
                                            ChangeOneFieldEvent(QWTable.this,
                                                         3);

                                        fieldEvent.setFromIndex(sortIndex);

                                        editPaneActionListener.actionPerformed(fieldEvent);
                                        editPaneActionListener.actionPerformed(fieldEvent);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        /**
         * True only when the file exists and its modification time is later than the last reload;
         * with lastReloadTime at 0 any existing file counts as changed.
         */
        private boolean fileHasChanged(GroupList currentGroupList) {

            boolean changed = false;
            String fileName = currentGroupList.getFileName();
            File file = new File(fileName);
            if (file.exists()) {
                long lastModifiedTime = file.lastModified();
                if (lastModifiedTime > lastReloadTime) {
                    changed = true;
                }
            }

            return changed;

        }

        /**
         * The group name shown in the parent view, or an empty string when there is no parent.
         */
        private String getGroupListText() {

            String groupListText = "";

            if (parentQWView != null) {
                groupListText = parentQWView.getGroupListText();
            }

            return groupListText;
        }


    }
    
    
    /**
     * Refreshes click-trading column icons when the global order entry defaults change.
     */
    private class ClickTradingChangedListener extends EREventListener {
        public ClickTradingChangedListener(Object target) {
            super(target);
        }
        
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
               OEServiceChangedEvent oeEvent = (OEServiceChangedEvent)event;
               Object service = oeEvent.getService();
               if (service instanceof String) {
                  // Only the global-defaults service string triggers a refresh; other order entry
                  // service changes are ignored.
                  if (service.equals("global.defaults.changed")) {
                     // The defaults field is static, so the new defaults reach every quote table's
                     // header icons.
                     defaults = (OrderEntryDefaults)oeEvent.getChangeItem();
                     // Column work is queued to the event thread.
                     SwingUtilities.invokeLater(() -> {
                         Map<Object, Integer> columnMap = new HashMap<Object, Integer>();
                         Enumeration<TableColumn> columns = ktable.getColumnModel().getColumns();
                         while (columns.hasMoreElements()) {
                             TableColumn column = columns.nextElement();
                             columnMap.put(column.getHeaderValue(), column.getWidth());
                         }
                         // Each header value's current width is handed to the column model before
                         // the structure change rebuilds the columns.
                         columnModel.setColumnMap(columnMap);
                         // The structure change makes the headers, and their click-trading icons,
                         // get drawn again.
                         model.fireTableStructureChanged();
                     });
                  }
               }
            }
         }
    } 

    /**
     * Timer action that saves the symbols once after a delay.
     */
    private class SyncAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            saveSymbolsInGroup();
            // Swing timers repeat by default, so stopping here makes each start of syncTimer
            // produce exactly one save.
            syncTimer.stop();
        }
    }

    /**
     * Removes every column whose title matches the deleted custom field.
     */
    private class CustomFieldDeleteListener extends EREventListener
    {
        public CustomFieldDeleteListener(Object target)
        {
            super(target);
        }

        /**
         * Reacts to the delete event registered in the constructor; sources other than
         * CustomTMField are ignored.
         */
        @Override
        public void doEvent(EventObject event)
        {
            Object source = event.getSource();
            if (source instanceof CustomTMField)
            {
                String columnName = ((CustomTMField) source).getTitle();
                // Columns are matched by title without regard to case. For columns [Symbol,
                // MyField, Bid, myfield] and a deleted "MyField", index 3 and then index 1 are
                // removed.
                int columnCount = model.getColumnCount() - 1;
                // walk backwards so deleting a column does not shift the ones still to check
                for (int columnIndex = columnCount; columnIndex >= 0; columnIndex--)
                {
                    // Each column's field ID is read fresh, since earlier deletions in this loop
                    // have already shrunk the model.
                    if (model.getColumnFieldID(columnIndex).getTitle().equalsIgnoreCase(columnName))
                    {
                        deleteColumn(columnIndex);
                    }
                }
            }
        }
    }

    /**
     * Repaints the table when the preferred symbology changes, so symbol cells render with the new
     * form.
     */
    private class PreferredSymbologyChangedListener extends EREventListener
    {
        public PreferredSymbologyChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            // The repaint is queued to the event thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (ktable != null)
                    {
                        ktable.repaint();
                    }
                }
            });
        }
    }
    
    // Sets the hints on the keyed table and, when propagate is set, passes them on
    // through the parent view
    public void setFormattingHints(int column, FieldFormattingHints formattingHints, boolean propagate) {
        // The keyed table keeps hints per field ID, so they follow the field if columns are
        // reordered.
        if (ktable != null) {
            ktable.setFormattingHints(column, formattingHints);
        }
        // propagate is false when the parent view itself pushes hints to sibling panes, which
        // avoids reporting them back again.
        if (propagate && parentQWView != null) {
            parentQWView.propagateSetFormattingHints(this, column, formattingHints);
        }
    }
    
    /**
     * Called from the formatting menu, which needs the change spread to the other panes.
     */
    public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
        setFormattingHints(column, formattingHints, true);  // propagate by default
    }
    
    /**
     * Returns null when the keyed table has not been built yet.
     */
    public FieldFormattingHints getFormattingHints(int column) {
        
        if (ktable != null) {
            return ktable.getFormattingHints(column);
        }
        
        return null;
        
    }

    /**
     * Gives the header column under the last popup trigger, or -1 when there was none; 0 only
     * before the keyed table exists.
     */
    public int getFormattingColumn() {
        
        if (ktable != null) {
            return ktable.getFormattingColumn();
        }
        
        return 0;  // first column by default
        
    }


    /**
     * The first selected row's symbol, or null when nothing is selected or the row is empty.
     */
    public SymbolData getSelectedRowSymbolData() {
        SymbolData retval = null;
        // The table check lets subclasses call this while being constructed.
        int row = (ktable == null ? -1 : ktable.getSelectedRow());
        
        if (model != null && row > -1) {
            retval = model.getSymbolAt(row);
        }
        
        
        return retval;
        
    }
      

    /**
     * Handles the contracts fetched for an auto-roll: each contract that differs from the starting
     * one is written into the same row, up to maxCount of them.
     */
    private class FutureContractAutoRollListener implements FutureContractsSubscribedListener {

        /**
         * How many contracts to apply before stopping.
         */
        final int maxCount;
        final SymbolData startSymbolData;
        final ExchangeCode startExchangeCode;
        final int rowSelected;

        public FutureContractAutoRollListener(int count, SymbolData symbolData, int rowSelected) {
           this.maxCount = count;
           this.startSymbolData = symbolData;
           final int exchangeID = ExchangeUtil.getExchangeCode(startSymbolData);
           this.rowSelected = rowSelected;
           startExchangeCode = ExchangeCode.findExchangeCode(exchangeID);
        }

        /**
         * May be called off the event thread, so the row changes are queued.
         */
        public void futuresSubscribed(List<FutureContract> contractList, List<FutureSpread> notused) {

            Util.debug("Received contracts="+contractList.size());

            // The list is handled in a later event-thread task.
            SwingUtilities.invokeLater(() -> handleContractsReceived(contractList));

        }

        /**
         * Contracts equal to the starting one, ignoring the center code, are skipped and not
         * counted. For count 1 and contracts [start, next, next2], start is skipped, next is
         * applied and the loop stops.
         */
        private void handleContractsReceived(List<FutureContract> contractList) {
            int insertCount = 0;

            for (FutureContract contract : contractList) {
                SymbolData symData = contract.getSymbolData();

                // The starting symbol is in the fetched list and must not replace itself.
                if (!startSymbolData.equalsIgnoreCenter(symData)) {
                   String rentazoSymbol = symData.getRentazoSymbol();
                   int exchange = symData.getExchangeInt();
                   SymbologyInfo info = new SymbologyInfo(rentazoSymbol);
                   // The symbol is rebuilt with id type "T" and, when known, the contract's
                   // exchange.
                   info.setIdType("T");
                   if (exchange > 0) {
                      info.setExchangeCode(exchange);
                   }
                   String symbol = info.getSubscribedString();

                   // Each contract replaces the symbol at the same row.
                   rollToNextContract(startExchangeCode, symbol, rowSelected);
                   StringOut.println("Roll...");

                   insertCount++;
                }
                // Checked after each contract, so a skipped starting contract does not count
                // toward the limit.
                if (insertCount >= maxCount) {
                    break; // we have all we need
                }
            }
        }

        @Override
        public void postMessage(String message) {

        }
    }

    /**
     * Starts the auto-roll of an expired future: the start symbol, row and contract index come
     * from the auto-roll data.
     */
    public void autoRollToNextContract_actionPerformed(AutoRollExpiredFuturesData autoRollExpiredFuturesData) {
        final SymbolData symbolData = autoRollExpiredFuturesData.getStartSymbolData();
        final int row =autoRollExpiredFuturesData.getRowNum();
        final int count = autoRollExpiredFuturesData.getContractIndex();
        // count+1 contracts are requested because the listener drops the starting contract from
        // the list.
        new FutureSubscriptionWorker(symbolData, new FutureContractAutoRollListener(count, symbolData, row), count+1);
    }
    
    
    /**
     * True when the table was built for LME use; such tables get only the LME popup items and no
     * group reload timer.
     */
    public boolean isLMEActiveTable()
    {
    	return isLMETable;
    	
    }

    public static final String QWTABLE_FONT_STRING = "QWTable";
    /**
     * Shared bundle for the menu texts below; the strings resolve once when the class loads.
     */
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String SELECT_COLUMNS = "Select Fields...";
    /**
     * Menu texts from the bundle; the command handlers compare against these same strings, so each
     * pair stays in step.
     */
    private static final String DELETE_COLUMN = stringBundle.getString("QW_Rem_Column_menu");
    private static final String UNSORT_COLUMN = stringBundle.getString("QW_UnsortColumn");
    private static final String OPTIONS_MENU_ITEM = stringBundle.getString("Options_mi");
    private static final String PRINT_MENU_ITEM = stringBundle.getString("Print_mi");
    private static final String HELP_MENU_ITEM = stringBundle.getString("HelpMenu");
    private static final String EDIT_MENU = stringBundle.getString("QW_Edit_menu");
    private static final String ADD_PANE = stringBundle.getString("QW_AddPane_menu");
    private static final String REMOVE_PANE = stringBundle.getString("QW_RemovePane_menu");
    private static final String INSERT_NEXT_CONTRACT = stringBundle.getString("QW_InsertNextContract_mi");
    private static final String INSERT_NEXT_CONTRACTS = stringBundle.getString("QW_InsertNextContracts_mi");
    private static final String ROLL_TO_NEXT_CONTRACT = stringBundle.getString("QW_RollToNextContract_mi");
    private static final String OPEN_SPREAD_MATRIX = stringBundle.getString("QW_OpenSpreadMatrix");
    private static final String CREATE_MLS = stringBundle.getString("QW_CreateMLS");
    private static final String CREATE_US_BASIS_SPREAD = stringBundle.getString("QW_Create_USBasisSpread");
    private static final String OPEN_BM = stringBundle.getString("QW_OpenBM");
    private static final String CREATE_US_BASIS_FLY_SPREAD = stringBundle.getString("QW_Create_USBasisFlySpread");
    /**
     * The literal equals the item text used in createTablePanel, which the handler compares
     * against.
     */
    private static final String AUTO_ADJUST_COL = "Auto-Fit";
    private static final String INSERT_TITLE_ROW = "Insert Section Title";
    private static final String EDIT_TITLE_ROW = "Edit Section Title";
    private static final String INSERT_TOTALS_ROW = "Insert Totals Row";
    private static final String EDIT_TOTALS_ROW = "Edit Totals Row";
    private static final String INSERT_ROW = "Insert Row";
    private static final String DELETE_ROW = "Delete Row";
    private static final String CUT_ROWS = "Cut Rows";
    private static final String COPY_ROWS = "Copy Rows";
    private static final String PASTE_ROWS = "Paste Rows";
    private static final String SEND_TO_BASKETS = "Send to Basket";
    private static final String REFRESH_SLECECT_ROWS = "Refresh Selected Rows";
    /**
     * Layout key parts: each is appended to the layout name and, for columns, to the column index,
     * as in name + "FieldName" + 2. The load and save methods spell these same strings out.
     */
    private static final String COLUMN_NAME_LID = "FieldName";
    private static final String COLUMN_TYPE_LID = "FieldType";
    private static final String COLUMN_ID_LID = "FieldID";
    private static final String COLUMN_FORMAT_LID = "FieldFormat";
    private static final String COLUMN_WIDTH_LID = "FieldWidth";
    private static final String SORT_COLUMN_INDEX_LID = "SortIndex";
    private static final String SORT_COLUMN_ASCENDING_LID = "SortAscending";
    private static final String NUM_COLUMNS_LID = "NumFields";
    /**
     * Saved row count key, read back by loadLayout.
     */
    private static final String NUM_ROWS_LID = "QWNumRows";
    private static final String EMPTY_STRING = "";
    private static final int LEFT_ARROW_KEY_CODE = 37;
    private static final int RIGHT_ARROW_KEY_CODE = 39;
    /**
     * Default field IDs for a new table; there are 11, matching the 11 widths from
     * getDefaultColumnWidths.
     */
    private static int[] defaultQWFieldIDs = {3921, 3841, 116, 3845, 3847, 35, 34, 3846, 104, 108, 118};
    /**
     * The LME list is the standard list plus one more field, so its 12 columns do not match the 11
     * default widths and setDefaultColumnWidths leaves them alone.
     */
    private static int[] defaultLMEFieldIDs = {3921, 3841, 116, 3845, 3847, 35, 34, 3846, 104, 108, 118, 4153};
    private static final int TIME_BETWEEN_STEPS = 1000;

	// delays syncing the symbols by a second
	private Timer syncTimer = new Timer(1000, new SyncAction());
    /**
     * One minute in milliseconds, the reload timer's period.
     */
    private static final int EVERY_MINUTE = 60000;
    /**
     * Started in the constructor for non-LME tables and stopped by cleanup when stopThread is
     * true.
     */
    private final Timer groupListReloadTimer = new Timer(EVERY_MINUTE, new ReloadGroupActionListener());
    /**
     * Static and so shared by every instance; each constructor and each global-defaults event
     * overwrite it, and the header icons read it.
     */
    private static OrderEntryDefaults defaults = null;
    /**
     * The table component; set once in the constructor and used by nearly every method.
     */
    private final QWKeyedTable ktable;
    /**
     * The data model behind ktable; getModel reads the same object back from the table.
     */
    private final QuoteTableModel model;
    /**
     * One listener instance is reused everywhere it is attached, so the consumed check in it works
     * across components.
     */
    private final transient KeyListener qwTableKeyListener = new QWTableKeyListener();
    /**
     * Holds the scroll pane in its centre.
     */
    private final JPanel parentPanel = new JPanel();
    /**
     * Built once in the constructor and handed out by getImportTableListener.
     */
    private final ImportTableListener importTableListener;
    private final JScrollPane scrollpane;
    protected int linked = 1;


 /**
  * Cell under the pointer for the navigation tool tip: x is the column, y the row.
  */
 Point navPoint = new Point();
    /**
     * Set when the last mouse event moved navPoint into a new cell.
     */
    boolean navPointMoved = false;
    /**
     * The navigation tool tip popup currently shown or kept, or null.
     */
    NavPopup navPopup = null;
    /**
     * One-shot timer that shows the navigation tool tip after the configured delay.
     */
    Timer navTimer;
    /**
     * Font for the table cells; saved with the layout.
     */
    private Font tableFont;
    /**
     * Row popup menu; null when doPopup is false or an LME table lacks the feature.
     */
    private NPopupMenu tablePopupMenu;
    /**
     * Header popup menu with the field commands.
     */
    private NPopupMenu fieldPopupMenu;
    
    /**
     * Serves both the header popup items and SelectFieldsAction.
     */
    protected final FieldMenuItemHandler selectFieldsListener = new FieldMenuItemHandler();

    //field formatting menus.
    private FieldFormatMenu formattingMI; //formatting menu
    private final EditPaneMenuItemListener editPaneMenuItemListener = new EditPaneMenuItemListener();
    /**
     * Only one pane listener is kept; addActionListener replaces it and removeActionListener
     * clears it.
     */
    private ActionListener editPaneActionListener = null; // we will have only one right now.
    /**
     * Pane submenu; exists only when there is a parent view.
     */
    private JMenu editPanesMenu;
private JMenuItem addPaneMI;
    private JMenuItem removePaneMI;
    /**
     * Remembered so the popup can combine them with the current editability each time it opens.
     */
    private boolean addPaneEnabled = true;
    private boolean removePaneEnabled = true;
    /**
     * View submenu built for a parent view; loadLayout uses it to set the toolbar check box.
     */
    protected ViewMenu viewMenu;
    private Action prefsAction;
    private Action symbolListManagerAction;
    private Action fieldsAction;
    private Action refreshSelectedRowsAction;
    private Action insertRowAction;
    private Action deleteRowAction;
    private Action insertTitleRowAction;
    private Action editTitleRowAction;
    private Action insertTotalsRowAction;
    private Action editTotalsRowAction;
    private Action insertLMEContractAction;//add LME contract to column, LME only
    /**
     * Shown when at least one selected row has a next contract.
     */
    private JMenuItem rollToNextContractMI;
    private RollToNextContractAction rollToNextContractAction;
    // enabled and shown only when the selected row has a next contract
    private JMenuItem insertNextContractMI;
    /**
     * Also listens to the "Next 1" submenu item.
     */
    private InsertNextContractAction insertNxtContractAction;
    /**
     * Submenu with the "Next 1" to "Next 12" and "Other" items.
     */
    private JMenu insertContractsMenu;
    private JMenuItem openSpreadMatrixMI;
    private Action openSpreadMatrixAction;
    private JMenuItem openBMMI;
    private Action openBMAction;
    private JMenuItem createMLSMI;
    private Action createMLSAction;
    private JMenuItem createUSBasisSpreadMi;
    private Action createUSBasisSpreadAction;
    private JMenuItem createUSBasisFlySpreadMi;

    private Action createUSBasisFlySpreadAction
;
    private Action cutRowsAction;
    private Action copyRowsAction;
    private Action pasteRowsAction;
    private Action sendToBasketsAction;
    private Action requestForQuoteAction;
    private Action createUserSpreadAction;
    private Action createCoveredUserSpreadAction;
    /**
     * Exists only with a parent view; its enabled state is set each time the header popup opens.
     */
    private JMenuItem unsortFieldMI = null;
    /**
     * Sort-aware column model built in createTablePanel.
     */
    private QWSortTableColumnModel columnModel;
    private JTableHeader header;
    /**
     * Last popup trigger from the table or header; read by the delete-column command,
     * getFormattingColumn and showInsertNextMenu.
     */
    private MouseEvent lastMouseEvent;
    /**
     * Created on first use by initAutoExport.
     */
    private AutoExport autoExport;

	// this is the parent View that owns us
	private QWView parentQWView = null;
	
	/**
	 * Starts the one-shot save timer unless it is already running, so a burst of moves within a
	 * second produces one save.
	 */
	private void syncSaveSymbolsInGroup()
	{
		if (!syncTimer.isRunning())
		{
			syncTimer.start();
		}
	}

	/**
	 * Called by a global group with new results; reloads without re-initialising positions.
	 */
	public void updateGlobalGroup(final GroupList groupList)
	{
		loadSymbols("", groupList, false);
	}
	
	/**
	 * This gets called between:
	 * 
	 * adjusting = true
	 * 
	 * and
	 * 
	 * adjusting = false
	 * 
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		// Both row and column selection models report here, as registered in createTablePanel.
		if (event.getValueIsAdjusting())
		{
			return; // don't do anything unless we're done adjusting
		}
		
		// Row selection without a column selection gives -1 for the column.
		int column = ktable.getSelectedColumn();
		int row = ktable.getSelectedRow();
		// Nothing happens when the selection was cleared.
		if (row != -1) { // if someone selected the row not the column, we can get -1 as column.
			// If they are on the left side, then by default, it is for selecting,
			// not editing, so select all the text
			if (column == 0) {
				// In the symbol column the shared default editor's text is selected, so typing
				// replaces the whole symbol.
				CellEditor cellEditor = ktable.getDefaultEditor(Object.class);
				if (cellEditor instanceof DefaultCellEditor) {
					Component comp = ((DefaultCellEditor)cellEditor).getComponent();
					if (comp instanceof JTextField) {
						((JTextField)comp).selectAll(); //  select all the text
						comp.repaint();
					}
				}
			}
			else if (!event.getValueIsAdjusting() && (parentQWView != null)) {
				// shutdown any editing in other tables
				parentQWView.stopOthersFromEditing(this);
			}
			
			// only this table keeps a row selection
			if (parentQWView != null) {
				// Other panes drop their row selection, which leaves the selection in this table
				// only.
				parentQWView.stopOthersFromHavingRowSelection(this);
			}
		}
	}

	/**
	 * JTable subclass that adds per-field formatting hints, special renderers for section title
	 * and totals rows, and function hot keys inside the editor.
	 */
	public static class QWKeyedTable extends KeyedTable implements FormattingHintable {
		/**
		 * Keyed by field ID, not column position, so hints stay with a field when columns move.
		 */
		private final Hashtable<Integer, FieldFormattingHints> formatHints = new Hashtable<Integer, FieldFormattingHints>();
		// the title and totals renderers just need one instance for the entire table
		private SectionTitleTableCellRenderer sectionTitleRenderer = new SectionTitleTableCellRenderer();
		private TotalsRowTableCellRenderer totalsTitleRenderer = new TotalsRowTableCellRenderer();
		/**
		 * The owning quote table, used to reach its model, frame and last mouse event.
		 */
		private QWTable table = null;

		/**
		 * Takes the model directly and is told its owner, since the renderers and hints need the
		 * owner's model.
		 */
		public QWKeyedTable(TableModel dm, QWTable table)
		{
			super(dm);
			// The grid is hidden from the start.
			setShowGrid(false);
			this.table = table;
		}

		/**
		 * While editing, the editor may take a key as a function hot key; when it does, the event
		 * stops here.
		 */
		protected void processKeyEvent(KeyEvent ev){
			// Only applies when the global hot-key manager has editor function hot keys turned on.
			if (this.isEditing() && GlobalHotKeyManager.getUseBloombergFunctionHotKeys()) {
				TableCellEditor editor = this.getCellEditor();
				if (editor instanceof QWCellEditor) {
					int keyCode = ev.getKeyCode();
					boolean handled = ((QWCellEditor)editor).checkBloombergHotkeys(keyCode);
					// if the cell was handled, then make sure we don't pass it along to QWTable's
					// check functions
					if (handled) {
						ev.consume();
						return;
					}
				}
			}
			// Unhandled keys follow JTable's normal processing.
			super.processKeyEvent(ev);
		}

		/**
		 * Depending on user prefs, we use single click or double click for cycling
		 * 
		 * @param me Mouse event to check for cycling
		 */
		private void checkMouseCycleEvent(MouseEvent me){
			if ((me.getID() == MouseEvent.MOUSE_PRESSED) && (me.getButton() == MouseEvent.BUTTON1)) {
				int clickCount = me.getClickCount();						
				// we either cycle on single click or double click depending on user prefs
				if (clickCount == 2) {
					if (!UserData.isEnableSingleClickCycling()) {
						table.doCycle(me);
					}
				}
				else if (clickCount == 1) {
					if (UserData.isEnableSingleClickCycling()) {
						table.doCycle(me);
					}
				}
			}			
		}		

		/**
		 * This provides us with a hook to know when someone clicks into cell and begins editing.
		 */
		public boolean editCellAt(int row, int column, EventObject e)
		{
			// JTable starts the edit first; cycling is only considered when an edit actually
			// began.
			boolean edit = super.editCellAt(row, column, e);
			
			// if editing was started by a mouse click, check whether we should cycle
			if (edit && (e instanceof MouseEvent)) {
				MouseEvent me = (MouseEvent)e;
				// Same cycling rule as the background mouse listener, but without the
				// popup-trigger test.
				checkMouseCycleEvent(me);
			}
			return edit;
		}
				
		/**
		 * Section title and totals rows share one renderer each for the whole table; other cells
		 * use the column's renderer.
		 */
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			// 0 marks an ordinary row, 1 a section title and 2 a totals row.
			int rowType = isSectionTitleOrTotalsRow(row);
			if (rowType == 1) { // section title row
				return sectionTitleRenderer;
			}
			else if (rowType == 2) { // totals row
				// prepare it so it can show totals
				QuoteTableModel model = table.getModel();
				// The one totals renderer is prepared for this row and column on every call, so it
				// only fits the cell it was last prepared for.
				if (model != null) {
					model.prepareTotalsRenderer(totalsTitleRenderer, row, column);
				}
				
				return totalsTitleRenderer;
			}
			else {
				// The column's normal renderer, as JTable would pick it.
				TableCellRenderer renderer = super.getCellRenderer(row, column);
				if (renderer instanceof QuoteTableCellRenderer) {
					QuoteTableCellRenderer ren = (QuoteTableCellRenderer) renderer;
					// Ordinary cells style their font by the symbol's expiry.
					ren.setUseExpireForFontStyle(true);
				}
				return renderer;
			}
		}

		/**
		 * Option chain frames pass an extra argument of 2 to the icon lookup; other frames use the
		 * plain lookup. Both use the shared static defaults.
		 */
		public Icon getColumnClickTradingIcon(String columnName) {
			if (table.getParentILFrame() instanceof OCFrame) {
				return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, columnName, 2);
			}
			else {
				return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, columnName);
			}
		}

		/**
		 * Returns null for a negative index or before the owner's model exists.
		 */
		public FieldID getColumnFieldID(int modelIndex)
		{
			FieldID fieldID = null;
	        // The owner may not be set while the superclass constructor runs.
	        if ((modelIndex >= 0) && (this.table != null)) {
	        	QuoteTableModel model = this.table.getModel();
	        	if (model != null) {
	        		fieldID = model.getColumnFieldID(modelIndex);
	        	}
	        }
			return fieldID;
		}

		/**
		 * Implementation from FormattingHintable interface
		 * 
		 * @return
		 */
		@Override
        public int getFormattingColumn()
		{
			// The header column under the last popup trigger, or -1 when no popup was opened yet.
			if (table.lastMouseEvent != null){
				return this.getTableHeader().columnAtPoint(table.lastMouseEvent.getPoint());
			}
			
			return -1;
        }

		/**
		 * Implementation from FormattingHintable interface
		 * 
		 * @param column
		 * @return
		 */
		@Override
        public FieldFormattingHints getFormattingHints(int column)
		{
			
			// we have two checks: the fieldID itself and the cell renderer (since the cell renderer
			// may not reflect the actual field whose hinting we want (in the case where a field
			// is combined)
			FieldFormattingHints hints = null;
			// For an invalid column the field ID is null and the result is null.
			FieldID fid = table.getModel().getColumnFieldID(column);
			if (fid != null){
				// Hints already stored for this field are reused.
				hints = formatHints.get(fid.getID());
				
				// see if we have some previous hints recorded, otherwise, create some fresh basic hints
				if (hints == null){

					// New hints start from the field's own alignment and are cached for the next
					// call.
					AlignmentHint hint = fid.getAlignmentHint();

					hints = new FieldFormattingHints();
					hints.setAligmentHint(hint);
					formatHints.put(fid.getID(), hints);
				}

				// we have to check the cell renderer too...see comments above as for why
				Object obj = getCellRenderer(0, column);
				// Row 0's renderer decides; a right-justified string renderer forces right
				// alignment on the cached hints. When row 0 is a title or totals row, a special
				// renderer is returned instead and this check does not match.
				if (obj instanceof RightJustifiedStringQuoteTableCellRenderer){
					hints.setAligmentHint(AlignmentHint.RIGHT);
				}
			}
			
			return hints;
        }

		/**
		 * @param column column to set format hints on
		 * @param formattingHints
		 */
		public void setFormattingHints(int column, FieldFormattingHints formattingHints)
        {
			// record the hints for this column
			FieldID fid = table.getModel().getColumnFieldID(column);
			// Stored by field ID; a column without a field ID only logs a warning.
			if (fid != null) {
				formatHints.put(fid.getID(), formattingHints);
			}
			else {
				StringOut.print("Warning: tried to formatting for a null field");
			}
			
			// now we need to notify the column in the model that it needs repainting
	        for (int row = 0; row < getRowCount(); row++){
	        	// Each cell of the column is reported as updated, so the whole column repaints
	        	// with the new hints.
	        	table.getModel().fireTableCellUpdated(row, column);
	        }
        }

		/**
		 * Returns the model's row type, or 0 when the model is not a QuoteTableModel.
		 */
		private int isSectionTitleOrTotalsRow(int row) {
			TableModel model = getModel();
			if (model instanceof QuoteTableModel) {
				QuoteTableModel qtmodel = (QuoteTableModel) model;
				return qtmodel.isSectionTitleOrTotalsRow(row);
			}
			return 0; // not a special row
		}
		
		/**
		 * True only for section title rows of a QuoteTableModel.
		 */
		private boolean isSectionTitleRow(int row) {
			TableModel model = getModel();
			if (model instanceof QuoteTableModel) {
				QuoteTableModel qtmodel = (QuoteTableModel) model;
				return qtmodel.isSectionTitle(row);
			}
			return false;
		}
		
		@SuppressWarnings("unused")
		private boolean isTotalsRow(int row) {
			TableModel model = getModel();
			if (model instanceof QuoteTableModel) {
				QuoteTableModel qtmodel = (QuoteTableModel) model;
				return qtmodel.isTotalsRow(row);
			}
			return false;
		}
		
		/**
		 * Sets the color scheme for the table. Note that the table itself does not
		 * care unless we have custom renderers that care (completely initialized
		 * by themselves - like title and totals row).
		 * 
		 * @param scheme the scheme to apply
		 */
		public void setColorScheme(ColorScheme scheme) {
			
			// if we have title row/totals row renders, then ensure they use correct colors
			if (sectionTitleRenderer != null) {
				// Only the title and totals renderers take the scheme here; the column renderers
				// get it from setRenderersColorScheme.
				sectionTitleRenderer.setCurrentColorScheme(scheme);
			}
			
			if (totalsTitleRenderer != null) {
				totalsTitleRenderer.setCurrentColorScheme(scheme);				
			}
		}
		
		/**
		 * Respond to font changes by changing the table font
		 *
		 * @param tableFont Font to use
		 */
		public void setFont(Font tableFont){
			// The title and totals renderers are built separately from the table, so they get the
			// font here as well.
			super.setFont(tableFont);

			// if we have title row/totals row renders, then ensure they use the correct font
			

			if (sectionTitleRenderer != null) {
				sectionTitleRenderer.setTableFont(tableFont);
			}
			
			if (totalsTitleRenderer != null) {
				totalsTitleRenderer.setTableFont(tableFont);
			}
	
		}
		
	}
    /**
     * Set by setViewName; not used by the code here beyond its getter.
     */
    private String viewName;
    /**
     * Window ID passed to the Select Fields view.
     */
    private String windowID = "QuoteF";
    /**
     * This group list is the group list that is currently subscribed/loaded.
     */
    private GroupList currentGroupList;
    /**
     * Source of symbols for monitored pairs and user spread groups; set in loadManagedGroup and
     * cleared, with this listener removed, by loadSymbols, clearTable and cleanup.
     */
    private SymbolListSource symbolListSource;
    /**
     * Constructor flag that gates the row editing keys in doKeyEvent; separate from the model's
     * symbol editability, which group lists change.
     */
    private final boolean symbolIsEditable;
    /**
     * Whether the header is shown; passed to the column model.
     */
    private final boolean showHeader;
    /**
     * When false no row popup menu is built and showInsertNextMenu does nothing.
     */
    private final boolean doPopup;

        /**
         * True only while moveSelectionUp or moveSelectionDown is running.
         */
        private boolean movingSelection = false;
    /**
     * Chooses between the grid colour and the background colour in setGridColor.
     */
    private boolean gridOn = true;
    /**
     * Gates header-click sorting and the re-sort after a group reload.
     */
    private boolean canSort = true;
    /**
     * Set on any column margin change and cleared when the header release reports the new widths.
     */
    private boolean columnResized = false;

        /**
         * False during batch row moves and pastes, so saveSymbolsInGroup does nothing until the
         * batch ends and one timed save follows.
         */
        private boolean allowSavingSymbols = true;

    /**
     * While blocked, applyNewFIDs changes the columns without telling the pane listener.
     */
    public void setActionEventsBlocked(boolean isActionEventBlocked) {
        this.isActionEventBlocked = isActionEventBlocked;
    }

    /**
     * Replaces the auto-export object; loadLayout and saveLayout create one if none is set.
     */
    public void setAutoExport(AutoExport ae) {
        autoExport = ae;
    }

    /**
     * Turns header-click sorting and the re-sort after reload on or off.
     */
    public void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    /**
     * Copies widths from another table by column title; titles the other table lacks are skipped
     * by getColumnSizes.
     */
    public void setColumnWidthsFrom(QWTable refTable) {
        List<ILFieldID> fieldIDs = model.getColumnIDs();
        // Sizes are read from the reference table but keyed by this table's field titles.
        Hashtable<String, Integer> colNameSizeMap = refTable.getColumnSizes(fieldIDs);
        /** Now set the sizes */
        resizeColumns(fieldIDs, colNameSizeMap);
    }

    /**
     * Looks the scheme up by name in the master collection; an unknown name gives null.
     */
    @Override
    public void setCurrentColorScheme(String newCSString) {
        ColorScheme cs = ColorSchemeCollection.getMasterList().getColorScheme(newCSString);
        setCurrentColorScheme(cs);
    }

    /**
     * A null scheme skips the base class update and the grid colour, but is still passed to the
     * renderers and followed by a repaint.
     */
    @Override
    public void setCurrentColorScheme(ColorScheme newCS) {
        // Only a real scheme is stored and used for the grid.
        if (newCS != null) {
            super.setCurrentColorScheme(newCS);
            setGridColor();
        }
        // The renderers and the scroll pane background take the scheme even when it is null; the
        // scroll pane step checks for null itself.
        setRenderersColorScheme(newCS);
        repaint();
    }

    /**
     * The model's symbol editability follows the group list, so non-editable groups lock row
     * editing.
     */
    public void setCurrentGroupList(GroupList currentGroupList) {
        boolean symbolIsEditable = true;
        if (!currentGroupList.isSymbolEditable()) {
            symbolIsEditable = false;

        }
        // Set before the group is stored, so the model never keeps the previous group's
        // editability alongside the new group.
        model.setSymbolEditable(symbolIsEditable);
        this.currentGroupList = currentGroupList;
    }

    /**
     * Applies preferred widths only when the width count equals the column count; otherwise
     * nothing changes.
     */
    private void setDefaultColumnWidths(int[] widths) {
        int numColumns = ktable.getColumnCount();
        // The LME default field list has one more column than the default widths, so it takes this
        // return.
        if (numColumns != widths.length) {
            return;
        }
        for (int i = 0; i < numColumns; i++) {
            TableColumn tc = ktable.getColumnModel().getColumn(i);
            if (tc != null) {
                tc.setPreferredWidth(widths[i]);
            }
        }
    }

    /**
     * Passed to the Select Fields view as the default field list.
     */
    public void setDefaultFieldListID(int defaultFieldListID) {
        this.defaultFieldListID = defaultFieldListID;
    }

    /**
     * Uses the scheme's QWGRID colour, or dark gray, when the grid is on, and the BG colour, or
     * gray, when it is off.
     */
    public void setGridColor() {
        ColorScheme cs = getCurrentColorScheme();
        // Assumes a current scheme is set; the constructor sets one before anything else calls
        // this.
        Color gridColor = cs.getColor("QWGRID");
        if (gridColor == null) {
            gridColor = Color.DARK_GRAY;
        }
        Color bgColor = cs.getColor("BG");
        if (bgColor == null) {
            bgColor = Color.GRAY;
        }
        // gridOn starts true and picks which of the two colours is used.
        if (gridOn) {
            ktable.setGridColor(gridColor);
        } else {
            ktable.setGridColor(bgColor);
        }
        ktable.repaint();
    }

    @Override
    public void setLinked(int linked) {
        // intentionally empty; does not call super
    }

    /**
     * Changes the model's row count; callers use it to grow the table before loading longer symbol
     * lists.
     */
    public void setNumOfRows(int numOfRows) {
        model.setNumOfRows(numOfRows);
    }

    /**
     * Passes the scheme to each column's quote renderer, the special row renderers and the scroll
     * pane background.
     */
    private void setRenderersColorScheme(ColorScheme newCS) {
        TableColumnModel cmodel = ktable.getColumnModel();
        int columnCount = ktable.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = cmodel.getColumn(i);
            // Only QuoteTableCellRenderer instances take schemes; other renderers are left alone.
            TableCellRenderer cellRenderer = column.getCellRenderer();
            if (cellRenderer instanceof QuoteTableCellRenderer) {
                ((QuoteTableCellRenderer) cellRenderer).setCurrentColorScheme(newCS);
            }
        }
        // Title and totals row renderers are updated through the table.
        ktable.setColorScheme(newCS);
        JScrollPane scrollpane = getScrollpane();
        // The scroll pane is still null during construction until it is created, and a null scheme
        // is skipped.
        if (scrollpane != null && newCS != null) {
            Color bgColor = newCS.getColor("BG");
            if (bgColor != null) {
                scrollpane.getViewport().setBackground(bgColor);
            }
        }
    }

    private void setRenderersFont(Font newFont) {

        //Row data cells are drawn with a renderer. This method sets the font for them
        TableColumnModel cmodel = ktable.getColumnModel();
        int columnCount = ktable.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = cmodel.getColumn(i);
            TableCellRenderer cellRenderer = column.getCellRenderer();
            // Other renderer types keep their own fonts.
            if (cellRenderer instanceof QuoteTableCellRenderer) {
                ((QuoteTableCellRenderer) cellRenderer).setTableFont(newFont);
            }
        }
    }

    // set indicator to display filter fields
    public void setShowFilterFields(boolean showFilterFields) {
        // Controls whether the Select Fields view lists filter fields.
        this.showFilterFields = showFilterFields;
    }

    /**
     * Writes the symbol into the symbol column of the given row, or into column 0 when there is no
     * symbol column.
     */
    public void setSymbolAt(String symbol, int index) {
        model.setValueAt(symbol, index, findSymbolColumn());

    }

    /**
     * Use this when setting all rows. A null array clears the rows.
     */
    public void setSortedSymbolData(SymbolData[] symbolData) {
        if (symbolData != null) {
            model.setSortedSymbolData(Arrays.asList(symbolData));
        } else {
            List<SymbolData> list = new ArrayList<SymbolData>();
            model.setSortedSymbolData(list);
        }
    }

    /**
     * Passes the list to the model unchanged.
     */
    public void setSortedSymbolData(List<SymbolData> symbolData) {
        model.setSortedSymbolData(symbolData);
    }

    /**
     * Replaces the rows with the given sections, each with its symbols.
     */
    public void setSymbolData(List<QWSymbolSection> sections) {
        model.setSortedData(sections);
    }

    /**
     * Replaces the rows with a single section.
     */
    public void setSymbolData(QWSymbolSection section) {
        model.setSortedData(section);
    }

    /**
     * Sets the font, derives the row height from it, and pushes it to renderers, symbol editors
     * and the header, then re-lays out the parent.
     */
    public void setTableFont(Font newFont) {
        tableFont = newFont;
        // guard against a null ktable

        if (ktable != null) {
            // The keyed table also forwards the font to its title and totals renderers.
            ktable.setFont(tableFont);
            FontMetrics fontMetrics = getFontMetrics(tableFont);
            int fontHeight = fontMetrics.getHeight();

            // Rows are 2 pixels taller than the font when LookAndFeelUtil reports the look and
            // feel it checks here; otherwise they are exactly the font's height.
            if (LookAndFeelUtil.isMorganMarketsLAF()) {
                ktable.setRowHeight(fontHeight + 2);
            } else {
                ktable.setRowHeight(fontHeight);
            }

            // Column renderers draw the cells, so they need the font too.
            setRenderersFont(tableFont);

            // findSymbolColumn gives 0 when there is no symbol column; with no columns at all the
            // check below skips the editor loop.
            int symbolColumn = findSymbolColumn();
            int rowCount = ktable.getRowCount();
            // Each row's symbol editor gets the font so the text being typed matches the cells.
            if (symbolColumn < ktable.getColumnCount()) {
                for (int i = 0; i < rowCount; i++) {
                    TableCellEditor cellEditor = ktable.getCellEditor(i, symbolColumn);
                    if (cellEditor instanceof DefaultCellEditor) {
                        Component editorComponent = ((DefaultCellEditor) cellEditor).getComponent();
                        editorComponent.setFont(newFont);
                    }
                }
            }

            // Header sizes depend on the font, so the header is invalidated, validated, resized
            // and revalidated.
            ktable.getTableHeader().invalidate();
            ktable.validate();
            ktable.getTableHeader().validate();
            ktable.getTableHeader().resizeAndRepaint();
            ktable.getTableHeader().revalidate();
        }
        // The parent re-lays out for the new preferred size.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    /**
     * Stored name of the view.
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * Replaces the window ID given to the Select Fields view.
     */
    public void setWindowID(String windowID) {
        this.windowID = windowID;
    }

    /**
     * Shows and enables the contract, spread matrix, MLS and US basis items for the symbols they
     * apply to, just before the row popup opens.
     */
    private void showInsertNextMenu() {
        SymbolData symData;
        boolean enabled;

        boolean isUserEditable = isSymbolEditable();

        // Only row popups built with doPopup have these items.
        if (doPopup) {
            // handle multiple selected rows

            symData = null;
            enabled = false;
            if (rollToNextContractMI != null) {
                // Roll is shown when any selected row is editable and has a next contract; the
                // loop stops at the first such row.
                int[] selectedRows = ktable.getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    symData = getRowSymbolData(selectedRows[i]);
                    // For example, with rows 2 and 5 selected where only row 5 has a next
                    // contract, the roll item still shows.
                    enabled = isUserEditable && symData != null && isNextFutureContract(symData);
                    if (enabled) {// at least one selected row
                        // has next contract month available
                        break;
                    }
                }
                // Items that do not apply are hidden as well as disabled.
                rollToNextContractMI.setEnabled(enabled);
                rollToNextContractMI.setVisible(enabled);
            }

            // Insert-next and the insert-contracts submenu only look at the first selected row.
            symData = getRowSymbolData(ktable.getSelectedRow());
            enabled = isUserEditable && symData != null && isNextFutureContract(symData);
            if (insertNextContractMI != null) {
                // The separator above the contract items is shown together with the insert-next
                // item.
                nextContractSeparator.setVisible(enabled);
                insertNextContractMI.setEnabled(enabled);
                insertNextContractMI.setVisible(enabled);
            }

            // The submenu follows the same first-row check.
            if (insertContractsMenu != null) {
                insertContractsMenu.setEnabled(enabled);
                insertContractsMenu.setVisible(enabled);
            }
        }

        // The spread matrix item applies to futures only.
        if (doPopup && openSpreadMatrixMI != null) {
            symData = getRowSymbolData(ktable.getSelectedRow());

            // A null symbol, from no selection or an empty row, hides the item.
            enabled = (symData != null) && symData.isFuture();

            openSpreadMatrixMI.setEnabled(enabled);
            openSpreadMatrixMI.setVisible(enabled);
        }

        // enable the create MLS menu item for future options, index options,
        // futures related and US Treasuries related symbols
        if (doPopup && createMLSMI != null) {

            // MLS uses the row under the last popup trigger, which checkSelectRow has normally
            // made part of the selection.
            symData = getRowSymbolData(ktable.rowAtPoint(lastMouseEvent.getPoint()));

            // Future options, index options and futures or US Treasuries related symbols qualify.
            enabled = (symData != null) && (symData.isFutureOption() || symData.isIndexOption() || SymbolDataUtil
                    .isFuturesRelated(symData) || SymbolDataUtil.isUSTreasuriesRelated(symData));
            createMLSMI.setEnabled(enabled);
            createMLSMI.setVisible(enabled);
        }

        // only enable the creation of US Basis spreads and flys for US Treasuries related symbols
        if (doPopup && (createUSBasisSpreadMi != null) && (createUSBasisFlySpreadMi != null)) {
            // US basis spreads and flies are shown for US Treasuries related symbols only.
            symData = getRowSymbolData(ktable.rowAtPoint(lastMouseEvent.getPoint()));

            enabled = (symData != null) && SymbolDataUtil.isUSTreasuriesRelated(symData);

            createUSBasisSpreadMi.setEnabled(enabled);
            createUSBasisSpreadMi.setVisible(enabled);
            createUSBasisFlySpreadMi.setEnabled(enabled);
            createUSBasisFlySpreadMi.setVisible(enabled);
        }
    }

    /**
     * The vertical scroll bar appears only when rows overflow.
     */
    public void showScrollBar() {
        scrollpane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Horizontal scrolling is left at its default.
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Called when this table begins an edit; other panes stop editing so that only one edit is
     * open at a time.
     */
    protected void startedEditing() {
        // If start editing from another window, ask that other window to terminate its edit.
        if (parentQWView != null) {
            parentQWView.stopOthersFromEditing(this);
        }
    }
    /**
     * Whether the Select Fields view lists filter fields; defaults to true.
     */
    private boolean showFilterFields = true;

        /**
         * Renames the selected section title row; title rows are stored with a "::" prefix.
         */
        private void editTitleRowAction() {
                // Does nothing when the model's symbols are not editable.
                if (!isSymbolEditable()) return;
                int row = ktable.getSelectedRow();
                if (row >= 0 && model.isSectionTitle(row)) {
                        // For "::Energy" the dialog shows "Energy".
                        String title = model.getSymbol(row);
                        // The prefix is stripped for display and added back before saving.
                        if (title.startsWith("::"))
                                title = title.substring("::".length());
                        title = (String) JOptionPane.showInputDialog(getDialogParent(), "Section Title",
                                        "Edit Section Title", JOptionPane.QUESTION_MESSAGE, null, null, title);
                        // Cancel gives null and an empty or blank entry is ignored, so the row
                        // keeps its old title.
                        if (title != null) title = title.trim();
                        if (title != null && title.length() > 0) {
                                // A new title " Metals " is trimmed and stored as "::Metals"; one
                                // already starting with "::" is stored as typed.
                                int column = findSymbolColumn();
                                if (title.startsWith("::"))
                                        model.setValueAt(title, row, column);
                                else
                                        model.setValueAt("::" + title, row, column);
                                this.ktable.setRowSelectionInterval(row, row);
                                this.ktable.setColumnSelectionInterval(column, column);
                                // The row stays selected in the symbol column and the group is
                                // saved.
                                saveSymbolsInGroup();
                        }
                }
        }

        /**
         * Inserts a totals row at the selected position, pushing that row down; totals rows are
         * stored with a "::+" prefix.
         */
        private void insertTotalsRowAction() {
                if (!isSymbolEditable()) return;
                int row = ktable.getSelectedRow();
                if (row >= 0) {
                        // The default title comes from the nearest section title above the
                        // selected row.
                        String totalsStr = getDefaultSectionTitleForTotalsRow(row);
                        if (totalsStr == null) {
                                totalsStr = "Totals";
                        }
                        // The dialog starts with that default title.
                        String title = (String) JOptionPane.showInputDialog(getDialogParent(), "Totals Row Title",
                                        "Insert Totals Row Title", JOptionPane.QUESTION_MESSAGE, null, null, totalsStr);
                        if (title != null) title = title.trim();
                        if (title != null && title.length() > 0) {
                                // The empty row takes the selected index, so the former selected
                                // row moves down by one.
                                model.insertEmptyRowAt(row);
                                int column = findSymbolColumn();
                                // "Energy Totals" is stored as "::+Energy Totals".
                                if (title.startsWith("::+"))
                                        model.setValueAt(title, row, column);
                                else
                                        model.setValueAt("::+" + title, row, column);
                                this.ktable.setRowSelectionInterval(row, row);
                                this.ktable.setColumnSelectionInterval(column, column);
                                saveSymbolsInGroup();
                        }
                }
        }

        /**
         * Builds a default totals title from the closest section title above the row, stopping at
         * an earlier totals row.
         */
        public String getDefaultSectionTitleForTotalsRow(int row) {
                String totalsStr = null;
                if (row >= 0) {
                        // Rows 0 "::Energy", 1 CL and 2 NG, asked for row 3, give "Energy Totals".
                        for (int r = row - 1; r >= 0; r--) {
                                String str = model.getSymbol(r);
                                // The "::" prefix is dropped and " Totals" appended.
                                if (model.isSectionTitle(str)) {
                                        totalsStr = str.substring("::".length()) + " Totals";
                                        break;
                                } else if (model.isTotalsRow(str)) {
                                        // An earlier totals row closes the previous section, so
                                        // the search stops and the plain default is used.
                                        break;
                                }
                        }
                }
                // With no title found, or a negative row, the result is "Totals".
                if (totalsStr == null) {
                        totalsStr = "Totals";
                }
                return totalsStr;
        }

        /**
         * Renames the selected totals row, dropping and re-adding its "::+" prefix around the
         * dialog.
         */
        private void editTotalsRowAction() {
                if (!isSymbolEditable()) return;
                int row = ktable.getSelectedRow();
                if (row >= 0 && model.isTotalsRow(row)) {
                        String title = model.getSymbol(row);
                        // A title without the prefix is shown unchanged.
                        if (title.startsWith("::+"))
                                title = title.substring("::+".length());
                        title = (String) JOptionPane.showInputDialog(getDialogParent(), "Totals Row",
                                        "Edit Totals Row Title", JOptionPane.QUESTION_MESSAGE, null, null, title);
                        if (title != null) title = title.trim();
                        if (title != null && title.length() > 0) {
                                int column = findSymbolColumn();
                                if (title.startsWith("::+"))
                                        model.setValueAt(title, row, column);
                                else
                                        model.setValueAt("::+" + title, row, column);
                                this.ktable.setRowSelectionInterval(row, row);
                                this.ktable.setColumnSelectionInterval(column, column);
                                saveSymbolsInGroup();
                        }
                }
        }

        /**
         * True while rows are being moved up or down.
         */
        public boolean isMovingSelection() {
                return movingSelection;
        }

        /**
         * True for a future whose attribute 1588 has a value, which is how the popup decides a
         * next contract exists.
         */
        private boolean isNextFutureContract(SymbolData symData) {
                boolean retval = false;
                boolean shouldShowNextContract = null != symData && symData.isFuture();
                if (shouldShowNextContract) {
                        // A future without that attribute counts as having no next contract.
                        SymbolAttributeData symAtrData = symData
                                        .getAttribute(1588);
                        String nextContractSym = null == symAtrData
                                        ? null
                                        : (String) symAtrData.getValue();

                        // Only the presence of the value matters, not its content.
                        retval = null != nextContractSym;
                }
                return retval;
        }

        /**
         * Read when the Select Fields view is built.
         */
        public boolean isShowFilterFields() {
                return showFilterFields;
        }

        /**
         * Loads the whole layout, symbols included, into pane 0.
         */
        @Override
        public void loadLayout(String name, SettingsData layout) {
                loadLayout(name, layout, true, 0);
        }

        /**
         * Restores a table from a layout in a fixed order: auto-export, colour scheme, row count,
         * toolbar, font, columns, symbols, sort, then a deferred re-layout.
         */
        public void loadLayout(String name, SettingsData layout, boolean loadSymbols, int tableIndex) {
                // Creates the auto-export object before its settings are loaded.
                if (autoExport == null) {
                        initAutoExport();
                }
                // Auto-export settings are read first, but auto-export only starts at the end,
                // after the table is filled.
                autoExport.loadLayout(name, layout);

                // The scheme is stored under the layout name plus "COLOR".
                String schemeName = layout.get(name + "COLOR");
                if (schemeName != null) {
                        setCurrentColorScheme(schemeName);
                }

                // A bad row count is logged and skipped, so the table keeps its current number of
                // rows.
                String numOfRowsString = layout.get(name + "QWNumRows");
                if (numOfRowsString != null) {
                        try {
                                // The number is parsed with US formatting rules.
                                int numOfRows = USNumberFormatUtil.parseInt(numOfRowsString);
                                setNumOfRows(numOfRows);
                        } catch (NumberFormatException e) {
                                StringOut.println("numOfRowsString:" + numOfRowsString);
                                e.printStackTrace();
                        }
                }

                // Toolbar visibility is only restored when there is a parent view.
                if (parentQWView != null) {
                        // should we display the toolbar?
                        String showToolbar = layout.get(name + "show_toolbar");
                        if (showToolbar != null) {
                                // Any text other than "true", ignoring case, hides the toolbar.
                                if (showToolbar.compareToIgnoreCase("true") == 0) {
                                        if (viewMenu != null) {
                                                viewMenu.setToolBarCheckBox(true);
                                        }
                                } else {
                                        if (viewMenu != null) {
                                                viewMenu.setToolBarCheckBox(false);
                                                // The toolbar is hidden only when the view menu
                                                // exists.
                                                parentQWView.getToolBar().setVisible(false);
                                        }
                                }
                        }
                }
                try {
                        // Falls back to the theme font when the layout has none; a failure is
                        // logged and the current font kept.
                        Font font = layout.getFont(name, FontList.getThemeFont());
                        setTableFont(font);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                // Columns are loaded before the sort, since the sort index below is checked
                // against the column count.
                loadLayoutColumnsPrivate(name, layout);
                // Pane layouts load symbols separately, so they pass false.
                if (loadSymbols) {
                        // A named group in user settings collection 2 takes the place of the
                        // layout's own symbols.
                        String groupName = layout.get(name + "QWGroupName");
                        DataSource userData = UserData.getMasterUser();
                        // Collection 2 holds the user's group lists, as getCurrentGroupList also
                        // reads it.
                        SettingsCollection settingsCollection = userData.getSettingsCollection(2);
                        SettingsData groupList = null;
                        if (settingsCollection != null && groupName != null) {
                                groupList = settingsCollection.get(groupName);
                        }
                        // The group is loaded by its own name with pane index tableIndex.
                        if (groupList != null) {
                                loadSymbols(groupName, groupList, false, tableIndex);
                        } else {
                                // With no group, the symbols stored in the layout itself are
                                // loaded.
                                loadSymbols(name, layout, false, tableIndex);
                        }
                }

                // Only a sort-aware column model can restore the sort.
                TableColumnModel tcm = ktable.getColumnModel();
                if (tcm instanceof SortTableColumnModel) {
                        SortTableColumnModel stcm = (SortTableColumnModel) tcm;
                        // -1 is saved when no sort is shown, so an unsorted layout reloads
                        // unsorted.
                        int sortColumnIndex = layout.getInt(name + "SortIndex", -1);
                        boolean ascending = layout.getBoolean(name + "SortAscending", false);
                        // An index outside the loaded columns is ignored.
                        if (sortColumnIndex >= 0 && sortColumnIndex < tcm.getColumnCount())
                                stcm.setSortColumnAscending(sortColumnIndex, ascending);
                }

                // The header re-layout is queued so it runs after the symbol reset that
                // loadSymbols also queued.
                SwingUtilities.invokeLater(() -> {
                        ktable.invalidate();
                        ktable.validate();
                        ktable.getTableHeader().resizeAndRepaint();
                        ktable.getTableHeader().revalidate();
                });

                // Auto-export starts only when the loaded settings turned it on.
                if (autoExport.isOn()) {
                        autoExport.startAutoExport();
                }

        }

        /**
         * Loads only the columns, widths and formatting, then re-lays out the table later on the
         * event thread.
         */
        public void loadLayoutColumns(String name, SettingsData layout) {
                loadLayoutColumnsPrivate(name, layout);
                SwingUtilities.invokeLater(() -> {
                        ktable.invalidate();
                        ktable.validate();
                        ktable.getTableHeader().resizeAndRepaint();
                        ktable.getTableHeader().revalidate();
                });
        }

        /**
         * Replaces all columns with the saved ones, then applies the saved formatting and widths
         * by index.
         */
        private void loadLayoutColumnsPrivate(String name, SettingsData layout) {

                // Without a saved field count the current columns stay as they are.
                String numColumnsString = layout.get(name + "NumFields");
                if (numColumnsString != null) {
                        try {
                                int numColumns = Util.parseInt(numColumnsString);

                                // we are going to overwrite existing columns
                                removeAllColumns();

                                // The field list is built first and added in one call.
                                List<ILFieldID> newFids = new Vector<ILFieldID>();
                                // Needed to subscribe the filters of filter fields.
                                FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
                                for (int i = 0; i < numColumns; i++) {
                                        // -1 marks a missing saved ID.
                                        int fieldID = layout.getInt(name + "FieldID" + i, -1);
                                        String columnName = layout.get(name + "FieldName" + i);
                                        String columnTypeString = layout.get(name + "FieldType" + i);
                                        // A missing or unparsable type is logged and treated as 0.
                                        int fieldType = 0;
                                        try {
                                                // Types are stored as plain numbers by
                                                // saveLayoutColumnsPrivate.
                                                fieldType = USNumberFormatUtil.parseInt(columnTypeString);
                                        } catch (Exception e) {
                                                StringOut.println("columnTypeString:" + columnTypeString);
                                                e.printStackTrace();
                                        }

                                        // The field is found by title and type first; the numeric
                                        // ID is only a fallback for a title that no longer
                                        // matches.
                                        FieldID fid = FieldIDList.get(columnName, fieldType);
                                        // Both lookups failing leaves the field out.
                                        if (fid == null && fieldID != -1)
                                                fid = FieldIDList.get(fieldID, fieldType);

                                        if (fid != null) {
                                                newFids.add(fid);
                                                // Type 1 marks a filter field, whose filter is found
                                                // by the field's title.
                                                if (fid.getType() == 1) {
                                                        // Filter is named by field title
                                                        Filter filter = filterList.getFilter(fid.getTitle());
                                                        if (filter != null)
                                                                filter.subscribe(false);
                                                }
                                        }
                                }
                                // After the removal the column count is 0, so the new columns go
                                // in from the start.
                                model.addColumnsAt(newFids, ktable.getColumnCount());

                                // set the formatting
                                for (int i = 0; i < numColumns; i++) {
                                        // Each saved column gets fresh hints loaded from its own
                                        // key prefix.
                                        FieldFormattingHints hints = new FieldFormattingHints();
                                        hints.loadLayout(name + "FieldFormat" + i, layout);
                                        // Hints are stored under the field ID that now sits at
                                        // this index.
                                        ktable.setFormattingHints(i, hints);
                                }

                                // Widths apply by position to the current column model.
                                TableColumnModel columnModel = ktable.getColumnModel();
                                for (int i = 0; i < numColumns; i++) {
                                        String columnWidthString = layout.get(name + "FieldWidth" + i);

                                        try {
                                                int columnWidth = USNumberFormatUtil.parseInt(columnWidthString);

                                                String cName = ktable.getColumnName(i);
                                                // Only columns that have a header name take the
                                                // saved width.
                                                if (cName != null && cName.length() > 0) {
                                                        TableColumn tc = columnModel.getColumn(i);
                                                        tc.setPreferredWidth(columnWidth);
                                                }
                                        } catch (NumberFormatException e) {
                                                StringOut.println("columnWidthString:" + columnWidthString);
                                                e.printStackTrace();
                                        }
                                }
                        } catch (NumberFormatException e) {
                                // A bad field count stops the column load, but by then the columns
                                // may already be removed.
                                StringOut.println("numColumnsString:" + numColumnsString);
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Loads symbols from a managed group (global, customer field, monitored pairs or user
         * spreads, or any other non-normal group) and registers this table for later changes from
         * that source.
         */
        private void loadManagedGroup(final GroupList groupList, boolean initPositions) {
                StringOut.println("Loading Managed Group: " + groupList.getName());
                final List<String> symbolList;
                // Symbols get id type "T" unless the group kind chooses another type below.
                String symbologyIDType = "T";
                // A global group is shared through the repository and created there on first use.
                if (groupList.isGlobalGroup()) {
                        GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                        // No shared instance yet, so one is made for this group list and
                        // registered.
                        if (globalGroup == null) {
                                globalGroup = new GlobalGroup(groupList);
                                GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
                                // A new group with position items waits one second on the calling
                                // thread before its symbols are read.
                                if (groupList.containsPositionItem()) {
                                        // wait briefly for the position items of the new group
                                        try {
                                                Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }
                                }
                        } else {
                                // An existing shared group takes the current group list and the
                                // position flag.
                                globalGroup.setGroupList(groupList, initPositions);
                        }
                        // Registers this table for later results; loadSymbols removes that
                        // registration before the next load.
                        globalGroup.addResultListener(this);
                        symbolList = globalGroup.getSymbolList();
                } else if (groupList.isCustomerFieldGroup()) {
                        // Customer field groups use the portfolio's default symbology and report
                        // changes to customerFieldSymbolListChanged.
                        symbolList = groupList.getSymbolList();
                        symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                        // Registered under the group's customer field ID.
                        CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), this);
                } else if (groupList.isMonitoredPairsGroup() || groupList.isUserSpreadsGroup()) {
                        // Monitored pairs and user spreads get symbols and symbology from a symbol
                        // list source.
                        symbolList = groupList.getSymbolList();
                        // The source is kept so handleSymbolListChanged can read fresh lists and
                        // loadSymbols can unregister.
                        symbolListSource = SymbolListFactory.getSymbolListSource(groupList);
                        symbologyIDType = symbolListSource.getDefaultSymbologyType();
                        symbolListSource.addSymbolListListener(this);
                } else {
                        // Other managed groups use their own list with the portfolio's default
                        // symbology.
                        symbolList = groupList.getSymbolList();
                        symbologyIDType = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                }

                // Rows are grown now but only filled later on the event thread.
                int currentNumOfRows = model.getRowCount();
                int numOfSymbols = symbolList.size();
                // The row count is capped at the model maximum.
                if (numOfSymbols > QuoteTableModel.getMaxNumRows()) numOfSymbols = QuoteTableModel.getMaxNumRows();

                // The table grows to fit but never shrinks here.
                if (numOfSymbols > currentNumOfRows) {
                        setNumOfRows(numOfSymbols);
                }

                // One entry per source symbol, nulls included, so positions match the source.
                List<String> symbols = new ArrayList<String>(numOfSymbols);
                for (String symbolString : symbolList) {
                        if (symbolString != null) {
                                symbolString = symbolString.trim();
                                // Strings containing character code 124, section titles and totals
                                // rows keep their text; other strings are rebuilt with the chosen
                                // id type.
                                if (symbolString.indexOf(124) == -1 && !model.isSectionTitle(symbolString) && !model.isTotalsRow(symbolString)) {
                                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                        symbologyInfo.setIdType(symbologyIDType);
                                        symbolString = symbologyInfo.getSubscribedString();
                                }
                        }
                        symbols.add(symbolString);
                }
                // The model reset runs on the event thread after this method returns.
                SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                                boolean doSort = false;
                                int sortIndex = 0;
                                boolean isAscending = true;
                                // A sort is reapplied after the reset only when the header shows a
                                // sort icon.
                                if (columnModel != null && columnModel.isHeaderSortIconVisible()) {
                                        doSort = true;
                                        sortIndex = columnModel.getSortColumnIndex();
                                        isAscending = columnModel.getAscending();
                                }

                                // The reset is immediate, so the sort below sees the new rows.
                                model.resetSymbolsNow(symbols);
                                if (parentQWView != null) {
                                        // The parent view records the new unsorted order before
                                        // any sort runs.
                                        parentQWView.initUnSortedList();
                                }
                                // The new symbols are put back into the order shown in the header.
                                if (doSort) {
                                        model.sort(sortIndex, isAscending);
                                }

                        }
                });
        }

        /**
         * Reloads the rows from the symbol list source when it reports a change.
         */
        private void handleSymbolListChanged(GroupList groupList) {
                if (groupList != null && symbolListSource != null) {
                        // Groups that do not support a symbol list source leave the rows
                        // unchanged.
                        if (!groupList.isSymbolListSourceSupported()) return;

                        StringOut.println("QWTable - Handle Symbol List Changed: " + groupList.getName());
                        // The source fills this list.
                        List<String> symbolList = new ArrayList<String>();
                        // The current list is read again rather than taken from the event.
                        symbolListSource.getSymbolList(symbolList);
                        String symbologyIDType = symbolListSource.getDefaultSymbologyType();
                        List<String> symbols = new ArrayList<String>(symbolList.size()); // symbol list
                        // composed of symbol strings
                        for (String symbolString : symbolList) {
                                if (symbolString != null) {
                                        symbolString = symbolString.trim();
                                        // Same conversion rule as loadManagedGroup: character code
                                        // 124, titles and totals keep their text.
                                        if (symbolString.indexOf(124) == -1 && !model.isSectionTitle(symbolString) && !model.isTotalsRow(symbolString)) {
                                                SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                                symbologyInfo.setIdType(symbologyIDType);
                                                symbolString = symbologyInfo.getSubscribedString();
                                        }
                                }
                                symbols.add(symbolString);
                        }
                        // Row growth, reset and re-sort all happen in one event-thread task.
                        SwingUtilities.invokeLater(() -> {
                                int numOfSymbols = symbols.size();
                                // Capped at the model maximum; the table only grows.
                                if (numOfSymbols > QuoteTableModel.getMaxNumRows()) numOfSymbols = QuoteTableModel.getMaxNumRows();
                                int currentNumOfRows = model.getRowCount();
                                if (numOfSymbols > currentNumOfRows) {
                                        setNumOfRows(numOfSymbols);
                                }
                                boolean doSort = false;
                                int sortIndex = 0;
                                boolean isAscending = true;
                                if (columnModel != null && columnModel.isHeaderSortIconVisible()) {
                                        doSort = true;
                                        sortIndex = columnModel.getSortColumnIndex();
                                        isAscending = columnModel.getAscending();
                                }
                                // Reset first, then the parent's unsorted order, then the sort, as
                                // in loadManagedGroup.
                                model.resetSymbolsNow(symbols);
                                if (parentQWView != null) {
                                        parentQWView.initUnSortedList();
                                }
                                if (doSort) {
                                        model.sort(sortIndex, isAscending);
                                }
                        });
                }
        }

        /**
         * Loads symbols stored in a layout, one key per row, into the rows of this table.
         */
        private void loadSymbolList(String nameIn, SettingsData layout, int tableIndex) {
                try {
                        String name;
                        // Names starting with "Frame" are used directly; other names are looked up
                        // through the layout's "Name" entry, with the given name as default.
                        if (nameIn.startsWith("Frame")) {
                                name = nameIn;
                        } else {
                                // A layout without a "Name" entry keeps nameIn.
                                name = layout.get("Name", nameIn);
                        }

                        int currentNumOfRows = model.getRowCount();
                        // Without a saved count the current row count is used.
                        int numOfSymbols = layout.getInt(name + "NS", currentNumOfRows);
                        if (numOfSymbols > QuoteTableModel.getMaxNumRows()) numOfSymbols = QuoteTableModel.getMaxNumRows();

                        if (numOfSymbols > currentNumOfRows) {
                                setNumOfRows(numOfSymbols);
                        }

                        // Layouts with panes store symbols per pane, with a "Column" index suffix.
                        int numPanes = layout.getInt(name + "QWPaneCount", 0);
                        String columnStr = "";
                        // For name "Q1", two panes and pane 1, row 0's key is "Q1S0Column1";
                        // without panes it is "Q1S0".
                        if (numPanes != 0) {
                                columnStr = "Column" + tableIndex;
                        }

                        final List<String> symbols = new ArrayList<String>(numOfSymbols); // symbol list
                        // composed of symbol strings
                        for (int i = 0; i < numOfSymbols; i++) {
                                // A missing key gives null, which is added as an empty row.
                                String symbolString = layout.get(name + "S" + i + columnStr);
                                // Strings containing character code 124 and "::" rows keep their
                                // text; others get id type "T".
                                if (symbolString != null && symbolString.indexOf(124) == -1 && !symbolString.startsWith("::")) {
                                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                                        symbologyInfo.setIdType("T");
                                        symbolString = symbologyInfo.getSubscribedString();
                                }
                                // Every position up to the count gets an entry, so row order
                                // matches the saved keys.
                                symbols.add(symbolString);
                        }

                        // The model reset runs later on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                        model.resetSymbolsNow(symbols);
                                        if (parentQWView != null) {
                                                parentQWView.initUnSortedList();
                                        }

                                }
                        });
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Loads and repaints pane 0, re-initialising positions of global groups.
         */
        public void loadSymbols(String name, SettingsData layout) {
                loadSymbols(name, layout, true, 0, true);
        }

        /**
         * Used by global group updates with initPositions false.
         */
        public void loadSymbols(String name, SettingsData layout, boolean initPositions) {
                loadSymbols(name, layout, true, 0, initPositions);
        }

        /**
         * Used by loadLayout, with positions re-initialised.
         */
        public void loadSymbols(String name, SettingsData layout, boolean repaint, int tableIndex) {
                loadSymbols(name, layout, repaint, tableIndex, true);
        }

        /**
         * Drops this table's registrations with earlier global groups, customer field groups and
         * symbol list sources, records a group list if given, then loads it as a managed group or
         * as a stored list.
         */
        public void loadSymbols(String name, SettingsData layout, boolean repaint, int tableIndex, boolean initPositions) {
                // Any open edit is discarded so it cannot write into the rows being replaced.
                cancelCellEditing();

                // Remove self as result listener from existing global groups
                List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
                // Removed from every global group, not only the one loaded before.
                for (GlobalGroup listener : globalGroups)
                        listener.removeResultListener(this);

                // Remove self as change listener from existing customer field groups
                CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);

                // Remove self as change listener from existing symbol list source
                if (symbolListSource != null) {
                        // The old source is forgotten; a monitored pairs or user spreads group
                        // sets a new one.
                        symbolListSource.removeSymbolListListener(this);
                        symbolListSource = null;
                }

                GroupList groupList = null;
                // A group list is also a SettingsData, so callers pass either kind.
                if (layout instanceof GroupList) {
                        groupList = (GroupList) layout;
                }

                // Editability follows the new group before its symbols load.
                if (groupList != null) {
                        setCurrentGroupList(groupList);
                }

                // Normal symbol groups and plain layouts load through loadSymbolList; every other
                // group is managed.
                if (groupList != null && !groupList.isNormalSymbolGroup()) {
                        loadManagedGroup(groupList, initPositions);
                } else {
                        loadSymbolList(name, layout, tableIndex);
                }
                // The repaint happens now, before the queued model reset, and the reset triggers
                // its own update.
                if (repaint) {
                        ktable.invalidate();
                        ktable.repaint();
                }
        }

        /**
         * Required by ClipboardOwner for the copy action; losing the clipboard needs no cleanup.
         */
        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }

        /**
         * Moves a model column when the source index is valid; the target index is left to the
         * model.
         */
        public void moveColumn(int fromIndex, int toIndex) {
                if (fromIndex >= 0 && fromIndex < model.getColumnCount()) {
                        model.moveColumn(fromIndex, toIndex);
                }
        }

        /**
         * Moves each selected row down by one and keeps them selected; nothing moves when the last
         * selected row is already the last row.
         */
        public void moveSelectionDown() {
                movingSelection = true;
                int rows[] = ktable.getSelectedRows();
                // Selected rows are in ascending order, so the last one is the lowest on screen.
                if (rows.length > 0 && rows[rows.length - 1] < model.getNumOfRows() - 1) {
                        try {
                                // Saving is held back during the move and done once by the timer
                                // afterwards.
                                allowSavingSymbols = false;
                                // Rows are moved from the bottom up, so each still-unmoved
                                // selected row stays at its recorded index. For rows 3 and 4, row
                                // 4 goes to 5 first, then row 3 to 4.
                                for (int i = rows.length - 1; i >= 0; i--) {
                                        int row = rows[i];
                                        // The recorded index is updated to the row's new place for
                                        // the reselection below.
                                        rows[i] = row + 1;
                                        model.moveRowDown(row);
                                        // Moving a row can clear the selection, so the moved row
                                        // is selected again straight away.
                                        if (i == 0)
                                                ktable.setRowSelectionInterval(row + 1, row + 1);
                                        else
                                                ktable.addRowSelectionInterval(row + 1, row + 1);
                                }
                                // reselect the new rows
                                for (int i = 0; i < rows.length; i++) {
                                        int newRow = rows[i];
                                        if (i == 0)
                                                ktable.setRowSelectionInterval(newRow, newRow);
                                        else
                                                ktable.addRowSelectionInterval(newRow, newRow);
                                }
                                // The moved block is scrolled into view.
                                scrollToDisplaySelectedRows();
                        } finally {
                                // Saving is re-enabled even if a move throws.
                                allowSavingSymbols = true;
                        }
                        // One timed save follows the whole move.
                        syncSaveSymbolsInGroup();
                }
                movingSelection = false;
        }
    /**
     * Set through setActionEventsBlocked.
     */
    private boolean isActionEventBlocked = false;
    /**
     * Set in the constructor; decides whether the reload timer starts and which popup items are
     * built.
     */
    private boolean isLMETable = false;
    /**
     * Shared separator above the contract items, shown with the insert-next item.
     */
    private JSeparator nextContractSeparator = new JSeparator();
    
    /**
     * Opens the quote window options through a QWOptionAction that has the parent view set.
     */
    private class PrefsAction extends AbstractAction
    {
        QWOptionAction optionAction;
        
        public PrefsAction(QWOptionAction optionAction)
        {
            super();
            this.optionAction = optionAction;
            this.putValue(AbstractAction.NAME, OPTIONS_MENU_ITEM );            
        }
        
        public void actionPerformed(ActionEvent e)
        {
            optionAction.actionPerformed(e);
        }
    }
    
    /**
     * Forwards to the parent view's symbol list manager; built only when there is a parent view.
     */
    private class ManageSymbolListsAction extends AbstractAction
    {
        public ManageSymbolListsAction()
        {
            super();
            this.putValue(AbstractAction.NAME, "Symbol List Manager");            
        }

        public void actionPerformed(ActionEvent e)
        {
            symbolListManagerAction();
        }
    }
    
    /**
     * Menu wrapper that forwards to the field handler; the name equals the command the handler
     * checks for.
     */
    private class SelectFieldsAction extends AbstractAction
    {
        FieldMenuItemHandler selectFieldsListener;
        public SelectFieldsAction(FieldMenuItemHandler selectFieldsListener)
        {
            super();
            this.selectFieldsListener = selectFieldsListener;
            this.putValue(AbstractAction.NAME, "Select Fields...");            
        }

        public void actionPerformed(ActionEvent e)
        {
            selectFieldsListener.actionPerformed(e);
        }
    }

    /**
     * Opens the LME contract dialog and inserts the chosen contract below the selected row.
     */
    private class InsertLMEContractAction extends AbstractAction
    {
        public InsertLMEContractAction()
        {
            super();
            this.putValue(AbstractAction.NAME, "Add LME Contract");            
        }

        public void actionPerformed(ActionEvent e)
        {
            insertLMEContractAction();
        }
    }

    /**
     * Prompts for a section title and inserts it above the selected row.
     */
    private class InsertTitleRowAction extends AbstractAction
    {
        public InsertTitleRowAction()
        {
            super();
            this.putValue(AbstractAction.NAME, "Insert Section Title");            
        }

        public void actionPerformed(ActionEvent e)
        {
            insertTitleRowAction();
        }
    }

    private class EditTitleRowAction extends AbstractAction
    {
        public EditTitleRowAction()
        {
            super();
            this.putValue(AbstractAction.NAME, "Edit Section Title");            
        }

        public void actionPerformed(ActionEvent e)
        {
            editTitleRowAction();
        }
    }

    private class InsertTotalsRowAction extends AbstractAction
    {
        public InsertTotalsRowAction()
        {
            super();
            this.putValue(AbstractAction.NAME, "Insert Totals Row");
        }

        public void actionPerformed(ActionEvent e)
        {
            insertTotalsRowAction();
        }
    }

    private class EditTotalsRowAction extends AbstractAction
    {
        public EditTotalsRowAction()
        {
            super();
            this.putValue(AbstractAction.NAME, "Edit Totals Row");            
        }

        public void actionPerformed(ActionEvent e)
        {
            editTotalsRowAction();
        }
    }    
    
    /**
     * Inserts an empty row at the selected position.
     */
    private class InsertRowAction extends AbstractAction {
        public InsertRowAction() {
            putValue(AbstractAction.NAME, "Insert Row");
        }

        public void actionPerformed(ActionEvent e) {
            insertRowAction();
        }
    }
    
    /**
     * Deletes all selected rows.
     */
    private class DeleteRowAction extends AbstractAction {
        public DeleteRowAction() {
            putValue(AbstractAction.NAME, "Delete Row");
        }

        public void actionPerformed(ActionEvent e) {
            deleteRowAction();
        }
    }
    
    /**
     * Renews the market data subscriptions of the selected rows.
     */
    private class RefreshSelectedRowsAction extends AbstractAction {
        public RefreshSelectedRowsAction() {
            putValue(AbstractAction.NAME, "Refresh Selected Rows");
        }

        public void actionPerformed(ActionEvent e) {
            refreshSelectedRowsAction();
        }
    }
    
//--- actions specific to Rolling and inserting contracts
    private class FutureContractListener implements FutureContractsSubscribedListener {

	    /**
	     * How many contracts to insert or roll before stopping.
	     */
	    final int maxCount;
	    final SymbolData startSymbolData;
	    final ExchangeCode startExchangeCode;
	    final int rowSelected;
	    /**
	     * True to insert the contracts as new rows, false to replace the symbol in the row.
	     */
	    final boolean insertContract;

	    /**
	     * The start symbol's exchange is resolved once and used for every symbol written.
	     */
	    public FutureContractListener(int count, SymbolData symbolData, int rowSelected, boolean insertContract) {
	    	this.maxCount = count;
	    	this.startSymbolData = symbolData;

	    	// The exchange of the starting symbol, not of each contract.
	    	int exchangeID = ExchangeUtil.getExchangeCode(startSymbolData);
	    	this.rowSelected = rowSelected; 
	    	this.insertContract = insertContract;
			startExchangeCode = ExchangeCode.findExchangeCode(exchangeID);
	    }
	    
        @Override
        public void postMessage(String message)
        {
        }
	    
        /**
         * Callers run on any thread; the rows are changed in a later event-thread task.
         */
        @Override
        public void futuresSubscribed(final List<FutureContract> contractList, List<FutureSpread> notused)
        {
    		Util.debug("Received contracts=" + contractList.size());

			// The list is handled on the event thread.
			SwingUtilities.invokeLater(() -> handleContractsReceived(contractList));
        }

        // inserts or rolls to the received contracts, skipping the starting symbol
        private void handleContractsReceived(List<FutureContract> contractList)
        {
        	// Insert mode moves this row forward after each insert, so contracts land in order
        	// below the start row.
        	int row = rowSelected;
        	int insertCount = 0;
        	for (FutureContract contract : contractList){
	    		SymbolData symData = contract.getSymbolData();

	    		// don't want to include the starting symbol
	    		if (!startSymbolData.equalsIgnoreCenter(symData)){
	    			// The symbol is rebuilt with id type "T" and the contract's exchange when it
	    			// is positive.
	    			String rentazoSymbol = symData.getRentazoSymbol();
	    			int exchange = symData.getExchangeInt();
					SymbologyInfo info = new SymbologyInfo(rentazoSymbol);
					info.setIdType("T");
					if (exchange > 0){
						info.setExchangeCode(exchange);
					}
		    		String symbol = info.getSubscribedString();
		    		
		    		// Starting at row 5 with contracts A and B, A goes to row 6 and B to row 7.
		    		if (insertContract){
			    		// Inserts one row after the given row, so after the increment the next
			    		// contract follows the one just inserted.
			    		insertSymbolAfterSelectedRow(startExchangeCode, symbol, row);
			    		// The next insert goes after the row just filled.
			    		row++;
		    		}
		    		else{
			    		// Roll mode writes each contract into the same row.
			    		rollToNextContract(startExchangeCode, symbol, row);
		    			StringOut.println("Roll...");
		    		}
					insertCount++;			    				
	    		}
	    		
	    		// if we are at max count, then don't continue
	    		if ((insertCount >= maxCount)){
	    			break;
	    		}
        	}
        }
    }
    
    /**
     * Builds the row popup: options, fields, formatting, panes and view, row editing, contracts,
     * clipboard, baskets, spreads, MLS, LME, US basis, print and help, with some groups depending
     * on the parent view or on numbered feature flags.
     */
    private void addRestOfMenuItems(JComponent inPopupMenu)
    {
    	// The options action is given the parent view, which may be null.
    	QWOptionAction optionAction = new QWOptionAction();
        optionAction.setQWParentView(parentQWView);
    	prefsAction = new PrefsAction(optionAction);
        JMenuItem optionsMI = new JMenuItem(prefsAction);       
        inPopupMenu.add(optionsMI);

        // The symbol list manager needs a parent view.
        if (parentQWView != null)
        {
            symbolListManagerAction = new ManageSymbolListsAction();
            JMenuItem manageSymbolListsMenuItem = new JMenuItem(symbolListManagerAction);
            inPopupMenu.add(manageSymbolListsMenuItem);
        }
    	
    	// Shares the field handler with the header popup.
    	fieldsAction = new SelectFieldsAction(selectFieldsListener);
        JMenuItem insertFieldMI = new JMenuItem(fieldsAction);
        inPopupMenu.add(insertFieldMI);

        //field formatting menu
       
        formattingMI = new FieldFormatMenu(this, true);
        // The formatting menu works on this table as a FormattingHintable.
        inPopupMenu.add(formattingMI);


       
        // Pane editing and the view menu exist only with a parent view.
        if (parentQWView != null)
        {
            editPanesMenu = new JMenu(EDIT_MENU);
            inPopupMenu.add(editPanesMenu);
            addPaneMI    = new JMenuItem(ADD_PANE);
            addPaneMI.addActionListener(editPaneMenuItemListener);
            editPanesMenu.add(addPaneMI);

            removePaneMI = new JMenuItem(REMOVE_PANE);
            removePaneMI.addActionListener(editPaneMenuItemListener);
            editPanesMenu.add(removePaneMI);

            // A new pane starts with add enabled and remove disabled.
            enableAddPane(true);
            enableRemovePane(false);

            // The view menu controls the parent view, such as its toolbar.
            viewMenu = new ViewMenu(parentQWView);

            // Add the menu
            inPopupMenu.add(viewMenu);

        }        
        
        // Separators group the menu sections.
        inPopupMenu.add(new JSeparator());
    
        // The LME contract item is added only when the LME feature is supported.
        if (LMEMetalsUtil.isFeatureSupported())
        {
        	insertLMEContractAction = new InsertLMEContractAction();
        	JMenuItem item = new JMenuItem(insertLMEContractAction);        
        	inPopupMenu.add(item);
        	inPopupMenu.add(new JSeparator());
        }
    	
        // Row editing items; their enabled state is set in updatePopupMenuItemsState.
        insertRowAction = new InsertRowAction();
        JMenuItem insertRowMenuItem = new JMenuItem(insertRowAction);
        inPopupMenu.add( insertRowMenuItem);
    
        deleteRowAction = new DeleteRowAction();
        JMenuItem deleteRowMenuItem = new JMenuItem(deleteRowAction);
        inPopupMenu.add( deleteRowMenuItem);

        insertTitleRowAction = new InsertTitleRowAction();
        JMenuItem insertTitleRowMenuItem = new JMenuItem(insertTitleRowAction);
        inPopupMenu.add( insertTitleRowMenuItem);
    
        editTitleRowAction = new EditTitleRowAction();
        JMenuItem editTitleRowMenuItem = new JMenuItem(editTitleRowAction);
        inPopupMenu.add( editTitleRowMenuItem);

        insertTotalsRowAction = new InsertTotalsRowAction();
        JMenuItem insertTotalsRowMenuItem = new JMenuItem(insertTotalsRowAction);
        inPopupMenu.add( insertTotalsRowMenuItem);
    
        editTotalsRowAction = new EditTotalsRowAction();
        JMenuItem editTotalsRowMenuItem = new JMenuItem(editTotalsRowAction);
        inPopupMenu.add( editTotalsRowMenuItem);

        // Contract items start visible; showInsertNextMenu hides them for rows without a next
        // contract.
        inPopupMenu.add(nextContractSeparator);
        rollToNextContractAction = new RollToNextContractAction();
        rollToNextContractMI = new JMenuItem(rollToNextContractAction);
        inPopupMenu.add(rollToNextContractMI);

        // The same action serves the menu item and the "Next 1" submenu entry.
        insertNxtContractAction = new InsertNextContractAction();
        insertNextContractMI = new JMenuItem(insertNxtContractAction);
        inPopupMenu.add(insertNextContractMI);

        // Items "Next 2" to "Next 12" each get their own InsertContractsAction, which reads the
        // number from the item text.
        insertContractsMenu = new JMenu(INSERT_NEXT_CONTRACTS);
        inPopupMenu.add(insertContractsMenu);

        // "Next 1" goes to the single-contract action, so it needs no parsing.
        JMenuItem next1 = new JMenuItem("Next 1");
        next1.addActionListener(insertNxtContractAction);
        insertContractsMenu.add(next1);
        // Counts 2 to 12 inclusive.
        for (int ii=2; ii <= 12; ii++)
        {
          JMenuItem nextMI = new JMenuItem("Next " + ii);
          nextMI.addActionListener(new InsertContractsAction());
          insertContractsMenu.add(nextMI);
        }
        // "Other" parses to 0, which opens the count dialog.
        JMenuItem otherMI = new JMenuItem("Other");
        otherMI.addActionListener(new InsertContractsAction());
        insertContractsMenu.add(otherMI);


        // If the OpenSpreadMatrix feature is available, add it to the table pop-up menu
        if (UserData.getMasterUser().isFeatureEnabled(87))
        {
            // Spread matrix item, added only when feature 87 is enabled.
            openSpreadMatrixAction = new OpenSpreadMatrixAction();
            openSpreadMatrixMI = new JMenuItem(openSpreadMatrixAction);
            inPopupMenu.add(openSpreadMatrixMI);
        }
        
        inPopupMenu.add(new JSeparator());
        
        // Refresh works on any table, whatever its editability.
        refreshSelectedRowsAction = new RefreshSelectedRowsAction();
        JMenuItem refreshSelectedRowsMenuItem = new JMenuItem(refreshSelectedRowsAction);
        inPopupMenu.add( refreshSelectedRowsMenuItem);

        inPopupMenu.add(new JSeparator());
           
        // Clipboard items with the usual Ctrl shortcuts; doKeyEvent handles the same keys while
        // the table has focus.
        cutRowsAction = new CutRowsAction();
        JMenuItem cutRowsMenuItem = new JMenuItem(cutRowsAction);
        // Accelerators on popup items only show the shortcut; the keys themselves reach the table
        // through doKeyEvent.
        cutRowsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        inPopupMenu.add(cutRowsMenuItem);

        copyRowsAction = new CopyRowsAction();
        JMenuItem copyRowsMenuItem = new JMenuItem(copyRowsAction);
        copyRowsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        inPopupMenu.add(copyRowsMenuItem);

        pasteRowsAction = new PasteRowsAction();
        JMenuItem pasteRowsMenuItem = new JMenuItem(pasteRowsAction);
        pasteRowsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        inPopupMenu.add(pasteRowsMenuItem);

        // Makes sure the basket and request-for-quote groups share one separator.
        boolean basketSeparatorAdded = false;
        // Baskets need feature 143.
        if (UserData.getMasterUser().isFeatureEnabled(143))
        {
            basketSeparatorAdded = true; // to ensure only one separator
            inPopupMenu.add(new JSeparator());

            sendToBasketsAction = new SendToBasketsAction();
            JMenuItem sendToBasketsMenuItem = new JMenuItem(sendToBasketsAction);
            inPopupMenu.add(sendToBasketsMenuItem);
        }

        // Request for quote and user spreads need a parent view and feature 144.
        if ((parentQWView != null)
            && UserData.getMasterUser().isFeatureEnabled(144))
        {
            // A separator is added only when the basket block did not add one.
            if (!basketSeparatorAdded)
            {
                inPopupMenu.add(new JSeparator());
            }

            // Request For Quote and both user spread items are created together.
            requestForQuoteAction = new RequestForQuoteAction();
            JMenuItem requestForQuoteMenuItem = new JMenuItem(requestForQuoteAction);
            inPopupMenu.add(requestForQuoteMenuItem);

            createUserSpreadAction = new CreateUserDefinedSpreadAction();
            JMenuItem createUserSpreadMenuItem = new JMenuItem(createUserSpreadAction);
            inPopupMenu.add(createUserSpreadMenuItem);

            createCoveredUserSpreadAction = new CreateCoveredUserDefinedSpreadAction();
            JMenuItem createCoveredUserSpreadMenuItem = new JMenuItem(createCoveredUserSpreadAction);
            inPopupMenu.add(createCoveredUserSpreadMenuItem);
        }

        // If the MLS feature is available, add it to the table pop-up menu
        if ( UserData.getMasterUser().isFeatureEnabled(104) )
        {
            // MLS needs feature 104.
            createMLSAction = new CreateMLSAction();
            createMLSMI = new JMenuItem(createMLSAction);        
            inPopupMenu.add(createMLSMI);
        }
        
        // Add LME menu items
        addLMEMenuItems(inPopupMenu);

        // If US Basis feature is enabled, add basis menu items
        if ( UserData.getMasterUser().isFeatureEnabled(160) )
        {
            // US basis spread and fly items need feature 160 and are created together, which
            // showInsertNextMenu relies on.
            createUSBasisSpreadAction = new CreateUSBasisSpreadAction();
            createUSBasisSpreadMi = new JMenuItem(createUSBasisSpreadAction);
            inPopupMenu.add(createUSBasisSpreadMi);
            
            createUSBasisFlySpreadAction = new CreateUSBasisFlySpreadAction();
            createUSBasisFlySpreadMi = new JMenuItem(createUSBasisFlySpreadAction);
            inPopupMenu.add(createUSBasisFlySpreadMi) ;
        }
        

        inPopupMenu.add(new JSeparator());
        // Print uses the parent view as the printable, which may be null.
        JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
        PrintAction printAction = new PrintAction();
		// The parent view is the printable.
		printAction.setPrintable(parentQWView);
        printMI.addActionListener(printAction);       
        inPopupMenu.add(printMI);

        // If the OnlineHelp feature is available, add it to the table pop-up menu
        if (UserData.getMasterUser().isFeatureEnabled(58))
        {
            // Help needs feature 58 and uses this table as its source.
            inPopupMenu.add(new JSeparator());

            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(this);
            helpMI.addActionListener(helpAction);
            inPopupMenu.add(helpMI);
        }
    }
    

    /**
     * Hook for subclasses; LME tables get only these items.
     */
    protected void addLMETableMenuItems(NPopupMenu inPopupMenu)
    {
    	addLMEMenuItems(inPopupMenu);
    }
	
    /**
     * Hook for subclasses to build the full row popup.
     */
    protected void addTableMenuItems(NPopupMenu inPopupMenu)
    {
    	addRestOfMenuItems(inPopupMenu);
    }
    
    /**
     * Lets the quote view follow this table's vertical scrolling.
     */
    public void addVerticalScrollbarListener(QWView qwView)
    {
        scrollpane.getVerticalScrollBar().addAdjustmentListener(qwView);
    }

    /**
     * Replaces the table's columns with newFids, keeping widths by title, subscribing filter
     * fields and reporting the change unless events are blocked.
     */
    protected void applyNewFIDs(List<ILFieldID> newFids)
    {
        // Widths are taken by title before the columns are replaced.
        List<ILFieldID> oldFieldIDs = model.getColumnIDs();
        Hashtable<String,Integer> columnSizeTable = getColumnSizes(oldFieldIDs);

        // If we have 0 fids then put Symbol field in as a default
        if (newFids.isEmpty())
        {
            // An empty selection gets the symbol field so the table is never left without columns.
            FieldID fid = FieldIDList.get(FieldIDBundle.SYMBOL_STRING);

            if (fid != null)
                newFids.add(fid);
        }

        // Filter fields need their filters subscribed.
        FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

        // Subscribe to the filters behind the filter fields in the new list
        for (ILFieldID newFid : newFids)
        {
            // Every entry is treated as a FieldID.
            FieldID fieldID = (FieldID) newFid;
            
            // Type 1 fields are filter fields named after their filter.
            if (fieldID != null && fieldID.getType() == 1)
            {
                Filter filter = filterList.getFilter(fieldID.getTitle());
                
                if (filter != null)
                {
                    filter.subscribe(false);
                }
            }
        }

        // The model replaces its columns in one step.
        model.setColumnIDs(newFids);

        // The portfolio is flushed after the column change.
        UserData.getMasterUser().getPortfolio().flush();

        // Columns that existed before get their old widths back by title.
        resizeColumns(newFids, columnSizeTable);

        // Notify any listeners that the field IDs have changed 
        if (editPaneActionListener != null && ! isActionEventBlocked)
        {
            // Code 0 with the new fields and old widths goes to the pane listener.
            ChangeAllFieldEvent fieldEvent = new ChangeAllFieldEvent(this, 0);
            fieldEvent.setFieldIDs(newFids);
            fieldEvent.setColumnSizes(columnSizeTable);
            editPaneActionListener.actionPerformed(fieldEvent);
        }
    }

    /**
     * Throws away any value being typed into a cell; nothing is written to the model.
     */
    public void cancelCellEditing()
    {
        // If the user is editing a cell, cancel it
        TableCellEditor cellEditor = ktable.getCellEditor();
        
        // With no open editor there is nothing to cancel.
        if (cellEditor != null)
        {
            cellEditor.cancelCellEditing();
        }
    }

    /**
     * Quote tables do not change symbol on a cycle event.
     */
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent cycleWindowEvent)
    {
    	// intentionally empty
    }

    /**
     * Launches a hot-key trade for the selected row, following the same frame and combo-style
     * rules as click trading.
     */
    private void checkHotKeyTradeTrigger(ClickTradingProperties clickTradingProperties)
    {
        // The column name is the last word of the hot key's property key, or "Ask".
        String columnName = getHotKeyColumn(clickTradingProperties);
        
        // Reads the order entry defaults directly, while the attached-ticket update below is given
        // a cloned copy.
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        
        // The first selected row decides the symbol.
        int row = ktable.getSelectedRow();
        
        SymbolData symbolData = model.getSymbolAt(row);

        if ( symbolData == null)
        {
            return;
        }

        // The wrapper is set for the product and then for the left or right side.
        ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, oeDefaults);
        wrapper.setProductType(symbolData);

        // The property key must be a left or a right hot key; any other key does nothing.
        if (clickTradingProperties.isLeftHotKey(clickTradingProperties.getPropertyKey()))
        {
            wrapper.setLeftClick();
        }
        else if (clickTradingProperties.isRightHotKey(clickTradingProperties.getPropertyKey()))
        {
            wrapper.setRightClick();
        }
        else
        {
            return;
        }

        // An empty ticket type means no ticket is configured for this hot key.
        String viewType = wrapper.getTicketType();
        if (viewType == null || viewType.length() == 0)
        {
            return;
        }

        // In an option chain frame the trade is launched locally; elsewhere the parent view's
        // frame is the parent.
        if( getParentILFrame() instanceof OCFrame)
        {
            OCView ocView = getOCView(ktable);

            // Without an option chain view there is nothing to launch in this frame.
            if(ocView == null)
            {
                return;
            }

            boolean isComboStyle = ocView.getGeneralOptionPreferences().isComboStyle();

            // In combo style an option only trades from columns enabled for tickets.
            if (isComboStyle && symbolData.isOption())
            {
                if (wrapper.isTicketEnabledForColumn(columnName))
                {
                    if (wrapper.isUseAttachedTicket())
                    {
                        String customTicketKey = wrapper.getCustomTicketKey();
                        int sideType = wrapper.getSideForColumn(columnName);
                        boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                        boolean openPaused = wrapper.isOpenPaused();
                        boolean cursorOverBuySell = wrapper.isCursorOverBuySell();
                        ocView.updateOptionTicketFromClickTrading(OESettingsData.getClonedDefaults(), symbolData, columnName, viewType, sideType, alsoLoad, customTicketKey, openPaused, cursorOverBuySell);
                    }
                    else
                    {
                        // Cycle events are off while the windowed ticket is launched.
                        CycleEventManager.turnOff();
                        ClickTradingUtil.performHotKeyTrade(new ClickTradingData(getParentILFrame(), clickTradingProperties, symbolData, oeDefaults, columnName));
                        CycleEventManager.turnOn();
                    }
                }
            }
            else
            {
                // Non-combo chains and non-option rows use the general hot-key path.
                ClickTradingUtil.performHotKeyTrade(new ClickTradingData(getParentILFrame(), clickTradingProperties, symbolData, oeDefaults, columnName));
            }
        }
        else
        {
            // Linked windows trade with the parent view's frame as parent.
            ClickTradingUtil.performHotKeyTrade(new ClickTradingData(View.getParentILFrame(getParentView()), clickTradingProperties, symbolData, oeDefaults, columnName));
        }
    }

    /**
     * Full cleanup, stopping the reload timer and tool tip as well.
     */
    public void cleanup()
    {
        cleanup(true);
    }
    
    /**
     * Stops auto-export, drops filter subscriptions, cleans the model, removes every registration
     * this table made, and with stopThread also stops the reload timer and the tool tip.
     */
    public void cleanup(boolean stopThread)
    {
        // Auto-export stops before the model it reads is cleaned up.
        if (autoExport != null)
        {
            autoExport.stopAutoExport();
        }
        
    	// The current fields are read before the model cleanup so their filters can be
    	// unsubscribed.
    	List<ILFieldID> oldFieldIDs = model.getColumnIDs();
        FieldIDList.unsubscribeFilterFields(oldFieldIDs, UserData.getMasterUser());
        // stopThread is passed on to the model's own cleanup.
        model.cleanup(stopThread);
        UserData.getMasterUser().getPortfolio().flush();

        // The keys match the constructor's registrations, starting with the column model's string
        // form for sort events.
        EventRegistry.removeListener(ktable.getColumnModel().toString(), this);
        EventRegistry.removeListener("ColorSchemeChanged", this);
        
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);
        EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);
        EventRegistry.removeListener("COLOR_PACK_SETTINGS_EVENT", this);
                
        // With stopThread false the timer and tool tip stay active.
        if (stopThread)
        {
            groupListReloadTimer.stop();
            disposeNavToolTip();
        }
    
        // Also drops data still pending in each global group.
        List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
        
        for (GlobalGroup listener : globalGroups)
        {
            listener.removeResultListener(this);
            listener.cleanupPendingData();
        }

        // The symbol list source is unregistered and forgotten.
        if (symbolListSource != null)
        {
        	symbolListSource.removeSymbolListListener(this);
        	symbolListSource = null;
        }
        
        // Customer field groups stop reporting to this table.
        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
        
    	// The base View cleanup runs last.
    	super.cleanup();        
    }
    /**
     * ID of the default field list, given to the Select Fields view.
     */
    private int defaultFieldListID = 0;

    /**
     * Moves each selected row up by one and keeps them selected; nothing moves when the first
     * selected row is row 0.
     */
    public void moveSelectionUp() {
        movingSelection = true;
        int[] rows = ktable.getSelectedRows();
        // Selected rows are ascending, so rows[0] is the topmost.
        if (rows.length > 0 && rows[0] > 0) {
            try {
                // Saving is held back during the move and done once by the timer afterwards.
                allowSavingSymbols = false;
                // first update the rows before repositioning the selection otherwise will loose selection
                for (int i = 0; i < rows.length; i++) {
                    // Rows move top-down, so each still-unmoved row stays at its recorded index.
                    // For rows 2 and 3, row 2 goes to 1 first, then row 3 to 2.
                    int row = rows[i];
                    rows[i] = row - 1; // update the selected rows as they have been moved up
                    model.moveRowUp(row);
                }

                // Now reposition the selection in a second loop, after all rows have been moved

                for (int i = 0; i < rows.length; i++) {
                    // The first row replaces the selection, the rest are added to it.
                    int newRow = rows[i];
                    if (i == 0) {
                        ktable.setRowSelectionInterval(newRow, newRow);
                    } else {
                        ktable.addRowSelectionInterval(newRow, newRow);
                    }
                }
                scrollToDisplaySelectedRows();
            } finally {
                allowSavingSymbols = true;
            }
            // One timed save follows the whole move.
            syncSaveSymbolsInGroup();
        }
        movingSelection = false;
    }

    /**
     * Selects the next row holding a symbol, forward or backward, wrapping around the table; rows
     * without symbols are skipped, and if no other row has a symbol the selection stays.
     */
    public void moveToNextSymbol(boolean moveForward, boolean cycleSymbol) {
        KeyedTable keyedTable = getTable();
        int selectedRow = keyedTable.getSelectedRow();
        // Forward searches below the selection and then wraps to the top.
        if (moveForward) {
            // Rows 0 AAA, 1 empty and 2 BBB, forward from row 2, find nothing below and wrap to
            // row 0.
            for (int row = selectedRow + 1; row < keyedTable.getRowCount(); row++) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }
            // The wrap stops before the selected row itself.
            for (int row = 0; row < selectedRow; row++) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }
        } else {
            // Backward searches above the selection first.
            for (int row = selectedRow - 1; row >= 0; row--) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }

            for (int row = keyedTable.getRowCount(); row > selectedRow; row--) {
                SymbolData symbolData = getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(symbolData, row, cycleSymbol);
                    return;
                }
            }
        }
    }

    /**
     * Selects the row and, when asked, cycles linked windows to its symbol.
     */
    private void propogateSymbol(SymbolData symbolData, int row, boolean cycleSymbol) {
        getTable().setRowSelectionInterval(row, row);
        if (cycleSymbol) {
            cycleWindows(symbolData);
        }
    }

    /**
     * Shows the navigation tool tip for a cell and returns true only when a new popup was shown.
     */
    private boolean reStartNavToolTip(KeyedTable table, int row, int col) {
        // The system pointer position is used because the popup is placed in screen coordinates.
        Point currentMousePoint =
                MouseInfo.getPointerInfo().getLocation(); // need to use system mouse location for popup window

        // Cell rectangle in table coordinates, changed to screen coordinates below.
        Rectangle r = table.getCellRect(row, col, false);
        boolean created = false;
        try {
            // Throws IllegalComponentStateException when the table is not on screen, which returns
            // false.
            int x = table.getLocationOnScreen().x + r.x;
            int y = table.getLocationOnScreen().y + r.y;
            // The cell's rectangle on screen, used to test the pointer.
            Rectangle rect = new Rectangle(x, y, r.width, r.height);
            // hide any visible popup before deciding whether to show a new one

            if ((navPopup != null) && navPopup.isVisible()) {
                navPopup.hide();
            }

            // confirm that the table is not in edit mode

            if (table.isEditing()) {
                // No tool tip while a cell is being edited.
                return false;
            }

            // The tip shows only when the pointer is inside the cell and the table's own window
            // has focus.
            Container focusCont = table.getTopLevelAncestor();
            Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
            /* check mouse point is within cell rect which is always absolute on screen & focus is with enclosing window */
            if (rect.contains(currentMousePoint) && focusWindow != null && focusCont != null &&
                (focusWindow.equals(focusCont))) {
                // allow for null symbol data
                SymbolData symbolData = model.getSymbolAt(row);
                // respect tool tip enablement for market data quotes
                if (NavToolTipUtil.isEnabled(NavToolSettings.NAMES.marketData_quotes) && symbolData != null) {
                    // Properties passed to the tool-tip bar: the parent, the row's symbol, the
                    // hovered value and the screen point.
                    NavToolTipProperties properties = new NavToolTipProperties();

                    properties.put("parent", this);
                    properties.put("rowObject", symbolData);
                    properties.put("symbolData", symbolData);

                    // Empty cells add no hovered object.
                    Object hoveredObject = table.getValueAt(row, col);
                    if (hoveredObject != null) {
                        properties.put("hoveredObject", hoveredObject);
                    }
                    // The popup is anchored at the cell's top-left corner on screen.
                    properties.put("screenPoint", new Point(x, y));

                    // The tool-tip bar calls back to hide the popup.
                    NavToolTipCallBack callBack = new NavToolTipCallBack() {
                        @Override
                        public void performCallBack(NavToolTipProperties properties) {
                            navPopup.hide();
                        }
                    };

                    // The callback hides whichever popup navPopup holds when it runs.
                    properties.put("hoveredObjectCallback", callBack);

                    // replace the current popup only if it is not busy
                    if (navPopup != null && !navPopup.isBusy()) {
                        // A popup that is not busy is replaced; a busy one is kept and nothing new
                        // is shown.
                        Container parent;
                        if (parentQWView == null) {
                            parent = null;
                        } else {
                            parent = parentQWView.getParent();
                        }
                        // The old reference is dropped before the new popup is created.
                        navPopup = null;

                        // The popup parent is the parent view's container, or null without a
                        // parent view.
                        navPopup =
                                NavPopup.createPopup(parent,
                                        NavToolTipUtil.createNavToolBar(properties,
                                                NavToolSettings.NAMES.marketData_quotes), x, y);
                        navPopup.show();
                        created = true;
                    } else if (navPopup == null) {
                        // First popup for this table.
                        Container parent;
                        if (parentQWView == null) {
                            parent = null;
                        } else {
                            parent = parentQWView.getParent();
                        }

                        navPopup =
                                NavPopup.createPopup(parent,
                                        NavToolTipUtil.createNavToolBar(properties,
                                                NavToolSettings.NAMES.marketData_quotes), x, y);
                        navPopup.show();
                        created = true;
                    }
                }
            }
            // False when the pointer left the cell, focus is elsewhere, tool tips are off or the
            // row has no symbol.
            return created;
        } catch (IllegalComponentStateException icse) { // table is not showing on screen
            // The table is not showing on screen.
            return false;
        }
    }

    /**
     * Sets columns and widths directly, without notifying the pane listener as applyNewFIDs does.
     */
    public void redoAllColumns(List<ILFieldID> fieldIDs, Map<String, Integer> columnSizes) {
        model.setColumnIDs(fieldIDs);
        resizeColumns(fieldIDs, columnSizes);
    }

    /**
     * Stops column and sort events from reaching any pane listener.
     */
    public void removeActionListener() {
        editPaneActionListener = null;
    }

    /**
     * Clears every column from the model.
     */
    private void removeAllColumns() {
        model.deleteAllColumns();
    }

    /**
     * Stops the quote view from following horizontal scrolling.
     */
    public void removeHorizontalScrollbarListener(QWView qwView) {
        scrollpane.getHorizontalScrollBar().removeAdjustmentListener(qwView);
    }

    /**
     * Stops the quote view from following vertical scrolling.
     */
    public void removeVerticalScrollbarListener(QWView qwView) {
        scrollpane.getVerticalScrollBar().removeAdjustmentListener(qwView);
    }

    // reports success without requesting focus
    @Override
    public boolean requestFocusInWindow() {
        return true;
    }

    /**
     * Resets the model's symbols.
     */
    public void resetSymbols() {
        model.resetSymbols();
    }

    /**
     * Restores widths by column title; a column only changes when a size is stored for it and
     * differs from its current width.
     */
    public void resizeColumns(List<ILFieldID> fieldIDs, Map<String, Integer> columnSizes) {
        for (ILFieldID fieldID : fieldIDs) {
            String columnName = fieldID.getTitle();
            // The column is looked up by its header identifier, which is the field title.
            TableColumn tc = ktable.getColumn(columnName);
            Integer columnWidthInteger = columnSizes.get(columnName);
            // Titles without a stored size keep their width.
            if (columnWidthInteger != null) {
                if (tc != null && tc.getWidth() != columnWidthInteger) {
                    tc.setPreferredWidth(columnWidthInteger);
                }
            }
        }
    }

    /**
     * Saves everything, symbols included, as pane 0.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        saveLayout(name, layout, true, 0);
    }

    /**
     * Writes the base view state, toolbar, auto-export, row count, font, columns, sort, optionally
     * symbols, and the linked value under the layout name.
     */
    public void saveLayout(String name, SettingsData layout, boolean saveSymbols, int tableIndex) {
        // Base view state comes first.
        super.saveLayout(name, layout);
        // Toolbar visibility is saved only with a parent view, matching the load side.
        if (parentQWView != null) {
            layout.putBoolean(name + "show_toolbar", parentQWView.isToolBarVisible());
        }

        // Auto-export is created before its settings are saved.
        if (autoExport == null) {
            initAutoExport();
        }
        autoExport.saveLayout(name, layout);
        // The row count loadLayout restores.
        layout.put(name + "QWNumRows", Integer.toString(model.getNumOfRows()));

        // The table font is saved under the plain layout name.
        layout.putFont(name, tableFont);
        // Columns use the same keys loadLayoutColumnsPrivate reads.
        saveLayoutColumnsPrivate(name, layout);

        // Save the sorted column and whether sorting is ascending
        TableColumnModel tcm = ktable.getColumnModel();
        // Only a sort-aware column model has a sort to save.
        if (tcm instanceof SortTableColumnModel) {
            SortTableColumnModel stcm = (SortTableColumnModel) tcm;
            boolean ascending = stcm.getAscending();
            int sortColumnIndex = stcm.getSortColumnIndex();
            // no sort column is saved while the header sort icon is hidden
            if (!stcm.isHeaderSortIconVisible()) {
                // With no sort icon shown, -1 is saved so the layout reloads unsorted.
                sortColumnIndex = -1;
            }
            // The direction is saved even when there is no sort column.
            layout.put(name + "SortIndex", Integer.toString(sortColumnIndex));
            layout.put(name + "SortAscending", Boolean.toString(ascending));
        }
        // Callers that save symbols per pane pass false here.
        if (saveSymbols) {
            saveSymbols(name, layout, tableIndex);
        }
        // The link value comes from the parent view's toolbar, 0 without one.
        layout.putInt(name + "Linked", getLinked());
    }

    /**
     * Saves only the column definitions.
     */
    public void saveLayoutColumns(String name, SettingsData layout) {
        saveLayoutColumnsPrivate(name, layout);
    }

    /**
     * Saves each column's name, type, ID, formatting hints and width under the layout name plus an
     * index.
     */
    private void saveLayoutColumnsPrivate(String name, SettingsData layout) {
        // The saved count equals the table's column count.
        int numOfColumns = ktable.getColumnCount();
        layout.put(name + "NumFields", Integer.toString(numOfColumns));

        // The model's column IDs are read by the same index as the table columns.
        QuoteTableModel tableModel = (QuoteTableModel) ktable.getModel();
        List<ILFieldID> columnIDs = tableModel.getColumnIDs();

        TableColumnModel columnModel = ktable.getColumnModel();

        // Column 2 of layout "Q1" is saved under keys like "Q1FieldName2" and "Q1FieldWidth2".
        for (int i = 0; i < numOfColumns; i++) {
            // Every column's field is treated as a FieldID.
            FieldID columnField = (FieldID) columnIDs.get(i);
            String columnName = columnField.getTitle();
            int fieldType = columnField.getType();

            layout.put(name + "FieldName" + i, columnName);
            layout.put(name + "FieldType" + i, Integer.toString(fieldType));
            // The numeric ID is the fallback used on load when the title no longer matches.
            layout.put(name + "FieldID" + i, Integer.toString(columnField.getID()));

            // Hints are saved only when the table has some for the column.
            if (ktable.getFormattingHints(i) != null) {
                ktable.getFormattingHints(i).saveLayout(name + "FieldFormat" + i, layout);
            }
            TableColumn tc = columnModel.getColumn(i);
            // The current width, not the preferred one, is saved.
            int columnWidth = tc.getWidth();
            layout.put(name + "FieldWidth" + i, Integer.toString(columnWidth));
        }
    }

    /**
     * Writes this pane's symbols under keys with a "Column" pane suffix and keeps the largest
     * symbol count in "NS".
     */
    public void saveSymbols(String name, SettingsData layout, int tableIndex) {
        // The model's save list, which may contain nulls for empty rows.
        List<String> symbolList = model.getSymbolSaveList();
        // "NS" is only raised, never lowered, so with several panes saved under one name it ends
        // up at the longest pane's count.
        int currentSize = layout.getInt(name + "NS", 0);
        if (symbolList.size() > currentSize) {
            layout.putInt(name + "NS", symbolList.size());
        }
        // Every position is visited; null entries write no key and read back as empty rows.
        for (int i = 0; i < symbolList.size(); i++) {
            String symbolString = symbolList.get(i);
            if (symbolString != null) {
                // Always written with the pane suffix, which loadSymbolList reads when the layout
                // has a pane count.
                layout.put(name + "S" + i + "Column" + tableIndex, symbolString);
            }
        }
    }

    /**
     * Asks the parent view to save the group; does nothing without a parent or while a batch
     * operation holds saving back.
     */
    public void saveSymbolsInGroup() {
        // allowSavingSymbols is false during moves and pastes, which save once at the end.
        if (parentQWView != null && allowSavingSymbols) {
            parentQWView.saveSymbolsInGroup();
            /*
             * Turn off the sort icon once the symbols have been user edited, so they are not resorted.
             */
            getColumnModel().setHeaderSortIconVisible(false);
        }
    }

    /** Scroll to display all the selected rows */
    private void scrollToDisplaySelectedRows() {
        // Callers only get here with at least one row selected, so index 0 exists.
        int[] selectedRows = ktable.getSelectedRows();
        // Selected rows are ascending, so the first is the top and the last is the bottom.
        int topRow = selectedRows[0];
        int bottomRow = selectedRows[selectedRows.length - 1];
        // Assumes every row has the same height.
        int rowHeight = ktable.getRowHeight();
        // create a rectangle which begins at the top row and has a height
        // which will display the bottom row
        Rectangle rect = new Rectangle(10, topRow * rowHeight, 10,
                                       (bottomRow - topRow) * rowHeight + rowHeight);
        // For rows 5 to 7 at 16 pixels, the rectangle starts at y 80 with height 48, so all three
        // rows become visible.
        ktable.scrollRectToVisible(rect);
    }

	/**
	 * Passes the event to this view's normal mouse handling, then shows the tool tip for an Alt
	 * press when Alt-click tool tips are on.
	 */
	protected void doMouseEvent(MouseEvent e) {
		// Runs this component's own processing first.
		super.processMouseEvent(e);
		// navPoint has already been set to the pressed cell by the background mouse listener.
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.isAltDown() && NavToolTipUtil.isAltClickEnabled() &&
			reStartNavToolTip(ktable, navPoint.y, navPoint.x)) {
			// A shown tool tip stops the timer so auto-show does not open it again.
			if (navTimer != null) {
				navTimer.stop();
			}
		}
	}

	/**
	 * Tracks the cell under the pointer and restarts the tool-tip timer when the pointer enters a
	 * new cell.
	 */
	protected void doMouseMotionEvent(MouseEvent e) {
		// The motion listener is on the keyed table, so the source is always that table.
		KeyedTable table = (KeyedTable) e.getSource();
		Point point = e.getPoint();
		int row = table.rowAtPoint(point);
		int col = table.columnAtPoint(point);
		// Cleared first; set again only when the row or column changed.
		navPointMoved = false;

		if (navPoint.x != col) {
			navPoint.x = col;
			navPointMoved = true;
		}
		if (navPoint.y != row) {
			navPoint.y = row;
			navPointMoved = true;
		}
		// Restarted only for a new cell, with no visible popup and auto-show on, so moving inside
		// a cell does not reset the delay.
		if (navPointMoved && (navPopup == null || !navPopup.isVisible()) && NavToolTipUtil.isAutoShowEnabled()) {
			navTimer.restart();
		}
	}

	/**
	 * Opens the field selection dialog and applies the chosen fields when OK is pressed.
	 */
	private void doSelectFields() {
		// Field 4153 is shown only when feature 187 is enabled.
		checkUnsupportedFields();
		// The view is filled with the current fields and the table's options.
		SelectFieldsView dto = new SelectFieldsView(model.getColumnIDs(), isShowFilterFields(),
													getDefaultFieldListID(), getWindowID(), getShowOptions());
		// The dialog panel is sized to the keyed table's frame.
		SelectFieldsDialogGlassPanel dialog = new SelectFieldsDialogGlassPanel(
			this.getParentILFrame(ktable).getFrame(), stringBundle.getString("FID_SelectDispFld"), dto);

		// Falls back to the frame found from the keyed table when this view has no direct parent
		// frame.
		ILFrame aframe = getParentILFrame();
		if (aframe == null) {
			aframe = getParentILFrame(ktable);
		}
		// Opened as a settings dialog in the frame's content pane, and shown modally.
		SettingsDialog aDialog = new SettingsDialog(aframe.getJFrame(), aframe.getContentPane(), dialog, true, false);
		aDialog.setVisible(true);

		// Cancel, or a null selection, leaves the columns unchanged.
		if (dialog.isOKButtonPressed()) {
			List<ILFieldID> list = dto.getSelectedValues();
			if (list != null) {
				applyNewFIDs(list);
			}
		}
		// The dialog is disposed on every path.
		dialog.dispose();
	}

	/**
	 * Shows or hides field 4153 in the field lists according to feature 187; it is the extra field
	 * in the LME default list.
	 */
	private void checkUnsupportedFields() {
		// An unknown field is left as is.
		FieldID fid = FieldIDList.get(4153);
		if (fid != null) {
			fid.setVisibleToUser(UserData.getMasterUser().isFeatureEnabled(187));
		}
	}

	/**
	 * Remembers whether adding a pane is allowed and applies it together with the model's
	 * editability.
	 */
	protected void enableAddPane(boolean enable) {
		addPaneEnabled = enable;
		if (addPaneMI != null) {
			addPaneMI.setEnabled(enable && isSymbolEditable());
		}
	}

	/**
	 * Same rule for removing a pane.
	 */
	protected void enableRemovePane(boolean enable) {
		removePaneEnabled = enable;
		if (removePaneMI != null) {
			removePaneMI.setEnabled(enable && isSymbolEditable());
		}
	}

	/**
	 * The model's symbol column, or 0 when there is none, so callers always get a usable column.
	 */
	private int findSymbolColumn() {
		int index = model.findSymbolColumn();
		return index >= 0 ? index : 0;
	}

	/**
	 * Creates the auto-export on first use; it starts switched off.
	 */
	public AutoExport getAutoExport() {
		if (autoExport == null) {
			initAutoExport();
		}
		return autoExport;
	}

	/**
	 * The sort-aware column model built in createTablePanel.
	 */
	public QWSortTableColumnModel getColumnModel() {
		return columnModel;
	}

	/**
	 * Maps each field title to its column's current width; titles with no column in this table are
	 * skipped.
	 */
	public Hashtable<String, Integer> getColumnSizes(List<ILFieldID> fieldIDs) {
		Hashtable<String, Integer> sizeTable = new Hashtable<>();
		for (ILFieldID fieldID : fieldIDs) {
			FieldID columnField = (FieldID) fieldID;
			String columnName = columnField.getTitle();
			// JTable.getColumn throws when the title is not a column identifier, which leaves that
			// title out.
			try {
				TableColumn tc = ktable.getColumn(columnName);
				int columnWidth = tc.getWidth();
				sizeTable.put(columnName, columnWidth);
			}
			catch (Exception _e) {
			}
		}
		return sizeTable;
	}

	/**
	 * With a parent view, the group list is looked up again each call from the group name the view
	 * shows, in settings collection 2, and stored.
	 */
	public GroupList getCurrentGroupList() {
		if (parentQWView != null) {
			// An unknown name gives null, which replaces the stored group.
			String selectedGroupName = parentQWView.getGroupListText();
			currentGroupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(
				selectedGroupName);
		}
		return currentGroupList;
	}

	/**
	 * Eleven widths, one for each default quote field.
	 */
	protected int[] getDefaultColumnWidths() {
		return new int[]{32, 60, 60, 60, 60, 60, 60, 53, 60, 60, 60};
	}

	/**
	 * ID of the default field list.
	 */
	public int getDefaultFieldListID() {
		return defaultFieldListID;
	}

	/**
	 * LME parent frames get the LME default fields, others the standard ones; called from the
	 * constructor once the parent view is set.
	 */
	protected List<ILFieldID> getDefaultFields() {
		if (parentQWView != null && parentQWView.isLMEParentFrame()) {
			return FieldIDList.createFieldList(defaultLMEFieldIDs);
		}
		return FieldIDList.createFieldList(defaultQWFieldIDs);
	}

	/**
	 * Prefers the table's window; without one, the parent view's container or this view's parent.
	 */
	private Container getDialogParent() {
		Container tmp = SwingUtilities.windowForComponent(ktable);
		if (tmp == null) {
			tmp = parentQWView == null ? getParent() : parentQWView.getParent();
		}
		return tmp;
	}

	/**
	 * The column is the text after the last space of the hot-key name: "Buy Bid" gives "Bid"; a
	 * name without a space gives "Ask".
	 */
	private String getHotKeyColumn(ClickTradingProperties clickTradingProperties) {
		String columnName = "Ask";
		String keyName = clickTradingProperties.getPropertyKey();
		// lastIndexOf picks the last word even for names with several spaces.
		int index = keyName.lastIndexOf(" ");
		if (index != -1) {
			columnName = keyName.substring(index + 1);
		}
		return columnName;
	}

	/**
	 * Listener that runs the import dialog for this table.
	 */
	public ActionListener getImportTableListener() {
		return importTableListener;
	}

	/**
	 * The link value comes from the parent view's toolbar; 0, meaning not linked, without one.
	 */
	@Override
	public int getLinked() {
		int linkedValue = 0;
		if (parentQWView != null && parentQWView.getToolBar() != null) {
			linkedValue = parentQWView.getToolBar().getLinked();
		}
		return linkedValue;
	}

	/**
	 * Fixed minimum size for layouts.
	 */
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(50, 50);
	}

	/**
	 * Reads the model back from the keyed table.
	 */
	public QuoteTableModel getModel() {
		return (QuoteTableModel) ktable.getModel();
	}

	/**
	 * The model's row count.
	 */
	public int getNumOfRows() {
		return model.getNumOfRows();
	}

	/**
	 * Walks up the component tree and returns the first OCView, or null when there is none or the
	 * object is not a component.
	 */
	public static OCView getOCView(Object comp) {
		if (comp instanceof Component) {
			Component c = (Component) comp;
			while (c != null) {
				if (c instanceof OCView) {
					return (OCView) c;
				}
				c = c.getParent();
			}
		}
		return null;
	}

	/**
	 * The owning quote view, or null.
	 */
	public View getParentView() {
		return parentQWView;
	}

	/**
	 * Width is 60 pixels per column; height is rows times row height plus the header height and 3
	 * pixels.
	 */
	@Override
	public Dimension getPreferredSize() {
		// With 11 columns the width is 660.
		int viewWidth = 60 * ktable.getColumnCount();
		Rectangle cellRect = ktable.getCellRect(0, 0, true);
		int rowCount = ktable.getRowCount();
		JTableHeader header = ktable.getTableHeader();
		int headerHeight = 0;
		// A hidden header adds no height.
		if (header.isVisible()) {
			headerHeight = header.getHeight();
			// Before the header has been laid out its height is 0, so 17 is assumed.
			if (headerHeight == 0) {
				headerHeight = 17;
			}
			headerHeight += 3;
		}
		// 20 rows of 16 pixels with a 20-pixel header give 320 + 23 = 343.
		int viewHeight = (rowCount * cellRect.height) + headerHeight;
		return new Dimension(viewWidth, viewHeight);
	}

	/**
	 * Factory hook so subclasses can supply their own model; the constructor calls it before the
	 * keyed table exists.
	 */
	protected QuoteTableModel getQuoteTableModel(List<ILFieldID> inColumnIDs, boolean isEditable, String[] symbols,
												 QWTable table) {
		return new QuoteTableModel(inColumnIDs, isEditable, symbols, table);
	}

	/**
	 * The shared key listener instance.
	 */
	public KeyListener getQwTableKeyListener() {
		return qwTableKeyListener;
	}

	/**
	 * Returns null for -1, the "no selection" row.
	 */
	private SymbolData getRowSymbolData(int selRow) {
		SymbolData symData = null;
		if (selRow > -1) {
			symData = model.getSymbolAt(selRow);
		}
		return symData;
	}

	/**
	 * The scroll pane holding the keyed table.
	 */
	public JScrollPane getScrollpane() {
		return scrollpane;
	}

	public ActionListener getSelectFieldsListener() {
		return selectFieldsListener;
	}

	/**
	 * Builds a fresh field selection view from the current columns each call.
	 */
	public SelectFieldsView getSelectFieldsView() {
		return new SelectFieldsView(model.getColumnIDs(), isShowFilterFields(), getDefaultFieldListID(), getWindowID(),
									getShowOptions());
	}

	/**
	 * Subclasses override this to show options in the field selection view.
	 */
	public boolean getShowOptions() {
		return false;
	}

	/**
	 * The keyed table.
	 */
	public KeyedTable getTable() {
		return ktable;
	}

	public Font getTableFont() {
		return tableFont;
	}

	/**
	 * Symbols of every row except the one being edited; empty rows are left out.
	 */
	public List<SymbolData> getValidSymbolDataNotEditingList() {
		List<SymbolData> symbolList = new ArrayList<>();
		// -1 when nothing is being edited, so no row is excluded.
		int editingRow = ktable.getEditingRow();
		int rowCount = ktable.getRowCount();
		int row;

		for (row = 0; row < rowCount; ++row) {
			// The row being edited may hold a half-typed symbol, so it is skipped.
			if (row != editingRow) {
				SymbolData symData = model.getSymbolAt(row);
				if (symData != null) {
					symbolList.add(symData);
				}
			}
		}
		return symbolList;
	}

	/**
	 * View submenu, null without a parent view.
	 */
	protected ViewMenu getViewMenu() {
		return viewMenu;
	}

	public String getViewName() {
		return viewName;
	}

	public String getWindowID() {
		return windowID;
	}

	/**
	 * Cycles linked windows to an option and, when the clicked column is field 34, 35 or 116, also
	 * posts an order entry update carrying that field's price.
	 */
	private void handleOptionCycle(int colNum, SymbolData symbol) {
		FieldID fieldID = model.getColumnFieldID(colNum);
		NumberAD priceAD = null;

		// Only those three field IDs supply a price; other columns just cycle.
		if (fieldID != null) {
			int id = fieldID.getID();

			// The attribute read has the same ID as the column's field.
			switch (id) {
				case 34:
				case 35:
				case 116:
					priceAD = (NumberAD) symbol.getAttribute(id);
					break;
			}
		}

		// Cycling happens whether or not a price was found.
		cycleWindows(symbol);

		// The order entry message is only sent when a price was read.
		if (priceAD != null) {
			// A trade message built with the symbol's alternate IDs, symbol, security type,
			// instrument type, exchange, price and this table's link value.
			OEMessage defaults = OEMessageFactory.createOETradeMessage();

			// Alternate IDs come from the symbol data.
			OEUtil.appendAlternateIDs(symbol, defaults);

			// The type and field numbers follow the order entry message format.
			defaults.setType(61704);
			OEFieldString oeSymbolField = new OEFieldString(19, symbol.getRentazoSymbol());
			defaults.addField(oeSymbolField);

			int securityType = 2;
			defaults.replaceField(new OEFieldLong(245, securityType));
			OEUtil.addInstrumentType(defaults, symbol);
			// replaceField overwrites any value the alternate IDs may have set.
			defaults.replaceField(new OEFieldLong(29, symbol.getExchangeInt()));

			// The price comes from the clicked column's attribute.
			defaults.addField(new OEFieldDouble(61, priceAD.getDoubleValue()));

			// The link value ties the update to linked order entry views.
			OEFieldLong oeLinkValueField = new OEFieldLong(65377, getLinked());
			defaults.addField(oeLinkValueField);

			UpdateReceivedEvent defaultEvent = new UpdateReceivedEvent(this, defaults);
			// Posted to the order entry update channel.
			EventRegistry.postEvent(OEViewUpdateListener.ORDER_ENTRY_UPDATE, defaultEvent);
		}
	}

	/**
	 * True when any row holds a symbol with a subscribed string.
	 */
	public boolean hasSymbols() {
		List<SymbolData> symbols = model.getSymbolDatas();

		for (SymbolData sd : symbols) {
			if (sd != null) {
				// A symbol without a subscribed string does not count.
				String symbolString = sd.getSubscribedSymbolString();
				if (symbolString != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hides the vertical scroll bar and removes the scroll pane border.
	 */
	public void hideScrollBar() {
		scrollpane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	}

	/**
	 * Creates the auto-export for this table and its model if needed, and switches it off either
	 * way.
	 */
	protected void initAutoExport() {
		if (autoExport == null) {
			autoExport = new AutoExport(this, getModel(), ktable);
		}
		// Also switches off an existing auto-export; loadLayout turns it on again from the layout.
		autoExport.setIsOn(false);
	}

	/**
	 * Sets up the delayed navigation tool tip: a one-shot timer started by mouse motion that tries
	 * to show the tip and tries again if it could not.
	 */
	private void initNavToolTip() {
		// When no tip appeared, for example because the pointer moved off the cell or focus is
		// elsewhere, the timer starts over.
		ActionListener timerTarget = e -> {
			// getPointerInfo returns null when no pointer is available, and then nothing is tried.
			if (MouseInfo.getPointerInfo() != null && !reStartNavToolTip(ktable, navPoint.y, navPoint.x)) {
				if (navTimer != null) {
					navTimer.restart();
				}
			}
		};

		// The configured delay is in seconds.
		int delay = NavToolTipUtil.getInitalDelay();
		// restart reads the delay again, so changed settings apply from the next restart.
		navTimer = new Timer(delay * 1000, timerTarget) {
			@Override
			public void restart() {
				// Seconds are converted to milliseconds.
				setDelay(NavToolTipUtil.getInitalDelay() * 1000);
				super.restart();
			}
		};
		// One attempt per start; further attempts come from restart.
		navTimer.setRepeats(false);

		// Only mouse motion restarts the timer; drags are ignored.
		ktable.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				doMouseMotionEvent(e);
			}
		});
	}

	/**
	 * Inserts count following contracts below the selected row; a count of 0 asks the user first.
	 */
	private void insertContracts_actionPerformed(int count) {
		// 0 comes from "Other" or an unparsable item.
		if (count == 0) {
			JFrame parentFrame = getParentILFrame(ktable).getJFrame();
			Container parentView = getDialogParent();
			String title = stringBundle.getString("QW_InsertContracts");

			SymbolData sd = getRowSymbolData(ktable.getSelectedRow());
			InsertContractsDialog dlg = new InsertContractsDialog(parentFrame, parentView, title, sd);
			// The dialog's answer replaces the count and is checked below like any other.
			count = dlg.askHowMany();
		}

		// Valid counts are 1 to 99. For count 3 at row 5, four contracts are requested and the
		// three after the start land in rows 6, 7 and 8.
		if (count > 0 && count <= 99) {
			int row = ktable.getSelectedRow();
			SymbolData symData = getRowSymbolData(row);
			
			Util.debug("Requesting contracts=" + count);
			// One more contract is requested because the listener skips the starting one.
			new FutureSubscriptionWorker(symData, new FutureContractListener(count, symData, row, true), count + 1);
		} else if (count != -2897) {
			// Any other count except -2897 shows the 1..99 error.
			String title = stringBundle.getString("Error_Str");
			String msg = "Invalid count entered: Must be 1..";
			JOptionPane.showMessageDialog(getDialogParent(), msg + 99, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Starts one roll request per selected row, each replacing that row's symbol.
	 */
	private void rollToNextContract_actionPerformed() {
		int[] rows = ktable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			SymbolData symData = getRowSymbolData(row);
			if (symData != null) {
				Util.debug("Requesting contracts=" + 1);
				// Requests two contracts: the start, which is skipped, and the next one.
				new FutureSubscriptionWorker(symData, new FutureContractListener(1, symData, row, false), 2);
			}
		}
	}

	/**
	 * Rolls one row by count contracts; requests count+1 because the start is in the list.
	 */
	public void rollToNextContract(SymbolData symbolData, int row, int count) {
		new FutureSubscriptionWorker(symbolData, new FutureContractListener(count, symbolData, row, false), count + 1);
	}

	/**
	 * Inserts an empty row at the selected position and selects it in the symbol column.
	 */
	private void insertRowAction() {
		int row = ktable.getSelectedRow();
		if (row >= 0) {
			// Read before the insert so an edit below can be shifted.
			int editRow = ktable.getEditingRow();
			// The selected row and everything under it move down by one.
			model.insertEmptyRowAt(row);
			ktable.setRowSelectionInterval(row, row);
			int column = findSymbolColumn();
			ktable.setColumnSelectionInterval(column, column);
			// An edit below the new row moves down with its row.
			if (editRow > row) {
				ktable.setEditingRow(editRow + 1);
			}
			// Does nothing while a batch paste holds saving back.
			saveSymbolsInGroup();
		}
	}

	/**
	 * Inserts the symbol in a new row directly after the given row; null or empty symbols are
	 * ignored.
	 */
	private void insertSymbolAfterSelectedRow(ExchangeCode startExchangeCode, String symbol, int row) {
		if (symbol != null && !symbol.isEmpty()) {
			// Row 5 inserts at 6.
			row++;
			model.insertEmptyRowAt(row);
			int column = findSymbolColumn();
			// Written with the starting exchange, so the new row keeps that exchange context.
			model.setValueAt(startExchangeCode, symbol, row, column);
			ktable.setColumnSelectionInterval(column, column);
			saveSymbolsInGroup();
		}
	}

	/**
	 * Replaces the symbol in the given row; null or empty symbols are ignored.
	 */
	private void rollToNextContract(ExchangeCode startExchangeCode, String symbol, int row) {
		if (symbol != null && !symbol.isEmpty()) {
			// An open edit is committed first, before the cell is overwritten.
			if (ktable.isEditing()) {
				ktable.getCellEditor().stopCellEditing();
			}
			int column = findSymbolColumn();
			// The symbol is written with the starting symbol's exchange.
			model.setValueAt(startExchangeCode, symbol, row, column);
			ktable.setColumnSelectionInterval(column, column);
			saveSymbolsInGroup();
		}
	}

	/**
	 * Hands off to the parent view; does nothing without one.
	 */
	private void symbolListManagerAction() {
		if (parentQWView != null) {
			parentQWView.manageSymbolListsAction();
		}
	}

	/**
	 * Lets the user pick an LME contract and inserts it below the selected row, when the model and
	 * the current group are both editable.
	 */
	private void insertLMEContractAction() {
		if (!isSymbolEditable()) {
			return;
		}

		// A selected group that is not editable blocks the insert even if the model is editable.
		GroupList list = getCurrentGroupList();
		if (list != null && !list.isSymbolEditable()) {
			return;
		}

		// Nothing happens without a selected row.
		int row = ktable.getSelectedRow();
		if (row >= 0) {
			LMEMetal initialMetal = null;
			if (list != null) {
				// The dialog starts on the group's metal when there is a group.
				initialMetal = LMEMetalsUtil.getMetalForName(list.getLMEMetal());
			}

			// Modal, so the code below runs after it closes.
			LMECalendarPlusBarDialog dialog = new LMECalendarPlusBarDialog(getDialogParent(), initialMetal, null);
			dialog.setVisible(true);

			LMEMetalSelection selection = null;
			// A selection is used only when the dialog's button action is 1.
			if (dialog.getButtonAction() == 1) {
				selection = dialog.getSelection();
			}

			if (selection != null) {
				SymbologyInfo info = selection.getSymbologyInfo();

				// Without symbology in the selection it is built from the selection's symbol
				// string through the portfolio.
				if (info == null) {
					String symbol = selection.getSymbolString();
					if (symbol != null) {
						// The portfolio turns the plain symbol into a subscription string.
						String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
						info = new SymbologyInfo(subscribeSymbol);
					}
				}

				if (info != null) {
					// Every inserted contract carries the LME exchange ID.
					info.setExchangeCode(LMEMetalsUtil.getLMEExchangeID());

					String symbol = info.getSubscribedString();
					// Inserted after the selected row, which stays where it is.
					row++;
					model.insertEmptyRowAt(row);

					int column = findSymbolColumn();
					model.setValueAt(symbol, row, column);
					ktable.setRowSelectionInterval(row, row);
					ktable.setColumnSelectionInterval(column, column);
					saveSymbolsInGroup();
				}
			}
			// Disposed on every path once a row was selected.
			dialog.dispose();
		}
	}

	/**
	 * Renews the subscription of each selected row with a symbol.
	 */
	private void refreshSelectedRowsAction() {
		int[] selecedRows = ktable.getSelectedRows();
		for (int i = 0; i < selecedRows.length; i++) {
			int row = selecedRows[i];
			SymbolData symbolData = getRowSymbolData(row);
			if (symbolData != null) {
				// Options use the orphan option renewal; other symbols the general one.
				if (symbolData.isAnyOption()) {
					UserData.getMasterUser().getPortfolio().renewOrphanOptionSubscription(symbolData);
				}
				else {
					UserData.getMasterUser().getPortfolio().renewSymbolSubscription(symbolData);
				}
			}
		}
	}

	/**
	 * Prompts for a title and inserts it as a section title row at the selected position.
	 */
	private void insertTitleRowAction() {
		if (!isSymbolEditable()) {
			return;
		}

		int row = ktable.getSelectedRow();
		if (row >= 0) {
			// The dialog starts empty.
			String title = (String) JOptionPane.showInputDialog(getDialogParent(), "Section Title",
																"Insert Section Title Row",
																JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (title != null) {
				title = title.trim();
			}
			if (title != null && title.length() > 0) {
				// The title row takes the selected index, pushing that row down.
				model.insertEmptyRowAt(row);
				int column = findSymbolColumn();
				// "Energy" is stored as "::Energy"; a title typed with "::" is stored as is.
				if (title.startsWith("::")) {
					model.setValueAt(title, row, column);
				}
				else {
					model.setValueAt("::" + title, row, column);
				}
				ktable.setRowSelectionInterval(row, row);
				ktable.setColumnSelectionInterval(column, column);
				saveSymbolsInGroup();
			}
		}
	}
    /**
     * When true, popup items, header sorting, drops and column changes are blocked.
     */
    private boolean isEditLocked = false;

 /**
  * Builds a multi-leg strategy from the selected rows, or edits a single one in a dialog when
  * feature 175 is off.
  */
 private class CreateMLSAction extends AbstractAction {
  public CreateMLSAction() {
   putValue(NAME, CREATE_MLS);
  }

  public void actionPerformed(ActionEvent e) {
   // With feature 175, all selected rows feed the setup view.
   if (UserData.getMasterUser().isFeatureEnabled(175)) {
    boolean hasOptionSymbols = false;
    int[] selRows = ktable.getSelectedRows();
    List<String> selSymbols = new ArrayList<String>();
    for (int i = 0; i < selRows.length; i++) {
     SymbolData symData = getRowSymbolData(selRows[i]);
     if (symData != null) {
      // Futures and US Treasuries related symbols use their full subscribed string.
      if (SymbolDataUtil.isFuturesRelated(symData) || SymbolDataUtil.isUSTreasuriesRelated(symData)) {
       selSymbols.add(symData.getRentazoTrueSymbologyInfo().getSubscribedString());
      } else {
       // Future and index options are sent without center, country and symbol type parts; other
       // symbols are left out.
       if (symData.isFutureOption() || symData.isIndexOption()) {
        hasOptionSymbols = true;
        SymbologyInfo info = symData.getRentazoTrueSymbologyInfo();
//remove any unecessary parts like center code, etc from symbol
        info.setCenterCode("");
        // Cleared so only the core option symbol remains.
        info.setCountryCode("");
        info.setSymbolType("");
        String symbol = info.getSubscribedString();
        selSymbols.add(symbol);
       }
      }
     }
    }
    // hasOptionSymbols tells the setup view that option legs are present.
    MLSViewUtil.launchCreateMLSSetupView(parentQWView, selSymbols, hasOptionSymbols);
   } else {
    // Without feature 175 only the first selected row is used.
    SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
    MLSEditPanel.showAsDialog(symData);
   }
  }
 }

 /**
  * Opens a US Basis strategy for the selected US Treasuries related rows.
  */
 private class CreateUSBasisSpreadAction extends AbstractAction {
  public CreateUSBasisSpreadAction() {
   putValue(NAME, CREATE_US_BASIS_SPREAD);
  }

  public void actionPerformed(ActionEvent e) {
   // With feature 175 the setup frame takes every selected treasury-related row; other rows are
   // left out.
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
    // Opened with the "US Basis" name and a futures template group.
    MLSHtmlParentFrame createMLSFrame = MLSHtmlParentFrame.getInstance(parentQWView, selSymbols, "US Basis", MLSTemplateGroup.getJPMFuturesInstance());
    createMLSFrame.setVisible(true);
   } else {
    // Without feature 175 only the first selected row opens in the edit dialog.
    SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
    MLSEditPanel.showAsDialog(symData, "US Basis");
   }
  }
 }

/*edit US Basis Fly declared here so the same class can be used for both users with new
  settings table and old - no MLS table*/
 private class CreateUSBasisFlySpreadAction extends AbstractAction {

  /**
   * Same flow as the US Basis action, with the "US Basis Fly" name.
   */
  public CreateUSBasisFlySpreadAction() {
   putValue(NAME, CREATE_US_BASIS_FLY_SPREAD);
  }

  /**
   * With feature 175 the selected treasury-related rows go to the setup frame; otherwise the first
   * selected row goes to the dialog.
   */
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


 /**
  * Cut is a copy followed by a delete of the same rows.
  */
 private class CutRowsAction extends AbstractAction {
  public CutRowsAction() {
   putValue(NAME, "Cut Rows");
  }

  public void actionPerformed(ActionEvent e) {
   cutRowsAction();
  }
 }


 /**
  * Copies the selected rows to both clipboards.
  */
 private class CopyRowsAction extends AbstractAction {
  public CopyRowsAction() {
   putValue(NAME, "Copy Rows");
  }

  public void actionPerformed(ActionEvent e) {
   copyRowsAction();
  }
 }


 /**
  * Pastes the internal clipboard's symbols as new rows.
  */
 private class PasteRowsAction extends AbstractAction {
  public PasteRowsAction() {
   putValue(NAME, "Paste Rows");
  }

  public void actionPerformed(ActionEvent e) {
   pasteRowsAction();

  }
 }

 /**
  * Sends the selected symbols to baskets.
  */
 private class SendToBasketsAction extends AbstractAction {
  public SendToBasketsAction() {
   putValue(NAME, "Send to Basket");
  }

  public void actionPerformed(ActionEvent e) {
   sendToBasketsAction();
  }
 }

    /**
     * Detaches the table from every symbol source and empties it, leaving the model editable.
     */
    public void clearTable() {
        List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
        for (GlobalGroup listener : globalGroups) {
            listener.removeResultListener(this);
            listener.cleanupPendingData();
        }
        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
        if (symbolListSource != null) {
            symbolListSource.removeSymbolListListener(this);
            symbolListSource = null;
        }
        // The model is cleared after the listeners are gone, so no source refills it.
        getModel().clearTable();
        // An empty table is always editable again, whatever group it held before.
        getModel().setSymbolEditable(true);
    }

    /**
     * Nothing to do when a column is added.
     */
    public void columnAdded(TableColumnModelEvent e) {
    }

    /**
     * Marks a resize; the header's mouse release reports all widths once per drag.
     */
    public void columnMarginChanged(ChangeEvent e) {
        columnResized = true;
    }

    /**
     * Reports real column moves to the pane listener as code 2 with the source and target indexes.
     */
    public void columnMoved(TableColumnModelEvent event) {
        //don't fire when not moving and inform bottom component of field move
        if (event.getFromIndex() != event.getToIndex() && editPaneActionListener != null) {
            // Dragging fires moves with equal indexes while the column has not changed place;
            // those are left out above.
            ChangeOneFieldEvent fieldEvent = new ChangeOneFieldEvent(this, 2);
            fieldEvent.setFromIndex(event.getFromIndex());
            fieldEvent.setToIndex(event.getToIndex());
            editPaneActionListener.actionPerformed(fieldEvent);
        }
    }

    /**
     * Nothing to do when a column is removed.
     */
    public void columnRemoved(TableColumnModelEvent e) {
    }

    /**
     * Selection changes are handled in valueChanged.
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    /**
     * Wires up the keyed table: column model, drag and drop, selection listeners, editor, fonts,
     * header popup and sorting, key handling, the row popup and default widths.
     */
    private void createTablePanel() {
        // The sort-aware model needs the header flag and this table for its events.
        columnModel = new QWSortTableColumnModel(showHeader, this);
        ktable.setColumnModel(columnModel);
        // A new column model starts empty, so the columns are rebuilt from the model.
        ktable.createDefaultColumnsFromModel();
        ktable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The transfer handler does both dragging rows out and importing drops.
        ktable.setTransferHandler(new QWExcelTransferHandler());
        ktable.setDragEnabled(true);
        // Drops go through the listener that checks lock and flavor.
        ktable.setDropTarget(new DropTarget(ktable, new QWTableDropTargetListener()));
        // Key events on the column model go through the same listener as the rest of the view.
        columnModel.setKeyListener(getQwTableKeyListener());
        // Row and column selections both report to valueChanged.
        NSwingUtils.addRowSelectionListener(ktable, this);
        NSwingUtils.addColumnSelectionListener(ktable, this);
        // The shared default editor starts on a single click.
        CellEditor cellEditor = ktable.getDefaultEditor(Object.class);
        ((DefaultCellEditor) cellEditor).setClickCountToStart(1);
        // The font is set now and again at the end, after the popups and listeners have been
        // built.
        setTableFont(tableFont);
        // The header is kept for the popup and drag handling below.
        header = ktable.getTableHeader();
        columnModel.setTableHeader(header);
        header.setResizingAllowed(true);
        // Header popup: Select Fields, formatting, delete, optional unsort and Auto-Fit, all
        // handled by the field handler.
        fieldPopupMenu = new NPopupMenu();
        // context menu
        // Select fields menu item
        JMenuItem insertFieldMI = new JMenuItem("Select Fields...");
        fieldPopupMenu.add(insertFieldMI);
        insertFieldMI.addActionListener(selectFieldsListener);
        // field format menu item
        FieldFormatMenu formattingMenu = new FieldFormatMenu(this, true);
        fieldPopupMenu.add(formattingMenu);
        // Delete field menu item
        JMenuItem deleteFieldMI = new JMenuItem(DELETE_COLUMN);
        fieldPopupMenu.add(deleteFieldMI);
        deleteFieldMI.addActionListener(selectFieldsListener);
        // Unsort only exists with a parent view, which keeps the unsorted order.
        if (parentQWView != null) {
            // Unsort field menu item
            unsortFieldMI = new JMenuItem(UNSORT_COLUMN);
            fieldPopupMenu.add(unsortFieldMI);
            unsortFieldMI.addActionListener(selectFieldsListener);
        }
        // Adjust Columns menu item
        JMenuItem adjustColumnsFieldMI = new JMenuItem("Auto-Fit");
        // The item text matches the command the handler checks.
        fieldPopupMenu.add(adjustColumnsFieldMI);
        adjustColumnsFieldMI.addActionListener(selectFieldsListener);
        // The header popup uses the menu font.
        View.changeFontStatic(fieldPopupMenu, LAFSettings.getMenuFont());
        // Header mouse handling: left click sorts, popup triggers open the field menu, and a
        // release after a resize reports widths.
        MouseAdapter headerMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Only the left button sorts.
                if (event.getButton() == MouseEvent.BUTTON1) {
                    // Column sorting
                    Point p = event.getPoint();
                    // The column under the click by x position; -1 outside all columns.
                    int index = columnModel.getColumnIndexAtX(p.x);
                    if (index >= 0) {
                        // A locked table shows the lock popup instead of sorting.
                        if (isEditLocked) {
                            JPopupMenu popup;
                            popup = ToolBar.getEditLockedPopupMenu();
                            popup.show(event.getComponent(), event.getX(), event.getY());
                        }
                        else if (canSort) {
                            // With a parent view the sort goes through the pane listener as code 3
                            // so the view handles it; alone, the column model sorts directly.
                            if (parentQWView != null) {
                                // Fire ChangeOneFieldEvent for the sort
                                ChangeOneFieldEvent fieldEvent = new ChangeOneFieldEvent(QWTable.this, 3);
                                // The clicked column index.
                                fieldEvent.setFromIndex(index);
                                editPaneActionListener.actionPerformed(fieldEvent);
                            }
                            else {
                                // No parent QW, so just sort the model
                                columnModel.setSortColumn(index, true);
                            }
                        }
                    }
                }
            }

            // Press and release both try the popup, since the platform decides which carries the
            // trigger.
            public void mousePressed(MouseEvent me) {
                showPopup(me);
            }

            // Also reports widths once after a resize drag.
            public void mouseReleased(MouseEvent me) {
                showPopup(me);
                // The flag was set by columnMarginChanged during the drag.
                if (columnResized) {
                    columnResized = false;
                    if (editPaneActionListener != null) {
                        ChangeAllFieldEvent fieldEvent = new ChangeAllFieldEvent(QWTable.this, 1);
                        List<ILFieldID> newFieldIDs = model.getColumnIDs();
                        fieldEvent.setFieldIDs(newFieldIDs);
                        fieldEvent.setColumnSizes(getColumnSizes(newFieldIDs));
                        editPaneActionListener.actionPerformed(fieldEvent);
                    }
                }
            }

            // Chooses the lock popup or the field popup and shows it at the pointer.
            private void showPopup(MouseEvent me) {
                // Only a popup trigger opens a menu.
                if (me.isPopupTrigger()) {
                    JPopupMenu popup = null;
                    // A locked table gets the shared lock popup.
                    if (isEditLocked) {
                        popup = ToolBar.getEditLockedPopupMenu();
                    }
                    else {
                        popup = fieldPopupMenu;
                        if (parentQWView != null) {
                            // Enable or disable the unsort menu item
                            unsortFieldMI.setEnabled(parentQWView.hasUnSortedList()
                                            && !model.getValidSymbolDataList().isEmpty()
                                            && getColumnModel().isHeaderSortIconVisible());
                        }
                    }
                    // lastMouseEvent lets the delete command and getFormattingColumn find the
                    // clicked column.
                    if (popup != null) {
                        lastMouseEvent = me;
                        // The release goes to the menu, so the drag or resize this press began
                        // is ended here.
                        header.setDraggedColumn(null);
                        header.setResizingColumn(null);
                        popup.show(me.getComponent(), me.getX(), me.getY());
                    }
                }
            }
        };
        // The header listener is added once here.
        header.addMouseListener(headerMouseListener);
        // Columns are rebuilt from the model after structure changes, which is why widths are
        // saved and restored around column edits.
        ktable.setAutoCreateColumnsFromModel(true);
        // Set transparent here; the constructor later makes the table opaque.
        ktable.setOpaque(false);
        ktable.setColumnSelectionAllowed(false);
        ktable.setRowSelectionAllowed(true);
        ktable.setShowGrid(false);
        // Columns keep their own widths and the table scrolls sideways.
        ktable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Extra key handling: option chain tables swallow Ctrl+V, and other tables check each
        // press against the global hot keys for trading.
        ktable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Option chain tables ignore paste.
                if(QWTable.this instanceof OCTable) {
                    int code = e.getKeyCode();
                    // Ctrl+V is consumed and goes nowhere.
                    if(code == KeyEvent.VK_V && e.isControlDown()) {
                        e.consume();
                        return;
                    }
                }
                else if (e.getKeyCode() != KeyEvent.VK_DELETE &&
                         e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
                    // Delete and Backspace are left to row editing; other keys are looked up as
                    // hot keys.
                    int hashKey = KeySequence.getHashKey(e);
                    ExtendedProperties extendedProperties = GlobalHotKeyManager.getHotKeyObject(hashKey);
                    // Only click-trading hot keys start a trade here.
                    if (extendedProperties instanceof ClickTradingProperties) {
                        checkHotKeyTradeTrigger((ClickTradingProperties) extendedProperties);
                        if (parentQWView != null) {
                            // Enable or disable the unsort menu item
                            unsortFieldMI.setEnabled(parentQWView.hasUnSortedList()
                                    && model.getValidSymbolDataList().size() > 0
                                    && getColumnModel().isHeaderSortIconVisible());
                        }
                        fieldPopupMenu.show(true);
                    }
                }
            }
        });
        // The row popup is built only when doPopup is set.
        if (doPopup) {
            // LME tables get a popup only with feature 187, and then only the LME items.
            if (isLMETable) {
                // Without the feature tablePopupMenu stays null and showPopup shows nothing.
                if (UserData.getMasterUser().isFeatureEnabled(187)) {
                    tablePopupMenu = new NPopupMenu();
                    addLMETableMenuItems(tablePopupMenu);
                }
            } else {
                // Other tables get the full row popup.
                tablePopupMenu = new NPopupMenu();
                addTableMenuItems(tablePopupMenu);
            }
            if (tablePopupMenu != null) {
                View.changeFontStatic(tablePopupMenu, LAFSettings.getMenuFont());
            }
        }
        // The table mouse listener handles popups, cycling, trading and the Alt tool tip.
        addMouseListener();
        // Set again after the menus and listeners are in place.
        setTableFont(tableFont);
        // Default widths apply only when the column count matches.
        setDefaultColumnWidths(getDefaultColumnWidths());
    }

    /**
     * Reloads the current customer field group and re-sorts when a sort icon is shown.
     */
    public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event) {
        // Reloads with the stored group list, without re-initialising positions.
        loadSymbols("", currentGroupList, false);
        // Force sort of this new data!
        if (columnModel != null && columnModel.isHeaderSortIconVisible()) {
            // loadManagedGroup also queues a sort; this one runs straight away on the current
            // rows.
            int sortIndex = columnModel.getSortColumnIndex();
            boolean isAscending = columnModel.getAscending();
            model.sort(sortIndex, isAscending);
        }
    }

    /**
     * Symbol list sources report here; the rows reload from the current group.
     */
    public void handleSymbolListEvent(SymbolListEvent event) {
        handleSymbolListChanged(currentGroupList);
    }

    /**
     * Cycles linked windows to a symbol; options use the portfolio's cycle string and empty
     * strings do nothing.
     */
    protected void cycleWindows(SymbolData sd) {
        if (sd != null) {
            String cycleSymbolString = sd.getSubscribedSymbolString();
            // Options cycle with the string the portfolio builds for them.
            if (sd.isOption()) {
                cycleSymbolString = UserData.getMasterUser().getPortfolio().getCycleString(sd);
            }
            // cycle linked views to this symbol
            if (cycleSymbolString != null && cycleSymbolString.length() > 0) {
                // Goes to the string overload, which checks linking.
                cycleWindows(cycleSymbolString);
            }
        }
    }
    
    /**
     * Cycles linked windows only when the parent view's toolbar is linked.
     */
    protected void cycleWindows(String symbol) {
        if (parentQWView != null) {
            ToolBar toolBar = parentQWView.getToolBar();
            // Link value 0 means not linked, so nothing is cycled.
            if (toolBar != null && toolBar.getLinked() != 0) {
                SymbolData sd = getSelectedRowSymbolData();
                // The selected row, not the passed symbol, decides: an expired future selected
                // uses the cycle call with the extra flag set.
                if (sd != null && sd.isFuture() && sd.isExpired()) {
                	CycleEventManager.cycle(this, symbol, true);
                }
                else {
                	CycleEventManager.cycle(this, symbol);
                }
            }
        }
    }

    /**
     * Deletes a model column when the index is valid; otherwise nothing happens.
     */
    public void deleteColumn(int columnIndex) {
        // Just call the underlying model for a valid column index
        if ((columnIndex >= 0) && (columnIndex < model.getColumnCount())) {
            model.deleteColumn(columnIndex);
        }
    }

    /**
     * Cut copies, then deletes the same selection; only for editable symbols.
     */
    private void cutRowsAction() {
        if (!isSymbolEditable()) {
            return;
        }
        // The copy runs first while the rows still exist.
        copyRowsAction();
        deleteRowAction();
    }

    /**
     * Puts the selected rows' symbol strings on the internal clipboard and their displayed values,
     * tab-separated, on the system clipboard.
     */
    private void copyRowsAction() {
        // The internal clipboard is cleared, so it holds only this copy.
        QWClipboard.clear();
        // Rows in ascending order.
        int[] rows = ktable.getSelectedRows();
        StringBuilder sb = new StringBuilder();
        boolean hasBloombergData = false;
        for (int row : rows) {
            // The raw symbol string, which pasteRowsAction writes back.
            String symbol = model.getSymbol(row);
            // The internal clipboard keeps only symbols, not the other values.
            QWClipboard.add(symbol);

            // Rows flagged by the export-print helper have their flagged fields replaced and a
            // notice added at the end.
            boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(model.getSymbolAt(row));
            if (!hasBloombergData && isBBGSymbol) {
                hasBloombergData = true;
            }

            int columnCount = ktable.getColumnCount();
            for (int column = 0; column < columnCount; column++) {
                // The value shown in each cell, in view column order.
                Object obj = ktable.getValueAt(row, column);
                if (obj != null) {
                    // Flagged fields of flagged rows become "N/A".
                    if (isBBGSymbol && BloomberExportPrintHelper.isBloombergField(obj)) {
                        sb.append("N/A");
                    }
                    else {
                        sb.append(obj.toString());
                    }
                }
                // Two rows of three columns give "A\t1\t2\nB\t3\t4"; a null cell leaves an empty
                // field between tabs.
                if (column < columnCount - 1) {
                    sb.append('\t');
                }
            }
            // No newline after the last selected row.
            if (row < rows[rows.length - 1]) {
                sb.append('\n');
            }
        }
        // The notice is added once after all rows.
        if (hasBloombergData) {
            sb.append('\n');
            sb.append("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
        }

        // Text-only selection for the system clipboard.
        StringSelection stringSelection = new StringSelection(sb.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // This table becomes the owner, so lostOwnership is called when another copy replaces it.
        clipboard.setContents(stringSelection, this);
    }

    /**
     * Inserts one row per internal clipboard symbol, starting at the selected row and keeping
     * their order.
     */
    private void pasteRowsAction() {
        if (!isSymbolEditable()) {
            return;
        }

        // Saving is held back for the whole paste and done once by the timer.
        try {
            // insertRowAction's own save does nothing while this is false.
            allowSavingSymbols = false;
            // Selected row 4 with clipboard [X, Y]: X goes into row 4, the selection moves to 5,
            // then Y goes into row 5.
            for (String symbol : QWClipboard.getSymbolList()) {
                // Inserts an empty row at the selection and selects it.
                insertRowAction();
                int row = ktable.getSelectedRow();
                int column = findSymbolColumn();
                model.setValueAt(symbol, row, column);
                // The next symbol goes below this one.
                ktable.setRowSelectionInterval(row + 1, row + 1);
            }
        }
        finally {
            // Re-enabled even if a paste fails, then one timed save runs.
            allowSavingSymbols = true;
            // The timer makes one save for the whole paste.
            syncSaveSymbolsInGroup();
        }
    }

    /**
     * Sends the subscription strings of the selected rows to baskets in one event; nothing is sent
     * when none are usable.
     */
    private void sendToBasketsAction() {
        List<String> symbolList = new ArrayList<String>();
        int[] rows = ktable.getSelectedRows();
        for (int row : rows) {
            SymbolData sd = model.getSymbolAt(row);
            if (sd != null) {
                // Empty rows and symbols without a usable string are left out.
                String subscribeSymbol = getSubscribeSymbolStringForBaskets(sd);
                if (subscribeSymbol != null && subscribeSymbol.length() > 0) {
                    symbolList.add(subscribeSymbol);
                }
            }
        }
        // The basket event is posted only with at least one symbol.
        if (!symbolList.isEmpty()) {
            EventRegistry.postEvent("BlackBoxEvent", new BlackBoxEvent(this, BlackBoxEvent.Type.OPEN_BASKET_SYMBOLS, symbolList));
        }
    }

    /**
     * Chooses the symbol string baskets receive, starting from the subscribed string and refining
     * it from the symbol's TSymInfo when that reports no error.
     */
    private String getSubscribeSymbolStringForBaskets(SymbolData symbolData) {
        String symbolString = null;
        SymbolData sd = symbolData;
        if (sd != null) {
            // Fallback when none of the refinements below apply.
            symbolString = sd.getSubscribedSymbolString();
            TSymInfo tsym = sd.getTSymInfo();
            // Options take the complete symbology from TSymInfo.
            if (sd.isOption()) {
                // An error code of 0 marks a usable TSymInfo.
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = tsym.getCompleteSymbologyInfo();
                    if (info != null) {
                        symbolString = info.getSubscribedString();
                    }
                }
            }
            else {
                // Non-options rebuild the string from TSymInfo's symbol.
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = new SymbologyInfo();
                    // Symbols TSymInfo flags for it get id type "BLT"; others get "T" with the
                    // exchange when known.
                    if (tsym.isBloombergSymbol()) {
                        info.setIdType("BLT");
                        info.setSymbologySymbolString(tsym.getSymbol());
                    }
                    else {
                        // An exchange of 0 is left out.
                        info.setIdType("T");
                        info.setSymbologySymbolString(tsym.getSymbol());
                        if (tsym.getExchangeInt() != 0) {
                            info.setExchangeCode(tsym.getExchangeInt());
                        }
                    }
                    // The subscribed string is rebuilt after the fields change.
                    info.updateSubscribedString();
                    symbolString = info.getSubscribedString();
                }
                else if (sd.isRequestComplete() && sd.getExchangeInt() != 0) {
                    // Without a usable TSymInfo, a completed request with a known exchange adds
                    // the exchange to the subscribed string.
                    SymbologyInfo info = new SymbologyInfo(symbolString);
                    info.setExchangeCode(sd.getExchangeInt());
                    info.updateSubscribedString();
                    symbolString = info.getSubscribedString();
                }
            }
        }
        return symbolString;
    }

    /**
     * Deletes every selected row, posts a removal event for rows with symbols, then selects the
     * nearest remaining row and saves.
     */
    private void deleteRowAction() {
        if (!isSymbolEditable()) {
            return;
        }

        // Ends as the lowest deleted index, since rows are deleted from the bottom up.
        int selectRow = -1;
        int[] rows = ktable.getSelectedRows();
        int editRow = ktable.getEditingRow();
        int deletedRows = rows.length;
        // Bottom-up deletion keeps the indexes of rows still to delete valid. With rows 2 and 5
        // selected, row 5 goes first, then row 2.
        for (int i = rows.length - 1;
                i >= 0;
                i--) {
            int row = rows[i];
            // Empty rows are deleted without a removal event.
            if (model.getSymbolAt(row) != null) {
                GroupList group = getCurrentGroupList();
                // In an LME general watch list the row's issuer, attribute 1589, decides whether
                // its metal is removed too.
                if (group != null && group.isLMEGeneralWatchList()) {
                    // metal deleted(if the current metal doesn't have any other symbols so, will delete the metal)
                    SymbolAttributeData issuerAD = model.getSymbolAt(row).getAttribute(1589);
                    // A row without the issuer attribute posts no event.
                    if (issuerAD != null) {
                        String issuer = issuerAD.toString();
                        // Other rows for the same issuer, besides this one.
                        int[] remainingRowsForIssuer = model.getRowsForLMEIssuer(issuer, row);
                        // The metal is removed when this was its last row.
                        if (remainingRowsForIssuer.length == 0) {
                            model.deleteMetal(issuer);
                        }
                        // Tell anyone listening that a symbol has been deleted.
                        EventRegistry.postEvent("CHANGE_SYMBOL_EVENT", new ChangeSymbolEvent(this, null, model.getSymbolSaveList().get(row), issuer, ChangeSymbolEvent.ChangeType.REMOVE));
                    }
                } else {
                    // Tell anyone listening that a symbol has been deleted.
                    EventRegistry.postEvent("CHANGE_SYMBOL_EVENT", new ChangeSymbolEvent(this, null, model.getSymbolSaveList().get(row), null, ChangeSymbolEvent.ChangeType.REMOVE));
                }
            }
            // Deleted after the event, which read the row's saved symbol first.
            model.deleteRow(row, true);
            // After the loop this holds the topmost deleted row.
            selectRow = row;
        }
        // Deleting the last rows moves the selection to the new last row.
        if (selectRow >= ktable.getRowCount()) {
            selectRow = ktable.getRowCount() - 1;
        }
        // With no rows left nothing is selected.
        if (selectRow >= 0) {
            ktable.setRowSelectionInterval(selectRow, selectRow);
        }
        // An edit below the deleted rows moves up by their count.
        if (editRow > selectRow) {
            ktable.setEditingRow(editRow - deletedRows);
        }
        // Does nothing during a cut that a paste batch wraps.
        saveSymbolsInGroup();
    }

    /**
     * Disposes the tool-tip popup and stops the timer, leaving both null.
     */
    private void disposeNavToolTip() {
        if (navPopup != null) {
            navPopup.dispose();
            navPopup = null;
        }
        if (navTimer != null) {
            navTimer.stop();
            navTimer = null;
        }
    }

    /**
     * Cycles linked windows to the clicked row; options take the option path only when linked.
     */
    private void doCycle(MouseEvent me) {
        // Cycle linked windows to the clicked symbol
        int rowNum = ktable.rowAtPoint(new Point(me.getX(), me.getY()));
        // The column decides whether handleOptionCycle can send a price.
        int colNum = ktable.columnAtPoint(new Point(me.getX(), me.getY()));
        SymbolData symbol = model.getSymbolAt(rowNum);
        // Empty rows do nothing.
        if (symbol != null) {
            // Options cycle only when this table is linked.
            if (symbol.isOption()) {
                // Special case, when clicked on an option, we'll check
                // if it's linked, and if so, handle the option cycle
                if (getLinked() != 0) {
                    // May also post an order entry update with a price.
                    handleOptionCycle(colNum, symbol);
                }
            }
            else {
                // Non-Options, just cycle the windows
                cycleWindows(symbol);
            }
        }
    }

    /**
     * Moves the column selection to the symbol column and, for key presses on tables built with
     * editable symbols, maps Insert, Delete, cut, copy and paste keys to the row actions.
     */
    public void doKeyEvent(KeyEvent event) {
        // The column moves for every key event, before the checks below.
        int symbolColumn = findSymbolColumn();
        ktable.setColumnSelectionInterval(symbolColumn,symbolColumn);
        int keyCode = event.getKeyCode();
        // Events already handled elsewhere are left alone.
        if (!event.isConsumed()) {
            int keyID = event.getID();
            // Only presses act, and only when the constructor allowed symbol editing.
            if (symbolIsEditable && keyID == KeyEvent.KEY_PRESSED) {
                if (keyCode != KeyEvent.VK_INSERT && (keyCode != KeyEvent.VK_I || !event.isMetaDown())) {
                    // Delete removes the selected rows.
                    if (keyCode == KeyEvent.VK_DELETE) {
                        deleteRowAction();
                        event.consume();
                    }
                    else if (keyCode != KeyEvent.VK_CUT && (keyCode != KeyEvent.VK_X || (!event.isControlDown() && !event.isMetaDown()))) {
                        // Copy or Ctrl/Meta+C copies; the cut test above handles Cut or
                        // Ctrl/Meta+X.
                        if (keyCode != KeyEvent.VK_COPY && (keyCode != KeyEvent.VK_C || (!event.isControlDown() && !event.isMetaDown()))) {
                            // Paste or Ctrl/Meta+V pastes; other keys fall through and nothing
                            // happens.
                            if (keyCode == KeyEvent.VK_PASTE || (keyCode == KeyEvent.VK_V && (event.isControlDown() || event.isMetaDown()))) {
                                pasteRowsAction();
                                event.consume();
                            }
                        }
                        else {
                            copyRowsAction();
                            event.consume();
                        }
                    }
                    else {
                        cutRowsAction();
                        event.consume();
                    }
                }
                else {
                    // Insert or Meta+I.
                    insertRowAction();
                    event.consume();
                }
            }
        }
    }

    /**
     * Editable table with header, popup and scroll bar, no parent view, not LME and the default
     * row count.
     */
    public QWTable()
    {
        this(true);
    }

    /**
     * Same, with the given symbol editability.
     */
    public QWTable(boolean symbolIsEditable)
    {
        this(symbolIsEditable, true);
    }

    /**
     * Same, with the given header flag.
     */
    public QWTable(boolean symbolIsEditable, boolean showHeader)
    {
        this(symbolIsEditable, showHeader, true, true, null);
    }

    /**
     * Chains to the full constructor with the default row count.
     */
    public QWTable(
                   boolean symbolIsEditable,
                   boolean showHeader,
                   boolean doPopup,
                   boolean doScrollBar,
                   QWView parentView,
                   boolean isLMETable)
    {
        this(symbolIsEditable, showHeader, doPopup, doScrollBar, QuoteTableModel.getDefaultNumRows(), parentView,
                isLMETable);
    }

    /**
     * Non-LME table with the default row count.
     */
    public QWTable(
                   boolean symbolIsEditable,
                   boolean showHeader,
                   boolean doPopup,
                   boolean doScrollBar,
                   QWView parentView)
    {
        this(symbolIsEditable, showHeader, doPopup, doScrollBar, QuoteTableModel.getDefaultNumRows(), parentView,
                false);
    }

    /**
     * Builds the table in a fixed order: flags and parent first, then model, keyed table, panel,
     * scroll pane, colour scheme, listeners and tool tip.
     */
    public QWTable(
                   boolean symbolIsEditable,
                   boolean showHeader,
                   boolean doPopup,
                   boolean doScrollBar,
                   int numOfRows,
                   QWView parentView,
                   boolean isLMETable)
    {
        // Set first, since getDefaultFields and createTablePanel read the parent view.
        parentQWView = parentView;
        this.isLMETable = isLMETable;
        // LME tables never start the group reload timer.
        if (!isLMETable)
        {
            // The timer fires every minute until cleanup stops it.
            groupListReloadTimer.start();
        }

        // These flags must be set before createTablePanel, which reads doPopup and the LME flag.
        this.symbolIsEditable = symbolIsEditable;
        this.showHeader = showHeader;
        this.doPopup = doPopup;

        // Overwrites the shared static defaults for all instances.
        defaults = OESettingsData.getDefaults();

        // Theme font until a layout sets another.
        tableFont = FontList.getThemeFont();
        parentPanel.setLayout(new BorderLayout());
        setLayout(new BorderLayout());

        // Standard or LME default fields, depending on the parent view.
        List<ILFieldID> headerFields = getDefaultFields();

        // The model starts with numOfRows empty rows.
        model = getQuoteTableModel(headerFields, symbolIsEditable, new String[numOfRows], this);
        // The keyed table wraps the model and knows its owner.
        ktable = new QWKeyedTable(this.model, this);
        // Needs ktable, the flags and parentQWView; the scroll pane does not exist yet.
        createTablePanel();

        JTableHeader header = ktable.getTableHeader();

        // Borders and spacing are removed so cells touch.
        ktable.setBorder(new EmptyBorder(0, 0, 0, 0));
        ktable.setOpaque(true);
        ktable.setIntercellSpacing(new Dimension(0, 0));
        header.setBorder(new EmptyBorder(0, 0, 0, 0));

        // JScrollPane is where the JTable with all the headers goes..
        scrollpane = new JScrollPane(ktable);
        // Applied after the scroll pane exists so its background takes the scheme.
        setCurrentColorScheme(ColorSchemeCollection.getMasterList().getCurrentColorScheme());

        // Chooses between showing the vertical scroll bar as needed and never showing it.
        if (doScrollBar)
        {
            showScrollBar();
        }
        else
        {
            hideScrollBar();
        }
        // The scroll pane fills the inner panel, which fills this view.
        parentPanel.add(scrollpane, BorderLayout.CENTER);
        add(parentPanel, BorderLayout.CENTER);
        // Sort events are registered under the column model's string form; cleanup removes them
        // with the same key.
        EventRegistry.addListener(ktable.getColumnModel().toString(), new SortChangedListener(this));
        // Added after all components are in place, so every current child gets the listener.
        addQWTableKeyListener(this, qwTableKeyListener);

        // Built once here.
        importTableListener = new ImportTableListener();

        // Each listener is removed again in cleanup under the same key.
        EventRegistry.addListener("ColorSchemeChanged", new ColorSchemeChangedListener(this));
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new ClickTradingChangedListener(this));
        EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));
        EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));
        EventRegistry.addListener("COLOR_PACK_SETTINGS_EVENT", new ColorPackSettingsChangedListener(this));

        // Column moves and margin changes come back to this table.
        ktable.getColumnModel().addColumnModelListener(this);
        // Gray line border around the whole view.
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // The tool-tip timer and motion listener go last, once the table exists.
        initNavToolTip();
    }

    /**
     * Locks or unlocks editing: header resizing and reordering, model symbols and the popup items,
     * which read the flag the next time they open.
     */
    public void setEditLockedChanged(boolean locked)
    {
        isEditLocked = locked;
        // Columns cannot be resized or moved while locked.
        ktable.getTableHeader().setResizingAllowed(!locked);
        ktable.getTableHeader().setReorderingAllowed(!locked);
        // The model refuses symbol edits while locked.
        model.setLockSymbols(locked);
        repaint();
    }

    /**
     * The model's current editability, which group lists change; false before the model exists.
     */
    private boolean isSymbolEditable()
    {
        boolean isEditable = false;
        // The model check covers calls made during construction.
        if (model != null && model.isSymbolEditable())
        {
            isEditable = true;
        }

        return isEditable;
    }

    /**
     * Replaces any earlier pane listener; only one is kept.
     */
    public void addActionListener(ActionListener listener)
    {
        editPaneActionListener = listener;
    }

    /**
     * Lets the quote view follow this table's horizontal scrolling.
     */
    public void addHorizontalScrollbarListener(QWView qwView)
    {
        scrollpane.getHorizontalScrollBar().addAdjustmentListener(qwView);
    }

    /**
     * Adds the background listener for popups, cycling, trading and the Alt tool tip.
     */
    private void addMouseListener()
    {
        ktable.addMouseListener(new BackgroundPopupMenuListener());
    }

    /**
     * Adds the key listener to the container and, recursively, to all of its child components.
     *
     * @param inComponent  container to start from
     * @param keyListener listener to add
     */
    private void addQWTableKeyListener(
                                       Container inComponent,
                                       KeyListener keyListener)
    {
        // Only components present now get the listener; ones added later do not.
        Component[] components = inComponent.getComponents();

        for (Component component : components)
        {
            // Each child gets it before its own children are visited.
            component.addKeyListener(keyListener);

            // Containers are walked recursively, down to the table inside the scroll pane.
            if (component instanceof Container)
            {
                addQWTableKeyListener((Container) component, keyListener);
            }
        }

        // The starting container gets it last.
        inComponent.addKeyListener(keyListener);
    }

    /**
     * Adds the base metals item when feature 187 is enabled.
     */
    private void addLMEMenuItems(JComponent inPopupMenu)
    {
        // Without the feature openBMAction stays null and updatePopupMenuItemsState skips it.
        if (UserData.getMasterUser().isFeatureEnabled(187))
        {
            openBMAction = new OpenBMAction();
            openBMMI = new JMenuItem(openBMAction);
            inPopupMenu.add(openBMMI);
        }
    }

}
