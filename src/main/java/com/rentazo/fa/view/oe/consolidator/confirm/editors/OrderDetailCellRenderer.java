package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This table cell renderer delegates to a wrapped table cell renderer.  After the wrapped
 * table cell renderer completes rendering the cell, this renderer will modify certain aspects
 * of the rendered cell based on the state of the view and/or model.
 */
public class OrderDetailCellRenderer implements TableCellRenderer {
    /**
     * Indexes into the array returned by getNonCheckedColors.
     */
    private static final int BG_COLOR = 0;
    private static final int FG_COLOR = 1;

    /**
     * This reference is to the wrapped table cell renderer.
     */
    private TableCellRenderer wrapped;

    /**
     * Creates a new instance of OrderDetailCellRenderer wrapping another
     * table cell renderer.  All rendering will be performed by the wrapped
     * renderer, followed by additional processing in this class.
     *
     * @param wrapped The table cell renderer to be wrapped and delegated to.
     */
    public OrderDetailCellRenderer(TableCellRenderer wrapped) {
        // A null wrapped renderer falls back to the default, so delegation never dereferences
        // null.
        this.wrapped = wrapped == null ? new DefaultTableCellRenderer() : wrapped;
    }

    /**
     * This method is called each time a cell renderer is to be displayed.
     * This method implementation will call the wrapped table cell renderer
     * to provide the normal rendering, followed by additional processing
     * in this class.
     *
     * @param table The table containing the cell to be painted.
     * @param value The cell value to be painted.
     * @param isSelected true if the cell is selected.
     * @param hasFocus true if the cell has the focus.
     * @param row The view row of the cell.
     * @param column The view column of the cell.
     *
     * @return The component that was used to render the cell.
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column) {

        // The wrapped renderer runs first. For OrderDetailTableModel tables, the code below always
        // replaces its colors and may replace its text.
        Component renderer = wrapped.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        TableModel model = table.getModel();
        // Tables with any other model get the wrapped output unchanged.
        if (model instanceof OrderDetailTableModel) {
            OrderDetailTableModel omodel = (OrderDetailTableModel)model;
            Color[] nonCheckedColors = getNonCheckedColors(table, row, isSelected);
            // Model column 0 must hold a non-null Boolean, because it is unboxed below. row is
            // used directly as a model row index.
            Boolean checked = (Boolean) omodel.getValueAt(row, 0);
            OrderConfirmRow order = omodel.getRows().get(row);
            TableColumnModel tcm = table.getColumnModel();
            TableColumn tc = tcm.getColumn(column);
            // Switches to the model index so reordered columns still find their
            // ActionFieldColumnModel.
            column = tc.getModelIndex();
            ActionFieldColumnModel columnModel = omodel.getColumn(column);

            TableCellEditor cellEditor = columnModel.getCellEditor();
            // Cells in a column without an editor always render gray.
            boolean hasEditor = cellEditor != null;

            boolean doubleDisplay = value instanceof Double || value instanceof DoubleAttribute || value instanceof OEFieldDouble;
            // Double-like values are reformatted with the forwarding message's price bases.
            // Without a forwarding message or symbol data, the wrapped text stays.
            if (renderer instanceof JLabel && doubleDisplay && order.getForwardingMessage() != null) {
                SymbolData symbolData = order.getForwardingMessage().getSymbolData();
                if ( symbolData != null ) {
                    if(value instanceof Double) {
                        ((JLabel)renderer).setText(NumberFormatUtil.roundDoubleToDollarDisplay( ((Double)value).doubleValue(), symbolData.getServerPriceBase(),symbolData.getDisplayPriceBase()));
                    } else if(value instanceof DoubleAttribute){
                        ((JLabel) renderer).setText(NumberFormatUtil.roundDoubleToDollarDisplay( ( (DoubleAttribute) value ).getDouble(),symbolData.getServerPriceBase(),symbolData.getDisplayPriceBase()));
                    } else if(value instanceof OEFieldDouble){
                        ((JLabel) renderer).setText(NumberFormatUtil.roundDoubleToDollarDisplay( ( (OEFieldDouble) value ).getDouble(),symbolData.getServerPriceBase(),symbolData.getDisplayPriceBase()));
                    }
                }
            }

            // A checked row, a disabled order or a column with no editor is grayed before
            // valueCanEdit runs.
            boolean available = !checked && order.isEnabled() && hasEditor
                    && valueCanEdit(order, columnModel, value);
            if (available) {
                renderer.setBackground(nonCheckedColors[BG_COLOR]);
                renderer.setForeground(nonCheckedColors[FG_COLOR]);
            } else {
                renderer.setBackground(Color.LIGHT_GRAY);
                renderer.setForeground(Color.DARK_GRAY);
            }
        }

        return renderer;
    }

    /**
     * Per-column edit rules. Column keys not listed here count as editable.
     */
    private boolean valueCanEdit(OrderConfirmRow order, ActionFieldColumnModel columnModel, Object value) {

        int columnKey = columnModel.getColumnKey();

        // Column key 826 is editable only while the order has no status and its UI value 42 is not
        // listed under field 829 of the server destinations.
        if (columnKey == 826) {
            if (order.getOrderStatus() != null) {
                return false;
            }
            // The UI value under 42 must be non-null for toString.
            String destName = order.getUiValue(Integer.valueOf(42)).toString();
            return !defaultBrokerRequiredByDestination(destName);
        } else if (columnKey == 61) {
            // The order type may be stored as an Integer or an OEFieldOrderType. Both forms block
            // editing for 0, 4 and 255. Any other form falls through to true.
            Object objOrderType = order.getUiValue(Integer.valueOf(27));
            if (objOrderType instanceof Integer) {
                int orderType = (Integer) objOrderType;
                if (orderType == 0 || orderType == 4 || orderType == 255) {
                    return false;
                }
            } else if (objOrderType instanceof OEFieldOrderType) {
                OEFieldOrderType orderTypeField = (OEFieldOrderType) objOrderType;
                int orderType = orderTypeField.getInteger();
                if (orderType == 0 || orderType == 4 || orderType == 255) {
                    return false;
                }
            }
        } else if (columnKey == 42) {
            // Column key 42 always renders as not editable.
            return false;
        } else if (columnKey == 106) {
            // Gives the same result as the default below.
            return true;
        }

        return true;
    }

