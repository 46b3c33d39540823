/*
 * Holds the summary table model in a scroll pane and routes order-entry messages into it:
 * writeMessage sends trade messages to addTradeSummary and a clearing message to clear. init picks
 * the plain or average-price model, builds the table from it and gives every column one shared
 * renderer, which asks the model for per-row colors at paint time. loadLayout and saveLayout store
 * the column order and widths under keys built from the layout name. setFont recomputes the row
 * height from the new font's metrics.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class provides a View for the Execution Summary Table.
 */
public class OETrackingSummaryView extends View {

    /**
     * Selects which model init builds; the boolean constructor maps true to AVERAGE_PRICE.
     */
    public static enum TableModelType {
        NORMAL, AVERAGE_PRICE
    };

    /**
     * The layout id.
     */
    private static final String LAYOUT_ID = "SummaryView";
    /**
     * The Num Columns layout id.
     */
    private static final String NUM_COLUMNS_LID = "NumFields";
    /**
     * The Column Name layout id.
     */
    private static final String COLUMN_NAME_LID = "FieldName";
    /**
     * The Column Id layout id.
     */
    private static final String COLUMN_ID_LID = "FieldID";
    /**
     * The Column Width layout id.
     */
    private static final String COLUMN_WIDTH_LID = "FieldWidth";

    /**
     * The table.
     */
    private JTable table;
    /**
     * The model.
     */
    private OETrackingSummaryTableModel tableModel;
    /**
     * One renderer instance is shared by all columns; it remembers the row and column of its last
     * call so paintComponent can look up colors.
     */
    private final OETrackingSummaryCellRenderer renderer = new OETrackingSummaryCellRenderer();
    /**
     * Kept as a field so saveLayout reads the same columns that createDefaultColumnsFromModel
     * filled from the model.
     */
    private DefaultTableColumnModel columnModel;

    public OETrackingSummaryView() {
        init(TableModelType.NORMAL);
    }

    /**
     * Create an OETrackingSummaryView.
     */
    public OETrackingSummaryView(boolean averagePriceView) {
        if (averagePriceView) {
            init(TableModelType.AVERAGE_PRICE);
        } else {
            init(TableModelType.NORMAL);
        }
    }

