package com.rentazo.fa.view.qw;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.basemetals.BaseMetalsHtmlFrame;
import com.rentazo.fa.view.basemetals.BaseMetalsUtil;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.rfq.RequestForQuoteUtils;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.RightJustifiedStringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SectionTitleTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TotalsRowTableCellRenderer;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class QWTable extends View implements ListSelectionListener, TableColumnModelListener,
        LinkedComponent, GlobalGroupResultListener, ClipboardOwner, CustomerFieldSymbolListChangedListener,
        SymbolListListener, FormattingHintable {

	private static final String	OPTIONS_MENU_ITEM			= stringBundle.getString("Options_mi");

	private static final String	INSERT_NEXT_CONTRACT		= stringBundle.getString("QW_InsertNextContract_mi");
	private static final String	INSERT_NEXT_CONTRACTS		= stringBundle.getString("QW_InsertNextContracts_mi");
	private static final String	ROLL_TO_NEXT_CONTRACT		= stringBundle.getString("QW_RollToNextContract_mi");
	private static final String	OPEN_SPREAD_MATRIX			= stringBundle.getString("QW_OpenSpreadMatrix");
	private static final String	OPEN_BM						= stringBundle.getString("QW_OpenBM");

	// delays syncing the symbols by a second
	private Timer				syncTimer					= new Timer(1000, new SyncAction());

	private static OrderEntryDefaults	defaults					= null;

	private final QWKeyedTable				ktable;
	private final QuoteTableModel			model;
	private Font					tableFont;

	protected final FieldMenuItemHandler		selectFieldsListener		= new FieldMenuItemHandler(											
																		);
	
	private Action					symbolListManagerAction;
	private Action					refreshSelectedRowsAction;
	private Action					insertRowAction;
	private Action					deleteRowAction;
	private Action					insertTitleRowAction;
	private Action					editTitleRowAction;
	private Action					insertTotalsRowAction;
	private Action					editTotalsRowAction;
	private Action					insertLMEContractAction;
	private MouseEvent				lastMouseEvent;

	// this is the parent View that owns us
	private QWView					parentQWView				= null;
	
	private void syncSaveSymbolsInGroup()
	{
		// A call while the timer is already running leaves its countdown alone, so a burst of
		// changes within the delay is handled by one sync.
		if (!syncTimer.isRunning())
		{
			syncTimer.start();
		}
	}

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
		// Only act once the selection has settled, so a drag produces one pass, not one per
		// intermediate row.
		if (event.getValueIsAdjusting())
		{
			return; // don't do anything unless we're done adjusting
		}
		
		int column = ktable.getSelectedColumn();
		int row = ktable.getSelectedRow();
		// Selecting a whole row can report column -1. Nothing happens at all when no row is
		// selected.
		if (row != -1) { // if someone selected the row not the column, we can get -1 as column.
			// If they are on the left side, then by default, it is for selecting,
			// not editing, so select all the text
			if (column == 0) {
				// The select-all only applies when the default Object editor is a
				// DefaultCellEditor backed by a JTextField. Typing then replaces the whole cell
				// text.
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
				// Runs on every settled selection that has a row, whichever column was picked.
				parentQWView.stopOthersFromHavingRowSelection(this);
			}
		}
	}

	/**
	 * Table for the quote window. It swaps in shared renderers for section title and totals rows
	 * and keeps per-field formatting hints.
	 */
	public static class QWKeyedTable extends KeyedTable implements FormattingHintable {
		/**
		 * Keyed by the integer field ID, not by column index.
		 */
		private final Hashtable<Integer, FieldFormattingHints> formatHints = new Hashtable<Integer, FieldFormattingHints>();
		// the title and totals renderers just need one instance for the entire table
		private SectionTitleTableCellRenderer sectionTitleRenderer = new SectionTitleTableCellRenderer();
		private TotalsRowTableCellRenderer totalsTitleRenderer = new TotalsRowTableCellRenderer();
		private QWTable table = null;

		public QWKeyedTable(TableModel dm, QWTable table)
		{
			super(dm);
			setShowGrid(false);
			// The table field is only set after super(dm) returns, so any override the superclass
			// constructor reaches sees it as null.
			this.table = table;
		}

		protected void processKeyEvent(KeyEvent ev){
			// While editing with the function hotkey option on, the QW cell editor sees the key
			// first. A key it handles is consumed and never reaches the superclass key handling.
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
			super.processKeyEvent(ev);
		}

		/**
		 * Depending on user prefs, we use single click or double click for cycling
		 * 
		 * @param me Mouse event to check for cycling
		 */
		private void checkMouseCycleEvent(MouseEvent me){
			// Only a left-button press counts. Double click cycles unless single-click cycling is
			// on, and single click cycles only when it is on. Three or more clicks never cycle.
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
			boolean edit = super.editCellAt(row, column, e);
			
			// if editing was started by a mouse click, check whether we should cycle
			if (edit && (e instanceof MouseEvent)) {
				MouseEvent me = (MouseEvent)e;
				checkMouseCycleEvent(me);
			}
			return edit;
		}
				
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			// 1 means section title row, 2 means totals row, and any other value is an ordinary
			// row.
			int rowType = isSectionTitleOrTotalsRow(row);
			if (rowType == 1) { // section title row
				return sectionTitleRenderer;
			}
			else if (rowType == 2) { // totals row
				// prepare it so it can show totals
				QuoteTableModel model = table.getModel();
				if (model != null) {
					// One totals renderer instance serves every totals cell, so it must be
					// prepared for this row and column on every call, just before it is returned.
					model.prepareTotalsRenderer(totalsTitleRenderer, row, column);
				}
				
				return totalsTitleRenderer;
			}
			else {
				TableCellRenderer renderer = super.getCellRenderer(row, column);
				if (renderer instanceof QuoteTableCellRenderer) {
					QuoteTableCellRenderer ren = (QuoteTableCellRenderer) renderer;
					// Ordinary renderers are shared, so this flag is set again on every lookup
					// rather than once.
					ren.setUseExpireForFontStyle(true);
				}
				return renderer;
			}
		}

		public Icon getColumnClickTradingIcon(String columnName) {
			if (table.getParentILFrame() instanceof OCFrame) {
				return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, columnName, 2);
			}
			else {
				return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, columnName);
			}
		}

		public FieldID getColumnFieldID(int modelIndex)
		{
			FieldID fieldID = null;
	        // Returns null for a negative index or when no table or model is available.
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
			// Gives the header column under the last recorded mouse event, or -1 when there is
			// none. columnAtPoint also gives -1 when the point is outside every column.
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
			// Hints are cached per field ID, not per column position, so they follow a field when
			// columns move and are shared by every column showing that field. The first request
			// seeds them from the field's own alignment.
			FieldID fid = table.getModel().getColumnFieldID(column);
			if (fid != null){
				hints = formatHints.get(fid.getID());
				
				// see if we have some previous hints recorded, otherwise, create some fresh basic hints
				if (hints == null){

					AlignmentHint hint = fid.getAlignmentHint();

					hints = new FieldFormattingHints();
					hints.setAligmentHint(hint);
					formatHints.put(fid.getID(), hints);
				}

				// we have to check the cell renderer too...see comments above as for why
				Object obj = getCellRenderer(0, column);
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
			if (fid != null) {
				// With no field ID, the hints are dropped with a warning, but the column is still
				// repainted below.
				formatHints.put(fid.getID(), formattingHints);
			}
			else {
				StringOut.print("Warning: tried to formatting for a null field");
			}
			
			// now we need to notify the column in the model that it needs repainting
	        for (int row = 0; row < getRowCount(); row++){
	        	table.getModel().fireTableCellUpdated(row, column);
	        }
        }

		private int isSectionTitleOrTotalsRow(int row) {
			TableModel model = getModel();
			if (model instanceof QuoteTableModel) {
				QuoteTableModel qtmodel = (QuoteTableModel) model;
				return qtmodel.isSectionTitleOrTotalsRow(row);
			}
			return 0; // not a special row
		}
		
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
			super.setFont(tableFont);

			// if we have title row/totals row renders, then ensure they use the correct font
			

			if (sectionTitleRenderer != null) {
				// This can run from JTable's constructor, through the look-and-feel install,
				// before this subclass's field initializers have created the renderers, so both
				// can still be null here.
				sectionTitleRenderer.setTableFont(tableFont);
			}
			
			if (totalsTitleRenderer != null) {
				totalsTitleRenderer.setTableFont(tableFont);
			}
	
		}
		
	}
    private class PrefsAction extends AbstractAction {
    	
    	QWOptionAction optionAction;
    	
        public PrefsAction(QWOptionAction optionAction) {
        	this.optionAction = optionAction;
            putValue(AbstractAction.NAME, OPTIONS_MENU_ITEM);
        }

        public void actionPerformed(ActionEvent e) {
        	optionAction.actionPerformed(e);
        }
    }

    private class ManageSymbolListsAction extends AbstractAction {
        public ManageSymbolListsAction() {
            putValue(AbstractAction.NAME, "Symbol List Manager");
        }

        public void actionPerformed(ActionEvent e) {
            symbolListManagerAction();
        }
    }
    
    private class SelectFieldsAction extends AbstractAction {
    	
    	FieldMenuItemHandler selectFieldsListener;
    	public SelectFieldsAction(FieldMenuItemHandler selectFieldsListener) {
    		this.selectFieldsListener = selectFieldsListener;
            putValue(AbstractAction.NAME, "Select Fields...");
    	}
    	
        public void actionPerformed(ActionEvent e) {
            selectFieldsListener.actionPerformed(e);
        }
    }

    private class InsertLMEContractAction extends AbstractAction {
        public InsertLMEContractAction() {
            putValue(AbstractAction.NAME, "Add LME Contract");
        }

        public void actionPerformed(ActionEvent e) {
            insertLMEContractAction();
        }
    }

    private class InsertTitleRowAction extends AbstractAction {
        public InsertTitleRowAction() {
            putValue(AbstractAction.NAME, "Insert Section Title");
        }

        public void actionPerformed(ActionEvent e) {
            insertTitleRowAction();
        }
    }
    
    private class EditTitleRowAction extends AbstractAction {
        public EditTitleRowAction() {
            putValue(AbstractAction.NAME, "Edit Section Title");
        }

        public void actionPerformed(ActionEvent e) {
            editTitleRowAction();
        }
    }
    
    private class InsertTotalsRowAction extends AbstractAction {
        public InsertTotalsRowAction() {
            putValue(AbstractAction.NAME, "Insert Totals Row");
        }

        public void actionPerformed(ActionEvent e) {
            insertTotalsRowAction();
        }
    }

    private class EditTotalsRowAction extends AbstractAction {
        public EditTotalsRowAction() {
            putValue(AbstractAction.NAME, "Edit Totals Row");
        }

        public void actionPerformed(ActionEvent e) {
            editTotalsRowAction();
        }
    }
    
    private class InsertRowAction extends AbstractAction {
        public InsertRowAction() {
            putValue(AbstractAction.NAME, "Insert Row");
        }

        public void actionPerformed(ActionEvent e) {
            insertRowAction();
        }
    }
    
    private class DeleteRowAction extends AbstractAction {
        public DeleteRowAction() {
            putValue(AbstractAction.NAME, "Delete Row");
        }

        public void actionPerformed(ActionEvent e) {
            deleteRowAction();
        }
    }
    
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

	    final int maxCount;
	    final SymbolData startSymbolData;
	    final ExchangeCode startExchangeCode;
	    final int rowSelected;
	    final boolean insertContract;

	    /**
	     * count is the maximum number of contracts to insert or roll to. rowSelected is the row
	     * the first one goes after or replaces.
	     */
	    public FutureContractListener(int count, SymbolData symbolData, int rowSelected, boolean insertContract) {
	    	this.maxCount = count;
	    	this.startSymbolData = symbolData;

	    	// The exchange code comes from the starting symbol and is used for every contract
	    	// inserted or rolled by this listener.
	    	int exchangeID = ExchangeUtil.getExchangeCode(startSymbolData);
	    	this.rowSelected = rowSelected; 
	    	this.insertContract = insertContract;
			startExchangeCode = ExchangeCode.findExchangeCode(exchangeID);
	    }
	    
        @Override
        public void postMessage(String message)
        {
        }
	    
        @Override
        public void futuresSubscribed(final List<FutureContract> contractList, List<FutureSpread> notused)
        {
    		Util.debug("Received contracts=" + contractList.size());

			// The callback may arrive off the Swing thread, so the table edits are posted to the
			// event dispatch thread.
			SwingUtilities.invokeLater(() -> handleContractsReceived(contractList));
        }

        // inserts or rolls to the received contracts, skipping the starting symbol
        private void handleContractsReceived(List<FutureContract> contractList)
        {
        	// Insertion starts relative to the row that was selected when the request was made,
        	// not the current selection.
        	int row = rowSelected;
        	int insertCount = 0;
        	for (FutureContract contract : contractList){
	    		SymbolData symData = contract.getSymbolData();

	    		// don't want to include the starting symbol
	    		if (!startSymbolData.equalsIgnoreCenter(symData)){
	    			String rentazoSymbol = symData.getRentazoSymbol();
	    			int exchange = symData.getExchangeInt();
					SymbologyInfo info = new SymbologyInfo(rentazoSymbol);
					info.setIdType("T");
					// The exchange is only added to the subscription string when it is positive.
					if (exchange > 0){
						info.setExchangeCode(exchange);
					}
		    		String symbol = info.getSubscribedString();
		    		
		    		if (insertContract){
			    		insertSymbolAfterSelectedRow(startExchangeCode, symbol, row);
			    		// Only insertion advances the row, so each contract lands below the
			    		// previous one and the list keeps its received order. Rolling keeps
			    		// reusing the selected row index.
			    		row++;
		    		}
		    		else{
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

    private class InsertNextContractAction extends AbstractAction {
        public InsertNextContractAction() {
            putValue(AbstractAction.NAME, INSERT_NEXT_CONTRACT);
        }

        public void actionPerformed(ActionEvent e) {
        	// Inserts exactly one following contract.
        	insertContracts_actionPerformed(1);
        }
    }

    private class RollToNextContractAction extends AbstractAction {
        public RollToNextContractAction() {
            putValue(AbstractAction.NAME, ROLL_TO_NEXT_CONTRACT);
        }

        public void actionPerformed(ActionEvent e) {
        	rollToNextContract_actionPerformed();
			StringOut.println(ROLL_TO_NEXT_CONTRACT + "...");
        }
    }

    private class InsertContractsAction extends AbstractAction {
        public InsertContractsAction() {
            putValue(AbstractAction.NAME, INSERT_NEXT_CONTRACTS);
        }

        public void actionPerformed(ActionEvent ev) {
        	// The count comes from the menu item's action command text.
        	int count = getCount(ev.getActionCommand());
        	insertContracts_actionPerformed(count);
        }
        
        private int getCount(String command){
        	int retval = 0;
			if (command.contains("Next ")){
				int len = command.length();
				// Assumes the command begins with the five characters "Next ". For example, "Next
				// 3" gives "3" and a count of 3. Text that doesn't parse leaves the count at 0.
				String str = command.substring(5, len);
				try{
					retval = Integer.parseInt(str);
				}
				catch(NumberFormatException nfe){
					;
				}
			}
			return retval;
        }
    }
    
//-- the class to handle Request For Quote
    private class RequestForQuoteAction extends AbstractAction {
        public RequestForQuoteAction() {
            putValue(AbstractAction.NAME, "Request For Quote");
        }

        public void actionPerformed(ActionEvent e) {
        	RequestForQuoteUtils.handleRequestForQuote(getDialogParent(), getSelectedRowSymbolData());
        }
    }
    
    private class CreateUserDefinedSpreadAction extends AbstractAction
    {
        public CreateUserDefinedSpreadAction()
        {
            putValue(AbstractAction.NAME, "Create User Defined Strategy");
        }

        public void actionPerformed(ActionEvent e)
        {
            SymbolData sd = getSelectedRowSymbolData();
            if(sd != null)
            {
                UserSpreadUtils.sendToUserSpreadBuilder(QWTable.this, sd);
            }
        }
    }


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
    
    private class OpenSpreadMatrixAction extends AbstractAction
    {
        public OpenSpreadMatrixAction()
        {
            putValue(AbstractAction.NAME, OPEN_SPREAD_MATRIX);
        }

        public void actionPerformed(ActionEvent e)
        {
			SymbolData symData = getRowSymbolData(ktable.getSelectedRow());
			WindowManager.getInstance().launchSpreadMatrix(symData);    		
        }
    }

    private class OpenBMAction extends AbstractAction
    {
        public OpenBMAction()
        {
            putValue(AbstractAction.NAME, OPEN_BM);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Without a valid base metals setup, the action does nothing.
            if(!BaseMetalsUtil.isValidBaseMetalsSetup()){
            	return ;
            }
            
            // The symbol is read now, on the click, so a selection change before the runnable runs
            // doesn't change which symbol is loaded.
            SymbolData sd = getSelectedRowSymbolData();
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                        	try
                            {
                                BaseMetalsHtmlFrame frame;
                                if (ILFrame.isDefaultDocking()){
                                    // Under default docking, the frame always opens floating. The
                                    // set is unmodifiable, so the frame can't change it.
                                    Set<DockingState> initialDockingState = Collections.unmodifiableSet(EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING));
                                	frame = new BaseMetalsHtmlFrame(initialDockingState);
                                }
                                else{
                                	frame = new BaseMetalsHtmlFrame();
                                }
                                
                            	frame.handleLoadWithSymbol(sd);
                                frame.setVisible(true);

                                // Centered after it is shown, relative to the owning view.
                                ViewUtil.centerOnScreen(parentQWView, frame.getFrame());
                            }
                            catch (Exception ex)
                            {
                                // Any failure while building or showing the frame is logged, so it
                                // doesn't escape into the event queue.
                                StringOut.printException(ex);
                            }
                        }
                    }
                );
            }
    }
}
