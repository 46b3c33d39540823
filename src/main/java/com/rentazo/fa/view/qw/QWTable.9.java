package com.rentazo.fa.view.qw;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.event.ColorPackSettingsEvent;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.event.qw.ChangeOneFieldEvent;
import com.rentazo.fa.event.qw.EditPaneEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesData;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.filter.FilterTable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.oc.OCTable;
import com.rentazo.fa.view.transfer.NSymbolTransferable;
import com.rentazo.fa.view.transfer.NSymbolTransferableData;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QWTable extends View
    implements ListSelectionListener, TableColumnModelListener,
    	       LinkedComponent, GlobalGroupResultListener,
    	       ClipboardOwner,CustomerFieldSymbolListChangedListener,
    	       SymbolListListener, FormattingHintable {
   
    private static final String DELETE_COLUMN =
        stringBundle.getString("QW_Rem_Column_menu");

    private static final String UNSORT_COLUMN =
        stringBundle.getString("QW_UnsortColumn");

    private static final String ADD_PANE =
        stringBundle.getString("QW_AddPane_menu");

    private static final String REMOVE_PANE =
        stringBundle.getString("QW_RemovePane_menu");
    
    private static OrderEntryDefaults defaults = null;

    private final QWKeyedTable ktable;

    private final QuoteTableModel model;

    private ActionListener editPaneActionListener = null;

    private QWSortTableColumnModel columnModel;

    private MouseEvent lastMouseEvent;

    private QWView parentQWView = null;

    private GroupList currentGroupList;
    
    private boolean canSort = true;
    
    private boolean isLMETable = false;

    private boolean isEditLocked = false;




    private class EditPaneMenuItemListener implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (editPaneActionListener != null) {
                String cmd = event.getActionCommand();
                // Add Pane sends event id 1 and Remove Pane id 2; with no listener set, nothing
                // happens.
                if (cmd.equals(ADD_PANE)) {
                    editPaneActionListener.actionPerformed(
                        new EditPaneEvent(QWTable.this,
                            1, "EditPane"));
                }
                else
                if (cmd.equals(REMOVE_PANE)) {
                    editPaneActionListener.actionPerformed(
                        new EditPaneEvent(QWTable.this,
                            2, "EditPane"));
                }
            }
        }
    }
    

    

    
   
    private class FieldMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            String cmd = event.getActionCommand();
            if (cmd.equals("Select Fields...")) {
                doSelectFields();
            } else if (cmd.equals(DELETE_COLUMN)) {
                // The last remaining column is never deleted.
                if(model.getColumnCount() > 1){ 
                    java.awt.Point point = new java.awt.Point(lastMouseEvent.getX(), lastMouseEvent.getY());
                    List<ILFieldID> oldFieldIDs = model.getColumnIDs();
                    // Widths are captured by field before the delete so resizeColumns can restore
                    // them on the columns that remain.
                    Map<String, Integer> columnSizeTable = getColumnSizes(oldFieldIDs);
                    // The column is the one under the last recorded mouse event, the click that
                    // opened the menu.
                    int columnIndex = ktable.columnAtPoint(point);
                    ILFieldID fieldToBeRemoved = oldFieldIDs.get(columnIndex);
                    // Fields of type 1 are unsubscribed for the master user before their column is
                    // removed.
                    if (fieldToBeRemoved instanceof FieldID && ((FieldID) fieldToBeRemoved).getType() == 1) {
                        ArrayList<ILFieldID> singletonList = new ArrayList<ILFieldID>();
                        singletonList.add(fieldToBeRemoved);
                        FieldIDList.unsubscribeFilterFields(singletonList, UserData.getMasterUser());
                    }
                    model.deleteColumn(columnIndex);
                    if (editPaneActionListener != null) {
                        ChangeOneFieldEvent fieldEvent = new ChangeOneFieldEvent(QWTable.this,
                                1);
                        fieldEvent.setFromIndex(columnIndex);
                        editPaneActionListener.actionPerformed(fieldEvent);
                    }
                    resizeColumns(oldFieldIDs, columnSizeTable);
                }
            } else if (cmd.equals(UNSORT_COLUMN)) {
                if (parentQWView != null) {
                    parentQWView.showUnSortedList(QWTable.this); 
                }
            } else if (cmd.equals("Auto-Fit")) {
                TableColumnModel tcm = ktable.getColumnModel();
                Enumeration<TableColumn> enumerator = tcm.getColumns();
                while (enumerator.hasMoreElements()) {
                    int modelIndex = enumerator.nextElement().getModelIndex();
                    // Auto-Fit sizes each column to its content within 20 to 150 pixels.
                    NSwingUtils.setColumnPreferredWidth(ktable, modelIndex, 20, 150);
                }
                ChangeAllFieldEvent fieldEvent = new ChangeAllFieldEvent(QWTable.this,
                        1);
                List<ILFieldID> newFieldIDs = model.getColumnIDs();
                fieldEvent.setFieldIDs(newFieldIDs);
                fieldEvent.setColumnSizes(getColumnSizes(newFieldIDs));
            }
        }
    }

    private class ColorSchemeChangedListener extends EREventListener {
        public ColorSchemeChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject e) {
            if (e instanceof ColorSchemeChanged) {
                doEvent((ColorSchemeChanged)e);
            }
        }

        public void doEvent(ColorSchemeChanged e) {
            ColorScheme changedColorScheme = e.getColorScheme();
            // The scheme is reapplied only when the changed scheme equals the one this table uses.
            if (changedColorScheme.equals(getCurrentColorScheme())) {
                setCurrentColorScheme(changedColorScheme);
            }
        }
    }
    
    private class ColorPackSettingsChangedListener extends EREventListener {
        public ColorPackSettingsChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject e) {
            // Any color pack change redraws every cell.
            if (e instanceof ColorPackSettingsEvent && model!=null) {
               model.forceRedrawAll();
            }
        }
    }

    private class QWTableKeyListener implements KeyListener {
        public QWTableKeyListener() {}

        public void keyPressed(KeyEvent keyEvent) {
            
            // While a cell is being edited, keys go to the editor and none of the table handling
            // runs.
            if(ktable.isEditing()) {
            	return;
            }
            int keyCode = keyEvent.getKeyCode();
            // Left and Right step to the previous or next symbol on press and cycle windows on
            // release; consuming the event keeps it from being handled twice.
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
                if (!keyEvent.isConsumed()) {
                    keyEvent.consume();
                    // Option chain tables do not step between symbols.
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

        public void keyReleased(KeyEvent keyEvent) {
        	
            if(ktable.isEditing()) {
            	return;
            }
            int keyCode = keyEvent.getKeyCode();
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
                if (!keyEvent.isConsumed()) {
                    keyEvent.consume();
                    cycleSelectedRow();
                }
            } else {
                doKeyEvent(keyEvent);
            }
        }

        public void keyTyped(KeyEvent keyEvent) {
        	
            if(ktable.isEditing()) {
            	return;
            }
            doKeyEvent(keyEvent);
        }  
    }
    
    /**
     * The symbol to cycle comes from the parent view when there is one, from the selected row for
     * filter tables, and otherwise from this table.
     */
    private void cycleSelectedRow() {
    	if (!(this instanceof OCTable)) {
            SymbolData symbolData = null;
            if (parentQWView != null) {
                symbolData = parentQWView.getSymbolData();
            } else {
            	if (this instanceof LocalFilterTable || this instanceof FilterTable) {
            		symbolData = getSelectedRowSymbolData();
            	} else {
            		symbolData = getSymbolData();
            	}
            }
			cycleWindows(symbolData);
        }
    }
    
    private class QWTableDropTargetListener extends DropTargetAdapter {
    	
    	private Point location;
    	
    	public boolean canDrop(DropTargetDragEvent dtde) {
    		boolean canDrop = false;
            boolean rejected = false;
            
            // While editing is locked, every drop is refused.
            if (isEditLocked) {
            	canDrop = false;
            	StringOut.println("rejected drop : Editing is Locked");
            }
            else {
            
	            DataFlavor[] flavors = dtde.getCurrentDataFlavors();
	            
	            for (int i = 0; i < flavors.length && !rejected; i++) {
	               if (NSymbolTransferable.SYMBOL_FLAVOR.equals(flavors[i])) {
	                  Object transferableData = null;
	                  try {
	                     transferableData = dtde.getTransferable().getTransferData(NSymbolTransferable.SYMBOL_FLAVOR);
	                  }
	                  catch (UnsupportedFlavorException | IOException e) {}
	                  if (transferableData instanceof NSymbolTransferableData) {
	                     JComponent component = ((NSymbolTransferableData)transferableData).getComponent();
	                     // Dragging symbols from this same table onto itself is refused, and the
	                     // scan stops.
	                     if (component == ktable) {
	                        rejected = true;
	                        canDrop = false;
	                     }
	                  }
	               }
	               else if (DataFlavor.stringFlavor.equals(flavors[i])) {
	            	  // Plain text is refused in an LME parent frame whose symbols aren't
	            	  // editable; a symbol flavor from another component alone never allows a
	            	  // drop.
	            	  if(parentQWView != null && parentQWView.isLMEParentFrame() && !model.isSymbolEditable())
	            		  canDrop = false;
	            	  else {
	            		  canDrop = true;
			              StringOut.println("accepted drop flavor: " + flavors[i].getHumanPresentableName());
	            	  }
	            	  
	               }
	            }
	            if (!canDrop) {
	               for (int i = 0; i < flavors.length && !rejected; i++) {
	                  StringOut.println("rejected drop flavor: " + flavors[i].getHumanPresentableName());
	               }
	            }
            }
            return canDrop;
         }
    	
    	

         public void dragEnter(DropTargetDragEvent dtde) {
            if (canDrop(dtde)) {
               dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else {
               dtde.rejectDrag();
            }
         }
         
         public void dragOver(DropTargetDragEvent dtde) {
        	 
        	 // The location is kept so drop can pass the last hover point to the transfer handler.
        	 location = dtde.getLocation();
        	 
             Component component = dtde.getDropTargetContext().getComponent();
             if(component instanceof JTable) {
                 JTable tbl = (JTable)component;
		         int row = tbl.rowAtPoint(location);
		         // The row under the cursor is selected while dragging, showing where the drop
		         // will land.
		         tbl.changeSelection(row, 0, false, false);
             }
         } 

         public void drop(DropTargetDropEvent dtde) {
        	
            Component component = dtde.getDropTargetContext().getComponent();
            if (component instanceof KeyedTable) {
               dtde.acceptDrop(DnDConstants.ACTION_COPY);
               
               TransferHandler handler = ((KeyedTable)component).getTransferHandler();
               
               // Only the Excel transfer handler gets the drop location; the drop itself is
               // accepted for any keyed table.
               if (handler instanceof QWExcelTransferHandler) {
            	   ((QWExcelTransferHandler) handler).setLocation(location);
            	   handler.importData((JComponent)component, dtde.getTransferable());
            	}
               
               
            }
         }
    }

    private class ReloadGroupActionListener implements ActionListener {

        private long lastReloadTime = 0;  //in milisecs



        public void actionPerformed(ActionEvent event) {


            GroupList currentGroupList = getCurrentGroupList();
            String groupListText = getGroupListText();

            if (currentGroupList != null && groupListText != null) {
                if (groupListText.equals(currentGroupList.getName()) &&
                        currentGroupList.isFileGroup()) {
                    if (currentGroupList.isFileReload()) {


                        int reloadMinutes = currentGroupList.getFileReloadTime();
                        // The cast widens reloadMinutes before the multiply, so the product is
                        // computed in long and cannot overflow int; 30 minutes gives 1,800,000 ms.
                        long reloadMillis = (1000 * 60 * (long)reloadMinutes);
                        long nowTime = System.currentTimeMillis();

                        // lastReloadTime starts at 0, so the first tick always passes the time
                        // check, and after that only once a full reload interval has elapsed.
                        if (lastReloadTime + reloadMillis <= nowTime) {
                            if (fileHasChanged(currentGroupList)) {

                                // The stamp moves only when a reload actually happens, so an
                                // unchanged file is checked again on every later tick.
                                lastReloadTime = nowTime;
                                loadSymbols(currentGroupList.getName(), currentGroupList);

                                if (parentQWView != null) {
                                    parentQWView.clearTablesExcept(QWTable.this);
                                    // Re-sorting applies only when a column is sorted, sorting is
                                    // allowed here, and the parent shows more than one table.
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

        private boolean fileHasChanged(GroupList currentGroupList) {

            boolean changed = false;
            String fileName = currentGroupList.getFileName();
            File file = new File(fileName);
            if (file.exists()) {
                long lastModifiedTime = file.lastModified();
                // A missing file counts as unchanged; a file counts as changed only if modified
                // after the last reload, or at any time before the first one.
                if (lastModifiedTime > lastReloadTime) {
                    changed = true;
                }
            }

            return changed;

        }

        /**
         * Returns an empty string, not null, when there is no parent view.
         */
        private String getGroupListText() {

            String groupListText = "";

            if (parentQWView != null) {
                groupListText = parentQWView.getGroupListText();
            }

            return groupListText;
        }


    }
    
    
    private class ClickTradingChangedListener extends EREventListener {
        public ClickTradingChangedListener(Object target) {
            super(target);
        }
        
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
               OEServiceChangedEvent oeEvent = (OEServiceChangedEvent)event;
               Object service = oeEvent.getService();
               if (service instanceof String) {
                  if (service.equals("global.defaults.changed")) {
                     // The defaults are static and so shared by every table.
                     defaults = (OrderEntryDefaults)oeEvent.getChangeItem();
                     // Column work runs on the Swing thread because the event may arrive on
                     // another.
                     SwingUtilities.invokeLater(() -> {
                         // Widths are keyed by header value and handed to the column model so the
                         // structure change that follows can restore them.
                         Map<Object, Integer> columnMap = new HashMap<Object, Integer>();
                         Enumeration<TableColumn> columns = ktable.getColumnModel().getColumns();
                         while (columns.hasMoreElements()) {
                             TableColumn column = columns.nextElement();
                             columnMap.put(column.getHeaderValue(), column.getWidth());
                         }
                         columnModel.setColumnMap(columnMap);
                         model.fireTableStructureChanged();
                     });
                  }
               }
            }
         }
    } 
    private class CustomFieldDeleteListener extends EREventListener {
        public CustomFieldDeleteListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
        	Object source = event.getSource();
        	if (source instanceof CustomTMField) {
        		String columnName = ((CustomTMField) source).getTitle();
        		int columnCount = model.getColumnCount() - 1;
        		// Walking from the last column down keeps the indices still to be checked valid as
        		// matching columns are deleted; every column whose title matches, ignoring case,
        		// is removed.
        		for (int columnIndex = columnCount; columnIndex >= 0; columnIndex--) {
        			if (model.getColumnFieldID(columnIndex).getTitle().equalsIgnoreCase(columnName)) {
        				deleteColumn(columnIndex);
        			}
        		}
        	}
        }
    } 
    
    private class SyncAction implements ActionListener {
    	
    	public void actionPerformed(ActionEvent e) {
			saveSymbolsInGroup();
			// Stopping after the save means each start of the timer gives a single save one second
			// later.
			syncTimer.stop();
		}
    	
    }
    
    /**
     * Fires 1000 ms after start.
     */
    private Timer syncTimer = new Timer(1000, new SyncAction());

    
    private class PreferredSymbologyChangedListener extends EREventListener {
        public PreferredSymbologyChangedListener(Object target) {
            super(target);
        }

        @Override
		public void doEvent(EventObject event) {
            // The repaint is queued on the Swing thread whatever thread the event came on.
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    if (ktable != null) {
                       ktable.repaint();
                    }
                }
            });
        }
        
    }
    
    // Sets the hints on the keyed table and, when propagate is set, passes them on
    // through the parent view
    public void setFormattingHints(int column, FieldFormattingHints formattingHints, boolean propagate) {
        if (ktable != null) {
            ktable.setFormattingHints(column, formattingHints);
        }
        if (propagate && parentQWView != null) {
            parentQWView.propagateSetFormattingHints(this, column, formattingHints);
        }
    }
    
    /**
     * This form always passes the hints on to the parent view.
     */
    public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
        setFormattingHints(column, formattingHints, true);  // propagate by default
    }
    
    /**
     * Null when there is no keyed table.
     */
    public FieldFormattingHints getFormattingHints(int column) {
        
        if (ktable != null) {
            return ktable.getFormattingHints(column);
        }
        
        return null;
        
    }

    /**
     * Falls back to the first column when there is no keyed table.
     */
    public int getFormattingColumn() {
        
        if (ktable != null) {
            return ktable.getFormattingColumn();
        }
        
        return 0;  // first column by default
        
    }


    /**
     * Null when there is no table or model, or no row is selected.
     */
    public SymbolData getSelectedRowSymbolData() {
        SymbolData retval = null;
        int row = (ktable == null ? -1 : ktable.getSelectedRow());
        
        if (model != null && row > -1) {
            retval = model.getSymbolAt(row);
        }
        
        
        return retval;
        
    }
      

    private class FutureContractAutoRollListener implements FutureContractsSubscribedListener {

        final int maxCount;
        final SymbolData startSymbolData;
        final ExchangeCode startExchangeCode;
        final int rowSelected;

        public FutureContractAutoRollListener(int count, SymbolData symbolData, int rowSelected) {
           this.maxCount = count;
           this.startSymbolData = symbolData;
           // The exchange code is resolved once from the start symbol and used for every roll.
           final int exchangeID = ExchangeUtil.getExchangeCode(startSymbolData);
           this.rowSelected = rowSelected;
           startExchangeCode = ExchangeCode.findExchangeCode(exchangeID);
        }

        public void futuresSubscribed(List<FutureContract> contractList, List<FutureSpread> notused) {

            Util.debug("Received contracts="+contractList.size());

            // Contracts arrive off the Swing thread, so rolling rows is moved onto it.
            SwingUtilities.invokeLater(() -> handleContractsReceived(contractList));

        }

        private void handleContractsReceived(List<FutureContract> contractList) {
            int insertCount = 0;

            for (FutureContract contract : contractList) {
                SymbolData symData = contract.getSymbolData();

                // The contract matching the start symbol, ignoring center, is skipped and does not
                // count toward maxCount.
                if (!startSymbolData.equalsIgnoreCenter(symData)) {
                   String rentazoSymbol = symData.getRentazoSymbol();
                   int exchange = symData.getExchangeInt();
                   SymbologyInfo info = new SymbologyInfo(rentazoSymbol);
                   info.setIdType("T");
                   // An exchange code is set only when positive; otherwise the symbol string has
                   // no exchange part.
                   if (exchange > 0) {
                      info.setExchangeCode(exchange);
                   }
                   String symbol = info.getSubscribedString();

                   rollToNextContract(startExchangeCode, symbol, rowSelected);
                   StringOut.println("Roll...");

                   insertCount++;
                }
                // The count is checked after each contract, so maxCount of 0 or less still allows
                // at most one roll before the loop stops.
                if (insertCount >= maxCount) {
                    break; // we have all we need
                }
            }
        }

        @Override
        public void postMessage(String message) {

        }
    }

    public void autoRollToNextContract_actionPerformed(AutoRollExpiredFuturesData autoRollExpiredFuturesData) {
        final SymbolData symbolData = autoRollExpiredFuturesData.getStartSymbolData();
        final int row =autoRollExpiredFuturesData.getRowNum();
        final int count = autoRollExpiredFuturesData.getContractIndex();
        // One more contract than count is requested, since the listener skips the one equal to the
        // start symbol.
        new FutureSubscriptionWorker(symbolData, new FutureContractAutoRollListener(count, symbolData, row), count+1);
    }
    
    
    public boolean isLMEActiveTable()
    {
    	return isLMETable;
    	
    }



}
