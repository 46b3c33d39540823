/*
 * Shows one expandable block of an order-confirmation view: a toggle column on the left, a
 * one-line summary table beside it, and a detail table below that gets zero size while collapsed.
 * setData swaps in the summary and detail models and re-runs the optional TableConfigurator. It
 * then scans the detail rows to set the LMT and ECN flags and rebuilds the two right-click menus
 * from the destination's permissions. mouseReleased later reads those flags and menus to decide
 * whether a popup may open on the detail table. Width changes and moves of summary columns go to a
 * ColumnListener, and sibling rows can be made to match through setParentColumnWidth and
 * moveParentColumn. doLayout is overridden, so every child's bounds come from it and from
 * getPreferredSize rather than from the panel's layout manager.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.CustomTraversableTable;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.BlockTableSelectionChange;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts as its own listener for summary-column width and order changes and for mouse releases on
 * both tables and both headers; the callbacks of each interface that it does not need are left
 * empty.
 */
public class TwoLevelTableRow extends JPanel implements PropertyChangeListener, TableColumnModelListener, MouseListener {
    private AdjacencyHint adjacentHint; // indicates if the row is adjacent to this one
    private ColumnListener columnListener; // listens for any column changes

    private RowToggle toggleTable; // handles expand/collapse ui

    /**
     * One-line summary table; its column model is the one watched for width and move events.
     */
    private JTable parentTable;
    /**
     * Detail table; setData expects its model to be an OrderDetailTableModel, and doLayout gives
     * it zero size while collapsed.
     */
    private JTable childTable;

    /**
     * Both menus are rebuilt on every setData and set to null when they do not apply; showPopup
     * does nothing for a null menu.
     */
    private NPopupMenu typePopupMenu = null;
    private NPopupMenu pricePopupMenu = null;
    /**
     * Optional; when null, setData installs the models without configuring the tables or
     * registering the column listeners.
     */
    private TableConfigurator tableConfigurator;
    /**
     * Recomputed by setData; when true the order-type menu is not built and mouseReleased will not
     * offer it.
     */
    private boolean isECN = false;

    /**
     * Recomputed by setData; when true the price menu is built and can open from detail column 5.
     */
    private boolean hasLMTOrder = false;

    /**
     * The tables exist from construction, but the column listeners are only registered once
     * setData runs with a configurator set.
     */
    public TwoLevelTableRow() {
        createComponents();
        initializeLayout();
    }

    private void createComponents() {
        // create the handle table
        toggleTable = new RowToggle();
        // Any change in the toggle's model counts as an expand or collapse and triggers a relayout
        // of the container and window.
        toggleTable.getModel().addTableModelListener(new RowExpansionListener());

        // create the master/detail tables
        parentTable = createTable(createParentTableModel(), "two.level.parent");
        // Auto-resize is off, so the table does not stretch its columns to fit the width it is
        // given by doLayout.
        parentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        childTable = createTable(createChildTableModel(), "two.level.child");
        childTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // make sure we get called back on our mouse events
        parentTable.addMouseListener(this);
        childTable.addMouseListener(this);
        parentTable.getTableHeader().addMouseListener(this);
        childTable.getTableHeader().addMouseListener(this);
    }

    private void initializeLayout() {
        // N.B. we do not use a child layout manager; there exists hackery in
        //		our layout process that is best handled by the doLayout method.

        add(toggleTable.getTableHeader());
        add(toggleTable);
        add(parentTable.getTableHeader());
        add(parentTable);
        add(childTable.getTableHeader());
        add(childTable);
    }

    private void initializeEventHandlers() {
        cleanupEventHandlers(); // in case we are configured multiple times

        // make sure we get called for any column width changes
        TableColumnModel model = parentTable.getColumnModel();
        model.addColumnModelListener(this);
        for (int i = 0; i < model.getColumnCount(); ++i) {
            TableColumn col = model.getColumn(i);
            col.addPropertyChangeListener(this);
        }
    }