    /**
     * Generates the foreground and background colors to use when rendering
     * the non-checked cells.  The colors are returned in an array of two
     * colors.
     * <p/>
     * If the cell is selected, this method returns the table's selection
     * background and foreground colors.  Otherwise the background depends
     * on the row's transaction type and the foreground is the table's
     * foreground color.
     *
     * @param table      The table for which the renders are being generated.
     * @param row        The row for which the renders are being generated.
     * @param isSelected true if the cell is selected.
     *
     * @return An array of colors representing, in order, the non-checked
     *         renderer background and foreground colors.
     */
    private Color[] getNonCheckedColors(JTable table, int row, boolean isSelected) {
        Color[] nonCheckedColors;

        if (isSelected) {
            nonCheckedColors = new Color[] {
                    table.getSelectionBackground(), table.getSelectionForeground()
            };
        } else {
            // Called for every cell of an OrderDetailTableModel table, even when these colors end
            // up unused.
            OrderDetailTableModel model = (OrderDetailTableModel) table.getModel();
            OrderConfirmRow order = model.getRows().get(row);
            // The value under 26 must be a non-null OEFieldLong, or the cast or the call below
            // throws.
            OEFieldLong tTypeValue = (OEFieldLong) order.getUiValue(Integer.valueOf(26));

            nonCheckedColors = new Color[] {
                    ConfirmResource.getTableBackground(tTypeValue.getInteger()), table.getForeground()
            };
        }

        return nonCheckedColors;
    }

    /**
     * Check destinations to see if broker is required.
     * @param destination The destination to be checked.
     * @return true if defaults broker is required for the destination passed in.
     */
    private boolean defaultBrokerRequiredByDestination(String destination) {
        boolean defaultBrokerRequired = false;
        // With no destinations loaded, nothing is restricted, so column 826 follows only the
        // status check.
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            Iterator<OEField> iterator = destinations.findFieldsIterator(829);
            while (iterator.hasNext()) {
                OEField restrictedDestField = iterator.next();
                String restrictedDest = restrictedDestField.getDataAsString();
                // Exact, case-sensitive match. destination is never null here because it comes
                // from toString.
                if (destination.equals(restrictedDest)) {
                    defaultBrokerRequired = true;
                    break;
                }
            }
        }
        return defaultBrokerRequired;
    }
}
