package com.rentazo.fa.view.oe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.util.ViewMap;

/**
 * Tabbed account frame that lays out its order views in docking windows under one RootWindow, and
 * saves and restores that arrangement with its filters, fonts, colors and export settings.
 */
public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor,
        OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable,
        HasActiveSymbol {
    protected ActionButtonListPanel leftActionPanel;
    protected ActionButtonListPanel rightActionPanel;
    protected ActionButtonListPanel topActionPanel;
    protected ActionButtonListPanel bottomActionPanel;
    private OESummaryNGridTable gridTable;
    private OEExecutionTrackingFrame executionTrackingFrame;
    private OEPendingView pendingView;
    private OELogView logView;
    private OESummaryHeaderView summaryHeader;
    private OESummaryView summaryView;
    private SplitWindow splitPane;
    private SplitWindow splitPane2;
    private OEAccountToolBar toolBar;
    private TabWindow tabWindow;
    private RootWindow rootWindow;
    private final java.util.List<OEAccountView> tornViews = new ArrayList<>();
    private java.util.List<OEAccountView> tabViews = new ArrayList<>();
    private OrderEntryDefaults defaults = null;
    private OEHistoryReaderX reader;
    private ViewMap viewMapAll = new ViewMap();
    private AccountModel accountModel = new AccountModel();
    private AccountsLayerUI accountsLayerUI;
    private boolean notFirstTime = false;

    /**
     * A null event or an event without a message is ignored; otherwise the message is handled
     * later through InvokeMessageLater.
     */
    public void logonDone(final LogonDoneEvent event) {
        if (event == null)
            return;

        final OEMessage message = event.getOrderMessage();
        if (message != null) {
            new InvokeMessageLater(message) {
                @Override
                public void run() {
                    OEMessage message = getMessage();
                    switch (message.getID()) {
                        // IDs 47 and 24613 restore the default cursor, and IDs 55 and 24606 show
                        // the wait cursor; other IDs fall through.
                        case 47:
                        case 24613:
                        {
                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            break;
                        }

                        case 55:
                        case 24606:
                            setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            break;
                        case 65:
                            StringOut.println("OEAccount tabbed frame: logon done, initing components");
                            // Components are initialised on every message with ID 65, not only the
                            // first one.
                            initComponents(getMessage());
                            // the first logon is not followed by a data request, later ones are
                            if (notFirstTime)
                                SwingUtilities.invokeLater(() -> requestOrderData());
                            // This is set after the check so that the first logon skips the data
                            // request.
                            notFirstTime = true;
                            break;
                    }
                }
            }.invoke(false);
        }
    }

    /**
     * Only the tabbed views are updated, and each gets the current account font with the new
     * defaults.
     */
    protected void notifyViewsOfDefaultsChange(OrderEntryDefaults defaults) {
        for (OEAccountView accountView : tabViews) {
            accountView.setDefaults(accountFont, defaults);
        }
    }

    /**
     * The refresh runs later through InvokeLater, so summaryView and summaryHeader must exist by
     * the time it executes.
     */
    protected void notifyViewsOfRefresh() {
        new InvokeLater() {
            @Override
            public void run() {
                summaryView.handleRefresh();
                summaryHeader.clearData();

                for (OEAccountView accountView : tabViews) {
                    accountView.handleRefresh();
                }
            }
        }.invoke();
    }

    /**
     * Pins the "Accounts" view: disables minimizing and maximizing it, restores it, moves the
     * split pane 2 divider away from the edge if needed, enables closing and disables the
     * account selector in the tool bar.
     */
    @Override
    public void pinAccountsView() {
        // Views are matched by toString() against "Accounts", and only the first match is pinned.
        for (int r = 0; r < viewMapAll.getViewCount(); r++) {
            net.infonode.docking.View view = viewMapAll.getView(r);
            if (view.toString().equals("Accounts")) {
                DockingWindowProperties props = view.getWindowProperties();
                props.setMinimizeEnabled(false);
                props.setMaximizeEnabled(false);
                view.restore();
                // The divider location is a fraction of the split, so a view squeezed below 5% is
                // reopened at a quarter of the width.
                if (splitPane2 != null && splitPane2.getDividerLocation() < 0.05F)
                    splitPane2.setDividerLocation(0.25F);
                view.getWindowProperties().setCloseEnabled(true);
                toolBar.getAccountSelect().setEnabled(false);
                break;
            }
        }
    }

    /**
     * Rebuilds tabViews in the on-screen docking order, keeping only OEAccountView components. If
     * the walk finds no views, tabViews is left unchanged.
     */
    private void preserveViewOrder() {
        ArrayList<net.infonode.docking.View> viewOrder = new ArrayList<net.infonode.docking.View>();
        getViewOrder(rootWindow, viewOrder);

        if (viewOrder.size() > 0) {
            tabViews.clear();
            for (net.infonode.docking.View view : viewOrder) {
                Object component = view.getComponent();
                if ((component instanceof OEAccountView))
                    tabViews.add((OEAccountView) component);
            }
        }
    }

    @Override
    public Object processObject(Object object) {
        return reader.processObject(object);
    }

    public void refreshAccount() {
        //clear table selections
        clearRowSelections();
        //resub for accounts and reload settings
        accountModel.subscribeToSelectedAccounts(this, true);
        AnalyticsFactory.getInstance().reset();
    }

    public void refreshLogView() {
        if (logView != null) {
            setQueryHints(defaults);
            requestOrderData();
        }
    }

    @Override
    public void removeDestinationList(String key) {
        getFilter().getSearchCriteria().removeDestinationList(key);
    }

    /**
     * Notifies the account filter that an account list has been removed
     *
     * @param key          list name
     * @param accountList  accounts of the removed list
     */
    @Override
    public void removeAcountList(String key, Collection<String> accountList) {
        // Order matters here. The removed list's accounts are taken out first, then every account
        // still named by the remaining search lists is added back. For example, subscribed
        // {A,B,C}, removed list {B,C} and remaining lists {C} give {A,C}.
        getFilter().getSearchCriteria().removeAccountList(key);
        // get all the accounts for the removed list.  Remove them from the selected
        Set<String> selectedAccounts = new HashSet<String>(accountModel.getSubscribedAccountNames());
        Collection<String> searchAccounts = getFilter().getSearchCriteria().getAllAccountsAsList();
        selectedAccounts.removeAll(accountList);
        selectedAccounts.addAll(searchAccounts);
        accountModel.setSelectedAccountsString(this, selectedAccounts);
    }

    @Override
    public void removeSymbolList(String key) {
        getFilter().getSearchCriteria().removeSymbolList(key);
    }

    @Override
    public void removeUserList(String key) {
        getFilter().getSearchCriteria().removeUserList(key);
    }

    /**
     * Brings the frame that holds the pending view to the front, which may be a separate window,
     * before focusing it. No frame is raised if no docking window is found.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        if (pendingView != null) {

            DockingWindow dWindow = getDockingWindowForAccountView(tabWindow, pendingView);
            if (dWindow != null) {
                JFrame frame = ViewUtil.getJFrame(dWindow);
                frame.toFront();
            }
            pendingView.requestFocusAndSelectFirstRow();
        }
    }

    @Override
    public void requestOrderData() {
        // Views are cleared first so that the data the reader requests fills empty views.
        notifyViewsOfRefresh();
        reader.requestOrderData();
    }

    /**
     * Requests order data for the given processor
     *
     * @param processor receiver of the data
     */
    public void requestOrderData(Processor processor) {
        reader.requestOrderData(processor);
    }

    /**
     * saves the column formatting hints of the account view at the given tab index
     *
     * @param name   prefix for the view
     * @param layout layout to be saved
     * @param index  index of the view in the tab views
     */
    public void saveAccountWindowColumnFormatSettings(String name, SettingsData layout, int index) {
        // index must be within tabViews, or get throws IndexOutOfBoundsException.
        Object comp = tabViews.get(index);
        if (comp != null) {
            OEAccountView oeAccountView = (OEAccountView) comp;

            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null)
                for (int i = 0; i < columnModel.getColumnCount(); i++) {
                    // Hints are keyed by column index under name + "FieldFormat" + i. Columns
                    // without hints are skipped.
                    if (oeAccountView.getTableView().getFormattingHints(i) != null)
                        oeAccountView.getTableView().getFormattingHints(i).saveLayout(name + "FieldFormat" + i, layout);
                }
        }
    }

    /**
     * Defaults are loaded through doInit(null) when absent, because the show flags and fonts below
     * read them. Each show flag defaults to "false".
     */
    protected void saveActionButtonPanels(String name, SettingsData layout) {
        if (defaults == null)
            doInit(null); // load defaults
        if (leftActionPanel != null)
            leftActionPanel.saveLayout(name + "LeftA", layout);
        if (rightActionPanel != null)
            rightActionPanel.saveLayout(name + "RightA", layout);
        if (topActionPanel != null)
            topActionPanel.saveLayout(name + "TopA", layout);
        if (bottomActionPanel != null)
            bottomActionPanel.saveLayout(name + "BottomA", layout);

        String showLeft = defaults.getProperty(null, "account.view.action.show.left", "false");
        String showRight = defaults.getProperty(null, "account.view.action.show.right", "false");
        String showTop = defaults.getProperty(null, "account.view.action.show.top", "false");
        String showBottom = defaults.getProperty(null, "account.view.action.show.bottom", "false");

        layout.put(name + "LeftA" + ".show", showLeft);
        layout.put(name + "RightA" + ".show", showRight);
        layout.put(name + "TopA" + ".show", showTop);
        layout.put(name + "BottomA" + ".show", showBottom);

        Font font = defaults.getFont("account.view.action.font", "account.view.action.font.style", "account.view.action.font.size", accountFont);
        layout.putFont(name + ACTION_FONT_ID, name + ACTION_FONT_STYLE, name + ACTION_FONT_SIZE, font);
        font = defaults.getFont("account.view.action.font.list", "account.view.action.font.list.style", "account.view.action.font.list.size", accountFont);
        layout.putFont(name + ACTION_FONT_LIST_ID, name + ACTION_FONT_LIST_STYLE, name + ACTION_FONT_LIST_SIZE, font);
    }

    /**
     * Every key ends with the tab index, so restoring depends on tabViews keeping the same order.
     * The view ID is always written, and the export keys only when the view has export settings.
     */
    protected void saveAutoExportSettings(String layoutName, SettingsData layout) {
        layoutName = layoutName.concat(TAB_ID);

        OEAccountView view;
        AutoExportSettings exportSettings;
        // The daily export time is stored as a medium-style time string in the default locale, and
        // only when a daily time is set.
        DateFormat df = DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
        Date daily;

        for (int i = 0; i < tabViews.size(); i++) {
            view = tabViews.get(i);
            layout.put(layoutName + ".tab.view.id" + i, view.getViewID());
            exportSettings = view.getAutoExportSettings();
            String time = null;
            if (exportSettings != null) {
                layout.put(layoutName + ".auto.export.on" + i, String.valueOf(exportSettings.isExportOn()));
                layout.put(layoutName + ".auto.export.interval.selected" + i, Boolean.toString(exportSettings.isExportIntervalSelected()));
                layout.put(layoutName + ".auto.export.interval" + i, Long.toString(exportSettings.getExportInterval()));
                layout.put(layoutName + ".auto.export.interval.seconds.selected" + i, Boolean.toString(exportSettings.isExportIntervalSecondsSelected()));
                layout.put(layoutName + ".auto.export.interval.seconds" + i, Long.toString(exportSettings.getExportIntervalSeconds()));
                layout.put(layoutName + ".auto.export.daily.selected" + i, Boolean.toString(exportSettings.isExportDailySelected()));
                daily = exportSettings.getExportDaily();
                if (daily != null)
                    time = df.format(exportSettings.getExportDaily());
                if (time != null)
                    layout.put(layoutName + ".auto.export.daily" + i, time);
                File file = exportSettings.getExportFile();
                if (file != null)
                    layout.put(layoutName + ".auto.export.file" + i, file.getPath());
                layout.put(layoutName + ".auto.export.file.filter.id" + i, Integer.toString(exportSettings.getFilterId()));
                layout.putBoolean(layoutName + ".auto.export.append" + i, exportSettings.isAppendTimeStamp());
            }
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);

        String layoutName = name + ".account.frame+";
        float dividerLocationPercent;
        Dimension size;
        int dividerPixels;

        if (splitPane != null) {
            // Dividers are saved as pixels rather than fractions, based on the frame's size. The
            // first uses height and the second uses width. For example, 0.4 × 800 gives 320.
            dividerLocationPercent = splitPane.getDividerLocation();
            size = getSize();
            dividerPixels = (int) (dividerLocationPercent * size.height);
            layout.put(layoutName + SPLITPANE_ID + 1, String.valueOf(dividerPixels));
        }

        if (splitPane2 != null) {
            dividerLocationPercent = splitPane2.getDividerLocation();
            size = getSize();
            dividerPixels = (int) (dividerLocationPercent * size.width);
            layout.put(layoutName + SPLITPANE_ID + 2, String.valueOf(dividerPixels));
        }

        if (accountFont != null)
            layout.putFont(layoutName, accountFont);
        if (toolBar != null) {
            toolBar.saveToolbarToLayout(layout, layoutName);
            boolean hideTools = toolBar.isToolsHidden();
            // Unlike the other toolbar keys, this one uses the plain name without the frame
            // suffix.
            layout.put(name + "HideTools", Boolean.valueOf(hideTools).toString());
        }

        String tempStr = getFilter().getSymbol();
        if (tempStr != null)
            layout.put(layoutName + FILTER_SYMBOL, tempStr);

        tempStr = getFilter().getUsername();
        if (tempStr != null)
            layout.put(layoutName + FILTER_USERNAME, tempStr);

        tempStr = getFilter().getReferenceID();
        if (tempStr != null)
            layout.put(layoutName + FILTER_REFID, tempStr);

        layout.put(layoutName + FILTER_LINKED_SYMBOL, String.valueOf(getFilter().isLinkedSymbol()));

        layout.put(layoutName + FILTER_DISABLED, String.valueOf(getFilter().isFilterDisabled()));

        layout.put(layoutName + ACCOUNT_LINKED, String.valueOf(isAccountLinked()));
        layout.putInt(layoutName + WINDOW_LINKED, getLinked());
        layout.putInt(layoutName + ".window.linking.out", getLinkedOut());

        if (tabViews != null) {
            // This must run before the loop, and before saveAutoExportSettings, so that index i
            // matches the current tab order.
            preserveViewOrder(); // views may have been moved, so save them in their current order

            String tabLayoutName = layoutName.concat(TAB_ID);
            for (int i = 0; i < tabViews.size(); i++) {
                layout.put(tabLayoutName + COLWIDTH_ID + i, getAccountWindowColumnLayout(i));
                layout.put(tabLayoutName + COLPOSNEW_ID + i, getAccountWindowColumnOrder(i));
                layout.put(tabLayoutName + COLSORTING_ID + i, getAccountWindowColumnSort(i));
                layout.put(tabLayoutName + COLRENDERER_ID + i, getAccountWindowRendererSettings(i));
                saveAccountWindowColumnFormatSettings(tabLayoutName + COLFORMAT_ID + i, layout, i);
            }

            layout.put(tabLayoutName, String.valueOf(getCurrentAccountTab()));
        }

        if (gridTable != null)
            gridTable.saveLayout(name, layout);

        if (tornViews != null)
            saveTornViews(layoutName, layout);

        // This may load defaults, so it runs before saveLayoutColor, which reads defaults
        // directly.
        saveActionButtonPanels(name, layout);
        saveLayoutColor(layoutName, layout);
        saveLayoutGeneral(layoutName, layout);
        saveAutoExportSettings(layoutName, layout);
        saveProfitAndLoss(layoutName, layout);
        saveViewNameSettings(layoutName, layout);
        if (executionTrackingFrame != null) {
            String windowID = executionTrackingFrame.getLayoutID() + "Default";
            executionTrackingFrame.saveLayout(windowID, layout);
        }
        // The docking arrangement is stored as a Java-serialized RootWindow encoded in Base64
        // under name + "DockingWindows". On IOException the trace is printed, and the rest of the
        // layout is still saved without that entry.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            ObjectOutputStream out = new ObjectOutputStream(bos);
            rootWindow.write(out);

            out.flush();
            String dockingLayout = Base64.getEncoder().encodeToString(bos.toByteArray());
            if (dockingLayout != null)
                layout.put(name + "DockingWindows", dockingLayout);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The account model is keyed by the plain name, and the accounts layer by the
        // frame-suffixed name.
        accountModel.saveLayout(name, layout);
        accountsLayerUI.saveLayout(layoutName, layout);
    }

    protected void saveLayoutColor(String name, SettingsData layout) {
        Color color = getRowFGColor();
        if (color != null)
            layout.put(name + ".account.row.foreground.color", String.valueOf(color.getRGB()));
        color = getRowBGColor();
        if (color != null)
            layout.put(name + ".account.row.backgrolund.color", String.valueOf(color.getRGB()));
        layout.put(name + ".account.row.color.all", String.valueOf(getColorWholeRow()));
        boolean colorCustomRow = defaults.getBooleanProperty(null, "account.view.colorCustomRow", false);
        layout.put(name + ".account.row.color.custom", String.valueOf(colorCustomRow));
    }
}