    /**
     * Every table is a CustomTraversableTable sharing the single BlockTableSelectionChange
     * verifier, with the dialog font and a row height set by NSwingUtils.initRowHeight from that
     * font.
     */
    private JTable createTable(TableModel model, String name) {
        // setup the table
        CustomTraversableTable table = new CustomTraversableTable(model);
        table.addSelectionChangeVerifier(BlockTableSelectionChange.getInstance());
        table.setName(name);
        table.setFont(LAFSettings.getDialogFont());

        NSwingUtils.initRowHeight(table, table.getFont());
        return table;
    }

    /**
     * Removing a listener that was never added has no effect in Swing, so this can run before any
     * configuration has happened.
     */
    private void cleanupEventHandlers() {
        // remove the listeners for any column width changes
        TableColumnModel model = parentTable.getColumnModel();
        model.removeColumnModelListener(this);
        for (int i = 0; i < model.getColumnCount(); ++i) {
            TableColumn col = model.getColumn(i);
            col.removePropertyChangeListener(this);
        }
    }

    /**
     * Listeners are registered after the configurator has run, so they attach to the columns
     * present once configuration is done.
     */
    private void configureTables() {
        if (tableConfigurator != null) {
            tableConfigurator.configureTable(parentTable);
            tableConfigurator.configureTable(childTable);
            initializeEventHandlers();
        }
    }

    /**
     * cleanupEventHandlers runs even without a configurator, so the column listeners are removed
     * in every case.
     */
    public void unconfigureTables() {
        if (tableConfigurator != null) {
            tableConfigurator.unconfigureTable(parentTable);
            tableConfigurator.unconfigureTable(childTable);
        }
        cleanupEventHandlers();
    }

