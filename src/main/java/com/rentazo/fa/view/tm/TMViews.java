/*
 * Static helpers for a Swing trade-manager UI built on InfoNode docking windows. Most methods walk
 * the tree of split, tab and view windows under a root or docking window to collect views or tab
 * windows, or to find the selected, last-focused or basket-keyed view; findSelectedTabView and
 * getSelectedTabView recurse into each other. Other methods climb the AWT parent chain, or from
 * menu items through popup invokers, to reach the enclosing application view. addTabView places a
 * new view in an existing tab window or else on the root. The class also Base64-encodes docking
 * layout bytes and posts a settings event to save a named layout; its only shared state is
 * constants and the public event bus.
 */
package com.rentazo.fa.view.tm;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.layout.PanelTMLayout;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.view.NILParentFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.dock.DockingDecoder;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.util.StringOut;
import com.rentazo.util.function.KeyValue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.infonode.docking.AbstractTabWindow;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.DockingUtil;

public class TMViews
{
    /**
     * The modifier bits are distinct single flags, so adding them gives the same value as OR-ing
     * them; the ALT variant adds a third flag on top.
     */
    public static final int DEBUG_MASK = InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK;
    public static final int DEBUG_ALT_MASK = DEBUG_MASK + InputEvent.ALT_DOWN_MASK;

    /**
     * The second identifier is this one with "-v2" appended, giving "DockingWindows-v2".
     */
    static final String DOCK_LID = "DockingWindows";
    static final String DOCK_V2_LID = DOCK_LID + "-v2";

    /**
     * One Guava bus shared by every caller of this class; it is created once when the class loads.
     */
    public static final EventBus TMVIEW_EVENT_BUS = new EventBus();

    /**
     * Throwing here stops instantiation even through reflection, since every member is static.
     */
    private TMViews()
    {
        throw new AssertionError();
    }

    /**
     * Depth-first: each child container is emptied, with its own descendants first, before this
     * window drops its direct children. Only Container children are recursed into, which covers
     * every Swing JComponent.
     */
    public static void containerRemoveAll(Container window)
    {
        final Component[] components = window.getComponents();
        for (Component component : components)
        {
            if (component instanceof Container)
            {
                containerRemoveAll((Container) component);
                ((Container) component).removeAll();
            }
        }
        window.removeAll();
    }

    /**
     * Follows the last-focused child through split and tab windows until it reaches a View.
     * Returns null for null input, when a chain ends in null, or for any other window type, whose
     * class name is printed first; a RootWindow itself falls in that last case, which is why
     * getLastFocusedView starts from the root's last-focused child.
     */
    public static View findLastFocusedView(DockingWindow dockingWindow)
    {
        if (dockingWindow instanceof View)
        {
            return (View) dockingWindow;
        }
        else if (dockingWindow instanceof SplitWindow)
        {
            SplitWindow splitWindow = (SplitWindow) dockingWindow;
            DockingWindow lastFocusedWindow = splitWindow.getLastFocusedChildWindow();
            return findLastFocusedView(lastFocusedWindow);
        }
        else if (dockingWindow instanceof TabWindow)
        {
            TabWindow tabWindow = (TabWindow) dockingWindow;
            DockingWindow lastFocusedWindow = tabWindow.getLastFocusedChildWindow();
            return findLastFocusedView(lastFocusedWindow);
        }

        if (dockingWindow != null)
        {
            StringOut.println("Unknown Docking Window Type Found: " + dockingWindow.getClass().getCanonicalName());
        }
        return null;
    }

    /**
     * Checks views in findAllViewsFrom order and returns the first whose component is an
     * AbstractTMPanel with an equal basket key. Because the key's own equals is called, a null
     * basketKey throws once any AbstractTMPanel view is tested.
     */
    public static Optional<View> findBasketKeyView(DockingWindow dockingWindow, BasketKey basketKey)
    {
        return findAllViewsFrom(dockingWindow).stream()
                .filter((v) -> {
                    if (v.getComponent() instanceof AbstractTMPanel)
                    {
                        return basketKey.equals(((AbstractTMPanel) v.getComponent()).getBasketKey());
                    }
                    return false;
                })
                .findFirst();
    }

