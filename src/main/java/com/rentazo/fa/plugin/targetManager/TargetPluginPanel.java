package com.rentazo.fa.plugin.targetManager;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.DefaultEventTableModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;

/**
 * The target plugin of an order ticket: the targets of the ticket's symbol and account, filtered
 * by the order's side, size and (with "tms.onlyMyTargets") the user, in a table with the target
 * details below it. Choosing a target, or a target cycled to the ticket, tells the ticket
 * (AutoPluginActionEvent 9) so it takes the target's side, size, account and price; on confirm
 * the chosen target goes with the order (attribute 65530) and a new target is created.
 */
public class TargetPluginPanel extends JPanel
{
    /** order attribute of the target an order works */
    private static final int CYCLED_TARGET_ATTRIBUTE = 65530;
    private static final int SIDE_ATTRIBUTE = 26;
    /** the longest wait for the target list of a new symbol or account */
    private static final int QUERY_TIMEOUT_MILLIS = 10000;

    private final PluginParentPanelInterface pluginParentPanel;
    private final TargetPluginFilterCriteria filterCriteria = new TargetPluginFilterCriteria();
    private final TargetPluginServiceImpl targetService = new TargetPluginServiceImpl(true);
    private final long subscriptionKey = targetService.getTargetListSubscriptionKey();

    /** every target of the subscribed symbol and account */
    private final List<NTarget> allTargets = new ArrayList<>();
    /** the targets matching the filter, as the table shows them */
    private final EventList<NTarget> listTargets = new BasicEventList<>();
    private final TargetPluginTableFormat tableFormat = new TargetPluginTableFormat();
    private final JTable table;
    private final JPanel detailHolder = new JPanel(new BorderLayout());
    private final TargetDetailPanel targetDetailPanel;
    private final TargetPluginActionListener actionListener;
    private final TargetPluginServiceImpl.TargetListListener targetListListener;

    private OrderEntryDefaults orderEntryDefaults = OESettingsData.getClonedDefaults();
    private NTarget selectedTarget = null;
    private NTarget currentCycledTarget = null;
    private NTarget lastNotifiedTarget = null;
    private boolean autoSelectMode = true;
    private boolean overrideDefaults = false;
    private boolean selectingInTable = false;

    /** the symbol and account the target list was last asked for */
    private SymbolData subscribedSymbolData = null;
    private String subscribedAccountName = null;
    private Timer queryTimer = null;
    private RefreshCompleteListener pendingRefreshListener = null;

