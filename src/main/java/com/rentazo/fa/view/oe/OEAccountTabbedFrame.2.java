package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.ActionToggleButtonPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.preferences.OEAccountPrefs;
import com.rentazo.fa.view.util.NeoAccountWindowMenuUtil;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.theme.RoundedViewBorder;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.gui.colorprovider.FixedColorProvider;
import net.infonode.gui.componentpainter.SolidColorComponentPainter;

/**
 * Tabbed account frame that docks the account views, an Accounts panel and a Summary grid inside
 * one InfoNode root window, with optional action button panels on each border.
 */
public class OEAccountTabbedFrame extends OEAccountFrame
        implements ActionListener, SymbolSettable, Processor, OEAccountActionFrame, LogonDoneListener,
        OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable, HasActiveSymbol {
    private final AccountModelHandler accountListener = new AccountModelHandler();

    protected ActionButtonListPanel leftActionPanel;
    protected ActionButtonListPanel rightActionPanel;
    protected ActionButtonListPanel topActionPanel;
    protected ActionButtonListPanel bottomActionPanel;

    private OEAccountLoadAway oeLDoneAway;
    private OESummaryNGridTable gridTable;
    private OEOrderTrackingFrame orderTrackingFrame;
    private OEExecutionTrackingFrame executionTrackingFrame;
    private OEOrderTrackingFrame childTrackingFrame;
    private OEPendingView pendingView;
    private OEAverageView averageView;
    private OEClosedPositionsView closPosView;
    private OEHistoryView historyView;
    private OELogView logView;
    private OEOpenPositionsView openPosView;
    private OESummaryHeaderView summaryHeader;
    private OESummaryView summaryView;
    private SplitWindow splitPane;
    private SplitWindow splitPane2;
    private OEAccountTabbedView mainView = new OEAccountTabbedView(this);
    private JPanel mainPanel = new JPanel();
    private OEAccountToolBar toolBar;
    private TabWindow tabWindow;
    private RootWindow rootWindow;

    private AutoLoadLayoutData autoLoadLayout = null;
    private JMenuBar menuBar;
    private OEAccountMenu accountMenu;
    private final List<OEAccountView> tornViews = new ArrayList<OEAccountView>();
    private List<OEAccountView> tabViews = new ArrayList<OEAccountView>();
    private OrderEntryDefaults defaults = null;
    private OEHistoryReaderX reader;
    private OEAccountViewAnalyticsListener analyticsListener;

    private ViewMap viewMapAll = new ViewMap();
    private ViewMap accountViews = new ViewMap();

    private RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();

    private NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();

    private MyDockingWindowListener dockingTabWindowListener;
    private MyDockingWindowListener dockingWindowListener;

    private AccountModel accountModel = new AccountModel();
    private AccountsLayerUI accountsLayerUI;

    /**
     * Holds the docking pieces built by createRootWindow, so the caller can take them as one
     * result.
     */
    private static class RootWindowPanels {
        RootWindow root;
        TabWindow tab;
        SplitWindow split1;
        SplitWindow split2;
        ViewMap allMap;
        ViewMap accounts;
    }

    /**
     * Looks up the docking view whose name matches the toolbar view's name, then shows or closes
     * it based on its "account.view.show.*" preference. A view that is not in viewMapAll is
     * skipped, and view kinds without a preference key are left alone.
     */
    private void closeShowView(OrderEntryDefaults defaults, boolean show, OEAccountToolBar.AccountView accountView) {
        net.infonode.docking.View view = null;
        for (int i = 0; i < this.viewMapAll.getViewCount(); i++) {
            net.infonode.docking.View tempView = this.viewMapAll.getView(i);
            String viewName = getViewName(tempView);
            if (viewName != null && viewName.equals(accountView.getName())) {
                view = tempView;
                break;
            }
        }
        if (view == null) {
            // view is not part of the frame layout
            return;
        }
        String key = null;
        String tabTitleName = null;

        // Each case pairs a visibility preference key with a tab title preference. The title falls
        // back to the enum's own name when no title is stored.
        switch (accountView) {
            case SUMMARY:
                key = "account.view.show.summary";
                tabTitleName =
                        defaults.getProperty(null, "account.view.summary.name", OEAccountToolBar.AccountView.SUMMARY.getName());
                break;
            case ORDER_LOG:
                key = "account.view.show.order.log";
                tabTitleName =
                        defaults.getProperty(null, "account.view.order.log.name", OEAccountToolBar.AccountView.ORDER_LOG.getName());
                break;
            case ORDERS_PENDING:
                key = "account.view.show.pending";
                tabTitleName =
                        defaults.getProperty(null, "account.view.orders.pending.name",
                                OEAccountToolBar.AccountView.ORDERS_PENDING.getName()
                        );
                break;
            case TRADE_HISTORY:
                key = "account.view.show.history";
                tabTitleName =
                        defaults.getProperty(null, "account.view.trade.history.name",
                                OEAccountToolBar.AccountView.TRADE_HISTORY.getName()
                        );
                break;
            case OPEN_POSITIONS:
                key = "account.view.show.open.pos";
                tabTitleName =
                        defaults.getProperty(null, "account.view.open.positions.name",
                                OEAccountToolBar.AccountView.OPEN_POSITIONS.getName()
                        );
                break;
            case CLOSED_POSITIONS:
                key = "account.view.show.closed.pos";
                tabTitleName =
                        defaults.getProperty(null, "account.view.closed.positions.name",
                                OEAccountToolBar.AccountView.CLOSED_POSITIONS.getName()
                        );
                break;
            case AVERAGE_PRICES:
                key = "account.view.show.average.prices";
                tabTitleName =
                        defaults.getProperty(null, "account.view.average.prices.name",
                                OEAccountToolBar.AccountView.AVERAGE_PRICES.getName()
                        );
                break;
            default:
                break;
        }
        // Only reached with a key set. The default case leaves the key null, so those views are
        // never closed or restored here.
        if (key != null) {
            closeShowViewNow(key, defaults, view, tabTitleName);
        }
    }

    private void closeShowViewNow(String key, OrderEntryDefaults defaults, net.infonode.docking.View view, String tabTitleName) {
        // Shows the view if its preference is true and closes it otherwise. The title is applied
        // in both cases, so a closed view keeps the configured name when it is later restored.
        if (key != null && key.length() > 0) {
            String prop = defaults.getProperty(null, key);
            // A missing preference is written as "true", so a view with no stored setting is shown
            // and the default is saved.
            if (prop == null) {
                defaults.setProperty(null, key, "true");
            }
            view.getViewProperties().setTitle(tabTitleName);
            if (!defaults.getBooleanProperty(null, key, false)) {
                view.close();
            } else {
                // Reads the root-wide title bar setting before restoring, then copies it onto the
                // view, so a restored view matches the current arrange mode.
                boolean visible =
                        this.rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                view.restore();
                view.getViewProperties().getViewTitleBarProperties().setVisible(visible);
            }
        }
    }

    @Override
    public void constructorInit() {
    }

    /**
     * Builds the four action panels. They are always created, even when they are never added to
     * the screen, because doActionPanels and deInit use them without null checks.
     */
    protected void createActionButtons(OrderEntryDefaults defaults) {
        // Create action panels
        leftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        rightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        topActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
        bottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);

        // add button types to each panel
        leftActionPanel.addButtonType(AccountAction.class);
        rightActionPanel.addButtonType(AccountAction.class);
        topActionPanel.addButtonType(AccountAction.class);
        bottomActionPanel.addButtonType(AccountAction.class);

        // set all panels to not visible
        leftActionPanel.setVisible(false);
        rightActionPanel.setVisible(false);
        topActionPanel.setVisible(false);
        bottomActionPanel.setVisible(false);
        // Panels are only placed in mainPanel when the feature is enabled. Otherwise they exist
        // but stay off screen, whatever their visibility.
        if (UserData.getMasterUser().isFeatureEnabled(19)) {
            // add all panels to real border layout manager on the screen
            mainPanel.add(leftActionPanel, BorderLayout.WEST);
            mainPanel.add(rightActionPanel, BorderLayout.EAST);
            mainPanel.add(topActionPanel, BorderLayout.NORTH);
            mainPanel.add(bottomActionPanel, BorderLayout.SOUTH);
        }
        doActionPanels(defaults);
    }

    public void setLocked(boolean locked) {
    }

    /**
     * Builds the docking layout. View indices in allMap are the tab views at 0..n-1, Accounts at n
     * and Summary at n+1. For example, with 5 tab views Accounts is index 5 and Summary is index
     * 6. The accounts map holds only the tab views, and each tab view is the same View instance in
     * both maps.
     */
    private OEAccountTabbedFrame.RootWindowPanels createRootWindow(OEAccountTabbedFrame.RootWindowPanels rwp) {
        rwp.allMap = new ViewMap();
        rwp.accounts = new ViewMap();
        ArrayList<DockingWindow> tabArray = new ArrayList<>();
        for (int i = 0; i < this.tabViews.size(); i++) {
            OEAccountView view = this.tabViews.get(i);
            net.infonode.docking.View idtView = new net.infonode.docking.View(view.getViewName(), null, view);
            // If setting the undock flag fails, the exception is printed and the view is still
            // added with its default undock setting.
            try {
                idtView.getWindowProperties().setUndockEnabled(isFloatingWindows());
            } catch (Exception e) {
                StringOut.printException(e);
            }
            tabArray.add(idtView);
            rwp.allMap.addView(i, idtView);
            rwp.accounts.addView(i, idtView);
        }
        int index = this.tabViews.size();
        net.infonode.docking.View idtAccountsView = new net.infonode.docking.View("Accounts", null, accountsLayerUI.getPinnedPanel());
        idtAccountsView.getWindowProperties().setCloseEnabled(true);
        idtAccountsView.getWindowProperties().setUndockEnabled(true);
        // Keeps the toolbar's account selector in step with the docked Accounts view. Closing the
        // view unpins the layer and turns the selector back on. Restoring pins the layer and turns
        // the selector off, so both cannot be used at once.
        idtAccountsView.addListener(new DockingWindowAdapter() {
            @Override
            public void windowClosed(DockingWindow window) {
                OEAccountTabbedFrame.this.accountsLayerUI.setPinned(false);
                OEAccountTabbedFrame.this.toolBar.getAccountSelect().setEnabled(true);
                OEAccountTabbedFrame.this.toolBar.getAccountSelect().setToggleSelected(false);
                OEAccountTabbedFrame.this.accountsLayerUI.resetEditState();
            }

            @Override
            public void windowRestored(DockingWindow window) {
                OEAccountTabbedFrame.this.accountsLayerUI.setPinned(true);
                OEAccountTabbedFrame.this.toolBar.getAccountSelect().setEnabled(false);
            }
        });
        rwp.allMap.addView(index++, idtAccountsView);

        JScrollPane summaryScroll = new JScrollPane(gridTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Matches the viewport background to the grid so no other colour shows below the last row.
        summaryScroll.getViewport().setBackground(gridTable.getBackground());
        net.infonode.docking.View idtSummaryView = new net.infonode.docking.View("Summary", null, summaryScroll);
        rwp.allMap.addView(index++, idtSummaryView);

        rwp.root = DockingUtil.createRootWindow(rwp.allMap, true);

        this.dockingTabWindowListener = new MyDockingWindowListener();
        this.dockingWindowListener = new MyDockingWindowListener();

        rwp.tab = new TabWindow(tabArray.toArray(new DockingWindow[tabArray.size()]));
        rwp.tab.addListener(this.dockingTabWindowListener);
        // The first flag picks the split direction. split1 stacks Summary above the tabs, and
        // split2 puts Accounts beside them at 25% of the split.
        rwp.split1 = new SplitWindow(false, idtSummaryView, rwp.tab);
        rwp.split2 = new SplitWindow(true, 0.25f, idtAccountsView, rwp.split1);
        rwp.root.setWindow(rwp.split2);
        rwp.root.addListener(this.dockingWindowListener);

        // A new theme and title bar style are made on each build and kept in fields. deInit
        // removes exactly these instances as super objects, so the fields must keep pointing at
        // the objects that were added.
        this.titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        this.titleBarStyleProperties.setRecursiveTabsEnabled(false);

        RootWindowProperties properties3 = new RootWindowProperties();

        this.currentTheme = new NShapedGradientDockingTheme();
        properties3.addSuperObject(this.currentTheme.getRootWindowProperties());
        properties3.addSuperObject(this.titleBarStyleProperties);
        properties3.getFloatingWindowProperties().setUseFrame(true);
        properties3.getDockingWindowProperties().setUndockEnabled(isFloatingWindows());

        applyDockingTileStyle(properties3);
        // There is no top inset, so tab content sits flush with the tab strip and has a 1px margin
        // on the other sides.
        properties3.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties().setInsets(new Insets(0, 1, 1, 1));
        properties3.getSplitWindowProperties().setDividerSize(6);
        // With continuous layout off, the split is laid out once when the divider drag ends, not
        // on every mouse move.
        properties3.getSplitWindowProperties().setContinuousLayoutEnabled(false);

        // The inner split and the tab window cannot be undocked on their own. Only the outer split
        // can be undocked or closed.
        rwp.split1.getWindowProperties().setUndockEnabled(false);
        rwp.split2.getWindowProperties().setUndockEnabled(true);
        rwp.split2.getWindowProperties().setCloseEnabled(true);
        rwp.tab.getWindowProperties().setUndockEnabled(false);

        rwp.root.getRootWindowProperties().addSuperObject(properties3);

        rwp.root.setPopupMenuFactory(
                NeoAccountWindowMenuUtil.createWindowMenuFactory(this, rwp.root, rwp.allMap, defaults, true));
        return rwp;
    }

    /**
     * Applies the tile style to a properties object: gap color between tiles, panel
     * background, and rounded or square tile borders depending on the look and feel.
     */
    private void applyDockingTileStyle(RootWindowProperties properties) {
        // gaps between tiles use the theme's adjusted background color
        Color gapColor = NShapedGradientDockingTheme.adjustBackgroundColor();
        properties.getWindowAreaShapedPanelProperties().setComponentPainter(new SolidColorComponentPainter(new FixedColorProvider(gapColor)));
        properties.getShapedPanelProperties().setComponentPainter(new SolidColorComponentPainter(new FixedColorProvider(LAFSettings.getPanelBgColor())));
        // rounded tiles when the look and feel asks for them, square otherwise
        int cornerRadius = LAFSettings.isDockingTileRounded() ? 6 : 0;
        properties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties()
                .setBorder(new RoundedViewBorder(gapColor, cornerRadius));
    }

    /**
     * Shows or hides the view title bars according to the current arrange mode.
     * Undocked views always have their title bar hidden.
     */
    private void applyArrangeModeTitleBarVisibility() {
        // Returns early before the root window is built and after deInit. deInit also nulls
        // viewMapAll, hence the second check.
        if (this.rootWindow == null) {
            return;
        }
        boolean visible = !DockingLayout.isTitleBarsHidden();
        this.rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().setVisible(visible);
        if (this.viewMapAll == null) {
            return;
        }
        for (int i = 0; i < this.viewMapAll.getViewCount(); i++) {
            net.infonode.docking.View view = this.viewMapAll.getViewAtIndex(i);
            if (view != null) {
                // The per-view setting overrides the root default. Undocked views are always kept
                // without a title bar.
                view.getViewProperties().getViewTitleBarProperties().setVisible(view.isUndocked() ? false : visible);
            }
        }
    }

    @Override
    public void dataUpdate(OEDataUpdateEvent updateEvent) {
        if (updateEvent instanceof LogonDoneEvent) {
            logonDone((LogonDoneEvent) updateEvent);
        }
    }

    @Override
    public void deInit() {
        // deInit sets rootWindow to null at the end, so a second call returns here and does
        // nothing.
        if (this.rootWindow == null) {
            return;
        }
        // Docking listeners are detached first so the teardown below does not fire listener
        // callbacks.
        this.rootWindow.removeListener(this.dockingWindowListener);
        if (this.tabWindow != null) {
            this.tabWindow.removeListener(this.dockingTabWindowListener);
        }

        reader.deInit();
        tornViews.clear();
        if (openPosView != null) {
            openPosView.dispose();
            openPosView = null;
        }
        if (executionTrackingFrame != null) {
            executionTrackingFrame.dispose();
            executionTrackingFrame = null;
        }
        if (orderTrackingFrame != null) {
            orderTrackingFrame.dispose();
            orderTrackingFrame = null;
        }
        if (childTrackingFrame != null) {
            childTrackingFrame.dispose();
            childTrackingFrame = null;
        }

        menuBar = null;
        if (accountMenu != null) {
            accountMenu.dispose();
            accountMenu = null;
        }

        autoLoadLayout = null;

        if (pendingView != null) {
            // Pending and history views are detached from the analytics listener before it is
            // disposed further down. Keep this order.
            if (analyticsListener != null) {
                analyticsListener.removeFieldUpdateListener(pendingView);
            }
            pendingView.dispose();
            pendingView = null;
        }
        if (logView != null) {
            logView.dispose();
            logView = null;
        }
        if (averageView != null) {
            averageView.dispose();
            averageView = null;
        }
        if (historyView != null) {
            if (analyticsListener != null) {
                analyticsListener.removeFieldUpdateListener(historyView);
            }
            historyView.dispose();
            historyView = null;
        }
        if (analyticsListener != null) {
            analyticsListener.dispose();
            analyticsListener = null;
        }

        if (closPosView != null) {
            closPosView.dispose();
            closPosView = null;
        }
        if (summaryView != null) {
            summaryView.dispose();
            summaryView = null;
        }

        if (accountModel != null) {
            accountModel.removeAccountModelListener(accountListener);
            accountModel.dispose();
            accountsLayerUI.cleanup();
        }
        if (summaryHeader != null) {
            summaryHeader.dispose();
            summaryHeader = null;
        }

        if (oeLDoneAway != null) {
            oeLDoneAway.close();
            oeLDoneAway.dispose();
        }

        closeFrame();

        if (leftActionPanel != null) {
            leftActionPanel.cleanup();
        }
        if (rightActionPanel != null) {
            rightActionPanel.cleanup();
        }
        if (topActionPanel != null) {
            topActionPanel.cleanup();
        }
        if (bottomActionPanel != null) {
            bottomActionPanel.cleanup();
        }

        // Floating windows are collected first and docked afterwards, because docking changes the
        // root's child list while it is being walked.
        List<FloatingWindow> windowsToReDock = new ArrayList<>();
        if (this.rootWindow != null) {
            for (int i = 0; i < this.rootWindow.getChildWindowCount(); i++) {
                DockingWindow childWindow = this.rootWindow.getChildWindow(i);
                if (childWindow instanceof FloatingWindow) {
                    windowsToReDock.add((FloatingWindow) childWindow);
                }
            }
        }
        for (FloatingWindow window : windowsToReDock) {
            window.dock();
        }

        for (int i = 0; i < viewMapAll.getViewCount(); i++) {
            viewMapAll.removeView(i);
        }

        if (this.rootWindow != null) {
            RootWindowProperties props = this.rootWindow.getRootWindowProperties();
            // The theme and title style super objects are detached from the properties before the
            // root window is emptied and removed.
            props.removeSuperObject(this.currentTheme.getRootWindowProperties());
            props.removeSuperObject(this.titleBarStyleProperties);
            this.rootWindow.removeAll();
            this.mainPanel.remove(this.rootWindow);
        }
        this.mainView.remove(this.mainPanel);
        // Clearing these fields makes later calls to deInit and applyArrangeModeTitleBarVisibility
        // return early.
        this.rootWindow = null;
        this.tabWindow = null;
        this.splitPane = null;
        this.splitPane2 = null;
        this.viewMapAll = null;
        this.accountViews = null;
        this.mainPanel = null;
    }

    @Override
    public void dispose() {
        // The toolbar link listener is removed before the frame goes away, so the link button
        // stops calling back into this frame.
        if (toolBar != null) {
            toolBar.getLinkButton().removeLinkButtonChangedListener(this);
            toolBar.cleanup(true);
        }
        SettingsData layout = WindowManager.getInstance().getCurrentLayout();
        if (layout != null) {
            // During a fast-load layout the frame is only hidden, not disposed. This assumes the
            // current layout is a LayoutSettingsData.
            if (((LayoutSettingsData) layout).isFastLoad()) {
                setVisible(false);
            } else {
                super.dispose();
            }
        } else {
            super.dispose();
        }
    }

    public void unselectAccountActionButtons() {
        unselectAccountActionButtons(leftActionPanel);
        unselectAccountActionButtons(rightActionPanel);
        unselectAccountActionButtons(topActionPanel);
        unselectAccountActionButtons(bottomActionPanel);
    }

    /**
     * Stops only toggle buttons that act on account selection. Other buttons keep their state.
     */
    private void unselectAccountActionButtons(ActionButtonListPanel actionPanel) {
        ArrayList<ActionButtonPanel> buttonPanels = actionPanel.getButtonPanels();
        for (ActionButtonPanel buttonPanel : buttonPanels) {
            if (buttonPanel instanceof ActionToggleButtonPanel) {
                ActionToggleButtonPanel toggleButtonPanel = (ActionToggleButtonPanel) buttonPanel;
                if (toggleButtonPanel.isAccountSelectionAction()) {
                    toggleButtonPanel.stopAction();
                }
            }
        }
    }

    /**
     * Needs createActionButtons to have run first. Fonts fall back to accountFont when no
     * preference is stored. Both fonts are applied to all four panels.
     */
    public void doActionPanels(OrderEntryDefaults defaults) {
        boolean showLeft = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.left");
        boolean showRight = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.right");
        boolean showTop = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.top");
        boolean showBottom = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.bottom");
        // action buttons
        Font actionFont = defaults.getFont(
                "account.view.action.font",
                "account.view.action.font.style",
                "account.view.action.font.size",
                this.accountFont
        );

        Font actionListFont = defaults.getFont(
                "account.view.action.font.list",
                "account.view.action.font.list.style",
                "account.view.action.font.list.size",
                this.accountFont
        );
        leftActionPanel.setVisible(showLeft);
        rightActionPanel.setVisible(showRight);
        topActionPanel.setVisible(showTop);
        bottomActionPanel.setVisible(showBottom);
        leftActionPanel.setFont(actionFont);
        rightActionPanel.setFont(actionFont);
        topActionPanel.setFont(actionFont);
        bottomActionPanel.setFont(actionFont);
        leftActionPanel.setListButtonFont(actionListFont);
        rightActionPanel.setListButtonFont(actionListFont);
        topActionPanel.setListButtonFont(actionListFont);
        bottomActionPanel.setListButtonFont(actionListFont);

        // Forces a new layout after the panel visibility changes.
        this.invalidate();
        this.validate();
    }

    protected void doExport() {
        OEAccountView accountView = getUserSelectedView("Export", getTabAccountViews(), guessSelectedView());
        // Nothing is exported when no view is chosen.
        if (accountView != null) {
            accountView.export(ViewUtil.getRootView(accountView));
        }
    }
}
