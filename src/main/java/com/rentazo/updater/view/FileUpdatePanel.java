/*
 * Shows a scrollable, read-only table of files with product, file name, description and a progress
 * bar with percentage for each, grouped into batches. Each addFiles call appends a batch to the
 * model's list, refreshes the table, re-measures the first three column widths and records the
 * batch's last row index in productEndRows. Both body renderers and the status renderer check
 * productEndRows to draw an extra line under the last row of each batch, and an extra line above
 * row 0. tableDataChanged only repaints from the current FileContainer values, so progress changes
 * appear only after it is called. The inner renderers share currentFont, the border insets and
 * productEndRows with the panel.
 */
package com.rentazo.updater.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.updater.launcher.LauncherUtil;
import com.rentazo.updater.redux.FileContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel that shows the progress of updating files
 */
public class FileUpdatePanel extends JPanel {
    /**
     * Fully transparent and faintly translucent (alpha 0x14 of 255) white and black, used as
     * gradient end points for the header shading.
     */
    private static final Color white0 = new Color(255, 255, 255, 0);
    private static final Color whiteB = new Color(255, 255, 255, 0x14);
    private static final Color black0 = new Color(0, 0, 0, 0);
    private static final Color blackB = new Color(0, 0, 0, 0x14);

    /**
     * The highlight fades from faint white at the top to clear at the bottom, and the shadow from
     * clear at the top to faint black at the bottom; the header paints both over its background.
     */
    private static final float[] buttonHighlightFractions = { 0.0f, 1.0f };
    private static final Color[] buttonHighlightColors = { whiteB, white0 };
    private static final float[] buttonShadowFractions = { 0.0f, 1.0f };
    private static final Color[] buttonShadowColors = { black0, blackB };

    /**
     * Padding used inside cell borders, sized through LauncherUtil.deriveSize.
     */
    private int indent2 = LauncherUtil.deriveSize(2);
    private int indent3 = LauncherUtil.deriveSize(3);
    private int indent4 = LauncherUtil.deriveSize(4);
    /**
     * One-pixel light lines added above row 0 and below the last row of each batch.
     */
    private Border extraTopLine = BorderFactory.createMatteBorder(1, 0, 0, 0, LauncherUtil.BORDER_COLOR_LT);
    private Border extraBottomLine = BorderFactory.createMatteBorder(0, 0, 1, 0, LauncherUtil.BORDER_COLOR_LT);

    private static final String COL_PRODUCT_STR = "Product";
    private static final String COL_FILE_STR = "File";
    private static final String COL_DESC_STR = "Description";
    private static final String COL_STATUS_STR = "Status";

    /**
     * Model column indexes; the switches in getColumnName and getValueAt and the column lookups in
     * FileUpdateTable all depend on this order, and NUM_COLUMNS must match the count.
     */
    private static final int COL_PRODUCT = 0;
    private static final int COL_FILE = 1;
    private static final int COL_DESC = 2;
    private static final int COL_STATUS = 3;

    private static final int NUM_COLUMNS = 4;

    private FileUpdateTable table = null;
    private FileUpdateTableModel tableModel = null;
    /**
     * Model row index of the last row of each batch added by addFiles, in call order; renderers
     * only test membership with contains(row).
     */
    private List<Integer> productEndRows = new ArrayList<Integer>();

    /**
     * Applied by the header and body renderers on every render call.
     */
    private Font currentFont;

    public FileUpdatePanel(Font baseFont) {
        super();
        currentFont = baseFont;

        tableModel = new FileUpdateTableModel();
        table = new FileUpdateTable(tableModel, baseFont);

        // Setting the background on both the table and the viewport makes the empty area below the
        // last row match the rows.
        JScrollPane scrollPane = new JScrollPane(table);
        Color tableBG = LauncherUtil.PRODUCT_PANEL_BG;
        table.setBackground(tableBG);
        scrollPane.getViewport().setBackground(tableBG);
        scrollPane.setBorder(BorderFactory.createLineBorder(LauncherUtil.BORDER_COLOR, 1));

        // A single growing cell, so the scroll pane fills the whole panel.
        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        add(scrollPane, "1,1");
        setBackground(LauncherUtil.LAUNCHER_BG);
    }

