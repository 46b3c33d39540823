/*
 * Builds a details table view that puts four configurable action-button panels around the table,
 * with an optional spinner-key strip, a status banner and an optional monitor split pane that can
 * replace the table area. Its own row selection is posted on the shared TMViews event bus; while a
 * monitor panel is attached, the selected nodes are also watched and shown in that panel.
 * attachMonitorPanel registers this panel on the bus and picks the monitored table, and
 * updateMonitorQuery then chooses how that table drives this panel's query. In ROW mode the
 * monitored table's selected targets become the query's portfolio IDs; in TAB and ANY modes a row
 * listener on the monitored table's channel feeds rows instead. Tab-change events can retarget the
 * monitored table in the ROW and TAB link modes, and detachMonitorPanel or discard undo all of
 * this, with discard running at most once.
 */
package com.rentazo.fa.view.tm.container;

import akka.actor.ActorRef;

import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.field.position.PositionCalculators;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.filter.ColumnTableFilter;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.layout.PanelTMLayout;
import com.rentazo.fa.data.tm.monitor.MonitorMode;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.data.tm.treetable.TreeTableRowFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRowListener;
import com.rentazo.fa.data.tm.treetable.TreeTableRowOracle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.CBActionButtonListPanel;
import com.rentazo.fa.view.oe.consolidator.ui.TMSpinnerKeys;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysViewOptions;
import com.rentazo.fa.view.tm.AbstractDockingWindowListener;
import com.rentazo.fa.view.tm.TMLayoutProperties;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.banner.TMBanneredPanel;
import com.rentazo.fa.view.tm.banner.event.TableFilterEvent;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.DetailsFilterDataProvider;
import com.rentazo.fa.view.tm.filter.OEActionsTableFilter;
import com.rentazo.fa.view.tm.keyboard.KeyboardArrangeFieldsAction;
import com.rentazo.fa.view.tm.keyboard.KeyboardCopySelectedAction;
import com.rentazo.fa.view.tm.preferences.TMSettingsPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.NodeWatcher;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.fa.view.ui.JLSpringLayerUI;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.LayerUI;

/**
 * Components nest from inside out: tablePanel sits in the center of tableAndButtonsPanel with the
 * action panels on its edges, that panel sits in tableAndSpinnersPanel (or in the monitor split
 * pane), then in primaryPanel, then in banneredPanel, which fills this panel's center.
 */
public class DetailsTMPanel extends TableTMPanel implements ListSelectionListener, NodeWatcher, ActionButtonTMPanel, SelectionTMPanel {

    private static final long serialVersionUID = -7792420716605607198L;
    /**
     * Joins the template name id and the view name with a dot, giving the key prefix that
     * attachMonitorPanel passes to a newly created monitor panel.
     */
    private static final Joiner LID_JOINER = Joiner.on(".");
    private final JPanel tableAndSpinnersPanel = new JPanel(new BorderLayout());
    private final JPanel tableAndButtonsPanel = new JPanel(new BorderLayout());
    private final JPanel primaryPanel = new JPanel(new BorderLayout());
    /**
     * All four action panels are created by createActionButtons during construction, so the other
     * methods use them without null checks.
     */
    private CBActionButtonListPanel leftActionPanel;
    private CBActionButtonListPanel rightActionPanel;
    private CBActionButtonListPanel topActionPanel;
    private CBActionButtonListPanel bottomActionPanel;
    /**
     * Suffixes appended to the view's template key prefix, so each action panel stores its
     * template entries under its own key, e.g. prefix + "TopA".
     */
    private static final String TOP_ACTION_LID = "TopA";
    private static final String BOTTOM_ACTION_LID = "BottomA";
    private static final String RIGHT_ACTION_LID = "RightA";
    private static final String LEFT_ACTION_LID = "LeftA";
    private final TMBanneredPanel banneredPanel;
    private final KeyboardArrangeFieldsAction arrangeFieldsAction;
    private final KeyboardCopySelectedAction copySelectedAction;
    private final TabbedColumnModelListener tabbedColumnModelListener;
    /**
     * The last selection of this panel's own table, kept only while a monitor panel is present so
     * that its node watches can be removed later; null when nothing is recorded.
     */
    private TreeTableNodes selectedNodes;
    /**
     * The most recently loaded template, reapplied to a monitor panel that attachMonitorPanel
     * creates after the template was loaded.
     */
    private Optional<TemplateLayout> cachedTemplateLayout = Optional.empty();
    private Optional<TMSpinnerKeys> spinnerKeysOptional = Optional.empty();
    private Optional<OEActionsTableFilter> oeActionsTableFilter = Optional.empty();
    private Optional<MonitorTMPanel> monitorPanel = Optional.empty();
    /**
     * The table whose rows or selection feed the monitor query; it is set from the argument in ANY
     * mode and by tab-change events in the link modes.
     */
    private Optional<TreeTMTable> monitorTable = Optional.empty();
    private MonitorMode monitorMode = MonitorMode.NONE;
    /**
     * Present only between startMonitorRowListener and stopMonitorRowListener, so at most one
     * listener is registered on the monitored table's channel.
     */
    private Optional<TreeTableRowListener> monitorRowListener = Optional.empty();
    /**
     * Upper limit on distinct target IDs that ROW monitoring will turn into a query; more than
     * this shows a banner message and stops the query.
     */
    private static final int MAX_NUMBER_OF_SELECTED_TARGETS_MONITORED = 500;
    private final JLSpringLayerUI springUI = new JLSpringLayerUI();
    private boolean isSummaryFilterEnabled = false;

