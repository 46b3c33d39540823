/*
 * Wraps a trade-manager component in a banner panel and keeps its banners in step with events on
 * the shared view event bus. Filter text from three sources (the toolbar, per-table column filters
 * and target-order filters) is combined into one banner string, and each source counts only while
 * its enable flag is set. Mouse adapters are attached per banner type, and their clicks toggle
 * account selection, open the tasks basket, open dialogs or change the monitor mode. Each instance
 * registers on the bus and in a static list when it is built, and dispose must be called to undo
 * both.
 */
package com.rentazo.fa.view.tm.banner;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.filter.ColumnTableFilter;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.monitor.MonitorMode;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.banner.event.FilterEnabledBannerEvent;
import com.rentazo.fa.view.tm.banner.event.RepaintBannerEvent;
import com.rentazo.fa.view.tm.banner.event.TableFilterEvent;
import com.rentazo.fa.view.tm.banner.event.TargetMergeBannerEvent;
import com.rentazo.fa.view.tm.banner.event.TargetOrderFilterBannerEvent;
import com.rentazo.fa.view.tm.banner.event.ToolbarFilterBannerEvent;
import com.rentazo.fa.view.tm.banner.event.UpdateTaskBannerBehaviorEvent;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.debug.inspect.QueryCompleteInspectPanel;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.targetmerge.TargetMergingDialog;
import com.rentazo.fa.view.tm.tasks.TaskBannerEvent;
import com.rentazo.fa.view.tm.toolbar.MonitorGridPanel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TMBanneredPanel extends BanneredPanel
{

    /**
     * Every live panel, added in the constructor and removed in dispose; TargetMergeMouseAdapter
     * walks it to clear the merging text on all panels at once.
     */
    private static ArrayList<TMBanneredPanel> tmBanneredPanelList = new ArrayList<TMBanneredPanel>();
    /**
     * Enable flags for the three filter sources. A disabled source adds an empty string to the
     * banner text, but its stored filter is kept, so turning the flag back on restores its text.
     */
    private boolean isToolbarFilterBannerEnabled = true;
    private boolean isColumnFilterBannerEnabled = true;
    private boolean isTargetOrdersFilterBannerEnabled = true;
    /**
     * Column filters keyed by the table they apply to, so each table in the panel adds at most one
     * entry; only non-empty ColumnTableFilter values are stored.
     */
    private final Map<JTable, ColumnTableFilter> tableFilters = Maps.newConcurrentMap();
    /**
     * Never null: the toolbar handler maps null to an empty string, and non-empty text has already
     * passed through checkMainOrderIdFilter.
     */
    private String toolbarFilterString = "";
    /**
     * Combined text last built by updateFilterBanner and shown by checkFilterBanner; it is reset
     * to empty whenever the banner is hidden.
     */
    private String bannerFilterString = "";
    private String targetOrdersFilterString = "";
    private BasketType basketType;
    /**
     * One adapter per clickable banner type; the constructor attaches each one under the type it
     * reports.
     */
    private final ImmutableList<BannerMouseAdapter> mouseAdapters = ImmutableList.<BannerMouseAdapter>builder() //
        .add(new AccountMouseAdapter()) //
        .add(new TodayMouseAdapter()) //
        .add(new StartOfDayMouseAdapter()) //
        .add(new TargetMergeMouseAdapter()) //
        .add(new TaskMouseAdapter()) //
        .add(new IncompleteMouseAdapter()) //
        .add(new MonitorMessageMouseAdapter()) //
        .build();

    public TMBanneredPanel(JComponent centerComponent, BasketType basketType)
    {
        super(centerComponent);
        this.basketType = basketType;

        Iterator<BannerMouseAdapter> iterator = this.mouseAdapters.iterator();
        while (iterator.hasNext())
        {
            BannerMouseAdapter mouseAdapter = iterator.next();
            addMouseListener2(mouseAdapter, mouseAdapter.getBannerType());
        }
        // Registration makes every @Subscribe method below receive every event posted on the
        // shared bus, so each handler first drops events that do not match this panel.
        TMViews.TMVIEW_EVENT_BUS.register(this);
        tmBanneredPanelList.add(this);
    }

    /**
     * Shows the stored combined text while any source is enabled and hides the banner only when
     * all three are disabled. It does not rebuild the text, so it relies on the last result of
     * updateFilterBanner.
     */
    @Override
    public void checkFilterBanner()
    {
        if (this.isToolbarFilterBannerEnabled || this.isColumnFilterBannerEnabled || this.isTargetOrdersFilterBannerEnabled)
        {
            getFilterBanner().showBanner(this.bannerFilterString);
        }
        else
        {
            getFilterBanner().setVisible(false);
        }
    }

    /**
     * Undoes the constructor's registrations. Without this call the panel stays in the static list
     * and on the bus, so it keeps handling events and stays reachable.
     */
    public void dispose()
    {
        this.tableFilters.clear();
        TMViews.TMVIEW_EVENT_BUS.unregister(this);
        tmBanneredPanelList.remove(this);
    }

    /**
     * Handles a table filter event. A non-empty column filter is stored for
     * the event's table; a missing or empty filter removes the stored one.
     * Other filter types are ignored.
     *
     * @param tableFilterEvent the table filter event
     */
    public void setTableFilter(TableFilterEvent tableFilterEvent)
    {
        TableFilter tableFilter = tableFilterEvent.getTableFilter();
        JTable table = tableFilterEvent.getTreeTableComponent().getComponent();
        if (tableFilter == null || tableFilter.isEmpty())
        {
            this.tableFilters.remove(table);
        }
        else
        {
            // A non-empty filter of any other type leaves both the map and the banner unchanged,
            // because this return also skips updateFilterBanner.
            if (!(tableFilter instanceof ColumnTableFilter))
            {
                return;
            }
            ColumnTableFilter columnTableFilter = (ColumnTableFilter) tableFilter;
            this.tableFilters.put(table, columnTableFilter);
        }

        updateFilterBanner();
    }

    /**
     * The emptiness test reads the stored values whatever the enable flags say. When something is
     * stored but every source holding a value is disabled, the joined text is empty and
     * showFilterBanner takes the hide path.
     */
    private void updateFilterBanner()
    {
        // if all filter dependencies are empty, hide the filter banner
        if (this.tableFilters.isEmpty() && this.toolbarFilterString.isEmpty() && this.targetOrdersFilterString.isEmpty())
        {
            hideFilterBanner();
        }
        else
        {
            String localToolbarFilterString = getToolbarFilterString();
            String columnFilterString = getColumnFilterString();
            String localTargetOrdersFilterString = getTargetOrdersFilterString();

            // Parts are joined by single spaces and then trimmed, so empty parts only leave spaces
            // at the ends. Toolbar "", column "  Column Filters=A,B" and target "" join to "
            // Column Filters=A,B " and trim to "Column Filters=A,B".
            Joiner joiner = Joiner.on(" ").skipNulls();
            this.bannerFilterString = joiner.join(localToolbarFilterString, columnFilterString, localTargetOrdersFilterString).trim();
            showFilterBanner();
        }
    }

    /**
     * Joins each stored filter's display string with commas after a fixed label. The label starts
     * with two spaces, which the caller's trim removes when no toolbar text comes before it.
     */
    private String getColumnFilterString()
    {
        if (!this.isColumnFilterBannerEnabled)
        {
            return "";
        }
        if (this.tableFilters.isEmpty())
        {
            return "";
        }

        List<String> colTableFilterStrings = Lists.newArrayList();
        for (ColumnTableFilter colTableFilter : this.tableFilters.values())
        {
            colTableFilterStrings.add(colTableFilter.getDisplayString());
        }

        return colTableFilterStrings.isEmpty()
               ? ""
               : "  Column Filters=" + Joiner.on(',').join(colTableFilterStrings);
    }

    /**
     * This getter and the toolbar one return the stored text only while their flag is on, and they
     * never clear the stored value.
     */
    private String getTargetOrdersFilterString()
    {
        return this.isTargetOrdersFilterBannerEnabled
               ? this.targetOrdersFilterString
               : "";
    }

    private String getToolbarFilterString()
    {
        return this.isToolbarFilterBannerEnabled
               ? this.toolbarFilterString
               : "";
    }

    /**
     * Empty combined text goes through the hide path, so the text is cleared before displayBanners
     * runs; both paths end in displayBanners.
     */
    private void showFilterBanner()
    {
        if (this.bannerFilterString.isEmpty())
        {
            hideFilterBanner();
            return;
        }
        displayBanners();
    }

    /**
     * The text is cleared first because checkFilterBanner later shows whatever bannerFilterString
     * holds.
     */
    private void hideFilterBanner()
    {
        this.bannerFilterString = "";
        displayBanners();
    }

    /**
     * Sets the enable flag of one source for a matching event and rebuilds the text, so toggling a
     * flag adds or removes that source's text at once; other filter types only cause a rebuild.
     */
    @Subscribe
    public void handleFilterBannerEnabledEvent(FilterEnabledBannerEvent filterEnabledBannerEvent)
    {
        if (!filterEnabledBannerEvent.isMatchingViewEvent(this))
        {
            return;
        }
        switch (filterEnabledBannerEvent.getFilterType())
        {
            case TOOLBAR_FILTER:
                this.isToolbarFilterBannerEnabled = filterEnabledBannerEvent.isFilterBannerEnabled();
                break;
            case COLUMN_FILTER:
                this.isColumnFilterBannerEnabled = filterEnabledBannerEvent.isFilterBannerEnabled();
                break;
            case TARGET_ORDERS_FILTER:
                this.isTargetOrdersFilterBannerEnabled = filterEnabledBannerEvent.isFilterBannerEnabled();
                break;
            default:
                break;
        }

        updateFilterBanner();
    }

    /**
     * Handles only events for this panel's view and basket type. Before passing the event to the
     * superclass it records whether the parent trade-manager view is showing the TASKS basket, and
     * it leaves that value unset when the parent is another kind of view.
     */
    @Subscribe
    public void handleFilterBannerEnabledEvent(UpdateTaskBannerBehaviorEvent enableTaskBannerEvent)
    {
        if (!enableTaskBannerEvent.isMatchingViewEvent(this))
            return;
        if(enableTaskBannerEvent.getBasketType()!=this.basketType)
            return;
        boolean tasksShowing = false;
        View view = TMViews.getParentView(this);
        if (view instanceof TradeManagerView)
        {
            TradeManagerView tmView = (TradeManagerView) view;
            tasksShowing = tmView.isViewShowing(BasketType.TASKS);
            enableTaskBannerEvent.setTasksViewShowing(tasksShowing);
        }
        super.updateTaskBannerBehavior(enableTaskBannerEvent);
    }

    /**
     * Null becomes an empty string. Non-empty text passes through checkMainOrderIdFilter, so in
     * views that do not support it the main order id value is replaced by a notice.
     */
    @Subscribe
    public void handleToolbarFilterBannerEvent(ToolbarFilterBannerEvent toolbarFilterBannerEvent)
    {
        if (!toolbarFilterBannerEvent.isMatchingViewEvent(this))
            return;

        String toolbarFilterEventString = toolbarFilterBannerEvent.getToolbarFilterString();
        this.toolbarFilterString = toolbarFilterEventString == null
                                   ? ""
                                   : toolbarFilterEventString;

        if (!this.toolbarFilterString.isEmpty())
        {
            this.toolbarFilterString = checkMainOrderIdFilter(toolbarFilterEventString, this.basketType);
        }


        updateFilterBanner();
    }

    /**
     * Returns the text unchanged when it is null or empty, for ORDERS, TARGETS and NIL baskets, or
     * when the label is absent. Otherwise it replaces the value after the first "Main Order ID:"
     * label, so "Main Order ID: 123, Side: Buy" becomes "Main Order ID: (filter not supported in
     * this view), Side: Buy".
     */
    private static String checkMainOrderIdFilter(String filterString, BasketType basketType)
    {
        if (filterString == null || filterString.isEmpty())
        {
            return filterString;
        }

        if (basketType == BasketType.ORDERS || basketType == BasketType.TARGETS || basketType == BasketType.NIL)
        {
            return filterString;
        }

        @SuppressWarnings("HardCodedStringLiteral")
        final String mainOrderIdToken = "Main Order ID:";
        int mainOrderIdLabelIndex = filterString.indexOf(mainOrderIdToken);
        if (mainOrderIdLabelIndex != -1)
        {
            StringBuilder builder = new StringBuilder(filterString);
            int index = mainOrderIdLabelIndex + mainOrderIdToken.length();

            // Start index for order Id
            for (; index < builder.length(); ++index)
            {
                char ch = builder.charAt(index);
                if (ch != ' ')
                {
                    break;
                }
            }

            // Remove order id
            for (; index < builder.length(); )
            {
                char ch = builder.charAt(index);
                if (ch == ' ' || ch == ',')
                {
                    break;
                }
                else
                {
                    builder.deleteCharAt(index);
                }
            }

            // Insert message
            builder.insert(index, "(filter not supported in this view)");
            filterString = builder.toString();
        }
        return filterString;
    }

    public void setAccountHasReconProblem(boolean hasSodReconProblem)
    {
        setSodReconVisible(hasSodReconProblem);
    }

    /**
     * The user banner is shown while no account is selected and hidden once one is.
     */
    public void setAccountIsSelected(boolean isAccountSelected)
    {
        setUserVisible(!isAccountSelected);
    }

    @Subscribe
    public void handleRepaintBannerEvent(RepaintBannerEvent event)
    {
        if (!event.isMatchingViewEvent(this))
            return;
        repaintBanner();
    }

    /**
     * Stores the target-order filter text, with null mapped to an empty string, and rebuilds the
     * combined banner text.
     */
    @Subscribe
    public void handleTargetOrdersFilterBannerEvent(TargetOrderFilterBannerEvent targetOrderFilterBannerEvent)
    {
        if (!targetOrderFilterBannerEvent.isMatchingViewEvent(this))
            return;

        final String targetOrdersFilterEventString = targetOrderFilterBannerEvent.getFilterString();
        this.targetOrdersFilterString =
                targetOrdersFilterEventString == null
                ? ""
                : targetOrdersFilterEventString;

        updateFilterBanner();
    }

    /**
     * Target merging text skips the combined filter text and goes straight to the superclass.
     */
    @Subscribe
    public void handleTargetMergeBannerEvent(TargetMergeBannerEvent targetMergeGroupsBannerEvent)
    {
        if (!targetMergeGroupsBannerEvent.isMatchingViewEvent(this))
            return;
        String targetMergingString = targetMergeGroupsBannerEvent.getDisplayString();
        super.setTargetMergingString(targetMergingString);
    }

    @Subscribe
    public void handleTaskBannerEvent(TaskBannerEvent taskBannerEvent)
    {
        if (!taskBannerEvent.isMatchingViewEvent(this))
            return;
        super.pushTaskBannerEvent(taskBannerEvent);
    }

    /**
     * A click on the SOD_RECON banner toggles account selection on the parent trade-manager view,
     * the same action as a click on the USER banner; clicks in other kinds of view do nothing.
     */
    static class StartOfDayMouseAdapter extends BannerMouseAdapter
    {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            View view = TMViews.getParentView(e.getComponent());
            if (view instanceof TradeManagerView)
            {
                TradeManagerView tmView = (TradeManagerView) view;
                tmView.toggleAccountSelection();
            }
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.SOD_RECON;
        }
    }

    static class AccountMouseAdapter extends BannerMouseAdapter
    {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            View view = TMViews.getParentView(e.getComponent());
            if (view instanceof TradeManagerView)
            {
                TradeManagerView tmView = (TradeManagerView) view;
                tmView.toggleAccountSelection();
            }
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.USER;
        }
    }

    /**
     * A click on the HISTORY banner sets the history date query for the clicked component to
     * "Today".
     */
    static class TodayMouseAdapter extends BannerMouseAdapter
    {
        @SuppressWarnings("HardCodedStringLiteral")
        @Override
        public void mouseClicked(MouseEvent e)
        {
            String selectedItem = "Today";
            ActionFactory.setHistoryDateQuery(selectedItem, (JComponent) e.getComponent());
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.HISTORY;
        }
    }

    /**
     * Switches the split panel's monitor grid to tab mode. A click with no parent TM panel or
     * split panel returns without a change, but the console line is printed on every click.
     */
    static class MonitorMessageMouseAdapter extends BannerMouseAdapter
    {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            StringOut.println("Monitor rows exceeded switch to tab");
            Optional<AbstractTMPanel> parentPanelOptional = TMPanel.findParentTMPanel(e.getComponent());
            if (!parentPanelOptional.isPresent())
                return;
            AbstractTMPanel parentPanel = parentPanelOptional.get();


            Component parent = TMPanel.findSplitTMPanel(parentPanel).orElse(null);
            if (parent instanceof SplitTMPanel)
            {
                SplitTMPanel splitP = (SplitTMPanel) parent;
                MonitorGridPanel monitorGrid = splitP.getMonitorGridPanel();
                monitorGrid.setMonitorMode(MonitorMode.TAB.getDisplayName());
            }
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.MESSAGE;
        }
    }

    /**
     * Clears the merging text on every live panel before opening the dialog, so the banner
     * disappears in all views even if the dialog is cancelled. The dialog is owned by the window
     * of the enclosing split panel, or of the clicked component when there is none. Sending to the
     * server and disposing happen only when isOkClicked reports true after setVisible returns.
     */
    static class TargetMergeMouseAdapter extends BannerMouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            for (TMBanneredPanel panel : tmBanneredPanelList)
            {
                panel.setTargetMergingString("");
            }
            Component parent = TMPanel.findSplitTMPanel(e.getComponent()).orElse(null);
            if (parent == null)
                parent = e.getComponent();
            TargetMergingDialog targetMergingDialog = new TargetMergingDialog(SwingUtilities.windowForComponent(parent));
            targetMergingDialog.setVisible(true);
            if (targetMergingDialog.isOkClicked())
            {
                targetMergingDialog.sendSelectedTargetMergeGroupsToServer();
                targetMergingDialog.dispose();
            }
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.TARGET_MERGING;
        }
    }

    /**
     * A click on the TASK banner opens the TASKS basket in the parent trade-manager view, passing
     * an empty string as the second argument; other kinds of view ignore the click.
     */
    static class TaskMouseAdapter extends BannerMouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            TaskMouseAdapter.openTaskBasket(e);
        }

        private static void openTaskBasket(MouseEvent me)
        {
            View view = TMViews.getParentView(me.getComponent());
            if (view instanceof TradeManagerView)
            {
                TradeManagerView tmView = (TradeManagerView) view;
                tmView.openBasketPanel(BasketType.TASKS, "");
            }
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.TASK;
        }
    }

    /**
     * Opens an "Incomplete Orders" dialog for a table panel, and fills the inspect panel before
     * showing it; clicks in other kinds of panel do nothing. Because the dialog is modeless, it
     * does not block the rest of the window.
     */
    static class IncompleteMouseAdapter extends BannerMouseAdapter
    {

        @Override
        public void mouseClicked(MouseEvent e)
        {
            Optional<AbstractTMPanel> parentPanelOptional = TMPanel.findParentTMPanel(e.getComponent());
            if (!parentPanelOptional.isPresent())
                return;
            AbstractTMPanel parentPanel = parentPanelOptional.get();

            if (!(parentPanel instanceof TableTMPanel))
                return;
            final QueryCompleteInspectPanel inspectPanel = new QueryCompleteInspectPanel((TableTMPanel) parentPanel);
            inspectPanel.updateQueryComplete();
            JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parentPanel), "Incomplete Orders", Dialog.ModalityType.MODELESS);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setLayout(new BorderLayout());
            dialog.add(inspectPanel, BorderLayout.CENTER);
            JButton close = new JButton("Close");
            // Close disposes the dialog, as the window's own close control does.
            close.addActionListener(l -> dialog.dispose());
            JPanel buttonPanel = new JPanel(new BorderLayout());
            buttonPanel.add(close,BorderLayout.EAST);
            dialog.add(buttonPanel, BorderLayout.SOUTH);
            dialog.setLocationRelativeTo(parentPanel);
            dialog.pack();
            dialog.setVisible(true);
        }

        @Override
        BannerType getBannerType()
        {
            return BannerType.QUERY;
        }
    }
}