    public void dispose() {
    }

    /**
     * Order matters: rows are added before firing so the table sees the new count, widths are
     * measured after so the new text is included, and the end index uses the new row count.
     * Example: a first batch of 3 files records 2, a following batch of 4 records 6. An empty list
     * records the previous end again, or -1 on an empty table, which matches no row. A null list
     * makes addAll throw a NullPointerException.
     */
    public void addFiles(List<FileContainer> fileList) {
        if (tableModel != null) {
            tableModel.addRows(fileList);
            tableModel.fireTableDataChanged();

            table.updateColumnWidths();

            productEndRows.add(tableModel.getRowCount() - 1);
        }
    }

    /**
     * Re-renders every row from the current FileContainer values, for example after progress
     * changes; it does not re-measure widths or touch batch ends.
     */
    public void tableDataChanged() {
        if (tableModel != null) {
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Display-only JTable whose look comes entirely from the custom renderers.
     */
    private class FileUpdateTable extends JTable {
        public FileUpdateTable(FileUpdateTableModel tableModel, Font baseFont) {
            super(tableModel);
            // Selection is off and the table is disabled, so rows cannot be selected or edited.
            setCellSelectionEnabled(false);
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            setEnabled(false);

            // only the last column absorbs resizing
            setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

            // With no grid and zero margins, the only cell separators are the matte borders the
            // renderers draw.
            setShowGrid(false);

            getColumnModel().setColumnMargin(0);
            setRowMargin(0);

            MyHeaderCellRenderer headerRenderer = new MyHeaderCellRenderer();
            MyTableCellRenderer tableCellRenderer = new MyTableCellRenderer();
            ProgressTableCellRenderer progressRenderer = new ProgressTableCellRenderer();

            // The percentage text uses a slightly smaller font than the other cells.
            progressRenderer.setTextFont(getSmallerFont(baseFont));

            TableColumn productColumn = getColumnModel().getColumn(COL_PRODUCT);
            TableColumn nameColumn = getColumnModel().getColumn(COL_FILE);
            TableColumn descColumn = getColumnModel().getColumn(COL_DESC);
            TableColumn statusColumn = getColumnModel().getColumn(COL_STATUS);

            productColumn.setHeaderRenderer(headerRenderer);
            productColumn.setCellRenderer(tableCellRenderer);
            nameColumn.setHeaderRenderer(headerRenderer);
            nameColumn.setCellRenderer(tableCellRenderer);
            descColumn.setHeaderRenderer(headerRenderer);
            descColumn.setCellRenderer(tableCellRenderer);
            statusColumn.setHeaderRenderer(headerRenderer);
            statusColumn.setCellRenderer(progressRenderer);

            if (getTableHeader() != null) {
                getTableHeader().setFont(baseFont);
            }
            setFont(baseFont);

            FontMetrics fm = getFontMetrics(baseFont);

            int rowHeight = getRowHeight();
            // The default height read above is replaced by the font's line height plus
            // deriveSize(3).
            rowHeight = fm.getHeight() + LauncherUtil.deriveSize(3);
            setRowHeight(rowHeight);

            updateColumnWidths();

            // Asks for deriveSize(400) in width and room for ten rows in height.
            setPreferredScrollableViewportSize(new Dimension(LauncherUtil.deriveSize(400), rowHeight * 10));
        }

        /**
         * Takes about 90% of the size, rounded with +0.4, and forces at least a one-point drop.
         * Example: 12 gives 11.2, so 11; 3 gives 3.1, so 3, equal to the base, so 2. The result is
         * always plain style.
         */
        private Font getSmallerFont(Font baseFont) {
            int smallerSize = (int) (baseFont.getSize() * 0.9 + 0.4);
            if (smallerSize == baseFont.getSize()) {
                smallerSize = baseFont.getSize() - 1;
            }
            return baseFont.deriveFont(Font.PLAIN, smallerSize);
        }

        /**
         * Only product, file and description are sized; the status column is left to absorb the
         * remaining width under AUTO_RESIZE_LAST_COLUMN.
         */
        public void updateColumnWidths() {
            TableColumn productColumn = getColumnModel().getColumn(COL_PRODUCT);
            TableColumn fileColumn = getColumnModel().getColumn(COL_FILE);
            TableColumn descColumn = getColumnModel().getColumn(COL_DESC);

            FontMetrics fontMetrics = getFontMetrics(getFont());

            setColumnWidth(productColumn, fontMetrics, 80);
            setColumnWidth(fileColumn, fontMetrics, 200);
            setColumnWidth(descColumn, fontMetrics, 100);
        }

        /**
         * Uses whichever is larger, the measured text width or deriveSize(defWidth). Example:
         * measured 150 against a derived default of 200 gives 200. The minimum is 2 and the
         * maximum is the measured width plus deriveSize(1000).
         */
        private void setColumnWidth(TableColumn tableColumn, FontMetrics fontMetrics, int defWidth) {
            int colWidth = determineColumnWidth(tableColumn, fontMetrics, defWidth);

            tableColumn.setMinWidth(2);
            tableColumn.setMaxWidth(colWidth + LauncherUtil.deriveSize(1000));

            defWidth = LauncherUtil.deriveSize(defWidth);
            if (defWidth > colWidth) {
                tableColumn.setWidth(defWidth);
                tableColumn.setPreferredWidth(defWidth);
            } else {
                tableColumn.setWidth(colWidth);
                tableColumn.setPreferredWidth(colWidth);
            }
        }

        /**
         * Finds the widest of the header text and every non-empty String value in the column, then
         * adds deriveSize(10) padding. It scans all rows on every call, so the cost grows with the
         * table. Status values are FileContainer objects and are skipped.
         */
        private int determineColumnWidth(TableColumn col, FontMetrics fm, int defWidth) {
            int headerWidth = fm.stringWidth((String) col.getHeaderValue());

            int maxWidth = headerWidth;
            int modelColumn = col.getModelIndex();
            int rowCount = getModel().getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Object value = getModel().getValueAt(i, modelColumn);
                if (value instanceof String) {
                    String text = (String) value;
                    if (text.length() > 0) {
                        int columnWidth = fm.stringWidth(text);
                        if (columnWidth > maxWidth) {
                            maxWidth = columnWidth;
                        }
                    }
                }
            }

            return (maxWidth + LauncherUtil.deriveSize(10));
        }
    }

    /**
     * Rows live in a FileContainer list instead of DefaultTableModel's own data, so row count,
     * column names and values are all overridden here.
     */
    private class FileUpdateTableModel extends DefaultTableModel {
        /**
         * A thread-safe list. The null checks below cover calls made while the superclass
         * constructor runs, before this initializer has set the field.
         */
        private transient List<FileContainer> fileUpdateList = new CopyOnWriteArrayList<>();

        @Override
        public int getRowCount() {
            return fileUpdateList != null ? fileUpdateList.size() : 0;
        }

        public void addRows(List<FileContainer> fileList) {
            fileUpdateList.addAll(fileList);
        }

        @Override
        public int getColumnCount() {
            return NUM_COLUMNS;
        }

        @Override
        public String getColumnName(int column) {
            // An unknown column index yields an empty title.
            String colTitle = "";
            switch (column) {
            case COL_PRODUCT:
                colTitle = COL_PRODUCT_STR;
                break;

            case COL_FILE:
                colTitle = COL_FILE_STR;
                break;

            case COL_DESC:
                colTitle = COL_DESC_STR;
                break;

            case COL_STATUS:
                colTitle = COL_STATUS_STR;
                break;

            default:
                break;
            }
            return colTitle;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Text columns return the container's strings, while the status column returns the
            // whole FileContainer for ProgressTableCellRenderer; out-of-range rows or columns give
            // null.
            Object retObj = null;

            FileContainer fileContainer = getRowObject(row);

            if (fileContainer != null) {
                switch (column) {
                case COL_PRODUCT:
                    retObj = fileContainer.getProductName();
                    break;

                case COL_FILE:
                    retObj = fileContainer.getFileName();
                    break;

                case COL_DESC:
                    retObj = fileContainer.getDescription();
                    break;

                case COL_STATUS:
                    retObj = fileContainer;
                    break;

                default:
                    break;
                }
            }
            return retObj;
        }

        /**
         * Bounds-checked lookup that returns null instead of throwing for a negative or too-large
         * row.
         */
        FileContainer getRowObject(int row) {
            FileContainer fileContainer = null;
            if (fileUpdateList != null && row >= 0 && row < fileUpdateList.size()) {
                fileContainer = fileUpdateList.get(row);

            }
            return fileContainer;
        }

    }

    /**
     * Header renderer that reuses the body renderer's borders and adds a shaded dark background
     * with white text.
     */
    private class MyHeaderCellRenderer extends MyTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, final int row,
                final int column) {
            Component comp = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

            if (comp != null) {
                // The label is made non-opaque so the text painted by super.paintComponent does
                // not cover the gradient drawn below it.
                if (comp instanceof JLabel) {
                    ((JLabel) comp).setOpaque(false);
                }
                comp.setFont(currentFont);
                comp.setBackground(Color.DARK_GRAY);
                comp.setForeground(Color.WHITE);
            }
            return comp;
        }

