/*
 * Swing panel that shows a basket as a tree of nodes beside a card table that holds one table per
 * node, keeps the two in step, and runs slice executions. BasketData reports each new slice to
 * sliceAdded, which subscribes to that slice's executions; both callbacks add a table, rebuild the
 * tree while keeping the selection, tell outside listeners and queue a save. An execution runs on
 * a SwingWorker that makes this view the entry list's verification listener; the handle methods
 * show dialogs on the event dispatch thread and post answers back to the list. Completed entries
 * arrive through EventRegistry under a name keyed by wave ID, and a wave whose table empties is
 * removed. Saves are coalesced on one background thread and skipped while a nesting counter is
 * above zero.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.BasketExecutionError;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.BasketHTBEvent;
import com.rentazo.fa.data.oe.basket.BasketHTBListener;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderListener;
import com.rentazo.fa.data.oe.basket.BasketMutableTreeNode;
import com.rentazo.fa.data.oe.basket.BasketOrderValidator;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderListener;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketVerificationEvent;
import com.rentazo.fa.data.oe.basket.BasketVerificationListeners;
import com.rentazo.fa.data.oe.basket.ExecutionAddedListener;
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionWaveLoadedListener;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.SliceAddedListener;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.basket.BasketEntryCompletedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used as the left side of the BasketView. Consists of the BasketTreeView
 * (left) and the BasketCardTable (right).
 */
