package com.rentazo.fa.view.util;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.PrimaryDockingView;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.resources.ResourceHandler;

import java.awt.Point;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import net.infonode.docking.AbstractTabWindow;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.WindowBar;
import net.infonode.docking.WindowPopupMenuFactory;
import net.infonode.docking.util.AbstractViewMap;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.gui.menu.MenuUtil;
import net.infonode.util.Direction;

/**
 * Builds the right-click menus of the docking windows: the window commands (minimize, maximize,
 * restore, close, undock, dock), the orientation of a tab area and the text direction of its
 * tabs, the split window commands, and a "Show View" list that brings back a closed view of the
 * view map or moves the focus to an open one. The trade manager's menu also renames tabs, telling
 * its views through a TabTitleChanged event, and picks the view new portfolios open in.
 */
public final class NeoWindowMenuUtil {

    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final Direction[] DIRECTIONS = {Direction.UP, Direction.DOWN, Direction.LEFT, Direction.RIGHT};
    private static final String[] DIRECTION_NAMES = {"Up", "Down", "Left", "Right"};

    private NeoWindowMenuUtil() {
    }

    /**
     * Posted on the trade manager's view event bus when a tab of the given view was renamed.
     */
    public static class TabTitleChanged {
        private final com.rentazo.fa.view.View neoView;

        public TabTitleChanged(com.rentazo.fa.view.View neoView) {
            this.neoView = neoView;
        }

        public com.rentazo.fa.view.View getNeoView() {
            return neoView;
        }
    }

    /**
     * The menu of a plain docking layout; each group of items can be left out.
     *
     * @param viewMap the views listed by "Show View"
     * @param enableFocusViewItem whether the "Show View" list is shown
     * @param enableWindowItems whether minimize, maximize, restore, close, undock and dock are shown
     * @param enableTabItems whether the tab orientation and direction lists are shown
     * @param enableSplitWindowItems whether the split window commands are shown
     */
    public static WindowPopupMenuFactory createWindowMenuFactory(final AbstractViewMap viewMap,
            final boolean enableFocusViewItem, final boolean enableWindowItems, final boolean enableTabItems,
            final boolean enableSplitWindowItems) {
        return window -> {
            JPopupMenu menu = new JPopupMenu(window.getTitle());
            if (enableFocusViewItem) {
                addFocusViewMenuItem(menu, viewMap, window.getRootWindow());
                menu.addSeparator();
            }
            if (!(window instanceof RootWindow)) {
                if (enableWindowItems && !(window instanceof WindowBar)) {
                    addWindowMenuItems(menu, window);
                    menu.addSeparator();
                }
                if (enableTabItems) {
                    addTabOrientationMenuItems(menu, window);
                    addTabDirectionMenuItems(menu, window);
                    menu.addSeparator();
                }
                if (enableSplitWindowItems) {
                    addSplitWindowMenuItems(menu, window);
                }
            }
            MenuUtil.optimizeSeparators(menu);
            return menu;
        };
    }

    /**
     * The trade manager's menu: a view can be renamed and made the one new portfolios open in,
     * followed by the window, tab and split window commands and the "Show View" list.
     *
     * @param neoView the trade manager view that owns the root window, named in TabTitleChanged
     * @param viewMap the panels of the trade manager
     * @param primaryDockingView keeps the view that new portfolios open in
     * @param enableFocusViewItem whether the "Show View" list is shown
     * @param rootWindow the root window that closed views are brought back into
     */
    public static WindowPopupMenuFactory createWindowMenuFactory(final com.rentazo.fa.view.View neoView,
            final StringViewMap viewMap, final PrimaryDockingView primaryDockingView, final boolean enableFocusViewItem,
            final RootWindow rootWindow) {
        return window -> {
            JPopupMenu menu = new JPopupMenu(window.getTitle());
            if (window instanceof View) {
                final View view = (View) window;
                JMenuItem renameItem = new JMenuItem(TM_STRINGS.getString("tm.template.editor.rename"));
                renameItem.addActionListener(e -> {
                    String title = JOptionPane.showInputDialog(view, "New Tab Name:", view.getTitle());
                    if (title != null && !title.trim().isEmpty()) {
                        view.getViewProperties().setTitle(title.trim());
                        TMViews.TMVIEW_EVENT_BUS.post(new TabTitleChanged(neoView));
                    }
                });
                menu.add(renameItem);
                // Only views that carry the primary docking button can be chosen.
                if (primaryDockingView != null && primaryDockingView.getComponent(view) != null) {
                    JCheckBoxMenuItem primaryItem = new JCheckBoxMenuItem(TM_STRINGS.getString("tm.dock.open.here"),
                            primaryDockingView.isViewSelected(view));
                    primaryItem.addActionListener(e -> primaryDockingView.setSelectedDockView(view));
                    menu.add(primaryItem);
                }
                menu.addSeparator();
            }
            if (!(window instanceof RootWindow)) {
                if (!(window instanceof WindowBar)) {
                    addWindowMenuItems(menu, window);
                    menu.addSeparator();
                }
                addTabOrientationMenuItems(menu, window);
                addTabDirectionMenuItems(menu, window);
                menu.addSeparator();
                addSplitWindowMenuItems(menu, window);
                menu.addSeparator();
            }
            if (enableFocusViewItem) {
                addFocusViewMenuItem(menu, viewMap, rootWindow);
            }
            MenuUtil.optimizeSeparators(menu);
            return menu;
        };
    }

