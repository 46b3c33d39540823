/*
 * Builds and runs an order-confirmation view. Its top half stacks a summary control panel, a
 * scrolling column of per-group panels and a commit bar; its bottom half can show an error console
 * in place of the commit bar. Targets passed to setTargetList get currency fields added and go to
 * an ActionGrouper, and each resulting ActionGroup becomes one ActionGroupPanel laid out in the
 * column. Destination and strategy editors register this panel as their listener, and each change
 * edits the matching targets and regroups, which rebuilds every group panel. One
 * OrderConfirmController, created first, is shared by all child panels and the console, and
 * cleanup tears everything down once.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.tm.calculator.field.currency.TMCurrencies;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.confirm.OrderConfirmUtil;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.MultiGradientPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.CloseValidationConsoleAction;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.SendOrdersAction;
import com.rentazo.fa.view.oe.consolidator.confirm.components.TwoLevelTableRow;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroupStrategy;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGrouper;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.CascadingCheckboxSelector;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.DefaultOrderMergeListener;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderActionListenerManager;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.ScrollToActionErrorListener;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.SingleSelectionEnforcer;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.TrackSelectedOrdersListener;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.UpdateErrorConsoleListener;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.UpdateGroupSummaryListener;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ConfirmDestinationEditor;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.BlockOverfillRule;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.OrderModificationGuard;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerStrategyChangeListener;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerStrategyEditor;
import com.rentazo.fa.view.tm.table.resource.editor.DestinationChangeListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements both change-listener interfaces so that editors registered through the
 * add...EditorListener methods call back into it. The validated, verified and sent flags below are
 * only stored and returned here; no method of this class reads them itself.
 */