    /**
     * Flipped once by discard; the event-bus handlers check it so that events arriving after
     * disposal are ignored.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * The parameters last sent for ROW monitoring, compared with newly built ones so that an
     * unchanged selection does not restart the query; reset to empty whenever that query stops.
     */
    protected QueryParameters workingQueryParameters = QueryParameters.empty();

    /**
     * The base class's tablePanel is removed from this panel and reparented into
     * tableAndButtonsPanel, and the action panels must exist before addActionButtonPanels places
     * them. The column model listener gives tab-to-edit behavior, and registering this panel as a
     * list selection listener routes table selection to valueChanged.
     */
    public DetailsTMPanel(TreeTableView treeTableView) {
        super(treeTableView);
        this.remove(tablePanel);
        tableAndButtonsPanel.add(tablePanel, BorderLayout.CENTER);

        this.createActionButtons();
        this.addActionButtonPanels();

        tableAndSpinnersPanel.add(tableAndButtonsPanel, BorderLayout.CENTER);
        this.tableAndSpinnersPanel.setMinimumSize(new Dimension());
        primaryPanel.add(tableAndSpinnersPanel, BorderLayout.CENTER);
        this.banneredPanel = new TMBanneredPanel(primaryPanel, getBasketType());
        this.add(banneredPanel, BorderLayout.CENTER);
        this.arrangeFieldsAction = new KeyboardArrangeFieldsAction(treeTMTable);
        this.copySelectedAction = new KeyboardCopySelectedAction(treeTMTable);
        this.tabbedColumnModelListener = new TabbedColumnModelListener(treeTableView.getTableComponent());
        treeTableView.getTableComponent().getColumnModel().addColumnModelListener(tabbedColumnModelListener);
        treeTMTable.addListSelectionListener(this);
    }

    public TMBanneredPanel getBanneredPanel() {
        return this.banneredPanel;
    }

    @Override
    public void discard() {
        // compareAndSet lets only the first call tear down; later calls do nothing.
        if (isDisposed.compareAndSet(false, true)) {
            treeTableView.getTableComponent().getColumnModel().removeColumnModelListener(tabbedColumnModelListener);
            super.discard();
            // Passing false removes the monitor panel without restarting the standard query, since
            // the panel is being thrown away.
            this.detachMonitorPanel(false);
            cachedTemplateLayout = Optional.empty();

            if (this.monitorPanel.isPresent()) {
                TMViews.TMVIEW_EVENT_BUS.unregister(this);
                this.monitorPanel.get().discard();
                this.monitorPanel = Optional.empty();
            }
            monitorTable = Optional.empty();

            banneredPanel.dispose();
            this.arrangeFieldsAction.uninstall();
            this.copySelectedAction.uninstall();
            // Empties any selection filters set by the summary selection listener.
            clearMatcher();
            primaryPanel.removeAll();

            if (this.leftActionPanel != null) {
                leftActionPanel.cleanup();
            }

            if (this.rightActionPanel != null) {
                rightActionPanel.cleanup();
            }

            if (this.topActionPanel != null) {
                topActionPanel.cleanup();
            }

            if (this.bottomActionPanel != null) {
                bottomActionPanel.cleanup();
            }

            // The spinner strip is cleaned up before the reference is dropped, mirroring its
            // removal in setSpinnerKeysEnabled.
            spinnerKeysOptional.ifPresent(s -> s.cleanup());
            this.spinnerKeysOptional = Optional.empty();
            this.oeActionsTableFilter = Optional.empty();
            removeAll();
        }
    }

    /**
     * Both split-pane sides are made visible again before the split pane is removed from
     * tableAndSpinnersPanel and the monitor panel is discarded; detachMonitorPanel then puts
     * tableAndButtonsPanel back in the center.
     */
    private void discardMonitorPanel() {
        this.monitorPanel.ifPresent(m -> {
            m.getSplitPane().getLeftComponent().setVisible(true);
            m.getSplitPane().getRightComponent().setVisible(true);
            tableAndSpinnersPanel.remove(m.getSplitPane());
            m.discard();
        });

        this.monitorPanel = Optional.empty();
    }

