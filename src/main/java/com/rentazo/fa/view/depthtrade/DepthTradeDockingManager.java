/*
 * Builds and runs a docking layout for a depth-trading screen on the InfoNode docking library. Six
 * caller-supplied components are each wrapped in a dockable view and registered in a ViewMap under
 * a fixed slot index. The views are arranged as the ticket on the left, and on the right a tab
 * group above the message log, all shown through one BorderLayout panel. init must run first,
 * since every other method uses the root window and view map it creates. Three views can be
 * swapped and hidden or restored at runtime. Layouts, including which tab is selected in each
 * group, are saved to and loaded from SettingsData.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.docking.Dockable;
import com.rentazo.fa.view.common.ui.docking.DockableWrapper;
import com.rentazo.fa.view.common.ui.docking.DockingUtils;
import com.rentazo.fa.view.common.ui.docking.DynamicViewFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMTicker;
import com.rentazo.fa.view.util.NeoWindowMenuUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.ViewMap;
import net.infonode.gui.componentpainter.RectangleComponentPainter;
import net.infonode.gui.panel.BaseContainer;

public class DepthTradeDockingManager {

    /**
     * Each constant is the view's position in the views array, its position in viewsList and its
     * ViewMap id at once, so the six values must stay distinct and within 0 to 5.
     */
    private static final int TICKET_VIEW_DOCK_IDX = 0;
    private static final int QUICKQUOTE_VIEW_DOCK_IDX = 1;
    private static final int TIMEANDQUOTE_VIEW_DOCK_IDX = 2;
    private static final int DEPTH_VIEW_DOCK_IDX = 3;
    private static final int ERROR_LOG_VIEW_IDX = 4;
    private static final int PLUGIN_VIEW_DOCK_IDX = 5;
    private JPanel mainPanel;

    /**
     * Views that can be toggled at runtime; each pairs its tab title with the slot index used to
     * find its docking view in viewMap.
     */
    public enum RemovableView{
        QUICK_QUOTE_VIEW("Quick Quote",QUICKQUOTE_VIEW_DOCK_IDX),
        TIME_AND_QUOTES_VIEW("Time & Quotes",TIMEANDQUOTE_VIEW_DOCK_IDX),
        PLUGIN_VIEW("Plugins", PLUGIN_VIEW_DOCK_IDX);

        RemovableView(String name, int index) {
            this.name = name;
            this.index = index;
        }

        private final String name;
        private final int index;

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }
    /**
     * Read by the dynamic view factory, which wraps the panel found for a view id in a
     * DockableWrapper and yields null when there is none; cleared and set to null in dispose.
     */
    private Map<String, JPanel> dockingPanels = new HashMap<String, JPanel>();
    private ViewMap viewMap = new ViewMap();
    /**
     * Kept parallel to the ViewMap ids, so entry i belongs to slot i; resetView replaces entries
     * by that position.
     */
    private List<MyDockView> viewsList = new ArrayList<MyDockView>();
    private RootWindow rootWindow;
    /**
     * Shared property layer placed between the root window's own properties and the theme's
     * properties.
     */
    private RootWindowProperties rootProperties = new RootWindowProperties();
    private DynamicViewFactory dynamicViewFactory = null;
    private NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
    private Font currentFont = LAFSettings.getThemeFont();
    /**
     * Suffix appended to the layout name to form the settings key that holds the comma-joined
     * titles of the selected tabs.
     */
    public static final String DOCKING_TAB_SELECTED_TABS = "DTabSelectedTabs";
    /**
     * The three flags start true because init docks every view, and viewSelectionChanged acts only
     * when a request differs from them.
     */
    private boolean showQuickQuote = true;
    private boolean showTimeQuotes = true;
    private boolean showPlugins = true;

    public void init(JComponent quickQuote, JComponent depthTablePanel, JComponent clickPad,
                     JComponent ticker, JComponent logMessagePanel, JComponent pluginContainerPanel){
        // One slot per index constant; a slot left null would make the loop below throw when it
        // calls getDockingView.
        MyDockView[] views = new MyDockView[6];
        views[QUICKQUOTE_VIEW_DOCK_IDX] = getDockingView(RemovableView.QUICK_QUOTE_VIEW.name, quickQuote);
        views[DEPTH_VIEW_DOCK_IDX] = getDockingView("Depth Click Trade", depthTablePanel);
        views[TICKET_VIEW_DOCK_IDX] = getDockingView("Ticket", clickPad);
        views[TIMEANDQUOTE_VIEW_DOCK_IDX] = getDockingView(RemovableView.TIME_AND_QUOTES_VIEW.name,
                ticker);
        views[ERROR_LOG_VIEW_IDX] = getDockingView("Message Log", logMessagePanel);
        views[PLUGIN_VIEW_DOCK_IDX] = getDockingView(RemovableView.PLUGIN_VIEW.name, pluginContainerPanel);
        // Adding in index order keeps each view's list position equal to its ViewMap id.
        for (int i = 0; i < views.length; i++) {
            viewsList.add(views[i]);
            viewMap.addView(i, views[i].getDockingView());
        }

        dynamicViewFactory = new DynamicViewFactory() {
            public Dockable getContentForId(String viewId) {
                JPanel panel = dockingPanels.get(viewId);
                if (panel != null) {
                    DockableWrapper dockable = new DockableWrapper(viewId, panel);
                    return dockable;
                } else {
                    return null;
                }
            }
        };
        rootWindow = DockingUtils.createRootWindow(viewMap, dynamicViewFactory);
        // Property layers are applied right after the root window is created and again after every
        // layout load.
        initRootDockingProperties(rootWindow);
        rootWindow.setPopupMenuFactory(NeoWindowMenuUtil.createWindowMenuFactory(viewMap,
                false, true, true, true));

        // Tab order differs from slot order: depth at 0, time and quotes at 1, quick quote at 2,
        // plugins at 3.
        TabWindow tabwindow = new TabWindow();
        tabwindow.addTab(views[DEPTH_VIEW_DOCK_IDX].getDockingView()); //0
        tabwindow.addTab(views[TIMEANDQUOTE_VIEW_DOCK_IDX].getDockingView()); //1
        tabwindow.addTab(views[QUICKQUOTE_VIEW_DOCK_IDX].getDockingView()); //2
        tabwindow.addTab(views[PLUGIN_VIEW_DOCK_IDX].getDockingView()); //3

        // Ensure the first tab is selected
        tabwindow.setSelectedTab(0);

        // A vertical split (horizontal is false) that gives the tab group the top 70 percent and
        // the message log the rest.
        SplitWindow right = new SplitWindow(false, 0.7f, tabwindow, views[ERROR_LOG_VIEW_IDX].getDockingView());

        // A horizontal split that gives the ticket the left 30 percent and the stacked group the
        // remaining 70.
        SplitWindow splitWindow = new SplitWindow(true, 0.3f, views[TICKET_VIEW_DOCK_IDX].getDockingView(), right);
        rootWindow.setWindow(splitWindow);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(rootWindow);
    }

    public JComponent getView(){
        return mainPanel;
    }

    public void dispose(){
        try {
            // Detaches the theme layer and the popup menu, then disposes and drops each wrapped
            // view before the root window is emptied and closed.
            if (rootWindow != null) {
                rootWindow.setPopupMenuFactory(null);
                RootWindowProperties props = rootWindow.getRootWindowProperties();
                props.removeSuperObject(currentTheme.getRootWindowProperties());
                for (MyDockView myDockView : viewsList)
                    myDockView.dispose();
                viewsList.clear();
                DockingLayout.clearAllViews(rootWindow);
                rootWindow.setWindow(null);
                rootWindow.close();
                rootWindow.removeAll();
            }

            // The count is read once before the loop, and ids 0 to count-1 are removed, matching
            // the contiguous ids that init assigns.
            for (int x = 0, count = viewMap.getViewCount(); x < count; x++)
                viewMap.removeView(x);
        } catch (Exception ex) {
            // ignore problems when cleaning up and just continue
            StringOut.println("Exception cleaning up but continuing");
            StringOut.printException(ex);
        }

        viewMap = null;
        mainPanel.removeAll();
        dockingPanels.clear();
        dockingPanels = null;
        rootWindow = null;
    }

    /**
     * Acts only when the requested visibility differs from the stored flag. For example, with
     * showQuickQuote true, a call with showView false sets the flag to false, puts newQQView into
     * slot 1 and closes that view. An identical second call then does nothing. The replacement
     * component is installed even when the view is being hidden.
     */
    public void viewSelectionChanged(boolean showView, RemovableView view, JComponent newQQView, MMTicker newMMTicker,
                                     JPanel newPluginPanel){

        boolean showViewChanged = false;
        JComponent newView = null;
        switch (view){
            case QUICK_QUOTE_VIEW:
                if (showQuickQuote != showView){
                    showViewChanged = true;
                    newView = newQQView;
                    showQuickQuote = showView;
                }
                break;
            case TIME_AND_QUOTES_VIEW:
                if (showTimeQuotes != showView){
                    showViewChanged = true;
                    newView = newMMTicker;
                    showTimeQuotes = showView;
                }
                break;
            case PLUGIN_VIEW:
                if (showPlugins != showView){
                    showViewChanged = true;
                    newView = newPluginPanel;
                    showPlugins = showView;
                }
                break;
            default:
        }
        if (showViewChanged){
            int index = view.getIndex();

            resetView(newView, index);

            // Fetches the same View whose content panel resetView has just refilled.
            DockingWindow dockingWindow = viewMap.getView(index);

            if (!showView) {
                dockingWindow.close();
            }
            else {
                dockingWindow.restore();
                // Reapplies the stored font across the whole main panel so the newly inserted
                // component matches the rest.
                updateFont(currentFont);
            }
         }
    }

    /**
     * Stores the font so that later restores reuse it, then applies it recursively from the main
     * panel down.
     */
    private void updateFont(Font font){
        currentFont = font;
        View.changeFontStatic(mainPanel, currentFont);
    }

    /**
     * Restores the window tree first, then re-layers the properties on the rebuilt root, then
     * reselects tabs from a stored value such as "Depth Click Trade,Message Log".
     */
    public void loadLayout(String name, SettingsData layout){
        DockingUtils.loadRootWindowFromLayout(name, layout, rootWindow);
        initRootDockingProperties(rootWindow);
        String selectedTabs = layout.get(name + DOCKING_TAB_SELECTED_TABS);
        if (selectedTabs != null && !selectedTabs.isEmpty()){
            String[] tabsToSelect = selectedTabs.split(",");
            loadAllSelectedTabs(rootWindow.getComponents(), tabsToSelect);
        }
    }

    /**
     * Walks the component tree depth-first, descending into every BaseContainer. Only tab groups
     * holding more than one child are matched, and matching is by exact title. Each selection is
     * queued with invokeLater, so it runs after the current event finishes. If one group has
     * several matching titles, the last queued selection wins.
     */
    private void loadAllSelectedTabs(Component[] components, String[] selectedTabs) {
        for (Component comp : components){
            if (comp instanceof TabWindow && ((TabWindow)comp).getChildWindowCount() > 1){
                TabWindow tabWindowTemp = (TabWindow)comp;
                for (int i = 0; i < tabWindowTemp.getChildWindowCount(); i++ ){
                    DockingWindow child = tabWindowTemp.getChildWindow(i);
                    for (int j = 0; j < selectedTabs.length; j++){
                        if (child.getTitle().equals(selectedTabs[j])){
                            final int tempTabIndexToSave = i;
                            SwingUtilities.invokeLater(()->tabWindowTemp.setSelectedTab(tempTabIndexToSave));
                        }
                    }
                }
            }
            if (comp instanceof BaseContainer){
                loadAllSelectedTabs(((BaseContainer)comp).getComponents(), selectedTabs);
            }
        }
    }

    /**
     * Mirrors loadAllSelectedTabs: it takes the selected title of every tab group with more than
     * one child, depth-first, and joins them with commas, for example "Depth Click Trade,Time &
     * Quotes".
     */
    private String findAllSelectedTabs(Component[] components) {
        String tabs = "";
        for (Component comp : components){
            if (comp instanceof TabWindow && ((TabWindow) comp).getChildWindowCount() > 1){
                TabWindow tabWindowTemp = (TabWindow)comp;
                DockingWindow selectedWindow = tabWindowTemp.getSelectedWindow();
                if (selectedWindow != null){
                    if (!tabs.isEmpty())
                        tabs += ",";
                    tabs += selectedWindow.getTitle();
                }
            }
            if (comp instanceof BaseContainer){
                String nestedTabs = findAllSelectedTabs(((BaseContainer)comp).getComponents());
                // A comma is added only when both parts are non-empty, so the result never has
                // leading, trailing or doubled commas.
                if (!tabs.isEmpty() && !nestedTabs.isEmpty())
                    tabs += ",";
                tabs += nestedTabs;
            }
        }
        return tabs;
    }

    /**
     * The layout tree and the selected-tab list are stored under keys derived from the same name,
     * which loadLayout then reads back.
     */
    public void saveLayout(String name, SettingsData layout){
        DockingUtils.saveRootWindowToLayout(name, layout, rootWindow);
        String selectedTabs = findAllSelectedTabs(rootWindow.getComponents());
        layout.put(name + DOCKING_TAB_SELECTED_TABS, selectedTabs);
    }

    /**
     * A null prefs object is ignored. Only the flags and the font change here; no view is opened
     * or closed, and later viewSelectionChanged calls compare against these flags.
     */
    public void depthTicketPrefsChanged(DepthTradingPrefs prefs){
        if (prefs != null) {
            showQuickQuote = prefs.isShowQuickQuote();
            showPlugins = prefs.isShowPlugins();
            showTimeQuotes = prefs.isShowTimeQuotes();
            updateFont(prefs.getViewFont());
        }
    }

    /**
     * Each layer is removed before it is added, so calling this again after loadLayout never
     * stacks duplicate super objects.
     */
    private void initRootDockingProperties(RootWindow rootWindow) {
        rootProperties.removeSuperObject(currentTheme.getRootWindowProperties());
        rootProperties.addSuperObject(currentTheme.getRootWindowProperties());
        rootProperties.setRecursiveTabsEnabled(false);
        rootProperties.getDragRectangleShapedPanelProperties().
                setComponentPainter(new RectangleComponentPainter(DockingLayout.DEFAULT_DRAG_RECTANGLE_COLOR, 4));
        rootWindow.getRootWindowProperties().removeSuperObject(rootProperties);
        rootWindow.getRootWindowProperties().addSuperObject(rootProperties);
    }

    /**
     * Empties the content panel of the view at the given slot and inserts the new component if it
     * is non-null. It then records a fresh MyDockView at the same list position. If the view's
     * component is not a JPanel, nothing changes.
     */
    void resetView(JComponent newComponent, int componentIndex){
        net.infonode.docking.View currentView = viewMap.getView(componentIndex);
        Component containerPanel = currentView.getComponent();
        if (containerPanel instanceof JPanel) {
            ((JPanel) containerPanel).removeAll();
            if (newComponent != null) {
                ((JPanel) containerPanel).add(newComponent);
            }
            MyDockView updatedDockView = new MyDockView(currentView, newComponent, (JPanel) containerPanel);
            viewsList.set(componentIndex, updatedDockView);
        }
    }

    /**
     * Wraps the component in a local MyContainer marked ExcludeAutoFont. Undock and close are
     * disabled on each view, so showing and hiding go only through viewSelectionChanged.
     */
    private MyDockView getDockingView(String name, JComponent viewComp) {
        class MyContainer extends JPanel implements ExcludeAutoFont {

        }
        MyContainer containerPanel = new MyContainer();
        containerPanel.setLayout(new BorderLayout());
        containerPanel.add(viewComp);
        net.infonode.docking.View view = new net.infonode.docking.View(name, null, containerPanel);
        view.getWindowProperties().setUndockEnabled(false);
        view.getWindowProperties().setCloseEnabled(false);
        return new MyDockView(view, viewComp, containerPanel);
    }

    /**
     * Holds a view together with its content and container panel, so that dispose can detach all
     * three.
     */
    private class MyDockView {
        private net.infonode.docking.View dockView;
        private JComponent actualComp;
        private JPanel containerPanel;

        MyDockView(net.infonode.docking.View dockView, JComponent actualComp, JPanel containerPanel){
            this.dockView = dockView;
            this.actualComp = actualComp;
            this.containerPanel = containerPanel;
        }

        public net.infonode.docking.View getDockingView() {
            return dockView;
        }

        /**
         * Removes the view from its parent if it is still attached, empties it and its container,
         * then drops every reference.
         */
        public void dispose(){
            if (dockView != null){
                if (dockView.getParent() != null)
                    dockView.getParent().remove(dockView);
                dockView.removeAll();
            }
            containerPanel.removeAll();
            dockView = null;
            containerPanel = null;
            actualComp = null;
        }
    }
}
