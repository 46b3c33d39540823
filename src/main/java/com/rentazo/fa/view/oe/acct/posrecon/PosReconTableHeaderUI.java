/*
 * Sizes and paints the header column by column. Each column asks the header for its chain of
 * groups, outermost first. Each group title is drawn once, at the group's first column, with one
 * group row per level, and the column's own header takes whatever height is left below. The
 * preferred height adds one group row per level of the deepest chain to the tallest column header.
 * The code relies on being installed on a PosReconTableHeader.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Header UI of the reconciliation table: above the column headers it draws one row per level of
 * column groups, each group title spanning the columns of its group.
 */
public class PosReconTableHeaderUI extends BasicTableHeaderUI {

    private PosReconTableHeader getGroupHeader() {
        return (PosReconTableHeader) header;
    }

    /**
     * Height of one row of group titles.
     */
    private int getGroupRowHeight(JTable table) {
        TableCellRenderer renderer = header.getDefaultRenderer();
        // A one-space value gives the height of one line of title text, whatever the titles say.
        Component comp = renderer.getTableCellRendererComponent(table, " ", false, false, -1, -1);
        return comp.getPreferredSize().height;
    }

    /**
     * Height of the column headers themselves, without the group rows.
     */
    private int getColumnHeaderHeight() {
        int height = 0;
        TableColumnModel cm = header.getColumnModel();
        JTable table = header.getTable();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = header.getDefaultRenderer();
            }
            Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, i);
            height = Math.max(height, comp.getPreferredSize().height);
        }
        return height;
    }

    private int getGroupDepth() {
        int depth = 0;
        TableColumnModel cm = header.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            // A column inside group A, which sits inside group B, has a chain of 2, so two group
            // rows are needed.
            depth = Math.max(depth, getGroupHeader().getColumnGroups(cm.getColumn(i)).size());
        }
        return depth;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Summed in a long and capped at Integer.MAX_VALUE, so many very wide columns cannot wrap
        // to a negative width.
        long width = 0;
        TableColumnModel cm = header.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            width += cm.getColumn(i).getPreferredWidth();
        }
        JTable table = header.getTable();
        // Without a table no renderer can be asked for a group row height, so only the column
        // headers count.
        int height = getColumnHeaderHeight() + (table == null ? 0 : getGroupDepth() * getGroupRowHeight(table));
        return new Dimension((int) Math.min(width, Integer.MAX_VALUE), height);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        TableColumnModel cm = header.getColumnModel();
        JTable table = header.getTable();
        if (cm.getColumnCount() <= 0 || table == null) {
            return;
        }
        // Runs before any group size is taken, because a group's width is its columns' width less
        // its column margin.
        getGroupHeader().setColumnMargin();
        int groupRowHeight = getGroupRowHeight(table);
        int headerHeight = header.getHeight();
        List<PosReconTableHeaderGroup> painted = new ArrayList<PosReconTableHeaderGroup>();
        int x = 0;
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            int width = column.getWidth();
            // Each column starts again at the top and goes down one group row per group in its
            // chain.
            int y = 0;
            for (PosReconTableHeaderGroup group : getGroupHeader().getColumnGroups(column)) {
                // A group is drawn once, from its first column.
                if (!painted.contains(group)) {
                    Dimension size = group.getSize(table);
                    paintCell(g, header.getDefaultRenderer(), group.getHeaderValue(), -1,
                            new Rectangle(x, y, size.width, groupRowHeight));
                    painted.add(group);
                }
                y += groupRowHeight;
            }
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = header.getDefaultRenderer();
            }
            // Example: with a header 60 high and group rows 18 high, a column in two groups gets y
            // 36 and height 24, while a column in no group gets the full 60.
            paintCell(g, renderer, column.getHeaderValue(), i, new Rectangle(x, y, width, headerHeight - y));
            x += width;
        }
        rendererPane.removeAll();
    }

    private void paintCell(Graphics g, TableCellRenderer renderer, Object value, int column, Rectangle cell) {
        Component comp = renderer.getTableCellRendererComponent(header.getTable(), value, false, false, -1, column);
        // Row -1 marks a header cell; group titles also pass column -1.
        rendererPane.paintComponent(g, comp, header, cell.x, cell.y, cell.width, cell.height, true);
    }
}