        @Override
        public void paintComponent(Graphics g) {
            // Paints on a copy of the Graphics, so the antialiasing hint does not leak into the
            // caller. It fills the background, lays the highlight and then the shadow gradient
            // over it, and only then lets the label paint its text on top.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int width = getWidth();
            int height = getHeight();

            int fillX = 0;
            int fillY = 0;
            int fillW = width;
            int fillH = height;

            g2d.setPaint(getBackground());
            g2d.fillRect(fillX, fillY, fillW, fillH);

            LinearGradientPaint overPaintH = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonHighlightFractions,
                    buttonHighlightColors);
            LinearGradientPaint overPaintS = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonShadowFractions,
                    buttonShadowColors);
            g2d.setPaint(overPaintH);
            g2d.fillRect(fillX, fillY, fillW, fillH);
            g2d.setPaint(overPaintS);
            g2d.fillRect(fillX, fillY, fillW, fillH);

            g2d.dispose();
            super.paintComponent(g);
        }

    }

    private class MyTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Bottom and right lines form the grid, with padding inside; border0 adds the top line for
         * row 0 and border2 adds the batch-end line.
         */
        private Border border1 = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, LauncherUtil.BORDER_COLOR),
                BorderFactory.createEmptyBorder(indent2, indent4, indent2, indent4));

        private Border border0 = BorderFactory.createCompoundBorder(extraTopLine, border1);

        private Border border2 = BorderFactory.createCompoundBorder(extraBottomLine, border1);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, final int row,
                final int column) {
            Component comp = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

            Border border = border1;

            if (row == 0) {
                // Row 0 always gets the top line; if a one-file first batch makes it a batch end
                // too, it also gets the bottom line. Example: productEndRows = [0, 4] gives row 0
                // both lines and row 4 only the bottom line.
                border = productEndRows.contains(row) ? BorderFactory.createCompoundBorder(extraBottomLine, border0) : border0;
            } else if (productEndRows.contains(row)) {
                border = border2;
            }

            if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                label.setBorder(border);
            }

            if (comp != null) {
                comp.setFont(currentFont);
                // Fixed colours are used whatever the selection and focus flags say.
                comp.setBackground(LauncherUtil.PRODUCT_PANEL_BG);
                comp.setForeground(LauncherUtil.LABEL_FG);
            }

            return comp;
        }
    }

    /**
     * One panel serves as a stamp for every status cell: the bar fills the centre and the
     * percentage label sits at the east edge.
     */
    private class ProgressTableCellRenderer extends JPanel implements TableCellRenderer {
        private JProgressBar progressBar = new JProgressBar();
        private JLabel percentCompleteLabel = new JLabel();
        private Font labelFont = null;

        /**
         * Same border scheme as the text cells but without padding, which the bar's wrapper panel
         * supplies instead.
         */
        private Border border1 = BorderFactory.createMatteBorder(0, 0, 1, 1, LauncherUtil.BORDER_COLOR);

        private Border border0 = BorderFactory.createCompoundBorder(extraTopLine, border1);

        private Border border2 = BorderFactory.createCompoundBorder(extraBottomLine, border1);

        public ProgressTableCellRenderer() {
            // The bar runs from 0 to 100, so getProgress is read as a percentage; its default
            // range model clamps values outside this range, while the label prints the raw number.
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);

            progressBar.setBorderPainted(false);
            progressBar.setStringPainted(false);

            JPanel progressBarPanel = new JPanel(new BorderLayout(0, 0));

            progressBarPanel.add(progressBar, BorderLayout.CENTER);
            progressBarPanel.setPreferredSize(new Dimension(LauncherUtil.deriveSize(100), LauncherUtil.deriveSize(16)));
            progressBarPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 0, 1, LauncherUtil.BORDER_COLOR),
                    BorderFactory.createEmptyBorder(indent2, indent3, indent2, indent3)));

            // Preferred and minimum width are fixed to the width of " 100% " plus indent4, so the
            // bars do not shift as the text length changes.
            percentCompleteLabel = new JLabel() {
                @Override
                public Dimension getPreferredSize() {
                    Dimension pref = super.getPreferredSize();

                    FontMetrics fm = getFontMetrics(getFont());
                    pref.width = fm.stringWidth(" 100% ") + indent4;
                    return pref;
                }

                @Override
                public Dimension getMinimumSize() {
                    // This should be the same as the preferred size, since the label always displays at the same size
                    return getPreferredSize();
                }
            };
            percentCompleteLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            setLayout(new BorderLayout(0, 0));
            add(progressBarPanel, BorderLayout.CENTER);
            add(percentCompleteLabel, BorderLayout.EAST);
            // Replaced on every render call by the row-dependent border.
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, LauncherUtil.BORDER_COLOR));

            Color bgColor = LauncherUtil.PRODUCT_PANEL_BG;
            Color fgColor = LauncherUtil.LABEL_FG;
            percentCompleteLabel.setForeground(fgColor);
            progressBar.setForeground(LauncherUtil.NEW_BG);
            progressBar.setBackground(bgColor);
            progressBarPanel.setBackground(bgColor);
            setBackground(bgColor);
        }

        public void setTextFont(Font textFont) {
            labelFont = textFont;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            setBackground(table.getBackground());

            Border border = border1;

            if (row == 0) {
                border = productEndRows.contains(row) ? BorderFactory.createCompoundBorder(extraBottomLine, border0) : border0;
            } else if (productEndRows.contains(row)) {
                border = border2;
            }

            setBorder(border);

            // Uses the font given by setTextFont, falling back to the table's font.
            if (labelFont != null) {
                percentCompleteLabel.setFont(labelFont);
            } else {
                percentCompleteLabel.setFont(table.getFont());
            }

            if (value instanceof FileContainer) {
                FileContainer fileInfo = (FileContainer) value;
                int percentComplete = fileInfo.getProgress();
                progressBar.setValue(percentComplete);
                // Example: progress 42 gives "42% ", with a trailing space as right-side padding.
                String percentStr = Integer.toString(percentComplete) + "% ";
                percentCompleteLabel.setText(percentStr);
            }
            return this;
        }

    }

}
