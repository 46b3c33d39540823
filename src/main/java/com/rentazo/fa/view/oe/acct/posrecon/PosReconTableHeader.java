/*
 * Table header that draws grouped column titles through PosReconTableHeaderUI, never allows column
 * reordering, and paints three vertical divider lines at fixed column edges. Groups are registered
 * with addColumnGroup and looked up per column. setColumnMargin must be called to pass the column
 * model's margin on to them.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PosReconTableHeader extends JTableHeader {
    /**
     * Top-level groups, searched in the order they were added.
     */
    protected List<PosReconTableHeaderGroup> columnGroups = new ArrayList<PosReconTableHeaderGroup>();

    public PosReconTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        setUI(new PosReconTableHeaderUI());
        setReorderingAllowed(false);
    }

    /**
     * Puts the custom UI back whenever updateUI runs, for example on a look-and-feel change,
     * instead of the default header UI.
     */
    @Override
    public void updateUI() {
        setUI(new PosReconTableHeaderUI());
    }

    /**
     * The argument is ignored, so reordering stays off whatever the caller passes.
     */
    @Override
    public void setReorderingAllowed(boolean b) {
        super.setReorderingAllowed(false);
    }

    public void addColumnGroup(PosReconTableHeaderGroup g) {
        columnGroups.add(g);
    }

    /**
     * Returns the list from the first top-level group that finds the column, or an empty immutable
     * list when none does.
     */
    public List<PosReconTableHeaderGroup> getColumnGroups(TableColumn col) {
        for (PosReconTableHeaderGroup group : columnGroups) {
            List<PosReconTableHeaderGroup> groups = group.getColumnGroups(col);
            if (!groups.isEmpty()) {
                return groups;
            }
        }
        return Collections.emptyList();
    }

    public void setColumnMargin() {
        int columnMargin = getColumnModel().getColumnMargin();
        for (PosReconTableHeaderGroup group : columnGroups) {
            group.setColumnMargin(columnMargin);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final int columnSectionA = 5;  // "use" column on left
        final int columnSectionB = 14; // "reconciled information" column on very right
        final int columnSectionC = 9;  // "use" column just right of center

        // Each line sits on the leading edge of its column: with 100-pixel columns laid out left
        // to right, column 5 gives 500 - 1 = 499.
        final int xSectionA = getColumnX(columnSectionA);
        final int xSectionB = getColumnX(columnSectionB);
        final int xSectionC = getColumnX(columnSectionC);

        g.setColor(LAFSettings.getWindowBorderColor());
        g.drawLine(xSectionA, 0, xSectionA, getHeight());
        g.drawLine(xSectionB, 0, xSectionB, getHeight());
        g.drawLine(xSectionC, 0, xSectionC, getHeight());
    }

    /**
     * Left to right, x is the sum of the widths of the columns before the given one; right to
     * left, it sums the columns after it, since those are drawn to its left. Left to right, the
     * model needs more columns than the given index, or getColumn throws.
     */
    private int getColumnX(int column) {
        int x = 0;
        TableColumnModel cm = getColumnModel();

        if (getComponentOrientation().isLeftToRight()) {
            for (int i = 0; i < column; i++) {
                x += cm.getColumn(i).getWidth();
            }
        } else {
            for (int i = cm.getColumnCount() - 1; i > column; i--) {
                x += cm.getColumn(i).getWidth();
            }
        }
        if (x > 0) {
            // Pulls the line onto the last pixel of the neighbouring column; an x of zero is left
            // alone, so the result is never negative.
            x--; // specific for JTable
        }
        return x;
    }
}
