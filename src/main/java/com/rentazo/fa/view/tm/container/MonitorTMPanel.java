/*
 * Shows, in the right half of a horizontal split pane, a table of order messages for the
 * tree-table nodes selected in the sibling panel. When nodes are selected, their order providers
 * go to a data-provider actor that was created with this panel as its listener. The data callbacks
 * post their list edits to the Swing event thread, where a GlazedLists event list drives the table
 * model. Columns follow the selectedFields list, which ExecTableFormat reads on every call, and
 * each row is coloured by its message's trade type and order status. loadTemplate and saveTemplate
 * persist column order, widths, status filter and divider location under dot-joined keys built
 * from a prefix.
 */
package com.rentazo.fa.view.tm.container;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.field.monitor.MonitorField;
import com.rentazo.fa.data.tm.monitor.MonitorMode;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.monitor.MonitorColumnMouseListener;
import com.rentazo.fa.view.tm.monitor.MonitorData;
import com.rentazo.fa.view.tm.monitor.MonitorDataListener;
import com.rentazo.fa.view.tm.monitor.MonitorDataProvider;
import com.rentazo.fa.view.tm.monitor.MonitorRowMouseListener;
import com.rentazo.fa.view.tm.monitor.MonitorSelectionListener;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A monitor view which shows execution updates for the currently selected rows.
 */
public class MonitorTMPanel implements MonitorSelectionListener, MonitorDataListener {
    public static final String MONITORING_BANNER_MESSAGE = "Monitoring <%s>";

    /**
     * Builds template keys: prefix "m" and COLUMN_SIZE_LID give "m.column_size".
     */
    private static final Joiner DOT_JOINER = Joiner.on(".");

    /**
     * Key suffixes; the index and width keys also take the column position as a third part, e.g.
     * "m.column_width.2".
     */
    private static final String COLUMN_SIZE_LID = "column_size";
    private static final String COLUMN_INDEX_LID = "column_index";
    private static final String COLUMN_WIDTH_LID = "column_width";
    private static final String STATUS_FILTER_LID = "status_filter";

    private final NSplitPane splitPane;
    private final JPanel fPanel;

    /**
     * Fields shown as columns in model order, starting with every MonitorField value. Change it
     * only through setSelectedFields so the table columns are rebuilt to match.
     */
    private final List<MonitorField> selectedFields = Lists.newArrayList(MonitorField.values());

    private final MonitorColumnMouseListener colMouseListener;
    private final MonitorRowMouseListener rowMouseListener;

    /**
     * Rows in display order. The data callbacks edit it through invokeLater, and the renderer
     * reads it by row number.
     */
    private final EventList<MonitorData> eventList;
    private final DefaultEventTableModel<MonitorData> tableModel;
    private final JTable fTable;
    private final JScrollPane scrollPane;

    /**
     * Receives the provider collection, monitored rows, the status filter and the shutdown
     * messages.
     */
    private final ActorRef monitorDataProviderRef;
    /**
     * Order providers gathered from the selected nodes; null after clearSelectedNode.
     */
    private Collection<OrderCalculatorProvider> selectedProvider;

    /**
     * Last filter passed to setStatusFilter; written out by saveTemplate.
     */
    private String statusFilter = "";

    /**
     * Picks the edge that auto-scroll follows. With false the top is followed, which matches new
     * rows being inserted at index 0.
     */
    private final boolean scrollToBottom = false;
    private final MonitorMode monitorMode;

    /**
     * siblingPanel becomes the left side of the split pane and the monitor table the right side.
     */
    public MonitorTMPanel(MonitorMode monitorMode, JPanel siblingPanel) {
        this.monitorMode = monitorMode;

        eventList = new BasicEventList<MonitorData>();
        tableModel = new DefaultEventTableModel<MonitorData>(eventList, new ExecTableFormat());
        fTable = new JTable(tableModel);
        // Colours each cell from its row's order message, and a null colour keeps the default
        // look. It reads eventList by the view row, which matches the model row only while no
        // sorter or filter reorders the table.
        fTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                        row, column);

                MonitorData execData = eventList.get(row);
                OrderMessage orderMessage = execData.getOrderMessage();

                Color bgColor = getBackgroundColor(orderMessage);
                if (bgColor != null) {
                    component.setBackground(bgColor);
                }