    @Override
    public void enableActionButtons() {
        // Runs on the Swing thread through InvokeSwing.now and enables only panels whose layout
        // isLayoutShowing reports as showing; the other panels keep their current button state.
        InvokeSwing.now(() -> {
            TMProperties defaults = this.getProperties();
            TMView viewType = this.getViewType();

            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaults, "dash2.view.action.show.left")) {
                this.leftActionPanel.enableButtons();
            }

            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaults, "dash2.view.action.show.right")) {
                this.rightActionPanel.enableButtons();
            }

            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaults, "dash2.view.action.show.top")) {
                this.topActionPanel.enableButtons();
            }

            if (CBActionButtonListPanel.isLayoutShowing(viewType, defaults, "dash2.view.action.show.bottom")) {
                this.bottomActionPanel.enableButtons();
            }
            repaint();
        });
    }

    @Override
    public void doActionPanels(TMProperties defaults) {
        // Each key is the view type's string form followed directly by the suffix, with no
        // separator, and every show flag defaults to false, so a view with no settings shows no
        // action panels.
        TMView viewType = this.getViewType();
        boolean showLeft = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.left", false);
        boolean showRight = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.right", false);
        boolean showTop = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.top", false);
        boolean showBottom = TMSettingsPanel.getDefaultBoolean(defaults, viewType + "dash2.view.action.show.bottom", false);
        Font actionFont = TMSettingsPanel.getDefaultFont(defaults, viewType + "dash2.view.action.font", viewType + "dash2.view.action.font.size", viewType + "dash2.view.action.font.style");
        Font actionListFont = TMSettingsPanel.getDefaultFont(defaults, viewType + "dash2.view.action.font.list", viewType + "dash2.view.action.font.list.size", viewType + "dash2.view.action.font.list.style");
        this.leftActionPanel.setVisible(showLeft);
        this.rightActionPanel.setVisible(showRight);
        this.topActionPanel.setVisible(showTop);
        this.bottomActionPanel.setVisible(showBottom);
        this.leftActionPanel.setFont(actionFont);
        this.rightActionPanel.setFont(actionFont);
        this.topActionPanel.setFont(actionFont);
        this.bottomActionPanel.setFont(actionFont);
        this.leftActionPanel.setListButtonFont(actionListFont);
        this.rightActionPanel.setListButtonFont(actionListFont);
        this.topActionPanel.setListButtonFont(actionListFont);
        this.bottomActionPanel.setListButtonFont(actionListFont);
        // Locking runs after the visibility changes because setLocked only touches visible panels.
        this.setLocked(OESettingsData.isLockedOrderPanel());
        this.revalidate();

        // Hidden panels have their buttons disabled and shown panels have them enabled, so the
        // button state follows the visibility just applied.
        if (!showLeft) {
            this.leftActionPanel.disableButtons();
        } else {
            this.leftActionPanel.enableButtons();
        }

        if (!showRight) {
            this.rightActionPanel.disableButtons();
        } else {
            this.rightActionPanel.enableButtons();
        }

        if (!showTop) {
            this.topActionPanel.disableButtons();
        } else {
            this.topActionPanel.enableButtons();
        }

        if (!showBottom) {
            this.bottomActionPanel.disableButtons();
        } else {
            this.bottomActionPanel.enableButtons();
        }
    }

    /**
     * All four panels start hidden until doActionPanels applies the properties. Each panel's lock
     * callback locks every visible panel, so a lock request from one panel spreads to the others.
     */
    public void createActionButtons() {
        this.leftActionPanel = new CBActionButtonListPanel(1, 0, this);
        this.rightActionPanel = new CBActionButtonListPanel(1, 0, this);
        this.topActionPanel = new CBActionButtonListPanel(0, 0, this);
        this.bottomActionPanel = new CBActionButtonListPanel(0, 0, this);
        this.leftActionPanel.setVisible(false);
        this.rightActionPanel.setVisible(false);
        this.topActionPanel.setVisible(false);
        this.bottomActionPanel.setVisible(false);
        this.leftActionPanel.setLockedMethod(component -> this.setLocked(true));
        this.rightActionPanel.setLockedMethod(component -> this.setLocked(true));
        this.topActionPanel.setLockedMethod(component -> this.setLocked(true));
        this.bottomActionPanel.setLockedMethod(component -> this.setLocked(true));
    }

    /**
     * A hidden panel keeps its previous lock state; doActionPanels reapplies the configured lock
     * after it changes visibility.
     */
    public void setLocked(boolean locked) {
        if (this.leftActionPanel.isVisible()) {
            this.leftActionPanel.setLocked(locked);
        }

        if (this.rightActionPanel.isVisible()) {
            this.rightActionPanel.setLocked(locked);
        }

        if (this.topActionPanel.isVisible()) {
            this.topActionPanel.setLocked(locked);
        }

        if (this.bottomActionPanel.isVisible()) {
            this.bottomActionPanel.setLocked(locked);
        }
    }

    /**
     * Places the four action panels on the BorderLayout edges around the table, which already
     * fills the center.
     */
    private void addActionButtonPanels() {
        tableAndButtonsPanel.add(this.leftActionPanel, BorderLayout.WEST);
        tableAndButtonsPanel.add(this.rightActionPanel, BorderLayout.EAST);
        tableAndButtonsPanel.add(this.topActionPanel, BorderLayout.NORTH);
        tableAndButtonsPanel.add(this.bottomActionPanel, BorderLayout.SOUTH);
    }

    @Override
    public void loadLayout(String name, SettingsData settingsData) {
        if (TMView.getBasketType(tmView).equals(BasketType.POSITION)) {
            boolean isLoaded = PositionCalculators.loadProfitAndLoss(name, settingsData, PositionCalculators.getPositionClonedOrderEntryDefaults());
            if (!isLoaded) {
                PositionCalculators.loadProfitAndLoss(name + "." + "POSITION_SPLIT", settingsData, PositionCalculators.getPositionClonedOrderEntryDefaults());
            }
        }
        SettingsData updatedSettingsData = settingsData;
        if (PanelTMLayout.isOlderLayoutVersion(settingsData)) {
            updatedSettingsData = TMLayoutProperties.migrateLayoutActionPanels(name, this.getViewType(), settingsData);
        }
        TMLayoutProperties.loadLayoutActionPanels(getViewType(), name, updatedSettingsData, getProperties());
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        if (TMView.getBasketType(tmView).equals(BasketType.POSITION)) {
            PositionCalculators.saveProfitAndLoss(name, layout, PositionCalculators.getPositionClonedOrderEntryDefaults());
        }
        TMLayoutProperties.saveLayoutActionPanels(this.getViewType(), name, layout, getProperties());
    }

    @Override
    public void saveTemplate(TemplateBuilder templateBuilder) {
        super.saveTemplate(templateBuilder);
        final String keyPrefix = templateBuilder.viewKeyOf(getViewType());
        this.leftActionPanel.saveTemplate(keyPrefix + LEFT_ACTION_LID, templateBuilder);
        this.rightActionPanel.saveTemplate(keyPrefix + RIGHT_ACTION_LID, templateBuilder);
        this.topActionPanel.saveTemplate(keyPrefix + TOP_ACTION_LID, templateBuilder);
        this.bottomActionPanel.saveTemplate(keyPrefix + BOTTOM_ACTION_LID, templateBuilder);
        this.getViewColors().saveTemplate(keyPrefix, templateBuilder);
        this.spinnerKeysOptional.ifPresent(s -> s.saveTemplate(keyPrefix, templateBuilder));
        this.monitorPanel.ifPresent(m -> m.saveTemplate(keyPrefix, templateBuilder));
    }

    @Override
    public void loadTemplate(TemplateLayout templateLayout) {
        super.loadTemplate(templateLayout);
        this.cachedTemplateLayout = Optional.of(templateLayout);
        final String keyPrefix = templateLayout.keyFrom(getViewType());
        oeActionsTableFilter.ifPresent(OEActionsTableFilter::clear);
        treeTMTable.clearTableFilter(TableFilter.FilterDomain.OE_ACTIONS);
        this.leftActionPanel.loadTemplate(this.getBasketType(), keyPrefix + LEFT_ACTION_LID, templateLayout);
        this.rightActionPanel.loadTemplate(this.getBasketType(), keyPrefix + RIGHT_ACTION_LID, templateLayout);
        this.topActionPanel.loadTemplate(this.getBasketType(), keyPrefix + TOP_ACTION_LID, templateLayout);
        this.bottomActionPanel.loadTemplate(this.getBasketType(), keyPrefix + BOTTOM_ACTION_LID, templateLayout);
        this.getViewColors().loadTemplate(getBasketType(), keyPrefix, templateLayout);
        boolean isSpinnerKeysEnabled = TMSpinnerKeys.isEnabled(getBasketType(), keyPrefix, templateLayout);
        setSpinnerKeysEnabled(isSpinnerKeysEnabled);
        this.spinnerKeysOptional.ifPresent(s -> s.loadTemplate(this.getBasketType(), keyPrefix, templateLayout));
        this.monitorPanel.ifPresent(m -> m.loadTemplate(this.getBasketType(), keyPrefix, templateLayout));
    }

    /**
     * Does nothing when the requested state already matches the presence of the strip. Removing
     * takes the container out of the layout and then cleans it up; adding builds a strip bound to
     * this panel's table and puts it above the table. revalidate then lays out again in both
     * cases.
     */
    private void setSpinnerKeysEnabled(boolean isSpinnerKeysEnabled) {
        if (isSpinnerKeysEnabled == this.spinnerKeysOptional.isPresent()) {
            return;
        } else if (this.spinnerKeysOptional.isPresent()) {
            TMSpinnerKeys spinnerKeys = spinnerKeysOptional.get();
            tableAndSpinnersPanel.remove(spinnerKeys.getContainer());
            spinnerKeys.cleanup();
            this.spinnerKeysOptional = Optional.empty();
        } else {
            TMSpinnerKeys spinnerKeys = new TMSpinnerKeys(this.getTreeTMTable());
            tableAndSpinnersPanel.add(spinnerKeys.getContainer(), BorderLayout.NORTH);
            this.spinnerKeysOptional = Optional.of(spinnerKeys);
        }
        this.revalidate();
    }

    @Override
    public void installSelectionTable(TreeTMTable selectionTable) {
        selectionTable.addListSelectionListener(summaryListSelectionListener);
    }

    @Override
    public void uninstallSelectionTable(TreeTMTable selectionTable) {
        selectionTable.removeListSelectionListener(summaryListSelectionListener);
    }

    /**
     * Returns empty when the table's filter provider is not a DetailsFilterDataProvider, in which
     * case setting or clearing selection filters does nothing.
     */
    private Optional<DetailsFilterDataProvider> getDetailsFilterDataProvider() {
        ColumnFilterDataProvider columnFilter = getFilterDataProvider();
        return columnFilter instanceof DetailsFilterDataProvider
            ? Optional.of((DetailsFilterDataProvider)columnFilter)
            : Optional.empty();
    }

    /**
     * Any change to the flag clears the current selection filters; enabling it applies no filter
     * until the next settled selection on an installed table.
     */
    public void setIsSummaryFilterEnabled(boolean isSummaryFilterEnabled) {
        this.isSummaryFilterEnabled = isSummaryFilterEnabled;
        clearMatcher();
    }

    public boolean getIsSummaryFilterEnabled() {
        return isSummaryFilterEnabled;
    }

    private void clearMatcher() {
        getDetailsFilterDataProvider().ifPresent(f -> f.setSelectionFilters(ImmutableList.of()));
    }

    @Override
    public void collectLayerUIs(List<LayerUI<JComponent>> layerUIs) {
        super.collectLayerUIs(layerUIs);
        layerUIs.add(springUI);
    }

    /**
     * Enables the spring layer before asking it to show the image at the given cell rectangle.
     */
    public void showSpring(Component sourceComponent, BufferedImage image, Rectangle cellRect) {
        springUI.setEnabled(true);
        springUI.showSpring(sourceComponent, cellRect, image);
    }

    /**
     * The strip is created or removed first, so the options are applied only when the strip is
     * enabled.
     */
    public void setSpinnerKeysViewOptions(SpinnerKeysViewOptions spinnerKeysViewOptions) {
        setSpinnerKeysEnabled(spinnerKeysViewOptions.getEnabled());
        this.spinnerKeysOptional.ifPresent(s -> s.setSpinnerKeysViewOptions(spinnerKeysViewOptions));
    }

    /**
     * Without a strip, a fresh default options object is returned.
     */
    public SpinnerKeysViewOptions getSpinnerKeysViewOptions() {
        return this.spinnerKeysOptional.map(s -> s.getSpinnerKeysViewOptions()).orElse(new SpinnerKeysViewOptions());
    }

    /**
     * A finished query clears the banner status; otherwise the trimmed string form of the result
     * is shown as the status.
     */
    public void setQueryComplete(TreeTableRowOracle.QueryComplete queryComplete) {
        if (queryComplete.isComplete()) {
            this.banneredPanel.setQueryComplete();
        } else {
            this.banneredPanel.setQueryStatus(queryComplete.toString().trim());
        }
    }

    public void setQueryStart(ServiceDomain serviceDomain) {
        this.banneredPanel.setQueryStart(serviceDomain);
    }

    /**
     * The banner always shows the given string, while the history start date property is cleared
     * for today's date and holds the given date otherwise.
     */
    public void setQueryHistoryDate(String historyDate) {
        banneredPanel.setHistoryString(historyDate);

        if (QueryParameters.isDateToday(historyDate)) {
            getProperties().setProperty("oe.key.history.log.start.date", "");
        } else {
            getProperties().setProperty("oe.key.history.log.start.date", historyDate);
        }
    }

    @Override
    public void setProperties(TMProperties properties) {
        // After the base class applies the properties, the action panels' visibility, fonts and
        // lock state are recomputed from them.
        super.setProperties(properties);
        this.doActionPanels(properties);
    }

    /**
     * Only reacts to column selection changes. It starts editing the newly selected cell and moves
     * focus into its editor, so moving between cells puts the user straight into the editor.
     */
    private static class TabbedColumnModelListener implements TableColumnModelListener {

        private final JTable tableComponent;

        private TabbedColumnModelListener(JTable tableComponent) { this.tableComponent = tableComponent; }

        @Override
        public void columnAdded(TableColumnModelEvent e) {}

        @Override
        public void columnRemoved(TableColumnModelEvent e) {}

        @Override
        public void columnMoved(TableColumnModelEvent e) {}

        @Override
        public void columnMarginChanged(ChangeEvent e) {}

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
            int columnIndex = tableComponent.getSelectedColumn();
            int rowIndex = tableComponent.getSelectedRow();

            // Editing starts only when selection has settled and both a row and a column are
            // selected, since -1 means none. A cell the click already edits keeps its editor and
            // focus: editing it again would commit the editor's value.
            if (!e.getValueIsAdjusting() && columnIndex >= 0 && rowIndex >= 0
                    && (tableComponent.getEditingRow() != rowIndex || tableComponent.getEditingColumn() != columnIndex)) {
                // editCellAt returns false when the cell cannot be edited, and then nothing is
                // focused.
                boolean success = tableComponent.editCellAt(rowIndex, columnIndex);

                if (!success) {
                    return;
                }

                // Focus moves into the editor so that typing goes to the cell being edited rather
                // than to the table.
                Component editorComponent = tableComponent.getEditorComponent();
                editorComponent.requestFocusInWindow();
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Waits until the selection has settled so that one gesture gives one event-bus post and
        // one resubscription.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // The selection is posted whether or not a monitor panel exists; handleSelectedNodes in
        // other panels picks it up, and this panel's own handler ignores its own table.
        TMViews.TMVIEW_EVENT_BUS.post(treeTMTable.getSelectedNodes());

        if (!this.monitorPanel.isPresent()) {
            return;
        }

        // The old selection's watches are removed and the monitor panel cleared before the new
        // nodes are shown and subscribed, so the monitor panel only shows and watches the current
        // selection.
        List<TreeTableNode> oldSelectedNodes = this.selectedNodes;
        TreeTableNodes nodes = treeTMTable.getSelectedNodes();
        this.selectedNodes = nodes;
        MonitorTMPanel monitorPanelTemp = this.monitorPanel.get();

        if (oldSelectedNodes != null && !oldSelectedNodes.isEmpty()) {

            for (TreeTableNode node : oldSelectedNodes) {
                RowKey oldKey = node.getRowKey();
                this.treeTableView.watchNodeUnsubscribe(oldKey, this);
            }

            monitorPanelTemp.clearSelectedNode();
        }

        if (!selectedNodes.isEmpty()) {
            monitorPanelTemp.setSelectedNode(selectedNodes);

            for (TreeTableNode node : selectedNodes) {
                RowKey newKey = node.getRowKey();
                treeTableView.watchNodeSubscribe(newKey, this);
            }
        }
    }

    public void attachMonitorPanel(MonitorMode monitorMode, Optional<TreeTMTable> monitoredTable) {
        if (isFreezePaneVisible()) {
            this.destroyFreezePane();
        }

        if (this.monitorPanel.isPresent()) {
            this.detachMonitorPanel(false);
        }

        this.stopQuery();
        tableAndSpinnersPanel.remove(tableAndButtonsPanel);
        MonitorTMPanel monitorTMPanel = new MonitorTMPanel(monitorMode, tableAndButtonsPanel);
        tableAndSpinnersPanel.add(monitorTMPanel.getSplitPane(), BorderLayout.CENTER);
        this.monitorPanel = Optional.of(monitorTMPanel);
        TMViews.TMVIEW_EVENT_BUS.register(this);
        this.revalidate();

        if (this.cachedTemplateLayout.isPresent()) {
            TemplateLayout templateLayout = this.cachedTemplateLayout.get();
            String keyPrefix = LID_JOINER.join(templateLayout.getNameId(), this.getViewType().name());
            monitorTMPanel.loadTemplate(this.getBasketType(), keyPrefix, templateLayout);
        }

        this.monitorMode = monitorMode;
        this.banneredPanel.hideMessageNow();

        // In ROW and TAB modes the monitoredTable argument is not used; a MonitorLinkEvent is
        // posted and the monitored table is chosen later by handleTabChangeEvent.
        if (isMonitorLinkMode()) {
            TMViews.TMVIEW_EVENT_BUS.post(new MonitorLinkEvent(this));
        } else {
            monitorTable = monitoredTable;
        }

        // Returns at once when no monitored table has been set.
        updateMonitorQuery();

        if (isMonitorLinkMode()) {
            this.banneredPanel.showAndFormatMessageNow("Monitoring <%s>", monitorMode.toString());
        } else {
            // The container name is passed twice to fill both placeholders, e.g. container
            // "Orders" in ANY mode shows "Monitoring <Orders>  <Mirror Orders Column Filters>"; in
            // other modes the second argument is left over. No message is shown when the table has
            // no parent container.
            String addString = (monitorMode == MonitorMode.ANY) ? "  <Mirror %s Column Filters>" : "";

            monitoredTable.map(TMTableUtil::getParentContainer)
                .filter(Objects::nonNull)
                .map(p -> p.getName())
                .ifPresent(n -> this.banneredPanel.showAndFormatMessageNow("Monitoring <%s>" + addString, n, n));
        }
    }

    /**
     * ROW and TAB are the link modes, where tab changes choose the monitored table.
     */
    private boolean isMonitorLinkMode() {
        return (monitorMode == MonitorMode.ROW) || (monitorMode == MonitorMode.TAB);
    }

    /**
     * TAB monitoring of a portfolio or target table restarts the row listener, and ROW monitoring
     * turns the monitored table's current selection into a query. ANY monitoring uses the row
     * listener for baskets other than ORDERS and TARGETS; for those two it resends the standard
     * query parameters, which handleTableFilterEvent later narrows with mirrored filters. Other
     * cases leave the query as it is.
     */
    private void updateMonitorQuery() {
        if (!monitorTable.isPresent()) {
            return;
        }

        TreeTMTable monitorTreeTable = monitorTable.get();

        switch (monitorMode) {
        case TAB:
            if (monitorTreeTable.getBasketType().isPortfolioOrTarget()) {
                stopMonitorRowListener();
                startMonitorRowListener();
            }
            break;
        case ROW:
            if (monitorTreeTable.getBasketType().isPortfolioOrTarget()) {
                updateMonitorSelection(monitorTreeTable.getSelectedNodes());
            }
            break;
        case ANY:
            if ((monitorTreeTable.getBasketType() != BasketType.ORDERS) && (monitorTreeTable.getBasketType() != BasketType.TARGETS)) {
                stopMonitorRowListener();
                startMonitorRowListener();
            } else {
                stopQuery();
                // The standard parameters go to the channel actor with no reply address, between
                // stopping and restarting the query.
                getChannelRef().tell(queryParameters, ActorRef.noSender());
                startQuery();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing without a monitor panel. The row listener is stopped while the old mode is
     * still known, watched nodes are unsubscribed, and the working parameters and row selection
     * are reset before the table returns to the center. With true, the standard query parameters
     * are reapplied and the query restarted.
     */
    public void detachMonitorPanel(boolean isRestoreStandardQuery) {
        if (!this.monitorPanel.isPresent()) {
            return;
        }

        this.banneredPanel.hideMessageNow();

        if (isFreezePaneVisible()) {
            this.destroyFreezePane();
        }

        TMViews.TMVIEW_EVENT_BUS.unregister(this);

        if ((monitorMode == MonitorMode.TAB) || (monitorMode == MonitorMode.ANY)) {
            stopMonitorRowListener();
        }

        this.stopQuery();

        if (selectedNodes != null) {
            for (TreeTableNode node : selectedNodes) {
                treeTableView.watchNodeUnsubscribe(node.getRowKey(), this);
            }
        }
        selectedNodes = null;
        workingQueryParameters = QueryParameters.empty();
        treeTMTable.clearRowSelection();
        this.discardMonitorPanel();
        tableAndSpinnersPanel.add(tableAndButtonsPanel, BorderLayout.CENTER);

        if (isRestoreStandardQuery) {
            this.setQueryParameters(queryParameters);
            this.startQuery();
        }
        // The mode is reset last because the mode check above still needs the old value to stop the
        // row listener.
        monitorMode = MonitorMode.NONE;
    }

    /**
     * The query is stopped and a fresh listener is registered on the monitored table's channel;
     * updateMonitorQuery always stops the previous listener first, so two are never registered at
     * once.
     */
    private void startMonitorRowListener() {
        if (!monitorTable.isPresent()) {
            return;
        }

        stopQuery();
        monitorRowListener = Optional.of(MonitorTreeTableRowListener.create(this));
        TreeTableRowFilter.addFilterRowListener(monitorRowListener.get(), monitorTable.get().getChannelListenerRef());
    }

    /**
     * The listener is removed from the channel of the current monitorTable, so this must run
     * before monitorTable is replaced, as handleTabChangeEvent does.
     */
    private void stopMonitorRowListener() {
        if (!monitorTable.isPresent()) {
            return;
        }

        if (!monitorRowListener.isPresent()) {
            return;
        }
        TreeTableRowFilter.removeFilterRowListener(monitorRowListener.get(), monitorTable.get().getChannelListenerRef());
        monitorRowListener = Optional.empty();
    }

    @Subscribe
    public void handleSelectedNodes(TreeTableNodes selectedNodes) throws IllegalStateException {

        if (isDisposed.get()) {
            StringOut.println(getClass().getSimpleName() + " has already been discarded.");
            return;
        }

        Object source = selectedNodes.getSource().orElse(null);

        if (Objects.equals(source, treeTableView.getTreeTableRowComponent())) {
            return;
        }

        if (!isTargetEventSource(source)) {
            return;
        }

        if ((monitorMode == MonitorMode.TAB) || (monitorMode == MonitorMode.ANY)) {
            return;
        }

        if (!isMatchingEventSource(source)) {
            return;
        }

        this.updateMonitorSelection(selectedNodes);
    }

    @Subscribe
    public void handleTableFilterEvent(TableFilterEvent tableFilterEvent) {

        if (isDisposed.get()) {

            StringOut.println(getClass().getSimpleName() + " has already been discarded.");
            return;
        }

        Object source = tableFilterEvent.getSource();

        if (Objects.equals(source, treeTableView.getTreeTableRowComponent())) {
            return;
        }

        if (!isTargetEventSource(source)) {
            return;
        }

        if (monitorMode != MonitorMode.ANY) {
            return;
        }

        if (!isMatchingEventSource(source)) {
            return;
        }

        if (monitorTable.isPresent()) {
            TreeTMTable monitorTreeTable = monitorTable.get();

            if ((monitorTreeTable.getBasketType() != BasketType.ORDERS) && (monitorTreeTable.getBasketType() != BasketType.TARGETS)) {
                return;
            }

            stopQuery();

            if (tableFilterEvent.getTableFilter() == null) {
                treeTMTable.getFilterDataProvider().clearAllColumnFieldPredicates();
            } else {
                treeTMTable
                    .getFilterDataProvider()
                    .setColumnFieldPredicates(((ColumnTableFilter)tableFilterEvent.getTableFilter()).getFilterData());
            }

            this.startQuery();
        }
    }

    /**
     * Target IDs are collected from each composite row of every selected node, nulls are dropped
     * and duplicates merged by the set. An empty set stops the query, and more than 500 IDs stops
     * it and shows a warning, e.g. 612 targets gives "612 Exceeds the max (500) number of
     * monitored rows." Otherwise the standard parameters are copied with the target IDs as
     * portfolio IDs.
     */
    private void updateMonitorSelection(TreeTableNodes selectedNodes) {
        treeTMTable.clearRowSelection();

        List<Long> selectedTargetIDs = selectedNodes.stream().flatMap(node -> node.getTreeTableRow().getRowComposite().stream())
            .map(c -> c.getOrderMessage())
            .map(OrderMessages::getTargetId)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        HashSet<Long> selectedSet = new HashSet<>(selectedTargetIDs);

        if (selectedSet.isEmpty()) {
            this.stopQuery();
            this.workingQueryParameters = QueryParameters.empty();
            return;
        }

        if (selectedSet.size() > MAX_NUMBER_OF_SELECTED_TARGETS_MONITORED) {
            this.stopQuery();
            this.workingQueryParameters = QueryParameters.empty();
            // The bolded path is to hilite the option to choose...
            String maxedOut = "<html>%d Exceeds the max (%d) number of monitored rows. "
                              + "<u><i><strong><font color=\"#FFFF00\">***Select TAB Monitoring***</font></strong></i></u></html>";
            String maxRowsExceed = String.format(maxedOut, selectedSet.size(), MAX_NUMBER_OF_SELECTED_TARGETS_MONITORED);
            this.banneredPanel.showMessage(maxRowsExceed);
            return;
        } else {
            this.banneredPanel.hideMessageNow();
        }

        QueryParameters customParameters = QueryParameters.copyBuilder(queryParameters).portfolioIDs(selectedSet).build();
        StringOut.println(workingQueryParameters.getPortfolioIDs() + " VS " + customParameters.getPortfolioIDs());

        // The query is restarted only when the new parameters differ from those last sent, so
        // reselecting the same targets costs nothing.
        if (!workingQueryParameters.equals(customParameters)) {
            workingQueryParameters = QueryParameters.copyBuilder(queryParameters).portfolioIDs(selectedSet).build();
            StringOut.println(workingQueryParameters.getPortfolioIDs() + " --VS-- " + customParameters.getPortfolioIDs());
            this.stopQuery();
            getChannelRef().tell(customParameters, ActorRef.noSender());
            this.startQuery();
        }
    }

    /**
     * Sources that are neither a TMTable nor a TreeTableRowComponent, null included, keep the
     * TARGETS_DETAILS default and so count as target sources; a TMTable whose view type is some
     * other view fails the check.
     */
    private boolean isTargetEventSource(Object source) {

        TMView eventTMView = TMView.TARGETS_DETAILS;

        if (source instanceof TMTable) {
            eventTMView = ((TMTable)source).getViewType();
        } else if (source instanceof TreeTableRowComponent) {
            eventTMView = ((TreeTableRowComponent)source).getViewType();
        }
        return (eventTMView == TMView.TARGETS_DETAILS) || (eventTMView == TMView.PORTFOLIO_DETAILS);
    }

    /**
     * Requires both a monitor panel and a monitored table; the source must equal the monitored
     * table's tree-table component.
     */
    private boolean isMatchingEventSource(Object eventSource) {

        if (!this.monitorPanel.isPresent()) {
            return false;
        }

        if (!this.monitorTable.isPresent()) {
            return false;
        }
        return Objects.equals(this.monitorTable.get().getTreeTableComponent(), eventSource);
    }

    @Override
    public void updateMonitoredRow(TreeTableRow treeTableRow) {
        if (!this.monitorPanel.isPresent()) {
            return;
        }
        MonitorTMPanel monitorPanelTemp = this.monitorPanel.get();
        switch (treeTableRow.getUpdateType()) {
        case MESSAGE_UPDATE:
        case STRUCTURE_UPDATE:
            monitorPanelTemp.updateMonitoredRow(treeTableRow);
            break;
        default:
            break;
        }
    }

    @Subscribe
    public void handleTabChangeEvent(AbstractDockingWindowListener.TabChangeEvent tabChangeEvent) {
        if (!isMonitorLinkMode()) {
            return;
        }

        if (!this.monitorPanel.isPresent()) {
            return;
        }

        View eventSource = tabChangeEvent.getParentView();
        View parentView = TMViews.getParentView(this.getTableComponent());

        if (!Objects.equals(eventSource, parentView)) {
            return;
        }

        Optional<AbstractTMPanel> newFocusedPanel = tabChangeEvent.getNewFocusedPanel();

        if (!newFocusedPanel.isPresent()) {
            this.banneredPanel.hideMessageNow();
            return;
        }

        AbstractTMPanel focusedPanel = newFocusedPanel.get();

        if (focusedPanel instanceof SplitTMPanel) {
            focusedPanel = ((SplitTMPanel)focusedPanel).getDetails().orElse(null);
        }

        if (Objects.equals(focusedPanel, this)) {
            if (monitorMode != MonitorMode.TAB) {
                return;
            }

            // The raw Optionals are compared before any unwrapping, so a focus event that repeats
            // the previous panel is ignored.
            if (newFocusedPanel.equals(tabChangeEvent.getOldFocusedPanel())) {
                return;
            }
        }

        if (!(focusedPanel instanceof DetailsTMPanel)) {
            return;
        }
        DetailsTMPanel detailsPanel = (DetailsTMPanel)focusedPanel;
        stopMonitorRowListener();
        this.monitorTable = Optional.of(detailsPanel.getTreeTMTable());
        StringOut.println("MONITOR_LINK-RECV: " + tabChangeEvent + ", Monitor-Panel=" + this.getName() + ", Event-Panel="
                          + tabChangeEvent.getTabName() + ", Event-Table=" + monitorTable.get());
        updateMonitorQuery();

        if (detailsPanel.getBasketType().isPortfolioOrTarget()) {
            this.banneredPanel.showAndFormatMessageNow("Monitoring <%s>", tabChangeEvent.getTabName());
        }
    }

    /**
     * Posted on the event bus by attachMonitorPanel in the link modes, carrying the panel that
     * started monitoring.
     */
    public static class MonitorLinkEvent {
        final DetailsTMPanel eventSource;

        private MonitorLinkEvent(DetailsTMPanel eventSource) { this.eventSource = eventSource; }

        public DetailsTMPanel getEventSource() {
            return eventSource;
        }
    }

    /**
     * Passing null leaves the filter empty.
     */
    public void setOEActionsFilter(OEActionsTableFilter filter) {
        oeActionsTableFilter = Optional.ofNullable(filter);
    }

    public Optional<OEActionsTableFilter> getOEActionsFilter() {
        return oeActionsTableFilter;
    }

    /**
     * Installed on other tables through installSelectionTable. It acts only on settled selections
     * while the summary filter is enabled and only when the source is a Glazed Lists
     * DefaultEventSelectionModel, whose selected elements are copied into an immutable list that
     * replaces the selection filters.
     */
    private final ListSelectionListener summaryListSelectionListener =
        e -> {
            if (!e.getValueIsAdjusting() && getIsSummaryFilterEnabled()) {
                if (e.getSource() instanceof DefaultEventSelectionModel) {
                    DefaultEventSelectionModel selectionModel = (DefaultEventSelectionModel)e.getSource();
                    getDetailsFilterDataProvider().ifPresent(f -> f.setSelectionFilters(ImmutableList.copyOf(selectionModel.getSelected())));
                }
            }
        };
}