    /**
     * Only the children of the given window are examined, so a View passed in directly is not
     * itself returned. Tab windows are recursed into, and for each split the right side is
     * collected before the left, so views come out right-first. Children of any other type are
     * skipped. Null input yields an empty immutable list.
     */
    public static List<View> findAllViewsFrom(DockingWindow dockingWindow)
    {
        ImmutableList.Builder<View> builder = ImmutableList.builder();
        if (dockingWindow == null)
        {
            return builder.build();
        }

        final int count = dockingWindow.getChildWindowCount();
        for (int index = 0; index < count; index++)
        {
            List<View> views;
            DockingWindow dw = dockingWindow.getChildWindow(index);

            if (dw instanceof AbstractTabWindow)
            {
                views = findAllViewsFrom((AbstractTabWindow) dw);
                builder.addAll(views);
            }
            else if (dw instanceof SplitWindow)
            {
                SplitWindow sw = (SplitWindow) dw;
                DockingWindow rightWindow = sw.getRightWindow();
                if (rightWindow instanceof AbstractTabWindow)
                {
                    views = findAllViewsFrom((AbstractTabWindow) rightWindow);
                    builder.addAll(views);
                }
                else if (rightWindow != null)
                {
                    views = findAllViewsFrom(rightWindow);
                    builder.addAll(views);
                }

                DockingWindow leftWindow = sw.getLeftWindow();
                if (leftWindow instanceof AbstractTabWindow)
                {
                    views = findAllViewsFrom((AbstractTabWindow) leftWindow);
                    builder.addAll(views);
                }
                else if (leftWindow != null)
                {
                    views = findAllViewsFrom(leftWindow);
                    builder.addAll(views);
                }
            }
            else if (dw instanceof View)
            {
                builder.add((View) dw);
            }
        }
        return builder.build();
    }

    /**
     * Scans children in order and returns on the first hit: a tab window gives its selected view,
     * a split is tried right side then left, and a direct View child is returned as is. Returns
     * null when nothing matches; null input throws.
     */
    public static View findSelectedTabView(DockingWindow dockingWindow)
    {
        final int count = dockingWindow.getChildWindowCount();
        for (int index = 0; index < count; index++)
        {
            DockingWindow dw = dockingWindow.getChildWindow(index);
            if (dw instanceof AbstractTabWindow)
            {
                View view = getSelectedTabView((AbstractTabWindow) dw);
                if (view != null)
                {
                    return view;
                }
            }
            else if (dw instanceof SplitWindow)
            {
                SplitWindow sw = (SplitWindow) dw;
                DockingWindow rightWindow = sw.getRightWindow();
                if (rightWindow instanceof AbstractTabWindow)
                {
                    View view = getSelectedTabView((AbstractTabWindow) rightWindow);
                    if (view != null)
                    {
                        return view;
                    }
                }
                else if (rightWindow != null)
                {
                    View view = findSelectedTabView(rightWindow);
                    if (view != null)
                    {
                        return view;
                    }
                }

                DockingWindow leftWindow = sw.getLeftWindow();
                if (leftWindow instanceof AbstractTabWindow)
                {
                    View view = getSelectedTabView((AbstractTabWindow) leftWindow);
                    if (view != null)
                    {
                        return view;
                    }
                }
                else if (leftWindow != null)
                {
                    View view = findSelectedTabView(leftWindow);
                    if (view != null)
                    {
                        return view;
                    }
                }
            }
            else if (dw instanceof View)
            {
                return (View) dw;
            }
        }
        return null;
    }

