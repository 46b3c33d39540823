/*
 * Small read-only summary table fed by writeMessage. Message ID 55 clears its model and ID 1339
 * adds a trade summary. Selection and focus are turned off, and one shared renderer takes cell
 * colours from the model. The column order, names and widths are saved under the layout name plus
 * "SummaryView", and default widths apply when nothing was saved.
 */
package com.rentazo.fa.view.review.frame;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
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
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class ReconSummaryView extends View {

    private static final String LAYOUT_ID = "SummaryView";
    private static final String NUM_COLUMNS_LID = "NumFields";
    private static final String COLUMN_NAME_LID = "FieldName";
    private static final String COLUMN_ID_LID = "FieldID";
    private static final String COLUMN_WIDTH_LID = "FieldWidth";
    /**
     * Stored from the constructor.
     */
    protected String frameID;
    private JTable table;
    private ReconSummaryViewTableModel tableModel;
    /**
     * One renderer instance serves every column and is refreshed per cell before it paints.
     */
    private final ReconSummaryTrackingRenderer renderer = new ReconSummaryTrackingRenderer();
    private DefaultTableColumnModel columnModel;

    public ReconSummaryView(Object parentFrame, String frameID) {
        this.frameID = frameID;
        init();
    }

    /**
     * The column model must be set before createDefaultColumnsFromModel, so that the generated
     * columns land in it and the renderer loop can reach them.
     */
    private void init() {
        setLayout(new BorderLayout());
        tableModel = new ReconSummaryViewTableModel();
        table = new JTable(tableModel);
        columnModel = new DefaultTableColumnModel();

        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();

        table.setShowGrid(false);

        table.setRowHeight(18);
        table.setFocusable(false);

        for (int i = 0; i < tableModel.getColumnCount(); i++) {

            TableColumn tc = columnModel.getColumn(i);
            tc.setCellRenderer(renderer);

        }

        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setCellSelectionEnabled(false);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setIntercellSpacing(new Dimension(0, 0));

        table.setAutoscrolls(true);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        add(scrollPane, BorderLayout.CENTER);

        addComponentNames();
    }

    private void addComponentNames() {
        table.setName("review.tracking.summary.table");
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        table.setFont(font);
        renderer.setFont(font);
        JTableHeader header = table.getTableHeader();
        header.setFont(font);
        setRowHeight();
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Other message IDs are ignored.
     */
    public void writeMessage(OEMessage message) {
        switch (message.getID()) {
            case 55: {
                tableModel.clear();
                break;
            }
            case 1339: {
                tableModel.addTradeSummary(message);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        // The saved IDs are model indices written by saveLayout. Column i shows model index
        // order[i], and its header is renamed to match.
        String numColumnsString = layout.get(name + LAYOUT_ID + NUM_COLUMNS_LID);
        if (numColumnsString != null) {

            int numColumns = USNumberFormatUtil.parseInt(numColumnsString);

            List<String> itemList = new Vector<String>();
            List<Integer> widthsList = new Vector<Integer>();
            List<Integer> order = new Vector<Integer>();

            for (int i = 0; i < numColumns; i++) {
                String colName = layout.get(name + LAYOUT_ID + COLUMN_NAME_LID + i);
                int colID = layout.getInt(name + LAYOUT_ID + COLUMN_ID_LID + i, -1);
                order.add(colID);

                String colWidth = layout.get(name + LAYOUT_ID + COLUMN_WIDTH_LID + i);
                // Each saved index needs a width, because Integer.valueOf throws on a missing one.
                Integer width = Integer.valueOf(colWidth);
                widthsList.add(width);
                itemList.add(colName);
            }

            setColumnNewOrder(order);
            setColumnWidths(widthsList, false);
        } else {
            setDefaultColumnWidths();
        }

    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        int numOfColumns = columnModel.getColumnCount();
        layout.put(name + LAYOUT_ID + NUM_COLUMNS_LID, Integer.toString(numOfColumns));
        for (int i = 0; i < numOfColumns; i++) {
            TableColumn tc = columnModel.getColumn(i);
            int columnWidth = tc.getWidth();
            layout.put(name + LAYOUT_ID + COLUMN_WIDTH_LID + i, Integer.toString(columnWidth));
            String columnName = (String) tc.getHeaderValue();
            layout.put(name + LAYOUT_ID + COLUMN_NAME_LID + i, columnName);
            int modelID = tc.getModelIndex();
            layout.put(name + LAYOUT_ID + COLUMN_ID_LID + i, Integer.toString(modelID));

        }
    }

    /**
     * Height is the bounds of a sample text holding tall and descending letters, plus 4 px. A 14
     * px bound gives 18 px rows. The preferred viewport is then sized to four rows.
     */
    private void setRowHeight() {
        FontMetrics fontMetrics = getFontMetrics(getFont());
        Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", getGraphics());
        int height = (int) bounds.getHeight() + 4;
        table.setRowHeight(height);
        NSwingUtils.setPreferredViewRows(table, 4);
    }

    public void setColumnNewOrder(List<Integer> order) {
        // The order is applied only when it has exactly one entry per column; otherwise nothing
        // changes. Header text is taken from the column's model index.
        if (order != null && order.size() == columnModel.getColumnCount()) {
            for (int i = 0; i < order.size(); i++) {
                int modelIndex = order.get(i).intValue();
                TableColumn tc = columnModel.getColumn(i);
                tc.setModelIndex(modelIndex);
                tc.setHeaderValue(tableModel.getColumnName(modelIndex));
            }

        }
    }

    /**
     * Only the first min(widths, columns) entries are used, so 5 widths on 3 columns set 3 of
     * them. Null entries are skipped. setAsDefault is not read.
     */
    public void setColumnWidths(List<Integer> widths, boolean setAsDefault) {
        if (widths == null || widths.size() == 0) {
            return;
        }

        int columnCount = Math.min(widths.size(), columnModel.getColumnCount());

        for (int column = 0; column < columnCount; column++) {
            Integer width = widths.get(column);
            TableColumn tc = columnModel.getColumn(column);
            if (tc != null && width != null) {
                tc.setPreferredWidth(width.intValue());
            }

        }

        // Invalidate then validate so that the new preferred widths are laid out at once.
        table.invalidate();

        table.validate();
    }

    /**
     * Model column 2 gets 80 px and every other column gets 65 px.
     */
    private void setDefaultColumnWidths() {

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn tc = columnModel.getColumn(i);
            if (tc.getModelIndex() == 2) {
                tc.setPreferredWidth(80);
            } else {
                tc.setPreferredWidth(65);
            }
        }

    }

    /**
     * Renders summary cells with colours and alignment decided at paint time. The arguments of the
     * last configure call are kept in fields for paintComponent.
     */
    static class ReconSummaryTrackingRenderer extends DefaultTableCellRenderer {

        protected JTable theTable;

        protected Object theCellObject;

        protected boolean isSelected;

        protected boolean isEditable;

        protected boolean hasFocus;

        protected int row; // view row

        protected int column; // view column

        protected Object value;

        public ReconSummaryTrackingRenderer() {
            setBorder(new EmptyBorder(0, 0, 0, 0));
        }

        /**
         * Stores the cell state, then lets the default renderer set its text and base colours.
         */
        public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected,
                boolean inHasFocus, int inRow, int inColumn) {

            theTable = inTable;
            theCellObject = null;

            isSelected = inIsSelected;
            hasFocus = inHasFocus;

            row = inRow;
            column = inColumn;
            value = inValue;

            super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

            return this;
        }

        /**
         * Background comes from the model only when the cell is neither selected nor focused,
         * falling back to white. Otherwise the colours set by the default renderer stay.
         * Foreground comes from the model, with black as the fallback.
         */
        public void paintComponent(Graphics g) {

            ReconSummaryViewTableModel model = (ReconSummaryViewTableModel) theTable.getModel();

            if (!isSelected && !hasFocus) {
                Color backgroundColor = model.getBackgroundColorAt(row, column);
                if (backgroundColor != null) {
                    setBackground(backgroundColor);
                } else {
                    setBackground(Color.white);
                }
            }

            Color fg = model.getForegroundColorAt(row, column);

            if (fg != null) {
                setForeground(fg);
            } else {
                setForeground(Color.BLACK);
            }

            // View columns 0 and 1 are left aligned; all later columns are right aligned.
            if (column < 2) {
                setHorizontalAlignment(SwingConstants.LEFT);
            } else {
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
            // Any exception from the default painting is printed and not passed on, so one failing
            // cell does not stop the table from painting.
            try {
                super.paintComponent(g);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
