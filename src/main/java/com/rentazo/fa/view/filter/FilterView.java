/*
 * Builds a tabbed filter view around a main filter table, a log view and a local-filter table,
 * with a toolbar above and four optional action-button panels around the tabs. The main table sits
 * at tab 0 and the log at tab 1. The local-filter tab is inserted at index 1 only while at least
 * one action panel is enabled in the view options. A registry listener moves logging and tab
 * selection between the main and local tables as local filtering starts and stops. Layout save and
 * load store each child's state under keys made from a caller-given name plus fixed suffixes, and
 * an optional daemon timer steps the main table to its next symbol at a fixed period.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.localfilter.LocalFilterable;
import com.rentazo.fa.data.filter.localfilter.QuoteAction;
import com.rentazo.fa.data.ranking.LocalRankingEngine;
import com.rentazo.fa.data.ranking.Rankable;
import com.rentazo.fa.data.ranking.RankingEngineBase;
import com.rentazo.fa.event.filter.local.FilterButtonEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.FilterBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.fa.view.qw.GroupListCreator;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.qw.QWTableParentView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Implements several view interfaces, which it serves by delegating to the main table, the
 * selected tab or the parent passed to the constructor.
 */
public class FilterView extends View implements QWTableParentView, NPrintable,
        ExportableComponent, LocalFilterable, Rankable {

    private static final long serialVersionUID = 1;

    private FilterTable table;

    private LocalFilterTable localFilterTable;

    private JPanel subMainPanel;

    /**
     * Owner of the frame; title, menu bar and window cycling are forwarded to it, and its concrete
     * type decides how the main frame is found.
     */
    private FilterParent parentView;

    private GroupListCreator groupListCreator;

    private JPanel mainPanel;

    private NTabbedPane tabbedPane;

    private LogView logView;
    /**
     * Holds the last title passed to setTitle and is used as the prefix of print titles; it starts
     * as the localized filter string.
     */
    private String titleString = FILTER_STRING;

    private FilterViewOptions viewOptions = new FilterViewOptions();

    /**
     * Non-null exactly while autocycle runs; toggleAutocycle tests this field to decide whether to
     * start or stop.
     */
    private AutocycleTimerTask autocycleTimerTask;

    private Timer autocycleTimer;

    /**
     * Icon the autocycle menu item had before it was swapped to its pressed icon; it is put back
     * on stop.
     */
    private Icon autocycleNormalIcon;

    /**
     * Autocycle period in seconds, multiplied by 1000 for the timer; it must stay at least 1
     * because Timer.schedule rejects a period that is not positive.
     */
    private int autocycleSeconds = DEFAULT_AUTOCYCLE_SECONDS;

    private ActionButtonListPanel leftActionPanel;

    private ActionButtonListPanel rightActionPanel;

    private ActionButtonListPanel topActionPanel;

    private ActionButtonListPanel bottomActionPanel;

    private static final ResourceHandler filterBundle = ResourceManager
            .getResourceHandler(FilterBundle.class,
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    private static final ResourceHandler ideaLinkBundle = ResourceManager
            .getResourceHandler(IdeaLinkBundle.class,
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    private static final String FILTER_STRING = ideaLinkBundle
            .getString("FV_Filter_String");

    private static final String LOG_STRING = ideaLinkBundle
            .getString("FV_Log_String");

    /**
     * Base title of the local-filter tab; updateFilterStatusName appends the filter name to it,
     * and the button-event listener resets the title to this value alone.
     */
    private static final String LOCAL_FILTER = "Local";

    /**
     * These suffixes are appended to the layout name to form settings keys, so one SettingsData
     * can hold several views saved under different names.
     */
    private static final String CURRENT_TAB_LID = "FVCurrentTab";

    private static final String LOCAL_FILTER_LID = "LocalFilter";

    private static final String TOP_ACTION_LID = "TopA";

    private static final String BOTTOM_ACTION_LID = "BottomA";

    private static final String RIGHT_ACTION_LID = "RightA";

    private static final String LEFT_ACTION_LID = "LeftA";
    
    private static final String HIDE_TOOLS_LID = "HideTools";

    private static final String START_AUTOCYCLE = filterBundle
            .getString("autocycleItem");

    private static final String STOP_AUTOCYCLE = filterBundle
            .getString("stopAutocycle");

    private static final int DEFAULT_AUTOCYCLE_SECONDS = 3;
    private LinkButton linkButton;

    /**
     * Sets the main frame before building components, then applies the theme font to this view and
     * both tables, then the theme color scheme. A parent of neither known kind leaves the main
     * frame unset.
     */
    public FilterView(FilterParent view) {
        super();
        parentView = view;
        if (view instanceof FilterParentFrame) {
            setMainFrame((MainFrame) view);
        }
        else if (view instanceof FilterParentView) {
            setMainFrame(((FilterParentView) view).getMainParentFrame());
        }
        // Must run before the font calls below, which use table and localFilterTable, both created
        // inside it.
        addComponents();

        Font font = FontList.getThemeFont();
        changeFont(font);
        table.setTableFont(font);
        localFilterTable.setTableFont(font);

        setCurrentColorScheme(ColorSchemeCollection.getMasterList()
                .getThemeColorScheme(true));

    }

    /**
     * The steps depend on their order. The action panels must exist before addActionButtonPanels,
     * and the main table before the log view and local table that take it. mainPanel must exist
     * before addToolBar adds to its north. subMainPanel must exist before addActionButtonPanels,
     * which skips the panels while it is null.
     */
    private void addComponents() {
        createActionButtons();

        setLayout(new BorderLayout());

        mainPanel = new JPanel(new BorderLayout());

        table = new FilterTable(this);
        table.getTable().setName("table.filter");
        ILFrame frame = View.getParentILFrame(parentView);
        // The log view is bound to the main table and then shared with the local table; the button
        // listener later decides which of the two writes to it.
        logView = new LogView(frame, null, table);
        table.setLogView(logView);

        List<FilterTable> tableList = new ArrayList<FilterTable>(1);
        tableList.add(table);

        // The local table receives the main table in a one-element list; it is not added to the
        // tabs here, only later by doActionPanels.
        localFilterTable = new LocalFilterTable(this, tableList, true);
        localFilterTable.setLogView(logView);
        localFilterTable.getTable().setName("table.filter.local.filter");
        tabbedPane = new NTabbedPane();
        tabbedPane.setTabPlacement(SwingUtilities.BOTTOM);

        // Tab order here is filter at 0 and log at 1; inserting the local tab at 1 later shifts
        // the log to 2.
        tabbedPane.addTab(FILTER_STRING, table);

        tabbedPane.addTab(LOG_STRING, logView);
        tabbedPane.setChildrenOpaque(false);
        addToolBar();

        subMainPanel = new JPanel(new BorderLayout());
        addActionButtonPanels();

        subMainPanel.add(tabbedPane, BorderLayout.CENTER);

        mainPanel.add(subMainPanel, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);

        table.setDefaults();

        JScrollPane logScrollPane = logView.getTableScrollPane();
        logScrollPane.getViewport().setBackground(
                LAFSettings.getColorScheme().getBackgroundColor());

        // Update the tabs, if needed.
        EventRegistry.addListener(FilterButtonEvent.class
                .getSimpleName(), new FilterButtonEventListener(this));

    }

    /**
     * Acts only on button events whose table is this view's local filter table; the equals check
     * drops events for any other table.
     */
    private class FilterButtonEventListener extends EREventListener {

        public FilterButtonEventListener(Object target) {

            super(target);
        }

        /**
         * Registry entry point; it narrows the generic event and ignores anything that is not a
         * FilterButtonEvent.
         */
        public void doEvent(EventObject event) {

            if (event instanceof FilterButtonEvent) {
                doEvent((FilterButtonEvent)event);
            }
        }

        public void doEvent(FilterButtonEvent e) {

            if (localFilterTable.equals(e.getTable())) {
                // The tab and logging changes are queued onto the Swing event thread instead of
                // running in the caller's thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {

                        int filterTab = tabbedPane
                                .indexOfComponent(localFilterTable);

                        // Does nothing while the local tab is hidden, when the index is -1.
                        if (filterTab >= 0) {
                            // While filtering, logging moves to the local table and its tab is
                            // selected. Otherwise logging returns to the main table, tab 0 is
                            // selected and the tab title drops the filter name added by
                            // updateFilterStatusName. The log is cleared in both cases, so entries
                            // from the two tables are not mixed.
                            if (localFilterTable.isFiltering()) {

                                localFilterTable.setLogging(true);
                                logView.clear();
                                table.setLogging(false);
                                tabbedPane.setSelectedIndex(filterTab);

                            }
                            else {
                                localFilterTable.setLogging(false);
                                logView.clear();
                                table.setLogging(true);
                                tabbedPane.setSelectedIndex(0);

                                tabbedPane.setTitleAt(filterTab, LOCAL_FILTER);
                            }
                        }
                    }
                });
            }
        }
    }

    public FilterParent getParentView() {

        return parentView;

    }

    public LocalFilterTable getLocalFilterTable() {

        return localFilterTable;

    }

    public KeyListener getKeyListener() {

        return table.getQwTableKeyListener();

    }

    /**
     * Returns the selected tab when it is a QWTable. With no selection, or with a tab that is not
     * a QWTable, it falls back to the main table.
     */
    public QWTable getActiveTable() {
        QWTable activeTable = table;
        Component comp = tabbedPane.getSelectedComponent();
        if (comp instanceof QWTable) {
            activeTable = (QWTable)comp;
        }
        return activeTable;
    }
    
    public QWTable getTable() {
        return table;
    }

    /**
     * Like getTable, this returns the main filter table whatever tab is selected.
     */
    public QWTable getLMETable() {
        return table;
    }

    public LogView getLogView() {

        return logView;

    }

    /**
     * Starting creates a new timer that runs at once and then every autocycleSeconds*1000 ms (3 s
     * gives 3000 ms), and switches the toolbar item to the stop text, the second tooltip and the
     * pressed icon. Stopping cancels the timer and restores the start text, the saved icon and the
     * first tooltip. The inherited toolBar must hold a button named Autocycle that is an
     * NTBMenuItem.
     */
    public void toggleAutocycle() {
        if (autocycleTimerTask == null) {
            autocycleTimerTask = new AutocycleTimerTask();
            // The daemon flag is true, so a running autocycle does not keep the JVM alive by
            // itself.
            autocycleTimer = new Timer(this.getClass()
                    .getSimpleName()
                    + " AutoCycle", true);
            autocycleTimer.schedule(autocycleTimerTask, 0, autocycleSeconds
                    * 1000);

            NTBMenuItem autocycleMenuItem = (NTBMenuItem)toolBar
                    .getNamedButton("Autocycle");
            autocycleMenuItem.setToolTipText(filterBundle
                    .getString("autocycleTooltip2"));
            autocycleMenuItem.setText(STOP_AUTOCYCLE);

            // Saved before the swap so the stop branch can restore the original icon; with no
            // pressed icon, the item keeps its normal icon.
            autocycleNormalIcon = autocycleMenuItem.getIcon();
            Icon pressedIcon = autocycleMenuItem.getPressedIcon();
            if (pressedIcon != null) {
                autocycleMenuItem.setIcon(pressedIcon);
            }

        }
        else {
            destroyAutocycle();

            NTBMenuItem autocycleMenuItem = (NTBMenuItem)toolBar
                    .getNamedButton("Autocycle");

            autocycleMenuItem.setText(START_AUTOCYCLE);
            autocycleMenuItem.setIcon(autocycleNormalIcon);
            autocycleMenuItem.setToolTipText(filterBundle
                    .getString("autocycleTooltip"));

        }

    }

    /**
     * Requires a live timer. cancel stops future runs, and clearing the task marks autocycle as
     * stopped for toggleAutocycle.
     */
    private void destroyAutocycle() {
        autocycleTimer.cancel();
        autocycleTimer = null;
        autocycleTimerTask = null;

    }

    /**
     * Expects mainPanel and table to exist. The group list creator and the link button both work
     * on the main table, and further tools come from the filter bundle under filterToolBar.
     */
    private void addToolBar() {

        toolBar = new ToolBar(this);
        toolBar.setFloatable(false);

        groupListCreator = new com.rentazo.fa.view.qw.GroupListCreator(table);

        groupListCreator.setOpaque(false);

        Dimension dim = groupListCreator.getPreferredSize();
        // Forces the group list to 100 pixels wide while keeping its preferred height.
        dim.width = 100;
        groupListCreator.setSize(dim);
        toolBar.add(groupListCreator);
        linkButton = new LinkButton(table);
        linkButton.setName("link.filter");
        toolBar.add(linkButton, true);
        toolBar.addResourceTools(filterBundle, "filterToolBar");

        mainPanel.add(toolBar, BorderLayout.NORTH);

    }

    public static int getDefaultAutocycleSeconds() {

        return DEFAULT_AUTOCYCLE_SECONDS;

    }

    public int getAutocycleSeconds() {

        return autocycleSeconds;

    }

    /**
     * When autocycle is running, toggling twice stops the old timer and starts a new one at the
     * new period; otherwise the value only takes effect at the next start.
     */
    public void setAutocycleSeconds(int autocycleSeconds) {
        this.autocycleSeconds = autocycleSeconds;

        if (autocycleTimerTask != null) {
            toggleAutocycle();
            toggleAutocycle();
        }

    }

    /**
     * Runs on the timer's own thread and only queues the step onto the Swing event thread, because
     * the table is a Swing component.
     */
    private class AutocycleTimerTask extends TimerTask {

        public void run() {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    table.moveToNextSymbol(true, true);
                }
            });

        }

    }

    /**
     * Cleans up both tables and the log view, and cancels a running autocycle timer so that no
     * more steps are queued for the table.
     */
    @Override
    public void cleanup() {

        EventRegistry.removeListener(FilterButtonEvent.class
                .getSimpleName(), this);

        localFilterTable.cleanup();

        table.cleanup();

        logView.cleanup();

        if (autocycleTimer != null) {
            destroyAutocycle();
        }

    }

    public void init() {

        table.init();

    }

    /**
     * Writes the state of the superclass, main table, log view and view options under name itself.
     * Then it writes the selected tab index, the four action panels and the local table under name
     * plus their suffixes, followed by the autocycle period and the hide-tools flag as "true" or
     * "false".
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {

        super.saveLayout(name, layout);
        table.saveLayout(name, layout);
        logView.saveLayout(name, layout);

        getViewOptions().saveLayout(name, layout);
        int selectedIndex = tabbedPane.getSelectedIndex();

        String selectedIndexString = Integer.toString(selectedIndex);

        layout.put(name + CURRENT_TAB_LID, selectedIndexString);

        leftActionPanel.saveLayout(name + LEFT_ACTION_LID, layout);
        rightActionPanel.saveLayout(name + RIGHT_ACTION_LID, layout);
        topActionPanel.saveLayout(name + TOP_ACTION_LID, layout);
        bottomActionPanel.saveLayout(name + BOTTOM_ACTION_LID, layout);

        LocalFilterTable localFilterTable = getLocalFilterTable();
        if (localFilterTable != null) {
            localFilterTable.saveLayout(name + LOCAL_FILTER_LID, layout);
        }

        layout.putInt(name + "AUTOCYCLESECONDS", autocycleSeconds);
        
        boolean hideTools = toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
    }

    /**
     * Restores state in roughly the order saveLayout wrote it, then refreshes ranking headers and
     * the frame title. Toolbar visibility comes from the parent frame's setting, not from the
     * layout.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {

        super.loadLayout(name, layout);
        table.loadLayout(name, layout);
        logView.loadLayout(name, layout);

        getViewOptions().loadLayout(name, layout);
        
        if (parentView instanceof FilterParentFrame) {
            toolBar.setVisible(((FilterParentFrame) parentView).isToolBarVisible());
        } 
        else if (parentView instanceof FilterParentView) {
            toolBar.setVisible(((FilterParentView) parentView)
                    .getMainParentFrame()
                    .isToolBarVisible());
        }
        
        // A missing key leaves the tools as they are; a stored value counts as hidden only if it
        // trims to "true", ignoring case.
        String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
        if (hideToolsStr != null) {
            boolean hideTools = hideToolsStr.trim()
                    .compareToIgnoreCase("true") == 0;
            toolBar.setToolsHidden(hideTools);            
        }

        // Set directly, not through setAutocycleSeconds, so a running timer keeps its old period
        // until autocycle is restarted.
        autocycleSeconds = layout.getInt(name + "AUTOCYCLESECONDS",
                DEFAULT_AUTOCYCLE_SECONDS);

        leftActionPanel.loadLayout(name + LEFT_ACTION_LID, layout);
        rightActionPanel.loadLayout(name + RIGHT_ACTION_LID, layout);
        topActionPanel.loadLayout(name + TOP_ACTION_LID, layout);
        bottomActionPanel.loadLayout(name + BOTTOM_ACTION_LID, layout);

        LocalFilterTable localFilterTable = getLocalFilterTable();
        if (localFilterTable != null) {
            localFilterTable.loadLayout(name + LOCAL_FILTER_LID, layout);
        }

        // The stored index is clamped. A value outside 0 to count-1, such as 2 when only the
        // filter and log tabs exist, falls back to the filter tab at 0.
        int selectedIndex = layout.getInt(name + CURRENT_TAB_LID, 0);
        int numTabs = tabbedPane.getComponentCount();
        if (selectedIndex >= numTabs || selectedIndex < 0) {
            selectedIndex = 0;
        }

        tabbedPane.setSelectedIndex(selectedIndex);

        // A font is applied only when the layout stores one under name.
        Font font = layout.getFont(name, null);
        if (font != null) {
            changeFont(font);
        }
        rankingStatusChanged();
    }

    public FilterViewOptions getViewOptions() {

        return viewOptions;

    }

    /**
     * Replaces the options object and applies it at once; loadLayout fills the existing object
     * instead and does not call doActionPanels.
     */
    public void setViewOptions(FilterViewOptions viewOptions) {
        this.viewOptions = viewOptions;
        doActionPanels(viewOptions);

    }

    /**
     * Adds the panels only when feature 17 is enabled for the master user and subMainPanel exists;
     * before addComponents creates that panel, this does nothing.
     */
    private void addActionButtonPanels() {
        if (UserData.getMasterUser().isFeatureEnabled(17)) {
            if (subMainPanel != null) {
                subMainPanel.add(leftActionPanel, BorderLayout.WEST);
                subMainPanel.add(rightActionPanel, BorderLayout.EAST);
                subMainPanel.add(topActionPanel, BorderLayout.NORTH);
                subMainPanel.add(bottomActionPanel, BorderLayout.SOUTH);

            }
        }

    }

    /**
     * Replaces the four panels with new hidden ones and adds them to the same border regions;
     * their visibility and fonts stay at defaults until doActionPanels runs again.
     */
    public void reAddComponents() {
        createActionButtons();

        addActionButtonPanels();

    }

    /**
     * Applies visibility and fonts to each panel. The local-filter tab is then shown only while at
     * least one panel is visible: with all four off it is removed, and otherwise it is inserted at
     * index 1, between filter and log, if absent.
     */
    private void doActionPanels(FilterViewOptions viewOptions) {
        leftActionPanel.setVisible(viewOptions.isShowActionLeft());
        rightActionPanel.setVisible(viewOptions.isShowActionRight());
        topActionPanel.setVisible(viewOptions.isShowActionTop());
        bottomActionPanel.setVisible(viewOptions.isShowActionBottom());

        leftActionPanel.setFont(viewOptions.getActionButtonFont());
        rightActionPanel.setFont(viewOptions.getActionButtonFont());
        topActionPanel.setFont(viewOptions.getActionButtonFont());
        bottomActionPanel.setFont(viewOptions.getActionButtonFont());

        leftActionPanel.setListButtonFont(viewOptions
                .getActionButtonListFont());
        rightActionPanel.setListButtonFont(viewOptions
                .getActionButtonListFont());
        topActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
        bottomActionPanel.setListButtonFont(viewOptions
                .getActionButtonListFont());

        int index = tabbedPane.indexOfComponent(localFilterTable);

        if (!viewOptions.isShowActionLeft()
                && !viewOptions.isShowActionRight()
                && !viewOptions.isShowActionTop()
                && !viewOptions.isShowActionBottom()) {

            // The local tab is only ever inserted at index 1, so any positive index means it is
            // present.
            if (index > 0) {

                tabbedPane.remove(localFilterTable);
            }

        }
        else {

            if (index < 0) {

                tabbedPane.insertTab(LOCAL_FILTER, null, localFilterTable,
                        null, 1);
                // Reapplies the pane font so the newly inserted tab matches the others.
                changeFont(tabbedPane, tabbedPane.getFont());
            }
        }

    }

    /**
     * The side panels stack vertically and the top and bottom panels horizontally. Each accepts
     * QuoteAction buttons and stays hidden until doActionPanels shows it.
     */
    private void createActionButtons() {
        leftActionPanel = new ActionButtonListPanel(SwingUtilities.VERTICAL);
        rightActionPanel = new ActionButtonListPanel(SwingUtilities.VERTICAL);
        topActionPanel = new ActionButtonListPanel(SwingUtilities.HORIZONTAL);
        bottomActionPanel = new ActionButtonListPanel(SwingUtilities.HORIZONTAL);

        leftActionPanel.addButtonType(QuoteAction.class);
        rightActionPanel.addButtonType(QuoteAction.class);
        topActionPanel.addButtonType(QuoteAction.class);
        bottomActionPanel.addButtonType(QuoteAction.class);

        leftActionPanel.setVisible(false);
        rightActionPanel.setVisible(false);
        topActionPanel.setVisible(false);
        bottomActionPanel.setVisible(false);

    }

    public Font getTableFont() {
        return table.getTableFont();
    }

    public void cycleWindows(String symbol) {
        parentView.cycleWindows(symbol);

    }

    @Override
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Sets the JMenuBar for the Frame this view is in.
     * 
     */
    public void setJMenuBar(JMenuBar menubar) {
        parentView.setJMenuBar(menubar);
    }

    /**
     * Adds the Help menu to the given menu bar and adds the remaining menu
     * items to the Help menu.
     * 
     */
    public void addHelpMenu(JMenuBar menubar) {
        parentView.addHelpMenu(menubar);
    }

    /**
     * Sets the title for this view's Frame.
     * 
     */
    public void setTitle(String inTitle) {
        // Kept here so that print titles follow the latest title, even though getTitle reads the
        // title from the parent.
        titleString = inTitle;
        if (parentView instanceof FilterParentFrame) {
            ((FilterParentFrame) parentView).setTitle(inTitle);
        }
        else if (parentView instanceof FilterParentView) {
            ((FilterParentView) parentView).setTitle(inTitle);
        }
        if (localFilterTable != null) {
            localFilterTable.setDebugTitle(inTitle);
        }
    }

    /**
     * Returns the title of this view's Frame.
     * 
     */
    public String getTitle() {
        // Reads the title back from the parent, or gives an empty string when the parent is
        // neither known kind; this local variable hides the field of the same name.
        String titleString = "";
        if (parentView instanceof FilterParentFrame) {
            titleString = ((FilterParentFrame) parentView).getTitle();
        }
        else if (parentView instanceof FilterParentView) {
            titleString = ((FilterParentView) parentView).getTitle();
        }
        return titleString;
    }

    /**
     * Returns the model of whichever tab is selected; with nothing selected, or with an unknown
     * tab, it returns null.
     */
    public javax.swing.table.TableModel getExportableTableModel() {
        javax.swing.table.TableModel tableModel = null;
        Component comp = tabbedPane.getSelectedComponent();
        if (comp instanceof FilterTable) {
            tableModel = table.getModel();
        }
        else if (comp instanceof LocalFilterTable) {
            tableModel = localFilterTable.getModel();
        }
        else if (comp instanceof LogView) {
            tableModel = logView.getTableModel();
        }

        return tableModel;
    }

    public javax.swing.table.TableModel getExportableTableModelSelected() {
        // Not supported for this view.
        return null;
    }

    public javax.swing.JTable getExportableTable() {

        // Not supported for this view.

        return null;

    }

    /**
     * Prints the selected tab in landscape. A table is printed under the current title, with " -
     * (FILTER) " and the filter name appended for the local table, e.g. "Scan - (FILTER) Gap". The
     * log is printed under the title followed by the log label in parentheses.
     */
    public void print(boolean showDialog) {
        Component comp = tabbedPane.getSelectedComponent();

        if (comp instanceof QWTable) {

            String printTitle = titleString;
            LocalFilterTable filterTable = null;

            if (comp instanceof LocalFilterTable) {
                filterTable = (LocalFilterTable) comp;
                printTitle = titleString + " - (FILTER) "
                        + filterTable.getFilterName();
            }

            if (comp != null) {
                QWTable myTable = (QWTable) comp;
                PDFPrint.instance()
                        .printTable(myTable.getTable(), printTitle,
                                PDFPrint.ORIENTATION.LANDSCAPE, showDialog);
            }
        }
        if (comp instanceof LogView) {
            JTable tmpTable = logView.getTable();
            PDFPrint.instance()
                    .printTable(tmpTable, titleString + " (" + LOG_STRING
                                    + ")",
                            PDFPrint.ORIENTATION.LANDSCAPE, showDialog);
        }
    }

    /**
     * Labels the local tab with the filter name on the Swing event thread, e.g. name "Gap" gives
     * "Local Gap"; nothing changes while the tab is hidden.
     */
    @Override
    public void updateFilterStatusName(final String name) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                int filterTab = tabbedPane
                        .indexOfComponent(localFilterTable);
                if (filterTab >= 0) {
                    tabbedPane.setTitleAt(filterTab, LOCAL_FILTER + " "
                            + name);
                }
            }
        });
    }

    public String calculateTitle() {
        return table.calculateTitle();
    }

    /**
     * Lists the local table before the main table and skips either one if it has not been created.
     */
    public List<RankingEngineBase> getRankingEngines() {
        ArrayList<RankingEngineBase> list = new ArrayList<RankingEngineBase>();
        if (localFilterTable != null) {
            list.add(localFilterTable);
        }
        if (table != null) {
            list.add(table);
        }
        return list;
    }

    /**
     * Provides no symbol providers; callers get null, not an empty list.
     */
    public List<? extends Rankable.RankableSymbolProvider> getRankableSymbolProviders() {
        return null;
    }

    /**
     * This and the next two ranking callbacks do nothing; only status changes are handled, in
     * rankingStatusChanged.
     */
    public void rankingStarted() {
    }

    public void rankingChanged(
            List<? extends Rankable.RankableSymbolProvider> list) {
    }

    public void rankingStopped(boolean isChange, boolean cleanup) {
    }

    /**
     * Deferred through InvokeLater. It titles the main frame, or, if that is unset, the parent
     * frame cast to MainFrame. The title is the main table's calculated title, with " - Ranking: "
     * and the engine name appended only when an engine exists and is enabled, e.g. "Scan -
     * Ranking: Momentum". Both tables then refresh their ranking column headers.
     */
    public void rankingStatusChanged() {
        new InvokeLater() {
            @Override
            public void run() {
                MainFrame rankingFrameToTitle = getMainFrame();
                if (rankingFrameToTitle == null) {
                    rankingFrameToTitle = (MainFrame) View
                            .getParentILFrame(FilterView.this);
                }
                if (table != null) {
                    LocalRankingEngine rankingEngine = table.getRankingEngine();
                    if (rankingEngine != null
                            && rankingEngine.isRankingEnabled()) {
                        String rankingName = rankingEngine.getName();
                        rankingFrameToTitle.setTitle(table.calculateTitle()
                                + " - Ranking: " + rankingName);
                    }
                    else {
                        rankingFrameToTitle.setTitle(table.calculateTitle());
                    }
                    table.updateRankingColumnHeaders();
                }
                if (localFilterTable != null) {
                    localFilterTable.updateRankingColumnHeaders();
                }

            }
        }.invoke();
    }

    /**
     * Returns a one-element list holding the subscribed symbol of the selected row in the active
     * tab. It returns null, not an empty list, when no row or symbol string is available.
     */
    public List<String> getActiveSymbolDataList() {
        ArrayList<String> retval = null;

        QWTable table = getActiveTable();
        SymbolData sd = table == null ? null : table
                .getSelectedRowSymbolData();
        String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
        if (sdStr != null) {
            retval = new ArrayList<String>(1);
            retval.add(sdStr);
        }
        return retval;
    }
    
    /**
     * Link button created in addToolBar and bound to the main table.
     */
    public LinkButton getLinkButton() {
        return linkButton;
    }

}
