/*
 * Shows the child orders of multi-leg spread parent orders in a Swing table, one row per child,
 * filtered by spread, leg role, order status and an order-id filter linked from other windows. The
 * inner table model keeps the latest parent messages keyed by field 17 and the latest child
 * messages keyed by field 65236. It starts a pending-order reader actor for every account and
 * receives parent orders through its add, update and delete parent callbacks, while child orders
 * arrive through updateChildOrder. Single child updates add, replace or delete one row at once.
 * Parent and filter changes schedule a delayed rebuild that compares the filtered child map with
 * the current rows. Each row subscribes to market data for its leg so it can show the market price
 * and scale the order price, and Swing timers keep elapsed times and color fading current until
 * cleanup stops them.
 */
package com.rentazo.fa.view.oe.mls;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.common.ui.xtable.ButtonRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.common.ui.xtable.XTableRowMessage;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.fx.ui.AnimationLayerUI;
import com.rentazo.fa.view.oe.fx.ui.DefaultXTableRowSorter;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Top-level view that builds the filter bar and the table. It routes spread selections and
 * cycle-window events into the filter panel, and passes child order updates and service status
 * from the subscriber to the model and the filter panel. The constructor runs init at once, so
 * every field init reads must already be set. actionPerformed handles linked property buttons.
 */
public class MLSChildOrderView extends View implements AlgoChildOrderListener, ActionListener
{
    /**
     * The leg filter choices. The filter panel compares them with equals, so these exact strings
     * are also what saveLayout writes and what loadLayout expects back.
     */
    public static final String HEDGE_ONLY = "Balance Only";
    public static final String LEAD_ONLY = "Lead Only";
    public static final String ALL_LEGS = "All Legs";

    /**
     * Child order status codes as carried in message field 53425. value() gives the numeric code,
     * and toString gives the display name used by the status column, the filter dialog checkboxes
     * and the banner.
     */
    public static enum ACO_STATUS
    {
        NEW("New", 0),
        PARTIALLY_FILLED("Partial Fill", 1),
        FILLED("Filled", 2),
        DONE_FOR_DAY("Done For Day", 3),
        CANCELED("Canceled", 4),
        REPLACED("Replaced", 5),
        PENDING_CANCEL("Pending Cancel", 6),
        STOPPED("Stopped", 7),
        REJECTED("Rejected", 8),
        SUSPENDED("Suspended", 9),
        PENDING_NEW("Pending New", 10),
        CALCULATED("Calculated", 11),
        EXPIRED("Expired", 12),
        ACCEPTED_FOR_BIDDING("Accepted for Bidding", 13),
        PENDING_REPLACE("Pending Replace", 14),
        ;

        private String name;
        private long id;

        ACO_STATUS(String name, int id)
        {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Returns the code boxed as a Long so it can serve directly as an IN_STATUS key. Lookups
         * elsewhere pass a long or a Long from getLongValue, and both box to an equal key.
         */
        public Long value()
        {
            return id;
        }
    }

    /**
     * Reverse lookup from numeric status code to enum, covering codes 0 through 14.
     * updateChildOrder treats a child as live when its code is a key here. Any other code gets
     * null from get; for example, 15 maps to no status.
     */
    public static final ImmutableMap<Long, ACO_STATUS> IN_STATUS = new ImmutableMap.Builder<Long, ACO_STATUS>()
        .put(ACO_STATUS.NEW.value(), ACO_STATUS.NEW)
        .put(ACO_STATUS.PARTIALLY_FILLED.value(), ACO_STATUS.PARTIALLY_FILLED)
        .put(ACO_STATUS.FILLED.value(), ACO_STATUS.FILLED)
        .put(ACO_STATUS.DONE_FOR_DAY.value(), ACO_STATUS.DONE_FOR_DAY)
        .put(ACO_STATUS.CANCELED.value(), ACO_STATUS.CANCELED)
        .put(ACO_STATUS.REPLACED.value(), ACO_STATUS.REPLACED)
        .put(ACO_STATUS.PENDING_CANCEL.value(), ACO_STATUS.PENDING_CANCEL)
        .put(ACO_STATUS.STOPPED.value(), ACO_STATUS.STOPPED)
        .put(ACO_STATUS.REJECTED.value(), ACO_STATUS.REJECTED)
        .put(ACO_STATUS.SUSPENDED.value(), ACO_STATUS.SUSPENDED)
        .put(ACO_STATUS.PENDING_NEW.value(), ACO_STATUS.PENDING_NEW)
        .put(ACO_STATUS.CALCULATED.value(), ACO_STATUS.CALCULATED)
        .put(ACO_STATUS.EXPIRED.value(), ACO_STATUS.EXPIRED)
        .put(ACO_STATUS.ACCEPTED_FOR_BIDDING.value(), ACO_STATUS.ACCEPTED_FOR_BIDDING)
        .put(ACO_STATUS.PENDING_REPLACE.value(), ACO_STATUS.PENDING_REPLACE).build();

    /**
     * Column names double as the case labels in getValueAt's switch and as the names checked with
     * isNamed. The html forms split the header over two lines.
     */
    public static final String COL_TIME = "Time";
    public static final String COL_ELAPSED_TIME = "<html>Elapsed<br />Time</html>";
    public static final String COL_MLS_SYMBOL = "<html>MLS<br />Symbol</html>";
    public static final String COL_LEAD_LEG = "<html>Lead/<br />Balance</html>";
    public static final String COL_LEG_SYMBOL = "<html>Leg<br />Symbol</html>";
    public static final String COL_SIDE = "Side";
    public static final String COL_PARENT_SIZE = "<html>Parent<br />LvsQty</html>";
    public static final String COL_SIZE = "<html>Child<br />OrigQty</html>";
    public static final String COL_CHILD_CUML_SIZE = "<html>Child<br />CompQty</html>";
    public static final String COL_ACO_PRICE = "Price";
    public static final String COL_MKT_PRICE = "<html>Mkt<br />Price</html>";
    public static final String COL_TICKS = "<html>Ticks<br />Away</html>";
    public static final String COL_REPLACE = "Change";
    public static final String COL_CANCEL = "Cancel";
    public static final String COL_PARENT_ID = "<html>Parent<br />ID</html>";
    public static final String COL_CHILD_ID = "<html>Child<br />ID</html>";
    public static final String COL_CHILD_STATUS = "<html>Child<br />Status</html>";
    public static final String COL_TEXT = "Info";
    public static final String COL_ROW_ID = "row id";

    /**
     * Markers matched case-insensitively inside field 53433. Role text containing workingClip is
     * shown as Lead and counts as a lead leg for the leg filter. Text containing hedge is shown as
     * Balance.
     */
    public static final String WC_STR = "workingClip";
    public static final String IH_STR = "hedge";
    public static final String LEAD_STR = "Lead";
    public static final String BALANCE_STR = "Balance";

    /**
     * Suffixes appended to the layout name to form the keys that saveLayout writes and loadLayout
     * reads. For example, a layout named mls1 stores its leg filter under mls1.legFilter.
     */
    private static final String SPREAD_FILTER_LID = ".spreadFilter"; //$NON-NLS-1$
    private static final String LEG_FILTER_LID = ".legFilter"; //$NON-NLS-1$
    private static final String TABLE_LID = ".table"; //$NON-NLS-1$
    private static final String STATUS_FILTER_LID = ".statusFilter";
    private static final String BUY = "Buy";
    private static final String SELL = "Sell";

    /**
     * The owning view, which may be null. When it is an MLSManagerView, its id decides which
     * spread events apply, and its presence hides the spread combo while an order filter is shown.
     * Its toolbar link number gates cycle-window events.
     */
    private final View mgrView;

    private MLSChildOrderTableModel<MLSChildOrderRow> model;
    protected XTable table;
    protected FilterPanel filterPanel;

    /**
     * Model column indexes that match positions in columns. Index 1 is elapsed time, and 11 and 12
     * are the Change and Cancel button columns whose renditors init replaces. MKT_PRICE_IDX is the
     * cell that a row's market update refreshes.
     */
    public static final int ELAPSED_TIME_IDX = 1;
    public static final int MKT_PRICE_IDX = 9;
    public static final int ACO_PRICE_IDX = 9;
    public static final int REPL_IDX = 11;
    public static final int CXL_IDX = 12;

    /**
     * Click handlers shared by the button renditors of every row. The replace handler finds its
     * row from the table selection, not from the event.
     */
    private final ReplaceButtonListener replListener = new ReplaceButtonListener();
    private final CancelButtonListener cxlListener = new CancelButtonListener();

    /**
     * Column order defines the model indexes. Where a number follows the name, it is the message
     * field the column reads, the value getOeFieldId returns; for example, the Price column reads
     * field 53430. Columns without a number are filled in by MLSChildOrderRow.getValueAt.
     */
    protected XTableColumn[] columns =
    {
        new XTableColumn(COL_TIME),
        new XTableColumn(COL_ELAPSED_TIME),
        new XTableColumn(COL_MLS_SYMBOL, 1348, new MLSSymbolRenditor(2, false)),
        new XTableColumn(COL_LEAD_LEG),
        new XTableColumn(COL_LEG_SYMBOL, 53426),
        new XTableColumn(COL_SIDE, 53429),
        new XTableColumn(COL_PARENT_SIZE, 22),
        new XTableColumn(COL_SIZE, 53427),
        new XTableColumn(COL_CHILD_CUML_SIZE, 53428),
        new XTableColumn(COL_MKT_PRICE),
        new XTableColumn(COL_ACO_PRICE, 53430),
        new XTableColumn(COL_REPLACE),
        new XTableColumn(COL_CANCEL),
        new XTableColumn(COL_PARENT_ID, 17),
        new XTableColumn(COL_CHILD_ID, 53437),
        new XTableColumn(COL_CHILD_STATUS),
        new XTableColumn(COL_TEXT, 53440),
    };
    /**
     * Initial pixel widths handed to XTable, in column order.
     */
    static final int[] defaultColumnWidth =
    {
        65, 65, 90, 40, 90, 50, 50, 50, 75, 40, 40, 40, 40, 40, 50,
    };

