/*
 * Shows one basket as a Swing view: a details table panel, optionally split with a summary table
 * panel, with a template toolbar and a grid container (the "shelf") around it. The constructor
 * builds the details panel, wraps it in its layer UIs and places it in contentPanel;
 * setSummaryLocation later tears that centre down and rebuilds it, either as the details layer
 * alone or as an NSplitPane of summary and details. Query, font, colour, layout and template calls
 * fan out through subPanels() to details first, then summary. The constructor registers the panel
 * on the shared TM event bus and with the keyboard focus manager, and discard() undoes that once.
 * Key strokes toggle a status bar at the bottom and an inspect dock that splits contentPanel, and
 * Builder picks a subclass by basket type.
 */
package com.rentazo.fa.view.tm.container;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.google.common.eventbus.Subscribe;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.monitor.MonitorMode;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.template.SummaryLocation;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.banner.TMBanneredPanel;
import com.rentazo.fa.view.tm.banner.event.TableFilterEvent;
import com.rentazo.fa.view.tm.banner.event.UpdateTaskBannerBehaviorEvent;
import com.rentazo.fa.view.tm.debug.inspect.InspectDock;
import com.rentazo.fa.view.tm.preferences.ColorTMPanel;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.TMViewColors;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.fa.view.tm.tasks.TargetsTaskPanel;
import com.rentazo.fa.view.tm.tasks.TaskSplitTMPanel;
import com.rentazo.fa.view.tm.template.SummaryTemplateView;
import com.rentazo.fa.view.tm.toolbar.FuGridContainer;
import com.rentazo.fa.view.tm.toolbar.GridPanelFactory;
import com.rentazo.fa.view.tm.toolbar.template.TemplatePropertyButton;
import com.rentazo.fa.view.tm.toolbar.template.TemplateToolBar;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import net.miginfocom.swing.MigLayout;

/**
 * Holds at most one details and one summary TableTMPanel in two Optional fields and owns the
 * toolbar, shelf, status bar and inspect dock placed around them. Its own isSummary() is false;
 * the summary is a separate child panel.
 */
