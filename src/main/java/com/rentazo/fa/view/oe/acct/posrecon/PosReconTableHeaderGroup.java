package com.rentazo.fa.view.oe.acct.posrecon;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A titled group of adjacent columns, drawn by the reconciliation header above the headers of its
 * columns. A group may also hold smaller groups.
 */
public class PosReconTableHeaderGroup {
    private final String text;
    private final List<Object> members = new ArrayList<Object>();
    private int columnMargin;

    public PosReconTableHeaderGroup(String text) {
        this.text = text;
    }

    public void addColumn(TableColumn column) {
        if (column != null) {
            members.add(column);
        }
    }

    public void addColumnGroup(PosReconTableHeaderGroup group) {
        if (group != null) {
            members.add(group);
        }
    }

    public String getHeaderValue() {
        return text;
    }

    /**
     * Returns this group followed by the groups inside it that hold the column, outermost first;
     * empty when the column is not in this group.
     */
    public List<PosReconTableHeaderGroup> getColumnGroups(TableColumn column) {
        for (Object member : members) {
            if (member == column) {
                List<PosReconTableHeaderGroup> chain = new ArrayList<PosReconTableHeaderGroup>();
                chain.add(this);
                return chain;
            }
            if (member instanceof PosReconTableHeaderGroup) {
                List<PosReconTableHeaderGroup> inner = ((PosReconTableHeaderGroup) member).getColumnGroups(column);
                if (!inner.isEmpty()) {
                    List<PosReconTableHeaderGroup> chain = new ArrayList<PosReconTableHeaderGroup>();
                    chain.add(this);
                    chain.addAll(inner);
                    return chain;
                }
            }
        }
        return Collections.emptyList();
    }

    public void setColumnMargin(int columnMargin) {
        this.columnMargin = columnMargin;
        for (Object member : members) {
            if (member instanceof PosReconTableHeaderGroup) {
                ((PosReconTableHeaderGroup) member).setColumnMargin(columnMargin);
            }
        }
    }

    /**
     * Size of the group's title cell: as wide as its columns less the column margin, which stays
     * free as the line between groups, and as high as the header renderer draws the title.
     */
    public Dimension getSize(JTable table) {
        JTableHeader header = table.getTableHeader();
        TableCellRenderer renderer = header.getDefaultRenderer();
        Component comp = renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -1, -1);
        return new Dimension(getColumnsWidth() - columnMargin, comp.getPreferredSize().height);
    }

    private int getColumnsWidth() {
        int width = 0;
        for (Object member : members) {
            if (member instanceof TableColumn) {
                width += ((TableColumn) member).getWidth();
            } else {
                width += ((PosReconTableHeaderGroup) member).getColumnsWidth();
            }
        }
        return width;
    }
}
