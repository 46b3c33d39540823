/*
 * Hosts a basket blotter panel and runs basket execution for it. The view owns a BasketData model
 * and an NBasketTablePanel built over that model. It registers itself with the model as slice
 * listener and order validator, and it loads, appends and saves baskets through the blotter table.
 * executeBasket hands an entry list to a SwingWorker, which attaches this view as
 * restricted-order, invalid-sell, verification and HTB listener, runs the slice off the event
 * thread, and then on the event thread either shows errors or closes the basket. cleanup releases
 * the table, report frame and model and sets them to null, so the view must not be used after it.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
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
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionWaveLoadedListener;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.SliceAddedListener;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionExecuteUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements seven listener and validator interfaces so that one instance can be registered on the
 * model and on every entry list it executes.
 */
public class NBasketExplorerView extends JPanel implements SliceAddedListener,
        ExecutionWaveLoadedListener, BasketOrderValidator,
        BasketInvalidSellOrderListener, BasketHTBListener, BasketRestrictedOrderListener,
        BasketVerificationListeners {

    /**
     * Shared handler for localised strings; the three prompt constants below are looked up from it
     * once, when the class loads.
     */
    private static final ResourceHandler stringBundle = ResourceManager
            .getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier
                    .getResourceLocationIdentifier());

    private static final String ERROR_PROMPT = stringBundle
            .getString("BEV_ErrorPrompt");
    /**
     * done() compares this case-insensitively with a BasketExecutionException message to tell a
     * user cancellation from a real execution error.
     */
    private static final String CANCELLED_MSG = stringBundle
            .getString("BEV_OrdersCancelledByUser");

    private static final String EXECUTION_ERROR_PROMPT = stringBundle
            .getString("BEV_ExecutionErrorPrompt");

    private static final Logger log = LoggerFactory
            .getLogger(NBasketExplorerView.class);

    // These are the error messages for showing in an errorbox when
    // a file does not exist to either append or load.
    private static final String LOAD_APPEND_ERROR = "The basket  {0}  is missing files.\n"
            + "Unable to {1} this basket.\n";
    private static final String LOAD_APPEND_ERROR_TITLE = "Basket Not Found";

    /**
     * Both this field and basketData are created in addComponents and set to null by cleanup, so
     * methods that use them throw if called after cleanup.
     */
    private NBasketTablePanel basketTablePanel;

    private BasketData basketData;
    private final NBasketFrame parentFrame;
    /**
     * Refers to the most recently shown error report frame; it is replaced each time a report is
     * shown and disposed in cleanup.
     */
    private NBasketErrorReportFrame basketErrorReportFrame = null;

    public NBasketExplorerView(NBasketFrame parentFrame) {
        super();
        // The parent frame must be assigned before addComponents, because the table panel is
        // constructed with it.
        this.parentFrame = parentFrame;
        log.debug("creating basketExplorerView");
        addComponents();
    }

    private void addComponents() {
        // The model is created before the table panel, which is built over it. Registering first
        // means slices added by the model reach the table through sliceAdded, and validation calls
        // reach validateOrders.
        basketData = new BasketData();
        basketData.addSliceAddedListener(this);
        basketData.addOrderValidator(this);
        basketTablePanel = new NBasketTablePanel(parentFrame, this, basketData);
        NPanel basketView = new NPanel(new BorderLayout());
        basketView.add(basketTablePanel);
        setLayout(new BorderLayout());
        add(basketView, BorderLayout.CENTER);
    }

    public NBasketTable getNBasketTable() {
        return basketTablePanel.getBlotterTable();
    }

    public NBasketView getNBasketView() {
        return parentFrame.getNBasketView();
    }

    /**
     * The multiplier lives in the frame's current NBasketView, not in this panel, so it follows
     * whichever basket view the frame returns.
     */
    public double getSizeMultiplier() {
        return parentFrame.getNBasketView().getOrderSizeMultiplier();
    }

    public void setSizeMultiplier(double multiplier) {
        parentFrame.getNBasketView().setOrderSizeMultiplier(multiplier);
    }

    /**
     * Implements SliceAddedListener. Adds the new slice to the table panel.
     */
    public void sliceAdded(SliceBasketEntryTreeNode sliceNode) {
        basketTablePanel.addTableDataNode(sliceNode);
    }

    public void applyFilterToCurrentTable(int filterMask,
            OEBasketAttributeDataID attributeID) {
        // When no table is current, the filter is skipped without any message.
        NBasketTable currentTable = basketTablePanel.getCurrentTable();
        if (currentTable != null) {
            currentTable.applyFilter(filterMask, attributeID);
        }
    }

    public NBasketTablePanel getBasketTablePanel() {
        return basketTablePanel;
    }

    public void executeSelectedItems(final SliceBasketEntryTreeNode sliceNode,
            final BasketEntryList basketEntryList, final String executionWaveID) {
        // A null basket name makes the worker use the frame's current basket name instead.
        executeBasket(sliceNode, basketEntryList, executionWaveID, null);
    }

    /**
     * Executes the basket/slice
     */
    public void executeBasket(final SliceBasketEntryTreeNode sliceNode,
            final BasketEntryList basketEntryList, final String executionWaveID,
            String basketName) {

        // Passed to the slice execution for row-to-error results. TreeMap keeps the keys in
        // ascending order, so rows 7, 2 and 5 appear in the report as 2, 5, 7.
        final TreeMap<Integer, BasketExecutionError> notExecutedRows = new TreeMap<Integer, BasketExecutionError>();
        // Returns at once: SwingWorker.execute schedules doInBackground on a worker thread and
        // later runs done on the Swing event thread.
        new ExecuteBasketSwingWorker(this, basketEntryList, sliceNode,
                notExecutedRows, executionWaveID, basketName).execute();
    }

    /**
     * An inner, non-static class, so it reads parentFrame and log from the enclosing view; the
     * parent field is the view passed in to act as listener.
     */
    class ExecuteBasketSwingWorker extends SwingWorker<Object, Object> {

        private final String executionWaveID;
        private final String basketName;
        private final String strategyCode;
        final TreeMap<Integer, BasketExecutionError> notExecutedRows;
        BasketExecutionException basketException = null;
        final BasketEntryList basketEntryList;
        final NBasketExplorerView parent;
        final SliceBasketEntryTreeNode sliceNode;

        public ExecuteBasketSwingWorker(NBasketExplorerView parent,
                BasketEntryList basketEntryList,
                SliceBasketEntryTreeNode sliceNode,
                TreeMap<Integer, BasketExecutionError> notExecutedRows,
                String executionWaveID, String basketName) {
            this.executionWaveID = executionWaveID;
            // The name is fixed here, on the calling thread, so later background and done() steps
            // use this basket even if the frame's current basket changes meanwhile.
            if (basketName == null) {
                this.basketName = parentFrame.getNBasketView()
                        .getCurrentBasketName();
            } else {
                this.basketName = basketName;
            }
            // No strategy code is ever set on this path, so executeSlice always receives null for
            // it.
            strategyCode = null;
            this.notExecutedRows = notExecutedRows;
            this.basketEntryList = basketEntryList;
            this.parent = parent;
            this.sliceNode = sliceNode;
        }

        @Override
        protected Object doInBackground() throws Exception {
            try {
                // executions locked on the same execution wave ID run one at a time
                synchronized (executionWaveID) {
                    // The listeners are attached only around the slice execution, so callbacks
                    // raised while it runs reach this view. They are detached in reverse order
                    // once executeSlice returns.
                    basketEntryList.addBasketRestrictedOrderListener(parent);
                    basketEntryList.addBasketInvalidSellOrderListener(parent);
                    basketEntryList.addBasketVerificationListener(parent);
                    basketEntryList.addBasketHTBListener(parent);
                    // notExecutedRows is handed over for this call to fill. done() reads it only
                    // after this method has finished, because SwingWorker runs done after
                    // doInBackground completes.
                    sliceNode.executeSlice(basketEntryList, notExecutedRows,
                            executionWaveID, basketName, strategyCode, true,
                            true);
                    basketEntryList.removeBasketHTBListener(parent);
                    basketEntryList.removeBasketVerificationListener(parent);
                    basketEntryList
                            .removeBasketInvalidSellOrderListener(parent);
                    basketEntryList.removeBasketRestrictedOrderListener(parent);
                }
            } catch (BasketExecutionException e) {
                // Stored instead of rethrown, so get() in done() succeeds and the order errors
                // carried by the exception can be reported through this field.
                basketException = e;
            } finally {
                // Both lists are cleaned up in every case: success, a caught
                // BasketExecutionException, or any other exception escaping.
                basketEntryList.cleanup();
                sliceNode.getEntryList().cleanup();
            }
            return null;
        }

        @Override
        protected void done() {
            // The view is looked up by the captured basket name; if no view is found, the
            // notification and the clear-close step below are skipped.
            NBasketView view = parentFrame.getNBasketView(basketName);
            if (view != null) {
                view.notifyExecuteDone(basketName);
            }
            // get() rethrows, wrapped in ExecutionException, anything other than
            // BasketExecutionException that escaped doInBackground. That case is logged, shown as
            // a generic dialog, and ends done().
            try {
                get();
            } catch (Exception e) {
                log.error("Basket execution failed", e);
                JOptionPane.showMessageDialog(parentFrame.getFrame(),
                        "Basket was not executed");
                return;
            }
            if (basketException != null) {
                // A user cancellation gets the same short dialog as a failed run; any other
                // message opens the full error report with the exception's order errors.
                if (basketException.getMessage().equalsIgnoreCase(CANCELLED_MSG)) {
                    JOptionPane.showMessageDialog(parentFrame.getFrame(),
                            "Basket was not executed");
                } else {
                    showErrorReportFrame(ERROR_PROMPT, basketException);
                }
            } else {
                // Per-row failures: a new report frame is built, filled row by row from the sorted
                // map, sorted again by the frame, and shown.
                if (notExecutedRows.size() > 0) {
                    basketErrorReportFrame = new NBasketErrorReportFrame(
                            ERROR_PROMPT);
                    basketErrorReportFrame.clearData();
                    basketErrorReportFrame
                            .setPrompt(EXECUTION_ERROR_PROMPT);
                    for (Iterator<Integer> iterator = notExecutedRows.keySet()
                            .iterator(); iterator.hasNext();) {
                        Integer rowNum = iterator.next();
                        BasketExecutionError executionError;
                        executionError = notExecutedRows.get(rowNum);
                        basketErrorReportFrame.addData(rowNum,
                                executionError.getError());
                    }
                    basketErrorReportFrame.sortData();
                    basketErrorReportFrame.setVisible(true);
                } else {
                    // The basket is removed from the frame only when the run ended with no
                    // exception and no failed rows, a view was found, and its
                    // clear-close-after-send option is set.
                    if (view != null) {
                        if (view.isClearCloseAfterSend()) {
                            parentFrame.removeBasket(basketName, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleCurrencyLimitProblems(final BasketVerificationEvent event) {
        // Verification callbacks may arrive on the worker thread running the slice, so each one is
        // re-posted to the Swing event thread before NBasketActionExecuteUtil handles it.
        // invokeLater does not wait for the handler.
        EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleCurrencyLimitProblems(event, this));

    }

    @Override
    public void handleNotionalLimitProblems(
            final BasketVerificationEvent event) {
        // The notional case goes to handleNotionalLimitExceeded, with the same hand-off to the
        // event thread.
        EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleNotionalLimitExceeded(event, this));

    }

    @Override
    public void handleRestrictedOrders(final BasketRestrictedOrderEvent event) {
        EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleRestrictedOrders(event, this));
    }
    
	@Override
	public void handleInvalidSellOrders(final BasketInvalidSellOrderEvent event) {
		// Invalid sell orders, restricted orders and HTB events follow the same pattern: each is
		// queued on the event thread and handled by NBasketActionExecuteUtil with this view.
		EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleInvalidSellOrders(event, this));
	}
    @Override
    public void handleHTBEvent(final BasketHTBEvent event) {
        EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleHTBEvent(event, this));
    }

    public void executionWaveLoaded(ExecutionBasketEntryTreeNode executionNode) {
    }

    /**
     * The new frame is always titled with ERROR_PROMPT; the errorPrompt argument only sets the
     * prompt text shown inside it.
     */
    public void showErrorReportFrame(String errorPrompt,
            BasketExecutionException e) {
        // Always recreate the report frame
        basketErrorReportFrame = new NBasketErrorReportFrame(ERROR_PROMPT);
        basketErrorReportFrame.setPrompt(errorPrompt);
        basketErrorReportFrame.clearData();
        // All order errors from the exception are added in one call, unlike the row-by-row fill
        // used in done().
        basketErrorReportFrame.addData(e.getOrderErrors());
        basketErrorReportFrame.setVisible(true);
    }

    /**
     * Do memory efficient cleanup
     * 
     */
    public void cleanup() {
        log.debug("cleanup for BasketExplorerView");
        // Afterwards basketTablePanel and basketData are null, so any later call that uses them
        // throws NullPointerException.
        basketData.removeOrderValidator(this);
        if (basketTablePanel != null) {
            basketTablePanel.cleanup();
        }
        if (basketErrorReportFrame != null) {
            basketErrorReportFrame.dispose();
        }
        if (basketData != null) {
            basketData.cleanup();
        }
        basketTablePanel = null;
        basketData = null;
    }

    public void generateBlotterFromInitialAndTarget() {
        StringOut.println("NBasketExplorerView.generateBlotterFromInitialAndTarget() " +
        		"what here ???????????????????");
    }

    public void appendBasket(String name, BasketSettingsData layout,
            boolean isSavedBasket) {
        // A separate BasketData is used so the view's own model is left as it is; it takes the
        // blotter's analytic fields before the saved basket is read.
        BasketData newBasketData = new BasketData();
        newBasketData.setAnalyticFields(getUnionOfAnalyticFields());
        BasketEntryList newEntryList = newBasketData.getSavedBasket(name,
                layout, this, true, true);
        setIsSavedFile(newEntryList, isSavedBasket);
        NBasketTable blotterTable = basketTablePanel.getBlotterTable();
        // check for whether the basket file exists
        if (layout.getErrorCode() == 1) {
            // Error code 1 on the layout after reading means files are missing: the dialog names
            // the basket with the word append, and no rows are added. The table is marked dirty in
            // both branches.
            String msg = MessageFormat.format(LOAD_APPEND_ERROR,
                    layout.getName(), "append");
            JOptionPane.showMessageDialog(this, msg, LOAD_APPEND_ERROR_TITLE,
                    JOptionPane.ERROR_MESSAGE);
        } else {
            blotterTable.addBasketEntryList(newEntryList, false);
        }
        blotterTable.setIsDirty(true);
    }

    public void loadBasket(String name, BasketSettingsData layout,
            boolean isSavedBasket) {
        // Unlike appendBasket, this replaces the contents of the view's own model before filling
        // the blotter table.
        basketData.setAnalyticFields(getUnionOfAnalyticFields());
        basketData.loadBasket(name, layout, this, true, true);
        BasketEntryList blotterBasketEntryList = basketData.getRootNode().getBlotter()
                .getEntryList();
        NBasketTable blotterTable = basketTablePanel.getBlotterTable();
        // A missing-file error is reported, and an empty basket still gets a single blank row.
        if (layout.getErrorCode() == 1) {
            String msg = MessageFormat.format(LOAD_APPEND_ERROR,
                    layout.getName(), "load");
            JOptionPane.showMessageDialog(this, msg, LOAD_APPEND_ERROR_TITLE,
                    JOptionPane.ERROR_MESSAGE);
        }
        // An empty list always gets one blank row, even after a missing-file error. A non-empty
        // list is put in the table only when the error code is not 1. For example, error code 1
        // with an empty list gives the dialog plus one blank row, while error code 1 with three
        // entries leaves the table unchanged.
        if (blotterBasketEntryList.size() == 0) {
            blotterTable.addEmptyEntry(true, false);

        } else if (layout.getErrorCode() != 1) {
            setIsSavedFile(blotterBasketEntryList, isSavedBasket);
            blotterTable
                    .setBasketEntryList(blotterBasketEntryList, false);
        }
        BasketMutableTreeNode rootNode = basketData.getRootNode();
        BasketEntryTreeNode summaryNode = rootNode.getBlotterSummary();
        // Loaded rows are added to the summary only when the summary node already has children and
        // the load did not report missing files.
        if (summaryNode.getChildCount() > 0 && layout.getErrorCode() != 1) {
            basketData.addListToSummary(blotterBasketEntryList);
        }
        // A freshly loaded basket starts clean, whereas an append marks the table dirty.
        blotterTable.setIsDirty(false);
    }

    /**
     * Sets the saved-file flag on every entry of the list; an empty list changes nothing.
     */
    private void setIsSavedFile(BasketEntryList entryList, boolean isSavedFile) {
        List<BasketEntry> basketList = entryList.getEntryList();
        for (BasketEntry baskeEntry : basketList) {
            baskeEntry.setSavedFile(isSavedFile);
        }
    }

    public boolean saveBasket(final String name, final BasketSettingsData layout) {
        // The table is the source of what gets saved: its rows are rebuilt into a new entry list
        // and set on the model's blotter node before the model writes the basket, so table edits
        // are included.
        NBasketTable blotterTable = basketTablePanel.getBlotterTable();
        BasketEntryList blotterBasketEntryList = blotterTable
                .generateBasketEntryList();
        basketData.getRootNode().getBlotter()
                .setEntryList(blotterBasketEntryList);
        // The table layout is saved before the basket itself. The method returns true on every
        // path shown here.
        blotterTable.saveDefaultLayout();
        basketData.saveBasket(name, layout, true);
        blotterTable.setIsDirty(false);
        return true;
    }

    public void refreshAccounts() {
        // Collects distinct account numbers from the current table's rows and sends them in one
        // group request. The set drops duplicates, so rows on accounts 5, 5 and 7 give a request
        // with two fields.
        Set<Integer> accountSet = new HashSet<Integer>();
        NBasketTable basketTable = basketTablePanel.getCurrentTable();
        List<BasketEntry> basketList = basketTable.generateBasketEntryList()
                .getEntryList();
        for (BasketEntry basketEntry : basketList) {
            // The attribute is cast to AccountOEBAD without a check. Rows with no account
            // attribute, no account value or no field 60 are skipped.
            AccountOEBAD accountAD = (AccountOEBAD) basketEntry
                    .getAttribute(BasketConstants.ACCOUNT);
            if (accountAD != null) {
                OEMessageAccount messageAccount = accountAD.getAccountValue();
                if (messageAccount != null) {
                    OEFieldLong accountField = (OEFieldLong) messageAccount
                            .findField(60);
                    if (accountField != null) {
                        int accountNumber = accountField.getInteger();
                        accountSet.add(accountNumber);
                    }
                }
            }
        }
        // load all the accounts.
        try {
            // The request carries one field 60 per distinct account; if no row had an account, it
            // is sent with no fields. Any exception while building or sending it is printed and
            // not rethrown.
            OEMessageAccountGroup orderMessage = new OEMessageAccountGroup(
                    "Group...");
            for (Integer accountNumber : accountSet) {
                OEFieldLong accountField = new OEFieldLong(
                        60, accountNumber);
                orderMessage.addField(accountField);
            }
            BasketData.requestOrderData(orderMessage);
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    public void loadLayout(String name, SettingsData layout) {
        basketTablePanel.loadLayout(name, layout);
    }

    public void saveLayout(String name, SettingsData layout) {
        basketTablePanel.saveDefaultLayout();
    }

    public void setDefaultTableLayout() {
        basketTablePanel.getBlotterTable().loadDefaultLayout();
    }

    public NBasketView getParentView() {
        return parentFrame.getNBasketView();
    }

    public Collection<FieldID> getUnionOfAnalyticFields() {
        // Only the blotter table contributes fields here. The set removes duplicate IDs, and the
        // order of the returned collection is not defined.
        Set<FieldID> allAnalyticFields = new HashSet<FieldID>();
        List<FieldID> blotterFields = basketTablePanel.getBlotterTable()
                .getAnalyticFieldsIDs();
        allAnalyticFields.addAll(blotterFields);
        return allAnalyticFields;
    }

    /*
     * Handles short sale confirmation, HTB and SSX checks on the orders
     * before they are executed.
     */
    @Override
    public void validateOrders(BasketEntryList listToBeExecuted)
            throws BasketExecutionException {
        // short handling
        boolean confirmedShorts = false;
        // shortsCanceled stops the loop once the user declines the short confirmation, and
        // confirmedShorts makes sure that prompt is shown at most once per call.
        boolean shortsCanceled = false;
        List<BasketEntry> entryList = listToBeExecuted.getEntryList();
        // Example: if the first short entry's confirmation is declined, cancelShorts runs over the
        // whole list. That entry skips the HTB and SSX checks because shortsCanceled is set, and
        // the loop breaks at the next entry.
        for (BasketEntry basketEntry : entryList) {
            if (shortsCanceled) {
                break;
            }
            OEMessage message = basketEntry.getOeMessageToBeExecuted();
            // Entries with no message to execute are passed over.
            if (message != null) {
                int tradeType = message.getTradeType();
                // Trade types 3 and 6 both take the short path; only type 6 also gets the SSX
                // check further down.
                if (tradeType == 3
                        || tradeType == 6) {
                	if (!confirmedShorts) {                		
                		// The confirmation is asked once, with fixed arguments, for the whole
                		// list. On acceptance, validateShorts also runs once over the whole list,
                		// not per entry.
                		if (!OEConfirmPane.shortRequirementsHandled(this, null, null, "", 0, 3, true)) {                			
                			// cancel all shorts
                			NBasketActionExecuteUtil.cancelShorts(listToBeExecuted);
                			shortsCanceled = true;
                		}
                		else
                			NBasketActionExecuteUtil.validateShorts(listToBeExecuted);
                		confirmedShorts = true;                        	
                	}
                    // May wait until symbol data for the entry is available; the same data is used
                    // by both the HTB check and the SSX check.
                    SymbolData symbolData = basketEntry.getSymbolDataBlocking();
                    boolean basketEntryCanceled = false;
                    // check for HTBs on short sells
                    if (!shortsCanceled && 
                        !listToBeExecuted.isHTBHandled()) {
                        // The HTB prompt is skipped for every entry when the list reports HTB
                        // already handled. Otherwise each short entry is checked on its own, and a
                        // declined one has its message set to null.
                        boolean handled = HardToBorrowHandler.hardToBorrowHandled(this,
                                symbolData, message, null, tradeType);
                        if (!handled) {
                            // user cancelled HTB so null this entry out
                            basketEntry.setOeMessageToBeExecuted(null);
                            basketEntryCanceled = true;
                        }                    	
                    }
                    //this handles SSX
                    if (!basketEntryCanceled && !shortsCanceled &&
                        tradeType == 6) {
                        // The display string of message field 61 is passed to verifyOrder as the
                        // price to show.
                        String displayPrice = message.getOEFieldDouble(
                                61).getDisplayString();
                        boolean ssxHandled = NBasketActionExecuteUtil
                                .verifyOrder(symbolData, message, displayPrice,
                                        OESettingsData.getDefaults(), this);
                        // A failed SSX check nulls only this entry's message; the other entries in
                        // the list keep theirs.
                        if (!ssxHandled) {
                            basketEntry.setOeMessageToBeExecuted(null);
                        }
                    }                    
                }
            }
        }
    }

    public NBasketFrame getParentFrame() {
        return parentFrame;
    }

    @Override
    public void handleRequirePassword(final BasketVerificationEvent event) {
        // Like the other verification callbacks, the password request is queued on the event
        // thread and returns without waiting.
        EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleRequirePassword(event, this));
    }

    @Override
    public void handleFirstNoticeDateProblems(
            final BasketVerificationEvent event) {
        // First notice date problems go to the handler named handleFirstNoticeDate, through the
        // same event-thread hand-off.
        EventQueue.invokeLater(() -> NBasketActionExecuteUtil.handleFirstNoticeDate(event, this));
    }

}
