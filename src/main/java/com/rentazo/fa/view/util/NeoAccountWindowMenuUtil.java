/*
 * Builds the right-click popup menus for InfoNode docking windows. createWindowMenuFactory is the
 * entry point: for each window it assembles dock-state actions, a Rename item, optional tab
 * orientation and direction submenus, and a Show View submenu fed by the ViewFactoryManager. When
 * the owning MainFrame is an OEAccountTabbedFrame, closing, showing or renaming a view also
 * updates that frame's Show menu, banners, log view or toolbar. Renamed titles are saved in
 * OrderEntryDefaults under a key chosen by matching the view's default localized name.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OELogView;
import com.rentazo.fa.view.oe.OESummaryView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.infonode.docking.AbstractTabWindow;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.WindowBar;
import net.infonode.docking.WindowPopupMenuFactory;
import net.infonode.docking.action.CloseOthersWindowAction;
import net.infonode.docking.action.CloseWithAbortWindowAction;
import net.infonode.docking.action.DockWithAbortWindowAction;
import net.infonode.docking.action.MaximizeWithAbortWindowAction;
import net.infonode.docking.action.MinimizeWithAbortWindowAction;
import net.infonode.docking.action.RestoreWithAbortWindowAction;
import net.infonode.docking.action.UndockWithAbortWindowAction;
import net.infonode.docking.internalutil.InternalDockingUtil;
import net.infonode.docking.util.ViewFactory;
import net.infonode.docking.util.ViewFactoryManager;
import net.infonode.gui.icon.button.ArrowIcon;
import net.infonode.gui.menu.MenuUtil;
import net.infonode.tabbedpanel.TabbedPanelProperties;
import net.infonode.tabbedpanel.titledtab.TitledTabProperties;
import net.infonode.util.Direction;

public class NeoAccountWindowMenuUtil {

	/**
	 * Holds one arrow icon per docking direction, in the order Direction.getDirections returns;
	 * both tab submenus pick icons by that same index.
	 */
	private static final Icon[] ARROW_ICONS = new Icon[4];

	public static final String ACCOUNT_ORDER_LOG_NAME;
	public static final String ACCOUNT_ORDERS_PENDING_NAME;
	public static final String ACCOUNT_TRADE_HISTORY_NAME;
	public static final String ACCOUNT_OPEN_POSITIONS_NAME;
	public static final String ACCOUNT_CLOSED_POSITIONS_NAME;
	public static final String ACCOUNT_AVERAGE_PRICES_NAME;
	public static final String ACCOUNT_SUMMARY_NAME;

	static {
		final Direction[] directions = Direction.getDirections();

		// Each icon is one pixel larger than the docking library's default button icon size.
		for (int i = 0; i < directions.length; i++)
			ARROW_ICONS[i] = new ArrowIcon(InternalDockingUtil.DEFAULT_BUTTON_ICON_SIZE + 1, directions[i]);

		// Default tab names are read from the order-entry resources once, at class load;
		// setViewTitleName compares view names against these exact strings.
		ACCOUNT_ORDER_LOG_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.log");
		ACCOUNT_ORDERS_PENDING_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.pending");
		ACCOUNT_TRADE_HISTORY_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.history");
		ACCOUNT_OPEN_POSITIONS_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.open.positions");
		ACCOUNT_CLOSED_POSITIONS_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.closed.positions");
		ACCOUNT_AVERAGE_PRICES_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.average.prices");
		ACCOUNT_SUMMARY_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.summary");

	}

	private NeoAccountWindowMenuUtil() {
	}

	/**
	 * Returns the window itself when it is a tab window, otherwise its parent when that parent is
	 * a tab window, and otherwise null, so callers must handle null.
	 */
	public static AbstractTabWindow getTabWindowFor(final DockingWindow window) {
		return (AbstractTabWindow)(window instanceof AbstractTabWindow ? window :
				(window.getWindowParent() == null || !(window.getWindowParent() instanceof AbstractTabWindow) ? null :
					(AbstractTabWindow)window.getWindowParent()));
	}

	/**
	 * Every window gets undock, dock, restore and minimize, but only a TabWindow gets maximize.
	 * Close is always added, and Close Others only when the parent is a tab window; each action is
	 * bound to this window.
	 */
	public static void addWindowMenuItems(final MainFrame frame, final JPopupMenu menu, DockingWindow window) {

		menu.add(UndockWithAbortWindowAction.INSTANCE.getAction(window).toSwingAction());
		menu.add(DockWithAbortWindowAction.INSTANCE.getAction(window).toSwingAction());
		menu.add(RestoreWithAbortWindowAction.INSTANCE.getAction(window).toSwingAction());
		menu.add(MinimizeWithAbortWindowAction.INSTANCE.getAction(window).toSwingAction());

		if (window instanceof TabWindow)
			menu.add(MaximizeWithAbortWindowAction.INSTANCE.getAction(window).toSwingAction());

		final ActionListener closeActionListener = e -> {
			// invokeLater defers the update so the close action has taken effect before the Show
			// menu is recomputed.
			SwingUtilities.invokeLater(() -> {

				if (frame instanceof OEAccountTabbedFrame) {

					final OEAccountTabbedFrame tabbedFrame = (OEAccountTabbedFrame) frame;
					final OEAccountView[] oeViews = tabbedFrame.getTabAccountViews();
					final OESummaryView summary = tabbedFrame.getSummaryView();

					// The summary counts as showing only if it exists and is visible, and the
					// window being closed is not titled TAB_SHOW_SUMMARY (ignoring case). So
					// closing the summary tab itself passes false.
					final boolean summaryIsShowing = summary != null && summary.isVisible()
							&& !(OrderEntryStrings.TAB_SHOW_SUMMARY).equalsIgnoreCase(window.getTitle());

					tabbedFrame.updateShowMenu(oeViews, summaryIsShowing);
				}

			});
		};

		// The same listener is attached to Close and Close Others, so either one refreshes the
		// Show menu.
		menu.add(CloseWithAbortWindowAction.INSTANCE.getAction(window).toSwingAction()).addActionListener(closeActionListener);

		if (window.getWindowParent() instanceof AbstractTabWindow)
			menu.add(CloseOthersWindowAction.INSTANCE.getAction(window).toSwingAction()).addActionListener(closeActionListener);



	}

	/**
	 * Adds a Show View submenu with one item per registered view factory, or adds nothing when the
	 * manager has no factories.
	 */
	public static void addNewViewMenuItems(final MainFrame frame, JPopupMenu menu, final DockingWindow window,
	                                       ViewFactoryManager viewManager) {
		ViewFactory[] viewFactories = viewManager.getViewFactories();
		if (viewFactories.length == 0)
			return;
		JMenu viewsPopup = new JMenu("Show View");
		for (int i = 0; i < viewFactories.length; i++) {
			final ViewFactory vf = viewFactories[i];
			viewsPopup.add(new JMenuItem(vf.getTitle(), vf.getIcon())).addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					View view = vf.createView();

					// If the created view already belongs to this root window, it stays where it
					// is and nothing else happens.
					if (view.getRootWindow() == window.getRootWindow())
						return;

					// Restoring can move the view into this root window, and the second root check
					// below catches that case.
					view.restore();

					if (frame instanceof OEAccountTabbedFrame) {

						final OEAccountTabbedFrame tabbedFrame = (OEAccountTabbedFrame) frame;

						final OEAccountView[] oeViews = tabbedFrame.getTabAccountViews();

						// Only the first log view whose title matches the saved order log name
						// triggers a refresh. Every view still gets its checkBanners call.
						boolean logRefreshed = false;
						for (OEAccountView oeView : oeViews) {
							oeView.checkBanners();
							if (!logRefreshed && oeView instanceof OELogView) {
								// This key holds the title saved by setViewTitleName, so a log tab
								// still matches after it has been renamed.
								final String orderLogName = tabbedFrame.getDefaults().getProperty(null, "account.view.order.log.name");
								if (orderLogName != null && orderLogName.equalsIgnoreCase(view.getTitle())) {
									tabbedFrame.refreshLogView();
									logRefreshed = true;
								}
							}
						}

						// The summary flag is true only when the newly shown view's title is the
						// summary tab name, compared ignoring case.
						tabbedFrame.updateShowMenu(oeViews, view.getTitle().equalsIgnoreCase(OrderEntryStrings.TAB_SHOW_SUMMARY));

					}

					if (view.getRootWindow() == window.getRootWindow()) {
						return;
					}

					// A root window has its content replaced by the view; any other window gets
					// the view as a new tab in its tab window, and if there is no tab window the
					// view is not placed.
					if (window instanceof RootWindow)
						((RootWindow)window).setWindow(view);
					else {
						AbstractTabWindow tabWindow = getTabWindowFor(window);
						if (tabWindow != null)
							tabWindow.addTab(view);
					}
				}
			});
		}
		menu.add(viewsPopup);
	}

	/**
	 * Adds a Tab Orientation submenu for the window's tab window; window bars, and windows with no
	 * tab window, get no submenu.
	 */
	public static void addTabOrientationMenuItems(JPopupMenu menu, DockingWindow window) {
		final AbstractTabWindow tabWindow = getTabWindowFor(window);
		if (tabWindow == null || tabWindow instanceof WindowBar)
			return;
		JMenu orientationMenu = new JMenu("Tab Orientation");
		final TabbedPanelProperties properties = tabWindow.getTabWindowProperties().getTabbedPanelProperties();
		final Direction[] directions = Direction.getDirections();

		for (int i = 0; i < directions.length; i++) {
			final Direction dir = directions[i];
			final JMenuItem item = orientationMenu.add(new JMenuItem(dir.getName(), ARROW_ICONS[i]));

			// The current orientation is disabled, so only a change can be picked.
			item.setEnabled(dir != properties.getTabAreaOrientation());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The properties are looked up again at click time, so the change goes to the
					// tab window's current properties.
					tabWindow.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(dir);
				}
			});
		}
		menu.add(orientationMenu);
	}

	public static void addTabDirectionMenuItems(JPopupMenu menu, DockingWindow window) {
		final AbstractTabWindow tabWindow = getTabWindowFor(window);
		if (tabWindow == null)
			return;
		JMenu orientationMenu = new JMenu("Tab Direction");
		// The tab window's titled-tab properties are added as a super object, and this object is
		// read only to find the current direction so its item can be disabled.
		final TitledTabProperties properties = TitledTabProperties.getDefaultProperties();
		properties.addSuperObject(tabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties());
		final Direction[] directions = Direction.getDirections();
		for (int i = 0; i < directions.length; i++) {
			final Direction dir = directions[i];
			// LEFT is not offered as a tab direction; i keeps counting past it, so each remaining
			// icon still matches its direction.
			if (dir == Direction.LEFT)
				continue;
			final JMenuItem item = orientationMenu.add(new JMenuItem(dir.getName(), ARROW_ICONS[i]));

			item.setEnabled(dir != properties.getNormalProperties().getDirection());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties()
					.setDirection(dir);
				}
			});
		}
		menu.add(orientationMenu);
	}

	/**
	 * Root windows get only the Show View submenu. Window bars skip the dock-state actions but
	 * keep Rename, and tab submenus appear only when addTabItems is true.
	 */
	public static WindowPopupMenuFactory createWindowMenuFactory(final MainFrame frame, 
	                                                             final Component parent, final ViewFactoryManager viewFactoryManager, final OrderEntryDefaults defaults,
	                                                             final boolean addTabItems) {
		return new WindowPopupMenuFactory() {
			public JPopupMenu createPopupMenu(DockingWindow window) {
				JPopupMenu menu = new JPopupMenu(window.getTitle());

				if (!(window instanceof RootWindow)) {

					if (!(window instanceof WindowBar)) {
						addWindowMenuItems(frame, menu, window);
						menu.addSeparator();
					}

					addRenameMenuItem(frame, menu, window, parent, defaults);

					if (addTabItems) {
						addTabOrientationMenuItems(menu, window);
						addTabDirectionMenuItems(menu, window);
						menu.addSeparator();
					}
				}

				addNewViewMenuItems(frame, menu, window, viewFactoryManager);

				// Each optional section adds its own separator, so adjacent or trailing separators
				// are tidied here before the items are aligned.
				MenuUtil.optimizeSeparators(menu);
				MenuUtil.align(menu);

				return menu;
			}
		};
	}

	/**
	 * Maps a view's default localized name to the defaults key that stores its custom title. The
	 * match is exact and case-sensitive, and a name that matches none of the seven stores nothing.
	 */
	static void setViewTitleName(OrderEntryDefaults defaults, String viewName, String titleName) {

		if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_ORDER_LOG_NAME)) {
			defaults.setProperty(null, "account.view.order.log.name", titleName);
		} else if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_ORDERS_PENDING_NAME)) {
			defaults.setProperty(null, "account.view.orders.pending.name", titleName);
		} else if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_TRADE_HISTORY_NAME)) {
			defaults.setProperty(null, "account.view.trade.history.name", titleName);
		} else if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_OPEN_POSITIONS_NAME)) {
			defaults.setProperty(null, "account.view.open.positions.name", titleName);
		} else if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_CLOSED_POSITIONS_NAME)) {
			defaults.setProperty(null, "account.view.closed.positions.name", titleName);
		} else if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_AVERAGE_PRICES_NAME)) {
			defaults.setProperty(null, "account.view.average.prices.name", titleName);
		} else if (viewName.equals(NeoAccountWindowMenuUtil.ACCOUNT_SUMMARY_NAME)) {
			defaults.setProperty(null, "account.view.summary.name", titleName);
		}

	}

	public static void addRenameMenuItem(final MainFrame frame, final JPopupMenu menu, final DockingWindow window, final Component parent,
	                                     final OrderEntryDefaults defaults ) {

		// Only View windows can be renamed; for any other window the item is disabled, and the
		// listener also returns early.
		final View view = window instanceof View ? (View) window : null;

		final JMenuItem menuItem = new JMenuItem("Rename");

		if (view == null)
			menuItem.setEnabled(false);

		menuItem.addActionListener(ev -> 
		{
			if (view == null)
				return;

			final String title = JOptionPane.showInputDialog(parent, "New View Name:",
			                                                 view.getTitle());
			// Cancelling the dialog returns null, and an empty entry is ignored too; in both cases
			// the title stays as it was.
			if (title == null || title.length() <= 0)
				return;

			final String viewName = getViewName(view);

			// The new title is saved only when the view has a known default name; the title on
			// screen changes either way.
			if (viewName != null && !viewName.isEmpty()) {
				setViewTitleName(defaults, viewName, title);
			}

			view.getViewProperties().setTitle(title);

			if (frame instanceof OEAccountTabbedFrame) {
				final OEAccountTabbedFrame tabbedFrame = (OEAccountTabbedFrame) frame;
				tabbedFrame.changeFont();
				// viewName can be null here when the view has no known default name.
				tabbedFrame.updateToolbarMenu(viewName, title);
			}

		});

		menu.add(menuItem);
		menu.addSeparator();
	}

	private static String getViewName(final View view) {

		return OEAccountTabbedFrame.getViewName(view);

	}



}