    /**
     * Adds the commands the window allows now: minimize, maximize, restore, close, undock, dock.
     */
    public static void addWindowMenuItems(JPopupMenu menu, final DockingWindow window) {
        if (window.isMinimizable()) {
            addItem(menu, "Minimize", e -> window.minimize());
        }
        if (window.isMaximizable()) {
            addItem(menu, "Maximize", e -> window.maximize());
        }
        if (window.isRestorable()) {
            addItem(menu, "Restore", e -> window.restore());
        }
        if (window.isClosable()) {
            addItem(menu, "Close", e -> window.close());
        }
        if (window.isUndockable()) {
            addItem(menu, "Undock", e -> {
                // The floating window opens where the window was shown.
                Point location = window.isShowing() ? window.getLocationOnScreen() : new Point(0, 0);
                window.undock(location);
            });
        }
        if (window.isDockable()) {
            addItem(menu, "Dock", e -> window.dock());
        }
    }

    /**
     * Adds a choice of the side the tabs of the window's tab area sit on.
     */
    public static void addTabOrientationMenuItems(JPopupMenu menu, DockingWindow window) {
        final AbstractTabWindow tabWindow = getTabWindow(window);
        if (tabWindow == null) {
            return;
        }
        Direction current = tabWindow.getTabWindowProperties().getTabbedPanelProperties().getTabAreaOrientation();
        menu.add(createDirectionMenu("Tab Orientation", current,
                direction -> tabWindow.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(direction)));
    }

    /**
     * Adds a choice of the direction the text of the window's tabs runs in.
     */
    public static void addTabDirectionMenuItems(JPopupMenu menu, DockingWindow window) {
        final AbstractTabWindow tabWindow = getTabWindow(window);
        if (tabWindow == null) {
            return;
        }
        Direction current = tabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties()
                .getNormalProperties().getDirection();
        menu.add(createDirectionMenu("Tab Direction", current,
                direction -> tabWindow.getTabWindowProperties().getTabProperties().getTitledTabProperties()
                        .getNormalProperties().setDirection(direction)));
    }

    /**
     * Adds the commands of the split window the window is, or sits directly in: swap the two
     * sides, turn the split between side by side and one above the other, and center the divider.
     */
    public static void addSplitWindowMenuItems(JPopupMenu menu, DockingWindow window) {
        final SplitWindow splitWindow = (window instanceof SplitWindow) ? (SplitWindow) window
                : (window.getWindowParent() instanceof SplitWindow) ? (SplitWindow) window.getWindowParent() : null;
        if (splitWindow == null) {
            return;
        }
        JMenu splitMenu = new JMenu("Split Window");
        JMenuItem flipItem = new JMenuItem("Flip");
        flipItem.addActionListener(e -> {
            DockingWindow left = splitWindow.getLeftWindow();
            DockingWindow right = splitWindow.getRightWindow();
            splitWindow.setWindows(right, left);
        });
        splitMenu.add(flipItem);
        JMenuItem rotateItem = new JMenuItem(splitWindow.isHorizontal() ? "Split Vertically" : "Split Horizontally");
        rotateItem.addActionListener(e -> splitWindow.setHorizontal(!splitWindow.isHorizontal()));
        splitMenu.add(rotateItem);
        JMenuItem centerItem = new JMenuItem("Center Divider");
        centerItem.addActionListener(e -> splitWindow.setDividerLocation(0.5f));
        splitMenu.add(centerItem);
        menu.add(splitMenu);
    }

    /**
     * Adds the "Show View" list of the views in the map: a view that is shown gets the focus, and
     * a closed one is added back into the root window first.
     */
    public static void addFocusViewMenuItem(JPopupMenu menu, AbstractViewMap viewMap, final RootWindow rootWindow) {
        if (viewMap == null || viewMap.getViewCount() == 0) {
            return;
        }
        JMenu focusMenu = new JMenu("Show View");
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            final View view = viewMap.getViewAtIndex(i);
            JMenuItem item = new JMenuItem(view.getTitle(), view.getIcon());
            item.addActionListener(e -> {
                if (view.getRootWindow() == null && rootWindow != null) {
                    DockingUtil.addWindow(view, rootWindow);
                }
                view.restoreFocus();
            });
            focusMenu.add(item);
        }
        menu.add(focusMenu);
    }

    /**
     * The tab area of the window: the window itself when it is one, else the one it sits in. The
     * tab areas of the root window's edges keep their own orientation and are left out.
     */
    private static AbstractTabWindow getTabWindow(DockingWindow window) {
        DockingWindow tabWindow = (window instanceof AbstractTabWindow) ? window : window.getWindowParent();
        if (tabWindow instanceof AbstractTabWindow && !(tabWindow instanceof WindowBar)) {
            return (AbstractTabWindow) tabWindow;
        }
        return null;
    }

    private static JMenu createDirectionMenu(String title, Direction current, final Consumer<Direction> setter) {
        JMenu directionMenu = new JMenu(title);
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < DIRECTIONS.length; i++) {
            final Direction direction = DIRECTIONS[i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(DIRECTION_NAMES[i], direction == current);
            item.addActionListener(e -> setter.accept(direction));
            group.add(item);
            directionMenu.add(item);
        }
        return directionMenu;
    }

    static JMenuItem addItem(JPopupMenu menu, String text, java.awt.event.ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        menu.add(item);
        return item;
    }
}