    /**
     * First gathers every tab window under the root, with outer tab windows listed before the ones
     * found inside them. It then returns the first whose descendant views, as found by
     * parseDockingWindow, contain the view. For nested tab windows this is therefore the outer
     * one, since its descendants include the inner tabs' views. Returns null when no tab holds the
     * view.
     */
    public static TabWindow findViewTab(RootWindow rootWindow, View view)
    {
        List<TabWindow> tabs = Lists.newArrayList();

        int childWindows = rootWindow.getChildWindowCount();
        for (int index = 0; index < childWindows; index++)
        {
            DockingWindow window = rootWindow.getChildWindow(index);
            tabs.addAll(parseDockingWindowTabs(window));
        }

        for (TabWindow tabWindow : tabs)
        {
            List<View> views = parseDockingWindow(tabWindow);
            if (views.contains(view))
            {
                return tabWindow;
            }
        }

        return null;
    }

    /**
     * Only a table panel, or a split panel with a details table, can supply a target. A split
     * panel is swapped for its details table, and a null focused panel fails both instanceof
     * tests. The result is the first selected node's provider whose target is not completed, or
     * empty at any missing step.
     */
    public static Optional<TargetCalculatorProvider> getFirstSelectedIncompleteTarget(TradeManagerView tradeManagerView)
    {
        TMPanel focusedPanel = tradeManagerView.getFocusedTMPanel();
        boolean canDetailSelectionsTarget = focusedPanel instanceof TableTMPanel || focusedPanel instanceof SplitTMPanel;
        if (!canDetailSelectionsTarget)
        {
            return Optional.empty();
        }
        else if (focusedPanel instanceof SplitTMPanel)
        {
            Optional<TableTMPanel> detailsTreeTable = ((SplitTMPanel) focusedPanel).getDetails();
            if (!detailsTreeTable.isPresent())
            {
                return Optional.empty();
            }
            focusedPanel = detailsTreeTable.get();
        }

        TreeTMTable table = ((TableTMPanel) focusedPanel).getTreeTMTable();
        if (table == null)
        {
            return Optional.empty();
        }

        return table.getSelectedNodes()
                .targetCalculatorProviderStream()
                .filter(t -> !TargetUtil.isTargetCompleted(t))
                .findFirst();
    }

    /**
     * Starts at the component itself, so a component that is an application View is returned
     * directly. Walks getParent until it finds one; returns null if none is found or the component
     * is null. This is the application view type, not the docking View used elsewhere.
     */
    public static com.rentazo.fa.view.View getParentView(Component component)
    {
        com.rentazo.fa.view.View parentView;
        Component parent = component;
        parentView = null;
        while (parent != null)
        {
            if (parent instanceof com.rentazo.fa.view.View)
            {
                parentView = (com.rentazo.fa.view.View) parent;
                break;
            }
            else
            {
                parent = parent.getParent();
            }
        }
        return parentView;
    }