    /**
     * Must run before any other method, since table, tableModel and columnModel are set only here.
     */
    private void init(TableModelType modelType) {
        setLayout(new BorderLayout());

        // create the table model for the requested type
        switch (modelType) {

        case NORMAL:
            tableModel = new OETrackingSummaryTableModel(this);
            break;
        case AVERAGE_PRICE:
            tableModel = new OETrackingSummaryAveragePriceTableModel(this);
            break;
        default:
            break;
        }

        // The model must exist at this point, because the table and its column model are built
        // from it, one column per model column.
        table = new JTable(tableModel);
        columnModel = new DefaultTableColumnModel();
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        table.setShowGrid(false);
        table.setRowHeight(18);

        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            TableColumn tc = columnModel.getColumn(i);
            tc.setCellRenderer(renderer);
        }

        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        // Columns keep their set widths instead of stretching, so the scroll pane scrolls sideways
        // when they are wider than the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setAutoscrolls(true);
        // Runs after the calls above, so row selection ends up enabled.
        table.setRowSelectionAllowed(true);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        this.add(scrollPane, BorderLayout.CENTER);
        addComponentNames();

    }

    private void addComponentNames() {
        table.setName("order.tracking.summary.table");
    }

    /**
     * The font goes to the table, the renderer and the header alike, and the row height is then
     * recomputed from it.
     */
    public void setFont(Font font) {
        super.setFont(font);
        table.setFont(font);
        renderer.setFont(font);
        JTableHeader header = table.getTableHeader();
        header.setFont(font);
        setRowHeight();
    }

    /**
     * Get the TableModel for this View.
     */
    public OETrackingSummaryTableModel getModel() {
        return tableModel;
    }

    /**
     * @return the summary table.
     */
    public JTable getTable() {
        return table;
    }

    public void writeMessage(OEMessage message) {

        // IDs 16 and 89 add to the summary and 55 clears it; all other IDs are ignored.
        switch (message.getID()) {
        case 16:
        case 89:
            tableModel.addTradeSummary(message);
            break;
        case 55:
            tableModel.clear();
            break;
        }
    }

    public void zeroOutQuantities() {
        tableModel.zeroOutQuantities();
    }

    /**
     * Load the layout of the View.
     * 
     * @param name
     *            the unique name of the layout.
     * @param layout
     *            the user's layout data.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        loadColumnLayout(name, layout);
    }

    /**
     * Load the layout of the columns of this View.
     * 
     * @param name
     *            the unique name of the layout.
     * @param layout
     *            the user's layout data.
     */
    private void loadColumnLayout(String name, SettingsData layout) {
        // A value of -1 means no saved layout, and the else branch then applies the default
        // widths.
        int numberOfColumns = layout.getInt(name + LAYOUT_ID + NUM_COLUMNS_LID, -1);

        if (numberOfColumns != -1) {
            // Indexes in these two lists stay aligned because both get an entry together, and only
            // for entries whose name is present.
            ArrayList<String> columnIDs = new ArrayList<String>(numberOfColumns);
            ArrayList<Integer> columnWidths = new ArrayList<Integer>(numberOfColumns);

            for (int c = 0; c < numberOfColumns; c++) {
                String columnName = layout.get(name + LAYOUT_ID + COLUMN_NAME_LID + c, null);
                int columnWidth = layout.getInt(name + LAYOUT_ID + COLUMN_WIDTH_LID + c, -1);
                // A missing or negative saved width becomes 80.
                if (columnWidth < 0) {
                    columnWidth = 80;
                }
                if (columnName != null) {
                    columnIDs.add(columnName);
                    columnWidths.add(Integer.valueOf(columnWidth));
                }
            }

            // place all the columns in the correct order and add width
            if (columnIDs.size() > 0) {
                TableColumnModel columnModel = table.getColumnModel();
                int columnCount = columnModel.getColumnCount();

                // first order the columns the way the user wants them
                for (int newColumnIndex = 0; newColumnIndex < columnIDs.size(); newColumnIndex++) {
                    String newProperty = columnIDs.get(newColumnIndex);
                    int columnIndex = 0;
                    while (columnIndex < columnCount) {
                        // Matching uses the model's name for each view column, so it follows the
                        // titles rather than model indexes.
                        String columnName = tableModel.getColumnName(table.convertColumnIndexToModel(columnIndex));
                        if (!newProperty.equals(columnName)) {
                            columnIndex++;
                        } else {
                            if (newColumnIndex != columnIndex) {
                                columnModel.moveColumn(columnIndex, newColumnIndex);
                            }
                            break;
                        }
                    }
                }

                // second, set the width on those columns
                for (int c = 0; c < columnIDs.size(); c++) {
                    TableColumn column = columnModel.getColumn(c);
                    int width = columnWidths.get(c).intValue();
                    column.setWidth(width);
                    column.setPreferredWidth(width);

                    // The last saved column is then sized to fit its header.
                    if (c == (columnIDs.size() - 1)) {
                        column.sizeWidthToFit();
                    }
                }
                this.revalidate();
            }
        } else {
            setDefaultColumnWidths();
        }

    }

    /**
     * Save the layout of the View.
     * 
     * @param name
     *            the unique name of the layout.
     * @param layout
     *            the user's layout data.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        // Columns are written in their current view order with their header text and current
        // width, under the same keys loadColumnLayout reads back.
        int numOfColumns = columnModel.getColumnCount();
        layout.put(name + LAYOUT_ID + NUM_COLUMNS_LID, Integer.toString(numOfColumns));

        for (int c = 0; c < numOfColumns; c++) {
            TableColumn tc = columnModel.getColumn(c);
            String columnName = (String) tc.getHeaderValue();
            int columnWidth = tc.getWidth();
            layout.put(name + LAYOUT_ID + COLUMN_WIDTH_LID + c, Integer.toString(columnWidth));
            layout.put(name + LAYOUT_ID + COLUMN_NAME_LID + c, columnName);
        }
    }

    /**
     * Sets the table row height from the current font.
     */
    private void setRowHeight() {
        FontMetrics fontMetrics = getFontMetrics(getFont());
        // The sample string's bounds give the text height; 4 pixels of padding are added, and the
        // table then asks for four visible rows.
        Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", getGraphics());
        int height = (int) bounds.getHeight() + 4;
        table.setRowHeight(height);
        NSwingUtils.setPreferredViewRows(table, 4);
    }

    /**
     * The quantity column gets 80 and every other column 65; matching by model index keeps this
     * right after reordering.
     */
    private void setDefaultColumnWidths() {
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn tc = columnModel.getColumn(i);
            if (tc.getModelIndex() == OETrackingSummaryTableModel.QUANITY_ID) {
                tc.setPreferredWidth(80);
            } else {
                tc.setPreferredWidth(65);
            }
        }
    }

    /**
     * Custom Renderer. Colors cells by trade side and right-aligns the
     * quantity and price columns.
     */
    private static class OETrackingSummaryCellRenderer extends DefaultTableCellRenderer {
        /**
         * State is captured on each render call and used in paintComponent, since one renderer
         * component is reused for every cell.
         */
        private JTable theTable;
        private boolean isSelected, hasFocus;
        private int row, column;
        private Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

        public OETrackingSummaryCellRenderer() {
            setBorder(emptyBorder);
        }

        public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected,
                boolean inHasFocus, int inRow, int inColumn) {
            theTable = inTable;
            isSelected = inIsSelected;
            hasFocus = inHasFocus;
            row = inRow;
            column = inColumn;
            super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
            // Reapplied because the superclass call can swap in a focus border for the focused
            // cell.
            setBorder(emptyBorder);
            return this;
        }

        @Override
        public void paintComponent(Graphics g) {
            // The cast holds for both model types init can create, since both are stored in an
            // OETrackingSummaryTableModel field.
            final OETrackingSummaryTableModel model = (OETrackingSummaryTableModel) theTable.getModel();

            Color bg = model.getBackgroundColorAt(row, column);
            Color fg = model.getForegroundColorAt(row, column);

            // A selected row uses a darker shade of its row color, or gray if there is none; an
            // unselected row falls back to white.
            if (!isSelected) {
                if (bg != null) {
                    setBackground(bg);
                } else {
                    setBackground(Color.white);
                }
            } else {
                if (bg != null) {
                    setBackground(bg.darker());
                } else {
                    setBackground(Color.gray);
                }
            }

            if (fg != null) {
                setForeground(fg);
            } else {
                setForeground(Color.BLACK);
            }

            // Alignment goes by model column, so symbol and side stay left-aligned after
            // reordering, while quantity, price and any later columns go right.
            int modelColumn = theTable.convertColumnIndexToModel(column);
            if (modelColumn < OETrackingSummaryTableModel.QUANITY_ID) {
                setHorizontalAlignment(LEFT);
            } else {
                setHorizontalAlignment(RIGHT);
            }

            // Any exception from painting is printed and goes no further than paintComponent.
            try {
                super.paintComponent(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
