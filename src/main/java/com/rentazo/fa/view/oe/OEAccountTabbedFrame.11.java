package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.util.Processor;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JRootPane;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;

public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor,
        OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable,
        HasActiveSymbol {

    private OEAccountToolBar toolBar;

    private RootWindow rootWindow;

    private final List<OEAccountView> tornViews = new ArrayList<OEAccountView>();

    private OrderEntryDefaults defaults = null;

    private OEHistoryReaderX reader;

    private AccountModel accountModel = new AccountModel();
    private AccountsLayerUI accountsLayerUI;

    class MyDockingWindowListener extends DockingWindowAdapter {

        /**
         * Walks up the parent chain and returns the nearest enclosing FloatingWindow, or null if
         * the window is null or sits only in the main root window.
         */
        public FloatingWindow getFloatingWindow(DockingWindow window) {
            if (window == null) {
                return null;
            }
            if (window instanceof FloatingWindow) {
                return (FloatingWindow) window;
            }
            return getFloatingWindow(window.getWindowParent());
        }

        @Override
        public void windowClosed(DockingWindow window) {
            super.windowClosed(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;

                Component comp = view.getComponent();

                if (comp instanceof OEFieldsView) {

                    OEFieldsView aView = (OEFieldsView) comp;

                    // The show preference is written only while connected to the server. The menu
                    // item is re-enabled either way, so the view can be reopened.
                    if (OEServerConnection.isConnected()) {
                        setShowProperty(aView.getViewName(), false);
                    }

                    enableMenuItems(aView.getViewName(), true);
                } else if (view.getTitle().equals("Summary")) {

                    if (OEServerConnection.isConnected()) {
                        setShowProperty(view.getTitle(), false);
                    }

                    enableMenuItems(view.getTitle(), true);
                }
            }

            OESummaryView summary = getSummaryView();
            // The summary does not count as showing when the window being closed is itself the
            // summary tab, even though the summary view is still visible at this point.
            boolean summaryIsShowing =
                    (summary != null) && summary.isVisible() && !OrderEntryStrings.TAB_SHOW_SUMMARY.equalsIgnoreCase(window.getTitle());
            updateShowMenu(getTabAccountViews(), summaryIsShowing);

            // Make sure the same order is preserved while closing.
            preserveViewOrder();
        }

        @Override
        public void windowClosing(DockingWindow dockingWindow) throws OperationAbortedException {
            super.windowClosing(dockingWindow);
            // bring closing windows back into the window
            if (dockingWindow instanceof FloatingWindow) {
                dockingWindow.dock();
            }
        }

        @Override
        public void windowDocked(DockingWindow window) {
            super.windowDocked(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;

                // Undocking hides a view's title bar, so docking puts back the visibility set for
                // the whole root window.
                boolean visible =
                        rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                view.getViewProperties().getViewTitleBarProperties().setVisible(visible);

                Component comp = view.getComponent();

                if (comp instanceof OEAccountView) {
                    OEAccountView aView = (OEAccountView) comp;
                    // A docked view is no longer torn off, so it drops out of the title updates
                    // for floating views.
                    if (tornViews.contains(aView)) {
                        tornViews.remove(comp);
                    }
                }
            }
        }

        /**
         * Any window taken out of a floating window, at any depth, is docked straight back into
         * the main root window, so views never end up detached on their own.
         */
        @Override
        public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
            super.windowRemoved(removedFromWindow, removedWindow);

            FloatingWindow floatingWindow = getFloatingWindow(removedFromWindow);
            if (floatingWindow != null) {
                removedWindow.dock();
            }
        }

        @Override
        public void windowRestored(DockingWindow window) {
            super.windowRestored(window);
            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;
                boolean visible =
                        rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                view.getViewProperties().getViewTitleBarProperties().setVisible(visible);
            }
        }

        @Override
        public void windowShown(DockingWindow window) {
            super.windowShown(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;

                Component comp = view.getComponent();

                if (comp instanceof OEFieldsView) {
                    OEFieldsView aView = (OEFieldsView) comp;

                    if (OEServerConnection.isConnected()) {
                        setShowProperty(aView.getViewName(), true);
                    }

                    enableMenuItems(aView.getViewName(), false);

                    // Forces the table header to lay out and repaint again once the account view
                    // becomes visible.
                    if (comp instanceof OEAccountView) {
                        ((OEAccountView) comp).getTableView().getTableHeader().revalidate();
                        ((OEAccountView) comp).getTableView().getTableHeader().repaint();
                    }
                } else if (view.getTitle().equals("Summary")) {
                    if (OEServerConnection.isConnected()) {
                        setShowProperty(view.getTitle(), true);
                    }

                    enableMenuItems(view.getTitle(), false);
                }
            } else if (window instanceof TabWindow) {
                // Showing a tab window shows all of its child views, so each one gets its show
                // preference and menu entry updated, not just the selected one.
                for (int i = 0; i < window.getChildWindowCount(); i++) {
                    DockingWindow dWindow = window.getChildWindow(i);

                    if (dWindow instanceof net.infonode.docking.View) {
                        net.infonode.docking.View view = (net.infonode.docking.View) dWindow;

                        Component comp = view.getComponent();

                        if (comp instanceof OEFieldsView) {
                            OEFieldsView aView = (OEFieldsView) comp;

                            if (OEServerConnection.isConnected()) {
                                setShowProperty(aView.getViewName(), true);
                            }

                            enableMenuItems(aView.getViewName(), false);
                        } else if (view.getTitle().equals("Summary")) {
                            if (OEServerConnection.isConnected()) {
                                setShowProperty(view.getTitle(), true);
                            }

                            enableMenuItems(view.getTitle(), false);
                        }
                    }
                }
                // Make sure the same order is preserved while showing.
                preserveViewOrder();
            }
        }

        @Override
        public void windowUndocked(DockingWindow window) {
            super.windowUndocked(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;
                // Floating views have no title bar; windowDocked and windowRestored turn it back
                // on.
                view.getViewProperties().getViewTitleBarProperties().setVisible(false);

                Component comp = view.getComponent();
                if (comp instanceof OEAccountView) {
                    OEAccountView aView = (OEAccountView) comp;
                    // The check keeps tornViews free of duplicates when the same view is undocked
                    // more than once.
                    if (!tornViews.contains(aView)) {
                        tornViews.add((OEAccountView) comp);
                    }

                    FloatingWindow floatingWindow = getFloatingWindow(window);
                    if (floatingWindow != null) {
                        // A floating window gets close enabled, this frame's icons, a listener
                        // that docks it back when it closes, and this frame's keyboard shortcuts.
                        floatingWindow.getWindowProperties().setCloseEnabled(true);
                        JRootPane rootPane = floatingWindow.getRootPane();
                        Container rootParent = rootPane.getParent();

                        if (rootParent instanceof Window) {
                            Window parentWindow = (Window) rootParent;
                            List<Image> parentIcons = OEAccountTabbedFrame.this.getIconImages();
                            parentWindow.setIconImages(parentIcons);
                        }

                        floatingWindow.addListener(new DockingWindowAdapter() {

                            @Override
                            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                                window.dock();
                            }
                        });

                        initKeyboardShortcuts(floatingWindow);
                    }
                } else {
                    FloatingWindow floatingWindow = getFloatingWindow(window);
                    if (floatingWindow != null) {
                        floatingWindow.getWindowProperties().setCloseEnabled(true);
                        JRootPane rootPane = floatingWindow.getRootPane();
                        Container rootParent = rootPane.getParent();

                        if (rootParent instanceof Window) {
                            Window parentWindow = (Window) rootParent;
                            List<Image> parentIcons = OEAccountTabbedFrame.this.getIconImages();
                            parentWindow.setIconImages(parentIcons);
                        }

                        floatingWindow.addListener(new DockingWindowAdapter() {
                            @Override
                            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                                window.dock();
                            }
                        });

                        initKeyboardShortcuts(floatingWindow);
                    }
                }
            } else if (window instanceof TabWindow) {
                // A floating tab window gets the same close, dock-on-close and shortcut handling,
                // but its icons are not set here.
                FloatingWindow floatingWindow = getFloatingWindow(window);
                if (floatingWindow != null) {
                    floatingWindow.getWindowProperties().setCloseEnabled(true);
                    floatingWindow.addListener(new DockingWindowAdapter() {
                        @Override
                        public void windowClosing(DockingWindow window) throws OperationAbortedException {
                            window.dock();
                        }
                    });

                    initKeyboardShortcuts(floatingWindow);
                }
            }
        }
    }

    private class AccountModelHandler extends AccountModelAdapter {
        /*
         * Called when the queried accounts of the account model change; refreshes titles and views
         * and passes the new account query on to the history reader.
         */
        @Override
        public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object source) {
            // A null message means there is no account query, so the titles and views are
            // refreshed but the history reader is not told.
            OEMessageAccount message = accountModel.getQueryAccountsAsMessage();
            if (message == null) {
                updateTitle();
                updateTornTitles();
                notifyViewsOfRefresh();
                return;
            }

            Collection<OEField> accountNumbers = message.findFieldsVector(60);

            // If field 60 does not occur, the reader still gets the message, but the action
            // buttons, admin menu and analytics fields are left unchanged.
            if (accountNumbers.size() == 0) {
                updateTitle();
                updateTornTitles();
                notifyViewsOfRefresh();
                reader.handleAccountMessage(message);
                return;
            }
            // Account action buttons are cleared only when the change did not come from this
            // frame.
            if (source == null || !(source instanceof OEAccountTabbedFrame)) {
                unselectAccountActionButtons();
            }
            updateTitle();
            updateTornTitles();
            notifyViewsOfRefresh();
            reader.handleAccountMessage(message);
            // A failure while building the admin menu is printed and ignored, so the analytics
            // fields are still subscribed.
            try {
                intAdminMenu(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscribeAnalyticsFields();
        }

        @Override
        public void serverConnectionName(String serverConnectionName) {
            updateTitle();
        }
    }

    /**
     * A toolbar toggle both stores the show preference and opens or closes the matching view.
     */
    public void doToggleViewAction(boolean showView, OEAccountToolBar.AccountView toggledView) {
        updateViewPrefs(showView, toggledView);
    }

    private void updateViewPrefs(boolean showView, OEAccountToolBar.AccountView view) {
        String viewName = view.getName();
        setShowProperty(viewName, showView);
        // The preference is stored before the view is closed or shown, so the docking callbacks
        // run with the new value already set.
        closeShowView(defaults, showView, view);
    }

    public void updateToolbarMenu(String viewName, String title) {
        toolBar.updateTabName(viewName, title);
    }

    /**
     * Needs accountsLayerUI to have been created first; before that this call throws a
     * NullPointerException.
     */
    public boolean getAccountsLinked() {
        return accountsLayerUI.isLinked();
    }

    public void updateShowMenu(OEAccountView[] oeViews, boolean isSummaryShowing) {
        toolBar.updateViewMenu(oeViews, isSummaryShowing);
    }
}
