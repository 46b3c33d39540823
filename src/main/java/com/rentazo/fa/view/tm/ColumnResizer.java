/*
 * Computes a preferred pixel width for one column, or for every column, of a tree trade manager
 * table, then applies it to the table's column model. The constructor captures the table's
 * selected field headers, its column model, the Tree.expandedIcon width and the order entry
 * defaults. doResizing measures cell display strings with the table font and can also weigh the
 * header title and its icons. It collects PreferredColumnWidth entries and passes them to process.
 * A column index of -1 selects all columns.
 */
package com.rentazo.fa.view.tm;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.NoWrappingHeaderCellRenderer;
import com.rentazo.fa.view.WrappingHeaderCellRenderer;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Resize the specified columns to best fit the data.
 */
public class ColumnResizer {
    /**
     * View index of the single column to size, or -1 for all columns.
     */
    private final int columnIndex;
    /**
     * Indexed by the same position as the column model, so header i must describe column i.
     */
    private final List<TMFieldHeader> headerList;
    private final TableColumnModel columnModel;
    private final int expandIconWidth;
    /**
     * Model index of the tree column; when empty, -1 is compared instead and matches no real
     * column.
     */
    private final Optional<Integer> treeColumnIndex;
    /**
     * When true, the header title and its icons set a lower bound, and the width never falls below
     * the column's current preferred width.
     */
    private final boolean preferHeader;
    private final TreeTMTable tmTable;

    /**
     * Filled by doResizeSingleColumn and applied in process.
     */
    private final List<PreferredColumnWidth> columnWidths;
    private final OrderEntryDefaults defaults;

    private static final String dotdotdot = "...";

    public ColumnResizer(TreeTMTable tmTable, int columnIndex, boolean preferHeader, Optional<Integer> treeColumnIndex) {
        this.tmTable = tmTable;
        this.columnIndex = columnIndex;
        this.preferHeader = preferHeader;
        headerList = Lists.newArrayList(tmTable.getSelectedFieldHeaders());
        columnModel = tmTable.getComponent().getColumnModel();
        // The expanded icon's width is used as the indent per tree level when sizing the tree
        // column.
        expandIconWidth = UIManager.getIcon("Tree.expandedIcon").getIconWidth();
        this.treeColumnIndex = treeColumnIndex;
        columnWidths = Lists.newArrayList();
        defaults = OESettingsData.getDefaults();
    }

    public ColumnResizer(TreeTMTable tmTable, int columnIndex, Optional<Integer> treeColumnIndex) {
        this(tmTable, columnIndex, false, treeColumnIndex);
    }

    public ColumnResizer(TreeTMTable tmTable, Optional<Integer> treeColumnIndex) {
        this(tmTable, -1, false, treeColumnIndex);
    }

    public ColumnResizer(TreeTMTable tmTable, boolean preferHeader, Optional<Integer> treeColumnIndex) {
        this(tmTable, -1, preferHeader, treeColumnIndex);
    }

