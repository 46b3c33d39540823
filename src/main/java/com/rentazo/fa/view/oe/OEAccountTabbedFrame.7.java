package com.rentazo.fa.view.oe;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import javax.swing.JMenuBar;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.ViewMap;
import net.infonode.gui.componentpainter.RectangleComponentPainter;
import net.infonode.util.FilteredObjectInputStream;

public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor, OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable, HasActiveSymbol
{

	private final ArrayList<OEAccountView> viewsInLayoutOrder = new ArrayList<>();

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

    private SplitWindow splitPane;//the split pane for docking code
    private SplitWindow splitPane2;//the split pane for docking code
	private OEAccountToolBar toolBar;
	private TabWindow tabWindow;//the tab window for docking code
	private RootWindow rootWindow;//the root window for docking code
	private JMenuBar menuBar;
	private OEAccountMenu accountMenu;
	private final List<OEAccountView> tornViews = new ArrayList<>();
    private java.util.List<OEAccountView> tabViews = new ArrayList<>();
    private OrderEntryDefaults defaults = null;
    private ViewMap viewMapAll = new ViewMap();
	private NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
	private AccountModel accountModel = new AccountModel();
	private AccountsLayerUI accountsLayerUI;

    /**
     * Selects the query accounts from a layout saved in the legacy format
     * (account number or tree node name).
     *
     * @param layoutName	 the layout name prefix
     * @param layout	 the layout settings
     */
    public void loadLegacyLayoutAccount(String layoutName, SettingsData layout) {
        // A set, so a node matched both directly and through a parent is queried once.
        Set<AccountNode> selectedAccounts = Sets.newHashSet();
        // The tree node name is only tried when an account number was stored and no node has that
        // number.
        final String layoutItem = SettingsData.getLayout(layout, layoutName + ACCOUNT_ID);
        if (null != layoutItem) {
            int layoutAcctNum = USNumberFormatUtil.parseInt(layoutItem);
            AccountNode node = accountModel.findNodeByAccountNumber(layoutAcctNum);
            if (null != node) {
                selectedAccounts.add(node);
            } else {
                final String layoutItem1 = SettingsData.getLayout(layout, layoutName + TREE_NODE_NAME);
                if (null != layoutItem1) {

                    final List<AccountNode> allAccts = accountModel.getAllAccounts();
                    // Every node whose display name matches counts. A node without child accounts
                    // is added itself; otherwise its child accounts are added.
                    for (AccountNode tempnode : allAccts) {
                        if (tempnode.getDisplayName().equals(layoutItem1)) {
                            if (0 == tempnode.getAccounts().size()) {
                                selectedAccounts.add(tempnode);
                            } else {
                                selectedAccounts.addAll(tempnode.getAccounts().stream().collect(Collectors.toList()));
                            }
                        }
                    }
                }
            }
        }

        // Always called, so a missing or unmatched entry sets an empty query list.
        accountModel.setQueryAccounts(this, ImmutableList.copyOf(selectedAccounts));
    }

    /**
     * Keys are read with the layout name and the security id as prefixes, but stored with only the
     * id prefix. For example, with name "L" and id "7", "L7account.view.pandl.mid" is read and
     * stored as "7account.view.pandl.mid". Absent keys leave the existing default unchanged.
     */
    protected void loadProfitAndLoss(String name, SettingsData layout) {
        // load the values into the defaults class with the
        // SecurityID prefixed to the key
        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();
            String layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.lastPrePostBidAskDuring");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.bidShortAskLong");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.bidShortAskLong", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.last");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.last", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.last+");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.last+", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.mid");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.mid", layoutItem);
            }
        }
    }

    protected void loadSearchFilterViews(OrderEntryDefaults defaults) {
        // With no stored value, username, destination, reference id and banners are shown. Main
        // order id, exchange, overnight-only and done-away-only are off.
        boolean isUserName = defaults.getBooleanProperty(null, "account.view.filter.show.username", true);
        boolean isDest = defaults.getBooleanProperty(null, "account.view.filter.show.dest", true);
        boolean isRefId = defaults.getBooleanProperty(null, "account.view.filter.show.refid", true);
        boolean isMainOrderId = defaults.getBooleanProperty(null, "account.view.filter.show.mainorderid", false);
        boolean isExchange = defaults.getBooleanProperty(null, "account.view.filter.show.exchange", false);
        boolean isBanners = defaults.getBooleanProperty(null, "account.view.filter.show.banners", true);
        boolean isShowOverNight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
        boolean isShowDoneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
        toolBar.setVisibleFilterComponents(isUserName, isDest, isRefId, isMainOrderId, isExchange, isBanners, isShowOverNight, isShowDoneAway);
    }


    /**
     * Loads the whole account frame from a saved layout. Most keys sit under name +
     * ".account.frame+"; the hide-tools and docking keys use the bare name. The order matters: the
     * docking tree is rebuilt before the view flags are read, and the account tree listeners are
     * off while accounts load.
     */
    protected void loadTheLayout(String name, SettingsData layout) {
        // The base frame settings load first, so getSize() below already reflects the saved frame
        // size.
        super.loadLayout(name, layout);
        boolean bWait = false;
        final String layoutName = name + ".account.frame+";

        String layoutItem = SettingsData.getLayout(layout, layoutName + SPLITPANE_ID + 1);

        if (null != layoutItem && null != splitPane) {
            // The divider is stored in points and turned into a fraction of the current height.
            // For example, 300 points in a 600 high frame gives 0.5.
            int dividerPoints = USNumberFormatUtil.parseInt(layoutItem);
            Dimension windowSize = this.getSize();
            float dividerPercent = (float) dividerPoints / (float) windowSize.getHeight();
            splitPane.setDividerLocation(dividerPercent);
        }

		layoutItem = SettingsData.getLayout(layout, layoutName + SPLITPANE_ID + 2);//split pane 2 divides the width
		if (null != layoutItem && null != splitPane2) {
            int dividerPoints = Util.parseInt(layoutItem);
            Dimension windowSize = this.getSize();
            // Split pane 2 divides the width, so the saved points are divided by the frame width.
            // For example, 250 of 1000 gives 0.25.
            float dividerPercent = (float) dividerPoints / (float) windowSize.getWidth();
            splitPane2.setDividerLocation(dividerPercent);
        }

        accountFont = layout.getFont(layoutName, LAFSettings.getThemeFont(), false);
        defaults.setFont(accountFont);

		String linkedValueString = SettingsData.getLayout(layout, (layoutName + WINDOW_LINKED));
        int linkedValue;
        final LinkButton linkbutton = toolBar.getLinkButton();
        // Accepts "true" or "false" as 1 or 0. Any other value is read as an int, falling back to
        // the current linked value.
        if (Boolean.TRUE.toString().equalsIgnoreCase(linkedValueString)) {
            linkedValue = 1;
        } else if (Boolean.FALSE.toString().equalsIgnoreCase(linkedValueString)) {
            linkedValue = 0;
        } else {
            linkedValue = layout.getInt((layoutName + WINDOW_LINKED), getLinked());
        }
        if (null != toolBar) {
            if (null != linkbutton) {
                linkbutton.setLinked(linkedValue);
            }
        }

		int linkedOutValue = SettingsData.getLayoutInt(layout, (layoutName + ".window.linking.out"), getLinkedOut());
		setLinkedOut(linkedOutValue);
		assert linkbutton != null;
		linkbutton.setRawLinkedValue(linkedOutValue);

        final String tabLayoutName = layoutName.concat(TAB_ID);
        int i;
        for (i = 0; i < tabViews.size(); i++) {
            // Per tab index i, the new column order key wins. The old key is only read when the
            // new one is absent.
            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLPOSNEW_ID + i);//load new way of columns
            if (null != layoutItem) {
                setAccountWindowNewColumnOrder(i, layoutItem);
            } else {//otherwise load old
                layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLPOS_ID + i);
                if (null != layoutItem) {
                    setAccountWindowColumnOrder(i, layoutItem);
                }
            }


            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLWIDTH_ID + i);
            if (null != layoutItem) {
                setAccountWindowColumnLayout(i, layoutItem);
            }
            // This key has no tab index, so every pass of the loop selects the same saved tab.
            layoutItem = SettingsData.getLayout(layout, tabLayoutName);
            if (null != layoutItem) {
                setCurrentAccountTab(layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLSORTING_ID + i);
            if (null != layoutItem) {
                setAccountWindowColumnSort(layoutItem, i);
            }

            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLRENDERER_ID + i);
            if (null != layoutItem) {
                setAccountWindowRendererSettings(layoutItem, i);
            }

            loadAccountWindowColumnFormatSettings(tabLayoutName + COLFORMAT_ID + i, layout, i);
        }

        this.gridTable.loadLayout(name, layout);

        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_SYMBOL);
        if (null != layoutItem) {
            this.getFilter().setSymbol(layoutItem);
        }

        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_REFID);
        if (null != layoutItem) {
            this.getFilter().setReferenceID(layoutItem);
        }

        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_USERNAME);
        if (null != layoutItem) {
            this.getFilter().setUsername(layoutItem);
        }

        // Linked Symbols
        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_LINKED_SYMBOL);
        if (null != layoutItem) {
            this.getFilter().setLinkedSymbol(Boolean.valueOf(layoutItem));
        }

        // Account linked
        layoutItem = SettingsData.getLayout(layout, layoutName + ACCOUNT_LINKED);
        if (null != layoutItem) {
            boolean linked = Boolean.valueOf(layoutItem);
            setAccountLinked(linked);
            if (null != accountMenu) {
                accountMenu.setSelectedLinkAccountItem(linked);
            }
        }

        this.changeFont(accountFont);

        loadTornViews(layoutName, layout);
        this.loadLayoutColor(layoutName, layout);
        this.loadProfitAndLoss(layoutName, layout);
        this.loadAutoExportSettings(layoutName, layout);
        this.loadViewNameSettings(layoutName, layout);

        if (null != this.toolBar) {
            // Load the toolbar state first, and run its search only after tool visibility and the
            // menu bar are settled.
            final boolean doSearch = toolBar.loadLayoutFromToolbar(layout, layoutName);
            String hideToolsStr = (SettingsData.getLayout(layout, (name + "HideTools")));
            if (hideToolsStr != null) {
                // Only a stored value changes tool visibility. Anything other than "true",
                // ignoring case and surrounding spaces, shows the tools.
                boolean hideTools = (hideToolsStr.trim()).compareToIgnoreCase("true") == 0;
                toolBar.setToolsHidden(hideTools);
            }// else don't change since hide wasn't stored
            if (null != menuBar) {
                menuBar.setVisible(isToolBarVisible());
            }
            if (doSearch) {
                this.toolBar.doSearch();
            }
        }

        this.loadLayoutGeneral(layoutName, layout);
        if (null != this.toolBar) {
            this.toolBar.updateViewMenuWithPrefs(this.defaults);
        }
        this.updateTitle();

        final String dockingLayout = SettingsData.getLayout(layout, name + "DockingWindows");
        if (null != dockingLayout) {//restore the saved docking window layout
            // The saved docking tree is MIME Base64 text, decoded and read through the filtered
            // object stream.
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));
            try {
                rootWindow.read(FilteredObjectInputStream.create(bis));
                // Reading replaces the window tree, so the split and tab windows are found again
                // by name. The tab window is searched from the innermost split outward, and from
                // the root when a split is missing.
                splitPane2 = findSplitWindow(rootWindow, "split.window");
                if (splitPane2 == null) {
                    tabWindow = findTabWindow(rootWindow, "account.views.tab.window");
                } else {
                    splitPane = findSplitWindow(splitPane2, "split.window.2");
                    if (splitPane == null) {
                        tabWindow = findTabWindow(rootWindow, "account.views.tab.window");
                    } else {
                        tabWindow = findTabWindow(splitPane, "account.views.tab.window");
                        if (tabWindow == null) {
                            tabWindow = findTabWindow(splitPane2, "account.views.tab.window");
                        }
                    }
                }
                RootWindowProperties properties = new RootWindowProperties();
                NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
                // Layers the gradient theme under the root window properties, then applies the
                // tile style to both.
                properties.addSuperObject(currentTheme.getRootWindowProperties());

                applyDockingTileStyle(properties);

                rootWindow.getRootWindowProperties().addSuperObject(properties);
                applyDockingTileStyle(rootWindow.getRootWindowProperties());
                properties.getDragRectangleShapedPanelProperties().setComponentPainter(new RectangleComponentPainter(Color.YELLOW, 5));
                boolean test2 = !layout.equals(WindowManager.getInstance().getCurrentLayout());
                // A fast load of a layout that is not the window manager's current layout keeps
                // this frame hidden.
                if (test2 && (layout instanceof LayoutSettingsData) && (((LayoutSettingsData) layout).isFastLoad())) {
                    this.setVisible(false);
                }
            } catch (IOException | NullPointerException e) {
                // On a read failure the message is printed and loading continues with whatever
                // window tree is in place.
                StringOut.println(e.getMessage());
            }
        }

        //dock any floating windows when floating windows are disabled
        if (!isFloatingWindows()) {
            // Undocked windows are collected first and docked afterwards, because docking changes
            // the root's child windows during the count loop.
            List<DockingWindow> floaters = new ArrayList<DockingWindow>();
            final int count = rootWindow.getChildWindowCount();
            for (int i2 = 0; i2 < count; i2++) {
                DockingWindow window = rootWindow.getChildWindow(i2);
                if (window.isUndocked()) {
                    floaters.add(window);
                }
            }

            for (DockingWindow window : floaters) {
                window.dock();
            }
        }

        //record which views are shown
        enableTearout();
        // A view that is restorable is recorded as shown. Field views store their flag by view
        // name; the view titled "Summary" uses its own key.
        for (int i2 = 0; i2 < viewMapAll.getViewCount(); i2++) {
            net.infonode.docking.View view = viewMapAll.getViewAtIndex(i2);
            final Component comp = view.getComponent();
            if (comp instanceof OEFieldsView) {
                OEFieldsView aView = (OEFieldsView) comp;
                setShowProperty(aView.getViewName(), view.isRestorable());
            } else if ((view.getTitle()).equals("Summary")) {
                defaults.setProperty(null, "account.view.show.summary", String.valueOf(view.isRestorable()));
            }
        }

        addTabMovementListener();
        loadSearchFilterViews(defaults);
        setQueryHints(defaults);

        accountModel.setFrameLID(name);
        // Tree listeners stay off while accounts and the accounts layer load, and are added back
        // once both are done.
        accountsLayerUI.removeTreeListeners();
        accountModel.loadLayout(layout);
        // The legacy account keys are only used when the saved layout subscribes to no account
        // numbers.
        if (0 == accountModel.getSubscribedAccountNumbers().size()) {
            loadLegacyLayoutAccount(layoutName, layout);
        }
        // Each view gets the font and defaults before it is sorted.
        for (OEAccountView view : viewsInLayoutOrder) {
            view.setDefaults(accountFont, defaults);
            sortView(view);
        }
        loadTrackingLayout();

        accountsLayerUI.loadLayout(layoutName,layout);
        accountsLayerUI.addTreeListeners();
        this.updateTitle();

        // Applies the pinned state restored by the accounts layer.
        if (accountsLayerUI.isPinned()) {
            this.pinAccountsView();
        } else {
            this.unPinAccountsView();
        }

        applyArrangeModeTitleBarVisibility();

    }

	protected void loadTornViews(String name, SettingsData layout) {
		// Cleared on every load, and only refilled when floating windows are enabled.
		tornViews.clear();
		if (isFloatingWindows()) {
            for (int i = 0; i < tabViews.size(); i++) {
                Object obj = tabViews.get(i);
                if (obj != null) {
                    StringBuilder layoutName = new StringBuilder(name);
                    layoutName.append("OEAccountVF");
                    // The value stored under each index is a tab view name. That view's own bounds
                    // are read under name + "OEAccountVF" + the view name.
                    String layoutItem = SettingsData.getLayout(layout, layoutName.toString() + TORN_VIEW + i);
					if (layoutItem != null) {
						OEAccountView view = getTabView(layoutItem);
						if (view != null) {
							loadUndockedLayout(view, layoutName + layoutItem, layout);
						}
					}
				}
			}
		}
		setVisible(isVisible());
	}//end of loadTornViews

	/**
	 * Each tracking frame that exists loads windowID + "Default" from the master user's first
	 * settings collection. It keeps its state when that collection or entry is absent.
	 */
	private void loadTrackingLayout() {
		if (executionTrackingFrame != null) {
			String windowID = executionTrackingFrame.getLayoutID();
			// see if one with the windowID name exists
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) {
					executionTrackingFrame.loadLayout(windowID + "Default", settingsData);
				}
			}
		}
		if (orderTrackingFrame != null) {
			String windowID = orderTrackingFrame.getLayoutID();
			// see if one with the windowID name exists
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) {
					orderTrackingFrame.loadLayout(windowID + "Default", settingsData);
				}
			}
		}
		if (childTrackingFrame != null) {
			String windowID = childTrackingFrame.getLayoutID();
			// see if one with the windowID name exists
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) {
					childTrackingFrame.loadLayout(windowID + "Default", settingsData);
				}
			}
		}
	}//end of loadTrackingLayout

    /**
     * Load the layout of a torn-off view and undock it
     *
     * @param view a value of type 'OEAccountView'
     * @param name a value of type 'String'
     * @param layout a value of type 'SettingsData'
     */
    public void loadUndockedLayout(OEAccountView view, String name, SettingsData layout)
    {
        // Bounds count as thousandths of the screen unless the layout says otherwise.
        boolean savedAsPercent = (SettingsData.getLayoutBoolean(layout, (name + "SavedPercent"), true));
        try {
            Properties props = layout.getProperties();
            if (props == null)
            {
                throw new NullPointerException("Could not read layout");
            }
            Dimension windowSize = this.getSize();
            // Missing keys fall back to this frame's position and size.
            int x = SettingsData.getLayoutInt(layout, name + "WX", getX());
            int y = SettingsData.getLayoutInt(layout, name + "WY", getY());
            int height = SettingsData.getLayoutInt(layout, name + "WH", windowSize.height);
            int width = SettingsData.getLayoutInt(layout, name + "WW", windowSize.width);
            toolBarVisible = SettingsData.getLayoutBoolean(layout, name + "TBVisible", true);

            if (savedAsPercent)
            {//bounds are stored in thousandths of the screen size
                Dimension screenSize = ILFrame.getScreenSize();

                // For example, x = 500 on a 1920 wide screen gives 960. Negative positions become
                // 20, but only for values saved this way.
                x = (int) ((x / 1000f) * screenSize.getWidth());
                y = (int) ((y / 1000f) * screenSize.getHeight());
                if (x < 0)
                {
                    x = 20;
                }
                if (y < 0)
                {
                    y = 20;
                }
                width = (int) ((width / 1000f) * screenSize.getWidth());
                height = (int) ((height / 1000f) * screenSize.getHeight());
            }
            view.setBounds(x, y, width, height);
            view.setPreferredSize(new Dimension(width, height));
            this.undock(this.tabWindow, view, new Point(x, y));//this undocks the views that were taken off the docking pane
            this.initKeyboardShortcuts(view);
            // A view is listed once, even when it is loaded again.
            if (!tornViews.contains(view))
            {
                tornViews.add(view);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }//end of loadUndockedLayout

    /**
     * Every view name default is written. A name missing from the layout falls back to the view's
     * current name, or the summary enum name for the summary.
     */
    protected void loadViewNameSettings(String layoutName, SettingsData layout)
    {
        // These keys take TAB_ID followed by "." as a prefix.
        final String tabLayoutName = layoutName.concat(TAB_ID + ".");
        String viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.order.log.name");
        if (null == viewName)
        {
            viewName = logView.getViewName();
        }
        defaults.setProperty(null, "account.view.order.log.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.summary.name");
        if (null == viewName)
        {
            viewName = OEAccountToolBar.AccountView.SUMMARY.getName();
        }
        defaults.setProperty(null, "account.view.summary.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.orders.pending.name");
        if (null == viewName)
        {
            viewName = pendingView.getViewName();
        }
        defaults.setProperty(null, "account.view.orders.pending.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.trade.history.name");
        if (null == viewName)
        {
            viewName = historyView.getViewName();
        }
        defaults.setProperty(null, "account.view.trade.history.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.open.positions.name");
        if (null == viewName)
        {
            viewName = openPosView.getViewName();
        }
        defaults.setProperty(null, "account.view.open.positions.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.closed.positions.name");
        if (null == viewName)
        {
            viewName = closPosView.getViewName();
        }
        defaults.setProperty(null, "account.view.closed.positions.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.average.prices.name");
        if (null == viewName)
        {
            viewName = averageView.getViewName();
        }
        defaults.setProperty(null, "account.view.average.prices.name", viewName);
    }

}