    /**
     * Callers pass the summary model first and the detail model second; the detail model must be
     * an OrderDetailTableModel or the cast below throws ClassCastException.
     */
    public void setData(TableModel parent, TableModel child) {
        // let the current listeners unlisten
        unconfigureTables();

        parentTable.setModel(parent);
        // JTable.setModel ignores a model identical to the current one, so a throwaway model is
        // set first to force the table to drop its columns, rebuild them and listen to child
        // again.
        if (childTable.getModel() == child) {
            childTable.setModel(new DefaultTableModel());
        }
        childTable.setModel(child);

        configureTables(); // let the new listeners listen

        revalidate();
        repaint();

        // loop through the contained rows and see if any have an LMT type order, and whether the destination is ECN type
        String dest = "";
        hasLMTOrder = false;
        // Both flags are reset before the scan so rows of a previous model cannot leave them set.
        isECN = false;
        OrderDetailTableModel odtModel = (OrderDetailTableModel) this.childTable.getModel();
        List<OrderConfirmRow> rows = odtModel.getRows();
        for (OrderConfirmRow row : rows) {
            // A row whose field 27 holds 1 sets hasLMTOrder; one such row is enough.
            int orderType = row.getForwardingMessage().getFieldLong(27).getInteger();
            if (orderType == 1) {
                hasLMTOrder = true;
            }
            dest = row.getForwardingMessage().getFieldString(42).toString();
        }

        final OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            // A broker type of 3 marks the destination as ECN, which later suppresses the
            // order-type menu.
            final OEFieldDestinationTypeInfo destInfo = destinations.findBrokerTypeInfo(dest);
            if (destInfo != null) {
                int brokerID = destInfo.getType();
                if (brokerID == 3) {
                    isECN = true;
                }
            }

            // A name not in the destination list is retried as a custom destination and, if found,
            // replaced by that custom destination's parent for the permission checks.
            OEFieldDestination destination = destinations.findDestination(dest);
            if (destination == null) {
                // check for custom destination
                CustomDestination customDest = CustomDestinationUtils.findCustomDestination(dest);
                if (customDest != null) {
                    destination = customDest.getParentDest();
                }
            }

            // Without a destination there is nothing to check permissions against, so both menus
            // are cleared and menu building is skipped.
            if (destination == null) {
                typePopupMenu = null;
                pricePopupMenu = null;
                return;
            }

            // build out the appropriate menus
            JMenuItem item = null;
            String menuName = "";
            Font menuFont = null;

            // The price menu does not depend on destination permissions; it only needs one LMT
            // row.
            if (hasLMTOrder) {
                pricePopupMenu = new NPopupMenu();
                menuName = "Price Change";
                pricePopupMenu.setName(menuName);
                menuFont = LAFSettings.getMenuFont();
                pricePopupMenu.setFont(menuFont);
                pricePopupMenu.setLightWeightPopupEnabled(true);
                // One listener instance serves all items of this menu; the items differ only by
                // their PriceCodes action command.
                PriceCodeChangeMenuActionListener pcmActionListener = new PriceCodeChangeMenuActionListener();

                item = new JMenuItem("Static LMT Bid");
                item.setActionCommand(PriceCodes.STATIC_BID_ITEM);
                item.addActionListener(pcmActionListener);
                pricePopupMenu.add(item);

                item = new JMenuItem("Static LMT Ask");
                item.setActionCommand(PriceCodes.STATIC_ASK_ITEM);
                item.addActionListener(pcmActionListener);
                pricePopupMenu.add(item);

                item = new JMenuItem("Static LMT Last");
                item.setActionCommand(PriceCodes.STATIC_LAST_ITEM);
                item.addActionListener(pcmActionListener);
                pricePopupMenu.add(item);

                item = new JMenuItem("Static LMT Mid");
                item.setActionCommand(PriceCodes.STATIC_MID_ITEM);
                item.addActionListener(pcmActionListener);
                pricePopupMenu.add(item);

                item = new JMenuItem("Static TgtPx");
                item.setActionCommand(PriceCodes.STATIC_TARGET_PRICE_ITEM);
                item.addActionListener(pcmActionListener);
                pricePopupMenu.add(item);
            }
            else {
                pricePopupMenu = null; // make sure we don't keep an unused popup around
            }

            // Each group below appears only if destination.allows or allows2 accepts its flag, so
            // the menu can end up with no items when none match.
            if (!isECN) {
                typePopupMenu = new NPopupMenu();
                menuName = "Order Type/Price Change";
                typePopupMenu.setName(menuName);
                menuFont = LAFSettings.getMenuFont();

                typePopupMenu.setFont(menuFont);
                typePopupMenu.setLightWeightPopupEnabled(true);
                PriceCodeChangeMenuActionListener pcmActionListener = new PriceCodeChangeMenuActionListener();

                if (destination.allows(8)) {
                    item = new JMenuItem("MKT");
                    item.setActionCommand(PriceCodes.MKT_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);
                }

                if (destination.allows(16)) {
                    item = new JMenuItem("Static LMT Bid");
                    item.setActionCommand(PriceCodes.STATIC_BID_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("Static LMT Ask");
                    item.setActionCommand(PriceCodes.STATIC_ASK_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("Static LMT Last");
                    item.setActionCommand(PriceCodes.STATIC_LAST_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("Static LMT Mid");
                    item.setActionCommand(PriceCodes.STATIC_MID_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("Static TgtPx");
                    item.setActionCommand(PriceCodes.STATIC_TARGET_PRICE_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);
                }

                if (destination.allows(1048576)) {
                    item = new JMenuItem("MOC");
                    item.setActionCommand(PriceCodes.MOC_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);
                }

                // MOO needs both the flag that gates MKT and its own flag.
                if (destination.allows(8) &&
                    destination.allows(131072)) {
                    item = new JMenuItem("MOO");
                    item.setActionCommand(PriceCodes.MOO_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);
                }

                // The LOC items use allows2, a separate permission check from allows.
                if (destination.allows2(67108864)) {
                    item = new JMenuItem("LOC Bid");
                    item.setActionCommand(PriceCodes.LOC_BID_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("LOC Ask");
                    item.setActionCommand(PriceCodes.LOC_ASK_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("LOC Last");
                    item.setActionCommand(PriceCodes.LOC_LAST_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("LOC Mid");
                    item.setActionCommand(PriceCodes.LOC_MID_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);

                    item = new JMenuItem("LOC Target Price");
                    item.setActionCommand(PriceCodes.LOC_TARGET_PRICE_ITEM);
                    item.addActionListener(pcmActionListener);
                    typePopupMenu.add(item);
                }
            }
            else {
                typePopupMenu = null; // make sure we don't keep an unused popup around
            }
        }
    }

    /**
     * Returns the detail model; getSummary returns the summary model.
     */
    public TableModel getData() {
        return childTable.getModel();
    }

    public TableModel getSummary() {
        return parentTable.getModel();
    }

    /*
        ** Overrides **
    */

    @Override
    public void doLayout() {
        // hard coded layout

        JComponent header = toggleTable.getTableHeader();
        // Example: a toggle header of 20x18 and a toggle table of 20x48 give toggleW 20; the
        // summary header goes at (20,0), the summary table at (20,18), and the detail header right
        // below the summary table at x 20.
        Dimension size = header.getPreferredSize();
        header.setSize(size);
        header.setLocation(0, 0);

        toggleTable.setSize(toggleTable.getPreferredSize());
        toggleTable.setLocation(0, getLowerY(header));

        int toggleW = getFarX(toggleTable);

        header = parentTable.getTableHeader();
        size = header.getPreferredSize();
        header.setSize(size);
        header.setLocation(toggleW, 0);

        parentTable.setSize(parentTable.getPreferredSize());
        // Uses the toggle table's y so the summary rows line up with the toggle rows beside them.
        parentTable.setLocation(header.getX(), toggleTable.getY());

        header = childTable.getTableHeader();

        // the child header and table get no size while collapsed
        size = isExpanded() ? header.getPreferredSize() : new Dimension();
        header.setSize(size);
        header.setLocation(toggleW, getLowerY(parentTable));

        size = isExpanded() ? childTable.getPreferredSize() : new Dimension();
        childTable.setSize(size);
        childTable.setLocation(toggleW, getLowerY(header));
    }

    /**
     * Bottom edge of a component in this panel's coordinates, used to stack each piece under the
     * previous one.
     */
    private int getLowerY(Component c) {
        return c.getY() + c.getHeight();
    }

    private int getFarX(Component c) {
        return c.getX() + c.getWidth();
    }

    /**
     * The dark strip is painted before the children so the tables draw over it.
     */
    @Override
    protected void paintChildren(Graphics g) {
        paintDarkBackground(g);
        super.paintChildren(g);
    }

    private void paintDarkBackground(Graphics g) {
        // cleanup sets toggleTable to null, and this check then skips the strip.
        if (this.toggleTable != null) {
            int h = this.getHeight();
            // The strip runs from x 0 to the detail table's x, which doLayout sets to the toggle
            // column's width, and spans the full height.
            int w = this.childTable.getX();

            // store the old graphics color
            Color c = g.getColor();
            // The original color is put back after filling so the children paint with the Graphics
            // color they had.
            Color bg = UIManager.getColor("Panel.background").darker();

            g.setColor(bg);
            g.fillRect(0, 0, w, h);
            g.setColor(c);

            // ensure the table buttons are the right color

            toggleTable.setBackground(bg);
        }
    }

    /**
     * Example: summary width 500, expanded detail width 650 and toggle width 20 give 670;
     * collapsed it is 520. Height is the summary table plus its header, plus the detail table and
     * its header only when expanded.
     */
    @Override
    public Dimension getPreferredSize() {
        // just return the biggest width/height we can find

        Dimension d = parentTable.getPreferredSize();

        int childWidth = isExpanded() ? getPreferredWidth(childTable) : 0;
        d.width = Math.max(d.width, childWidth);
        d.width += toggleTable.getPreferredSize().width;

        int parentHeight = getPreferredTableHeight(parentTable);
        int childHeight = isExpanded() ? getPreferredTableHeight(childTable) : 0;
        d.height = parentHeight + childHeight;

        return d;
    }

    /*
        ** Expand/Collapse **
    */

    public boolean isExpanded() {
        // Expansion state lives only in the toggle table; the other expand and collapse methods
        // delegate here or to setExpanded.
        return toggleTable.isExpanded();
    }

    public void setExpanded(boolean expanded) {
        toggleTable.setExpanded(expanded);
    }

    public boolean isCollapsed() {
        return !isExpanded();
    }

    public void setCollapsed(boolean collapsed) {
        setExpanded(!collapsed);
    }

    /*
        ** Utilities **
    */

    private int getPreferredWidth(JComponent comp) {
        return comp.getPreferredSize().width;
    }

    private int getPreferredHeight(JComponent comp) {
        return comp.getPreferredSize().height;
    }

    private int getPreferredTableHeight(JTable table) {
        return table.getPreferredSize().height
                + table.getTableHeader().getPreferredSize().height;
    }

    /*
        ** Row Adjacency **
    */

    public boolean isAdjacent() {
        // Without a hint a row is never adjacent.
        return adjacentHint == null ? false : adjacentHint.isAdjacent(this);
    }

    public void setAdjacentHint(AdjacencyHint hint) {
        adjacentHint = hint;
    }

    /*
        ** Column Width Listeners **
    */

    public void setColumnListener(ColumnListener listener) {
        this.columnListener = listener;
    }

    /**
     * Revalidating the parent makes it ask again for this row's preferred size, which changes with
     * expansion; the window is then resized to show the new height.
     */
    private class RowExpansionListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            Container c = TwoLevelTableRow.this.getParent();
            if (c instanceof JComponent) {
                ((JComponent) c).revalidate();

                // Runs only when the parent is a JComponent, so a row whose parent is anything
                // else skips the window reshape too.
                TwoLevelTableRow.this.reshapeWindow();
            }
        }
    }

    /**
     * columnWidthChanged receives the column's model index from propertyChange, while columnMoved
     * receives the view indices of the move.
     */
    public interface ColumnListener {
        public void columnWidthChanged(TwoLevelTableRow row, int column, int width);

        public void columnMoved(TwoLevelTableRow row, int oldIndex, int newIndex);
    }

    public interface AdjacencyHint {
        public boolean isAdjacent(TwoLevelTableRow row);
    }

    /**
     * The one-pixel widening and the pack make the window lay itself out again for the rows' new
     * preferred sizes, and the final setSize puts back the size it had before.
     */
    private void reshapeWindow() {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            Dimension d = w.getSize();
            w.setSize(d.width + 1, d.height);
            w.pack();
            w.setSize(d);
        }
    }

    public void addParentListSelectionListener(ListSelectionListener listener) {
        parentTable.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeParentListSelectionListener(ListSelectionListener listener) {
        parentTable.getSelectionModel().removeListSelectionListener(listener);
    }

    public void addChildListSelectionListener(ListSelectionListener listener) {
        childTable.getSelectionModel().addListSelectionListener(listener);
    }

    /*
        ** Property Change/Column Model Listening **
    */

    public void propertyChange(PropertyChangeEvent evt) {
        // Only width events are forwarded, and the column's model index is reported rather than
        // its view position.
        if ("width".equals(evt.getPropertyName())) {
            if (columnListener != null) {
                TableColumn col = (TableColumn) evt.getSource();
                int indx = col.getModelIndex();
                int width = col.getWidth();
                columnListener.columnWidthChanged(this, indx, width);
            }
        }
    }

    /**
     * column is a view index into this row's summary column model.
     */
    public void setParentColumnWidth(int column, int width) {
        TableColumn col = parentTable.getColumnModel().getColumn(column);
        col.setPreferredWidth(width);
    }

    /**
     * Moving fires this row's own columnMoved callback, so the ColumnListener is also told of a
     * move made through here.
     */
    public void moveParentColumn(int fromIndex, int toIndex) {
        TableColumnModel model = parentTable.getColumnModel();
        model.moveColumn(fromIndex, toIndex);
    }

    public void columnMoved(TableColumnModelEvent e) {
        if (columnListener != null) {
            columnListener.columnMoved(this, e.getFromIndex(), e.getToIndex());
        }
    }

    /**
     * Only moves matter; the other column model events are ignored.
     */
    public void columnAdded(TableColumnModelEvent e) {
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    public void columnRemoved(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    /*
        ** Colors **
    */

    public void setDetailBackground(Color color) {
        // Colors apply to the tables only; the toggle's color is reset from the panel background
        // on each paint.
        childTable.setBackground(color);
    }

    public void setParentBackground(Color color) {
        parentTable.setBackground(color);
    }

    /*
        ** Table Models **
    */

    private TableModel createParentTableModel() {

        // Placeholder columns and one empty row, shown until setData installs the real summary
        // model.
        String[] cols = new String[] {"Exclude", "Destination", "Broker Strat", "Original", "Executed", "Leaves", "Num Orders"};

        DefaultTableModel model = new DefaultTableModel(cols, 1);

        return model;
    }

    private TableModel createChildTableModel() {
        // Placeholder detail columns with three empty rows, replaced by setData.
        String[] cols = new String[] {"Exclude", "Symbol", "Order Type", "Original", "Executed", "Leaves", "Entry Price", "Start Time", "End Time",
                                      "Execution Type", "Strike Price", "Use Dark Books"};

        DefaultTableModel model = new DefaultTableModel(cols, 3);
        return model;
    }

    public TableConfigurator getTableConfigurator() {
        return tableConfigurator;
    }

    public void setTableConfigurator(TableConfigurator tableConfigurator) {
        this.tableConfigurator = tableConfigurator;
    }

    /**
     * Returns the top-left of the detail row whose forwarding message is object, in this panel's
     * coordinates, or null when the detail model is not an OrderDetailTableModel or no row
     * matches.
     */
    public Point getLocation(Object object) {
        Point loc = getLocationForObject(childTable, object);
        if (loc != null) {
            loc = SwingUtilities.convertPoint(childTable, loc, this);
        }
        return loc;
    }

    private Point getLocationForObject(JTable table, Object obj) {
        TableModel tm = table.getModel();
        if (!(tm instanceof OrderDetailTableModel)) {
            return null;
        }

        OrderDetailTableModel model = (OrderDetailTableModel) table.getModel();

        // the point will end up being the actual row we find
        Point p = new Point();

        List<OrderConfirmRow> rows = model.getRows();
        int len = rows.size();
        for (int i = 0; i < len; ++i) {
            OrderConfirmRow data = rows.get(i);
            OrderConfirmMessage target = data.getForwardingMessage();
            // Matching is by identity, not by equals.
            if (obj == target) {
                return p;
            }
            // y adds up the heights of the rows before the match; with heights 16, 16 and 20, a
            // match at index 2 gives y 32, and x stays 0.
            p.y += table.getRowHeight(i);
        }

        return null;
    }

    /**
     * Selects exactly one detail row, replacing any previous selection; it returns false and
     * leaves the selection alone when the model is of another kind or indexOf gives -1.
     */
    public boolean setItemSelected(Object obj) {
        // only the order detail table can handle this at the moment

        if (!(childTable.getModel() instanceof OrderDetailTableModel)) {
            return false;
        }
        OrderDetailTableModel model = (OrderDetailTableModel) childTable.getModel();
        int rowIndex = model.indexOf(obj);

        if (rowIndex == -1) {
            return false;
        }

        childTable.setRowSelectionInterval(rowIndex, rowIndex);

        return true;
    }

    /**
     * Summary model first, then the detail model.
     */
    public List<TableModel> getTableModels() {
        ArrayList<TableModel> models = new ArrayList<TableModel>();
        models.add(getSummary());
        models.add(getData());
        return models;
    }

    public JTable getParentTable() {
        return parentTable;
    }

    public JTable getChildTable() {
        return childTable;
    }

    /**
     * Detaches what setData and the constructor attached and releases the configurator, hint and
     * column listener; toggleTable is cleared too, which paintDarkBackground checks for.
     */
    public void cleanup() {
        unconfigureTables();
        cleanupEventHandlers();

        if (this.tableConfigurator != null) {
            this.tableConfigurator.cleanup();
        }
        this.tableConfigurator = null;

        parentTable.removeMouseListener(this);
        childTable.removeMouseListener(this);
        parentTable.getTableHeader().removeMouseListener(this);
        childTable.getTableHeader().removeMouseListener(this);

        this.adjacentHint = null;
        this.columnListener = null;

        this.toggleTable = null;
    }


    /*
        ** Mouse Listener for handling row selection **
    */
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    /**
     * Popups are checked on release, where isPopupTrigger reports the right-click on some
     * platforms; a header release also selects the column under the pointer.
     */
    public void mouseReleased(MouseEvent e) {
        JTable table;
        // row stays -1 for header releases, which rules out the type menu there and lets the price
        // menu skip its per-row check.
        int row = -1;

        if (e.getSource() instanceof JTableHeader) {

            table = ((JTableHeader) e.getSource()).getTable();
            doColumnSelection((JTableHeader) e.getSource(), e);

        }
        else if (e.getSource() instanceof JTable) {

            table = (JTable) e.getSource();
            row = table.rowAtPoint(e.getPoint());

        }
        else {
            return;
        }
        // col is a view column index, so the checks against 4 and 5 follow the column order on
        // screen.
        int col = table.columnAtPoint(e.getPoint());

        // The type menu needs a body release on an editable cell of detail column 4 with a non-ECN
        // destination.
        if ((table.equals(childTable)) && (col == 4) && (!isECN) && (row >= 0) && (table.isCellEditable(row, col)) && e.isPopupTrigger()) {

            showPopup(typePopupMenu, table.getTableHeader(), e);

        }

        if ((table.equals(childTable)) && (col == 5) && hasLMTOrder) {
            // For a body release the price menu opens only if the row under the pointer itself has
            // order type 1; a header release skips this check and offers the menu for all rows.
            if (e.getSource() instanceof JTable && (row >= 0) && (row <= childTable.getRowCount())) {
                List<OrderConfirmRow> rows = ((OrderDetailTableModel) childTable.getModel()).getRows();
                OrderConfirmRow order = rows.get(row);
                OEFieldLong oTypeField = (OEFieldLong) order.getForwardingMessage().getField(27);
                int orderType = oTypeField.getInteger();
                if (orderType != 1) {
                    return;
                }
            }
            // the clicked row is LMT, or the header was clicked
            if (e.isPopupTrigger()) {
                showPopup(pricePopupMenu, table.getTableHeader(), e);
            }
        }
    }

    /**
     * getColumnIndexAtX gives -1 past the last column, and then nothing happens; otherwise the
     * column is selected and the table's focusHeader action is run, which this code expects the
     * action map to hold.
     */
    private void doColumnSelection(JTableHeader header, MouseEvent me) {
        int column = header.getColumnModel().getColumnIndexAtX(me.getPoint().x);
        if (column >= 0) {
            header.getTable().setColumnSelectionInterval(column, column);
            Action focusAction = header.getTable().getActionMap().get("focusHeader");
            focusAction.actionPerformed(new ActionEvent(header.getTable(), 0, "focusHeader"));
        }
    }

    /**
     * The selection is set before showing so the menu's actions work on the rows clicked: every
     * row for a header click, or the single row under the pointer for a body click.
     */
    private void showPopup(NPopupMenu menu, JTableHeader header, MouseEvent mouseEvent) {
        if (menu != null) {
            JTable table = header.getTable();
            int row = table.rowAtPoint(mouseEvent.getPoint());
            // select all rows if we only clicked on the header
            if (mouseEvent.getSource() instanceof JTableHeader) {
                int rowCount = table.getRowCount();
                // if we actually have rows to select
                if (rowCount > 0) {
                    table.setRowSelectionInterval(0, rowCount - 1);
                }
            }
            // select the row that the mouse is over
            else {
                table.setRowSelectionInterval(row, row);
            }

            // A header click's y is in header coordinates; when that point falls outside the
            // table's visible area it is shifted down by the visible area's top, so the menu opens
            // in the part of the table currently scrolled into view.
            Rectangle rect = table.getVisibleRect();
            int x = mouseEvent.getPoint().x;
            int y = mouseEvent.getPoint().y;
            if (!rect.contains(x, y)) {
                y += rect.y;
            }
            menu.show(table, x, y);
        }
    }
}