public class SplitTMPanel extends AbstractTMPanel implements SummaryTemplateView, KeyEventDispatcher, ColorTMPanel {
    /**
     * Ctrl+Shift+I, matched on key release because of the final true argument, toggles the inspect
     * dock in dispatchKeyEvent.
     */
    private static final KeyStroke INSPECT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, true);
    /**
     * Ctrl+Alt+I, also matched on release, toggles the status bar in dispatchKeyEvent.
     */
    private static final KeyStroke STATUS_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK, true);

    /**
     * Suffix that is joined with a template name to form the key under which the split divider
     * position is stored in a template.
     */
    static final String DIVIDER_LOC_LID = "divider.location";

    /**
     * Divider position in pixels. It is used when no position is stored, when a stored value is
     * zero or negative, and when no split pane exists. setSummaryLocation also treats it as the
     * minimum.
     */
    private static final int DEFAULT_DIVIDER_LOCATION = 250;

    /**
     * Suffix joined with a template name for the flag that records whether the status bar was
     * showing.
     */
    private static final String STATUS_BAR_LID = "status.bar";

    final BasketType basketType;
    final BasketKey basketKey;
    final String portfolioId;

    /**
     * The component in contentPanel's centre: the layered details panel alone, or the layered
     * split pane. setSummaryLocation removes it and builds a new one.
     */
    private Optional<JComponent> splitLayerOptional = Optional.empty();
    /**
     * Present only while a summary is shown in a split pane; setDividerLocation and
     * getDividerLocation act through it.
     */
    private Optional<NSplitPane> splitPaneOptional = Optional.empty();
    /**
     * Last requested divider position in pixels. It is kept even while there is no split pane, so
     * that a later setSummaryLocation can apply it.
     */
    private int layoutDividerLocation = DEFAULT_DIVIDER_LOCATION;
    /**
     * Present while the inspect dock shows. It holds the JSplitPane with contentPanel above the
     * InspectDock.
     */
    private Optional<JSplitPane> inspectDockOptional = Optional.empty();
    /**
     * Present while the status bar shows. saveTemplate stores this presence as the status-bar
     * flag.
     */
    private Optional<StatusBar> statusBarOptional = Optional.empty();

    /**
     * Starts as DISABLED, which matches the constructor: it builds only the details panel, with no
     * split pane.
     */
    private SummaryLocation summaryLocation = SummaryLocation.DISABLED;
    private TemplateLocation templateLocation = TemplateLocation.getDefaultLocation();

    /**
     * Holds the template toolbar in its north slot while the template location is TOP.
     */
    private final JPanel toolbarPanel = new JPanel(new BorderLayout());
    /**
     * Holds toolbarPanel in the north, the split layer in the centre, and the toolbar in the south
     * when the location is BOTTOM. It sits either in this panel's centre or at the top of the
     * inspect split.
     */
    private final JPanel contentPanel = new JPanel();


    /**
     * Package-visible so that subclasses in this package can reach them. The constructor always
     * fills details; only setSummaryLocation fills summary.
     */
    Optional<TableTMPanel> detailsOptional = Optional.empty();
    Optional<TableTMPanel> summaryOptional = Optional.empty();

    /**
     * Lets discard() run its teardown once, even if it is called repeatedly or from several
     * threads.
     */
    private AtomicBoolean isDiscarded = new AtomicBoolean(false);

    /**
     * Remembered so that a summary created later by setSummaryLocation gets the same wave-select
     * setting.
     */
    private boolean isWaveEnabled = false;

    /**
     * Changed only through setTaskBannerBehavior, which ignores null, so this field is never null.
     */
    private TaskBannerBehavior taskBannerBehavior = TaskBannerBehavior.AUTO_SHOW;


    /**
     * The order matters here. The toolbar is created first because the grid container and its
     * settings menu are built against this panel. The grid container is then added to the details
     * panel. The panel registers with the event bus and the focus manager, which only discard()
     * undoes.
     */
    public SplitTMPanel(Builder builder) {
        // The superclass receives the basket key's details view.
        super(builder.basketKey.getDetails());

        basketKey = builder.basketKey;
        basketType = basketKey.getBasketType();
        portfolioId = builder.getPortfolioId();

        // The component name is the basket key's layout id.
        setName(basketKey.toLayoutId());

        this.templateToolBar = TemplateToolBar.create(this);

        TableTMPanel details = detailsSupplier().get();
        // A zero minimum size lets a split pane created later shrink the details panel to nothing.
        details.setMinimumSize(new Dimension(0, 0));

        List<LayerUI<JComponent>> layerUIs = Lists.newArrayList();
        details.collectLayerUIs(layerUIs);
        // Wraps details in the layer UIs it contributes. The wrapper, not details itself, is what
        // goes into contentPanel and what discard and setSummaryLocation later empty.
        JComponent splitPanelLayer = TMPanel.wrapInLayers(details, layerUIs);

        splitLayerOptional = Optional.of(splitPanelLayer);

        toolbarPanel.add(templateToolBar.getToolbarComponent(), BorderLayout.NORTH);

        // The grid container is built from the details panel's tree table view and basket type, so
        // it stays bound to details even when a summary is added.
        this.gridContainer = GridPanelFactory.createGridContainer(
                this,
                details.getTreeTableView(),
                details.getBasketType());

        gridContainer.installSettingsMenu(details.getTreeTableView(), this);
        // The shelf sits on top of the details table inside the details panel, so it moves with
        // details whether or not a summary split exists.
        details.add(gridContainer.getComponent(), BorderLayout.NORTH);

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(toolbarPanel, BorderLayout.NORTH);
        contentPanel.add(splitPanelLayer, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);

        detailsOptional = Optional.of(details);
        // Needed for the @Subscribe handler handleTableFilterEvent to receive events; discard()
        // unregisters.
        TMViews.TMVIEW_EVENT_BUS.register(this);

        // While this panel is registered, every key event in the application passes through
        // dispatchKeyEvent.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);

        // Templates are attached after the grid container has been created.
        if (builder.attachedTemplates.isEmpty() && !builder.isFromLayout) {
            // A default template button is added only for a fresh panel with no attached
            // templates. A panel restored from a layout with none stays empty here; loadLayout
            // adds a button later if the toolbar is still empty.
            templateToolBar.addDefaultTemplateButtonIfPresent();
        }
        else {
            templateToolBar.setTemplateKeys(builder.attachedTemplates);
        }
    }

    @Override
    public void discard() {
        // compareAndSet flips the flag once, so any later call skips the whole block.
        if (isDiscarded.compareAndSet(false, true)) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
            TMViews.TMVIEW_EVENT_BUS.unregister(this);
            clearMouseListeners();
            // Emptying the layer detaches the details panel or split pane from it before the field
            // is cleared.
            splitLayerOptional.ifPresent(splitLayer -> splitLayer.removeAll());
            splitLayerOptional = Optional.empty();
            if (inspectDockOptional.isPresent()) {
                // Discards the InspectDock and removes its split pane from this panel.
                hideInspectPanel();
                inspectDockOptional = Optional.empty();
            }

            if (statusBarOptional.isPresent()) {
                statusBarOptional.get().discard();
                statusBarOptional = Optional.empty();
            }
            // These run before the sub-panels are discarded, because both look up the summary's
            // table and filter data provider through getSummary().
            uninstallSummarySelectionFilters();
            uninstallSummaryFuFilters();

            EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
            EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);

            // Discard the details and summary tables as well.
            getDetails().ifPresent(d -> d.discard());
            getSummary().ifPresent(s -> s.discard());
            this.removeAll();

            EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
            EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);
        }
    }

    /**
     * Each get() builds a new SummaryTMPanel over a new TreeTableView of the basket's summary view
     * and portfolio. setSummaryLocation calls it only through getSummaryOrElse, so it runs only
     * when no summary exists yet.
     */
    public Supplier<TableTMPanel> summarySupplier() {
        return () -> {
            TreeTableView treeTableView = new TreeTableView(basketKey.getSummary(), getPortfolioId());
            return new SummaryTMPanel(treeTableView);
        };
    }

    /**
     * Each get() builds a new DetailsTMPanel over the basket's details view. The constructor uses
     * it once, and getDetailsOrElse reuses that panel afterwards.
     */
    public Supplier<TableTMPanel> detailsSupplier() {

        return () -> {
            TreeTableView treeTableView = new TreeTableView(basketKey.getDetails(), getPortfolioId());
            return new DetailsTMPanel(treeTableView);
        };
    }

    @Override
    public void startQuery() {
        // Reaches whichever of details and summary are present, details first.
        subPanels().forEach(p -> p.startQuery());
    }

    @Override
    public void stopQuery() {
        subPanels().forEach(p -> p.stopQuery());
    }

    @Override
    public void setQueryParameters(QueryParameters queryParameters) {
        // Stays empty unless a history string is found, and an empty string means the parameters
        // pass through unchanged.
        String historyStr = "";

        // When no history date is given, take it from the details' bannered panel.
        if (Util.isEmpty(queryParameters.getHistoryDate())) {
            // get() throws NoSuchElementException when details is absent, is not a DetailsTMPanel,
            // or maps to a null bannered panel (map turns a null into empty). The catch only logs,
            // and historyStr stays empty.
            try {
                final TMBanneredPanel bPanel = getDetails()
                        .filter(p -> p instanceof DetailsTMPanel)
                        .map(p -> (DetailsTMPanel) p)
                        .map(d -> d.getBanneredPanel()).get();
                if (bPanel != null) {
                    historyStr = bPanel.getHistoryString();
                }
            } catch (NoSuchElementException e) {
                StringOut.println("TM Bannered Panel not found. Not updating query with history parameters.");
            }
        }
        // With no incoming history date and a banner history string H, the result is the incoming
        // parameters appended with historyDate H and the same multileg symbol type. Otherwise the
        // incoming object is used as is. The same object goes to the superclass and to every
        // sub-panel.
        final QueryParameters parameters = Util.isEmpty(historyStr) ? queryParameters
                : queryParameters.append(QueryParameters.builder()
                .historyDate(historyStr)
                .multilegSymbolType(queryParameters.getMultilegSymbolType())
                        .build());
        super.setQueryParameters(parameters);
        subPanels().forEach(p -> p.setQueryParameters(parameters));
    }

    @Override
    public void clearQueryParameters() {
        // The superclass is cleared first, then each sub-panel.
        super.clearQueryParameters();
        subPanels().forEach(p -> p.clearQueryParameters());
    }

    @Override
    public void refreshQuery() {
        // The superclass refreshes first, then details and summary in that order.
        super.refreshQuery();
        subPanels().forEach(p -> p.refreshQuery());
    }

    @Override
    public Optional<TemplateLayout> getSelectedTemplate() {
        return templateToolBar.getSelectedTemplate();
    }

    @Override
    public void setSelectedTemplate(String templateName) {
        templateToolBar.setSelectedTemplateByName(templateName);
    }

    @Override
    public List<TemplateLayout> getAttachedTemplateLayouts() {
        return templateToolBar.getAttachedTemplateLayouts();
    }

    @Override
    public void setAttachedTemplateLayouts(List<TemplateLayout> templateLayouts) {
        templateToolBar.setTemplateLayouts(templateLayouts);
    }

    public void addAndSelectTemplateKey(TemplateKey templateKey) {
        templateToolBar.addAndSelectTemplateKey(templateKey);
    }

    /**
     * For a PORTFOLIO basket whose id contains the server delimiter, the name parsed from the id
     * is prefixed in double quotes, directly followed by the details display name with no space.
     * Any other basket, or a portfolio id without the delimiter, gives the display name alone.
     */
    @Override
    public String getTabName() {
        StringBuilder builder = new StringBuilder();
        if (basketType.equals(BasketType.PORTFOLIO)) {
            String pfName = portfolioId;

            if (!pfName.isEmpty() &&
                    pfName.contains(OEFieldPortfolioId.SERVER_DELIMETER)) {

                pfName = OEFieldPortfolioId.parsePortfolioNameFrom(pfName);
                builder.append("\"");
                builder.append(pfName);
                builder.append("\"");
            }
        }
        builder.append(basketType.getDetails().getDisplayName());

        return builder.toString();
    }

    @Subscribe
    public void handleTableFilterEvent(TableFilterEvent tableFilterEvent) {

        // Every registered panel receives events from the shared bus, so this handler acts only
        // when the event's table is the table of one of this panel's sub-panels.
        final JTable tableComponent = tableFilterEvent.getTreeTableComponent().getComponent();
        boolean isHandleEvent = subPanels()
                            .map(p -> p.getTreeTableView().getTableComponent())
                            .anyMatch(c -> Objects.equals(c, tableComponent));

        if (!isHandleEvent) {
            return;
        }

        // The filter is applied to the details panel's banner even when the event came from the
        // summary table.
        getDetails().filter(p -> p instanceof DetailsTMPanel)
                    .map(p -> (DetailsTMPanel) p)
                    .map(d -> d.getBanneredPanel())
                    .ifPresent(b -> b.setTableFilter(tableFilterEvent));
    }

    public Optional<TableTMPanel> getDetails() {
        return detailsOptional;
    }

    public Optional<TableTMPanel> getSummary() {
        return summaryOptional;
    }

    /**
     * The supplier is called only when the Optional is empty, so an existing panel and its state
     * are reused.
     */
    private TableTMPanel getDetailsOrElse(Supplier<TableTMPanel> supplier) {
        if (!detailsOptional.isPresent()) {
            detailsOptional = Optional.of(supplier.get());
        }

        return detailsOptional.get();
    }

    /**
     * Same rule for the summary: a summary kept from before is reused rather than rebuilt.
     */
    private TableTMPanel getSummaryOrElse(Supplier<TableTMPanel> supplier) {
        if (!summaryOptional.isPresent()) {
            summaryOptional = Optional.of(supplier.get());
        }

        return summaryOptional.get();
    }

    /**
     * Removes every mouse and mouse-motion listener from the split pane and from the layer
     * wrapper, copying each listener array into a list before the removal loop.
     */
    private void clearMouseListeners() {
        splitPaneOptional.ifPresent(splitPane -> {
            List<MouseListener> mouseListeners = Lists.newArrayList(splitPane.getMouseListeners());
            for (MouseListener mouseListener : mouseListeners) {
                splitPane.removeMouseListener(mouseListener);
            }

            List<MouseMotionListener> mouseMotionListeners = Lists.newArrayList(splitPane.getMouseMotionListeners());
            for (MouseMotionListener mouseMotionListener : mouseMotionListeners) {
                splitPane.removeMouseMotionListener(mouseMotionListener);
            }

            mouseListeners.clear();
            mouseMotionListeners.clear();
        });

        splitLayerOptional.ifPresent(splitLayer -> {
            List<MouseListener> mouseListeners = Lists.newArrayList(splitLayer.getMouseListeners());
            for (MouseListener mouseListener : mouseListeners) {
                splitLayer.removeMouseListener(mouseListener);
            }

            List<MouseMotionListener> mouseMotionListeners = Lists.newArrayList(splitLayer.getMouseMotionListeners());
            for (MouseMotionListener mouseMotionListener : mouseMotionListeners) {
                splitLayer.removeMouseMotionListener(mouseMotionListener);
            }

            mouseListeners.clear();
            mouseMotionListeners.clear();
        });
    }

    @Override
    public void setTemplateLocation(TemplateLocation templateLocation) {
        // Returning on an unchanged location keeps the toolbar from being removed and added again.
        if (this.templateLocation == templateLocation) {
            return;
        }

        Component toolbar = templateToolBar.getToolbarComponent();
        // The toolbar is removed from whichever parent the old location put it in. DISABLED left
        // it detached, so nothing is removed then.
        switch (this.templateLocation) {
            case TOP -> toolbarPanel.remove(toolbar);
            case BOTTOM -> contentPanel.remove(toolbar);
            default -> {
            }
        }

        this.templateLocation = templateLocation;

        // For example, going from TOP to BOTTOM removes the toolbar from toolbarPanel's north and
        // adds it to contentPanel's south. DISABLED only hides it and leaves it detached.
        switch (templateLocation) {
            case DISABLED -> toolbar.setVisible(false);
            case TOP -> {
                toolbar.setVisible(true);
                toolbarPanel.add(toolbar, BorderLayout.NORTH);
            }
            case BOTTOM -> {
                toolbar.setVisible(true);
                contentPanel.add(toolbar, BorderLayout.SOUTH);
            }
            default -> {
            }
        }
        // The grid container is told the new location, and revalidate re-lays out the moved
        // toolbar.
        gridContainer.setTemplateLocation(templateLocation);
        revalidate();
    }

    public TaskBannerBehavior getTaskBannerBehavior() {
        return taskBannerBehavior;
    }

    @Override
    public void setTaskBannerBehavior(TaskBannerBehavior behavior) {
        // A null behaviour is ignored, so neither the field nor the grid container changes.
        if (null == behavior) {
            return;
        }

        this.taskBannerBehavior = behavior;
        gridContainer.setTaskBannerBehavior(behavior);
        // Posts on the shared bus with this panel and its basket type, so other subscribers can
        // follow the change.
        TMViews.TMVIEW_EVENT_BUS.post(new UpdateTaskBannerBehaviorEvent(this, basketType, behavior));
    }

    public SummaryLocation getSummaryLocation() {
        return summaryLocation;
    }

    @Override
    public void setSummaryLocation(SummaryLocation summaryLocation) {
        // A null location is ignored.
        if (summaryLocation == null) {
            return;
        }

        // When the location is unchanged, only the grid container is re-synced, and the centre is
        // not rebuilt.
        if (this.summaryLocation == summaryLocation) {
            gridContainer.setSummaryLocation(summaryLocation);
            return;
        }

        this.summaryLocation = summaryLocation;

        // Listeners on the old split pane and layer are removed before both are dropped.
        clearMouseListeners();

        splitLayerOptional.ifPresent(splitLayer -> {
            splitPaneOptional.ifPresent(splitPane -> {
                // Both sides of the old split are made visible before teardown, so a panel reused
                // in the new arrangement is not left hidden.
                splitPane.getRightComponent().setVisible(true);
                splitPane.getLeftComponent().setVisible(true);
            });
            contentPanel.remove(splitLayer);
            splitLayer.removeAll();
        });
        // Empties the old split pane, so details and summary have no parent when they are added to
        // the new one.
        splitPaneOptional.ifPresent(p -> p.removeAll());

        // DISABLED: the filters are removed while the summary still exists, then the summary is
        // stopped, discarded and dropped, and details is re-wrapped alone in the centre.
        if (summaryLocation == SummaryLocation.DISABLED) {
            uninstallSummarySelectionFilters();
            uninstallSummaryFuFilters();
            summaryOptional.ifPresent(s -> {
                s.stopQuery();
                s.discard();
            });
            summaryOptional = Optional.empty();

            detailsOptional.ifPresent(d -> {
                List<LayerUI<JComponent>> layerUIs = Lists.newArrayList();
                d.collectLayerUIs(layerUIs);
                JComponent splitLayer = TMPanel.wrapInLayers(d, layerUIs);
                contentPanel.add(splitLayer, BorderLayout.CENTER);
                splitLayerOptional = Optional.of(splitLayer);
                splitPaneOptional = Optional.empty();
            });
        } else {
            // Raises the divider to at least 250, so a stored 100 becomes 250 before use.
            if (layoutDividerLocation < DEFAULT_DIVIDER_LOCATION) {
                layoutDividerLocation = DEFAULT_DIVIDER_LOCATION;
            }

            // Details normally exists from the constructor. The summary is created the first time
            // and reused afterwards.
            TableTMPanel details = getDetailsOrElse(detailsSupplier());
            TableTMPanel summary = getSummaryOrElse(summarySupplier());

            // The summary takes a copy of the details panel's properties before it is shown.
            summary.setProperties(details.getProperties());
            details.setMinimumSize(new Dimension());
            summary.setMinimumSize(new Dimension());

            // The split pane takes its panels in top/left order; the summary goes first only for TOP and LEFT.
            int splitDirection = SummaryLocation.getSplitPaneDirection(summaryLocation);

            // For BOTTOM and RIGHT the divider is measured from the far side. With a details
            // height of 600 and a stored 250, the divider goes to 350, leaving the summary 250
            // pixels. If details has no size yet, the result is negative, and setDividerLocation
            // falls back to 250.
            int dividerLocation = layoutDividerLocation;
            final List<TableTMPanel> panelSeq;
            switch (summaryLocation) {
                case BOTTOM -> {
                    dividerLocation = details.getHeight() - dividerLocation;
                    panelSeq = ImmutableList.of(details, summary);
                }
                case RIGHT -> {
                    panelSeq = ImmutableList.of(details, summary);
                    dividerLocation = details.getWidth() - dividerLocation;
                }
                // Any other location puts the summary first, so the stored value is its size
                // directly.
                default -> panelSeq = ImmutableList.of(summary, details);
            }

            NSplitPane splitPane = new NSplitPane(splitDirection, panelSeq.get(0), panelSeq.get(1));
            // Gives the divider a one-touch expand control and an 8-pixel width.
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerSize(8);
            splitPaneOptional = Optional.of(splitPane);

            // Layer UIs from the summary and then from details wrap the whole split pane, not each
            // panel separately.
            List<LayerUI<JComponent>> layerUIs = Lists.newArrayList();
            summary.collectLayerUIs(layerUIs);
            details.collectLayerUIs(layerUIs);
            JComponent splitLayer = TMPanel.wrapInLayers(splitPane, layerUIs);
            contentPanel.add(splitLayer, BorderLayout.CENTER);
            splitLayerOptional = Optional.of(splitLayer);

            // Applied after splitPaneOptional is set, because setDividerLocation acts only through
            // it.
            setDividerLocation(dividerLocation);
            // Installed only after the summary exists, since both methods read it through
            // getSummary().
            installSummarySelectionFilters();
            installSummaryFuFilters();
            summary.setFont(getFont());
            // Reapplies the remembered wave setting to the new or reused summary.
            setWaveEnabled(isWaveEnabled);
            // The summary gets the panel's current query parameters and starts querying right
            // away.
            summary.setQueryParameters(queryParameters);
            summary.startQuery();
        }

        // The grid container learns the new location in both branches, then the changed centre is
        // re-laid out.
        gridContainer.setSummaryLocation(summaryLocation);
        revalidate();
    }

    /**
     * Registers the summary's tree table with details as a selection table. This happens only when
     * a summary exists and details is a SelectionTMPanel.
     */
    private void installSummarySelectionFilters() {
        Optional<TreeTMTable> summaryTable = getSummary().map(s -> s.getTreeTMTable());
        if (!summaryTable.isPresent()) {
            return;
        }
        getDetails().filter(p -> p instanceof SelectionTMPanel)
                    .map(p -> (SelectionTMPanel) p)
                    .ifPresent(d -> d.installSelectionTable(summaryTable.get()));
    }

    /**
     * The counterpart of installSummarySelectionFilters, with the same preconditions. It must run
     * while the summary is still present.
     */
    private void uninstallSummarySelectionFilters() {
        Optional<TreeTMTable> summaryTable = getSummary().map(s -> s.getTreeTMTable());
        if (!summaryTable.isPresent()) {
            return;
        }
        getDetails().filter(p -> p instanceof SelectionTMPanel)
                    .map(p -> (SelectionTMPanel) p)
                    .ifPresent(d -> d.uninstallSelectionTable(summaryTable.get()));
    }


    /**
     * Passes the summary's filter data provider as an Optional, which is empty when there is no
     * summary. Nothing happens when the grid container has no Fu grid container.
     */
    private void installSummaryFuFilters() {
        FuGridContainer fuGridContainer = gridContainer.getFuGridContainer();
        if (fuGridContainer != null) {
            fuGridContainer.addFilterTable(getSummary().map(s -> s.getFilterDataProvider()));
        }

    }

    /**
     * Removes the same Optional provider that installSummaryFuFilters added.
     */
    private void uninstallSummaryFuFilters() {
        FuGridContainer fuGridContainer = gridContainer.getFuGridContainer();
        if (fuGridContainer != null) {
            fuGridContainer.removeFilterTable(getSummary().map(s -> s.getFilterDataProvider()));
        }
    }

    /**
     * legacySetSummaryEnabled()
     * For legacy support to old method.
     *
     * Summary has 4 positions:
     * <pre>
     *     DISABLED
     *     TOP
     *     BOTTOM
     *     RIGHT
     * </pre>
     *
     * Enabled maps to TOP, disabled to DISABLED.
     */
    public void legacySetSummaryEnabled(boolean isSummaryEnabled) {
        // true maps to TOP and false to DISABLED, through the full setSummaryLocation rebuild.
        setSummaryLocation(isSummaryEnabled? SummaryLocation.TOP : SummaryLocation.DISABLED);
    }



    public void setSummaryFilterEnabled(boolean isSummaryFilterEnabled) {
        // Details that is not a DetailsTMPanel is mapped to null and filtered out, so nothing is
        // set.
        getDetails()
                .map(p -> p instanceof DetailsTMPanel ? (DetailsTMPanel) p : (DetailsTMPanel) null)
                .filter(Objects::nonNull)
                .ifPresent(d -> d.setIsSummaryFilterEnabled(isSummaryFilterEnabled));
    }

    public void setWaveEnabled(boolean isWaveEnabled) {
        // Stored even when there is no summary. It reaches the summary only when the summary is a
        // SummaryTMPanel.
        this.isWaveEnabled = isWaveEnabled;
        getSummary()
                .map(p -> p instanceof SummaryTMPanel ? (SummaryTMPanel) p : (SummaryTMPanel) null)
                .filter(Objects::nonNull)
                .ifPresent(s -> s.setWaveSelectEnabled(isWaveEnabled));
    }

    @Override
    public void setFont(Font font) {
        // The null check covers calls made before the constructor assigns the toolbar.
        super.setFont(font);
        if (templateToolBar != null) {
            templateToolBar.setFont(font);
        }
        subPanels().forEach(p -> p.setFont(font));
    }

    @Override
    public void loadLayout(String keyPrefix, SettingsData settingsData) {
        // The key is built from the prefix and the lower-case basket type. saveLayout writes under
        // the same key, so the two must stay in step.
        String splitLayoutName = TMLayout.lid(keyPrefix, getBasketType().toLowerCase());
        // Apply the stored template location, if any
        TemplateLocation.readLocation(splitLayoutName, settingsData)
                .ifPresent(t -> setTemplateLocation(t));
        // With no templates restored, a template button is added and selected and its handler
        // loads the layout. The default template is added if that button has nothing attached.
        // Otherwise the first button is selected when none is.
        templateToolBar.loadLayout(splitLayoutName, settingsData);
        if (templateToolBar.isEmpty()) {
            TemplatePropertyButton templateButton = templateToolBar.addAndSelectTemplateButton(this);
            if (templateButton != null) {
                templateButton.getTemplateHandler().loadLayout(splitLayoutName, settingsData);
            }

            if (templateButton != null && !templateButton.getTemplateHandler().getAttachedTemplate().isPresent()) {
                templateToolBar.addDefaultTemplateButtonIfPresent();
            }
        }
        else {
            Optional<TemplatePropertyButton> selectedButton = templateToolBar.findSelected();
            if (!selectedButton.isPresent()) {
                templateToolBar.findFirst().ifPresent(b -> b.setButtonSelected(true));
            }
        }

        final String shelfLayoutName = TMLayout.join(keyPrefix, "SHELF_SHOWING");
        // A missing key means the shelf is shown.
        boolean isShelfVisible = settingsData.getBoolean(shelfLayoutName, true);
        setShelfVisible(isShelfVisible);

        // Sub-panels load under the plain prefix, not the split layout name.
        subPanels().forEach(p -> p.loadLayout(keyPrefix, settingsData));

        // The attached template is reloaded only after the sub-panels have loaded their own
        // layout.
        templateToolBar.reloadAttachedTemplate();
        gridContainer.loadLayout(keyPrefix, settingsData);
    }

    @Override
    public void saveLayout(String keyPrefix, SettingsData settingsData) {
        // Mirrors loadLayout: template buttons and location go under the split layout name, and
        // shelf visibility goes under the prefix joined with SHELF_SHOWING.
        String splitLayoutName = TMLayout.lid(keyPrefix, getBasketType().toLowerCase());

        templateToolBar.saveLayout(splitLayoutName, settingsData);
        TemplateLocation.writeLocation(splitLayoutName, settingsData, templateLocation);

        getSubPanels().forEach(p -> p.saveLayout(keyPrefix, settingsData));

        final String shelfLayoutName = TMLayout.join(keyPrefix, "SHELF_SHOWING");
        boolean isShelfVisible = isShelfVisible();
        settingsData.putBoolean(shelfLayoutName, isShelfVisible);
    }



    @Override
    public void loadTemplate(TemplateLayout templateLayout) {
        String templateName = templateLayout.getNameId();
        // The summary location and banner behaviour are applied only when the template contains
        // them, so a template without them leaves the current settings.
        if (SummaryLocation.isSummaryLocationFound(getBasketType(), templateName, templateLayout)) {
            SummaryLocation summaryLocation = SummaryLocation.readSummaryLocation(getBasketType(), templateName, templateLayout);
            setSummaryLocation(summaryLocation);
        }

        if (TaskBannerBehavior.isBehaviorFound(getBasketType(), templateName, templateLayout)) {
            setTaskBannerBehavior(TaskBannerBehavior.readBehavior(getBasketType(), templateName, templateLayout));
        }

        // A missing divider value reads as -1, and setDividerLocation turns that into 250.
        int dividerLocation = templateLayout.getInt(getBasketType(), TMLayout.LID_JOINER.join(templateName, DIVIDER_LOC_LID), -1);
        setDividerLocation(dividerLocation);

        // The status bar is only ever turned on here. A template saved without it leaves a showing
        // bar in place.
        boolean isStatusBarEnabled = templateLayout.getBoolean(getBasketType(), TMLayout.LID_JOINER.join(templateName, STATUS_BAR_LID), false);
        boolean isCurrentlyVisible = statusBarOptional.isPresent();
        if (isStatusBarEnabled && !isCurrentlyVisible) {
            toggleStatusBar();
        }

        // for each of the sub-panels, load their templates.
        subPanels().forEach(p -> p.loadTemplate(templateLayout));

        // The Fu grid container loads under the view's key prefix, while the grid container itself
        // uses the view type and template name.
        final String keyPrefix = templateLayout.keyFrom(getViewType());

        if (gridContainer.getFuGridContainer() != null) {
            gridContainer.getFuGridContainer().loadTemplate(getBasketType(), keyPrefix, templateLayout);
        }
        gridContainer.loadTemplate(getViewType(), templateLayout.getNameId(), templateLayout);
    }

    @Override
    public void saveTemplate(TemplateBuilder templateBuilder) {
        // Sub-panels write first, then the Fu grid container, if there is one, and then the grid
        // container, all under the view's key prefix.
        subPanels().forEach(p -> p.saveTemplate(templateBuilder));

        final String keyPrefix = templateBuilder.viewKeyOf(getViewType());
        final FuGridContainer fuContainer = gridContainer.getFuGridContainer();

        if(fuContainer != null) {
            fuContainer.saveTemplate(keyPrefix, templateBuilder);
        }
        gridContainer.saveTemplate(keyPrefix, templateBuilder);
        String templateName = templateBuilder.getNameId();

        // This is the live split pane position, or 250 when there is no split pane.
        int dividerLocation = getDividerLocation();

        templateBuilder.putInt(TMLayout.LID_JOINER.join(templateName, DIVIDER_LOC_LID), dividerLocation);

        boolean isStatusBarEnabled = statusBarOptional.isPresent();
        templateBuilder.putBoolean(TMLayout.LID_JOINER.join(templateName, STATUS_BAR_LID), isStatusBarEnabled);

        // The summary location and banner behaviour are written so that loadTemplate can detect
        // them later.
        SummaryLocation.writeSummaryLocation(templateBuilder, summaryLocation);
        TaskBannerBehavior.writeBehavior(templateBuilder, taskBannerBehavior);
    }

    boolean isTemplateToolbarVisible() {
        // False while the template location is DISABLED, because that branch hides the toolbar.
        return templateToolBar.getToolbarComponent().isVisible();
    }

    public void setDividerLocation(int dividerLocation) {
        // Zero or negative becomes 250. The value is stored even without a split pane and applied
        // as both the initial and the current divider position.
        if (dividerLocation <= 0) {
            dividerLocation = DEFAULT_DIVIDER_LOCATION;
        }

        layoutDividerLocation = dividerLocation;
        splitPaneOptional.ifPresent(splitPane -> {
            splitPane.setInitialDividerLocation(layoutDividerLocation);
            splitPane.setDividerLocation(layoutDividerLocation);
        });
    }

    int getDividerLocation() {
        // Falls back to 250 when no summary split exists.
        return splitPaneOptional.map(splitPane -> splitPane.getDividerLocation()).orElse(DEFAULT_DIVIDER_LOCATION);
    }

    public void updateCurrencyColumnFields(String currency) {
        // Each sub-panel's column format is replaced by ColumnFormat.currencyChange applied to its
        // current format.
        subPanels().forEach(p -> {
            final ColumnFormat columnFormat = p.getTreeTMTable().getColumnFormat();
            p.getTreeTMTable().setColumnFormat(ColumnFormat.currencyChange(currency, columnFormat));
        });
    }

    public void doFitColumnData(boolean isPreferHeaderWidth) {
        // Resizes the columns of both sub-panels. The flag is passed on to decide whether header
        // width is preferred.
        subPanels().forEach(p -> p.getTreeTMTable().adjustTableColumnWidths(isPreferHeaderWidth));
    }

    public void collapseRows() {
        subPanels().forEach(p -> p.getTreeTMTable().collapseAll());
    }

    public void expandRows() {
        subPanels().forEach(p -> p.getTreeTMTable().expandAll());
    }


    @Override
    public Stream<TableTMPanel> subPanels() {
        // Field initializers have not run yet during superclass construction, so both Optionals
        // can still be null then, and an empty stream is returned.
        if (detailsOptional != null && summaryOptional != null) {
            // Details comes before summary, and absent ones are skipped by Streams::stream.
            return Stream.of(detailsOptional, summaryOptional).flatMap(Streams::stream);

        } else {
            return Stream.empty();
        }
    }

    public List<TableTMPanel> getSubPanels() {
        // An immutable snapshot of the sub-panels present right now.
        return subPanels().collect(Collectors.collectingAndThen(
                Collectors.toList(),
                ImmutableList::copyOf));
    }


    public boolean isShelfVisible() {
        boolean shelfVisible = false;
        // Returns false while there is no grid container.
        if (gridContainer != null) {
            shelfVisible = gridContainer.isVisible();
        }
        return shelfVisible;
    }

    public void setShelfVisible(boolean visible) {
        // Shows or hides the grid container, if one exists.
        if (gridContainer != null) {
            gridContainer.setVisible(visible);
        }

        // Task panels also pass the shelf visibility on to their targets panels.
        if (this instanceof TaskSplitTMPanel) {
            // Only sub-panels that are TargetsTaskPanel receive the visibility. Others are mapped
            // to null and filtered out.
            getSubPanels().stream()
                    .map(p -> p instanceof TargetsTaskPanel ? (TargetsTaskPanel) p : (TargetsTaskPanel) null)
                    .filter(Objects::nonNull)
                    .forEach(tp -> tp.setShelfVisible(visible));
        }
    }



    @Override
    public void setViewColors(TMViewColors viewColors) {
        // Colour setters reach both sub-panels.
        subPanels().forEach(p -> p.setViewColors(viewColors));
    }

    @Override
    public TMViewColors getViewColors() {
        // The getters read from details only and return new defaults or empty lists when details
        // is absent.
        return getDetails().map(d -> d.getViewColors()).orElseGet(TMViewColors::new);
    }

    @Override
    public void setRowConditionalColors(List<ConditionalColor> rowConditionalColors) {
        subPanels().forEach(p -> p.setRowConditionalColors(rowConditionalColors));
    }

    @Override
    public List<ConditionalColor> getRowConditionalColors() {
        return getDetails().map(d -> d.getRowConditionalColors()).orElseGet(ImmutableList::of);
    }

    @Override
    public void setCellConditionalColors(List<ConditionalColor> cellConditionalColors) {
        subPanels().forEach(p -> p.setCellConditionalColors(cellConditionalColors));
    }

    @Override
    public List<ConditionalColor> getCellConditionalColors() {
        return getDetails().map(d -> d.getCellConditionalColors()).orElseGet(ImmutableList::of);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        Object sourceObject = e.getSource();
        // Returning false leaves the event to the focus manager's normal dispatch.
        if (!(sourceObject instanceof JComponent)) {
            return false;
        }
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (!(focusOwner instanceof JComponent)) {
            return false;
        }

        JComponent jFocusOwner = (JComponent) focusOwner;
        // The key strokes act only when focus is this panel, is inside it, or is one of its
        // ancestors. Returning true consumes the event, and the focus manager then passes it to no
        // later dispatcher.
        if (Objects.equals(this, jFocusOwner) ||
            this.isAncestorOf(jFocusOwner) ||
            jFocusOwner.isAncestorOf(this)) {

            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
            if (ks.equals(INSPECT_KEY_STROKE)) {
                toggleInspectMode();
                return true;
            }
            if (ks.equals(STATUS_KEY_STROKE)) {
                toggleStatusBar();
                return true;
            }
        }
        return false;
    }

    public void toggleInspectMode() {
        // A present dock means inspect mode is on, so the call turns it off.
        boolean isDebugModeEnabled = inspectDockOptional.isPresent();
        if (isDebugModeEnabled) {
            hideInspectPanel();
            // With no constraint, BorderLayout puts contentPanel back in the centre once
            // hideInspectPanel has freed it.
            add(contentPanel);
            revalidate();
        }
        else {
            InspectDock inspectPanel = new InspectDock(this);
            // The dock's close button calls back into this toggle, which closes it.
            inspectPanel.getClose().addActionListener(l -> toggleInspectMode());
            remove(contentPanel);
            // contentPanel goes on top and the dock below. It was removed from this panel first,
            // so it has a single parent.
            JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contentPanel, inspectPanel);
            mainSplit.setDividerSize(4);
            inspectDockOptional = Optional.of(mainSplit);
            add(mainSplit, BorderLayout.CENTER);
            revalidate();

            inspectPanel.requestFocus();
            // Deferred so that the split has been sized before the proportional 0.6 position is
            // applied. The inner divider is then re-applied after the re-parenting.
            SwingUtilities.invokeLater(() -> {
                mainSplit.setDividerLocation(0.6);
                setDividerLocation(layoutDividerLocation);
            });
        }
    }

    private void hideInspectPanel() {
        // Discards the dock and empties the split, which releases contentPanel so
        // toggleInspectMode can add it back. The split is then removed from this panel.
        inspectDockOptional.ifPresent(debugPanel -> {
            Component rightComponent = debugPanel.getRightComponent();
            if(rightComponent instanceof InspectDock) {
                ((InspectDock)rightComponent).discard();
            }
            debugPanel.removeAll();
            remove(debugPanel);
        });
        inspectDockOptional = Optional.empty();
    }


    public void toggleStatusBar() {
        // A present bar means it is showing, so the call removes it.
        boolean isStatusModeEnabled = statusBarOptional.isPresent();
        StatusBar statusBar;
        if (isStatusModeEnabled) {
            statusBar = statusBarOptional.get();
            statusBarOptional = Optional.empty();
            // The bar is removed and re-laid out before it is discarded.
            remove(statusBar);
            revalidate();
            statusBar.discard();
        } else {
            statusBar = new StatusBar();
            add(statusBar, BorderLayout.SOUTH);
            revalidate();
            statusBarOptional = Optional.of(statusBar);
        }

        // Line numbers in both sub-panels follow the bar's visibility.
        boolean isVisible = statusBarOptional.isPresent();
        subPanels().forEach(p -> p.setLineNumbersVisible(isVisible));
        // Only details feeds the bar. It is registered as a listener and refreshed immediately
        // when the bar appears, and unregistered when it goes.
        Streams.stream(getDetails())
                .forEach(d -> {
                    if (isVisible) {
                        d.addStatusListener(statusBar);
                        d.getTreeTableComponent().refreshStatus();
                    } else {
                        d.removeStatusListener(statusBar);
                    }
                });
    }

    public List<String> getActiveSymbolList() {
        // Collects the subscribed symbol strings of every calculator provider under the selected
        // nodes of details and then summary. Duplicates are kept.
        return subPanels()
                .flatMap(p -> p.getTreeTMTable().getSelectedNodes().allCalculatorProviderStream())
                .map(c -> c.getSymbolData().getSubscribedSymbolString())
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public BasketKey getBasketKey() {
        return basketKey;
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public void setShowTargetOrdersEnabled(boolean isShowTargetOrdersEnabled) {
        subPanels().forEach(p -> p.setShowTargetOrdersEnabled(isShowTargetOrdersEnabled));
    }

    public void attachMonitorPanel(MonitorMode monitorMode, Optional<TreeTMTable> targetsTable) {
        // Acts only when details is a DetailsTMPanel, passing the mode and optional targets table
        // through.
        getDetails()
                .filter(p -> p instanceof DetailsTMPanel)
                .map(p -> (DetailsTMPanel) p)
                .ifPresent(d -> d.attachMonitorPanel(
                        monitorMode,
                        targetsTable));

    }

    public void detachMonitorPanel() {
        // Detaches only from a DetailsTMPanel, passing true.
        getDetails()
                .filter(p -> p instanceof DetailsTMPanel)
                .map(p -> (DetailsTMPanel) p)
                .ifPresent(d -> d.detachMonitorPanel(true));
    }


    /**
     * Contributes no layers of its own; the layers come from the sub-panels in the constructor and
     * in setSummaryLocation.
     */
    @Override
    public void collectLayerUIs(List<LayerUI<JComponent>> layerUIs) {
        // no layerUIs
    }


    /**
     * Shows the text pushed by the details panel through StatusListener. A plain click refreshes
     * it, and a Ctrl+Alt click opens the inspect dock.
     */
    class StatusBar extends JPanel implements MouseListener, TreeTableRowComponent.StatusListener {
        private final JLabel infoLabel = new JLabel();

        StatusBar() {
            setBorder(BorderFactory.createLoweredSoftBevelBorder());
            setLayout(new MigLayout("ins 0"));
            Font font = SplitTMPanel.this.getFont();
            infoLabel.setFont(font);
            // The label's minimum height equals the font size, so a size-12 font gives the
            // constraint "hmin 12".
            add(infoLabel, "hmin " + String.valueOf(font.getSize()));
            addMouseListener(this);
        }

        void discard() {
            // Removes the listener the constructor added. toggleStatusBar and discard call it when
            // dropping the bar.
            removeMouseListener(this);
        }

        @Override
        public void setStatus(String status) {
            infoLabel.setText(status);
        }

        //MouseListener
        @Override
        public void mouseClicked(MouseEvent e) {
            // Ctrl+Alt click opens the inspect dock; any other click refreshes the status.
            if (((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) != (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK))) {
                // Both Ctrl and Alt must be down. Ctrl alone fails the test and refreshes, while
                // Ctrl+Alt with Shift still passes, since only those two bits are compared.
                Streams.stream(SplitTMPanel.this.getDetails())
                        .forEach(d -> d.getTreeTableComponent().refreshStatus());
                return;
            }

            Component comp = e.getComponent();
            if (comp == null) {
                return;
            }

            // Only clicks on the bar or on its children open the dock.
            if (comp != this && !isAncestorOf(comp)) {
                return;
            }

            // Only opens the dock. A further Ctrl+Alt click while it is open does nothing.
            if (!SplitTMPanel.this.inspectDockOptional.isPresent()) {
                SplitTMPanel.this.toggleInspectMode();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {}

        @Override
        public void mouseReleased(MouseEvent e) {}

        @Override
        public void mouseEntered(MouseEvent e) {}

        @Override
        public void mouseExited(MouseEvent e) {}
    }

    /**
     * Defaults are a NIL basket, not from a layout, and no attached templates.
     */
    public static class Builder {
        private BasketKey basketKey = BasketKey.of(BasketType.NIL);
        private boolean isFromLayout = false;
        private List<TemplateKey> attachedTemplates = ImmutableList.of();

        public Builder basketKey(final BasketKey basketKey) {
            this.basketKey = basketKey;
            return this;
        }

        /**
         * Replaces the whole key, dropping any portfolio set through basketKey. Whichever of the
         * two setters runs last wins.
         */
        public Builder basketType(final BasketType basketType) {
            basketKey = BasketKey.of(basketType);
            return this;
        }

        public Builder attachedTemplates(Collection<TemplateKey> attachedTemplates) {
            // Takes an immutable copy, and Guava's copyOf rejects null elements with a
            // NullPointerException.
            this.attachedTemplates = ImmutableList.copyOf(attachedTemplates);
            return this;
        }

        public Builder isFromLayout(boolean isFromLayout) {
            this.isFromLayout = isFromLayout;
            return this;
        }

        public String getPortfolioId() {
            // Gives an empty string when the key has no portfolio, and getTabName then shows the
            // display name alone.
            return basketKey.getPortfolioId().orElse("");
        }


        /**
         * Creates the SplitTMPanel subclass matching the basket type.
         */
        public SplitTMPanel build() {
            // POSITION and TASKS baskets get their own subclasses, and every other type gets this
            // class.
            return switch (basketKey.getBasketType()) {
                case POSITION -> new PositionSplitTMPanel(this);
                case TASKS -> new TaskSplitTMPanel(this);
                default -> new SplitTMPanel(this);
            };
        }
    }

    @Override
    public BasketType getBasketType() {
        return basketType;
    }

    @Override
    public TMView getViewType() {
        return basketType.getDetails();
    }

    @Override
    public boolean isSummary() {
        return false;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void setEditLockedChanged(boolean locked) {
        // The superclass is updated first, then details and summary if present.
        super.setEditLockedChanged(locked);
        if (detailsOptional.isPresent()) {
            detailsOptional.get().setEditLockedChanged(locked);
        }
        if (summaryOptional.isPresent()) {
            summaryOptional.get().setEditLockedChanged(locked);
        }
    }
}
