/*
 * Shows supervisor rows as a sortable, single-selection Swing table and passes the user's choices
 * on to listeners and to a data-provider actor. Rows flow from the actor through the SuperView
 * callbacks (queryStart, queryComplete, addOrUpdateData, removeData, setContext,
 * updateAccountsEvent), and each callback runs on the Swing thread through InvokeSwing.now into
 * eventList, which sortedList wraps for the table. Picking a context table in the toolbar selector
 * clears the rows, sends that table to the actor and notifies the table listeners. Selecting a row
 * is throttled by a one-shot timer before the tuple listeners hear of it. The selectedFields list
 * is shared by the cell renderer, the table format and the layout save/load code, and dispose
 * tears down these pieces in a fixed order.
 */
package com.rentazo.fa.view.tm.supervisor;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.data.tm.context.AccountContext;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.context.fields.SuperField;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.format.FormatLoader;
import com.rentazo.fa.data.tm.layout.ColumnTMLayout;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.OpenBasketTypeAction;
import com.rentazo.fa.view.tm.TMInfoNodeFocusManager;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.common.SearchComponent;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.eventbus.DockPanels;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.fa.view.tm.resource.TMViewBundle;
import com.rentazo.fa.view.tm.supervisor.toolbar.ContextSelector;
import com.rentazo.fa.view.tm.supervisor.toolbar.GearComponent;
import com.rentazo.fa.view.tm.table.DefaultSortableTableModel;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import com.rentazo.fa.view.tm.table.ext.TableComparatorChooser;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.LayerUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own callback target for the actor, its own action listener for the context
 * selector and the select timer, its own selection listener and its own key listener for the
 * table.
 */