public class OrderConfirmPanel extends MultiGradientPanel implements BrokerStrategyChangeListener,
        DestinationChangeListener {


    /**
     * Values returned by getGroupingType; the description of NONE is empty.
     */
    public static enum GROUPING_TYPE {

        NONE(""),
        SIDE("Side"),
        STRATEGY("Strategy");

        private String desc;

        GROUPING_TYPE(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Entry 116 of FieldIDList, passed to TMCurrencies in getExchangeRate. The same number is the
     * symbol attribute that getExchangeRate requires before any rate lookup.
     */
    private static final FieldID LAST_FIELD = FieldIDList.get(116);
    public static final String LOAD = null;
    /**
     * One panel per ActionGroup from the latest grouping, in the grouper's order; every lookup and
     * aggregation method below walks this list.
     */
    private ArrayList<ActionGroupPanel> groupPanels;
    private ConfirmPanel detailsPanel;
    private OrderControlPanel controlPanel;
    private OrderCommitPanel commitPanel;
    private ValidationMessageConsole validateMessageConsole;
    private ErrorConsoleHolder errorConsoleHolder;
    private JSplitPane splitLayout;
    private JPanel contentPanel;
    /**
     * Starts as an empty immutable list so grouping and lookups work before setTargetList is
     * called; cleanup sets it to null.
     */
    private List<OrderConfirmMessage> targets = ImmutableList.of();

    /**
     * Created before any child component, because the control panel, the commit panel and the
     * console are all handed this same controller.
     */
    private final OrderConfirmController orderController;

    private final List<BrokerStrategyEditor> brokerStrategyEditors = new ArrayList<>();
    /**
     * Each editor list has its own lock object, guarding adds, removes and the clear done before a
     * change is applied.
     */
    private final Object brokerStrategyEditorListLock = new Object();

    private final List<ConfirmDestinationEditor> destinationEditors = new ArrayList<>();
    private final Object destinationEditorListLock = new Object();


    private boolean changingOrder = false;
    private boolean needToVerifyAggregateQuantityLocate = false;
    private boolean revalidateOrder = false;
    private boolean sellsValidated = false;
    private boolean buysValidated = false;
    private boolean buyCoversValidated = false;
    private boolean sellShortsValidated = false;
    /**
     * Guards cleanup so that its teardown runs at most once, even when called again or from two
     * threads.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Static and mutable: saveDialogPosition overwrites it with the window bounds on each
     * commitEdits, so all instances share the most recent bounds. It starts at the origin with a
     * size scaled by ScaleUtil from 1024 by 740.
     */
    public static Rectangle dialogRect = new Rectangle(
            0, 0,
            ScaleUtil.deriveSize(1024), ScaleUtil.deriveSize(740));

    private final List<ActionListener> sendSuccessListeners = new ArrayList<ActionListener>();
    private final Object sendSuccessListenerListLock = new Object();
    private Optional<TMTable> parentTMTable = Optional.empty();

    private boolean ordersAlreadyValidatedAndSent = false;
    private boolean isOwnerVerified = false;

    /**
     * Order matters here: the components need the controller, initLayout places the components,
     * and updateOrderController pushes the controller into the console, commit and control panels.
     * changingOrder is set last and is only read through isChangingOrder.
     */
    public OrderConfirmPanel(boolean changingOrder) {
        orderController = createOrderStateController();
        createComponents();
        initLayout();
        updateOrderController();
        this.changingOrder = changingOrder;
    }

    private void createComponents() {
        groupPanels = new ArrayList<>(4);
        controlPanel = new OrderControlPanel(new OrderConfirmSummaryTableModel(), orderController);
        controlPanel.setBorder(new EmptyBorder(2, 4, 0, 4));
        commitPanel = new OrderCommitPanel(orderController, this);
        // The commit bar and the error console each get their own SendOrdersAction instance;
        // setSendOrdersEnabled keeps both in the same state.
        commitPanel.setSendOrdersAction(new SendOrdersAction(this));
        validateMessageConsole = createErrorConsole();
        errorConsoleHolder = new ErrorConsoleHolder();
        splitLayout = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        contentPanel = new JPanel(new BorderLayout(0, 5));
    }

    private void initLayout() {
        // Four content rows separated by unrelated gaps. resetDetailLayout replaces this layout
        // every time groups are built.
        RowSpec[] rowSpec = {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.UNRELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.UNRELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.UNRELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,};

        // single column with default width that grows to fill available space
        ColumnSpec[] colSpec = ColumnSpec.decodeSpecs("default:grow");
        detailsPanel = new ConfirmPanel(new FormLayout(colSpec, rowSpec));
        detailsPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        // The details panel is Scrollable and supplies its own scroll increments and preferred
        // size; see ConfirmPanel.
        JScrollPane detailsScroll = new JScrollPane(detailsPanel);
        detailsScroll.setBorder(null);
        detailsScroll.getViewport().setBackground(LAFSettings.getPanelBgColor());
        contentPanel.add(controlPanel, BorderLayout.NORTH);
        contentPanel.add(detailsScroll, BorderLayout.CENTER);
        contentPanel.add(commitPanel, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(splitLayout, BorderLayout.CENTER);
        splitLayout.setTopComponent(contentPanel);
        splitLayout.setBorder(null);
        // The divider border is cleared only when the UI is a BasicSplitPaneUI, the type that
        // exposes getDivider. The null check covers a UI that has not created its divider yet.
        if (splitLayout.getUI() instanceof BasicSplitPaneUI) {
            BasicSplitPaneDivider divider = ((BasicSplitPaneUI) splitLayout.getUI()).getDivider();
            if (divider != null) {
                divider.setBorder(null);
            }
        }
        // The holder receives the validation console now but stays off screen until
        // setErrorConsoleVisible(true) places it in the bottom of the split.
        errorConsoleHolder.setErrorConsole(validateMessageConsole);
        setBorder(new EmptyBorder(4, 4, 1, 4));
    }

    private ValidationMessageConsole createErrorConsole() {
        ValidationMessageConsole console = new ValidationMessageConsole();
        console.addTableMouseListener(new ScrollToActionErrorListener(this));
        SendOrdersAction sender = new SendOrdersAction(this);
        // Adds a send action and a close action to the console, each bound to this panel. This
        // send action is a separate instance from the commit bar's, and
        // getMessageConsoleSendAction later finds it by its class.
        console.addAction(sender).setName("button.send");
        CloseValidationConsoleAction closer = new CloseValidationConsoleAction(this);
        console.addAction(closer).setName("button.close");
        return console;
    }

    public boolean isChangingOrder() {
        return changingOrder;
    }

    public boolean isVerifyAggregateQuantityLocate() {
        return needToVerifyAggregateQuantityLocate;
    }

    public void setVerifyAggregateQuantityLocate(boolean needToVerifyAggregateQuantityLocate) {
        this.needToVerifyAggregateQuantityLocate = needToVerifyAggregateQuantityLocate;
    }

    public void setReValidateOrder(boolean revalidate) {
        revalidateOrder = revalidate;
    }

    /**
     * Read-and-clear: returns the flag set by setReValidateOrder and resets it to false. Example:
     * after setReValidateOrder(true), the first call returns true and the next returns false until
     * the flag is set again.
     */
    public boolean isReValidateOrder() {
        boolean revalidate = revalidateOrder;
        revalidateOrder = false;
        return revalidate;
    }

    public boolean isSellsValidated() {
        return sellsValidated;
    }

    public void setSellsValidated(boolean sellsValidated) {
        this.sellsValidated = sellsValidated;
    }

    public boolean isBuysValidated() {
        return buysValidated;
    }

    public void setBuysValidated(boolean buysValidated) {
        this.buysValidated = buysValidated;
    }

    public boolean isBuyCoversValidated() {
        return buyCoversValidated;
    }

    public void setBuyCoversValidated(boolean buyCoversValidated) {
        this.buyCoversValidated = buyCoversValidated;
    }

    public boolean isSellShortsValidated() {
        return sellShortsValidated;
    }

    public void setSellShortsValidated(boolean sellShortsValidated) {
        this.sellShortsValidated = sellShortsValidated;
    }

    public String getWaveID() {
        return controlPanel.getWaveID();
    }

    /**
     * Listeners run synchronously on the calling thread while the list lock is held, each
     * receiving a fresh event with id 0 and command "SendSuccess".
     */
    public void fireSendSuccess() {
        synchronized (sendSuccessListenerListLock) {
            for (ActionListener listener : sendSuccessListeners) {
                listener.actionPerformed(new ActionEvent(this, 0, "SendSuccess"));
            }
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per send.
     */
    public void addSendSuccessListener(ActionListener listener) {
        synchronized (sendSuccessListenerListLock) {
            sendSuccessListeners.add(listener);
        }
    }

    public void removeSendSuccessLisetner(ActionListener listener) {
        synchronized (sendSuccessListenerListLock) {
            sendSuccessListeners.remove(listener);
        }
    }


    /**
     * Replaces the targets with an immutable copy, adds currency fields to each target, then
     * groups with a grouper built from the controller alone and isRegroup false. groupActions
     * tears down any group panels built earlier.
     */
    public void setTargetList(Collection<OrderConfirmMessage> targets) {
        this.targets = ImmutableList.copyOf(targets);
        subscribeCurrencySymbols(this.targets);
        ActionGrouper grouper = new ActionGrouper(getOrderController());
        groupActions(grouper,false);
    }

    /**
     * Adds an OrderSource field to the collection of order fields if not present
     */
    public void appendOrderSource() {
        // Presence is tested on the wrapped OrderMessage, while the new field, built with the
        // label "target-execute", is added through the confirm message.
        for (OrderConfirmMessage orderConfirmMessage : targets) {
            OrderMessage targetMessage = orderConfirmMessage.getOrderMessage();
 
            if(!targetMessage.containsOEField(1831)) {
                // Add order source field
                orderConfirmMessage.addField(OEUtil.getOrderSourceField("target-execute"));
            }
        }
    }

    /**
     * Adds the currency and FX rate fields to each target.
     */
    private void subscribeCurrencySymbols(List<OrderConfirmMessage> orderConfirmMessages) {
        // Each target takes one of two paths. If fields 348, 514 and 515 are all on the
        // OrderMessage and 514 is non-zero, those three are copied onto the confirm message and
        // nothing else happens. Otherwise field 348 is set to the message's currency name, or to
        // the bundle's "usd_key" name when that is null or empty, and a rate is looked up only
        // when that name differs from the bundle name.
        for (OrderConfirmMessage orderConfirmMessage : orderConfirmMessages) {
            OrderMessage targetMessage = orderConfirmMessage.getOrderMessage();

            boolean isFxRateFieldsPresent =
                    targetMessage.containsOEField(348) &&
                            targetMessage.containsOEField(514) &&
                            targetMessage.containsOEField(515);

            if (isFxRateFieldsPresent) {
                // A 514 value of 0 counts as absent, so such a target falls through to the lookup
                // path even though all three fields exist.
                double fxRateValue = OrderMessages.getDouble(targetMessage, Integer.valueOf(514), 0d);
                if (fxRateValue == 0d) {
                    isFxRateFieldsPresent = false;
                }
            }

            if (isFxRateFieldsPresent) {
                orderConfirmMessage.addField(targetMessage.getOEField(348));
                orderConfirmMessage.addField(targetMessage.getOEField(514));
                orderConfirmMessage.addField(targetMessage.getOEField(515));
                continue;
            }

            // nullToEmpty guarantees currencyName is non-null even when both the message and the
            // bundle supply nothing, so the equalsIgnoreCase call below cannot throw.
            String usdCurrencyName = Strings.nullToEmpty(CurrencyBundle.getCurrencyName("usd_key"));
            String currencyName = targetMessage.getString(348);
            if (Strings.isNullOrEmpty(currencyName)) {
                currencyName = usdCurrencyName;
            }

            orderConfirmMessage.addField(new OEFieldString(348, currencyName));
            // Case is ignored here, so a currency that differs from the bundle name only in case
            // also skips the lookup, and only field 348 is added.
            if (currencyName.equalsIgnoreCase(usdCurrencyName)) {
                continue;
            }

            try {
                // getExchangeRate returns 1 when conversion is off or the two currencies match,
                // and field 514 then receives 1. It throws when a needed attribute is missing
                // (116, or 258 once conversion is on), which lands in the catch below and leaves
                // only field 348 added.
                double rate = getExchangeRate(orderConfirmMessage.getSymbolData());
                if (rate != 0d) {
                    orderConfirmMessage.addField(new OEFieldDouble(514, rate));
                    orderConfirmMessage.addField(new OEFieldLong(515, 77));

                } else {
                    // A zero rate adds neither 514 nor 515; only a warning naming both currencies
                    // and a connection flag is printed. getSymbolCurrency can throw here as well,
                    // which the catch turns into the second warning.
                    String symbolCurrency = getSymbolCurrency(orderConfirmMessage.getSymbolData());
                    String systemCurrency = OEFieldPrice.getSystemCurrency();

                    StringOut.format("%s Returned exchange rate is zero(0).  symbolCurrency=%s, systemCurrency=%s, isBloomberg=%b%n",
                            "Warning: Create target dOE_PRICE_FX_RATE failed.", symbolCurrency, systemCurrency, UserDataImpl.isBloombergConnected());

                }
            } catch (Exception e) {
                StringOut.println("Warning: Create target dOE_PRICE_FX_RATE failed. Caused by exception="
                        + Strings.nullToEmpty(e.getMessage()));
            }

        }
    }


    /**
     * Groups the current targets again under the given strategy, passing isRegroup true to the
     * grouper. destinationChanged and strategyChanged store the strategy on the controller before
     * calling this.
     */
    public void regroup(ActionGroupStrategy strategy) {
        ActionGrouper grouper = new ActionGrouper(getOrderController(), strategy);
        groupActions(grouper,true);
    }

    /**
     * The steps run in a fixed order: the listener manager is pointed at this panel, the grouper
     * computes groups from the targets, checked state is saved, the controller's listeners from
     * the old grouping are cleaned up, and only then are the old panels removed and replaced.
     * saveCheckedState must run before clearGroupPanels because it reads rows through the panels
     * about to be removed.
     */
    private void groupActions(ActionGrouper grouper, boolean isRegroup) {
        getOrderController().getActionListenerManager().setView(this);
        grouper.setTargets(targets);
        List<ActionGroup> groups = grouper.getGroups(isRegroup);
        saveCheckedState();
        orderController.cleanupListenersForRegroup();

        clearGroupPanels();
        for (ActionGroup group : groups) {
            ActionGroupPanel panel = new ActionGroupPanel(this);
            panel.setOrderController(getOrderController());
            panel.setDataModel(group);
            groupPanels.add(panel);
        }
        resetDetailLayout();
        grouper.cleanup();
    }

    /**
     * Walks the rows of the panels still attached, so it only sees state from before the rebuild.
     * The value stored under key -1 is cast to Boolean.
     */
    private void saveCheckedState() {
        for (OrderConfirmRow orderData : getDataModel()) {
            Boolean value = (Boolean) orderData.getUiValue(Integer.valueOf(-1));
            orderData.setUiValue(-1, value);
        }
    }

    /**
     * Each panel is cleaned up before it is removed, and the overridden remove revalidates the
     * details panel once per panel.
     */
    private void clearGroupPanels() {
        for (ActionGroupPanel panel : groupPanels) {
            panel.cleanup();
            detailsPanel.remove(panel);
        }
        groupPanels.clear();
    }

    /**
     * Builds one default row, plus a gap row and a default row per panel. With 3 panels the layout
     * has 7 rows and the panels land in rows 1, 3 and 5. A panel without content is skipped and
     * does not consume a row, which leaves unused rows at the bottom.
     */
    private void resetDetailLayout() {
        RowSpec[] rowSpec = {
                FormFactory.DEFAULT_ROWSPEC,
        };
     
        // single column with default width that grows to fill available space
        FormLayout layoutManager = new FormLayout(ColumnSpec.decodeSpecs("default:grow"), rowSpec);
        for (int rowIndex = 0; rowIndex < groupPanels.size(); rowIndex++) {
            layoutManager.appendRow(FormFactory.UNRELATED_GAP_ROWSPEC);
            layoutManager.appendRow(FormFactory.DEFAULT_ROWSPEC);
        }
        detailsPanel.setLayout(layoutManager);
        CellConstraints cc = new CellConstraints();
        int rowIndex = 1;
        for (ActionGroupPanel panel : groupPanels) {
            if (panel.hasContent()) {
                detailsPanel.add(panel, cc.xy(1, rowIndex));
                rowIndex += 2;
                panel.expandAll();
            }
        }
        // Revalidation and repaint are deferred to a later event-dispatch cycle, after the panels
        // added above are in place.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                detailsPanel.revalidate();
                OrderConfirmPanel.this.repaint();
            }
        });
    }

    /**
     * Rows of all current panels in panel order; saveCheckedState uses this before the panels are
     * replaced.
     */
    private List<OrderConfirmRow> getDataModel() {
        List<OrderConfirmRow> data = new ArrayList<>();
        for (ActionGroupPanel panel : groupPanels) {
            data.addAll(panel.getData());
        }
        return data;
    }

    /**
     * Concatenates each panel's unchecked rows in panel order; the result is empty when there are
     * no panels.
     */
    public List<OrderConfirmRow> getunCheckedDataModel() {
        List<OrderConfirmRow> data = new ArrayList<>();
        for (ActionGroupPanel panel : groupPanels) {
            data.addAll(panel.getUncheckedData());
        }
        return data;
    }

    public ValidationMessageConsole getErrorConsole() {
        return validateMessageConsole;
    }

    public OrderControlPanel getOrderControlPanel() {
        return controlPanel;
    }

    /**
     * Swaps the commit bar and the console holder. When shown, the commit bar leaves the content
     * panel and the holder takes the bottom of the split at half height. When hidden, the bottom
     * is emptied and the commit bar returns to the south edge. A call that does not change
     * visibility does nothing.
     */
    public void setErrorConsoleVisible(boolean visible) {
        if (visible != isErrorConsoleVisible()) {
            if (visible) {
                contentPanel.remove(commitPanel);
                splitLayout.setBottomComponent(errorConsoleHolder);
                splitLayout.setDividerLocation(0.5);
            } else {
                splitLayout.setBottomComponent(null);
                contentPanel.add(commitPanel, BorderLayout.SOUTH);
            }
            revalidate();
            repaint();
        }
    }

    /**
     * Visibility is judged by where the holder sits in the hierarchy, not by isVisible.
     */
    public boolean isErrorConsoleVisible() {
        return errorConsoleHolder.getParent() == splitLayout;
    }

    /**
     * Scrolls each panel that reports a location for the action to a 5 by 20 area at that point; a
     * panel that does not hold the action returns null. Selection goes through setActionSelected,
     * which stops at the first panel that accepts it.
     */
    public void scrollToAction(OrderAction action, boolean select) {
        for (ActionGroupPanel panel : groupPanels) {
            Point location = panel.getLocation(action);
            if (location != null) {
                Rectangle rowArea = new Rectangle(
                        location.x,
                        location.y,
                        5,
                        20);
                panel.scrollRectToVisible(rowArea);
                if (select) {
                    setActionSelected(action);
                }
            }
        }
    }

    private void setActionSelected(OrderAction action) {
        for (ActionGroupPanel panel : groupPanels) {
            if (panel.setActionSelected(action)) {
                return;
            }
        }
    }

    public List<TableModel> getTableModels() {
        return getTableModels(null);
    }

    /**
     * With null, every model of every panel is returned. Otherwise only models whose runtime class
     * is the given class or a subclass of it are returned, as merge does with
     * OrderDetailTableModel.
     */
    private List<TableModel> getTableModels(Class<?> clazz) {
        List<TableModel> models = new ArrayList<TableModel>();
        for (ActionGroupPanel panel : groupPanels) {
            if (clazz == null)
                models.addAll(panel.getTableModels());
            else {
                List<TableModel> items = panel.getTableModels();
                for (TableModel tm : items)
                    if (clazz.isAssignableFrom(tm.getClass()))
                        models.add(tm);
            }
        }
        return models;
    }

    /**
     * Stops any edit in progress in each row's child table so that typed values are written to the
     * models, then records the window bounds into dialogRect.
     */
    public void commitEdits() {
        for (ActionGroupPanel panel : groupPanels) {
            for (TwoLevelTableRow row : panel.getDetailsPane().getRows()) {
                TableCellEditor tableCellEditor = row.getChildTable().getCellEditor();
                if (tableCellEditor != null)
                    tableCellEditor.stopCellEditing();
            }
        }
        saveDialogPosition();
    }

    /**
     * Uses the window containing this panel and copies all four bounds into the shared static
     * rectangle.
     */
    private void saveDialogPosition() {
        Window window = SwingUtilities.getWindowAncestor(this);
        dialogRect.x = window.getX();
        dialogRect.y = window.getY();
        dialogRect.height = window.getHeight();
        dialogRect.width = window.getWidth();
    }

    public void removeMessages() {
        ValidationMessageConsole validationMessageConsole = getErrorConsole();
        ValidationMessageModel validatedMessages = validationMessageConsole.getValidationModel();
        List<OEValidationMessage> messageList = validatedMessages.getMessages();
        for (OEValidationMessage oeValidationMessage : messageList) {
            validatedMessages.remove(oeValidationMessage);
        }
    }


    /**
     * One ActionGroup per panel in panel order, including panels left out of the layout because
     * they had no content.
     */
    public List<ActionGroup> getGroups() {
        List<ActionGroup> list = new ArrayList<ActionGroup>(groupPanels.size());
        for (ActionGroupPanel panel : groupPanels) {
            list.add(panel.getActionGroup());
        }
        return list;
    }

    public OrderConfirmSummaryTableModel getSummary() {
        return (OrderConfirmSummaryTableModel) controlPanel.getSummary();
    }

    /**
     * Hands the same row list to every OrderDetailTableModel across all panels. An empty list
     * returns before any merge happens, and when there are no detail models nothing happens.
     */
    public void merge(List<OrderConfirmRow> orders, boolean liveUpdate) {
        List<TableModel> models = getTableModels(OrderDetailTableModel.class);
        for (TableModel tm : models) {
            if (orders.size() == 0)
                return;
            ((OrderDetailTableModel) tm).merge(orders, liveUpdate);
        }
    }

    /**
     * Null only after cleanup has cleared the console; otherwise this is the send action added in
     * createErrorConsole, found by its class.
     */
    private SendOrdersAction getMessageConsoleSendAction() {
        return validateMessageConsole == null ? null : (SendOrdersAction) validateMessageConsole.getAction(SendOrdersAction.class);
    }

    /**
     * Returns false once cleanup has released the commit bar.
     */
    public boolean requestFocusSendButton(){
        if(commitPanel != null){
            return commitPanel.requestSendButtonFocus();
        }
        return false;
    }

    /**
     * Flattens the order groups of every ActionGroup, panel by panel.
     */
    public List<OrderGroup> getOrderGroups() {
        List<ActionGroup> actionGroups = getGroups();
        List<OrderGroup> groups = new ArrayList<OrderGroup>();
        for (ActionGroup actionGroup : actionGroups) {
            List<OrderGroup> subGroups = actionGroup.getOrderGroups();
            groups.addAll(subGroups);
        }
        return groups;
    }

    /**
     * Keeps the console's send action and the commit bar's send button in the same state; either
     * may be absent after cleanup.
     */
    public void setSendOrdersEnabled(boolean enabled) {
        SendOrdersAction sender = getMessageConsoleSendAction();
        if (sender != null)
            sender.setEnabled(enabled);
        if (commitPanel != null)
            commitPanel.setSendEnabled(enabled);
    }

    public OrderConfirmController getOrderController() {
        return orderController;
    }

    private void updateOrderController() {
        validateMessageConsole.setOrderController(orderController);
        commitPanel.setOrderController(orderController);
        controlPanel.setOrderController(orderController);
    }

    /**
     * Wires the shared controller with five table-model listeners in this order, a default merge
     * listener, and a modification guard holding a single BlockOverfillRule of type TargetShares.
     */
    private OrderConfirmController createOrderStateController() {
        OrderConfirmController ctrl = new OrderConfirmController();
        OrderActionListenerManager mgr = new OrderActionListenerManager();
        mgr.addTableModelListener(new UpdateGroupSummaryListener());
        mgr.addTableModelListener(new UpdateErrorConsoleListener());
        mgr.addTableModelListener(new CascadingCheckboxSelector());
        mgr.addTableModelListener(new SingleSelectionEnforcer());
        mgr.addTableModelListener(new TrackSelectedOrdersListener());
        ctrl.setActionListenerManager(mgr);
        ctrl.addMergeListener(new DefaultOrderMergeListener());
        OrderModificationGuard guard = new OrderModificationGuard();
        guard.addRule(new BlockOverfillRule(BlockOverfillRule.RuleType.TargetShares));
        ctrl.setOrderChangeValidator(guard);
        return ctrl;
    }

    /**
     * Replaces whatever the holder currently shows. An ErrorConsole is wrapped together with its
     * buttons and watched for being hidden; see ErrorConsoleHolder.
     */
    public void setErrorCorrectionPanel(ErrorConsole errorConsole) {
        errorConsoleHolder.setErrorConsole(errorConsole);
    }

    /**
     * Column of group panels inside the details scroll pane. Its size is computed from the current
     * sizes of its children, recursing into nested panels, and it never stretches to the viewport
     * in either direction, so the scroll pane shows bars whenever the content is larger.
     */
    private static class ConfirmPanel extends JPanel implements Scrollable {

        /**
         * Scroll step in pixels. It starts at 100 and is reset to three table rows whenever a size
         * pass meets a table.
         */
        private int scrollUnit = 100;

        public ConfirmPanel(LayoutManager layout) {
            super(layout);
        }

        @Override
        public Dimension getPreferredSize() {
            // Width is at least the parent's width, so the content fills a wide viewport; height
            // is the summed child height. This relies on a parent existing, as it does inside the
            // scroll pane.
            Dimension dim = getPanelCompSize(this);
            int width = getParent().getWidth();
            return new Dimension(Math.max(dim.width, width), dim.height);
        }

        /**
         * Sums heights and takes the widest width over the children, recursing into JPanels
         * instead of using their own sizes. It uses getWidth and getHeight, so a child not yet
         * laid out counts as 0. Example: leaf children of 300x40 and 250x60 give 300x100. A JTable
         * child also sets scrollUnit; a row height of 18 gives 54.
         */
        private Dimension getPanelCompSize(JPanel panel) {
            int x = 0;
            int y = 0;
            Component[] comps = panel.getComponents();

            for (Component comp : comps) {
                if (comp instanceof JTable) {
                    JTable table = (JTable) comp;
                    scrollUnit = table.getRowHeight() * 3;
                }

                if (comp instanceof JPanel) {
                    Dimension dim = getPanelCompSize((JPanel) comp);
                     x = Math.max(dim.width, x);
                     y += dim.height;
                } else {
                    x = Math.max(comp.getWidth(), x);
                    y += comp.getHeight();
                }
            }

            return new Dimension(x, y);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            int x = 0;
            int y = 0;
            Component[] comps = super.getComponents();
            for (Component comp : comps) {
                if (comp instanceof JPanel) {
                    Dimension dim = getPanelCompSize((JPanel) comp);
                    x = Math.max(dim.width, x);
                    y += dim.height;
                } else {
                    x = Math.max(comp.getWidth(), x);
                    y += comp.getHeight();
                }
            }
            // When the children have no height yet, JPanel's default preferred size is used; super
            // bypasses the overridden getPreferredSize above.
            return y <= 0 ? super.getPreferredSize() : new Dimension(x, y);
        }

        /**
         * Block and unit scrolling use the same step for every orientation and direction.
         */
        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation, int direction) {
            return scrollUnit;
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation, int direction) {
            return scrollUnit;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        /**
         * Each add and remove revalidates, so the scroll pane picks up the new preferred size.
         */
        @Override
        public Component add(Component comp) {
            Component zComp = super.add(comp);
            revalidate();
            return zComp;
        }

        @Override
        public void add(Component comp, Object constraints) {
            super.add(comp, constraints);
            revalidate();
        }

        @Override
        public void remove(Component comp) {
            super.remove(comp);
            revalidate();
        }
    }


    @Override
    public void destinationChanged(String oldDestination, String newDestination, Integer side) {
        // Existing destination editors are detached and cleaned up before any target changes and
        // the panels are rebuilt.
        clearDestinationEditors();
        // targets is null only after cleanup, and in that case nothing changes.
        if (targets != null) {

            // Every target, not only the selected ones, is passed to changeDestination with the
            // side, and the last argument is true only while grouping by side. The result is
            // stored on each target, and the panel then regroups under the control panel's current
            // strategy after storing that strategy on the controller.
            for (OrderConfirmMessage target : targets) {
                if (controlPanel.getGroupingBy().equals("GroupBySide")) {
                    boolean changed = OrderConfirmUtil.changeDestination(
                            target,
                            oldDestination,
                            newDestination,
                            side,
                            true);
                    target.setDestinationChanged(changed);
                } else {
                    boolean changed = OrderConfirmUtil.changeDestination(
                            target,
                            oldDestination,
                            newDestination,
                            side,
                            false);
                    target.setDestinationChanged(changed);
                }
            }

            ActionGroupStrategy strategy = controlPanel.getStrategy();
            controlPanel.getOrderController().setGroupingStrategy(strategy);
            regroup(strategy);
        }
    }

    private void clearDestinationEditors() {
        synchronized (destinationEditorListLock) {
            for (ConfirmDestinationEditor editor : destinationEditors) {
                editor.removeAllDestinationChangeListeners();
                editor.cleanup();
            }
            destinationEditors.clear();
        }
    }

    /**
     * Registers this panel as the editor's listener and keeps the editor so that
     * clearDestinationEditors can detach it later.
     */
    public void addDestinationEditorListener(ConfirmDestinationEditor editor) {
        synchronized (destinationEditorListLock) {
            editor.addDestinationChangeListener(this);
            destinationEditors.add(editor);
        }
    }

    public void removeDestinationEditorListener(ConfirmDestinationEditor editor) {
        synchronized (destinationEditorListLock) {
            editor.removeDestinationChangeListener(this);
            destinationEditors.remove(editor);
        }
    }

    /**
     * Collects the targets that match selected parent rows. For each two-level row with a
     * selection in its parent table, the strategy and destination come from the parent model and
     * the side from the child table. A target matches when the string of field 42 equals the
     * destination and its algo strategy name (empty if none) equals the row strategy; when
     * grouping by side, the string of field 26 must also equal the side. A target matching several
     * selected rows is added once per row.
     */
    private List<OrderConfirmMessage> getTargetsFromSelectedGroupPanel() {
        ArrayList<OrderConfirmMessage> retval = new ArrayList<OrderConfirmMessage>();

        if (groupPanels != null && targets != null) {
            for (ActionGroupPanel gpanel : groupPanels) {
                for (TwoLevelTableRow row : gpanel.getDetailsPane().getRows()) {
                    JTable table = row.getParentTable();

                    //check if anything selected from parent table
                    if (table.getSelectedRowCount() > 0) {
                        DestStrategyTableModel dtm = (DestStrategyTableModel) table.getModel();
                        String rowStrat = dtm.getBrokerStrategy();
                        String rowDest = dtm.getDestination();

                        //get side information from the side column in the child table
                        table = row.getChildTable();
                        OrderDetailTableModel otm = (OrderDetailTableModel) table.getModel();
                        TableColumnModel cm = table.getColumnModel();
                        // The "Side" column is looked up by identifier in the view's column model
                        // and converted to a model index. TableColumnModel.getColumnIndex throws
                        // when no column has that identifier.
                        int colIndex = table.convertColumnIndexToModel(cm.getColumnIndex("Side"));
                        // Only the first child row is read, so a selected group's side is taken
                        // from its first order.
                        String rowSide = (String) otm.getValueAt(0, colIndex);

                        for (OrderConfirmMessage target : targets) {
                            String targetStrat = target.getAlgoStrategy().map(a -> a.getName()).orElse("");
                            String targetDest = target.getField(42).toString();
                            String targetSide = target.getField(26).toString();

                            //check if rowDest matches the target destination
                            if (rowDest.equals(targetDest)) {
                                //if grouping by side, include targets that match both the side and strategy of row selected
                                if (controlPanel.getGroupingBy().equals("GroupBySide")) {
                                    if (rowSide.equals(targetSide) && rowStrat.equals(targetStrat))
                                        retval.add(target);
                                } else {
                                    //otherwise include targets that match strategy of row selected
                                    if (rowStrat.equals(targetStrat)) {
                                        retval.add(target);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return retval;
        }
        return retval;
    }


    @Override
    public void strategyChanged(String destination, String oldStrategy, String newStrategy, Integer side) {
        // Unlike destinationChanged, only targets under selected parent rows are changed, and they
        // are gathered after the editors are cleared. groupBySide is passed through to
        // changeStrategy, and the result is stored on each target before regrouping under the
        // current strategy.
        clearbrokerStrategyEditors();
        List<OrderConfirmMessage> tmpList = getTargetsFromSelectedGroupPanel();
        for (OrderConfirmMessage target : tmpList) {
            boolean groupBySide = controlPanel.getGroupingBy().equals("GroupBySide");
            boolean changed = OrderConfirmUtil.changeStrategy(
                    target,
                    destination,
                    oldStrategy,
                    newStrategy,
                    side,
                    groupBySide);
            target.setStrategyChanged(changed);
        }

        ActionGroupStrategy strategy = controlPanel.getStrategy();
        controlPanel.getOrderController().setGroupingStrategy(strategy);
        regroup(strategy);

    }

    /**
     * Detaches every broker strategy editor, cleans it up and empties the list, all under the
     * list's lock.
     */
    private void clearbrokerStrategyEditors() {
        if(brokerStrategyEditors != null) {
            synchronized (brokerStrategyEditorListLock) {
                for (BrokerStrategyEditor editor : brokerStrategyEditors) {
                    editor.removeAllBrokerStrategyChangeListener();
                    editor.cleanup();
                }
                brokerStrategyEditors.clear();
            }
        }
    }

    /**
     * Registers this panel as the editor's listener and keeps the editor for
     * clearbrokerStrategyEditors.
     */
    public void addBrokerStrategyEditorListener(BrokerStrategyEditor editor) {
        synchronized (brokerStrategyEditorListLock) {
            editor.addBrokerStrategyChangeListener(this);
            brokerStrategyEditors.add(editor);
        }
    }

    public void removeBrokerStrategyEditorListener(BrokerStrategyEditor editor) {
        synchronized (brokerStrategyEditorListLock) {
            editor.removeBrokerStrategyChangeListener(this);
            brokerStrategyEditors.remove(editor);
        }
    }


    /**
     * Bottom pane of the split, holding one component at a time. An ErrorConsole is wrapped in a
     * scroll pane, placed above its button panel and watched for being hidden; any other component
     * sits alone in the centre. comp records the current component so it can be detached later.
     */
    private class ErrorConsoleHolder extends JPanel {
        Component comp = null;
        ComponentAdapter myComponentListener = null;


        public ErrorConsoleHolder() {
            super(new BorderLayout(0, 0));
            // When a held ErrorConsole is hidden, the holder removes and disposes it, adds the
            // validation console back directly without recording it in comp, and collapses the
            // bottom pane back to the commit bar.
            myComponentListener =
                    new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent e) {
                            removeErrorConsole();
                            add(validateMessageConsole, BorderLayout.CENTER);
                            setErrorConsoleVisible(false);
                            OrderConfirmPanel.this.revalidate();
                            OrderConfirmPanel.this.repaint();
                        }
                    };
        }

        /**
         * Detaches the hidden-listener from a held ErrorConsole and forgets it. Unlike
         * removeErrorConsole, it neither removes children nor disposes the console.
         */
        public void dispose() {
            ErrorConsole errorConsole = null;
            if (comp instanceof ErrorConsole) {
                errorConsole = (ErrorConsole) comp;
            }

            comp = null;

            if (errorConsole != null && myComponentListener != null) {
                errorConsole.removeComponentListener(myComponentListener);
            }
        }

        /**
         * Clears the current content first, which disposes a previously held ErrorConsole, then
         * applies the dialog font to the new component before adding it. A null console leaves the
         * holder empty.
         */
        public void setErrorConsole(Component console) {
            removeErrorConsole();
            comp = console;
            if (console != null) {
                View.changeFontStatic(console, LAFSettings.getDialogFont());
                if (console instanceof ErrorConsole) {
                    ErrorConsole errorConsole = (ErrorConsole) console;
                    add(new JScrollPane(errorConsole), BorderLayout.CENTER);
                    add(errorConsole.getButtonPanel(), BorderLayout.SOUTH);
                    errorConsole.addComponentListener(myComponentListener);
                } else if (console != null) {
                    add(console, BorderLayout.CENTER);
                }
            }
        }

        /**
         * Removes all children. For a held ErrorConsole it also detaches the listener and disposes
         * the console; a plain component is only removed.
         */
        public void removeErrorConsole() {
            ErrorConsole errorConsole = null;
            if (comp != null) {
                if (comp instanceof ErrorConsole) {
                    errorConsole = (ErrorConsole) comp;
                }
                comp = null;
            }

            removeAll();

            if (errorConsole != null && myComponentListener != null) {
                errorConsole.removeComponentListener(myComponentListener);
                errorConsole.dispose();
            }
        }

    }

    /**
     * Releases the listeners and GUI structures of this panel so they can be garbage collected.
     * Only the first call has any effect; the panel should not be reused afterwards.
     */
    public void cleanup() {
        // Cleans up the child panels and nulls their fields, detaches both kinds of editors,
        // disposes the holder, drops the targets, and cleans up the controller last.
        if (disposed.compareAndSet(false, true)) {
            clearGroupPanels();
            if (commitPanel != null) {
                commitPanel.cleanup();
                commitPanel = null;
            }
            if (controlPanel != null) {
                controlPanel.cleanup();
                controlPanel = null;
            }
            if (validateMessageConsole != null) {
                validateMessageConsole.cleanup();
                validateMessageConsole = null;
            }

            clearDestinationEditors();
            clearbrokerStrategyEditors();


            if (errorConsoleHolder != null) {
                errorConsoleHolder.dispose();
            }
            errorConsoleHolder = null;
            targets = null;
            if (orderController != null) {
                orderController.cleanup();
            }
        }
    }

    public JButton getCancelButton() {
        return commitPanel.getCancelButton();
    }


    /**
     * Maps the control panel's grouping key: "GroupBySide" gives SIDE, "GroupByStrategy" gives
     * STRATEGY, and any other key gives NONE.
     */
    public final GROUPING_TYPE getGroupingType() {
        if (controlPanel.getGroupingBy().equals("GroupBySide")) {
            return GROUPING_TYPE.SIDE;
        } else if (controlPanel.getGroupingBy().equals("GroupByStrategy")) {
            return GROUPING_TYPE.STRATEGY;
        } else {
            return GROUPING_TYPE.NONE;
        }
    }

    /**
     * A null table is stored as an empty Optional.
     */
    public void setParentTable(TMTable parentTMTable) {
        this.parentTMTable = Optional.ofNullable(parentTMTable);
    }

    public Optional<TMTable> getParentTable() {
        return parentTMTable;
    }

    /**
     * Builds fresh rows from the table's current selection, one per selected node that has orders.
     * Each row wraps a new OrderConfirmMessage built from the node with true and is bound to the
     * shared controller. Nodes without orders are skipped, so the list may be empty.
     */
    public List<OrderConfirmRow> getLatestOrderInfo(TMTable tmTable) {
        Iterable<TreeTableNode> treeTableNodes = tmTable.getSelectedNodes();
        List<OrderConfirmRow> orders = Lists.newArrayList();

        for (TreeTableNode treeTableNode : treeTableNodes) {
            if (treeTableNode.hasOrders()) {
                OrderConfirmMessage collection = new OrderConfirmMessage(treeTableNode, true);
                OrderConfirmRow od = new OrderConfirmRow(collection, getOrderController());
                orders.add(od);
            }
        }
        return orders;
    }


    public void setOrdersAlreadyValidatedAndSent(boolean ordersAlreadySent) {
        ordersAlreadyValidatedAndSent = ordersAlreadySent;
    }

    public boolean getOrdersAlreadyValidatedAndSent() {
        return ordersAlreadyValidatedAndSent;
    }

    public void updateStrategySelection() {
        controlPanel.updateStrategySelection();
    }

    /**
     * Reads symbol attribute 258 as formatted text and throws NoSuchFieldException when it is
     * absent; subscribeCurrencySymbols turns that exception into a warning.
     */
    private static String getSymbolCurrency(SymbolData symbolData) throws Exception {
        SymbolAttributeData sad = symbolData.getAttribute(258);
        if (sad == null) {
            throw new NoSuchFieldException("Unable to locate 'currency' from symbol data: 258");
        }

        return sad.getFormattedString();
    }

    /**
     * When currency conversion is off, or the symbol's currency equals the system currency, the
     * neutral rate 1 is returned. Only otherwise is TMCurrencies asked for the rate between the
     * two currencies, using LAST_FIELD. Throws NoSuchFieldException when attribute 116 is missing,
     * and the cast assumes that attribute is a NumberAD.
     */
    private static double getExchangeRate(SymbolData symbolData) throws Exception {
        // Attribute 116 is checked before the conversion switch, so a symbol lacking it throws
        // even when conversion is off and 1 would otherwise be returned.
        NumberAD lastAD = (NumberAD) symbolData.getAttribute(116);
        if (lastAD == null) {
            throw new NoSuchFieldException("Unable to locate 'last' from symbol data: 116");
        }

        if (!OEFieldPrice.doConvertCurrency()) {
            return 1d;
        }

        String symbolCurrency = getSymbolCurrency(symbolData);
        String systemCurrency = OEFieldPrice.getSystemCurrency();

        // An exact, case-sensitive comparison, unlike the equalsIgnoreCase test in
        // subscribeCurrencySymbols.
        if (symbolCurrency.equals(systemCurrency)) {
            return 1d;
        }

        // subscribeCurrencySymbols treats a 0 result as a failed lookup and adds no rate fields.
        return TMCurrencies.getExchangeRate(symbolCurrency, systemCurrency, LAST_FIELD);
    }

    public void setOwnerVerified(boolean ownerVerified) {
        isOwnerVerified = ownerVerified;
    }

    public boolean isOwnerVerified() {
        return isOwnerVerified;
    }

}