                Color fgColor = getForegroundColor(orderMessage);
                if (fgColor != null) {
                    component.setForeground(fgColor);
                }

                return component;
            }

        });

        // Columns keep their preferred widths and the table scrolls sideways instead of squeezing
        // them.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTable.setShowGrid(false);
        fTable.setIntercellSpacing(new Dimension(0, 0));

        // Don't want table to stretch vertically to take up empty space
        fTable.setFillsViewportHeight(false);
        scrollPane = new JScrollPane(fTable);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

        fPanel = new JPanel(new BorderLayout());
        fPanel.add(scrollPane, BorderLayout.CENTER);

        // The provider is given this panel as its listener, so its results arrive through
        // clearData, addData, updateData and removeData.
        monitorDataProviderRef = MonitorDataProvider.create(this);

        colMouseListener = new MonitorColumnMouseListener(this);
        fTable.getTableHeader().addMouseListener(colMouseListener);

        rowMouseListener = new MonitorRowMouseListener(this);
        fTable.addMouseListener(rowMouseListener);

        splitPane = new NSplitPane(JSplitPane.HORIZONTAL_SPLIT, siblingPanel, fPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(8);
        splitPane.setInitialDividerLocation(0.5);
    }

    /**
     * Both sides are made visible before removeAll, so neither panel stays hidden after it is
     * detached. SHUTDOWN is sent before PoisonPill so the provider receives it before it stops.
     */
    public void discard() {
        splitPane.getLeftComponent().setVisible(true);
        splitPane.getRightComponent().setVisible(true);
        splitPane.removeAll();

        fTable.getTableHeader().removeMouseListener(colMouseListener);
        fTable.removeMouseListener(rowMouseListener);

        clearSelectedNode();
        monitorDataProviderRef.tell(ActorInfo.SHUTDOWN, null);
        monitorDataProviderRef.tell(PoisonPill.getInstance(), null);
    }

    public MonitorMode getMonitorMode() {
        return monitorMode;
    }

    /**
     * Null for TradeType.NONE, so the renderer keeps its default. A missing status field or an
     * unknown status id gives the per-trade-type default. Otherwise the look-and-feel colour is
     * used, falling back to OEColorDefaults for that trade type and status.
     */
    private Color getBackgroundColor(OrderMessage orderMessage) {
        TradeType tradeType = TradeType.fromOrderMessage(orderMessage);
        if (tradeType == TradeType.NONE) {
            return null;
        }

        final OEFieldLong execStatus = orderMessage.getLong(MonitorField.STATUS.getId());
        if (execStatus == null) {
            return getDefaultBGColor(tradeType);
        }

        final OrderStatus orderStatus = OrderStatus.getOrderStatusByID((execStatus.getInteger()));
        if (orderStatus == null) {
            return getDefaultBGColor(tradeType);
        }

        Color bgColor = LAFSettings.getOrderColors().getTradeRowBgColor(tradeType, orderStatus.getStatus());
        if (bgColor == null) {
            // valueOf needs a TRADE_TYPES constant with exactly the trade type's name and throws
            // IllegalArgumentException otherwise.
            OEColorDefaults.TRADE_TYPES trade_types = OEColorDefaults.TRADE_TYPES.valueOf(tradeType.name());
            bgColor = OEColorDefaults.getTradeTypeColor(orderStatus.getStatus(), trade_types);
        }

        return bgColor;
    }

    /**
     * Follows the same steps as getBackgroundColor, but every fallback is the single default
     * foreground colour.
     */
    private Color getForegroundColor(OrderMessage orderMessage) {
        TradeType tradeType = TradeType.fromOrderMessage(orderMessage);
        if (tradeType == TradeType.NONE) {
            return null;
        }

        final OEFieldLong execStatus = orderMessage.getLong(MonitorField.STATUS.getId());
        if (execStatus == null) {
            return getDefaultFGColor();
        }

        final OrderStatus orderStatus = OrderStatus.getOrderStatusByID((execStatus.getInteger()));
        if (orderStatus == null) {
            return getDefaultFGColor();
        }

        final Color fgColor = LAFSettings.getOrderColors().getTradeRowFgColor(tradeType, orderStatus.getStatus());
        if (fgColor == null) {
            return getDefaultFGColor();
        }

        return fgColor;
    }

    private Color getDefaultBGColor(TradeType tradeType) {
        // Looks up the key "default.<trade type name>".
        return OEColorDefaults.getColor(DOT_JOINER.join("default", tradeType.getName()));
    }

    private Color getDefaultFGColor() {
        return OEColorDefaults.getColor(DOT_JOINER.join("default", "foreground"));
    }

    @Override
    public void clearData() {
        SwingUtilities.invokeLater(() -> eventList.clear());
    }

    /**
     * The edge check runs before the insert, so the view follows the new top row only if the user
     * was already at the followed edge.
     */
    @Override
    public void addData(final MonitorData newData) {
        SwingUtilities.invokeLater(() -> {
            final boolean isAtScrollPosition = MonitorTMPanel.this.isAtScrollPosition();

            eventList.add(0, newData);

            if (isAtScrollPosition) {
                final int scrollToIndex = MonitorTMPanel.this.getScrollToIndex();
                ensureVisibleRow(scrollToIndex);
            }
        });
    }

    /**
     * Keeps the row's position: if oldData sits at index 3, it is removed and newData is inserted
     * at 3. A null or absent oldData puts newData at the top. indexOf and remove both match by
     * equality, so only the first equal element is replaced.
     */
    @Override
    public void updateData(final MonitorData oldData, final MonitorData newData) {
        SwingUtilities.invokeLater(() -> {
            final boolean isAtScrollPosition = MonitorTMPanel.this.isAtScrollPosition();

            int updateIndex = -1;
            if (oldData != null) {
                updateIndex = eventList.indexOf(oldData);
                eventList.remove(oldData);
            }

            if (updateIndex > -1) {
                eventList.add(updateIndex, newData);
            } else {
                eventList.add(0, newData);
            }

            if (isAtScrollPosition) {
                final int scrollToIndex = MonitorTMPanel.this.getScrollToIndex();
                ensureVisibleRow(scrollToIndex);
            }
        });
    }

    @Override
    public void removeData(final MonitorData oldData) {
        SwingUtilities.invokeLater(() -> {
            final boolean isAtScrollPosition = MonitorTMPanel.this.isAtScrollPosition();

            eventList.remove(oldData);

            // Auto-scroll is skipped on an empty list because no row is left to bring into view.
            if (isAtScrollPosition) {
                // We only want to scroll if at the top or bottom
                if (!eventList.isEmpty()) {
                    final int scrollToIndex = MonitorTMPanel.this.getScrollToIndex();
                    ensureVisibleRow(scrollToIndex);
                }
            }
        });
    }

    /**
     * Runs the clear on the calling thread, then replaces the providers. subscribe sends nothing
     * when no provider was found, so the table stays empty.
     */
    @Override
    public void setSelectedNode(final TreeTableNodes selectedNodes) {
        eventList.clear();

        selectedProvider = getOrderProviders(selectedNodes);

        subscribe();
    }

    @Override
    public void clearSelectedNode() {
        // The provider actor is not told, so only the local rows and the selection are dropped.
        selectedProvider = null;
        eventList.clear();
    }

    @Override
    public void updateMonitoredRow(final TreeTableRow treeTableRow) {
        monitorDataProviderRef.tell(treeTableRow, null);
    }


    /**
     * Sends the whole provider collection as one message, and only when it is non-empty.
     */
    private void subscribe() {
        if (selectedProvider == null || selectedProvider.isEmpty()) {
            return;
        }

        monitorDataProviderRef.tell(selectedProvider, null);
    }

    /**
     * Concatenates the orders of every node with duplicates kept. A null selection gives an empty
     * collection.
     */
    private Collection<OrderCalculatorProvider> getOrderProviders(final TreeTableNodes selectedNodes) {
        Collection<OrderCalculatorProvider> nodeOrders =  new ArrayList<>();
        if (selectedNodes == null) {
            return nodeOrders;
        }

        for (TreeTableNode node : selectedNodes) {
            nodeOrders.addAll(node.getOrders());

        }

        return nodeOrders;
    }

    private boolean isAtBottom() {
        final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();

        // True when the scroll value plus the viewport height reaches the bar's maximum.
        return (scrollBar.getValue() + scrollPane.getViewport().getHeight()) >= scrollBar.getMaximum();
    }

    private boolean isAtTop() {
        final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();

        return scrollBar.getValue() <= scrollBar.getMinimum();
    }

    private void ensureVisibleRow(final int row) {
        Rectangle tableRect = fTable.getVisibleRect();
        Rectangle cellRect = fTable.getCellRect(row, 0, true);
        fTable.setSize(tableRect.width, Integer.MAX_VALUE);
        // Keeps the current horizontal offset so that only the vertical scroll changes.
        cellRect.x = tableRect.x;
        fTable.scrollRectToVisible(cellRect);
    }

    private boolean isAtScrollPosition() {
        boolean isAtScrollPosition;
        if (scrollToBottom) {
            isAtScrollPosition = isAtBottom();
        } else {
            isAtScrollPosition = isAtTop();
        }

        return isAtScrollPosition;
    }

    /**
     * Row index that auto-scroll brings into view; it is 0 when following the top.
     */
    private int getScrollToIndex() {
        int index;
        if (scrollToBottom) {
            index = eventList.size();
        } else {
            index = 0;
        }

        return index;
    }

    /**
     * A column count of 0 means the stored layout has no monitor columns, and nothing is changed.
     * Each column i reads its field id from "prefix.column_index.i" and its width from
     * "prefix.column_width.i", with a default of 100.
     */
    public void loadTemplate(final BasketType basketType, final String keyPrefix,
                              final TemplateLayout templateLayout) {
        final String colSizeKey = DOT_JOINER.join(keyPrefix, COLUMN_SIZE_LID);
        final int colSize = templateLayout.getInt(basketType, colSizeKey, 0);
        if (colSize == 0) {
            //This isn't a monitor template (or there is no template at all)
            return;
        }

        final ImmutableList.Builder<MonitorField> columnIndexBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Integer> columnWidthsBuilder = ImmutableList.builder();
        for (int index = 0; index < colSize; index++) {
            final String colIdxKey = DOT_JOINER.join(keyPrefix, COLUMN_INDEX_LID, index);
            final String fieldLid = templateLayout.getString(basketType, colIdxKey);
            final MonitorField mField = MonitorField.getMonitorFieldByLID(fieldLid);
            // Returns before any state is touched, because fields are applied only after every id
            // has resolved.
            if (mField == null) {
                StringOut.println("Error: Unable to load TemplateLayout " + templateLayout.toString() + " in "
                        + MonitorTMPanel.class.getSimpleName() + ". Missing field for layout ID " + fieldLid);
                return;
            }
            columnIndexBuilder.add(mField);

            final String colWidthKey = DOT_JOINER.join(keyPrefix, COLUMN_WIDTH_LID, index);
            final Integer colWidth = templateLayout.getInt(basketType, colWidthKey, 100);
            columnWidthsBuilder.add(colWidth);
        }

        // Rebuilds the columns first so the widths below land on the new columns, in view order,
        // up to the shorter of the column count and the width list.
        setSelectedFields(columnIndexBuilder.build());

        final Iterator<Integer> widths = columnWidthsBuilder.build().iterator();
        final TableColumnModel tableColumnModel = fTable.getColumnModel();
        for (int index = 0; index < tableColumnModel.getColumnCount() && widths.hasNext(); index++) {
            int width = widths.next();
            TableColumn tableColumn = tableColumnModel.getColumn(index);
            tableColumn.setPreferredWidth(width);
        }

        //Load the status filter
        final String statusFilterKey = DOT_JOINER.join(keyPrefix, STATUS_FILTER_LID);
        final String statusFilter = templateLayout.getString(basketType, statusFilterKey, "");
        // An absent key gives "", which is still stored and sent to the provider.
        setStatusFilter(statusFilter);

        // This key is plain concatenation without a dot, so prefix "m" gives "mdivider.location",
        // the same form saveTemplate writes. Location -1 means none was stored.
        int dividerLocation = templateLayout.getInt(basketType, (keyPrefix
                + "divider.location"), -1);
        if (dividerLocation > -1) {
            splitPane.setInitialDividerLocation(dividerLocation);
            splitPane.setDividerLocation(dividerLocation);
        }
    }

    /**
     * Writes the columns in view order, taking each width from the view column and each field id
     * through its model index. If field B was dragged to the front, "prefix.column_index.0" holds
     * B, and loadTemplate restores that order.
     */
    public void saveTemplate(final String keyPrefix, final TemplateBuilder templateLayout) {
        final String colSizeKey = DOT_JOINER.join(keyPrefix, COLUMN_SIZE_LID);
        final int colSize = selectedFields.size();
        templateLayout.putInt(colSizeKey, colSize);

        final TableColumnModel tableColumnModel = fTable.getColumnModel();
        for (int index = 0; index < colSize; index++) {
            TableColumn tableColumn = tableColumnModel.getColumn(index);
            final int columnWidth = tableColumn.getWidth();

            final String colWidthKey = DOT_JOINER.join(keyPrefix, COLUMN_WIDTH_LID, index);
            templateLayout.putInt(colWidthKey, columnWidth);

            final String fieldLid = selectedFields.get(tableColumn.getModelIndex()).getLayoutId();
            final String colIdxKey = DOT_JOINER.join(keyPrefix, COLUMN_INDEX_LID, index);
            templateLayout.putString(colIdxKey, fieldLid);
        }

        //Save the status filter
        final String statusFilterKey = DOT_JOINER.join(keyPrefix, STATUS_FILTER_LID);
        templateLayout.putString(statusFilterKey, statusFilter);

        int dividerLocation = splitPane.getDividerLocation();
        if (dividerLocation > -1) {
            templateLayout.putInt(keyPrefix + "divider.location", dividerLocation);
        }
    }

    private void deleteAllColumns() {
        final Enumeration<TableColumn> tableColumns = fTable.getColumnModel().getColumns();
        while (tableColumns.hasMoreElements()) {
            fTable.removeColumn(tableColumns.nextElement());
        }
    }

    public JTable getTable() {
        return fTable;
    }

    public List<MonitorField> getSelectedFields() {
        // Returns a copy, so callers cannot change the live column list.
        return ImmutableList.copyOf(selectedFields);
    }

    /**
     * columnIndex is a view position and is mapped to a model index because columns may have been
     * dragged. With fields [A,B,C] shown as [C,A,B], index 0 maps to model 2 and removes C. An
     * index at or past the field count is ignored.
     */
    public void removeColumn(final int columnIndex) {
        InvokeSwing.checkAccessThread();

        if (columnIndex >= selectedFields.size()) {
            return;
        }

        final TableColumnModel colModel = fTable.getColumnModel();

        // Get the mapping from the view index to the model index
        final int modelIndex = colModel.getColumn(columnIndex).getModelIndex();
        final List<MonitorField> selectedFieldsCopy = Lists.newArrayList(selectedFields);
        selectedFieldsCopy.remove(modelIndex);

        setSelectedFields(selectedFieldsCopy);
    }

    /**
     * Must run on the Swing thread. The field list is replaced first, then the columns are dropped
     * and a fresh ExecTableFormat is installed over the new list.
     */
    public void setSelectedFields(final Iterable<MonitorField> newSelectedFields) {
        InvokeSwing.checkAccessThread();

        selectedFields.clear();
        selectedFields.addAll(ImmutableList.copyOf(newSelectedFields));


        deleteAllColumns();
        tableModel.setTableFormat(new ExecTableFormat());
    }

    /**
     * null is ignored. Any other value is stored and sent to the provider as a FILTER_STATUS
     * message.
     */
    public void setStatusFilter(final String statusFilter) {
        if (statusFilter == null) {
            return;
        }
        this.statusFilter = statusFilter;

        monitorDataProviderRef.tell(ActorMessage.obtain(ActorInfo.FILTER_STATUS, statusFilter), null);
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    /**
     * index is a model row, not a view row.
     */
    public MonitorData getMonitorDataAt(final int index) {
        return tableModel.getElementAt(index);
    }

    public NSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * Reads selectedFields on every call, so the format reflects the current field list. Every
     * column reports MonitorData as its class, so JTable falls back to the Object renderer set in
     * the constructor, and the comparator expects Comparable column values.
     */
    private class ExecTableFormat implements AdvancedTableFormat<MonitorData> {
        public int getColumnCount() {
            return selectedFields.size();
        }

        public String getColumnName(final int column) {
            return selectedFields.get(column).getName();
        }

        public Object getColumnValue(final MonitorData baseObject, final int column) {
            final MonitorField field = selectedFields.get(column);

            return baseObject.getColumnValue(field);
        }

        public Class<?> getColumnClass(final int column) {
            return MonitorData.class;
        }

        public Comparator<?> getColumnComparator(final int column) {
            return GlazedLists.comparableComparator();
        }
    }

}