    public TargetPluginPanel(PluginParentPanelInterface pluginParentPanel)
    {
        super(new BorderLayout());
        this.pluginParentPanel = pluginParentPanel;

        SortedList<NTarget> sortedTargets = new SortedList<>(listTargets, Comparator.comparing(TargetPluginPanel::getInitTime));
        DefaultEventTableModel<NTarget> tableModel = new DefaultEventTableModel<>(GlazedListsSwing.swingThreadProxyList(sortedTargets), tableFormat);
        table = new JTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Object.class, new TargetPluginColorRenderer());
        table.getSelectionModel().addListSelectionListener(this::tableSelectionChanged);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(400, 90));
        add(scrollPane, BorderLayout.CENTER);

        targetDetailPanel = new TargetDetailPanel(this, false);
        add(detailHolder, BorderLayout.SOUTH);
        layoutTargetPluginDetailPanel();

        updateUserNameFromOEDefaults();

        targetListListener = new TargetPluginServiceImpl.TargetListListener()
        {
            @Override
            public void addTarget(NTarget target)
            {
                SwingUtilities.invokeLater(() -> {
                    allTargets.add(target);
                    applyFilter();
                });
            }

            @Override
            public void updateTarget(NTarget oldTarget, NTarget target)
            {
                SwingUtilities.invokeLater(() -> {
                    int index = allTargets.indexOf(oldTarget);
                    if (index >= 0)
                    {
                        allTargets.set(index, target);
                    }
                    else
                    {
                        allTargets.add(target);
                    }
                    if (selectedTarget == oldTarget)
                    {
                        selectedTarget = target;
                    }
                    applyFilter();
                });
            }

            @Override
            public void removeTarget(NTarget target)
            {
                SwingUtilities.invokeLater(() -> {
                    allTargets.remove(target);
                    applyFilter();
                });
            }
        };
        targetService.addTargetListListener(targetListListener);

        actionListener = new TargetPluginActionListener(this);
        pluginParentPanel.addAutoPluginActionEventListener(actionListener);
    }

    /**
     * @return true when the target details follow the P72 workflow (they open only on the user's
     *         click); they do not
     */
    public static boolean allowP72TargetWorkflow()
    {
        return false;
    }

    public PluginParentPanelInterface getPluginParentPanel()
    {
        return pluginParentPanel;
    }

    public TargetPluginFilterCriteria getFilterCriteria()
    {
        return filterCriteria;
    }

    public TargetDetailPanel getTargetDetailPanel()
    {
        return targetDetailPanel;
    }

    public JComponent getOrderSizeComponent()
    {
        return pluginParentPanel.getOrderSizeComponent();
    }

    public OrderEntryDefaults getOrderEntryDefaults()
    {
        return orderEntryDefaults;
    }

    public void setOrderEntryDefaults(OrderEntryDefaults orderEntryDefaults)
    {
        this.orderEntryDefaults = orderEntryDefaults;
    }

    /**
     * With "tms.onlyMyTargets" the list holds the logged on user's targets only.
     */
    public void updateUserNameFromOEDefaults()
    {
        boolean onlyMyTargets = orderEntryDefaults.getBooleanProperty(null, "tms.onlyMyTargets", false);
        String userName = onlyMyTargets && OEServerConnection.isConnected() ? OEServerConnection.getOEUserID() : "";
        filterCriteria.setUserName(userName == null ? "" : userName);
    }

    /**
     * Puts the target details back below the list, when the ticket does not show them itself.
     */
    public void layoutTargetPluginDetailPanel()
    {
        detailHolder.removeAll();
        detailHolder.add(targetDetailPanel, BorderLayout.CENTER);
        targetDetailPanel.setVisible(true);
        pack();
    }

    /**
     * Lays the panel out again after its details grew or shrank.
     */
    public void pack()
    {
        revalidate();
        repaint();
    }

    /**
     * Hands an event of the target details on to the ticket.
     */
    public void notifyPluginEvent(AutoPluginActionEvent event)
    {
        pluginParentPanel.handleAutoPluginActionEvent(event);
    }

    // -------------------------------------------------------------------------------------------
    // the list's criteria

    /**
     * @return true when the sides are of the same kind: buying (buy, 99, 4) or selling (sell,
     *         short, 5, 6)
     */
    public boolean isSideMatchLenient(int targetSide, int orderSide)
    {
        return targetSide == orderSide || (isBuySide(targetSide) && isBuySide(orderSide))
                || (isSellSide(targetSide) && isSellSide(orderSide));
    }

    private static boolean isBuySide(int side)
    {
        return side == 1 || side == 99 || side == 4;
    }

    private static boolean isSellSide(int side)
    {
        return side == 2 || side == 3 || side == 5 || side == 6;
    }

    /**
     * @return true when the list shows the target: its symbol, account, side, size and user match
     *         the filter
     */
    public boolean matchesListCriteria(NTarget target)
    {
        return target != null && symbolMatchesListCriteria(target) && accountMatchesListCriteria(target)
                && sideMatchesListCriteria(target) && orderSizeMatchesListCriteria(target) && userMatchesListCriteria(target);
    }

    public boolean accountMatchesListCriteria(NTarget target)
    {
        String accountName = filterCriteria.getAccountName();
        return Util.isEmpty(accountName) || accountName.equalsIgnoreCase(target.getAccount());
    }

    /**
     * @return true when the target's leaves take the whole order
     */
    public boolean orderSizeMatchesListCriteria(NTarget target)
    {
        long orderSize = filterCriteria.getOrderSize();
        return orderSize <= 0 || target.getLeavesQuantity() >= orderSize;
    }

    /**
     * @return the shares by which the order's size exceeds the target's leaves
     */
    public long getTargetOverfilledAmount(NTarget target)
    {
        long orderSize = filterCriteria.getOrderSize();
        return Math.max(0, orderSize - target.getLeavesQuantity());
    }

    private boolean symbolMatchesListCriteria(NTarget target)
    {
        SymbolData symbolData = filterCriteria.getSymbolData();
        SymbolData targetSymbolData = target.getSymbolData();
        return symbolData == null || targetSymbolData == null || symbolData.equalsIgnoreCenter(targetSymbolData);
    }

    private boolean sideMatchesListCriteria(NTarget target)
    {
        int side = filterCriteria.getSide();
        if (side == 0)
        {
            return true;
        }
        if (orderEntryDefaults.getBooleanProperty(null, "tms.orderSideExactMatchTargetSide", false))
        {
            return target.getSide() == side;
        }
        return isSideMatchLenient(target.getSide(), side);
    }

    private boolean userMatchesListCriteria(NTarget target)
    {
        String userName = filterCriteria.getUserName();
        return Util.isEmpty(userName) || userName.equalsIgnoreCase(target.getUserName());
    }

    // -------------------------------------------------------------------------------------------
    // the list

    /**
     * Brings the list up to the filter: a new symbol or account asks the target service for its
     * targets, anything else filters the targets at hand. The listener, when given, hears the
     * outcome on the event thread (a RefreshCompleteListener status).
     */
    public void refreshFilteredTargets(RefreshCompleteListener listener)
    {
        SymbolData symbolData = filterCriteria.getSymbolData();
        String accountName = filterCriteria.getAccountName();
        tableFormat.setPanelSymbolData(symbolData);

        boolean newQuery = !sameSymbol(symbolData, subscribedSymbolData) || Util.notEqual(accountName, subscribedAccountName);
        filterCriteria.clearChanged(true);
        if (!newQuery)
        {
            SwingUtilities.invokeLater(() -> {
                applyFilter();
                if (listener != null)
                {
                    listener.refreshComplete(RefreshCompleteListener.SUCCESS);
                }
            });
            return;
        }

        subscribedSymbolData = symbolData;
        subscribedAccountName = accountName;
        allTargets.clear();
        stopQueryTimer();
        pendingRefreshListener = listener;

        // the service answers only when it is connected; the timer ends the wait otherwise
        Timer timer = new Timer(QUERY_TIMEOUT_MILLIS, e -> queryComplete(RefreshCompleteListener.TIMED_OUT));
        queryTimer = timer;
        queryTimer.setRepeats(false);
        queryTimer.start();
        targetService.subscribeTargetList(subscriptionKey, symbolData, accountName,
                status -> SwingUtilities.invokeLater(() -> {
                    if (queryTimer == timer)
                    {
                        queryComplete(status);
                    }
                }));
    }

    private void queryComplete(int status)
    {
        stopQueryTimer();
        RefreshCompleteListener listener = pendingRefreshListener;
        pendingRefreshListener = null;
        applyFilter();
        if (listener != null)
        {
            listener.refreshComplete(status);
        }
    }

    private void stopQueryTimer()
    {
        if (queryTimer != null)
        {
            queryTimer.stop();
            queryTimer = null;
        }
    }

    private static boolean sameSymbol(SymbolData a, SymbolData b)
    {
        return (a == b) || (a != null && b != null && a.equalsIgnoreCenter(b));
    }

    /**
     * Shows the targets matching the filter; a selected target the filter now hides is dropped.
     */
    private void applyFilter()
    {
        List<NTarget> matching = new ArrayList<>();
        for (NTarget target : allTargets)
        {
            if (matchesListCriteria(target))
            {
                matching.add(target);
            }
        }
        listTargets.getReadWriteLock().writeLock().lock();
        try
        {
            listTargets.clear();
            listTargets.addAll(matching);
        }
        finally
        {
            listTargets.getReadWriteLock().writeLock().unlock();
        }
        targetDetailPanel.setAvailableTargetCount(matching.size());

        if (selectedTarget != null && !matching.contains(selectedTarget))
        {
            selectedTarget = null;
        }
        showSelection();
    }

    /**
     * @return the number of targets the list shows
     */
    public int numberOfSubTargets()
    {
        return listTargets.size();
    }

    // -------------------------------------------------------------------------------------------
    // selection

    public NTarget getSelectedTarget()
    {
        return selectedTarget;
    }

    /**
     * @return the selected target, or the only target listed while the panel is hidden
     */
    public NTarget getSelectedTargetOrHiddenIfOnlyOne()
    {
        if (selectedTarget == null && !isShowing() && listTargets.size() == 1)
        {
            return listTargets.get(0);
        }
        return selectedTarget;
    }

    public NTarget getCurrentCycledTarget()
    {
        return currentCycledTarget;
    }

    public void setCurrentCycledTarget(NTarget currentCycledTarget)
    {
        this.currentCycledTarget = currentCycledTarget;
    }

    public boolean isAutoSelectMode()
    {
        return autoSelectMode;
    }

    public void setAutoSelectMode(boolean autoSelectMode)
    {
        this.autoSelectMode = autoSelectMode;
    }

    /**
     * @return the earlier value
     */
    public boolean setOverrideDefaults(boolean overrideDefaults)
    {
        boolean previous = this.overrideDefaults;
        this.overrideDefaults = overrideDefaults;
        return previous;
    }

    /**
     * Lets the next notice go out even for the target last announced.
     */
    public void clearLastNotifiedTarget()
    {
        lastNotifiedTarget = null;
    }

    /**
     * Selects the target when the list shows it (else clears the selection), and tells the
     * ticket when notify is set.
     */
    public void selectTarget(NTarget target, boolean notify)
    {
        selectedTarget = (target != null && listTargets.contains(target)) ? target : null;
        showSelection();
        if (notify)
        {
            notifyTargetSelected(selectedTarget, false, false);
        }
    }

    /**
     * Selects the target when its side fits, else the oldest listed target of the side.
     */
    public void selectTargetMatchingSide(NTarget target, int side, boolean notify)
    {
        NTarget match = null;
        if (target != null && listTargets.contains(target) && isSideMatchLenient(target.getSide(), side))
        {
            match = target;
        }
        else
        {
            for (NTarget listed : sortedByAge())
            {
                if (isSideMatchLenient(listed.getSide(), side))
                {
                    match = listed;
                    break;
                }
            }
        }
        if (match != null)
        {
            selectTarget(match, notify);
        }
    }

    public void selectOldestTarget()
    {
        List<NTarget> targets = sortedByAge();
        selectTarget(targets.isEmpty() ? null : targets.get(0), true);
    }

    /**
     * The user chose a new target or no target in the details.
     */
    public void deselectTarget()
    {
        selectTarget(null, false);
        notifyTargetSelected(null, false, false);
    }

    /**
     * Selects the target of the record again, when the list still shows it.
     *
     * @return true when it was selected
     */
    public boolean reselectTarget(TargetRecord record)
    {
        if (record == null || record.getID() == null)
        {
            return false;
        }
        for (NTarget target : listTargets)
        {
            if (record.getID().equals(target.getID()))
            {
                selectTarget(target, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the ticket which target the order works (AutoPluginActionEvent 9), unless it was the
     * last announced.
     *
     * @param forceCycle   the target was cycled to the ticket by force: the ticket overrides
     *                     account, size and side
     * @param selectInList select the target in the list too
     */
    public void notifyTargetSelected(NTarget target, boolean forceCycle, boolean selectInList)
    {
        if (selectInList)
        {
            selectedTarget = (target != null && listTargets.contains(target)) ? target : selectedTarget;
            showSelection();
        }
        if (target != null && lastNotifiedTarget != null && Util.isEqual(target.getID(), lastNotifiedTarget.getID()))
        {
            return;
        }
        lastNotifiedTarget = target;

        AutoPluginActionEvent event = new AutoPluginActionEvent(this, AutoPluginActionEvent.TARGET_SELECTED, target,
                TargetPluginPanel.class.getName(), forceCycle);
        event.setSuppressDefaults(!overrideDefaults);
        pluginParentPanel.handleAutoPluginActionEvent(event);
    }

    private List<NTarget> sortedByAge()
    {
        List<NTarget> targets = new ArrayList<>(listTargets);
        targets.sort(Comparator.comparing(TargetPluginPanel::getInitTime));
        return targets;
    }

    private static Date getInitTime(NTarget target)
    {
        Date initTime = target.getInitTime();
        return initTime == null ? new Date(0) : initTime;
    }

    /**
     * Shows the selected target in the table and its record in the details.
     */
    private void showSelection()
    {
        selectingInTable = true;
        try
        {
            int row = -1;
            DefaultEventTableModel<?> model = (DefaultEventTableModel<?>) table.getModel();
            for (int i = 0; i < model.getRowCount() && selectedTarget != null; i++)
            {
                if (model.getElementAt(i) == selectedTarget)
                {
                    row = i;
                    break;
                }
            }
            if (row >= 0)
            {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
            else
            {
                table.clearSelection();
            }
        }
        finally
        {
            selectingInTable = false;
        }
        targetDetailPanel.setRecord(selectedTarget == null ? null : targetService.getTargetRecord(selectedTarget.getOEMessage()));
    }

    /**
     * The user picked a row: the target is selected and the ticket told, and automatic selection
     * stops.
     */
    private void tableSelectionChanged(ListSelectionEvent event)
    {
        if (event.getValueIsAdjusting() || selectingInTable)
        {
            return;
        }
        int row = table.getSelectedRow();
        if (row >= 0)
        {
            NTarget target = (NTarget) ((DefaultEventTableModel<?>) table.getModel()).getElementAt(row);
            if (target != selectedTarget)
            {
                autoSelectMode = false;
                selectedTarget = target;
                targetDetailPanel.setRecord(targetService.getTargetRecord(target.getOEMessage()));
                boolean previous = setOverrideDefaults(true);
                notifyTargetSelected(target, false, false);
                setOverrideDefaults(previous);
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // the order

    public void orderSizeChanged(long orderSize)
    {
        targetDetailPanel.setOrderSize(orderSize);
    }

    public void orderPriceChanged(double orderPrice)
    {
        filterCriteria.setOrderPrice(orderPrice);
        targetDetailPanel.setOrderPrice(orderPrice);
    }

    public void orderUserRefIDChanged(String userRefID)
    {
        targetDetailPanel.setOrderUserRefId(userRefID);
    }

    /**
     * Starts the panel on the ticket's order: its symbol, account, side and size, and the target
     * cycled to it.
     */
    public void updatePanelFromAutoPlugin(NeoPlugin plugin, NeoAction action, SymbolData symbolData)
    {
        OEMessageAccount account = (pluginParentPanel.getAccountComboBox() == null) ? null
                : pluginParentPanel.getAccountComboBox().getSelectedAccount();
        if (account != null)
        {
            try
            {
                filterCriteria.setAccountName(account.getAccountName());
                targetDetailPanel.setAccountName(account.getAccountName());
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }

        if (action != null && action.getAttributes() instanceof OrderAttributes)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            Object side = attributes.get(SIDE_ATTRIBUTE);
            if (side instanceof IntegerAttribute)
            {
                filterCriteria.setSide(((IntegerAttribute) side).getInteger());
                targetDetailPanel.setSide(((IntegerAttribute) side).getInteger());
            }
            Object cycledTarget = attributes.get(CYCLED_TARGET_ATTRIBUTE);
            if (cycledTarget instanceof NTarget)
            {
                currentCycledTarget = (NTarget) cycledTarget;
            }
        }

        JComponent sizeComponent = getOrderSizeComponent();
        if (sizeComponent instanceof SizeIncrementEditor)
        {
            long orderSize = ((SizeIncrementEditor) sizeComponent).getInteger();
            filterCriteria.setOrderSize(orderSize);
            targetDetailPanel.setOrderSize(orderSize);
        }

        if (symbolData != null)
        {
            targetDetailPanel.setSymbolData(symbolData, true);
        }
        actionListener.handleSymbolCycleComplete(symbolData, false);
    }

    /**
     * On confirm: the selected target goes with the order (attribute 65530), changes to it are
     * sent to the target service, and a new target is created.
     */
    public void updateOrderFromPanel(NeoPlugin plugin, NeoAction confirmingAction, NeoAction orderAction)
    {
        PluginAttributes attributes = confirmingAction.getAttributes();
        if (!(attributes instanceof OrderAttributes))
        {
            attributes = orderAction.getAttributes();
        }
        OrderAttributes orderAttributes = (attributes instanceof OrderAttributes) ? (OrderAttributes) attributes : null;
        SymbolData symbolData = filterCriteria.getSymbolData();

        if (targetDetailPanel.isCreateNewTarget())
        {
            if (targetDetailPanel.isFormValid(true))
            {
                TargetRecord record = targetDetailPanel.getRecord();
                if (record != null && !targetService.createTarget(record, symbolData))
                {
                    StringOut.println("Target plugin: the new target could not be created");
                }
            }
            if (orderAttributes != null)
            {
                orderAttributes.remove(CYCLED_TARGET_ATTRIBUTE);
            }
        }
        else if (selectedTarget != null)
        {
            if (targetDetailPanel.isTargetModified() && targetDetailPanel.isFormValid(true))
            {
                TargetRecord record = targetDetailPanel.getRecord();
                if (record != null && !targetService.updateTarget(record, symbolData))
                {
                    StringOut.println("Target plugin: the target changes could not be sent");
                }
            }
            if (orderAttributes != null)
            {
                orderAttributes.put(CYCLED_TARGET_ATTRIBUTE, selectedTarget);
            }
        }
        else if (orderAttributes != null)
        {
            orderAttributes.remove(CYCLED_TARGET_ATTRIBUTE);
        }
    }

    /**
     * The ticket is closing: the panel stops listening and drops its target list.
     */
    public void shutdownListeners()
    {
        pluginParentPanel.removeAutoPluginActionEventListener(actionListener);
        stopQueryTimer();
        targetService.removeTargetListListener(targetListListener);
        targetService.unsubscribeTargetList(subscriptionKey);
        targetService.dispose();
        targetDetailPanel.dispose();
    }
}