    /* timer used to de-color rows or cells depending upon
     * whether the color fade option is turned on or off. */
    protected Timer tickRepaintTimer;
    protected Timer elapsedTimer;

    /**
     * Built with this view as its listener in addListeners. The model subscribes it in
     * requestLegOrders, and cleanup disposes it.
     */
    AlgoChildOrderSubscriber acoSubscriber;
    /**
     * Registered under the CycleWindow event name by addListeners. It applies order-id filters
     * sent from other windows.
     */
    EREventListener cycledOrderListener;

    // child and parent orders are kept in the model; when the refresh timer goes off, the display is updated
    private Timer refreshTimer;

    /**
     * Login, listener wiring and component creation all happen here, before the view is shown.
     */
    public MLSChildOrderView(final View mgrView)
    {
        this.mgrView = mgrView;
        init();
    }

    public void init()
    {
        // Blocks for up to 15000 ms waiting for the order-entry login. A failure is only logged,
        // so the view is still built, and the model's authentication listener restarts the query
        // once the connection comes up.
        try
        {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        }
        catch (final Exception e)
        {
            Log.err(this, "Error connecting to OE", e);
        }

        // The Replace and Cancel columns get image buttons only when their icons resolve.
        // Otherwise those columns keep the renditor XTableColumn gave them.
        final ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

        URL url = resourceHandler.getResource("BLUE_C");
        if (url != null)
        {
            columns[REPL_IDX].setRenditor(new ButtonRenditor(replListener, new ImageIcon(url), true));
        }

        url = resourceHandler.getResource("RED_X");
        if (url != null)
        {
            columns[CXL_IDX].setRenditor(new ButtonRenditor(cxlListener, new ImageIcon(url), true));
        }

        // addListeners must run first. The model built in addComponents calls requestLegOrders,
        // which subscribes acoSubscriber, and that field is set only by addListeners.
        addListeners();
        addComponents();

        // Follows spread selection in the manager view. Only SELECT events whose owner id equals
        // this manager's id change the selected spread, and that change then schedules a filter
        // rebuild. Add and remove events are ignored here.
        MultiLegSpreadMgr.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent e) // called when spread added, removed, selected
            {
                final SyntheticSymbolEvent sse = (SyntheticSymbolEvent) e.getSource();
                if (mgrView != null && mgrView instanceof MLSManagerView)
                // we are navigating or linking event
                {
                    if (sse.getOwnerId() == ((MLSManagerView) mgrView).getId())
                    {
                        if (sse.typeEquals(SyntheticSymbolEvent.Type.SELECT))
                        {
                            filterPanel.setSelectedSpread((MultiLegSpread) sse.getSyntheticSymbol());
                        }
                    }
                }
            }
        });

        // Repaints the table at the fade delay interval so colored cells can fade. A hidden table
        // is skipped.
        final int fadeDelay = (int) FieldColoringDefaults.getFadeDelay();
        tickRepaintTimer = new Timer(fadeDelay, (final ActionEvent listener) ->
        {
            if (table.isVisible())
            {
                table.repaint();
            }
        });

        /* ticker to fade the background colors as a prompt to visual users */
        tickRepaintTimer.start();

        /* insures the elapsed time is always counting */
        elapsedTimer = new Timer(1000, (final ActionEvent listener) ->
        {
            // Fires a cell update for each row's elapsed column once a second. getValueAt
            // recomputes the time from the clock on every repaint.
            for (int i = 0; i < model.getRowCount(); i++)
            {
                model.fireTableCellUpdated(i, ELAPSED_TIME_IDX);
            }
        });
        elapsedTimer.start();
        // Schedules the first rebuild of rows from the model's maps, 125 ms from now.
        model.refresh();
    }

    private void addComponents()
    {
        // Building the model also registers it for authentication changes and starts the pending
        // order query.
        model = new MLSChildOrderTableModel<>(this, columns);

        table = new XTable(model, defaultColumnWidth);
        // The table starts sorted by the elapsed-time column in ascending order, which puts the
        // most recent child orders at the top.
        table.setRowSorter(new DefaultXTableRowSorter(model, ELAPSED_TIME_IDX, SortOrder.ASCENDING));
        table.setName("table.mls.childorders"); //$NON-NLS-1$
        table.setRowHeightPadding(2);

        final MouseAdapter maUser = new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
            }
        };

        // The filter banner is switched on here. setBanneredText later hides it when every status
        // and All Legs are selected.
        final BanneredPanel banneredPanel = new BanneredPanel(table.getAnimatedScrollPaneLayer(), maUser, null);
        banneredPanel.setDisplayFilterBanner(true);
        filterPanel = new FilterPanel(banneredPanel);
        // The filter panel is shown through the layer that paints the close icon for the order
        // filter label. That is why the layer, not the panel, is added to the north.
        final FilterPanelLayerPane statusPane = new FilterPanelLayerPane(filterPanel);
        setLayout(new BorderLayout());

        add(statusPane.getLayer(), BorderLayout.NORTH);
        add(banneredPanel, BorderLayout.CENTER);
        table.useHorizontalScrollbar();
    }

    private void addListeners()
    {
        acoSubscriber = new AlgoChildOrderSubscriber(this);

        cycledOrderListener = new EREventListener(this)
        {
            @Override
            public void doEvent(final EventObject event)
            {
                // Other event types, and cycle events that carry no MLS string, are ignored.
                if (!(event instanceof CycleEventManager.CycleWindowEvent)) {return;}

                final CycleEventManager.CycleWindowEvent evt = (CycleEventManager.CycleWindowEvent) event;
                if (evt.mlsString() == null) {return;}

                final String data = evt.mlsString();
                if (mgrView != null && mgrView instanceof View)
                {
                    // Link number of this view's toolbar. A value of 0 means not linked, so every
                    // cycle event is ignored. A value of 1 accepts events from any window.
                    // Otherwise the numbers must match, unless the event itself comes from window
                    // 1. For example, a view linked as 3 applies events from windows 3 and 1 but
                    // not from window 2.
                    final int windowNumber = mgrView.getToolBar().getLinked();
                    // we are navigating or linking event to a blotter linked to all or MLS windows
                    Log.ui(this, "cycle event window number: %s, frame window number: %s", evt.windowNum(), windowNumber);

                    if (windowNumber != 0 && (windowNumber == 1 || windowNumber == evt.windowNum().intValue() || evt.windowNum().intValue() == 1))
                    {
                        Log.ui(this, "cycle event data: %s", data);
                        // The filter change is deferred through InvokeLater, with the MLS string
                        // as its object, and run passes that string to the filter panel.
                        new InvokeLater(data)
                        {
                            @Override
                            public void run()
                            {
                                filterPanel.setOrderFilter(getObject().toString());
                            }
                        }.invoke();
                    }
                }
            }
        };

        // Registered under the same event name that cleanup uses to remove it.
        EventRegistry.addListener("CycleWindow", cycledOrderListener);
    }

    @Override
    public void cleanup()
    {
        // The timers stop before the model is disposed and set to null. The elapsed timer reads
        // model on every tick and would otherwise fail after cleanup.
        if (tickRepaintTimer != null)
        {
            tickRepaintTimer.stop();
            tickRepaintTimer = null;
        }

        if (elapsedTimer != null)
        {
            elapsedTimer.stop();
            elapsedTimer = null;
        }
        if (acoSubscriber != null)
        {
            acoSubscriber.dispose();
            acoSubscriber = null;
        }
        if (cycledOrderListener != null)
        {
            EventRegistry.removeListener("CycleWindow", this);
            cycledOrderListener = null;
        }

        // Disposing the model unsubscribes the pending order actor and the authentication
        // listener. Afterwards the model field is null, and code that checks it, such as a row's
        // deferred market update, returns early.
        if (model != null)
        {
            model.dispose();
            model = null;
        }
    }

    @Override
    public void saveLayout(final String name, final SettingsData layout)
    {
        // The status filter is saved as comma-prefixed codes. For example, New and Filled give
        // ,0,2, in the set's iteration order. loadLayout splits this string and skips the empty
        // first piece.
        table.saveLayout(name + TABLE_LID, layout);
        layout.put(name + SPREAD_FILTER_LID, filterPanel.cboSpreadFilter.getSelectedItem().toString());
        layout.put(name + LEG_FILTER_LID, filterPanel.getSelectedLegFilter());
        // save off arrary of statuses to layout file
        final StringBuilder statusString = new StringBuilder();
        for (final ACO_STATUS status : filterPanel.statusFilter)
        {
            statusString.append(",");
            statusString.append(status.value());
        }
        layout.put(name + STATUS_FILTER_LID, statusString.toString());
    }

    @Override
    public void loadLayout(final String name, final SettingsData layout)
    {
        table.loadLayout(name + TABLE_LID, layout);

        // spread filter
        final String spreadFilter = layout.get(name + SPREAD_FILTER_LID);
        // A spread choice is restored only when one was stored. The combo holds display strings,
        // so the saved toString value selects the same entry.
        if (spreadFilter != null)
        {
            filterPanel.cboSpreadFilter.setSelectedItem(spreadFilter);
        }

        // leg filter
        final String legFilter = layout.get(name + LEG_FILTER_LID);
        if (legFilter != null)
        {
            filterPanel.setSelectedLegFilter(legFilter);
        }

        // status filter
        final String statusString = layout.get(name + STATUS_FILTER_LID);
        // parse out statuses
        filterPanel.statusFilter.clear();
        // Statuses were cleared first, so the layout replaces the selection instead of merging
        // into it. A missing or empty entry restores every status, and so does a layout saved with
        // no status selected.
        if (statusString != null && statusString.length() > 0)
        {
            final ArrayList<ACO_STATUS> savedStatuses = new ArrayList<>();
            final String[] statusValues = statusString.split(",");
            for (final String statusValue : statusValues)
            {
                if (statusValue != null && statusValue.trim().length() > 0)
                {
                    // Each non-blank piece is parsed as a long code and mapped through IN_STATUS.
                    // A non-numeric piece makes Long.valueOf throw NumberFormatException out of
                    // loadLayout.
                    final Long value = Long.valueOf(statusValue.trim());
                    if (value != null) savedStatuses.add(IN_STATUS.get(value));
                }
            }
            filterPanel.statusFilter.addAll(savedStatuses);
        }
        else
        {
            filterPanel.statusFilter.addAll(IN_STATUS.values());
        }

        // Only the banner text is updated here. loadLayout itself calls no refresh for the leg and
        // status filters.
        filterPanel.setBanneredText();
    }

    /**
     * Applies filters from a linked property button. A null leg filter, or a null or empty status
     * set, leaves that filter unchanged. It updates the banner but not the rows; actionPerformed
     * calls refresh afterwards.
     */
    public void setFilter(final String legFilter, final Set<ACO_STATUS> statusFilter)
    {
        if (legFilter != null)
        {
            filterPanel.setSelectedLegFilter(legFilter);
        }

        if (statusFilter != null && statusFilter.size() > 0)
        {
            filterPanel.statusFilter.clear();
            filterPanel.statusFilter.addAll(statusFilter);
        }
        filterPanel.setBanneredText();
    }

    public View getMgrView()
    {
        return mgrView;
    }

    public XTable getTable()
    {
        return table;
    }

    /**
     * One table row per child order message. The row keeps the order's start time and side, and
     * subscribes to market data for the leg symbol to show the current price and to learn the
     * scale and number format for the order price.
     */
    class MLSChildOrderRow extends XTableRowMessage implements NSymbolChangedListener
    {
        /**
         * time comes from field 53435 in milliseconds and drives both the Time and Elapsed Time
         * columns. priceFactor stays NaN until a market update supplies the price exponent, and
         * until then the Price column shows the base value.
         */
        long time;
        SymbolData sd;
        PriceAD price;
        Double priceFactor = Double.NaN;
        UniversalNumberFormat numberFormat;
        boolean isBuy = true;
        /**
         * Display name of the status last set by updateChildOrder. The Child Status column itself
         * reads field 53425 afresh each time.
         */
        public String childStatus = "";

        public MLSChildOrderRow(final OEMessage msg)
        {
            super(msg);

            // A null message gives a row with no time and no subscription, and isBuy left true.
            if (msg == null) {return;}
            time = msg.getLongValue(53435);
            // the subscription key is the child symbol string
            final String subscribeString = msg.getString(53426);
            // Without a child symbol the row is still built but never subscribes. sd and price
            // then stay null, so the market price cell keeps its base value and the Change button
            // returns early.
            if (subscribeString == null)
            {
                Log.err(this, "szOE_ACO_CHILD_SYMBOL required in message"); //$NON-NLS-1$
                return;
            }
            final SymbologyInfo symInfo = new SymbologyInfo(subscribeString);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, this);
            // Field 53429 equal to 1 marks a buy, matching the Side column's mapping of 1 to Buy.
            // Any other value counts as a sell.
            isBuy = msg.getLongValue(Integer.valueOf(53429)).longValue() == 1L;
            Log.mkt(this, "subscribed to: %s", subscribeString);
        }

        @Override
        public Object getRowId()
        {
            // The row id is the child key from field 65236, the same key the model uses in
            // childOrders and in getRowById.
            return model.getChildKeyFromChild(getMessage());
        }

        @Override
        public boolean isCellEditable(final XTableColumn col)
        {
            // Only the two button columns are editable, so only they can host a cell editor.
            return col.isNamed(COL_REPLACE) || col.isNamed(COL_CANCEL);
        }

        @Override
        public Object getValueAt(final XTableColumn col)
        {
            // The parent is looked up for every cell by the child's field 17. It is null for
            // orphan children, and the parent-based columns then fall back to the base value.
            final OrderMessage parentMsg = model.parentOrders.get(model.getParentKeyFromChild(getMessage()));
            // Base value from XTableRowMessage for this column. The cases below replace it, and
            // columns not listed keep it.
            Object v = super.getValueAt(col);
            switch (col.getName())
            {
                case COL_TIME:
                {
                    v = SimpleDateFormat.getTimeInstance().format(new Date(time));
                    break;
                }
                case COL_ELAPSED_TIME:
                {
                    // Elapsed seconds are split into zero-padded hours, minutes and seconds. For
                    // example, 3725 s gives 1 hour, (3725/60)%60 = 2 minutes and 5 seconds, shown
                    // as 01:02:05. Hours do not wrap at 24.
                    final long elapsed = (System.currentTimeMillis() - time) / 1000;
                    final long hours = elapsed / 3600;
                    final long minutes = (elapsed / 60) % 60;
                    final long seconds = elapsed % 60;
                    v = String.format("%02d:%02d:%02d", hours, minutes, seconds); //$NON-NLS-1$
                    break;
                }
                case COL_LEAD_LEG:
                {
                    // Role text from field 53433 is mapped to Lead or Balance by substring. Text
                    // that matches neither marker is shown unchanged.
                    v = getMessage().getString(53433);
                    if (v.toString().toLowerCase().contains(WC_STR.toLowerCase()))
                    {
                        v = LEAD_STR;
                    }
                    else if (v.toString().toLowerCase().contains(IH_STR.toLowerCase()))
                    {
                        v = BALANCE_STR;
                    }
                    break;
                }
                case COL_MKT_PRICE:
                {
                    // Shows the subscribed price once symbolChanged has set it. Before that the
                    // base value stays.
                    if (price != null)
                    {
                        v = price.getFormattedString();
                    }
                    break;
                }
                case COL_ACO_PRICE:
                {
                    // The raw field value is multiplied by priceFactor and formatted with the
                    // leg's price bases when a format exists. For example, 507700 with exponent -2
                    // shows as 5077.0.
                    if (!priceFactor.isNaN())
                    {
                        Double acoPrice = getMessage().getDoubleValue(col.getOeFieldId());
                        acoPrice *= priceFactor;
                        v = (numberFormat == null ? acoPrice.toString() : numberFormat.format(acoPrice));
                    }
                    break;
                }
                case COL_SIDE:
                {
                    // The base value is compared with the string 1, so the side field's text
                    // decides between Buy and Sell.
                    v = (v.equals("1") ? "Buy" : "Sell");
                    break;
                }
                case COL_SIZE:
                {
                    // Drops any fractional part of the size text, so 12.0 becomes 12. A dot in
                    // first position is left as it is, because idx must be above 0.
                    String str = (String) super.getValueAt(col);
                    final int idx = str.indexOf('.');
                    if (idx > 0)
                    {
                        str = str.substring(0, idx);
                    }
                    v = str;
                    break;
                }
                case COL_CHILD_ID:
                {
                    v = getMessage().getString(53437);
                    break;
                }
                case COL_REPLACE:
                case COL_CANCEL:
                {
                    // Placeholder value for the button columns. The renditors set in init draw the
                    // icons.
                    v = "-btn-";
                    break;
                }
                case COL_MLS_SYMBOL:
                {
                    // The MLS symbol comes from the parent's field 1348. Without a parent, the
                    // child message is dumped to standard output and the base value is shown.
                    if (parentMsg != null)
                    {
                        v = parentMsg.getString(1348);
                    }
                    else
                    {
                        System.out.println(getMessage().toString(2));
                    }
                    break;
                }
                case COL_PARENT_SIZE:
                {
                    if (parentMsg != null)
                    {
                        v = parentMsg.getLongValue(37);
                    }
                    break;
                }
                // With a parent, the completed quantity is read as a double and truncated to a
                // long, so 3.9 shows as 3. Without one, the text is cut at the dot as in the size
                // column.
                case COL_CHILD_CUML_SIZE:
                {
                    if (parentMsg != null)
                    {
                        final Double childCumlSize = getMessage().getDoubleValue(53428);
                        v = childCumlSize.longValue();
                    }
                    else
                    {
                        String str = (String) super.getValueAt(col);
                        final int idx = str.indexOf('.');
                        if (idx > 0)
                        {
                            str = str.substring(0, idx);
                        }
                        v = str;
                    }
                    break;
                }
                case COL_PARENT_ID:
                {
                    if (parentMsg != null)
                    {
                        v = parentMsg.getString(17);
                    }
                    break;
                }
                case COL_CHILD_STATUS:
                {
                    // Status code from field 53425, decoded through IN_STATUS for display.
                    final Long acoStatus = getMessage().getLongValue(53425);
                    v = MLSChildOrderView.IN_STATUS.get(acoStatus.longValue()).toString();
                    break;
                }
                case COL_TEXT:
                {
                    // Info text comes from field 53440. The field's raw data is also printed next
                    // to it on standard output.
                    v = getMessage().getString(53440);
                    final OEMessage message = getMessage();
                    if (message != null)
                    {
                        final OEField field = message.findField(53440);
                        if (field != null)
                        {
                            System.out.println(field.getDataAsString() + "=?" + v);
                        }
                    }
                    break;
                }
                case COL_ROW_ID:
                {
                    // Prints the child key field's raw data beside the base value. The displayed
                    // value stays the base value.
                    final OEMessage message = getMessage();
                    if (message != null)
                    {
                        final OEField field = message.findField(65236);
                        System.out.println(field.getDataAsString() + "=?" + v);
                    }
                    break;
                }
                default:
                {
                }
            }
            return v;
        }

        @Override
        public JPopupMenu getRightClickMenu(final XTableColumn col)
        {
            return super.getRightClickMenu(col);
        }

        /**
         * Runs on the market data callback. sd is stored at once, and the price read, cell update
         * and one-time setup are deferred through InvokeLater. A null symbol data sets sd to null
         * and does nothing else.
         */
        @Override
        public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {
            sd = event.getSymbolData();
            if (sd == null)
            {
                return;
            }
            new InvokeLater()
            {
                @Override
                public void run()
                {
                    // The row may be disposed, or the view cleaned up, before this runs. Either
                    // one leaves sd or model null, and the update is dropped.
                    if (model == null || sd == null) {return;}
                    // Attribute 34 is read for buys and 35 for sells, the same split that the
                    // replace dialog labels as Ask and Bid.
                    price = (PriceAD) sd.getAttribute(isBuy ? 34 : 35);
                    // The index is checked against the current row count because the row can leave
                    // the model between the callback and this run.
                    if (getRowIndex() >= 0 && getRowIndex() < model.getRows().size())
                    {
                        model.fireTableCellUpdated(getRowIndex(), MKT_PRICE_IDX);
                    }

                    Log.mktlo(this, "mkt update to: %s", sd.getSubscribedSymbolString());

                    // The price exponent and number format are taken only from the first update
                    // that carries them. Attribute 2354 is parsed from its formatted text as an
                    // exponent, so -2 gives a factor of 0.01.
                    if (priceFactor.isNaN())
                    {
                        final SymbolAttributeData ad = sd.getAttribute(2354);
                        if (ad != null)
                        {
                            final Double exp = Double.valueOf(ad.getFormattedString());
                            priceFactor = Math.pow(10, exp);
                        }
                    }
                    if (numberFormat == null)
                    {
                        numberFormat = new UniversalNumberFormat();
                        numberFormat.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
                    }
                }
            }.invoke();
        }

        @Override
        public int getChangeTypeMask()
        {
            return 0;
        }

        @Override
        public void dispose()
        {
            // Unsubscribes using the symbol data from the last market update. A row that never
            // received one has nothing to remove.
            if (sd != null)
            {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                Log.mkt(this, "un-subscribed to: %s", sd.getSubscribedSymbolString());
                sd = null;
            }
        }
    }

    /**
     * Holds two maps, childOrders by child key and parentOrders by parent key, plus the rows
     * derived from them. Child updates change rows at once. Parent updates and filter changes go
     * through refresh, which rebuilds the rows from the maps after a short delay.
     */
    class MLSChildOrderTableModel<T extends XTableRow> extends XTableModel<MLSChildOrderRow> implements AlgoParentOrderListener, AuthenticationChangedListener
    {
        private final MLSChildOrderView view;
        /**
         * Reader actor for the current pending query. Every requestLegOrders tells it to
         * unsubscribe and replaces it.
         */
        ActorRef pendingRef = null;
        private boolean isDisposed = false;

        /**
         * childOrders holds the latest message for every child whose status code is known,
         * including filtered-out ones. A filter change can therefore bring them back without a new
         * query.
         */
        private final Map<String, OEMessage> childOrders = new HashMap<>();
        private final Map<String, OrderMessage> parentOrders = new HashMap<>();

        public MLSChildOrderTableModel(final MLSChildOrderView view, final XTableColumn[] columns)
        {
            super(columns);
            this.view = view;
            OEServerConnectionImpl.addAuthenticationChangedListener(this);
            requestLegOrders();
        }

        /**
         * Restarts the data feed. It subscribes for child updates, drops all rows and parent
         * orders, and stops any earlier reader actor. It then starts a new reader for every
         * account number and sends it the pending query followed by a subscribe message.
         */
        private void requestLegOrders()
        {
            acoSubscriber.subscribe();
            // always clear when setting up or restoring subscription
            deleteAll();
            parentOrders.clear();

            if (pendingRef != null)
            {
                pendingRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
                pendingRef = null;
            }

            // Account numbers that throw are logged and skipped. i counts only successes, so later
            // numbers move down and copyOf trims the unused tail. For example, with accounts A, B,
            // C where B fails, the array is [A, C, null] and the request gets [A, C].
            final List<OEMessageAccount> accts = OEServerConnection.getAccountCollection().getAccountList();
            final Integer[] acctNo = new Integer[ accts.size() ];
            String acctNoStr = "";
            int i = 0;
            for (final OEMessageAccount acct : accts)
            {
                try
                {
                    acctNo[i] = acct.getAccountNumber();
                    acctNoStr += acctNo[i++] + " ";
                }
                catch (final Exception e)
                {
                    Log.err(this, "Expecting account number ", acct);
                }
            }
            Log.oe(this, "requesting pending orders for accounts: %s", acctNoStr);

            final PendingQueryRequest request = PendingQueryRequest.builder().accountNumbers(ImmutableList.copyOf(Arrays.copyOf(acctNo, i))).build();
            // The actor is created with this model as its constructor argument and a unique path
            // id derived from the reader class.
            pendingRef = TMSystem.system().actorOf(Props.create(MLSLegOrderPendingReader.class, this), PathId.fromClass(MLSLegOrderPendingReader.class).toAkkaUniqueId());
            // The query is sent first and the subscribe message second, both to the same actor.
            pendingRef.tell(request, ActorRef.noSender());
            pendingRef.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
        }

        /**
         * Marks the model disposed and stops the reader and the authentication callbacks.
         */
        @Override
        public void dispose()
        {
            super.dispose();
            isDisposed = true;
            if (pendingRef != null)
            {
                pendingRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
            }
            OEServerConnectionImpl.removeAuthenticationChangedListener(this);
        }

        /**
         * Applies one child order message. Messages without an order id in 53437 or a status in
         * 53425 are dropped. A message with an original id in 53439 first removes that key from
         * childOrders and every row carrying the new child key. The child is then kept in or
         * dropped from the map by whether its status code is known, and its row is added, updated
         * or deleted according to the filters.
         */
        public void updateChildOrder(final OEMessage msg)
        {
            final String childKey = getChildKeyFromChild(msg);
            final String orderId = msg.getString(53437);
            final Long acoStatusL = msg.getLongValue(53425);
            if (orderId == null || acoStatusL == null)
            {
                Log.err(this, "ACO Child Order message does not contain order id or child status, cannot process", msg);
                return;
            }
            Log.msg(this, "Child order recv'd", msg);
            Log.oe(this, "Child order recv'd: " + getChildOrderDesc(msg));
            // At this point live means the status code is one of the fifteen known codes, and it
            // decides whether the child stays in childOrders.
            boolean isChildLive = IN_STATUS.containsKey(acoStatusL);

            final String parentKey = getParentKeyFromChild(msg);
            final OrderMessage parentMsg = model.parentOrders.get(parentKey);
            if (isChildLive && parentMsg == null)
            {
                Log.oe(this, "No pending parent for: " + parentKey);
            }
            final String origOrderId = msg.getString(53439);
            if (origOrderId != null)
            {
                childOrders.remove(origOrderId);
                if (deleteRowsById(childKey) > -1)
                {
                    Log.oe(this, "%s replaced by %s", childKey, origOrderId);
                }
                else
                {
                    Log.oe(this, "%s not replaced by %s", childKey, origOrderId);
                    Log.oe(this, this.toString());
                }
            }
            if (isChildLive)
            {
                childOrders.put(childKey, msg);
            }
            else
            {
                childOrders.remove(childKey);
            }

            // Applies the spread, leg and order-id filters, with orphan children allowed.
            final boolean showChild = filterPanel.isSelected(parentMsg, msg, true);
            ACO_STATUS acoStatus = IN_STATUS.get(acoStatusL);
            // from here on a child counts as live only if its status passes the status filter
            isChildLive = filterPanel.statusFilter.contains(acoStatus);

            MLSChildOrderRow row = model.getRowById(childKey);
            Log.oe(this, "child live? %b, shown? %b, has parent? %b", isChildLive, showChild, parentMsg != null);
            // There are three cases. A shown child that passes the status filter and has no row
            // gets one. If it already has a row, the row's message is swapped and the row
            // repainted. A child that fails the status filter loses its row. A child that passes
            // the status filter but no longer the other filters keeps its row until the next
            // rebuild.
            if (showChild && isChildLive && row == null) // add
            {
                row = new MLSChildOrderRow(msg);
                row.childStatus = IN_STATUS.get(acoStatusL.longValue()).toString();
                addRow(row);
                Log.oe(this, "Row Added");
            }
            else if (showChild && isChildLive && row != null) // replace
            {
                row.setMessage(msg);
                row.childStatus = IN_STATUS.get(acoStatusL.longValue()).toString();
                fireTableRowsUpdated(row.getRowIndex(), row.getRowIndex());
                Log.oe(this, "Row updated/replaced");
            }
            else if (!isChildLive && row != null) // delete
            {
                deleteRowById(childKey);
                Log.oe(this, "Row deleted");
            }
        }

        /**
         * Deletes the rows whose row id equals rowId and returns the index of the last one
         * deleted, or -1 when none matched.
         */
        public int deleteRowsById(final String rowId)
        {
            int lastRowRemoved = -1;
            for (int i = 0; i < getRowCount(); i++)
            {
                final MLSChildOrderRow row = getRow(i);
                if (rowId.equals(row.getRowId()))
                {
                    deleteRow(i);
                    lastRowRemoved = i;
                }
            }
            return lastRowRemoved;
        }

        /**
         * Called from the parent callbacks, the filter controls, setSelectedSpread, the order
         * filter and init. Only the last call in a burst leads to a rebuild.
         */
        public void refresh()
        {
            // stop an existing timer if one exists
            if (refreshTimer != null)
            {
                refreshTimer.stop();
            }

            // does not do intermediate refreshes, only looks at table data 1/8th second after calling
            refreshTimer = new Timer(125, new RefreshActionListener());
            refreshTimer.setRepeats(false);
            refreshTimer.start();
        }

        /**
         * Rebuild step. It collects the child keys that pass the spread, leg, order-id and status
         * filters, keeps rows already present, adds missing ones and deletes rows outside the set,
         * then fires one full data change.
         */
        class RefreshActionListener implements ActionListener
        {
            @Override
            public void actionPerformed(final ActionEvent arg0)
            {
                Log.ui(this, "refreshing model");
                final List<String> ordersToAdd = new ArrayList<>();
                final List<String> ordersToDelete = new ArrayList<>();

                // Orphan children are considered too, because isSelected is called with
                // includeOrphans true.
                for (final OEMessage msg : childOrders.values())
                {
                    final OrderMessage parentMsg = parentOrders.get(getParentKeyFromChild(msg));

                    if (filterPanel.isSelected(parentMsg, msg, true))
                    {
                        final boolean includeStatus = filterPanel.orderStatusSelected(msg);
                        if (includeStatus)
                        {
                            ordersToAdd.add(getChildKeyFromChild(msg));
                        }
                    }
                }
                // iterate over orders in table, remove orders to add that are already present
                // remove orphan orders as well
                for (final MLSChildOrderRow row : getRows())
                {
                    // A matched key is removed from ordersToAdd so it is not added twice, and
                    // every row whose key is not wanted is queued for deletion. For example, rows
                    // {1, 2} against wanted keys {2, 3} delete 1 and add 3.
                    if (ordersToAdd.contains(row.getRowId().toString()))
                    {
                        ordersToAdd.remove(row.getRowId().toString());
                    }
                    else
                    {
                        ordersToDelete.add(row.getRowId().toString());
                    }
                }
                // New rows are added with the false flag, and one fireTableDataChanged follows all
                // additions and deletions.
                for (final String childKey : ordersToAdd)
                {
                    final MLSChildOrderRow row = new MLSChildOrderRow(childOrders.get(childKey));
                    addRow(row, false);
                }
                for (final String childKey : ordersToDelete)
                {
                    deleteRowById(childKey);
                }

                fireTableDataChanged();
                // The timer is cleared so that the next refresh call starts a fresh one.
                refreshTimer.stop();
                refreshTimer = null;
            }
        }

        /**
         * Parent add and update both store the latest message under its field 17 key and schedule
         * a rebuild. That rebuild may reveal children waiting for this parent or change their
         * spread match.
         */
        @Override
        public void addParentOrder(final OrderMessage msg)
        {
            final String key = getParentKeyFromParent(msg);
            Log.oe(this, "add parent order: %s", getParentOrderDesc(msg));
            parentOrders.put(key, msg);

            refresh();
        }

        @Override
        public void updateParentOrder(final OrderMessage msg)
        {
            final String key = getParentKeyFromParent(msg);
            Log.oe(this, "update parent order: %s", getParentOrderDesc(msg));
            parentOrders.put(key, msg);

            refresh();
        }

        /**
         * Removes the parent, then deletes every row whose child carries that parent key through
         * InvokeLater, and schedules a rebuild. The keys are gathered now, so the deferred
         * deletion works from the rows as they were at this call.
         */
        @Override
        public void deleteParentOrder(final OrderMessage msg)
        {
            final String key = getParentKeyFromParent(msg);
            Log.oe(this, "delete parent order: %s", getParentOrderDesc(msg));
            parentOrders.remove(key);
            if (getRows() != null)
            {
                final List<String> keysToDelete = new ArrayList<>();
                for (final MLSChildOrderRow row : getRows())
                {
                    if (key.equals(getParentKeyFromChild(row.getMessage())))
                    {
                        keysToDelete.add(getChildKeyFromChild(row.getMessage()));
                    }
                }
                new InvokeLater(keysToDelete)
                {
                    @Override
                    public void run()
                    {
                        for (final String k : (List<String>) getObject())
                        {
                            deleteRowById(k);
                        }
                    }
                }.invoke();
            }
            refresh();
        }

        /**
         * Parent and child messages both carry the parent key in field 17, which is how children
         * are matched to their parents.
         */
        public String getParentKeyFromParent(final OrderMessage msg)
        {
            return msg.getString(17);
        }

        public String getParentKeyFromChild(final OEMessage msg)
        {
            return msg.getString(17);
        }

        /**
         * Child key from field 65236, read as text whatever the field type; long fields use their
         * display form. This key is also the row id.
         */
        public String getChildKeyFromChild(final OEMessage msg)
        {
            String returnStr = null;
            final OEField field = msg.findField(65236);
            if (field instanceof OEFieldString)
            {
                returnStr = ((OEFieldString) field).getString();
            }
            else if (field instanceof OEFieldLong)
            {
                returnStr = ((OEFieldLong) field).getDisplayString();
            }
            else
            {
                returnStr = field.getDataAsString();
            }
            return returnStr;
        }

        /**
         * Log-only descriptions. A status code outside IN_STATUS prints as null.
         */
        public String getChildOrderDesc(final OEMessage msg)
        {
            final long acoStatus = msg.getLongValue(53425);
            final ACO_STATUS status = IN_STATUS.get(acoStatus);
            return String.format("  parent key: %s, status: %s (%d), child key: %s", getParentKeyFromChild(msg), String.valueOf(status), acoStatus, getChildKeyFromChild(msg));
        }

        public String getParentOrderDesc(final OrderMessage pMsg)
        {
            return String.format(" key: %s, acct: %d, oid: %s, pid:%s, ssym: %s, leg: %s %s/%s",
                getParentKeyFromParent(pMsg), pMsg.getLongValue(Integer.valueOf(60)),
                pMsg.getString(17), pMsg.getString(684),
                pMsg.getString(1348), pMsg.getString(19),
                pMsg.getLongValue(Integer.valueOf(682)), pMsg.getLongValue(Integer.valueOf(1349)));
        }

        /**
         * Called when the login state changes, and passes the same flag for all three service
         * parameters. When up, the pending query restarts. When down, the rows and both maps are
         * emptied and the reader is unsubscribed. Its reference is kept, so requestLegOrders tells
         * it to unsubscribe again and replaces it when the connection returns.
         */
        @Override
        public void authenticationChanged()
        {
            final boolean up = OEServerConnection.isAuthenticated();
            filterPanel.updateACOServiceStatus(up, up, up);
            if (up)
            {
                requestLegOrders();
            }
            else
            // mark as disconnected in dialog banner
            {
                deleteAll();
                parentOrders.clear();
                childOrders.clear();
                if (pendingRef != null)
                {
                    pendingRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, ActorRef.noSender());
                }
                fireTableDataChanged();
            }
        }
    }

    // builds a list of prices ten ticks above and below the market price
    private String[] getPopupHelp(final MLSChildOrderRow row)
    {
        // Returns 21 prices running from the market price plus ten ticks down to minus ten ticks,
        // with the center entry unindented. For example, price 100 and tick 0.25 give 102.5 first,
        // 100 at index 10 and 97.5 last. A row with no symbol data gets an empty array.
        if (row != null && row.sd != null)
        {
            final int priceID = (row.isBuy) ? 34 : 35;
            final PriceAD p = (PriceAD) row.sd.getAttribute(priceID);
            Double mktPrice = p.getDoubleValue();
            final Double tick = row.sd.getTickIncrement(mktPrice);
            final UniversalNumberFormat nf = new UniversalNumberFormat();
            nf.setPriceBases(row.sd.getServerPriceBase(), row.sd.getDisplayPriceBase());
            final String[] helpArray = new String[21];

            // Counting stops at the first negative price. For example, price 1 and tick 0.25 start
            // at 3.5, reach 0 at index 14 and stop before -0.25, leaving 15 entries to copy into a
            // shorter array.
            mktPrice += 10 * tick;
            int count = 0;
            for (int i = 0; i < helpArray.length; i++)
            {
                if (mktPrice < 0)
                {
                    break;
                }
                final String pStr = nf.format(mktPrice);
                if (i == 10)
                {
                    helpArray[i] = pStr;
                }
                else
                {
                    helpArray[i] = "  " + pStr;
                }
                mktPrice -= tick;
                count++;
            }

            if (mktPrice < 0 && count < helpArray.length)
            // in the case where all of the prices are in positive territory and we end in negative territory, we're good
            {
                final String[] truncatedHelpArray = new String[count];
                System.arraycopy(helpArray, 0, truncatedHelpArray, 0, count);
                return truncatedHelpArray;
            }
            return helpArray;
        }
        return new String[0];
    }

    /**
     * Opens a replace dialog for the selected row. It shows the leg, size, market price and
     * current order price, a price spinner, and the tick ladder from getPopupHelp.
     */
    class ReplaceButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(final ActionEvent evt)
        {
            System.out.println("Replace clicked");
            // row is the selected row of the row where we clicked Replace button
            final MLSChildOrderRow row = model.getRow(table.convertRowIndexToModel(table.getSelectedRow()));
            // A row that has not received market data cannot be replaced, so the click only prints
            // a note.
            if (row.sd == null)
            {
                System.out.println("No symbol data");
                return;
            }

            final String[] priceData = getPopupHelp(row);
            // The dialog below also reads row.price, so it must already be known for this row. A
            // missing parent order shows a blank symbol, and OK then sends nothing.
            final String tickStr = row.sd.getAttribute(3888).toString();
            Log.ui(this, "Building list of prices to replace from %s, tick: %s", row.price, tickStr);
            // Vertical big-button spinner, bound to the leg's symbol data and started at the
            // market price.
            final SpinnerSkin.StyledPriceSpinner pie = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, 10, false, true);
            pie.setSymbolData(row.sd);
            pie.setValue(row.price.getFormattedString());
            // The spinner buttons take the buy or sell trade-button background color to match the
            // order's side.
            final OEColorDefaults.TRADE_BUTTON colorKey = (row.isBuy ? OEColorDefaults.TRADE_BUTTON.BUY : OEColorDefaults.TRADE_BUTTON.SELL);
            pie.setButtonColor(OEColorDefaults.getColor(OEColorDefaults.makeKey(colorKey, OEColorDefaults.COLOR_TYPE.BACKGROUND)));

            // Child size from field 53427. A missing value shows 0, and intValue drops any
            // fraction.
            final Double dSz = row.getMessage().getDoubleValue(53427);
            final int sz = (dSz == null ? 0 : dSz.intValue());

            // Current order price, scaled and formatted the same way as the Price column.
            Double acoPrice = row.getMessage().getDoubleValue(53430);
            acoPrice *= row.priceFactor;
            final String acoPriceStr = (row.numberFormat == null ? acoPrice.toString() : row.numberFormat.format(acoPrice));

            final CellConstraints cc = new CellConstraints();
            final String colSpec = "2dlu, default, 2dlu, default, 8dlu, default, 2dlu, default, 2dlu";
            final String rowSpec = "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu";
            final JPanel panel = new JPanel(new FormLayout(colSpec, rowSpec));

            panel.add(new LabelLabel("Leg: "), cc.xy(2, 4));
            panel.add(new FieldLabel(row.sd.getDisplaySymbolString()), cc.xy(4, 4));

            panel.add(new LabelLabel("Size: "), cc.xy(2, 6));
            panel.add(new FieldLabel(sz + ""), cc.xy(4, 6));

            panel.add(new LabelLabel(row.isBuy ? "Ask: " : "Bid: "), cc.xy(2, 8));
            panel.add(new FieldLabel(row.price.getFormattedString()), cc.xy(4, 8));

            panel.add(new LabelLabel("Order: "), cc.xy(2, 10));
            panel.add(new FieldLabel(acoPriceStr), cc.xy(4, 10));

            panel.add(new LabelLabel("Replace At:"), cc.xy(6, 2, CellConstraints.CENTER, CellConstraints.CENTER));
            panel.add(pie, cc.xywh(6, 4, 1, 7));

            final JList priceList = new JList(priceData);
            panel.add(priceList, cc.xy(2, 12));
            priceList.requestFocus();

            final SettingsPanel mPanel = new SettingsPanel()
            {
                // OK sends the replace with the spinner's price, the parent order looked up from
                // the child, and the tick string read when the dialog opened; with no parent order
                // known by then, nothing is sent.
                @Override
                public void doOkClicked()
                {
                    System.out.format("Replace order with price of: %s%n", pie.getValue());
                    final OEMessage childOrder = row.getMessage();
                    final OrderMessage parentOrder = model.parentOrders.get(model.getParentKeyFromChild(childOrder));
                    if (parentOrder == null)
                    {
                        Log.err(this, "No parent order for the child order, cannot replace it");
                        return;
                    }
                    MLSMessageHandler.doChildOrderReplace(parentOrder, childOrder, pie.getDouble(), tickStr);
                }

                @Override
                public void doCancelClicked()
                {
                }

                @Override
                public void dispose()
                {
                }
            };

            // The dialog header shows the parent's MLS symbol, or an empty label for an orphan
            // child.
            final OrderMessage parentOrder = model.parentOrders.get(model.getParentKeyFromChild(row.getMessage()));
            final String mlsSymbol = (parentOrder == null ? "" : parentOrder.getString(1348));
            mPanel.setLayout(new MigLayout("insets 1, fill"));
            mPanel.add(new LabelLabel("Symbol: "));
            mPanel.add(new FieldLabel(mlsSymbol), "wrap");

            mPanel.add(new LabelLabel("Leg: "), "");
            mPanel.add(new FieldLabel(row.sd.getDisplaySymbolString()), "wrap");
            mPanel.add(new LabelLabel("Size: "), "");
            mPanel.add(new FieldLabel(sz + ""), "wrap");
            mPanel.add(new LabelLabel((row.isBuy ? "Ask: " : "Bid: ")), "");
            mPanel.add(new FieldLabel(row.price.getFormattedString()), "wrap");

            mPanel.add(new LabelLabel("Order: "), "");
            mPanel.add(new FieldLabel(acoPriceStr), "wrap");

            mPanel.add(pie, "wrap, spanx 2, growx");
            mPanel.add(priceList, "wrap, spanx 2, growx");
            // Index 10 is the market price entry, and setSelectedValue with true then scrolls the
            // list to it.
            priceList.setSelectedIndex(10); // <- center, where it is!
            priceList.setSelectedValue(priceList.getSelectedValue(), true);
            final Font f = LAFSettings.getDialogFont();
            View.changeFontStatic(panel, f);
            // The dialog is attached to the frame and content pane of this view's parent frame.
            final SettingsDialog aDialog = new SettingsDialog(getParentILFrame().getJFrame(), getParentILFrame().getContentPane(), mPanel);
            aDialog.setVisible(true);
        }

        /**
         * Caption label. Any font it is given is shrunk to 90 percent, so 12 pt becomes 10.8 pt.
         */
        class LabelLabel extends JLabel
        {
            public LabelLabel(final String s)
            {
                super(s);
            }

            @Override
            public void setFont(final Font f)
            {
                // slightly smaller than the given font
                super.setFont(f.deriveFont(0.9f * f.getSize()));
            }
        }

        /**
         * Value label shown beside each caption.
         */
        class FieldLabel extends JLabel
        {
            public FieldLabel(final String s)
            {
                super(s);
            }

            @Override
            public void setFont(final Font f)
            {
                // bold version of the given font
                super.setFont(f.deriveFont(Font.BOLD));
            }
        }
    }

    class CancelButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(final ActionEvent evt)
        {
            System.out.println("Cancel clicked");
        }
    }

    /**
     * Child order updates from AlgoChildOrderListener go straight to the model.
     */
    @Override
    public void updateChildOrder(final OEMessage msg)
    {
        model.updateChildOrder(msg);
    }

    /**
     * Service status from the subscriber is shown by the filter panel.
     */
    @Override
    public void updateACOServiceStatus(final boolean isServiceUp, final boolean isEMEAUp, final boolean isNAUp)
    {
        filterPanel.updateACOServiceStatus(isServiceUp, isEMEAUp, isNAUp);
    }

    /**
     * Filter bar above the table, holding the spread combo, the Filter button, the order-id label
     * and the service status label. It owns the leg and status filter state that the model reads,
     * and writes a summary of it into the bannered panel.
     */
    class FilterPanel extends JPanel
    {
        private static final String SERVICE_DOWN_MSG = "Child Orders not available";
        private static final String SELECTED_SPREAD = "Selected Spread";
        private static final String ALL_SPREADS = "All Spreads";

        JLabel lblServiceStatus = new JLabel("");
        String[] spreadFilter = new String[] { ALL_SPREADS, SELECTED_SPREAD };
        String[] legFilter = new String[] { ALL_LEGS, LEAD_ONLY, HEDGE_ONLY };
        /**
         * Name of the spread last selected in the manager view. It is matched against the parent's
         * field 1348 when Selected Spread is chosen.
         */
        String selectedSpreadName = "";
        JComboBox<String> cboSpreadFilter = new JComboBox<>(spreadFilter);
        JButton orderStatusButton = new JButton("Filter");
        JLabel lblOrderFilter = new JLabel();
        BanneredPanel banneredPanel;
        String selectedLegFilter = legFilter[0];
        /**
         * The selected statuses, starting with all of them. The model reads this set on every
         * child update and rebuild.
         */
        Set<ACO_STATUS> statusFilter = new HashSet<>(IN_STATUS.values());

        public FilterPanel(final BanneredPanel banneredPanelIn)
        {
            banneredPanel = banneredPanelIn;
            statusFilter.addAll(IN_STATUS.values());
            lblServiceStatus.setBackground(Color.red);
            lblServiceStatus.setForeground(Color.white);
            lblServiceStatus.setOpaque(true);
            lblServiceStatus.setVisible(false);
            cboSpreadFilter.setSelectedItem(0);
            lblOrderFilter.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            lblOrderFilter.setVisible(false);

            setLayout(new MigLayout("insets 0, hidemode 3"));
            add(cboSpreadFilter);
            add(orderStatusButton, "gaptop 5, gapbottom 5");
            add(lblOrderFilter);
            add(lblServiceStatus, "align right, pushx");
            final ActionListener actionListener = new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    model.refresh();
                }
            };
            // Changing the spread choice schedules a rebuild.
            cboSpreadFilter.addActionListener(actionListener);

            orderStatusButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    final Object sourceObject = e.getSource();
                    if (sourceObject instanceof JButton)
                    {
                        final JButton button = (JButton) sourceObject;
                        // The filter dialog opens at the button's screen position.
                        final Point mousePoint = button.getLocationOnScreen();
                        ShowSelectOrderStatusFilter(mousePoint);
                    }
                }
            });

            // Debug hooks on the filter banner, active only when the DebugOEMessages system
            // property is true. Alt-click prints parents and children, and adds full parent dumps
            // when Ctrl is also held.
            if (Boolean.getBoolean("DebugOEMessages"))  // for debugging
            {
                banneredPanelIn.addMouseListener2(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(final MouseEvent e)
                    {
                        if (e.isAltDown())
                        {
                            System.out.println("--");
                            System.out.println("pending parent orders:");
                            for (final OrderMessage pMsg : model.parentOrders.values())
                            {
                                System.out.println(model.getParentOrderDesc(pMsg));
                                if (e.isControlDown())
                                {
                                    System.out.println(pMsg.toString(2));
                                }

                            }
                            System.out.println("child orders:");
                            for (final OEMessage msg : model.childOrders.values())
                            {
                                System.out.println(model.getChildOrderDesc(msg));
                            }
                            System.out.println("--");
                            return;
                        }
                        // add a fake child order for each parent order to the model via updateChildOrder
                        else if (!e.isControlDown() || model.parentOrders.values().size() <= 0)
                        {
                            return;
                        }

                        // Status for the fake children: New by default, Filled with Shift and
                        // Partial Fill with Meta.
                        Long acoValue = ACO_STATUS.NEW.value();
                        if (e.isShiftDown())
                        {
                            acoValue = ACO_STATUS.FILLED.value();
                        }
                        else if (e.isMetaDown())
                        {
                            acoValue = ACO_STATUS.PARTIALLY_FILLED.value();
                        }
                        // Each parent gets a fake child keyed 0, 1, 2 and so on in iteration
                        // order. Keys restart at 0 on every click, so a second click updates the
                        // same rows. The fake copies the parent's field 17 so it joins that parent
                        // and uses the parent's field 19 as its leg symbol. Its role text
                        // ImmediateHedge shows as Balance.
                        int rowID = 0;
                        for (final OrderMessage pMsg : model.parentOrders.values())
                        {
                                System.out.println(" Generating fake child order for: " + pMsg.getString(17));
                                final OEMessage msg = OEMessageFactory.createOEMessage(57521);

                                msg.addField(new OEFieldString(53438, pMsg.getString(421)));
                                msg.addField(new OEFieldLong(65337, 1972));
                                msg.addField(new OEFieldString(53437, "UT2TWF0430GDK800000010-0"));
                                msg.addField(new OEFieldLong(53435, System.currentTimeMillis()));
                                msg.addField(new OEFieldDouble(53434, 0.0));
                                msg.addField(new OEFieldString(24, pMsg.getString(24)));
                                msg.addField(new OEFieldString(53433, "ImmediateHedge"));
                                msg.addField(new OEFieldLong(53432, 0));
                                msg.addField(new OEFieldLong(53431, 2));
                                msg.addField(new OEFieldDouble(53430, 5077.0));
                                msg.addField(new OEFieldLong(53429, 1));
                                msg.addField(new OEFieldDouble(53428, 0.0));
                                msg.addField(new OEFieldDouble(53427, 1.0));
                                msg.addField(new OEFieldString(17, pMsg.getString(17)));
                                msg.addField(new OEFieldString(53426, pMsg.getString(19)));
                                msg.addField(new OEFieldLong(53425, acoValue.longValue())); // <- this is dynamic
                                msg.addField(new OEFieldLong(65144, 1038));
                                msg.addField(new OEFieldLong(65236, rowID++));
                                model.updateChildOrder(msg);

                        }
                    }
                }, BanneredPanel.BannerType.FILTER);
            }
        }

        /**
         * Builds a fresh filter dialog on every click. The checkboxes mirror statusFilter and the
         * radio buttons the leg filter. All, None, Open and Completed change only the checkboxes,
         * and nothing takes effect until Apply or Close.
         */
        private void ShowSelectOrderStatusFilter(final Point mousePoint)
        {
            // The map's insertion order fixes the checkbox order, laid out three per row in the
            // order written here.
            final ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS = new ImmutableMap.Builder<ACO_STATUS, JCheckBox>()
                .put(ACO_STATUS.NEW, new JCheckBox(ACO_STATUS.NEW.toString()))
                .put(ACO_STATUS.PARTIALLY_FILLED, new JCheckBox(ACO_STATUS.PARTIALLY_FILLED.toString()))
                .put(ACO_STATUS.FILLED, new JCheckBox(ACO_STATUS.FILLED.toString()))
                .put(ACO_STATUS.DONE_FOR_DAY, new JCheckBox(ACO_STATUS.DONE_FOR_DAY.toString()))
                .put(ACO_STATUS.CANCELED, new JCheckBox(ACO_STATUS.CANCELED.toString()))
                .put(ACO_STATUS.REPLACED, new JCheckBox(ACO_STATUS.REPLACED.toString()))
                .put(ACO_STATUS.PENDING_CANCEL, new JCheckBox(ACO_STATUS.PENDING_CANCEL.toString()))
                .put(ACO_STATUS.STOPPED, new JCheckBox(ACO_STATUS.STOPPED.toString()))
                .put(ACO_STATUS.REJECTED, new JCheckBox(ACO_STATUS.REJECTED.toString()))
                .put(ACO_STATUS.SUSPENDED, new JCheckBox(ACO_STATUS.SUSPENDED.toString()))
                .put(ACO_STATUS.PENDING_NEW, new JCheckBox(ACO_STATUS.PENDING_NEW.toString()))
                .put(ACO_STATUS.CALCULATED, new JCheckBox(ACO_STATUS.CALCULATED.toString()))
                .put(ACO_STATUS.EXPIRED, new JCheckBox(ACO_STATUS.EXPIRED.toString()))
                .put(ACO_STATUS.ACCEPTED_FOR_BIDDING, new JCheckBox(ACO_STATUS.ACCEPTED_FOR_BIDDING.toString()))
                .put(ACO_STATUS.PENDING_REPLACE, new JCheckBox(ACO_STATUS.PENDING_REPLACE.toString()))
                .build();

            final ImmutableMap<String, JRadioButton> LEG_FILTER = new ImmutableMap.Builder<String, JRadioButton>()
                .put(legFilter[0], new JRadioButton(legFilter[0]))
                .put(legFilter[1], new JRadioButton(legFilter[1]))
                .put(legFilter[2], new JRadioButton(legFilter[2]))
                .build();

            final JDialog dialog = new JDialog();
            dialog.setTitle("Filter");
            dialog.setIconImages(ImageUtil.getProgramIcons());
            dialog.setLayout(new MigLayout("insets 3 3 3 3, fill"));

            // Only the selected statuses are touched; the new checkboxes start unchecked.
            for (final ACO_STATUS status : statusFilter)
            {
                final JCheckBox statusCB = CB_STATUS.get(status);
                statusCB.setSelected(true);
            }

            final JPanel panel = new JPanel(new MigLayout("insets 5 10 0 10, wrap 3"));
            panel.setBorder(ViewUtil.getTitleBorder("Order Status"));

            for (final JCheckBox checkBox : CB_STATUS.values())
            {
                panel.add(checkBox);
            }

            final JButton close = new JButton("Close");
            close.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // The leg filter is set before the status filter because only the status step
                    // calls refresh, which then sees both changes.
                    applyLegFilterSelection(LEG_FILTER);
                    applyStatusFilterSelection(CB_STATUS);
                    setBanneredText();
                    dialog.dispose();
                }
            });
            final JButton apply = new JButton("Apply");
            apply.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    applyLegFilterSelection(LEG_FILTER);
                    applyStatusFilterSelection(CB_STATUS);
                    setBanneredText();
                }
            });

            final JButton selectAll = new JButton("All");
            selectAll.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    selectAllStatus(CB_STATUS);
                }
            });
            final JButton unSelectAll = new JButton("None");
            unSelectAll.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    clearAllStatusSelection(CB_STATUS);
                }
            });
            // selects only the open statuses
            final JButton openOrders = new JButton("Open");
            openOrders.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // The Open preset has eight statuses, and Completed has seven. Together they
                    // cover all fifteen codes once each.
                    final ImmutableList<ACO_STATUS> statuses = new ImmutableList.Builder<ACO_STATUS>().add(
                        ACO_STATUS.NEW,
                        ACO_STATUS.PARTIALLY_FILLED,
                        ACO_STATUS.REPLACED,
                        ACO_STATUS.PENDING_CANCEL,
                        ACO_STATUS.PENDING_NEW,
                        ACO_STATUS.CALCULATED,
                        ACO_STATUS.ACCEPTED_FOR_BIDDING,
                        ACO_STATUS.PENDING_REPLACE).build();
                    clearAllStatusSelection(CB_STATUS);
                    applyStatusFilterSelection(statuses, CB_STATUS);
                    dialog.repaint();
                }
            });

            final JButton filledOrders = new JButton("Completed");
            filledOrders.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    final ImmutableList<ACO_STATUS> statuses = new ImmutableList.Builder<ACO_STATUS>().add(ACO_STATUS.FILLED,
                        ACO_STATUS.DONE_FOR_DAY,
                        ACO_STATUS.CANCELED,
                        ACO_STATUS.STOPPED,
                        ACO_STATUS.REJECTED,
                        ACO_STATUS.SUSPENDED,
                        ACO_STATUS.EXPIRED).build();
                    clearAllStatusSelection(CB_STATUS);
                    applyStatusFilterSelection(statuses, CB_STATUS);
                    dialog.repaint();
                }
            });

            final JPanel legsPanel = new JPanel(new MigLayout("wrap 3"));
            legsPanel.setBorder(ViewUtil.getTitleBorder("Legs"));

            // The button group makes the three leg choices exclusive, and the current filter's
            // button starts selected.
            final ButtonGroup buttonGroup = new ButtonGroup();

            for (final JRadioButton checkBox : LEG_FILTER.values())
            {
                buttonGroup.add(checkBox);
                legsPanel.add(checkBox);
                checkBox.setSelected(checkBox.getText().equals(selectedLegFilter));
            }

            final JPanel buttonPanel1 = new JPanel(new MigLayout("insets 0"));

            buttonPanel1.add(selectAll);
            buttonPanel1.add(unSelectAll);
            buttonPanel1.add(openOrders);
            buttonPanel1.add(filledOrders);

            panel.add(buttonPanel1, "gaptop 10, span 3");
            panel.setVisible(true);
            final JPanel buttonPanel = new JPanel(new MigLayout("insets 0"));

            buttonPanel.add(close, "right");
            buttonPanel.add(apply);

            dialog.add(panel, "wrap");
            dialog.add(legsPanel, "wrap, grow, spanx");
            dialog.add(buttonPanel, "right");

            dialog.pack();
            dialog.setLocation(mousePoint);
            // The dialog is modeless and always on top, so the table keeps updating behind it
            // while choices are tried.
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);

        }

        /**
         * Writes the leg filter and an alphabetical list of status names into the banner. For
         * example, Lead Only with Filled and New shows as Lead Only | and Filled, New. The banner
         * is hidden only when every status and All Legs are selected, and an empty status set
         * shows None.
         */
        protected void setBanneredText()
        {

            final StringBuffer statusString = new StringBuffer();
            banneredPanel.setFilterString(selectedLegFilter + " | ");
            int count = 0;

            // sorting for display purpose
            final TreeSet<ACO_STATUS> sortedStatusFilter = new TreeSet<>(new Comparator<ACO_STATUS>()
            {
                @Override
                public int compare(final ACO_STATUS o1, final ACO_STATUS o2)
                {
                        return o1.toString().compareTo(o2.toString());
                }
            });
            sortedStatusFilter.addAll(statusFilter);

            for (final ACO_STATUS status : sortedStatusFilter)
            {
                if (count >= 1)
                {
                    statusString.append(", ");
                }
                statusString.append(status.toString());
                count++;
            }

            boolean showBanner = true;

            // A set at least as large as IN_STATUS means every status is selected.
            if (statusFilter.size() >= IN_STATUS.values().size())
            {
                if (selectedLegFilter.equals(ALL_LEGS))
                {
                    showBanner = false;
                }
            }
            else
            {
                if (statusString.length() <= 0)
                {
                    statusString.append("None");
                }
            }

            banneredPanel.setDisplayFilterBanner(showBanner);
            banneredPanel.setColumnFilterString(statusString.toString());
            banneredPanel.checkFilterBanner();
        }

        /**
         * Takes the text of the first selected radio button as the new leg filter. With none
         * selected, the filter is unchanged.
         */
        protected void applyLegFilterSelection(final  ImmutableMap<String, JRadioButton> legFilterButtons)
        {
            for (final Map.Entry<String, JRadioButton> entry : legFilterButtons.entrySet())
            {
                final JRadioButton legFilterCB = entry.getValue();
                if (legFilterCB.isSelected())
                {
                    setSelectedLegFilter(legFilterCB.getText());
                    break;
                }
            }
        }

        public String getSelectedLegFilter()
        {
            return selectedLegFilter;
        }

        public void setSelectedLegFilter(final String legFilter)
        {
            selectedLegFilter = legFilter;
        }

        /**
         * Checks the boxes for the given statuses without unchecking the others, which is why the
         * presets clear first.
         */
        private void applyStatusFilterSelection(final List<ACO_STATUS> statuses, final ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS)
        {
            for (final Map.Entry<ACO_STATUS, JCheckBox> entry : CB_STATUS.entrySet())
            {
                final JCheckBox statusCB = entry.getValue();
                final ACO_STATUS status = entry.getKey();
                if (statuses.contains(status))
                {
                    statusCB.setSelected(true);
                }
            }
        }

        private void selectAllStatus(final ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS)
        {
            for (final JCheckBox checkBox : CB_STATUS.values())
            {
                checkBox.setSelected(true);
            }
        }

        private void clearAllStatusSelection(final ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS)
        {
            for (final JCheckBox checkBox : CB_STATUS.values())
            {
                checkBox.setSelected(false);
            }
        }

        /**
         * Copies the checked boxes into statusFilter, replacing its contents, and schedules a
         * rebuild.
         */
        private void applyStatusFilterSelection(final ImmutableMap<ACO_STATUS, JCheckBox> CB_STATUS)
        {
            final ArrayList<ACO_STATUS> savedStatuses = new ArrayList<>();
            for (final Map.Entry<ACO_STATUS, JCheckBox> entry : CB_STATUS.entrySet())
            {
                final JCheckBox statusCB = entry.getValue();
                if (statusCB.isSelected())
                {
                    savedStatuses.add(entry.getKey());
                }
            }
            statusFilter.clear();
            statusFilter.addAll(savedStatuses);

            model.refresh();
        }

        /**
         * Updates the status label on the Swing event thread. Only isServiceUp decides between
         * empty text and the service-down message.
         */
        public void updateACOServiceStatus(final boolean isServiceUp, final boolean isEMEAUp, final boolean isNAUp)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isServiceUp)
                    {
                        lblServiceStatus.setText("");
                        lblServiceStatus.setBorder(null);
                    }
                    else
                    /* this should "really" say if both EMEA and NA service are up */
                    {
                        lblServiceStatus.setText(SERVICE_DOWN_MSG);
                        lblServiceStatus.setBorder(BorderFactory.createLineBorder(Color.black, 1));
                    }
                }
            });
        }

        // This method must account for 1) if all orders are intended to be shown or 2) only those
        // linked to a parent order. It is currently used for both scenarios.
        public boolean isSelected(final OrderMessage parentMsg, final OrderMessage msg, final boolean includeOrphans)
        {
            // Parent-less children are rejected only when includeOrphans is false; both shown
            // calls pass true.
            if (!includeOrphans && parentMsg == null) {return false;}
            if (msg == null) {return false;}

            boolean showSpread = false;
            boolean showLeg = false;

            // When an order filter is shown, the child's field 17, its parent key, must occur in
            // the label text. For example, a label reading Order: P1 keeps the children of P1.
            if (lblOrderFilter.isShowing()) // if a filter text exists in banner
            {
                // note: the filter matching text will need to be changed if we allow more than
                // 1 order id to be matched
                final boolean showOrderId = lblOrderFilter.getText().contains(msg.getString(17));
                if (!showOrderId)
                {
                    return false;
                }
            }

            // Selected Spread compares the parent's field 1348 with selectedSpreadName. For an
            // orphan the lookup throws, the exception is logged, and the spread test fails.
            if (cboSpreadFilter.getSelectedItem().equals(ALL_SPREADS))
            {
                showSpread = true;
            }
            else
            {
                try
                {
                    showSpread = parentMsg.getString(1348).equals(selectedSpreadName);
                }
                catch (final Exception ex)
                {
                    Log.err(this, "Expecting OEMessageInfo.szOE_SYNTHETIC_SYMBOL_NAME", parentMsg);
                }
            }
            // Lead Only keeps roles containing workingClip. Balance Only keeps every other role,
            // including ones without hedge in the text.
            if (getSelectedLegFilter().equals(ALL_LEGS))
            {
                showLeg = true;
            }
            else
            {
                try
                {
                    boolean isLeadLeg = false;
                    final Object v = msg.getString(53433);
                    isLeadLeg = v.toString().toLowerCase().contains(WC_STR.toLowerCase());
                    showLeg = (isLeadLeg && getSelectedLegFilter().equals(LEAD_ONLY)) || (!isLeadLeg && getSelectedLegFilter().equals(HEDGE_ONLY));
                }
                catch (final Exception ex)
                {
                    Log.err(this, "Expecting OEMessageInfo.szOE_SYNTHETIC_SYMBOL_NAME", parentMsg);
                }
            }
            return showSpread && showLeg;
        }

        /**
         * True when the child's status code from field 53425 maps to a selected status, and false
         * for a null message.
         */
        public boolean orderStatusSelected(final OrderMessage msg)
        {
            boolean showStatus = false;
            if (msg != null)
            {
                final Long acoStatus = msg.getLongValue(53425);
                final ACO_STATUS messageStatus = IN_STATUS.get(acoStatus.longValue());
                showStatus = statusFilter.contains(messageStatus);
            }
            return showStatus;

        }

        /**
         * Spread selections that are null or have no name are ignored.
         */
        public void setSelectedSpread(final MultiLegSpread spread)
        {
            if (spread == null || spread.getName() == null) {return;}
            selectedSpreadName = spread.getName();
            model.refresh();
        }

        /**
         * Builds the order filter label from a comma-separated string of colon pairs. More than
         * five tokens show only the value after the colon in the second token, as a parent order.
         * Otherwise the values from the third token on are listed; for example, x,y,a:O1,b:O2
         * gives Orders: O1, O2. Under a manager view, the spread combo is hidden while the filter
         * is active.
         */
        public void setOrderFilter(String oids) // tokenize and filter what we want
        {
            Log.ui(this, "Filtering by Order IDS: %s", oids);

            final String tokens[] = oids.split(",");
            StringBuilder sb = new StringBuilder();
            if (tokens.length > 5)
            {
                sb = new StringBuilder("     Parent Order: ");
                final String pidTokens[] = tokens[1].split(":");
                sb.append(pidTokens[1] + " ");
            }
            else
            {
                sb = new StringBuilder("     Order" + (tokens.length > 3 ? "s: " : ": "));
                for (int i = 2; i < tokens.length; i++)
                {
                    final String oidTokens[] = tokens[i].split(":");
                    sb.append(oidTokens[1] + (i < tokens.length - 1 ? ", " : " "));
                }
            }
            lblOrderFilter.setText(sb.toString() + "     ");
            if (mgrView != null && mgrView instanceof MLSManagerView)
            // we are navigating or linking event
            {
                cboSpreadFilter.setVisible(false);
            }
            lblOrderFilter.setVisible(true);
            filterPanel.repaint();
            revalidate();
            model.refresh();
        }

        /**
         * Reverses setOrderFilter. It hides and empties the label, shows the spread combo again
         * under a manager view, and schedules a rebuild.
         */
        public void clearOrderFilter()
        {
            lblOrderFilter.setVisible(false);
            if (mgrView != null && mgrView instanceof MLSManagerView)
            // we are navigating or linking event
            {
                cboSpreadFilter.setVisible(true);
            }
            lblOrderFilter.setText("");
            filterPanel.repaint();
            revalidate();
            model.refresh();
        }
    }

    /**
     * Layer over the filter panel that paints a close icon at the right edge of the order filter
     * label, and clears the filter when that icon is clicked.
     */
    class FilterPanelLayerPane extends AnimationLayerUI
    {
        static final int CLOSE_BUTTON_SIZE = 13;
        protected Map<?, ?> desktopHints;
        Icon image;
        JLabel label;
        /**
         * Top-left corner of the icon as last painted. The click handler tests against these
         * values, so a click counts only after the icon has been painted once.
         */
        int lastX = 0;
        int lastY = 0;

        public FilterPanelLayerPane(final FilterPanel filterPanel)
        {
            super(filterPanel);
            label = filterPanel.lblOrderFilter;

            final Toolkit tk = Toolkit.getDefaultToolkit();
            // When the desktop provides no font hints, paintLayer applies neither those hints nor
            // antialiasing.
            desktopHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
            image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/close.svg", CLOSE_BUTTON_SIZE);

            filterPanel.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(final MouseEvent e)
                {
                    if (!label.isShowing()) {return;}
                    // close icon area painted at the right edge of the order filter label
                    final Rectangle r = new Rectangle(lastX, lastY, CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE);
                    // The hit area is the 13 by 13 square at the painted position. For example, a
                    // label at x 200 with width 150 puts it at x 337 to 350.
                    if (r.contains(e.getPoint()))
                    {
                        filterPanel.clearOrderFilter();
                    }

                }
            });
        }

        @Override
        protected void paintLayer(final Graphics2D g2, final JLayer<? extends JComponent> layer)
        {
            super.paintLayer(g2, layer);
            if (!label.isShowing()) {return;}
            if (desktopHints != null)
            {
                g2.addRenderingHints(desktopHints);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            final Rectangle r = label.getBounds();
            g2.setColor(Color.gray);
            // The icon is drawn inside the label's right end, level with its top.
            lastX = r.x + r.width - CLOSE_BUTTON_SIZE;
            lastY = r.y;
            image.paintIcon(layer, g2, lastX, lastY);
        }
    }

    /**
     * Handles linked property buttons. A Clear command first turns off the button's edit mode.
     * Then the button's leg and status filters are applied and the rows rebuilt.
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        final Object sourceObject = e.getSource();
        if (sourceObject instanceof MLSLinkedPropertyButton)
        {
            final MLSLinkedPropertyButton button = (MLSLinkedPropertyButton) sourceObject;
            if (e.getActionCommand().equalsIgnoreCase("Clear"))
            {
                button.setEditMode(false);
            }
            setFilter(button.selectedLegFilter, button.statusFilter);
            model.refresh();
        }
    }
}