public class BasketExplorerView extends JPanel implements
        TreeSelectionListener, SliceAddedListener, ExecutionAddedListener,
        ExecutionWaveLoadedListener, BasketOrderValidator,
        BasketInvalidSellOrderListener, BasketHTBListener,
        BasketRestrictedOrderListener, BasketVerificationListeners
{
    /**
     * Static fields initialize in textual order, so this handler must stay above the three prompt
     * strings that are read from it when the class is initialized.
     */
    protected final static ResourceHandler stringBundle = ResourceManager
            .getResourceHandler(IdeaLinkBundle.class,
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    private final static String ERROR_PROMPT = stringBundle
            .getString("BEV_ErrorPrompt");
    /**
     * done() compares an execution exception's message with this text, ignoring case, to suppress
     * the error report when the user cancelled.
     */
    private final static String CANCELLED_MSG = stringBundle
            .getString("BEV_OrdersCancelledByUser");
    private final static String EXECUTION_ERROR_PROMPT = stringBundle
            .getString("BEV_ExecutionErrorPrompt");

    /**
     * These three are set to null by cleanup, so any later call that reaches them throws
     * NullPointerException; nothing may call into the view after cleanup.
     */
    protected BasketTreeView basketTreeView;
    protected BasketCardTable basketCardTable;
    protected BasketData basketData;
    protected NSplitPane splitPane;
    /**
     * Listeners are called in registration order and no remove method exists, so registering the
     * same listener twice makes it fire twice until cleanup clears the list.
     */
    protected final List<BasketSelectionChangedListener> selectionChangedListeners = new ArrayList<BasketSelectionChangedListener>();
    protected final List<BasketSliceAddedListener> sliceAddedListeners = new ArrayList<BasketSliceAddedListener>();
    protected final List<BasketExecutionAddedRemovedListener> executionAddedRemovedListeners = new ArrayList<BasketExecutionAddedRemovedListener>();

    /**
     * The thread starts in its own constructor, so a live save thread exists from construction
     * until flushAndStop.
     */
    protected final SaveStateThread saveStateThread;
    /**
     * Only the most recently opened report frame is held, so cleanup disposes that one alone;
     * earlier frames are replaced without being disposed here.
     */
    protected BasketErrorReportFrame basketErrorReportFrame = null;
    protected final BasketView parentView;
    /**
     * Every wave in this list has a completion subscription in EventRegistry;
     * removeExectionNodeListeners walks it to unsubscribe during cleanup.
     */
    protected final List<ExecutionBasketEntryTreeNode> currentExecutionNodes = new ArrayList<ExecutionBasketEntryTreeNode>();     // maintains a list of the current execution nodes added to this basket

    private static final Logger log = LoggerFactory.getLogger(BasketExplorerView.class);
    /**
     * Also serves as the default in loadLayout when no stored divider location exists.
     */
    private static final int INITIAL_DIVIDER_LOCATION = ScaleUtil.deriveSize(150);
    /**
     * Suffix appended to a storage name, e.g. "left." becomes the key "left.dividerLocation".
     */
    protected static final String DIVIDER_LOCATION = "dividerLocation";
    protected static final String EMPTY_STRING = "";
    
    public BasketExplorerView(BasketView view)
    {
        // Components are built before the save thread exists, so nothing done in addComponents may
        // call saveState.
        this.parentView = view;
        log.debug("creating basketExplorerView");
        addComponents();
        saveStateThread = new SaveStateThread();
    }

    /**
     * basketData must be created first because the tree and the card table are both built over it;
     * registering this view as slice listener and order validator is what routes BasketData
     * callbacks into sliceAdded and validateOrders.
     */
    protected void addComponents()
    {
        basketData = new BasketData();
        basketData.addSliceAddedListener(this);
        basketData.addOrderValidator(this);
        basketTreeView = new BasketTreeView(basketData);
        basketTreeView.addTreeSelectionListener(this);
        basketCardTable = new BasketCardTable(this, basketData);

        splitPane = new NSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                basketTreeView, basketCardTable);
        splitPane.setInitialDividerLocation(INITIAL_DIVIDER_LOCATION);
        splitPane.setOneTouchExpandable(true);
        // The divider width is a fixed 8 pixels and, unlike the initial location, is not passed
        // through ScaleUtil.
        splitPane.setDividerSize(8);

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Sets the divider location of the split pane
     * 
     * @param location
     */
    public void setDividerLocation(int location)
    {
        splitPane.setDividerLocation(location);
    }

    /**
     * Gets the divider location
     */
    public int getDividerLocation()
    {
        return splitPane.getDividerLocation();
    }

    public NSplitPane getSplitPane()
    {
        return splitPane;
    }

    public void selectBlotterNode()
    {
        basketTreeView.selectBlotterNode();
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        // shut off editing first in case we were editing a ui table in the
        // basket card table
        BasketEntryTreeNode oldBasketEntryList = basketTreeView
                .getTreeNode(e.getOldLeadSelectionPath());
        // The old lead path is null on the first selection or may map to no node, and only a node
        // with a non-null ID has a table whose editing can be stopped.
        if (oldBasketEntryList != null)
        {
            String tableID = oldBasketEntryList.getID();
            if (tableID != null)
                basketCardTable.stopEditing(tableID);
        }

        // When the selection is cleared the card table keeps its current table, and
        // notifySelectionListeners sends nothing for a null node.
        BasketEntryTreeNode basketEntryTreeNode = basketTreeView.getSelectedNode();
        if (basketEntryTreeNode != null)
        {
            basketCardTable.showTable(basketEntryTreeNode);
        }

        notifySelectionListeners(basketEntryTreeNode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.data.oe.basket.ExecutionAddedListener#executionAdded(com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode)
     */
    public void executionAdded(ExecutionBasketEntryTreeNode executionNode)
    {
        // Called by a slice node after this view subscribed to it in sliceAdded; the new wave gets
        // its own table in the card table before the tree is rebuilt.
        basketCardTable.addTableDataNode(executionNode);

        // refresh the tree and restore the previous selection
        BasketEntryTreeNode oldSelectedNode = basketTreeView.getSelectedNode();
        basketTreeView.basketChanged();
        basketTreeView.setSelectedNode(oldSelectedNode);
        // Expanding the parent slice makes the new execution node visible without changing which
        // node is selected.
        basketTreeView.expandPath((BasketEntryTreeNode) executionNode
                .getParent());

        // Outside listeners hear of the wave before the save is queued; saveState only flags the
        // background thread, so the save itself happens after this method returns.
        notifyExecutionAddedListeners(executionNode);
        saveState();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.data.oe.basket.SliceAddedListener#sliceAdded(com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode)
     */
    public void sliceAdded(SliceBasketEntryTreeNode sliceNode)
    {
        // A new slice changes the summary's content, so the blotter summary table is reloaded from
        // the summary node's current entry list before the slice gets its own table.
        BasketEntryTreeNode blotterSummaryNode = basketData.getRootNode()
                .getBlotterSummary();
        BasketTable blotterSummaryTable = basketCardTable
                .getBlotterSummaryTable();

        blotterSummaryTable.setBasketEntryList(blotterSummaryNode
                .getEntryList(), false);

        // add listener for when this slice executes and it's execution nodes
        // terminate
        sliceNode.addExecutionAddedListener(this);

        // add the slice node to the card table
        basketCardTable.addTableDataNode(sliceNode);

        // refresh the tree and restore the previous selection
        BasketEntryTreeNode oldSelectedNode = basketTreeView.getSelectedNode();
        basketTreeView.basketChanged();
        basketTreeView.setSelectedNode(oldSelectedNode);

        // Slices are children of the blotter summary node (saveBasket walks them there), so
        // expanding it reveals the slice just added.
        basketTreeView.expandPath(blotterSummaryNode);

        notifySliceAddedListeners(sliceNode);
        saveState();
    }

    protected void notifySelectionListeners(BasketEntryTreeNode selectedNode)
    {
        // A null selection is dropped here, so listeners only ever receive a real node.
        if (selectedNode != null)
        {
            for (Iterator<BasketSelectionChangedListener> i = selectionChangedListeners
                    .iterator(); i.hasNext();)
            {
                (i.next()).selectionChanged(selectedNode);
            }
        }
    }

    public void addSelectionChangedListener(
            BasketSelectionChangedListener listener)
    {
        selectionChangedListeners.add(listener);
    }

    protected void notifySliceAddedListeners(BasketEntryTreeNode sliceNode)
    {
        // The loop walks the live list, so a listener must not register further listeners from
        // inside its callback.
        for (Iterator<BasketSliceAddedListener> i = sliceAddedListeners
                .iterator(); i.hasNext();)
        {
            (i.next()).sliceAdded(sliceNode);
        }
    }
    protected void notifyExecutionAddedListeners(BasketEntryTreeNode executionNode)
    {
        for (Iterator<BasketExecutionAddedRemovedListener> i = executionAddedRemovedListeners
                .iterator(); i.hasNext();)
        {
            (i.next()).executionAdded(executionNode);
        }
    }
    /**
     * Only removeExecutionWave calls this, after the wave's node and table are gone.
     */
    protected void notifyExecutionRemovedListeners(BasketEntryTreeNode executionNode)
    {
        for (Iterator<BasketExecutionAddedRemovedListener> i = executionAddedRemovedListeners
                .iterator(); i.hasNext();)
        {
            (i.next()).executionRemoved(executionNode);
        }
    }

    public void addSliceAddedListener(BasketSliceAddedListener listener)
    {
        sliceAddedListeners.add(listener);
    }
    /**
     * @param listener
     */
    public void addExecutionAddedListener(BasketExecutionAddedRemovedListener listener)
    {
        // One list serves both callbacks, so a listener added here hears both executionAdded and
        // executionRemoved.
        executionAddedRemovedListeners.add(listener);
    }

    /**
     * @param filterMask
     *            The filter option to apply
     * @param filterAttributeID
     *            The attribute to filter
     */
    public void applyFilterToCurrentTable(int filterMask,
            OEBasketAttributeDataID filterAttributeID)
    {
        // Does nothing when the card table is showing no table.
        BasketTable table = basketCardTable.getCurrentTable();
        if (table != null)
        {
            table.applyFilter(filterMask, filterAttributeID);
        }
    }

    public BasketCardTable getBasketCardTable()
    {
        return basketCardTable;
    }

    /**
     * Executes only the rows currently selected in the slice's table.
     */
    public void executeSelectedItemsSlice(SliceBasketEntryTreeNode sliceNode)
    {
        executeSlice(sliceNode, false);
    }
    /**
     * Executes every row currently viewable in the slice's table, so rows hidden by a filter are
     * left out.
     */
    public void executeSlice(SliceBasketEntryTreeNode sliceNode)
    {
        executeSlice(sliceNode, true);
    }
    /**
     * exectutes the given slice node; starting a new exectution node listen to
     * keep track of completion
     * 
     * @param sliceNode
     */
    private void executeSlice(SliceBasketEntryTreeNode sliceNode, boolean all)
    {
        // The entry list is built on the calling thread from the table's current rows, then handed
        // to a worker; notExecutedRows is filled during execution with row number to error, and as
        // a TreeMap it yields rows in ascending order for the report.
        if (sliceNode == null)
            return;
        
        String sliceID = sliceNode.getID();
        TreeMap<Integer, BasketExecutionError> notExecutedRows = new TreeMap<Integer, BasketExecutionError>();
        BasketEntryList basketEntryList;
        if (all)
        {
            basketEntryList = basketCardTable.generateViewableBasketEntryList(sliceID);
        }
        else
        {
            basketEntryList = basketCardTable.generateSelectedBasketEntryList(sliceID);
        }
        new ExecuteSliceSwingWorker(this, basketEntryList, sliceNode,
                notExecutedRows).execute();
    }

    /**
     * Runs one execution wave off the event dispatch thread and reports its outcome in done();
     * each instance is executed once.
     */
    class ExecuteSliceSwingWorker extends SwingWorker<Object, Object>
    {
        private final String executionWaveID;
        private final String basketName;
        private final String strategyCode;
        final TreeMap<Integer, BasketExecutionError> notExecutedRows;
        BasketExecutionException basketException = null;
        final BasketEntryList basketEntryList;
        final BasketExplorerView parent;
        final SliceBasketEntryTreeNode sliceNode;

        public ExecuteSliceSwingWorker(BasketExplorerView parent,
                BasketEntryList basketEntryList,
                SliceBasketEntryTreeNode sliceNode,
                TreeMap<Integer, BasketExecutionError> notExecutedRows)
        {
        	// A fresh ID per run names the wave and, appended to "BasketEntryCompletedEvent", the
        	// EventRegistry channel its completions arrive on; basket name and strategy code are
        	// read now, so later changes in the parent view do not affect this run.
        	executionWaveID = Util.generateGUID();
            basketName = parent.parentView.getCurrentBasketName();
            strategyCode = parent.parentView.getStrategyCode();
            this.notExecutedRows = notExecutedRows;
            this.basketEntryList = basketEntryList;
            this.parent = parent;
            this.sliceNode = sliceNode;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.SwingWorker#doInBackground()
         */
        protected Object doInBackground() throws Exception
        {
            try
            {
                synchronized (executionWaveID)
                {
                	// The view is registered before execution because the restricted,
                	// invalid-sell, verification and hard-to-borrow checks raise their events
                	// while executeSlice runs; each handler posts its dialog to the event dispatch
                	// thread and the list receives the user's answer through its set...Response
                	// methods.
                	basketEntryList.addBasketRestrictedOrderListener(parent);
                    basketEntryList.addBasketInvalidSellOrderListener(parent);
                    basketEntryList.addBasketVerificationListener(parent);
                    basketEntryList.addBasketHTBListener(parent);
                    
                    // Returns null when no execution node results, and then no completion tracking
                    // is set up.
                    ExecutionBasketEntryTreeNode executionNode = sliceNode
                            .executeSlice(basketEntryList, notExecutedRows,
                                    executionWaveID, basketName, strategyCode);
                    
                    basketEntryList.removeBasketHTBListener(parent);
                    basketEntryList.removeBasketInvalidSellOrderListener(parent);
                    basketEntryList.addBasketVerificationListener(parent);
                    basketEntryList.removeBasketRestrictedOrderListener(parent);
                    if (executionNode != null)
                    {
                        // Completion events are awaited only if at least one row went out, e.g. 5
                        // entries with 2 errors subscribes, while 5 entries with 5 errors does
                        // not.
                        if (basketEntryList.size() > notExecutedRows.size())
                        {
                            addExecutionWaveListener(executionNode);
                        }
                    }
                }
            }
            catch (BasketExecutionException e)
            {
                // Stored rather than rethrown so that done(), on the event dispatch thread, can
                // decide whether to show it.
                basketException = e;
            }
            return null;
        }
        

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.SwingWorker#done()
         */
        protected void done()
        {
            // An exception takes precedence over per-row errors, so only one report is shown; a
            // cancellation message produces no report at all.
            if (basketException != null)
            {
                if (!basketException.getMessage()
                        .equalsIgnoreCase(CANCELLED_MSG))
                    showErrorReportFrame(ERROR_PROMPT, basketException);
            }
            else if (notExecutedRows.size() > 0)
            {
                // Each failed row is listed with its error text in ascending row order; the frame
                // is built with ERROR_PROMPT and then given EXECUTION_ERROR_PROMPT as its prompt.
                basketErrorReportFrame = new BasketErrorReportFrame(
                        ERROR_PROMPT);
                basketErrorReportFrame.clearData();
                basketErrorReportFrame.setPrompt(EXECUTION_ERROR_PROMPT);
                for (Iterator<Integer> i = notExecutedRows.keySet().iterator(); i
                        .hasNext();)
                {
                    Integer rowNum = i.next();
                    BasketExecutionError executionError = notExecutedRows
                            .get(rowNum);
                    basketErrorReportFrame.addData(rowNum.intValue(),
                            executionError.getError());
                }
                basketErrorReportFrame.setVisible(true);
            }
        }
    }

    /**
     * Returns at once; the dialog is shown later on the event dispatch thread, which posts 2 to
     * the entry list if OK was clicked and 1 otherwise.
     */
    public void handleCurrencyLimitProblems(
            final BasketVerificationEvent event)
    {
        EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {
                int invalidResponse = 1;
                BasketCurrencyLimitDialog dialog = new BasketCurrencyLimitDialog(
                        BasketExplorerView.this, event
                                .getInvalidCurrencyBasketEntries());
                if (dialog.getOkButtonClicked())
                {
                    invalidResponse = 2;
                }
                event.getBasketEntryList().setVerificationResponse(invalidResponse);
            }

        });

    }

    /**
     * Posts no response for notional-limit problems.
     */
    public void handleNotionalLimitProblems(final BasketVerificationEvent event)
    {

    }

    /**
     * Same pattern as the currency check but a different code: OK posts 0 and any other close
     * posts 1.
     */
    public void handleRestrictedOrders(final BasketRestrictedOrderEvent event)
    {
        EventQueue.invokeLater(new Runnable()
        {
            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Runnable#run()
             */
            public void run()
            {
                int restrictedResponse = 1;
                BasketRestrictedDialog dialog = new BasketRestrictedDialog(
                        BasketExplorerView.this, event.getList());
                if (dialog.getOkButtonClicked())
                    restrictedResponse = 0;
                event.getBasketEntryList().setRestrictedResponse(
                        restrictedResponse);
            }
        });
    }

    /**
     * OK posts 0 and any other close posts 1, on the event dispatch thread.
     */
    public void handleInvalidSellOrders(final BasketInvalidSellOrderEvent event)
    {
        EventQueue.invokeLater(new Runnable()
        {
            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Runnable#run()
             */
            public void run()
            {
                int invalidSellResponse = 1;
                BasketInvalidSellDialog dialog = new BasketInvalidSellDialog(
                        BasketExplorerView.this, event.getList());
                if (dialog.getOkButtonClicked())
                    invalidSellResponse = 0;
                event.getBasketEntryList().setInvalidSellResponse(
                        invalidSellResponse);
            }
        });

    }
    /**
     * Posts no response for a password requirement.
     */
    public void handleRequirePassword(final BasketVerificationEvent event)
    {
    }
    /**
     * Works in two phases on the event dispatch thread: first the remove (no-short) list is
     * answered through setHTBNoShortResponse, then, unless that was declined, the hard-to-borrow
     * and easy-to-borrow lists are answered through setHTBResponse; declining in phase one answers
     * both with 1.
     */
    public void handleHTBEvent(final BasketHTBEvent event)
    {
        EventQueue.invokeLater(new Runnable()
        {
            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Runnable#run()
             */
            public void run()
            {
                // 0 accepts, 1 cancels
                int htbResponse = 0;
                // With no remove list, phase one posts acceptance (0) with no list and phase two
                // still runs.
                if (event.getRemoveList() != null)
                {
                    BasketRestrictedShortingDialog dialog = new BasketRestrictedShortingDialog(
                            BasketExplorerView.this, event.getRemoveList());
                    if (!dialog.getOkButtonClicked())
                    {
                        htbResponse = 1;
                        event.getBasketEntryList().setHTBNoShortResponse(
                                1, null);
                    }
                    else
                    {
                        event.getBasketEntryList().setHTBNoShortResponse(
                                htbResponse, event.getRemoveList());
                    }
                }
                else
                {
                    event.getBasketEntryList().setHTBNoShortResponse(
                            0, null);
                }
                if (htbResponse != 1)
                {
                    // prompt the user to shortlocate securities in the HTB list
                	if(event.getHTBList() != null || event.getETBList() != null)
                	{
                        BasketHTBDialog dialog = null;
                        if(CompanyBrand.isSAC()){
                            // Boolean.valueOf yields false for a null or any non-"true" property
                            // value, so a missing setting counts as off.
                            boolean shortLocateAll = (Boolean.valueOf(OESettingsData.getDefaults().getProperty(null,	"oe.key.shortlocateall")));
                            // Traced cases: with an HTB list and the setting on, the HTB-only
                            // dialog is shown and, if OK, a second dialog with both lists supplies
                            // the result; with no HTB list and the setting on, only the second
                            // dialog appears; with no HTB list and the setting off, dialog stays
                            // null and 1 is posted.
                            if(event.getHTBList() != null){
                                dialog = new BasketSacHTBDialog(BasketExplorerView.this, event.getHTBList(), null, false);
                            }
                            
                            // Show second popup if both checkbox is checked and user hit ok to pop from first popup
                            if(shortLocateAll && (dialog == null || dialog.getOkButtonClicked())){
                                dialog = new BasketSacHTBDialog(BasketExplorerView.this, event.getHTBList(), event.getETBList(), true);
                            }
                        } else{
                            // For other brands only the HTB list is offered, which may be null
                            // when just the ETB list exists.
                            dialog = new BasketNeoHTBDialog(BasketExplorerView.this, event.getHTBList());
                        }
                		if (dialog != null && dialog.getOkButtonClicked())
                    		htbResponse = 0;
                		else
                    		htbResponse = 1;
                		// The list passed back is taken from whichever dialog was shown last.
                		event.getBasketEntryList().setHTBResponse(htbResponse, dialog != null ? dialog.getHTBList() : null);
                	}
                	else
                	{
                		// Neither list present means nothing to locate, so the order is accepted
                		// with no list.
                		event.getBasketEntryList().setHTBResponse(0, null);
                	}
                }
                else
                {
                    event.getBasketEntryList().setHTBResponse(
                            1, null);
                }
            }
        });

    }
    
    public void handleFirstNoticeDateProblems(final BasketVerificationEvent event)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.data.oe.basket.ExecutionWaveLoadedListener#executionWaveLoaded(com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode)
     */
    public void executionWaveLoaded(ExecutionBasketEntryTreeNode executionNode)
    {
        // Subscribes an existing wave for completion events exactly as a newly executed one would
        // be.
        addExecutionWaveListener(executionNode);
    }

    protected void addExecutionWaveListener(
            ExecutionBasketEntryTreeNode executionNode)
    {
        // The node is recorded so cleanup can unsubscribe; the channel name is the fixed prefix
        // plus wave ID, e.g. wave "w1" listens on "BasketEntryCompletedEventw1".
        currentExecutionNodes.add(executionNode);
        EventRegistry
                .addListener(
                        "BasketEntryCompletedEvent"
                                + executionNode.getExecutionWaveID(),
                        new OrderCompletedListener(this, executionNode));
    }

    protected void showErrorReportFrame(String errorPrompt,
            BasketExecutionException e)
    {
        // The frame is built with ERROR_PROMPT while its shown prompt comes from the argument;
        // every order error carried by the exception is listed.
        basketErrorReportFrame = new BasketErrorReportFrame(ERROR_PROMPT);
        basketErrorReportFrame.setPrompt(errorPrompt);
        basketErrorReportFrame.clearData();
        basketErrorReportFrame.addData(e.getOrderErrors());
        basketErrorReportFrame.setVisible(true);
    }

    public BasketEntryTreeNode getCurrentSelectedNode()
    {
        return basketTreeView.getSelectedNode();
    }

    protected void removeExecutionWave(ExecutionBasketEntryTreeNode executionNode)
    {
        // Selection, parent and ID are captured before the node leaves the tree so the parent
        // slice can take over the selection afterward.
        BasketEntryTreeNode currentSelection = basketTreeView.getSelectedNode();
        BasketEntryTreeNode parent = (BasketEntryTreeNode)executionNode.getParent();
        String id = executionNode.getID();

        // remove node from tree
        basketTreeView.removeNode(executionNode);
        // remove the table associated with the node
        basketCardTable.removeExectutionWave(id);
        notifyExecutionRemovedListeners(executionNode);
        currentExecutionNodes.remove(executionNode);

        EventRegistry.removeListener("BasketEntryCompletedEvent"
                + executionNode.getExecutionWaveID(), this);

        // If the removed wave was selected its parent slice becomes the selection; otherwise the
        // earlier selection is reapplied after the tree change.
        if (currentSelection == executionNode)
        {
            basketTreeView.setSelectedNode(parent);
        }
        else
        {
            basketTreeView.setSelectedNode(currentSelection);
        }

        saveState();
    }
    /**
     * queue the save request on the save thread
     */
    public void saveState()
    {
        // Only raises the flag and wakes the save thread, so several calls made before the thread
        // runs collapse into one save.
        saveStateThread.saveState();
    }

    /**
     * One instance per wave, registered under that wave's channel, with this view as the target
     * passed to EREventListener.
     */
    class OrderCompletedListener extends EREventListener
    {
        protected final ExecutionBasketEntryTreeNode executionNode;

        public OrderCompletedListener(Object target,
                ExecutionBasketEntryTreeNode executionNode)
        {
            super(target);
            this.executionNode = executionNode;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.rentazo.event.EREventListener#doEvent(java.util.EventObject)
         */
        public void doEvent(EventObject event)
        {
            // Other event types reaching this listener are ignored.
            if (event instanceof BasketEntryCompletedEvent)
            {
                doEvent((BasketEntryCompletedEvent) event);
            }
        }

        public void doEvent(BasketEntryCompletedEvent event)
        {
            String id = executionNode.getID();
            BasketEntry entry = event.getEntry();
            // Each completion removes its entry from the wave's table; e.g. a wave of 3 entries is
            // removed on the third event, when the count reaches 0.
            basketCardTable.removeEntry(entry, id);
            int entryCount = basketCardTable.getEntryCount(id);
            if (entryCount == 0)
            {
                removeExecutionWave(executionNode);
            }
        }

    }

    public void cleanup()
    {
        log.debug("cleanup for BasketExplorerView");
        // the save state thread must clean itself up first
        if (saveStateThread != null)
        {
        	// make sure we aren't saving the basket while some other background thread is trying to change it
            saveStateThread.flushAndStop();
        }

        // Tables, tree and error frame are released before the model they were built over.
        basketCardTable.cleanup();
        basketTreeView.cleanup();
        if (basketErrorReportFrame != null)
            basketErrorReportFrame.dispose();
        // Unsubscribing every wave stops completion events from reaching tables that have just
        // been cleaned up.
        removeExectionNodeListeners();
        basketData.cleanup();

        // Clearing the lists drops this view's references to outside listeners.
        selectionChangedListeners.clear();
        sliceAddedListeners.clear();
        executionAddedRemovedListeners.clear();
        
        //make sure all references get cleaned up
        basketCardTable = null;
        basketTreeView = null;
        basketData = null;
    }

    /**
     * Unsubscribes every recorded wave by its channel name and then empties the record.
     */
    protected void removeExectionNodeListeners()
    {
        for (Iterator<ExecutionBasketEntryTreeNode> nodeIterator = currentExecutionNodes
                .iterator(); nodeIterator.hasNext();)
        {
            ExecutionBasketEntryTreeNode executionNode = nodeIterator.next();
            EventRegistry
                    .removeListener(
                            "BasketEntryCompletedEvent"
                                    + executionNode.getExecutionWaveID(), this);
        }
        currentExecutionNodes.clear();
    }

    public void generateBlotterFromInitialAndTarget()
    {
        basketCardTable.generateBlotterFromInitialAndTarget();
    }

    /**
     * loadingBasket makes saveBasket refuse, while the counter suppresses background saves as long
     * as it is above zero; calls nest, so two starts and one finish leave 1 and still no save.
     */
    protected boolean loadingBasket = false;
    protected boolean slicingBasket = false;
    protected int doingSomethingSoDontSave = 0;

    /**
     * @param basketName
     * @param layout
     */
    public void loadBasket(String basketName, BasketSettingsData layout)
    {
        // load operations aren't really saves at all
        setLoadingBasket(true);

        // needs to happen before the data is loaded so that the rebalance
        // filters will restore and validate correctly
        basketData.setAnalyticFields(getUnionOfAnalyticFields());
        
        // setLoadingBasket(true) above raised the counter and setLoadingBasket(false) below lowers
        // it and queues a save, so each completed load ends with a save request; if loading
        // throws, the counter stays raised and background saves stay off.
        basketData.loadBasket(
                basketName,
                layout,
                this);
        BasketEntryList blotterBasketEntryList = basketData.getRootNode()
                .getBlotter().getEntryList();
        BasketTable blotterTable = basketCardTable.getBlotterTable();
        blotterTable.setBasketEntryList(blotterBasketEntryList, false);
        BasketMutableTreeNode rootNode = basketData.getRootNode();
        BasketEntryTreeNode summaryNode = rootNode.getBlotterSummary();
        // The blotter list is merged into the summary only when slices already exist under it.
        if (summaryNode.getChildCount() > 0)
        {
            basketData.addListToSummary(blotterBasketEntryList);
        }
        setLoadingBasket(false);
    }

    public boolean saveBasket(String basketName, BasketSettingsData layout)
    {
        // Returns false without saving while a load is in progress.
        if (isLoadingBasket())
            return false;

        // pick up the current data of the blotter table
        BasketTable blotterTable = basketCardTable.getBlotterTable();
        BasketEntryList blotterBasketEntryList = blotterTable
                .generateBasketEntryList();
        // Each table's current rows are written back into its tree node first, so the model saved
        // at the end reflects what the tables hold.
        basketData.getRootNode().getBlotter().setEntryList(
                blotterBasketEntryList);

        // Capture basket table layouts
        blotterTable.saveDefaultLayout();
        BasketTable blotterSummaryTable = basketCardTable.getBlotterSummaryTable();
        blotterSummaryTable.saveDefaultLayout();

        // for each child basket entry list node, i.e. the slices
        BasketMutableTreeNode rootNode = basketData.getRootNode();
        BasketEntryTreeNode summaryNode = rootNode.getBlotterSummary();
        int numberOfSlices = summaryNode.getChildCount();
        boolean defaultSliceTableSaved = false;
        boolean defaultExecutionTableSaved = false;
        for (int i = 0; i < numberOfSlices; i++)
        {
            BasketEntryTreeNode sliceNode = (BasketEntryTreeNode) summaryNode.getChildAt(i);
            BasketEntryList sliceBasketEntryList = basketCardTable
                    .generateBasketEntryList(sliceNode.getID());
            sliceNode.setEntryList(sliceBasketEntryList);
            // Only the first slice's table and the first execution's table set the default
            // layouts, e.g. with three slices the layout comes from slice 0.
            if (!defaultSliceTableSaved)
            {
                // save the default layout from the card table
                basketCardTable.saveDefaultLayout(sliceNode.getID());
                defaultSliceTableSaved = true;
            }
            // now do the same thing for the execution node(s)
            int numberOfCurrentExecutionWaves = sliceNode.getChildCount();
            for (int j = 0; j < numberOfCurrentExecutionWaves; j++)
            {
                // Children of a slice are assumed to be execution nodes; any other node type would
                // fail this cast.
                ExecutionBasketEntryTreeNode executionNode = (ExecutionBasketEntryTreeNode) sliceNode
                        .getChildAt(j);
                BasketEntryList executionBasketEntryList = basketCardTable
                        .generateBasketEntryList(executionNode.getID());
                executionNode.setEntryList(executionBasketEntryList);
                if (!defaultExecutionTableSaved)
                {
                    // save the default layout from the card table
                    basketCardTable.saveDefaultLayout(executionNode.getID());
                    defaultExecutionTableSaved = true;
                }
            }
        }
        // and, finally, save the basket
        basketData.saveBasket(basketName, layout);

        return true;
    }

    /**
     * loop through each of the account bad objects and request the group
     * information
     */
    public void refreshAccounts()
    {
        // Collects distinct account numbers from the current table into a set, so e.g. rows for
        // accounts 101, 101 and 205 yield two fields in the single group request.
        Set<Integer> accountSet = new HashSet<Integer>();
        BasketTable basketTable = basketCardTable.getCurrentTable();
        BasketEntryList basketEntryList = basketTable.generateBasketEntryList();
        for (Iterator<BasketEntry> i = basketEntryList.iterator(); i.hasNext();)
        {
            BasketEntry basketEntry = i.next();
            AccountOEBAD accountAD = (AccountOEBAD) basketEntry
                    .getAttribute(BasketConstants.ACCOUNT);
            if (accountAD != null)
            {
                OEMessageAccount messageAccount = accountAD.getAccountValue();
                if (messageAccount != null)
                {
                    OEFieldLong accountField = (OEFieldLong) messageAccount
                            .findField(60);
                    if (accountField != null)
                    {
                        int accountNumber = accountField.getInteger();
                        accountSet.add(accountNumber);
                    }
                }
            }
        }

        try
        {
            // request the account group
            OEMessageAccountGroup orderMessage = new OEMessageAccountGroup(
                    "Group...");
            for (Integer accountNumber : accountSet)
            {
                OEFieldLong accountField = new OEFieldLong(
                        60, accountNumber.intValue());
                orderMessage.addField(accountField);
            }
            BasketData.requestOrderData(orderMessage);
        }
        catch (Exception e)
        {
            // A failure while building or sending the request is printed and swallowed, so the
            // caller gets no sign of it.
            e.printStackTrace();
        }
    }

    public void loadLayout(String storageName, SettingsData storage)
    {
        // Falls back to the initial location when nothing is stored, and sets both initial and
        // current location so the pane opens there.
        int dividerLocation = storage.getInt(storageName + DIVIDER_LOCATION,
                INITIAL_DIVIDER_LOCATION);
        splitPane.setInitialDividerLocation(dividerLocation);
        splitPane.setDividerLocation(dividerLocation);
    }

    public void saveLayout(String storageName, SettingsData storage)
    {
        // store the divider location for the split pane
        storage.putInt(storageName + DIVIDER_LOCATION, splitPane
                .getDividerLocation());
        // Besides the divider, every table in the card table stores its default layout.
        for (Iterator<BasketTable> i = basketCardTable.getTableIterator(); i
                .hasNext();)
        {
            BasketTable table = i.next();
            table.saveDefaultLayout();
        }
    }

    public void setDefaultTableLayout()
    {
        for (Iterator<BasketTable> i = basketCardTable.getTableIterator(); i
                .hasNext();)
        {
            BasketTable table = i.next();
            // Reapplies each table's stored default layout.
            table.loadDefaultLayout();
        }
    }

    public boolean isLoadingBasket()
    {
        return loadingBasket;
    }

    public void setLoadingBasket(boolean loadingBasket)
    {
        // Each call raises or lowers the suppression counter, so true and false calls must be
        // paired or saving stays off.
        this.loadingBasket = loadingBasket;
        if (loadingBasket)
        {
            doingSomethingSoDontSave();
        }
        else
        {
            doneDoingSomethingSoSave();
        }
    }

    /**
     * basket changed; turn of saving until action is complete
     */
    public void doingSomethingSoDontSave()
    {
        // Must be matched by doneDoingSomethingSoSave; the counter is a plain int, not a boolean,
        // so nested operations work.
        doingSomethingSoDontSave++;
    }

    /**
     * done doing something that required turning off saving; turn saving back
     * on now
     */
    public void doneDoingSomethingSoSave()
    {
        // The check is at most zero, not equal to zero, so an extra finish call drives it to -1
        // and saving still happens; a later start then takes it only to 0, which does not suppress
        // saving.
        doingSomethingSoDontSave--;
        if (doingSomethingSoDontSave <= 0)
            saveState();
    }

    public int getDoingSomethingSoDontSave()
    {
        return doingSomethingSoDontSave;
    }

    public BasketView getParentView()
    {
        return parentView;
    }

    /**
     * Runs on the save thread; the counter is read at save time, so a request made before
     * suppression began is skipped if the counter is positive by then, and the flag is cleared
     * anyway.
     */
    private void reallySaveState()
    {
        // actually saves the basket unless saving is currently turned off
        if (getDoingSomethingSoDontSave() <= 0)
        {
            log.debug("saving basket (really saving basket)");
            parentView.saveBasket();
            log.debug("done saving basket (really saving basket)");
        }
    }

    /**
     * A single pending-save flag guarded by the thread's own monitor turns many save requests into
     * few actual saves.
     */
    class SaveStateThread extends Thread
    {
        protected boolean saveState = false;
        protected boolean stopping = false;

        public SaveStateThread()
        {
            super("BasketExplorerView.SaveStateThread");
            start();
        }

        /**
         * cleanup and stop on next save cycle
         */
        public void flushAndStop()
        {
            // Sets the flag first and then wakes a waiting loop so it can see the flag.
            stopping = true;
            synchronized (this)
            {
                notifyAll();
            }
        }

        public void run()
        {
            try
            {
                // The save runs while holding this monitor, so a caller of saveState blocks in its
                // synchronized block until the current save completes.
                while (!stopping)
                {
                    synchronized (this)
                    {
                        if (!saveState)
                        {
                            try
                            {
                                // An if is enough here because the outer loop rechecks both flags
                                // after every wake-up.
                                wait();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            reallySaveState();
                            // The flag is cleared after the save returns.
                            saveState = false;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public boolean isSaveState()
        {
            return saveState;
        }

        private void saveState()
        {
            // The flag is set before the wake-up so the woken loop finds it set.
            setSaveState(true);
            synchronized (this)
            {
                notifyAll();
            }
        }

        private void setSaveState(boolean saveState)
        {
            this.saveState = saveState;
        }
    }

    public void selectFirstSlice()
    {
        basketTreeView.selectFirstSlice();
    }

    public Collection<FieldID> getUnionOfAnalyticFields()
    {
        // The union is deduplicated by HashSet, so it relies on FieldID equality; the order of the
        // result is unspecified.
        Set<FieldID> allAnalyticFields = new HashSet<FieldID>();
        List<FieldID> blotterFields = basketCardTable.getBlotterTable().getAnalyticFieldsIDs();
        List<FieldID> blotterSummaryFields = basketCardTable.getBlotterSummaryTable().getAnalyticFieldsIDs();
        List<FieldID> sliceFields = basketCardTable.getSliceTable().getAnalyticFieldsIDs();
        List<FieldID> executeFields = basketCardTable.getExecutionTable().getAnalyticFieldsIDs();
        allAnalyticFields.addAll(blotterFields);
        allAnalyticFields.addAll(blotterSummaryFields);
        allAnalyticFields.addAll(sliceFields);
        allAnalyticFields.addAll(executeFields);
        return allAnalyticFields;
    }

    /**
     * Called by BasketData as the order validator registered in addComponents. Traced on [buy,
     * short A, short B]: the buy is skipped; short A opens the confirmation once; if accepted,
     * validateShorts runs on the whole list and A gets its hard-to-borrow check; B gets only its
     * own check. If declined, every short is cleared and the loop ends.
     */
    public void validateOrders(BasketEntryList listToBeExecuted) throws BasketExecutionException
    {
        boolean confirmedShorts = false;
        boolean shortsCanceled = false;
        for (Iterator<BasketEntry> iter = listToBeExecuted.iterator(); iter.hasNext() && shortsCanceled == false; ) 
        {
            BasketEntry basketEntry = iter.next();
            OEMessage message = basketEntry.getOeMessageToBeExecuted();
            if (message != null)
            {
                int tradeType = message.getTradeType();
                // 3 and 6 are the short sell trade types
                if (tradeType == 3 || tradeType == 6)
                {
                    if (!confirmedShorts)
                    {
                        if (! OEConfirmPane.shortRequirementsHandled(this, null, null, EMPTY_STRING, 0, 3, true))
                        {
                            cancelShorts(listToBeExecuted);
                            shortsCanceled = true;
                        }
                        else
                        {
                            validateShorts(listToBeExecuted);
                        }
                        confirmedShorts = true;
                    }
                    // Skipped when the list marks hard-to-borrow as handled; an entry whose check
                    // is not handled has its message cleared, which later checks in this class
                    // skip.
                    if (shortsCanceled == false && !listToBeExecuted.isHTBHandled())
                    {
                        // The name indicates a blocking call, and it runs once per short entry.
                        SymbolData symbolData = basketEntry.getSymbolDataBlocking();
                        boolean handled = HardToBorrowHandler.hardToBorrowHandled(this, symbolData, message, null, tradeType);
                        if (!handled)
                            basketEntry.setOeMessageToBeExecuted(null);
                    }
                }
            }
        }
        
    }

    /**
     * cancel all shorts
     * @param listToBeExecuted
     */
    protected void cancelShorts(BasketEntryList listToBeExecuted)
    {
        // Clears the message of every short entry in the list, including ones checked earlier in
        // validateOrders.
        for (Iterator<BasketEntry> iter = listToBeExecuted.iterator(); iter.hasNext(); ) 
        {
            BasketEntry basketEntry = iter.next();
            OEMessage message = basketEntry.getOeMessageToBeExecuted();
            if (message != null)
            {
                int tradeType = message.getTradeType();
                if (tradeType == 3 || tradeType == 6)
                {
                    basketEntry.setOeMessageToBeExecuted(null);
                }
            }
        }
    }

    /**
     * removes empty override text fields from the short orders
     * @param listToBeExecuted
     */
    protected void validateShorts(BasketEntryList listToBeExecuted)
    {
        // Deletes field 384 from a short order only when present with an empty string; a non-empty
        // value is kept.
        for (Iterator<BasketEntry> iter = listToBeExecuted.iterator(); iter.hasNext(); ) 
        {
            BasketEntry basketEntry = iter.next();
            OEMessage message = basketEntry.getOeMessageToBeExecuted();
            if (message != null)
            {
                int tradeType = message.getTradeType();
                if (tradeType == 3 || tradeType == 6)
                {
                    OEFieldString overrideField = (OEFieldString) message.findField(384);
                    if ( overrideField != null )
                    {
                        if (overrideField.getString().length() <= 0)
                        {
                            message.deleteField(384);
                        }
                    }
                }
            }
        }
    }

}