    /**
     * Measures one column, first from its cells and then optionally from its header, and records
     * the result.
     */
    @SuppressWarnings("null")
    private void doResizeSingleColumn(int columnIndex, FontMetrics metrics) {
        TableColumn column = columnModel.getColumn(columnIndex);

        // Looked up by the view index, so headerList must follow the column model order.
        TMFieldHeader header = headerList.get(columnIndex);
        int columnWidth = column.getPreferredWidth();
        int maxWidth = 0;
        int buttonAdditionalWidth = 0;

        TMField fid = header.getField();
        // Fields are compared by identity, so these lookups must return the same instances the
        // headers hold.
        TMField changeFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65527");
        TMField cancelFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65528");
        TMField channelFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65079");

        // These fields have a button, so extra spacing is added to the column width
        TMField tgtAcceptFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65049");
        TMField pausedFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-892");
        TMField tgtRmveFID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65056");

        // Button columns skip cell measuring and reserve 20 extra pixels, which count only on the
        // header path; without preferHeader such a column keeps its current width.
        if (fid == changeFID || fid == cancelFID || fid == channelFID || fid == tgtAcceptFID || fid == tgtRmveFID || fid == pausedFID) {
            buttonAdditionalWidth = 20;
        } else {

            List<TreeTableNode> nodeList = tmTable.getAllNodes();
            Iterator<TreeTableNode> iterator = nodeList.iterator();

            // Counts every node, including those with empty values, so it stays equal to the
            // node's row position in the tree list.
            int index = 0;
            while (iterator.hasNext()) {
                TreeTableNode node = iterator.next();
                String value = node.getOrCalculateValue(fid).getDisplayString();
                if (value != null && !value.isEmpty()) {
                    int valueWidth = metrics.stringWidth(value);
                    // If this is the tree column, add additional width for the expand/collapse icons
                    if (column.getModelIndex() == treeColumnIndex.orElse(-1)) {
                        // A depth lookup past the end of the tree list is swallowed and leaves
                        // depth at 0.
                        int depth = 0;
                        if (tmTable instanceof TreeTMTable) {
                            TreeTMTable tableAdapter = tmTable;
                            try {
                                depth = tableAdapter.getTreeTableModel().getTreeList().depth(index);
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                        // Adds one icon width plus one more per level; with a 12 pixel icon at
                        // depth 2 the value grows by 36 pixels.
                        valueWidth += (expandIconWidth * (1 + depth));
                    }
                    if (valueWidth > maxWidth) {
                        maxWidth = valueWidth;
                    }
                }
                index++;
            }
        }

        // Starts at the current width, which survives only when no cell had text or the widest
        // cell exactly equals it. With a column of 120 and an offset of 10, a widest cell of 150
        // gives 160 and one of 80 gives 90, so the column can shrink.
        int finalWidth = columnWidth;
        // Room for the ellipsis string plus one pixel; if the ellipsis measures 9 pixels the
        // offset is 10.
        int offset = SwingUtilities.computeStringWidth(metrics, dotdotdot) + 1;
        // If the max width of any column entry is greater than the current column width
        // then set the column width to the max width plus a little extra
        if (maxWidth > 0 && maxWidth > columnWidth) {
            finalWidth = maxWidth + offset;
        }
        // If the max width of any column entry is less than the current column width but still greater than 0,
        // then set the column width to the max width plus a little extra
        else if (maxWidth > 0 && maxWidth < columnWidth) {
            finalWidth = maxWidth + offset;
        }

        if (preferHeader) {
            Object headerValue = column.getHeaderValue();
            TMFieldHeader colHeader;
            // String headers are mapped back to a field by title. An unknown title returns early,
            // so this column gets no entry and keeps its width.
            if (headerValue instanceof String) {
                TMField field = TMFields.getFieldByTitle((String) headerValue);
                if (field == null) {
                    return;
                }
                colHeader = new TMFieldHeader(field);
            } else {
                // Any other header value must be a TMFieldHeader for this cast to succeed.
                colHeader = (TMFieldHeader) column.getHeaderValue();
            }
            TMFieldHeader.FieldHeaderType fieldType = colHeader.getFieldType();
            TableCellRenderer headerRenderer = column.getHeaderRenderer();
            String title;

            // With Change columns we want to exclude the value from the width
            if (fieldType == TMFieldHeader.FieldHeaderType.CHANGE
                    && colHeader.getField() instanceof ChangeTMField) {
                title = colHeader.getField().getTitle();
            } else {
                title = colHeader.toString();
            }

            // The title width includes the same ellipsis offset as the cells.
            int titleWidth = SwingUtilities.computeStringWidth(metrics, title) + offset;
            // If the column contains a custom label field, include the label icon width
            if (fieldType == TMFieldHeader.FieldHeaderType.CUSTOM) {
                // The gap comes from the header renderer, and is 0 for other renderers.
                buttonAdditionalWidth += WrappingHeaderCellRenderer.CUSTOM_FIELD_COLUMN_ICON.getIconWidth()
                        + getIconTextGap(headerRenderer);
            }

            // If this is a click trading field, add the click trading label icon
            Icon clickTradingIcon = ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, title);
            if (clickTradingIcon != null) {
                buttonAdditionalWidth += clickTradingIcon.getIconWidth() + getIconTextGap(headerRenderer);
            }

            // If the title (plus additional space for label icons) is at least the current width,
            // then assign that width as the column width
            if (titleWidth + buttonAdditionalWidth >= finalWidth) {
                finalWidth = titleWidth + buttonAdditionalWidth;
            }
            // Make sure the column width is at least the original prefer width, just in case it is preset to be larger
            // than the header width
            if (finalWidth < columnWidth) {
                finalWidth = columnWidth;
            }
        }
        columnWidths.add(new PreferredColumnWidth(columnIndex, finalWidth));
    }

    /**
     * Sizes every column covered by headerList, using its size rather than the column model's
     * count.
     */
    private void doResizeAllColumns(FontMetrics metrics) {
        int columnCount = headerList.size();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            doResizeSingleColumn(columnIndex, metrics);
        }
    }

    /**
     * Returns 0 when the renderer is null or of another type, since instanceof fails for both.
     */
    private int getIconTextGap(TableCellRenderer headerRenderer) {
        int ictGap = 0;
        if (headerRenderer instanceof NoWrappingHeaderCellRenderer) {
            ictGap = ((NoWrappingHeaderCellRenderer) headerRenderer).getIconTextGap();
        } else if (headerRenderer instanceof WrappingHeaderCellRenderer) {
            ictGap = ((WrappingHeaderCellRenderer) headerRenderer).getIconTextGap();
        }
        return ictGap;
    }

    public void doResizing() {
        // Measures with the table component's own font.
        Font font = tmTable.getComponent().getFont();
        FontMetrics metrics = tmTable.getComponent().getFontMetrics(font);
        if (columnIndex > -1) {
            doResizeSingleColumn(columnIndex, metrics);
        } else {
            doResizeAllColumns(metrics);
        }
        // Skips process when no width was recorded, as with an empty header list or an unknown
        // single header title.
        if (columnWidths.size() > 0) {
            process(columnWidths);
        }
    }

    /**
     * Reads the column model afresh and skips indices at or past its current column count, so
     * entries for columns removed since measuring are ignored.
     */
    protected void process(List<PreferredColumnWidth> widths) {

        TableColumnModel columnModel = tmTable.getComponent().getColumnModel();
        for (PreferredColumnWidth pWidth : widths) {
            int columnIndex = pWidth.getColumnIndex();
            if (columnIndex < columnModel.getColumnCount()) {
                TableColumn column = columnModel.getColumn(columnIndex);
                if (column != null) {
                    column.setPreferredWidth(pWidth.getColumnSize());
                }
            }
        }
    }

    /**
     * Immutable pair of a view column index and its computed preferred width in pixels.
     */
    protected static class PreferredColumnWidth {
        private final int columnIndex;
        private final int columnSize;

        public PreferredColumnWidth(int columnIndex, int columnSize) {
            this.columnIndex = columnIndex;
            this.columnSize = columnSize;
        }

        public int getColumnIndex() {
            return columnIndex;
        }

        public int getColumnSize() {
            return columnSize;
        }
    }
}