    /**
     * Follows the selected window down through nested tab windows. If the selected window is a
     * split, the search continues through findSelectedTabView on the right side, then the left.
     * Returns null when nothing is selected or no View is found.
     */
    private static View getSelectedTabView(AbstractTabWindow tabWindow)
    {
        DockingWindow dw = tabWindow.getSelectedWindow();
        if (dw == null)
        {
            return null;
        }
        if (dw instanceof View)
        {
            return (View) dw;
        }
        else if (dw instanceof AbstractTabWindow)
        {
            return getSelectedTabView((AbstractTabWindow) dw);
        }
        else
        {
            if (dw instanceof SplitWindow)
            {
                SplitWindow sw = (SplitWindow) dw;
                DockingWindow rightWindow = sw.getRightWindow();
                if (rightWindow != null)
                {
                    View view = findSelectedTabView(rightWindow);
                    if (view != null)
                    {
                        return view;
                    }
                }
                DockingWindow leftWindow = sw.getLeftWindow();
                if (leftWindow != null)
                {
                    View view = findSelectedTabView(leftWindow);
                    if (view != null)
                    {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A tab window that is found is listed but not descended into, so tab windows nested directly
     * inside another tab window are not returned. parseDockingWindowTabs follows the same rule.
     * Other children are searched recursively through parseDockWindow.
     */
    public static List<TabWindow> getTabWindows(final RootWindow rootWindow)
    {
        List<TabWindow> tabWindows = Lists.newArrayList();

        final int childCount = rootWindow.getChildWindowCount();
        for (int childIndex = 0; childIndex < childCount; ++childIndex)
        {
            DockingWindow childWindow = rootWindow.getChildWindow(childIndex);
            if (childWindow instanceof TabWindow)
            {
                tabWindows.add((TabWindow) childWindow);
            }
            else
            {
                parseDockWindow(childWindow, tabWindows);
            }
        }

        return tabWindows;
    }

    /**
     * Appends into the caller's list rather than returning a new one, using the same rule: tab
     * windows are added, other children are recursed into.
     */
    private static void parseDockWindow(DockingWindow dockWindow, List<TabWindow> tabWindows)
    {
        final int childCount = dockWindow.getChildWindowCount();

        for (int childIndex = 0; childIndex < childCount; ++childIndex)
        {
            DockingWindow childWindow = dockWindow.getChildWindow(childIndex);
            if (childWindow instanceof TabWindow)
            {
                tabWindows.add((TabWindow) childWindow);
            }
            else
            {
                parseDockWindow(dockWindow.getChildWindow(childIndex), tabWindows);
            }
        }
    }

    /**
     * Adds the window itself if it is a View, then every descendant depth-first. A View child is
     * added without looking at its own children. A null window throws.
     */
    public static List<View> parseDockingWindow(DockingWindow window)
    {
        List<View> views = Lists.newArrayList();
        if (window instanceof View)
        {
            views.add((View) window);
        }
        int count = window.getChildWindowCount();
        for (int x = 0; x < count; ++x)
        {
            DockingWindow dockWindow = window.getChildWindow(x);
            if (dockWindow instanceof View)
            {
                views.add((View) dockWindow);
            }
            else
            {
                views.addAll(parseDockingWindow(dockWindow));
            }
        }
        return views;
    }

    /**
     * Includes the window itself if it is a tab window. Direct tab-window children are added
     * without recursing into them, while other children are searched. Example: Tab A containing a
     * split containing Tab B yields [A, B], and Tab A directly containing Tab B also yields [A,
     * B]. Tab windows below B in that second tree are not reached.
     */
    private static List<TabWindow> parseDockingWindowTabs(DockingWindow window)
    {
        List<TabWindow> tabs = Lists.newArrayList();
        if (window instanceof TabWindow)
        {
            tabs.add((TabWindow) window);
        }
        int count = window.getChildWindowCount();
        for (int x = 0; x < count; ++x)
        {
            DockingWindow dockWindow = window.getChildWindow(x);
            if (dockWindow instanceof TabWindow)
            {
                tabs.add((TabWindow) dockWindow);
            }
            else
            {
                tabs.addAll(parseDockingWindowTabs(dockWindow));
            }
        }
        return tabs;
    }

    /**
     * Concatenates parseDockingWindow results for each child of the root, in child order.
     */
    public static List<View> parseRootWindow(RootWindow rootWindow)
    {
        List<View> views = Lists.newArrayList();

        int childWindows = rootWindow.getChildWindowCount();
        for (int index = 0; index < childWindows; index++)
        {
            DockingWindow window = rootWindow.getChildWindow(index);
            views.addAll(parseDockingWindow(window));
        }

        return views;
    }

    /**
     * Pre-order search: each child is tested before its own subtree is searched, and earlier
     * siblings' subtrees win over later siblings. The window passed in is never itself returned.
     */
    public static Optional<SplitWindow> findSplitWindow(DockingWindow dockingWindow)
    {
        final int numWindows = dockingWindow.getChildWindowCount();

        for (int i = 0; i < numWindows; i++)
        {
            final DockingWindow childWindow = dockingWindow.getChildWindow(i);

            if (childWindow instanceof SplitWindow)
            {
                return Optional.of((SplitWindow) childWindow);
            }
            final Optional<SplitWindow> splitWindow = findSplitWindow(childWindow);

            if (splitWindow.isPresent())
            {
                return splitWindow;
            }
        }
        return Optional.empty();
    }

    /**
     * Tries the tab window that DockingUtil reports for parentWindow. Failing that, it uses the
     * tab window that holds the currently selected view under parentWindow. If both fail, the view
     * is added to the root and then restored and given focus.
     */
    public static void addTabView(View tabView, DockingWindow parentWindow, RootWindow rootWindow)
    {
        TabWindow tabWindow = DockingUtil.getTabWindowFor(parentWindow);
        if (tabWindow == null)
        {
            View selectedTabView = findSelectedTabView(parentWindow);
            if (selectedTabView != null)
            {
                tabWindow = findViewTab(rootWindow, selectedTabView);
            }
        }

        if (tabWindow != null)
        {
            tabWindow.addTab(tabView);
        }
        else
        {
            DockingUtil.addWindow(tabView, rootWindow);
            tabView.restore();
            tabView.restoreFocus();
        }
    }

    /**
     * Uses the basic encoder, so the output has no line breaks, and it covers every byte written
     * to the stream so far.
     */
    static String encodeDockingVersion2(ByteArrayOutputStream bos) throws IOException
    {
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    /**
     * The MIME decoder also accepts line-wrapped text and skips characters outside the Base64
     * alphabet, so output from the basic encoder above still decodes. Malformed padding throws
     * IllegalArgumentException.
     */
    static ByteArrayInputStream decodeDockingVersion2(String dockingLayout) throws Exception
    {
        return new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));
    }

    /**
     * Compares the enum constant by identity; a null panel throws.
     */
    static final Predicate<TMPanel> IS_SUPERVISOR = new Predicate<TMPanel>()
    {
        @Override
        public boolean test(TMPanel input)
        {
            return input.getBasketType() == BasketType.SUPERVISOR;
        }
    };

    /**
     * Yields null for any panel that is not a SplitTMPanel, so the results of a mapping can
     * contain nulls.
     */
    static final Function<TMPanel, SplitTMPanel> TO_SPLIT_PANEL = new Function<TMPanel, SplitTMPanel>()
    {
        @Override
        public SplitTMPanel apply(TMPanel input)
        {
            if (input instanceof SplitTMPanel)
            {
                return (SplitTMPanel) input;
            }
            return null;
        }
    };

    static final Function<TMPanel, BasketType> TO_PANEL_KEY = new Function<TMPanel, BasketType>()
    {
        @Override
        public BasketType apply(TMPanel input)
        {
            return input.getBasketType();
        }
    };

    /**
     * Builds "<view title>-<compute domain> (<basket type text>)". Example: title "Orders", domain
     * "D" and basket type text "T" give "Orders-D (T)".
     */
    public static String getExportTitle(View dockView, TMPanel panel)
    {
        String viewId;
        viewId = panel.getBasketType().toString();

        return new StringBuilder(dockView.getTitle()).append('-').append(panel.getViewType().getComputeDomain()).append(' ').append('(').append(viewId).append(')').toString();
    }

    /**
     * Starts from the root's last-focused child, because findLastFocusedView does not recognise a
     * RootWindow and would return null for it.
     */
    public static Optional<View> getLastFocusedView(RootWindow rootWindow)
    {
        final View lastFocusedView = findLastFocusedView(rootWindow.getLastFocusedChildWindow());
        return Optional.ofNullable(lastFocusedView);
    }

    /**
     * The test runs only after each step up, so the search begins at the component's grandparent.
     * Example: component → panel → View finds the View on the second pass. Returns empty when no
     * docking View is met before the top.
     */
    public static Optional<View> getParentTabView(Component component)
    {
        View parentView = null;
        Container parent = component.getParent();
        while (parent != null)
        {
            parent = parent.getParent();
            if (parent instanceof View)
            {
                parentView = (View) parent;
                break;
            }
        }
        return Optional.ofNullable(parentView);
    }

    /**
     * Pairs a panel layout (left) with a docking decoder (right), either of which may be null.
     * Presence is decided by the panel layout alone.
     */
    static class LegacyTabLayout extends KeyValue<PanelTMLayout, DockingDecoder>
    {
        LegacyTabLayout()
        {
            super(null, null);
        }

        LegacyTabLayout(PanelTMLayout panelLayout, DockingDecoder dockingDecoder)
        {
            super(panelLayout, dockingDecoder);
        }

        Optional<PanelTMLayout> getPanelLayout()
        {
            return Optional.ofNullable(getLeft());
        }

        Optional<DockingDecoder> getDockingDecoder()
        {
            return Optional.ofNullable(getRight());
        }

        boolean isPresent()
        {
            return getPanelLayout().isPresent();
        }
    }

    /**
     * Shared instance with both parts null, so isPresent() is false and both getters return empty.
     */
    static final LegacyTabLayout EMPTY_TAB_LAYOUT = new LegacyTabLayout();

    /**
     * Resolves the source to a container through findParentContainer. Returns it if it is an
     * application View, asks a NILParentFrame for its view, and otherwise returns empty.
     */
    public static Optional<com.rentazo.fa.view.View> findParentView(Object source)
    {
        Container parentContainer = findParentContainer(source);
        if (parentContainer instanceof com.rentazo.fa.view.View)
        {
            return Optional.of((com.rentazo.fa.view.View) parentContainer);
        }
        else if (parentContainer instanceof NILParentFrame)
        {
            return ((NILParentFrame) parentContainer).getView();
        }
        return Optional.empty();
    }

    /**
     * Menu items and popups are Components too, so they must be tested before the plain Component
     * branch. Example: a menu item in a popup shown over a table goes item → popup → table, and
     * then returns the table's enclosing application view.
     */
    public static Container findParentContainer(Object source)
    {
        if (source == null)
        {
            return null;
        }
        if (source instanceof JMenuItem)
        { // get invoker Popup
            return findParentContainer(((JMenuItem) source).getParent());
        }
        else if (source instanceof NPopupMenu)
        { // get invoker Popup
            return findParentContainer(((NPopupMenu) source).getInvoker());
        }
        else if (source instanceof JPopupMenu)
        { // get invoker button/list
            return findParentContainer(((JPopupMenu) source).getInvoker());
        }
        else if (source instanceof Component)
        {
            return getParentView((Component) source);
        }
        else
        {
            return null;
        }
    }

    /**
     * Does nothing when no current layout name is set.
     */
    public static void saveCurrentLayout()
    {
        String currentLayoutName = MainMenuPopup.getCurrentLayout();
        if (Strings.isNullOrEmpty(currentLayoutName))
        {
            return; // TODO should we report something?
        }

        saveLayout(currentLayoutName);
    }

    /**
     * Reads the stored settings for this name from the master user's settings collection 1. It
     * returns silently if there is no master user or no stored entry, so only layouts that already
     * exist can be saved. The posted event carries those previously stored settings; no docking
     * state is read here.
     */
    public static void saveLayout(String layoutName)
    {
        DataSource userData = UserData.getMasterUser();
        if (userData == null)
        {
            return; // TODO should we report something?
        }

        SettingsData oldLayout = userData.getSettingsCollection(1).get(layoutName);
        if (oldLayout == null)
        {
            return; // TODO should we report something?
        }

        SettingsEvent event = new SettingsEvent(userData, layoutName, 1, oldLayout);
        EventRegistry.postEvent("SettingsEvent", event);
    }
}
