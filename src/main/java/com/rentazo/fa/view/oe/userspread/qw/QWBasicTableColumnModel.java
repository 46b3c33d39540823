/*
 * Configures the columns of a Swing quote table and tracks its sort state. Widths captured by
 * saveTmpColumnWidths are keyed by header value, and the addColumn calls that follow use them up;
 * that snapshot must be taken before the columns are added again. addColumn resolves a FieldID for
 * each column, from the table model's column index or else from the header text. It uses that
 * FieldID to attach a tooltip, a per-field cell renderer, strike-through options from the config,
 * and a header renderer. The sort column, direction and icon visibility kept here are read by the
 * nested header renderer on every header paint, which joins the column's icons into one image.
 */
package com.rentazo.fa.view.oe.userspread.qw;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.view.CellRendererCollection;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.WrappingHeaderCellRenderer;
import com.rentazo.fa.view.qw.cell.HighFieldQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.IntegerQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.LastLastPlusCellRenderer;
import com.rentazo.fa.view.qw.cell.LowFieldQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SignedFloatQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.StringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SymbolQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class QWBasicTableColumnModel extends DefaultTableColumnModel {
    private JTable table;
    private QWBasicTableModel model;
    // provide support save/restore of user table column widths
    private Map<Object, Integer> tmpColumnWidthMap;
    /**
     * Preferred width for any column whose header value has no entry left in the saved width map;
     * it is scaled from 60 by ScaleUtil.
     */
    public static final int DEFAULT_COLUMN_WIDTH = ScaleUtil.deriveSize(60);
    /**
     * Compared by identity against the model's columns in getSortColumnIndex, so a column that has
     * been removed, or null, yields index -1.
     */
    private TableColumn sortColumn;
    private boolean ascending;
    private boolean sortIconVisible = false;
    // click-trading configuration option
    private boolean enableClickTrading = false;
    /**
     * May be null, as the two-argument constructor passes; then addColumn leaves the quote
     * renderers' strike-through settings untouched.
     */
    private QWBasicConfig config;


    public QWBasicTableColumnModel(JTable table, QWBasicTableModel model) {
        this(table, model, null);
    }

    public QWBasicTableColumnModel(JTable table, QWBasicTableModel model, QWBasicConfig config) {
        super();
        this.table = table;
        this.model = model;
        this.config = config;
    }


    /**
     * Replaces the whole map, so entries not yet consumed by addColumn are dropped; if two columns
     * share a header value, the later one's width wins.
     */
    public void saveTmpColumnWidths() {
        Map<Object, Integer> columnWidthMap = new HashMap<Object, Integer>();
        Enumeration<TableColumn> columns = getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            columnWidthMap.put(column.getHeaderValue(), column.getWidth());
        }
        tmpColumnWidthMap = columnWidthMap;
    }

    /**
     * Always null here; the header renderer skips a null icon, so columns get no extra header icon
     * unless a subclass overrides this.
     */
    public Icon getHeaderIcon(int column) {
        return null;
    }


    public void addColumn(TableColumn tableColumn) {

        QWBasicTableHeaderRenderer headerRenderer = new QWBasicTableHeaderRenderer();
        Object headerValue = tableColumn.getHeaderValue();
        int modelIndex = tableColumn.getModelIndex();

        int width = DEFAULT_COLUMN_WIDTH;
        // A saved width is removed once used, so it applies to one column only. With {"Bid"=90},
        // the first Bid column gets 90 and any later Bid column gets DEFAULT_COLUMN_WIDTH.
        if (tmpColumnWidthMap != null && tmpColumnWidthMap.size() > 0) {
            Integer prevWidth = tmpColumnWidthMap.get(headerValue);
            if (prevWidth != null) {
                width = prevWidth.intValue();
                tmpColumnWidthMap.remove(headerValue);
            }
        }
        tableColumn.setPreferredWidth(width);


        // save a loop, by attempting to lookup via column model index,
        // if possible, fallback to the slower header-lookup
        FieldID fieldID = null;
        if (modelIndex >= 0 && model != null) {
            fieldID = model.getColumnFieldID(modelIndex);
        }
        // The header text is searched only when the model gave no FieldID and the header value is
        // a String.
        if (fieldID == null && (headerValue instanceof String)) {
            fieldID = FieldIDList.get((String) headerValue);
        }
        if (fieldID != null) {
            String toolTipText = fieldID.getToolTipText();
            if (toolTipText != null) {
                headerRenderer.setToolTipText(toolTipText);
            }
        }
        if (fieldID != null) {
            // set renderer based on FieldID type

            TableCellRenderer cellRenderer = initTableCellRenderer(fieldID);
            if (cellRenderer != null) {
                tableColumn.setCellRenderer(cellRenderer);

                // Config options reach only QuoteTableCellRenderer instances, and only when a
                // config was supplied.
                if (cellRenderer instanceof QuoteTableCellRenderer) {
                    if (config != null) {
                        QuoteTableCellRenderer qrenderer = (QuoteTableCellRenderer) cellRenderer;
                        qrenderer.setUseExpireForFontStyle(config.isUseStrikeThruIfSymbolExpired());
                        qrenderer.setUseStrikeThruIfSymbolNotFound(config.isUseStrikeThruIfSymbolNotFound());

                    }
                }
            }
        }
        // The header renderer is set before super.addColumn, which fires columnAdded, so listeners
        // already see the final renderer.
        tableColumn.setHeaderRenderer(headerRenderer);
        super.addColumn(tableColumn);
    }

    /**
     * Returns null when no renderer fits or creation fails; a column left without a renderer falls
     * back to JTable's default renderer for the column class.
     */
    private TableCellRenderer initTableCellRenderer(FieldID fieldID) {
        TableCellRenderer newCellRenderer = null;
        if (fieldID != null) {
            try {
                // The match is on fieldID.toString(). A null string here throws
                // NullPointerException, which the catch below prints, returning null.
                switch (fieldID.toString()) {
                    case "Ask":
                        newCellRenderer = new TickCellRenderer(1);
                        break;
                    case "Bid":
                        newCellRenderer = new TickCellRenderer(0);
                        break;
                    case "Last":
                        newCellRenderer = new LastLastPlusCellRenderer(2);
                        break;
                    case "Last+":
                        newCellRenderer = new LastLastPlusCellRenderer(3);
                        break;
                    case "LSize":
                        newCellRenderer = new IntegerQuoteTableCellRenderer(4);
                        break;
                    case "LSize+":
                        newCellRenderer = new IntegerQuoteTableCellRenderer(5);
                        break;
                    case "ASize":
                        newCellRenderer = new IntegerQuoteTableCellRenderer(8);
                        break;
                    case "BSize":
                        newCellRenderer = new IntegerQuoteTableCellRenderer(9);
                        break;
                    case "Net":
                        newCellRenderer = new SignedFloatQuoteTableCellRenderer(6);
                        break;
                    case "Net+":
                        newCellRenderer = new SignedFloatQuoteTableCellRenderer(7);
                        break;
                    case "ExpireDate":
                        newCellRenderer = new StringQuoteTableCellRenderer(3);
                        break;
                    case "Symbol":
                        newCellRenderer = new SymbolQuoteTableCellRenderer(0);
                        break;
                    case "Description":
                        newCellRenderer = new StringQuoteTableCellRenderer(2);
                        break;
                    case "Exchange Description":
                        newCellRenderer = new StringQuoteTableCellRenderer(1);
                        break;
                    case "High":
                        newCellRenderer = new HighFieldQuoteTableCellRenderer();
                        break;
                    case "Low":
                        newCellRenderer = new LowFieldQuoteTableCellRenderer();
                        break;
                    // Unlisted fields look up a prototype renderer, and a separate Java overload
                    // is chosen for OELogViewItem.
                    default:
                        TableCellRenderer protoTypeCellRenderer = null;
                        if (fieldID instanceof OELogViewItem) {
                            protoTypeCellRenderer = CellRendererCollection.findCellRenderer((OELogViewItem) fieldID);
                        } else {
                            protoTypeCellRenderer = CellRendererCollection.findCellRenderer(fieldID);
                        }
                        if (protoTypeCellRenderer != null) {

                            // A fresh instance is made through the class's no-argument
                            // constructor, so the settings addColumn applies touch only this
                            // column. A class without an accessible no-argument constructor ends
                            // in the catch below.
                            newCellRenderer = protoTypeCellRenderer.getClass().newInstance();
                        }
                        break;
                }
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
        return newCellRenderer;
    }

    public boolean isHeaderSortIconVisible() {
        return sortIconVisible;
    }

    /**
     * Repaints the header so the sort icon appears or disappears at once.
     */
    public void setHeaderSortIconVisible(boolean visible) {
        sortIconVisible = visible;
        table.getTableHeader().repaint();
    }

    public boolean isAscending() {
        return ascending;
    }

    /**
     * Unlike setHeaderSortIconVisible, this setter and the setSortColumn(TableColumn) below do not
     * repaint; callers must refresh the header themselves.
     */
    public void setAscending(boolean isAscending) {
        ascending = isAscending;
    }

    public void setSortColumn(TableColumn inSortColumn) {
        sortColumn = inSortColumn;
    }

    public TableColumn getSortColumn() {
        return sortColumn;
    }


    /**
     * Sorts ascending without toggling: choosing the already ascending sort column changes
     * nothing, and a new column starts ascending.
     */
    public void setSortColumn(int inSortColumnIndex) {
        setSortColumn(inSortColumnIndex, true, false);
    }

    public void setSortColumnNoToggle(int inSortColumnIndex, boolean bAscending) {
        setSortColumn(inSortColumnIndex, bAscending, false);
    }

    /**
     * Toggles: on the current sort column the direction flips and bAscending is ignored. With
     * column 2 ascending, setSortColumn(2, true) makes it descending; on another column,
     * bAscending is used as given.
     */
    public void setSortColumn(int inSortColumnIndex, boolean bAscending) {
        setSortColumn(inSortColumnIndex, bAscending, true);
    }

    /**
     * Returns whether sort state changed, though the callers here discard it. A negative index or
     * an empty model is a no-op, while an index at or past the column count makes getColumn throw.
     */
    private boolean setSortColumn(int inSortColumnIndex, boolean bAscending, boolean toggleIfSameColumn) {
        boolean changed = false;
        if (tableColumns.size() > 0 && inSortColumnIndex >= 0) {
            TableColumn newSortColumn = getColumn(inSortColumnIndex);
            if (newSortColumn != sortColumn) {
                changed = true;
            } else {
                boolean prevAscending = ascending;
                if (toggleIfSameColumn) {
                    bAscending = !prevAscending;
                }
                if (prevAscending != bAscending) {
                    changed = true;
                }
            }

            if (changed) {
                // Hiding and then re-showing the icon repaints the header around the state change,
                // so the icon moves to the new column and direction.
                setHeaderSortIconVisible(false);
                sortColumn = newSortColumn;
                ascending = bAscending;
                setHeaderSortIconVisible(true);
            }
        }
        return changed;
    }


    /**
     * Does a linear identity scan of the view order, holding the tableColumns vector's lock so the
     * loop does not race other code that locks the same vector.
     */
    public int getSortColumnIndex() {
        // return view column index of current sort column

        int index = -1;
        boolean bFound = false;
        synchronized (tableColumns) {
            for (TableColumn tc : tableColumns) {
                index++;
                if (tc == sortColumn) {
                    bFound = true;
                    break;
                }
            }
        }

        // If no column matched, the loop leaves index at size minus one, so it is reset here.
        if (!bFound)
            index = -1;

        return index;
    }

    /**
     * One instance per column holds that column's field tooltip; when a table is present, painting
     * goes through the header's shared default renderer so headers match the look and feel.
     */
    private static class QWBasicTableHeaderRenderer extends DefaultTableCellRenderer {

        public QWBasicTableHeaderRenderer() {
            super();
        }

        /**
         * Assumes the header's default renderer is a DefaultTableCellRenderer; without a table the
         * renderer draws itself.
         */
        private DefaultTableCellRenderer findDelegate(JTable table) {
            DefaultTableCellRenderer delegate = this;
            if (table != null) {
                TableCellRenderer rd = table.getTableHeader().getDefaultRenderer();
                delegate = (DefaultTableCellRenderer) rd;
            }
            return delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {
            DefaultTableCellRenderer delegate = findDelegate(table);

            Component comp = null;
            if (this == delegate) {
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            } else {
                comp = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            }
            // Colors are copied from the header onto the delegate on each call, because the
            // delegate is shared by all columns.
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    delegate.setForeground(header.getForeground());
                    delegate.setBackground(header.getBackground());

                }
            }
            delegate.setHorizontalTextPosition(SwingConstants.LEADING);

            String text = (value == null) ? "" : value.toString();


            // The tooltip is set on every call for the same sharing reason; it falls back to the
            // header text when the field has none.
            String fieldToolTip = getToolTipText();
            delegate.setToolTipText((fieldToolTip != null) ? fieldToolTip : text);
            delegate.setFont(table.getFont());

            TableColumnModel tcm = table.getColumnModel();
            if (tcm instanceof QWBasicTableColumnModel) {
                QWBasicTableColumnModel columnModel = (QWBasicTableColumnModel) tcm;

                Icon headerIcon = null;
                Icon sortIcon = null;
                Icon clickTradingIcon = null;
                Icon customFieldIcon = null;

                headerIcon = columnModel.getHeaderIcon(col);

                if (table instanceof QWBasic.QWBasicTable) {
                    QWBasic.QWBasicTable qwtable = (QWBasic.QWBasicTable) table;

                    // The header value is cast to String here, matching the click-trading icon
                    // lookup keyed by header text.
                    String headerValue = (String) columnModel.getColumn(col).getHeaderValue();

                    clickTradingIcon = qwtable.getColumnClickTradingIcon(headerValue);

                    FieldID fieldID = qwtable.getColumnFieldID(col);

                    if (fieldID instanceof CustomFieldID) {
                        customFieldIcon = WrappingHeaderCellRenderer.CUSTOM_FIELD_COLUMN_ICON;
                    }

                }

                // Only the column whose view index equals the sort column index gets the sort
                // icon, and only while the icon is visible.
                int sortColumn = columnModel.getSortColumnIndex();
                if (columnModel.isHeaderSortIconVisible() && sortColumn == col) {

                    if (columnModel.isAscending()) {
                        sortIcon = getAscendingSortIcon();
                    } else {
                        sortIcon = getDescendingSortIcon();
                    }
                }

                // Icons are joined left to right in a fixed order with no gap: click-trading,
                // header, sort, custom field. For a sorted custom-field column, the sort image
                // gets the custom-field image appended to its right.
                int gap = 0;
                ArrayList<BufferedImage> list = new ArrayList<BufferedImage>();
                if (clickTradingIcon != null) {
                    list.add(ImageUtil.toBufferedImage(delegate, clickTradingIcon));
                }
                if (headerIcon != null) {
                    list.add(ImageUtil.toBufferedImage(delegate, headerIcon));
                }
                if (sortIcon != null) {
                    list.add(ImageUtil.toBufferedImage(delegate, sortIcon));
                }
                if (customFieldIcon != null) {
                    list.add(ImageUtil.toBufferedImage(delegate, customFieldIcon));
                }
                // A null result still goes to setIcon, clearing any icon a previously painted
                // column left on the shared delegate.
                Icon newIcon = null;
                if (list.size() > 0) {
                    BufferedImage bi = list.get(0);
                    for (int x = 1; x < list.size(); x++) {
                        bi = ImageUtil.appendImage(bi, list.get(x), gap, 0);
                    }
                    newIcon = new ImageIcon(bi);
                }
                delegate.setHorizontalTextPosition(SwingConstants.LEADING);
                delegate.setIcon(newIcon);


            }

            // The text is set after the icon work; comp is the component the delegate returned, so
            // these changes show in what is painted.
            delegate.setText(text);

            return comp;
        }

        /**
         * Comes from the look and feel's UIManager defaults; if the key is absent the result is
         * null and no sort icon is added.
         */
        protected Icon getAscendingSortIcon() {
            return UIManager.getIcon("Table.ascendingSortIcon");
        }

        protected Icon getDescendingSortIcon() {
            return UIManager.getIcon("Table.descendingSortIcon");
        }


    }

}
