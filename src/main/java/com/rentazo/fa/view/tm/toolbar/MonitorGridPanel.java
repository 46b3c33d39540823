/*
 * Lets a tree table view pick another panel's table, or the SELECT_ROW or SELECT_TAB mode, as its
 * monitor, and attaches that choice to the view's enclosing SplitTMPanel. DockPanels events from
 * the event bus rebuild sourcePanels and monitorMap, refresh the combo model and re-apply the
 * current choice. Combo actions call clearSelectedMonitorPanel and setSelectedMonitorPanel, which
 * keep selectedMonitorName and the attached monitor in step. saveTemplate and loadTemplate persist
 * the choice under "<prefix>.selected_monitor". A loaded name that no current panel matches is
 * held in layoutMonitorName until a later docking event makes it valid.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.monitor.MonitorMode;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.eventbus.DockPanels;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class MonitorGridPanel extends GridPanel implements ActionListener {
    
    /** themed strings for this panel */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * Builds template keys; prefix "tm.grid" gives "tm.grid.selected_monitor".
     */
    private static final Joiner LID_JOINER = Joiner.on(".");

    private static final String TITLE_MONITOR = STRINGS.getString("tm.monitor.title");

    private static final String ORDER_MONITOR = STRINGS.getString("tm.monitor.mirror.order.filters");

    private static final String TARGET_MONITOR = STRINGS.getString("tm.monitor.mirror.target.filters");

    private static final String SELECTED_MONITOR_LID = "selected_monitor";

    private final MonitorComboBox selectedMonitorComboBox;

    /**
     * Split panels found in the most recent DockPanels event for this view; they are the source of
     * monitorMap.
     */
    private final Set<SplitTMPanel> sourcePanels = Sets.newHashSet();

    /**
     * Map of monitor name to panel
     */
    private final Map<String, TableTMPanel> monitorMap = Maps.newTreeMap();

    /**
     * The parent panel
     */
    private final TreeTableView parentTreeTableView;

    /**
     * Monitor name pending from a layout
     */
    private Optional<String> layoutMonitorName = Optional.empty();

    /**
     * The current monitor name
     */
    private Optional<String> selectedMonitorName = Optional.empty();

    /**
     * Pairs each basket's display name with the localized text shown in the combo, so the combo
     * can show the text while monitorMap stays keyed by basket name.
     */
    public enum MonitorDisplayText {
        TARGETS(BasketType.TARGETS.getDisplayName(), TARGET_MONITOR),

        ORDERS(BasketType.ORDERS.getDisplayName(), ORDER_MONITOR);

        private final String id;

        private final String basketName;

        /**
         * Keyed by both the basket name and the display text, so either form resolves to the
         * constant. ImmutableMap's build throws if any two of the four keys are equal.
         */
        private static final Map<String, MonitorDisplayText> MONITOR_TWO_WAY_LOOKUP = ImmutableMap.<String, MonitorDisplayText> builder()
                .put(TARGETS.basketName, TARGETS)
                .put(TARGETS.id, TARGETS)
                .put(ORDERS.basketName, ORDERS)
                .put(ORDERS.id, ORDERS)
                .build();

        /**
         * The first argument is the basket name and the second is the shown text stored as id;
         * this order is the reverse of the field order.
         */
        MonitorDisplayText(String basketType, String displayText) {
            this.id = displayText;
            this.basketName = basketType;
        }

        public String getId() {
            return id;
        }

        public String getBasketName() {
            return basketName;
        }

        /**
         * Returns empty for any name that is neither a basket name nor a display text, such as a
         * panel name or a mode string.
         */
        public static Optional<MonitorDisplayText> from(String monitorName) {
            return Optional.ofNullable(MONITOR_TWO_WAY_LOOKUP.get(monitorName));
        }
    }

    //-------------------------------------------------------------------------------
    // Constructor/cleanup
    //-------------------------------------------------------------------------------

    public MonitorGridPanel(TreeTableView parentTreeTableView) {
        this.parentTreeTableView = parentTreeTableView;
        // MonitorComboBox builds its model from monitorMap, which is still empty here, so the
        // combo starts with only the three fixed entries.
        this.selectedMonitorComboBox = new MonitorComboBox();
        setTitle(TITLE_MONITOR);
        addStaticComponent(selectedMonitorComboBox, "aligny center, growy, gapy 2 2");
        // This registration must be balanced by cleanup's unregister, or the bus keeps delivering
        // DockPanels events to a disposed panel.
        TMViews.TMVIEW_EVENT_BUS.register(this);
        selectedMonitorComboBox.addActionListener(this);
        selectedMonitorComboBox.setEditable(false);
    }

    @Override
    public void cleanup() {
        selectedMonitorComboBox.removeActionListener(this);
        TMViews.TMVIEW_EVENT_BUS.unregister(this);
        layoutMonitorName = Optional.empty();
        selectedMonitorName = Optional.empty();
    }

    //-------------------------------------------------------------------------------
    // save/load template
    //-------------------------------------------------------------------------------
    @Override
    public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout) {
        super.saveTemplate(keyPrefix, templateLayout);
        // The key is written in every case except a name that matches neither a panel nor the
        // angle-bracket pattern, which leaves it absent.
        final String selectedMonitorLidKey = LID_JOINER.join(keyPrefix, SELECTED_MONITOR_LID);
        if (selectedMonitorName.isPresent()) {
            String monitorName = selectedMonitorName.get();
            //special case
            if (monitorName.equals(MonitorMode.MonitorStrings.SELECT_ROW)) {
                templateLayout.putString(selectedMonitorLidKey, MonitorMode.MonitorStrings.SELECT_ROW);
            } else if (selectedMonitorName.get().equals(MonitorMode.MonitorStrings.SELECT_NONE)) {
                // "No monitor" is stored as an empty string, which loadTemplate reads back as
                // clear.
                templateLayout.putString(selectedMonitorLidKey, "");
            } else {
                String selectedMonitorNameValue = "";
                AbstractTMPanel selectedMonitorPanel = monitorMap.get(monitorName);
                if (selectedMonitorPanel != null) {
                    // The panel's own name is stored rather than the map key; for the tab's
                    // details panel the key is the tab name, so the two can differ.
                    selectedMonitorNameValue = selectedMonitorPanel.getName();
                } else if (monitorName.matches("\\s*<\\w+>\\s*")) {
                    //special case
                    selectedMonitorNameValue = monitorName;
                }
                if (!Strings.isNullOrEmpty(selectedMonitorNameValue)) {
                    //there is a matching watchPanel
                    templateLayout.putString(selectedMonitorLidKey, selectedMonitorNameValue);
                }
            }
        } else {
            templateLayout.putString(selectedMonitorLidKey, "");
        }

    }

    @Override
    public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout) {
        super.loadTemplate(basketType, keyPrefix, templateLayout);
        final String selectedMonitorLidKey = LID_JOINER.join(keyPrefix, SELECTED_MONITOR_LID);
        // An absent or empty value clears the monitor.
        final String monitorName = templateLayout.getString(basketType, selectedMonitorLidKey);
        if (!Strings.isNullOrEmpty(monitorName)) {
            // Names that are neither a known panel nor a mode string may come from a template
            // saved under an older naming.
            if (!monitorMap.containsKey(monitorName) && !monitorName.equals(MonitorMode.MonitorStrings.SELECT_ROW) && !monitorName.equals(MonitorMode.MonitorStrings.SELECT_TAB)) {
                // the link row may be in the saved template text
                if (monitorName.equals(" <Link> ")) // save white space around link string
                {
                    setSelectedMonitorPanel(MonitorMode.MonitorStrings.SELECT_TAB);
                }
                // the existing target/order basket tab doesn't have the correct name, make sure the saved name is valid
                else if (monitorMap.containsKey(basketType.getDisplayName())) {
                    // The basket's display name is tried as a fallback when the saved name does
                    // not match any panel.
                    setSelectedMonitorPanel(basketType.getDisplayName());
                } else {
                    // The name is kept as pending. Clearing first empties selectedMonitorName,
                    // which updateBasketViews needs before it will look at the pending name.
                    layoutMonitorName = Optional.of(monitorName);
                    clearSelectedMonitorPanel();
                }
            } else {
                setSelectedMonitorPanel(monitorName);
            }
        } else {
            clearSelectedMonitorPanel();
        }
    }

    //-------------------------------------------------------------------------------
    // helpers
    //-------------------------------------------------------------------------------
    private DefaultComboBoxModel<String> createMonitorComboBoxModel() {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        builder.add(MonitorMode.MonitorStrings.SELECT_NONE);
        builder.add(MonitorMode.MonitorStrings.SELECT_ROW);
        builder.add(MonitorMode.MonitorStrings.SELECT_TAB);
        // Basket names are replaced by their display text, so the model holds what
        // MonitorComboBox.setSelectedItem converts to.
        for (String watchKey : monitorMap.keySet()) {
            Optional<MonitorDisplayText> key = MonitorDisplayText.from(watchKey);
            if(key.isPresent())
                builder.add(key.get().id);
            else
                builder.add(watchKey);
        }
        String[] watchItems = Iterables.toArray(builder.build(), String.class);
        return new DefaultComboBoxModel<>(watchItems);
    }

    /**
     * Rebuilds monitorMap from the details sub-panels of sourcePanels, keyed by panel name.
     * Collectors.toMap throws IllegalStateException if two sub-panels share a name.
     */
    private void updateWatchMap() {
        //clean house
        monitorMap.clear();
        //re-gather split panels
        final Map<String, TableTMPanel> panels = sourcePanels.stream()
                //get sub panels
                .flatMap(p -> p.getSubPanels().stream())
                //filter for our basket types
                .filter(p -> p.getViewType() == TMView.TARGETS_DETAILS || (p.getViewType() == TMView.PORTFOLIO_DETAILS))
                //add to map
                .collect(Collectors.toMap(p -> p.getName(), p -> p));
        monitorMap.putAll(panels);

        // check for a details panel on this tab
        final Optional<SplitTMPanel> parentSplitPanel = TMPanel.findSplitTMPanel(parentTreeTableView.getTableComponent());
        if (!parentSplitPanel.isPresent()) {
            return;
        }
        final SplitTMPanel parentPanel = parentSplitPanel.get();
        // The view's own details panel is added under the tab name, after the sub-panels, so it
        // replaces any sub-panel with that key.
        parentPanel.getDetails()
                .filter(DetailsTMPanel.class::isInstance)
                .map(d -> (DetailsTMPanel) d)
                .ifPresent(m -> monitorMap.put(parentPanel.getTabName(), m));

    }

    private void updateWatchComboBox(String monitorName) {
        // The model is swapped before the listener is removed. The selection calls below run with
        // the listener removed, so they do not reach actionPerformed.
        selectedMonitorComboBox.setModel(createMonitorComboBoxModel());
        selectedMonitorComboBox.removeActionListener(this);
        // Lookup is by the name passed in; when it matches no panel, the combo falls back to the
        // stored mode, otherwise to SELECT_NONE.
        final AbstractTMPanel selectedMonitorPanel = monitorMap.get(monitorName);
        if (selectedMonitorPanel != null) {
            selectedMonitorComboBox.setSelectedItem(selectedMonitorPanel.getName());
        } else if (MonitorMode.MonitorStrings.SELECT_ROW.equals(selectedMonitorName.orElse(""))) {
            selectedMonitorComboBox.setSelectedItem(MonitorMode.MonitorStrings.SELECT_ROW);
        } else if (MonitorMode.MonitorStrings.SELECT_TAB.equals(selectedMonitorName.orElse(""))) {
            selectedMonitorComboBox.setSelectedItem(MonitorMode.MonitorStrings.SELECT_TAB);
        } else {
            //wipe out
            selectedMonitorComboBox.setSelectedItem(MonitorMode.MonitorStrings.SELECT_NONE);
        }
        selectedMonitorComboBox.addActionListener(this);
    }

    /**
     * Set the monitor mode
     */
    public void setMonitorMode(String monitorModeName) {
        // The listener stays attached here, so the resulting action event goes through
        // actionPerformed, which attaches or clears the monitor.
        selectedMonitorComboBox.setSelectedItem(monitorModeName);
    }

    //-------------------------------------------------------------------------------
    // event bus
    //-------------------------------------------------------------------------------
    @Subscribe
    public void updateBasketViews(DockPanels dockPanels) {
        if (parentTreeTableView == null) {
            return;
        }
        final View eventSource = dockPanels.getSourceView();
        //this refers to the actual tab view panel
        final View parentView = TMViews.getParentView(parentTreeTableView.getTableComponent());
        // Every MonitorGridPanel on the bus receives every event; only events whose source view is
        // this panel's own tab view are handled.
        if (!Objects.equals(eventSource, parentView)) {
            //not us!
            return;
        }

        sourcePanels.clear();
        // Docked panels without an enclosing split panel yield an empty Optional and are dropped
        // by Streams::stream.
        dockPanels.stream()
                .map(TMPanel::findSplitTMPanel)
                .flatMap(Streams::stream)
                .forEach(sourcePanels::add);
        updateWatchMap();

        String monitorName = "";
        // A current choice is kept only while it stays valid; a panel that has left the dock
        // clears the monitor. The stale name is still passed below, where setSelectedMonitorPanel
        // ignores it.
        if (selectedMonitorName.isPresent()) {
            monitorName = selectedMonitorName.get();
            if (!isValidMonitorName(monitorName)) {
                clearSelectedMonitorPanel();
            }
        }
        else if (layoutMonitorName.isPresent()) {
            final String layoutMonitorString = layoutMonitorName.get();
            // The pending name is used only once it resolves. While it stays invalid it remains
            // pending for the next event. Example: a template saves "Orders"; it is held until an
            // event whose map contains "Orders" selects and attaches it.
            if (isValidMonitorName(layoutMonitorString)) {
                monitorName = layoutMonitorString;
                layoutMonitorName = Optional.empty(); //once only
            }
        }
        updateWatchComboBox(monitorName);
        // When the name equals the current choice, setSelectedMonitorPanel returns early, so
        // re-docking does not re-attach.
        setSelectedMonitorPanel(monitorName);
    }

    public GridPanel getGridPanel() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return super.getComponent();
    }

    //---------------------------------------
    // Listeners
    //---------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (!(source instanceof JComboBox)) {
            return;
        }
        // This returns the basket name rather than the display text, so the value matches the keys
        // of monitorMap.
        Object selectedItem = selectedMonitorComboBox.getSelectedItemName();
        if (selectedItem == null) {
            return;
        }
        String oldSelectedName = selectedMonitorName.orElse("");
        String newSelectedName = selectedItem.toString();
        if (oldSelectedName.equals(newSelectedName)) {
            return;
        }
        // The old monitor is detached before the new one is attached. Picking SELECT_NONE only
        // clears, because isValidMonitorName rejects it unless a panel has that name.
        if (isValidMonitorName(oldSelectedName)) {
            // clearSelectedMonitorPanel and setSelectedMonitorPanel set the combo selection with
            // this listener attached, so this method runs again nested. Those nested calls stop
            // either at the equality check or because neither name is valid.
            clearSelectedMonitorPanel();
        }
        if (isValidMonitorName(newSelectedName)) {
            setSelectedMonitorPanel(newSelectedName);
        }
    }

    private void setSelectedMonitorPanel(String selectedMonitorName) {
        final TableTMPanel selectedMonitorPanel = monitorMap.get(selectedMonitorName);
        // Only a panel in monitorMap, SELECT_ROW or SELECT_TAB is accepted; anything else leaves
        // the state unchanged.
        if ((selectedMonitorPanel == null) && (!MonitorMode.MonitorStrings.SELECT_ROW.equals(selectedMonitorName)) &&
                (!MonitorMode.MonitorStrings.SELECT_TAB.equals(selectedMonitorName))) {
            return;
        }

        // Save our old name of current monitor table, and set our new monitor name.
        // Then test to see if they're different.
        Optional<String> oldSelectedMonitorName = this.selectedMonitorName;

        this.selectedMonitorName = Optional.of(selectedMonitorName);

        // This is checking full 'Optional' objects, not comparing the Strings inside.
        if (oldSelectedMonitorName.equals(this.selectedMonitorName)) {
            // Re-selecting the current choice does nothing, which stops the combo's action events
            // from re-attaching repeatedly.
            return;
        }

        Optional<TreeTMTable> selectedMonitorTable = Optional.empty();
        if (selectedMonitorPanel != null) {
            TreeTMTable monitorTMTable = selectedMonitorPanel.getTreeTMTable();
            // This also catches a null table: the monitor is cleared, so selectedMonitorName does
            // not keep a name with nothing attached.
            if (!(monitorTMTable instanceof TreeTMTable)) {
                clearSelectedMonitorPanel();
                return; //can't happen
            }
            // For SELECT_ROW and SELECT_TAB the table stays empty and only the mode from
            // MonitorMode.from is passed on.
            selectedMonitorTable = Optional.of(monitorTMTable);
        }
        // Attach the monitor to our containing table view.
        TreeTMTable parentTreeTable = parentTreeTableView.getTreeTMTable();
        //get the table split pane
        final Optional<SplitTMPanel> splitOptional = TMPanel.findSplitTMPanel(parentTreeTable.getComponent());
        if (splitOptional.isPresent()) {
            final SplitTMPanel splitPanel = splitOptional.get();
            final MonitorMode monitorMode = MonitorMode.from(selectedMonitorName);
            splitPanel.attachMonitorPanel(monitorMode, selectedMonitorTable);
            StringOut.format("<setSelectedMonitorPanel> Panel \"%s\" (%s) is monitoring %s, monitorMode=%s%n", splitPanel.getName(), Integer.toHexString(splitPanel.hashCode()), selectedMonitorName, monitorMode.toString());
        }
        // The combo is synced after attaching. When no split panel is found, only the stored name
        // and the combo change.
        selectedMonitorComboBox.setSelectedItem(selectedMonitorName);
    }

    private void clearSelectedMonitorPanel() {
        // Reset our stored monitor name /then/ detach the monitor.
        selectedMonitorName = Optional.empty();
        TreeTMTable parentTreeTable = parentTreeTableView.getTreeTMTable();
        // This also catches a null table; in that case the name is already reset, but nothing is
        // detached and the combo is not changed.
        if (!(parentTreeTable instanceof TreeTMTable)) {
            return;
        }
        TMPanel.findSplitTMPanel(parentTreeTable.getComponent())
                .ifPresent(p -> {
                    p.detachMonitorPanel();
                    StringOut.format("<clearSelectedMonitorPanel> Panel \"%s\" (%s) is not monitoring.%n", p.getName(), Integer.toHexString(p.hashCode()));
                });
        selectedMonitorComboBox.setSelectedItem(MonitorMode.MonitorStrings.SELECT_NONE);
    }

    private boolean isValidMonitorName(String monitorName) {
        // Mode strings are valid without a panel; SELECT_NONE is not, so callers treat it as "no
        // monitor".
        if (monitorName.equals(MonitorMode.MonitorStrings.SELECT_ROW) || monitorName.equals(MonitorMode.MonitorStrings.SELECT_TAB)) {
            return true;
        }
        return monitorMap.containsKey(monitorName);
    }

    //-------------------------------------------------------------------------------
    // Nested classes
    //-------------------------------------------------------------------------------

    class MonitorComboBox extends JComboBox<String> {

        public MonitorComboBox() {
            super(createMonitorComboBoxModel());
        }

        @Override
        public void setSelectedItem(Object item) {
            // Accepts either a basket name or its display text and selects the display text that
            // the model holds; any other value passes through unchanged.
            if (item instanceof String) {
                Optional<MonitorDisplayText> monitorItem = MonitorDisplayText.from((String) item);
                if (monitorItem.isPresent())
                    item = monitorItem.get().getId();
            }
            super.setSelectedItem(item);
        }

        /**
         * This is the inverse of setSelectedItem. A shown display text comes back as its basket
         * name, and any other item is returned as-is.
         */
        public Object getSelectedItemName() {
            Object item = super.getSelectedItem();
            if (item instanceof String) {
                Optional<MonitorDisplayText> monitorItem = MonitorDisplayText.from((String) item);
                if (monitorItem.isPresent())
                    item = monitorItem.get().getBasketName();
            }
            return item;
        }
    }

}