public class SuperComponent extends JPanel implements SuperView, ActionListener, ListSelectionListener, TMPanel,
        TMFieldView, FormattingHintable, KeyListener {
    /**
     * Milliseconds. The same value is both the select timer's delay and the minimum gap between
     * two selections before isSelectionTimeNow lets a selection through at once.
     */
    private static final int SELECT_TIMER_DELAY = 1000;
    /**
     * The timer and the context selector share this ActionListener, so actionPerformed uses this
     * command to tell a timer fire apart from a selector command.
     */
    private static final String SELECT_TIMER_CMD = "cmd.select.timer";

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    public static final String TAB_NAME = STRINGS.getString("tm.view.name.supervisor");
    /**
     * Suffix combined with the layout name through TMLayout.lid to store the selected context
     * table's command id in the settings.
     */
    private static final String SELECTED_CONTEXT_TABLE_LID = "selected-context-table";

    static final Icon MENU_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 9);
    /**
     * Builds a header from a TMField made from the field's integer id and name; getDefaultTMFields
     * and getSelectedTMFields both use it.
     */
    private static final Function<SuperField, TMFieldHeader> SUPER_TO_HEADER = input -> new TMFieldHeader(TMField
            .createField(input.getId().intValue(), input.getName()));
    private final JScrollPane fScrollPane;
    private final JTable fTable;
    private final SuperRowMouseListener rowMouseListener;
    private final SuperColumnMouseListener colMouseListener;
    /**
     * Raw rows. sortedList wraps this list, and both the table model and the selection model read
     * sortedList, so row indices from the table are sortedList indices.
     */
    private final EventList<SuperData> eventList;
    private final SortedList<SuperData> sortedList;
    private final DefaultSortableTableModel<SuperData> tableModel;
    private final DefaultEventSelectionModel<SuperData> selectionModel;
    /**
     * The format reads selectedFields on every call, so the table's columns follow whatever that
     * list holds.
     */
    private final SuperTableFormat tableFormat = new SuperTableFormat();
    /**
     * Hints are keyed by field rather than column index, so a hint stays with its field when
     * columns are moved or removed; the constructor seeds one for every field.
     */
    private final Map<SuperField, FieldFormattingHints> formatHints = Maps.newHashMap();
    /**
     * Model column order: the position of a field in this list is its table-model column index. It
     * starts with every SuperField value.
     */
    private final List<SuperField> selectedFields = Lists.newArrayList(SuperField.values());
    private final JPanel topPanel;
    /**
     * Receives an AccountField, a ContextTable, the clear command string and finally a PoisonPill
     * from this panel.
     */
    private final ActorRef dataProviderRef;
    private final ContextSelector contextSelector; // The Context Selector is a ComboBox that lets
    // the user choose a single Context Table from the server.
    private final GearComponent gearComponent;
    private final SearchComponent searchComponent; // Filters results from the server.
    // Used for setting targets on various basket tables.
    private final Set<ContextTupleQueryListener> contextTupleQueryListeners = Sets.newHashSet();
    private final Set<ContextTableQueryListener> contextTableQueryListeners = Sets.newHashSet();
    // The default Account Field property.
    private AccountField accountField = AccountField.SHORT_NAME;
    // Used to track the current list of active Trading Accounts.
    private AccountContext accountContext = AccountContext.empty();
    // Used for ensuring that incoming contexts match the currently enabled context.
    private String contextId = "";
    // The currently selected context table.
    private Optional<ContextTable> contextTable = Optional.empty();
    // Row id of the last context tuple sent to the listeners.
    private String contextTupleId = "";
    // Sorts the table by its columns.
    private TableComparatorChooser<SuperData> tcc;
    // Updated whenever a user selects a new row.
    private Optional<String> selectedRowKey = Optional.empty();
    // Used for tracking mouse & keyboard movements in the same table. Key movements are faster
    // thank mouse movements.
    private boolean isArrowKeyPressed = false;
    // Used for controlling the frequency of selection requests. The value is set after every
    // selection event..
    private long lastSelectionTime = -1L;
    // Sends a request for a new set of Context Table data when user stops selecting targets.
    private final Timer selectTimer = new Timer(SELECT_TIMER_DELAY, this);

    /**
     * One check-box item per basket type offered in the show-view menu, ticked or cleared by
     * handleDockPanels.
     */
    private final Map<BasketType, JMenuItem> basketMenuItems;


    /**
     * The component subscribes to the event bus and creates its actor first. It then builds the
     * list → sorted list → model chain, the table and the toolbar, seeds the format hints and
     * installs the header renderers. The comparator chooser is installed through setAccountField,
     * and the mouse, key and timer wiring comes last.
     */
    public SuperComponent() {
        TMViews.TMVIEW_EVENT_BUS.register(this);
        dataProviderRef = SuperDataProvider.create(this);
        eventList = new BasicEventList<SuperData>();
        sortedList = new SortedList<SuperData>(eventList);
        tableModel = new DefaultSortableTableModel<SuperData>(sortedList, tableFormat);
        selectionModel = new DefaultEventSelectionModel<SuperData>(sortedList);
        fTable = new JTable(tableModel.getEventModel());
        // One renderer serves every column. It finds the field for a cell by model index, so it
        // keeps working after the user drags columns around.
        fTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // View and model order differ after a drag: if the third column was dragged to the
                // front, view column 0 converts to model index 2 and reads selectedFields.get(2).
                int modelIndex = table.convertColumnIndexToModel(column);
                SuperField superField = selectedFields.get(modelIndex);

                // This portion of the code sets the column formatting based on the field type.
                Optional<FormatLoader> formatLoaderOptional = superField.getFormatLoader();
                // A field with a format loader shows formatted text; other fields keep the text
                // the superclass renderer produced.
                if (formatLoaderOptional.isPresent()) {
                    FormatLoader formatLoader = formatLoaderOptional.get();
                    String formatValue = formatLoader.getFormat().format(value);
                    component.setText(formatValue);
                }

                if (formatHints.containsKey(superField)) {
                    AlignmentHint alignmentHint = formatHints.get(superField).getAligmentHint();
                    // A DECIMAL hint is not mapped to a Swing alignment here, so
                    // setHorizontalAlignment is skipped for it.
                    if (alignmentHint != AlignmentHint.DECIMAL) {
                        int alignmentValue = AlignmentHint.getAlignmentFromHintId(alignmentHint.getID());
                        component.setHorizontalAlignment(alignmentValue);
                    }
                }
                return component;
            }
        });
        // Table selection goes through the GlazedLists selection model. With SINGLE_SELECTION,
        // setContextTupleQuery only ever needs the first selected row.
        fTable.setSelectionModel(selectionModel);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-resize off, the widths restored by loadLayout are kept and the pane scrolls
        // horizontally instead.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTable.setShowGrid(false);
        fTable.setIntercellSpacing(new Dimension(0, 0));
        fScrollPane = new JScrollPane();
        fScrollPane.setViewportView(fTable);
        fScrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        JButton menuButton = new NColoredButton(TMViewBundle.SHOW_TAB_TEXT, MENU_ICON);
        // The menu button is both configured and filled here, and the returned map is kept for
        // handleDockPanels.
        basketMenuItems = createShowViewMenu(menuButton);
        gearComponent = new GearComponent();
        contextSelector = new ContextSelector();
        // Starts the selector with the same empty id as the contextId field; setContext replaces
        // it later.
        contextSelector.setContextId("");
        // Selector commands reach actionPerformed, where ContextTable.fromCommand turns them into
        // a table.
        contextSelector.addActionListener(this);
        searchComponent = new SearchComponent(this, dataProviderRef);
        // The push before the fourth cell sends the gear to the right edge. The search text field
        // takes a second row across three cells, at most its preferred width plus 100pt. hidemode
        // 3 gives hidden components no space.
        topPanel = new LAFToolbarPanel(new MigLayout("ins 0, gap 0 0, hidemode 3", "[][][]push[]", ""));
        topPanel.add(menuButton, "sgy");
        topPanel.add(searchComponent.getToggleComponent(), "sgy");
        topPanel.add(contextSelector.getComponent(), "sgy");
        topPanel.add(gearComponent.getComponent(), "ax right");
        topPanel.add(searchComponent.getTextComponent(), "newline, growx, wmax pref+100pt, spanx 3");
        // The selector gets the toolbar's resize events.
        topPanel.addComponentListener(contextSelector);
        View.changeFontStatic(topPanel, LAFSettings.getDefaultFont());
        setLayout(new BorderLayout(0, 0));
        add(topPanel, BorderLayout.NORTH);
        add(fScrollPane, BorderLayout.CENTER);
        setName(TAB_NAME);
        // The selection listener is attached only after the table and models exist.
        selectionModel.addListSelectionListener(this);
        // Default alignment for each field: ROW_ID left, the two time fields centred, all others
        // right. selectedFields still holds every value at this point, so every field gets a hint.
        for (SuperField superField : selectedFields) {
            FieldFormattingHints fieldFormatHints = new FieldFormattingHints();
            switch (superField) {
                case ROW_ID:
                    fieldFormatHints.setAligmentHint(AlignmentHint.LEFT);
                    break;
                case LAST_MSG_TIME:
                case LAST_ORDER_TIME:
                    fieldFormatHints.setAligmentHint(AlignmentHint.CENTER);
                    break;
                default:
                    fieldFormatHints.setAligmentHint(AlignmentHint.RIGHT);
                    break;
            }
            formatHints.put(superField, fieldFormatHints);
        }

        // New table columns have no custom header renderer until this runs.
        installCellRenderersAndEditors();
        // Sends the initial account field to the actor and installs the comparator chooser; tcc is
        // null until this call, so it must come after tableModel is built.
        setAccountField(accountField);
        colMouseListener = new SuperColumnMouseListener(this);
        fTable.getTableHeader().addMouseListener(colMouseListener);
        rowMouseListener = new SuperRowMouseListener();
        fTable.addMouseListener(rowMouseListener);
        fTable.addKeyListener(this);
        // One-shot and coalescing: the timer fires once, SELECT_TIMER_DELAY ms after the last
        // start or restart.
        selectTimer.setRepeats(false);
        selectTimer.setCoalesce(true);
        selectTimer.setActionCommand(SELECT_TIMER_CMD);
    }

    /**
     * Tears down in order. The bus is unregistered first so no dock events arrive midway. The
     * actor is told to clear before it gets the PoisonPill, the comparator chooser is disposed
     * before the lists it sorts, and eventList is emptied before the GlazedLists objects are
     * disposed.
     */
    private void dispose() {
        TMViews.TMVIEW_EVENT_BUS.unregister(this);
        clearContextTableQuery();
        clearContextSelector();
        contextTable = Optional.empty();
        gearComponent.dispose();
        contextSelector.dispose();
        searchComponent.dispose();
        fTable.removeKeyListener(this);
        fTable.getTableHeader().removeMouseListener(colMouseListener);
        fTable.removeMouseListener(rowMouseListener);
        fTable.clearSelection();
        fTable.setUI(null);
        fScrollPane.removeAll();
        dataProviderRef.tell(PoisonPill.getInstance(), null);
        tcc.dispose();
        eventList.clear();
        sortedList.dispose();
        eventList.dispose();
        selectionModel.dispose();
        tableModel.dispose();
        contextTupleQueryListeners.clear();
        contextTableQueryListeners.clear();
        selectedFields.clear();
        topPanel.removeAll();
        fTable.removeAll();
        fScrollPane.removeAll();
        removeAll();

        // Reset the global focus cycle root to the applet
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(AllApplet.getAllApplet());

        // Logs each property-change listener still on the global focus manager and removes some of
        // them.
        StringOut.println("Supervisor Manager has closed.  The following items remain in Java's Global " + "KeyboardFocusManager: ");
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        List<PropertyChangeListener> propertyChangeListeners = Lists.newArrayList(kfm.getPropertyChangeListeners());
        for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
            StringOut.println("\t---> " + propertyChangeListener.getClass().getCanonicalName());
            // LookAndFeel listeners are removed directly. Proxies that TMInfoNodeFocusManager owns
            // are removed through it and other proxies directly; any other listener type is only
            // logged.
            if (propertyChangeListener instanceof LookAndFeel) {
                kfm.removePropertyChangeListener(propertyChangeListener);
            } else if (propertyChangeListener instanceof PropertyChangeListenerProxy) {
                TMInfoNodeFocusManager focusManager = TMInfoNodeFocusManager.getInstance();
                if (focusManager.isFocusOwnerListener((PropertyChangeListenerProxy) propertyChangeListener)) {
                    focusManager.setPropertyChangeListener((PropertyChangeListenerProxy) propertyChangeListener);
                    focusManager.removeListener(kfm, (PropertyChangeListenerProxy) propertyChangeListener);
                } else {
                    kfm.removePropertyChangeListener(propertyChangeListener);
                }
            }
        }
        propertyChangeListeners.clear();
    }

    /**
     * Handles dock events only when they come from this panel's own parent view.
     */
    @Subscribe
    public void handleDockPanels(DockPanels dockPanels) {
        if (!Objects.equals(TMViews.getParentView(this), dockPanels.getSourceView())) {
            return;
        }
        // Collects the dynamic basket types of the docked panels, leaving out PORTFOLIO.
        final Set<BasketType> enabledBasketTypes = dockPanels.stream()
              .map(p -> p.getBasketType())
              .filter(BasketType::isDynamicType)
              .filter(b -> b != BasketType.PORTFOLIO)
              .collect(Collectors.toSet());
        // Ticks each menu item whose type was collected and clears the rest; if only ORDERS was
        // collected, ORDERS is ticked and TARGETS and MLS_CHILD are cleared.
        basketMenuItems.entrySet()
              .forEach(e -> e.getValue()
                    .setSelected(enabledBasketTypes.contains(e.getKey())));
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public String getTabName() {
        return TAB_NAME;
    }

    /**
     * Read from the current account context, which stays empty until updateAccounts stores one.
     */
    public Iterable<Integer> getAccountNumbers() {
        InvokeSwing.checkAccessThread();
        return accountContext.getAccountKeys();
    }

    public Iterable<Integer> getCompanyNumbers() {
        InvokeSwing.checkAccessThread();
        return accountContext.getCompanyNumbers();
    }

    /**
     * Re-sends the current context table query. The selection listener is detached while the rows
     * are cleared, so the clearing does not reach valueChanged and reset the tuple listeners.
     */
    public void refresh() {
        InvokeSwing.checkAccessThread();
        selectionModel.removeListSelectionListener(this);
        clearContextTableQuery();
        sendContextTableQuery();
        selectionModel.addListSelectionListener(this);
    }

    /**
     * accountField controls how ROW_ID is displayed and which comparator sorts it. The chooser is
     * reinstalled after the old one is disposed so the header picks up the new comparator and only
     * one chooser stays on the table.
     */
    public void setAccountField(AccountField accountField) {
        InvokeSwing.checkAccessThread();
        this.accountField = accountField;
        dataProviderRef.tell(accountField, ActorRef.noSender());
        if (tcc != null) {
            tcc.dispose();
        }
        tcc = TableComparatorChooser.install(fTable, tableModel, AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // A timer fire sends the pending selection as is, without clearing first.
        if (SELECT_TIMER_CMD.equals(cmd)) {
            setContextTupleQuery();
            return;
        }
        // Handles all the Context Selector's Action Command events.
        contextTable = Optional.ofNullable(ContextTable.fromCommand(cmd));

        if (!contextTable.isPresent()) {
            return;
        }

        // The old rows are dropped and the actor told to clear before the new table is requested,
        // so rows from two tables never mix in eventList.
        clearContextTableQuery();
        sendContextTableQuery();

        for (ContextTableQueryListener ccl : contextTableQueryListeners) {
            ccl.contextTableChanged(contextTable.get());
        }
        // TODO: Change this so that selectedRowKey will remain highlighted even after a new Context
        // Table is set.
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Sends a request when a user clicks on a row in the table.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // TODO: Target keys will map to whichever tree node/row was clicked the last, making
        // tunneling unintuituve as typed text will continue to get sent to the non-visible basket
        // despite having no components selected or highlighted for reference.
        selectedRowKey = getSelectedRowKey();
        if (selectedRowKey.isPresent()) {
            if (isSelectionTimeNow()) {
                // Clearing first resets contextTupleId, so setContextTupleQuery sends even when
                // the same row id was sent before.
                clearContextTupleQuery();
                setContextTupleQuery();
            }
        } else {
            clearContextTupleQuery();
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (fTable == null) {
            return;
        }
        fTable.setFont(font);
        fTable.getTableHeader().setFont(font);
        // TODO: Move this for use by all TMViews so that the available fonts can be changed by a
        // context menu.
        // Hypothetically, this is where the ability to change the font of the TMViews should go.
        FontMetrics metrics = fTable.getFontMetrics(font);
        fTable.setRowHeight(metrics.getHeight());
    }

    public void addTargetChangedListener(ContextTupleQueryListener targetChangedListener) {
        InvokeSwing.checkAccessThread();
        contextTupleQueryListeners.add(targetChangedListener);
    }

    public void addContextChangedListener(ContextTableQueryListener contextChangedListener) {
        InvokeSwing.checkAccessThread();
        contextTableQueryListeners.add(contextChangedListener);
    }

    /**
     * Reads the selector, not the contextTable field; the two can differ, for example before
     * actionPerformed has handled a selector change.
     */
    public Optional<ContextTable> getSelectedContext() {
        InvokeSwing.checkAccessThread();
        return contextSelector.getSelectedContextField();
    }

    /**
     * The table has no row sorter, so the selected view row is directly an index into sortedList.
     * Returns the raw ROW_ID value as a string, not the account display text that the table format
     * may show.
     */
    public Optional<String> getSelectedRowKey() {
        InvokeSwing.checkAccessThread();
        int rowIndex = fTable.getSelectedRow();
        if (rowIndex < 0) {
            return Optional.empty();
        }
        if (rowIndex >= sortedList.size()) {
            // Prevents accessing a row that doesn't exist. This looks wrong, but happens sometimes
            // when clearing the table.
            return Optional.empty();
        }
        final SuperData superData = sortedList.get(rowIndex);
        String targetValue = superData.getColumnValue(SuperField.ROW_ID).toString();
        return Optional.ofNullable(targetValue);
    }

    /**
     * Returns false when the key is empty or when a row with that ROW_ID is found and selected.
     * Returns true only when the key is not in the list, which queryComplete takes as a sign to
     * clear the tuple listeners. For example, key "A1" at sorted index 3 selects row 3 and returns
     * false.
     */
    public boolean setSelectedRowKey(Optional<String> rowKeyOptional) {
        InvokeSwing.checkAccessThread();
        if (!rowKeyOptional.isPresent()) {
            return false;
        }
        String rowKey = rowKeyOptional.get();

        for (int i = 0; i < sortedList.size(); i++) {
            SuperData superData = sortedList.get(i);
            if (superData.getColumnValue(SuperField.ROW_ID).equals(rowKey)) {
                fTable.setRowSelectionInterval(i, i);
                return false;
            }
        }
        return true;
    }

    /**
     * The first selection always passes. Later selections pass only when at least
     * SELECT_TIMER_DELAY ms have passed since the previous one and no arrow key is held; otherwise
     * the timer is started or restarted and false is returned. Example: clicks at 0 and 400 ms
     * give a delta of 400, so the timer restarts and fires near 1400 ms unless another selection
     * comes first; a click at 2000 ms after one at 400 ms gives a delta of 1600 and is sent at
     * once.
     */
    private boolean isSelectionTimeNow() {
        if (lastSelectionTime < 0) {
            lastSelectionTime = System.currentTimeMillis();
            return true;
        }
        long currentSelectionTime = System.currentTimeMillis();
        long delta = currentSelectionTime - lastSelectionTime;
        lastSelectionTime = currentSelectionTime;
        if (delta >= SELECT_TIMER_DELAY && !isArrowKeyPressed) {
            return true;
        }

        if (selectTimer.isRunning()) {
            selectTimer.restart();
        } else {
            selectTimer.start();
        }
        return false;
    }

    /**
     * Needs both a context table in the selector and a selected row; if either is missing it only
     * resets contextTupleId. The same row id is not sent twice in a row, and each tuple listener
     * gets the table and the row id.
     */
    private void setContextTupleQuery() {
        final Optional<ContextTable> contextFieldOptional = contextSelector.getSelectedContextField();
        if (!contextFieldOptional.isPresent()) {
            contextTupleId = "";
            return;
        }
        EventList<SuperData> selected = selectionModel.getSelected();
        if (selected.isEmpty()) {
            contextTupleId = "";
            return;
        }
        SuperData row = selected.get(0);
        String rowId = row.getColumnValue(SuperField.ROW_ID).toString();
        if (contextTupleId.equals(rowId)) {
            return;
        }

        contextTupleId = rowId;

        final ContextTable cf = contextFieldOptional.get();
        for (ContextTupleQueryListener tcl : contextTupleQueryListeners) {
            tcl.contextTupleChanged(cf, rowId);
        }
    }

    /**
     * Stopping the timer keeps a pending send from firing after the clear, and the reset id lets
     * the same row be sent again next time.
     */
    private void clearContextTupleQuery() {
        selectTimer.stop();
        contextTupleId = "";
        for (ContextTupleQueryListener listener : contextTupleQueryListeners) {
            listener.contextTupleClear();
        }
    }

    private void clearContextSelector() {
        contextSelector.clear();
    }

    /**
     * Replaces the context used by the ROW_ID display and the account getters, then hands the new
     * accounts to each tuple listener.
     */
    private void updateAccounts(AccountContext accountContext) {
        this.accountContext = accountContext;
        for (ContextTupleQueryListener tcl : contextTupleQueryListeners) {
            tcl.accountsChanged(accountContext.getAccounts());
        }
    }

    /**
     * Empties the local rows and tells the actor to drop its table state.
     */
    private void clearContextTableQuery() {
        eventList.clear();
        dataProviderRef.tell("act.super.context.table.clear", null);
    }

    /**
     * Sends nothing unless a context is enabled (non-empty contextId) and a table is chosen; after
     * disableContext, contextId is "" and no query goes out.
     */
    private void sendContextTableQuery() {
        if (contextId.isEmpty()) {
            return;
        }
        if (!contextTable.isPresent()) {
            return;
        }

        dataProviderRef.tell(contextTable.get(), null);
    }

    private void disableContext(String contextId) {
        // Warns only when the incoming id is valid and differs from the current one; the teardown
        // below runs either way.
        if (isValidContextId(contextId) && !this.contextId.equals(contextId)) {
            StringOut.println(getClass().getSimpleName() + " WARNING: Context IDs do not match.  Expected: "
                    + this.contextId + ", Received: " + contextId);
        }
        clearContextTupleQuery();
        clearContextSelector();
        this.contextId = "";
        contextSelector.setContextId(this.contextId);
        eventList.clear();
    }

    /**
     * An invalid id leaves the current contextId unchanged. Enabling does not send a query by
     * itself.
     */
    private void enableContext(String contextId) {
        if (isValidContextId(contextId)) {
            this.contextId = contextId;
            contextSelector.setContextId(this.contextId);
        } else {
            StringOut.println(getClass().getSimpleName() + " WARNING: Received invalid Context ID: " + contextId);
        }
    }

    /**
     * Null or whitespace-only ids are invalid; for example "  " trims to empty and returns false.
     */
    private boolean isValidContextId(String contextId) {
        // TODO: Add regular expression for testing on context id string.
        if (contextId == null) {
            return false;
        }
        if (contextId.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Every SuperField in declaration order, as an immutable list.
     */
    @Override
    public List<TMFieldHeader> getDefaultTMFields() {
        return Arrays.stream(SuperField.values())
                .map(SUPER_TO_HEADER)
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    @Override
    public List<TMFieldHeader> getSelectedTMFields() {
        return selectedFields.stream()
                .map(SUPER_TO_HEADER)
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    /**
     * Ids with no matching SuperField map to null and are dropped.
     */
    @Override
    public void setSelectedFields(List<TMField> selectedFields) {
        setSelectedSuperFields(selectedFields.stream()
                .map(f -> SuperField.getField(f.getId().intValue()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    /**
     * Does nothing when the new fields match the current ones element by element in order.
     * Otherwise it replaces the list, drops every table column and resets the table format so the
     * model reads the new selectedFields. Header renderers are reinstalled on the new columns.
     */
    private void setSelectedSuperFields(Iterable<SuperField> selectedFields) {
        if (Iterables.elementsEqual(this.selectedFields, selectedFields)) {
            return;
        }

        this.selectedFields.clear();
        Iterables.addAll(this.selectedFields, selectedFields);

        removeAllColumns();
        tableModel.setTableFormat(tableFormat);
        installCellRenderersAndEditors();
    }

    /**
     * Walks the view columns and maps each one's model index through selectedFields, giving fields
     * in on-screen order. Example: selectedFields [A, B, C] with C dragged to the front gives
     * model indices [2, 0, 1] and returns [C, A, B]. Indices outside selectedFields are skipped.
     */
    public List<SuperField> getSelectedFields() {
        InvokeSwing.checkAccessThread();
        List<TableColumn> columns = Collections.list(fTable.getColumnModel().getColumns());
        ImmutableList.Builder<SuperField> fieldsBuilder = ImmutableList.builder();
        for (int index = 0; index < columns.size() && index < selectedFields.size(); index++) {
            TableColumn column = columns.get(index);
            int modelIndex = column.getModelIndex();
            if (modelIndex < selectedFields.size()) {
                fieldsBuilder.add(selectedFields.get(modelIndex));
            }
        }
        return fieldsBuilder.build();
    }

    /**
     * columnIndex is a view index. The field is removed by its model index from a copy, which is
     * then applied through setSelectedSuperFields.
     */
    public void removeColumn(int columnIndex) {
        InvokeSwing.checkAccessThread();
        TableColumn removeColumn = fTable.getColumnModel().getColumn(columnIndex);
        if (removeColumn == null) {
            return;
        }

        List<SuperField> selectedFieldsCopy = Lists.newArrayList(selectedFields);
        int modelIndex = removeColumn.getModelIndex();
        if (modelIndex < selectedFields.size()) {
            selectedFieldsCopy.remove(modelIndex);
            setSelectedSuperFields(selectedFieldsCopy);
        }
    }

    private void removeAllColumns() {
        // Collections.list copies the enumeration first, so removing columns does not disturb the
        // loop.
        for (TableColumn column : Collections.list(fTable.getColumnModel().getColumns())) {
            fTable.removeColumn(column);
        }
    }

    private void installCellRenderersAndEditors() {
        // One header renderer instance is shared by all columns.
        TableCellRenderer headerRenderer = TMTableUtil.createHeaderCellRenderer();

        Enumeration<TableColumn> enumeration = fTable.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn column = enumeration.nextElement();
            column.setHeaderRenderer(headerRenderer);
        }
    }

    @Override
    public TMView getViewType() {
        return BasketType.SUPERVISOR.getDetails();
    }


    @Override
    public BasketType getBasketType() {
        return BasketType.SUPERVISOR;
    }

    @Override
    public BasketKey getBasketKey() {
        return BasketKey.of(BasketType.SUPERVISOR);
    }

    @Override
    public void discard() {
        // Runs dispose on the Swing thread through InvokeSwing.now.
        InvokeSwing.now(() -> dispose());
    }

    @Override
    public String getViewName() {
        return getTabName();
    }

    /**
     * Saves fields and widths in on-screen order, since getSelectedFields and getColumn both use
     * view indices.
     */
    @Override
    public void saveLayout(String layoutName, SettingsData settingsData) {
        InvokeSwing.checkAccessThread();
        TableColumnModel tableColumnModel = fTable.getColumnModel();
        List<SuperField> selectedFields = getSelectedFields();

        ColumnTMLayout columnLayout = new ColumnTMLayout(layoutName, settingsData);
        columnLayout.setSize(selectedFields.size());
        for (int colIndex = 0; colIndex < selectedFields.size(); colIndex++) {
            SuperField fieldHeader = selectedFields.get(colIndex);
            String fieldId = fieldHeader.getLayoutId();
            columnLayout.setFieldId(colIndex, fieldId);

            // Save the column width for the field identified by fieldId
            TableColumn column = tableColumnModel.getColumn(colIndex);
            int columnWidth = column.getWidth();
            columnLayout.setWidth(colIndex, columnWidth);
        }

        // Save the sorted columns
        List<Integer> columnList = FluentIterable.from(tcc.getSortingColumns()).filter(Predicates.notNull()).toList();
        columnLayout.setSortedSize(columnList.size());
        for (int index = 0; index < columnList.size(); index++) {
            int modelIndex = columnList.get(index);
            int viewIndex = fTable.convertColumnIndexToView(modelIndex);
            columnLayout.setSortedIndex(index, viewIndex);
            boolean isReversed = tcc.isColumnReverse(modelIndex);
            columnLayout.setIsReversed(viewIndex, isReversed);
        }
        // The selected context table is stored under its own key so loadLayout can restore it.
        Optional<ContextTable> selectedContextOptional = getSelectedContext();
        if (selectedContextOptional.isPresent()) {
            settingsData.put(TMLayout.lid(layoutName, SELECTED_CONTEXT_TABLE_LID), selectedContextOptional.get()
                    .getCommandId());
        }
    }

    /**
     * Restores columns, then widths, then sorting, then the context table, in the same view order
     * saveLayout used. Unknown field ids are logged and skipped. An empty result leaves the
     * current columns, and the width loop then does nothing.
     */
    @Override
    public void loadLayout(String layoutName, SettingsData settingsData) {
        InvokeSwing.checkAccessThread();
        ColumnTMLayout columnLayout = new ColumnTMLayout(layoutName, settingsData);
        // The first step is to set the columns
        ImmutableList.Builder<SuperField> builder = ImmutableList.builder();
        int numColumns = columnLayout.getSize();
        for (int index = 0; index < numColumns; index++) {
            String fieldId = columnLayout.getFieldId(index);
            SuperField superField = SuperField.getField(fieldId);
            if (superField == null) {
                StringOut.println("Warning: Layout \"" + layoutName + "\" + " + "contains null SuperField reference " + "for column \""
                        + fieldId + "\" " + "at column index" + "\"" + index + "\"");
            } else {
                builder.add(superField);
            }
        }

        List<SuperField> selectedFields = builder.build();
        if (!selectedFields.isEmpty()) {
            setSelectedSuperFields(selectedFields);
        }

        // The next step is to set the column widths
        TableColumnModel tableColumnModel = fTable.getColumnModel();
        for (int index = 0; index < selectedFields.size(); index++) {
            TableColumn column = tableColumnModel.getColumn(index);
            if (column != null) {
                int width = columnLayout.getWidth(index);
                column.setPreferredWidth(width);
            }
        }

        // The last step is to sort the columns
        loadLayoutSortedColumns(columnLayout);
        // A missing key reads as "" and leaves the selector as it is.
        String selectedContextTableId = settingsData.get(TMLayout.lid(layoutName, SELECTED_CONTEXT_TABLE_LID), "");
        if (!selectedContextTableId.isEmpty()) {
            contextSelector.setLayoutTableId(selectedContextTableId);
        }
    }

    /**
     * A saved sort size of zero or less keeps the current sort. Otherwise the chooser is cleared
     * and each saved view index is appended with its reverse flag, in the saved order, so the
     * first saved column sorts first.
     */
    private void loadLayoutSortedColumns(ColumnTMLayout columnLayout) {

        int sortedSize = columnLayout.getSortedSize();
        if (sortedSize <= 0) {
            return;
        }

        tcc.clearComparator();
        for (int index = 0; index < sortedSize; index++) {
            int viewIndex = columnLayout.getSortedIndex(index);
            boolean isReversed = columnLayout.getIsReversed(viewIndex);
            tcc.appendComparator(viewIndex, 0, isReversed);
        }
    }

    @Override
    public boolean isSummary() {
        return false;
    }

    @Override
    public void collectLayerUIs(List<LayerUI<JComponent>> layerUIs) {

    }

    /**
     * Returns the same actor that receives this panel's queries.
     */
    public ActorRef getTreeTableRowSpeakerRef() {
        return dataProviderRef;
    }

    /**
     * column is a view index resolved through getSelectedFields; the hint is stored by field. The
     * loop fires an update for each row in that column, and a full data-changed event follows.
     */
    @Override
    public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
        SuperField superField = getSelectedFields().get(column);
        if (superField == null) {
            return;
        }
        formatHints.put(superField, formattingHints);

        // Refresh the entire table when the formatting hints change. This is a bit of a resource hog.
        for (int i = 0; i < fTable.getRowCount(); i++) {
            tableModel.fireTableCellUpdated(i, column);
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Returns null for a column outside 0 to columnCount − 1.
     */
    @Override
    public FieldFormattingHints getFormattingHints(int column) {

        if (column < 0) {
            return null;
        }
        if (column >= fTable.getColumnCount()) {
            return null;
        }

        FieldFormattingHints formattingHint = null;
        SuperField superField = getSelectedFields().get(column);
        if (superField != null) {
            formattingHint = formatHints.get(superField);
        }
        return formattingHint;
    }

    /**
     * The selected view column, or −1 when none is selected.
     */
    @Override
    public int getFormattingColumn() {
        return fTable.getSelectedColumn();
    }

    public JTable getTableComponent() {
        return fTable;
    }

    @Override
    public void updateAccountsEvent(AccountContext accountContext) {
        InvokeSwing.now(() -> {
            if (contextTable.isPresent()) {
                clearContextTupleQuery(); // Calls for no rows to be set for any sent
                                          // target/symbol events.
                clearContextTableQuery(); // Clears the current table.
                clearContextSelector(); // Resets the ContextSelector.
                contextTable = Optional.empty(); // Removes the previously selected item.
            }
            updateAccounts(accountContext);
        });
    }

    @Override
    public void queryStart() {
        // The selector stays disabled until queryComplete enables it again.
        InvokeSwing.now(() -> {
            contextSelector.setEnabled(false); // Disables the context selector until the query is
                                               // completed.
        });
    }

    /**
     * Replaces all rows with the query result while the selection listener is detached, so the
     * reload does not reach valueChanged. It then reselects the previously selected key and clears
     * the tuple listeners if that key is gone.
     */
    @Override
    public void queryComplete(final Iterable<SuperData> superData) {
        InvokeSwing.now(() -> {
            selectionModel.removeListSelectionListener(this);
            eventList.clear(); // TODO: Remove this and make the table updates more efficient.
            eventList.addAll(ImmutableList.copyOf(superData));
            contextSelector.setEnabled(true);
            boolean isClearTargetQuery = setSelectedRowKey(selectedRowKey);
            if (isClearTargetQuery) {
                clearContextTupleQuery(); // Clears the current row selection.
            }
            selectionModel.addListSelectionListener(this);
        });
    }

    /**
     * Both branches run on the Swing thread and change the selector and the table together.
     */
    @Override
    public void setContext(String contextId, boolean isEnabled) {
        InvokeSwing.now(() -> {
            // This affects both the ContextSelector & the Table
            if (isEnabled) {
                enableContext(contextId);
            } else {
                disableContext(contextId);
            }
        });
    }

    /**
     * An update removes oldData from eventList and adds newData, and sortedList places it by the
     * current sort; a null oldData makes it a plain insert.
     */
    @Override
    public void addOrUpdateData(final SuperData oldData, final SuperData newData) {
        InvokeSwing.now(() -> {
            if (oldData != null) {
                eventList.remove(oldData);
            }
            eventList.add(newData);
        });
    }

    @Override
    public void removeData(final SuperData oldData) {
        InvokeSwing.now(() -> eventList.remove(oldData));
    }

    /**
     * Builds a popup with one check-box item for each of the three basket types, each opening its
     * type. The button shows the popup just below itself and cannot take focus. Returns the
     * type-to-item map used by handleDockPanels.
     */
    private Map<BasketType, JMenuItem> createShowViewMenu(JButton menuButton) {
        menuButton.setName("button.new.view");
        menuButton.setHorizontalTextPosition(SwingConstants.LEADING);
        menuButton.setFocusPainted(false);
        menuButton.setFocusable(false);

        JPopupMenu showMenu = new JPopupMenu();

        ImmutableMap.Builder<BasketType, JMenuItem> builder = ImmutableMap.builder();
        builder.put(BasketType.TARGETS, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.TARGETS))));
        builder.put(BasketType.ORDERS, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.ORDERS))));
        builder.put(BasketType.MLS_CHILD,
              showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.MLS_CHILD))));

        menuButton.addActionListener(e -> showMenu.show(menuButton, 0, menuButton.getHeight()));
        View.changeFontStatic(showMenu, LAFSettings.getMenuFont());
        return builder.build();
    }

    /**
     * Column count, names and values come from selectedFields on each call, so replacing that list
     * changes the table's columns.
     */
    private class SuperTableFormat implements AdvancedTableFormat<SuperData> {

        @Override
        public int getColumnCount() {
            return selectedFields.size();
        }

        public String getColumnName(int column) {
            return selectedFields.get(column).getName();
        }

        /**
         * Values are raw except ROW_ID. When the selector has a table, ROW_ID is passed through
         * the account context to give the display value for the current accountField.
         */
        public Object getColumnValue(SuperData baseObject, int column) {
            SuperField field = selectedFields.get(column);
            Object baseValue = baseObject.getColumnValue(field);

            if (field != SuperField.ROW_ID) {
                return baseValue;
            }

            // Only update the display value when needed
            Optional<ContextTable> contextField = contextSelector.getSelectedContextField();
            if (!contextField.isPresent()) {
                return baseValue;
            }
            baseValue = accountContext.accountDisplayOrBaseValue(baseValue, accountField, contextField.get());

            return baseValue;
        }

        /**
         * Every column reports SuperData, which the renderer registered for Object.class also
         * covers.
         */
        public Class<?> getColumnClass(int column) {
            return SuperData.class;
        }

        /**
         * ROW_ID sorts in natural order when accountField is ANUMBER and case-insensitively
         * otherwise; all other columns sort in natural order.
         */
        public Comparator<?> getColumnComparator(int column) {
            switch (selectedFields.get(column)) {
                case ROW_ID:
                    switch (accountField) {
                        case ANUMBER:
                            return GlazedLists.comparableComparator();
                        default:
                            return GlazedLists.caseInsensitiveComparator();
                    }
                default:
                    return GlazedLists.comparableComparator();
            }
        }
    }

    /**
     * Receives row selections as (context table, row id) pairs, clears, and account changes.
     */
    public interface ContextTupleQueryListener {

        public void contextTupleChanged(ContextTable contextField, String rowId);

        public void contextTupleClear();

        public void accountsChanged(Iterable<Account> accounts);
    }

    /**
     * Told each time actionPerformed applies a new context table.
     */
    public interface ContextTableQueryListener {
        public void contextTableChanged(ContextTable contextField);
    }

    /**
     * Immutable holder of filter text; clear() and the no-argument constructor give an empty
     * filter.
     */
    public static class FuzzySearch {
        private final String filterText;

        public FuzzySearch(String filterText) {
            this.filterText = filterText;
        }

        public FuzzySearch() {
            filterText = "";
        }

        public String getFilterText() {
            return filterText;
        }

        public static FuzzySearch clear() {
            return new FuzzySearch();
        }
    }

    /**
     * Logs in using the arguments or the given defaults, then on the Swing thread installs Nimbus
     * and shows one panel in a 1024 by 768 frame that exits the program when closed.
     */
    public static void main(String[] args) {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            SuperComponent superTable = new SuperComponent();
            frame.add(superTable.getComponent(), BorderLayout.CENTER);
            frame.setSize(1024, 768);
            frame.setVisible(true);
        });
    }

    @Override
    public void keyTyped(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                isArrowKeyPressed = false;
                break;
        }
    }

    /**
     * While an arrow key is held, isSelectionTimeNow routes every selection through the timer, so
     * rapid key moves are sent once they stop.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                isArrowKeyPressed = true;
                break;
        }
    }

    /**
     * Releasing the arrow key allows immediate sends again.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                isArrowKeyPressed = false;
                break;
        }
    }
}
