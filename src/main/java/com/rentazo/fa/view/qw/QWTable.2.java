package com.rentazo.fa.view.qw;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingUtil;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;

/**
 * The table inside a QuoteWindow.
 */

public class QWTable extends View implements ListSelectionListener, TableColumnModelListener, LinkedComponent, 
											GlobalGroupResultListener, ClipboardOwner,
											CustomerFieldSymbolListChangedListener, SymbolListListener, 
											FormattingHintable
{

	private static final String HELP_MENU_ITEM     = stringBundle.getString("HelpMenu");
    private static final String PRINT_MENU_ITEM = stringBundle.getString("Print_mi");

    private static final String ADD_PANE = stringBundle.getString("QW_AddPane_menu");
    private static final String REMOVE_PANE = stringBundle.getString("QW_RemovePane_menu");
    private static final String EDIT_MENU = stringBundle.getString("QW_Edit_menu");    
    private static final String INSERT_NEXT_CONTRACTS = stringBundle.getString("QW_InsertNextContracts_mi");
    
    private final QuoteTableModel model;
    private final JScrollPane scrollpane;
    
    /**
     * Shared by the "Select Fields..." action, so the menu item and any other caller of this
     * handler act the same.
     */
    protected final FieldMenuItemHandler selectFieldsListener = new FieldMenuItemHandler();

    //field formatting menus.
    private FieldFormatMenu formattingMI;    
    
    private final EditPaneMenuItemListener editPaneMenuItemListener = new EditPaneMenuItemListener();
    /**
     * Stays null until set; while null, applyNewFIDs sends no ChangeAllFieldEvent.
     */
    private ActionListener editPaneActionListener = null;
    private JMenu editPanesMenu;
    private JMenuItem addPaneMI;
    private JMenuItem removePaneMI;

    protected ViewMenu viewMenu;

    private Action prefsAction, symbolListManagerAction, fieldsAction;

    private Action refreshSelectedRowsAction;
    private Action insertRowAction;
    private Action deleteRowAction;
    private Action insertTitleRowAction;
    private Action editTitleRowAction;
    private Action insertTotalsRowAction;
    private Action editTotalsRowAction;
    private Action insertLMEContractAction;
    private JMenuItem rollToNextContractMI;
    private RollToNextContractAction rollToNextContractAction;
    private JMenuItem insertNextContractMI;
    private InsertNextContractAction insertNxtContractAction;
    private JMenu insertContractsMenu;
    private JMenuItem openSpreadMatrixMI;
    private Action openSpreadMatrixAction;
    private JMenuItem createMLSMI;
    private Action createMLSAction;
    private JMenuItem createUSBasisSpreadMi;
    private Action createUSBasisSpreadAction;
    private JMenuItem createUSBasisFlySpreadMi;
    private Action createUSBasisFlySpreadAction;
    
    private Action cutRowsAction;
    private Action copyRowsAction;
    private Action  pasteRowsAction;
    private Action sendToBasketsAction;

    private Action requestForQuoteAction;
    private Action createUserSpreadAction;
    private Action createCoveredUserSpreadAction;
    private QWView  parentQWView = null;

    private JSeparator nextContractSeparator = new JSeparator();
    
    /**
     * Menu wrapper that hands the event to the QWOptionAction it was built with.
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
     * Opens the symbol list manager. It is created only when the table has a parent QWView.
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
     * Passes the event to the shared field menu handler.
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
     * Created only when LMEMetalsUtil reports the feature as supported.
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
     * Builds the table's popup menu. Items tied to a parent QWView are added only when
     * parentQWView is set: the symbol list manager, pane editing, the view menu, and
     * request-for-quote and user spreads. Other items depend on feature flags, and their order
     * sets the menu order.
     */
    private void addRestOfMenuItems(JComponent inPopupMenu)
    {
    	// The option action gets parentQWView even when it is null.
    	QWOptionAction optionAction = new QWOptionAction();
        optionAction.setQWParentView(parentQWView);
    	prefsAction = new PrefsAction(optionAction);
        JMenuItem optionsMI = new JMenuItem(prefsAction);       
        inPopupMenu.add(optionsMI);

        if (parentQWView != null)
        {
            symbolListManagerAction = new ManageSymbolListsAction();
            JMenuItem manageSymbolListsMenuItem = new JMenuItem(symbolListManagerAction);
            inPopupMenu.add(manageSymbolListsMenuItem);
        }
    	
    	fieldsAction = new SelectFieldsAction(selectFieldsListener);
        JMenuItem insertFieldMI = new JMenuItem(fieldsAction);
        inPopupMenu.add(insertFieldMI);

        //field formatting menu
       
        formattingMI = new FieldFormatMenu(this, true);
        inPopupMenu.add(formattingMI);


       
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

            // A new pane menu starts with Add enabled and Remove disabled.
            enableAddPane(true);
            enableRemovePane(false);

            viewMenu = new ViewMenu(parentQWView);

            // Add the menu
            inPopupMenu.add(viewMenu);

        }        
        
        inPopupMenu.add(new JSeparator());
    
        if (LMEMetalsUtil.isFeatureSupported())
        {
        	insertLMEContractAction = new InsertLMEContractAction();
        	JMenuItem item = new JMenuItem(insertLMEContractAction);        
        	inPopupMenu.add(item);
        	inPopupMenu.add(new JSeparator());
        }
    	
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

        // This separator is held in a field, unlike the others, so it can be reached after the
        // menu is built.
        inPopupMenu.add(nextContractSeparator);
        rollToNextContractAction = new RollToNextContractAction();
        rollToNextContractMI = new JMenuItem(rollToNextContractAction);
        inPopupMenu.add(rollToNextContractMI);

        insertNxtContractAction = new InsertNextContractAction();
        insertNextContractMI = new JMenuItem(insertNxtContractAction);
        inPopupMenu.add(insertNextContractMI);

        insertContractsMenu = new JMenu(INSERT_NEXT_CONTRACTS);
        inPopupMenu.add(insertContractsMenu);

        // "Next 1" reuses the single next-contract action. Counts 2 to 12 and "Other" each get
        // their own InsertContractsAction, which makes 11 numbered items plus Other.
        JMenuItem next1 = new JMenuItem("Next 1");
        next1.addActionListener(insertNxtContractAction);
        insertContractsMenu.add(next1);
        for (int ii=2; ii <= 12; ii++)
        {
          JMenuItem nextMI = new JMenuItem("Next " + ii);
          nextMI.addActionListener(new InsertContractsAction());
          insertContractsMenu.add(nextMI);
        }
        JMenuItem otherMI = new JMenuItem("Other");
        otherMI.addActionListener(new InsertContractsAction());
        insertContractsMenu.add(otherMI);


        // If the OpenSpreadMatrix feature is available, add it to the table pop-up menu
        if (UserData.getMasterUser().isFeatureEnabled(87))
        {
            openSpreadMatrixAction = new OpenSpreadMatrixAction();
            openSpreadMatrixMI = new JMenuItem(openSpreadMatrixAction);
            inPopupMenu.add(openSpreadMatrixMI);
        }
        
        inPopupMenu.add(new JSeparator());
        
        refreshSelectedRowsAction = new RefreshSelectedRowsAction();
        JMenuItem refreshSelectedRowsMenuItem = new JMenuItem(refreshSelectedRowsAction);
        inPopupMenu.add( refreshSelectedRowsMenuItem);

        inPopupMenu.add(new JSeparator());
           
        cutRowsAction = new CutRowsAction();
        JMenuItem cutRowsMenuItem = new JMenuItem(cutRowsAction);
        // The accelerators show as Ctrl+X, Ctrl+C and Ctrl+V on the menu items.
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

        boolean basketSeparatorAdded = false;
        if (UserData.getMasterUser().isFeatureEnabled(143))
        {
            basketSeparatorAdded = true; // to ensure only one separator
            inPopupMenu.add(new JSeparator());

            sendToBasketsAction = new SendToBasketsAction();
            JMenuItem sendToBasketsMenuItem = new JMenuItem(sendToBasketsAction);
            inPopupMenu.add(sendToBasketsMenuItem);
        }

        // Request-for-quote and user spreads share the basket section. A separator is added only
        // if the basket block did not already add one.
        if ((parentQWView != null)
            && UserData.getMasterUser().isFeatureEnabled(144))
        {
            if (!basketSeparatorAdded)
            {
                inPopupMenu.add(new JSeparator());
            }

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
            createMLSAction = new CreateMLSAction();
            createMLSMI = new JMenuItem(createMLSAction);        
            inPopupMenu.add(createMLSMI);
        }
        
        // Add LME menu items
        addLMEMenuItems(inPopupMenu);

        // If US Basis feature is enabled, add basis menu items
        if ( UserData.getMasterUser().isFeatureEnabled(160) )
        {
            createUSBasisSpreadAction = new CreateUSBasisSpreadAction();
            createUSBasisSpreadMi = new JMenuItem(createUSBasisSpreadAction);
            inPopupMenu.add(createUSBasisSpreadMi);
            
            createUSBasisFlySpreadAction = new CreateUSBasisFlySpreadAction();
            createUSBasisFlySpreadMi = new JMenuItem(createUSBasisFlySpreadAction);
            inPopupMenu.add(createUSBasisFlySpreadMi) ;
        }
        

        inPopupMenu.add(new JSeparator());
        // Print is always present, and its printable is parentQWView.
        JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
        PrintAction printAction = new PrintAction();
		printAction.setPrintable(parentQWView);
        printMI.addActionListener(printAction);       
        inPopupMenu.add(printMI);

        // If the OnlineHelp feature is available, add it to the table pop-up menu
        if (UserData.getMasterUser().isFeatureEnabled(58))
        {
            inPopupMenu.add(new JSeparator());

            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            
            HelpAction helpAction = new HelpAction();
            // Help is given this table as its source.
            helpAction.setSource(this);
            helpMI.addActionListener(helpAction);
            inPopupMenu.add(helpMI);
        }
    }
    

    /**
     * Adds only the LME items, for callers that need them without the rest of the menu.
     */
    protected void addLMETableMenuItems(NPopupMenu inPopupMenu)
    {
    	addLMEMenuItems(inPopupMenu);
    }
	
    /**
     * Adds the full table menu, LME items included.
     */
    protected void addTableMenuItems(NPopupMenu inPopupMenu)
    {
    	addRestOfMenuItems(inPopupMenu);
    }
    
    /**
     * Each call adds the view as another adjustment listener on the vertical scroll bar. Calling
     * twice with the same view registers it twice.
     */
    public void addVerticalScrollbarListener(QWView qwView)
    {
        scrollpane.getVerticalScrollBar().addAdjustmentListener(qwView);
    }

    /**
     * Column widths are read from the current columns before the model is switched, so columns
     * kept in the new list can get their old widths back in resizeColumns. The list passed in may
     * be changed here, so it must be modifiable.
     */
    protected void applyNewFIDs(List<ILFieldID> newFids)
    {
        List<ILFieldID> oldFieldIDs = model.getColumnIDs();
        Hashtable<String,Integer> columnSizeTable = getColumnSizes(oldFieldIDs);

        // If we have 0 fids then put Symbol field in as a default
        if (newFids.isEmpty())
        {
            FieldID fid = FieldIDList.get(FieldIDBundle.SYMBOL_STRING);

            if (fid != null)
                newFids.add(fid);
        }

        FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

        // Subscribe to the filters behind the filter fields in the new list
        for (ILFieldID newFid : newFids)
        {
            FieldID fieldID = (FieldID) newFid;
            
            if (fieldID != null && fieldID.getType() == 1)
            {
                Filter filter = filterList.getFilter(fieldID.getTitle());
                
                if (filter != null)
                {
                    filter.subscribe(false);
                }
            }
        }

        // Replacing the column IDs happens after the filter subscriptions and before the portfolio
        // flush and resize, which work on the new columns.
        model.setColumnIDs(newFids);

        UserData.getMasterUser().getPortfolio().flush();

        resizeColumns(newFids, columnSizeTable);

        // Notify any listeners that the field IDs have changed 
        if (editPaneActionListener != null && ! isActionEventBlocked)
        {
            ChangeAllFieldEvent fieldEvent = new ChangeAllFieldEvent(this, 0);
            fieldEvent.setFieldIDs(newFids);
            fieldEvent.setColumnSizes(columnSizeTable);
            editPaneActionListener.actionPerformed(fieldEvent);
        }
    }

    /**
     * Any value typed into the cell being edited is thrown away rather than committed.
     */
    public void cancelCellEditing()
    {
        // If the user is editing a cell, cancel it
        TableCellEditor cellEditor = ktable.getCellEditor();
        
        if (cellEditor != null)
        {
            cellEditor.cancelCellEditing();
        }
    }

    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent cycleWindowEvent)
    {
    	// intentionally empty
    }

    /**
     * Acts only on the selected row's symbol. It returns without trading when there is no symbol,
     * when the key is neither the left nor the right hot key, or when the ticket type is null or
     * empty.
     */
    private void checkHotKeyTradeTrigger(ClickTradingProperties clickTradingProperties)
    {
        String columnName = getHotKeyColumn(clickTradingProperties);
        
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        
        int row = ktable.getSelectedRow();
        
        SymbolData symbolData = model.getSymbolAt(row);

        if ( symbolData == null)
        {
            return;
        }

        // The defaults are built for Level.I and then narrowed to the symbol's product type before
        // the click side is chosen.
        ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, oeDefaults);
        wrapper.setProductType(symbolData);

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

        String viewType = wrapper.getTicketType();
        if (viewType == null || viewType.length() == 0)
        {
            return;
        }

        // In an OCFrame, combo-style views send option symbols through the per-column ticket
        // settings. Every other case trades directly, with no check that the column is enabled.
        if( getParentILFrame() instanceof OCFrame)
        {
            OCView ocView = getOCView(ktable);

            if(ocView == null)
            {
                return;
            }

            boolean isComboStyle = ocView.getGeneralOptionPreferences().isComboStyle();

            if (isComboStyle && symbolData.isOption())
            {
                // A column without a ticket enabled does nothing here, and no trade is placed.
                if (wrapper.isTicketEnabledForColumn(columnName))
                {
                    // With an attached ticket, the OC view's option ticket is loaded from the
                    // click-trading settings instead of placing a trade.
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
                        // Cycle events are turned off only for the length of this trade, then
                        // turned back on.
                        CycleEventManager.turnOff();
                        ClickTradingUtil.performHotKeyTrade(new ClickTradingData(getParentILFrame(), clickTradingProperties, symbolData, oeDefaults, columnName));
                        CycleEventManager.turnOn();
                    }
                }
            }
            else
            {
                ClickTradingUtil.performHotKeyTrade(new ClickTradingData(getParentILFrame(), clickTradingProperties, symbolData, oeDefaults, columnName));
            }
        }
        else
        {
            // Outside an OCFrame, the frame is found through the parent view rather than through
            // this table's own frame.
            ClickTradingUtil.performHotKeyTrade(new ClickTradingData(View.getParentILFrame(getParentView()), clickTradingProperties, symbolData, oeDefaults, columnName));
        }
    }

    /**
     * Full cleanup, which also stops the reload timer and disposes the navigation tooltip.
     */
    public void cleanup()
    {
        cleanup(true);
    }
    
    /**
     * Order matters here. Column IDs are read for filter unsubscription before the model is
     * cleaned up, and super.cleanup() runs last. When stopThread is false, the reload timer and
     * the navigation tooltip are left alone.
     */
    public void cleanup(boolean stopThread)
    {
        if (autoExport != null)
        {
            autoExport.stopAutoExport();
        }
        
    	List<ILFieldID> oldFieldIDs = model.getColumnIDs();
        FieldIDList.unsubscribeFilterFields(oldFieldIDs, UserData.getMasterUser());
        model.cleanup(stopThread);
        UserData.getMasterUser().getPortfolio().flush();

        // The key is the column model's toString(), so removal works only if the listener was
        // registered under that same string.
        EventRegistry.removeListener(ktable.getColumnModel().toString(), this);
        EventRegistry.removeListener("ColorSchemeChanged", this);
        
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);
        EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);
        EventRegistry.removeListener("COLOR_PACK_SETTINGS_EVENT", this);
                
        if (stopThread)
        {
            groupListReloadTimer.stop();
            disposeNavToolTip();
        }
    
        // Every global group drops this table as a result listener and clears its pending data,
        // not only groups this table used.
        List<GlobalGroup> globalGroups = GlobalGroupRepository.INSTANCE.getGlobalGroups();
        
        for (GlobalGroup listener : globalGroups)
        {
            listener.removeResultListener(this);
            listener.cleanupPendingData();
        }

        // The source is cleared after the listener is removed, so a second cleanup skips this
        // step.
        if (symbolListSource != null)
        {
        	symbolListSource.removeSymbolListListener(this);
        	symbolListSource = null;
        }
        
        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
        
    	super.cleanup();        
    }


}
