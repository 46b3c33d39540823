package com.rentazo.fa.view.tm.table.freeze;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel that a scroll pane scrolls like the table it holds: it fills the viewport's height when
 * it is shorter, keeps its own width, and scrolls by the table's rows (one row per unit, a page
 * per block).
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    private static final int DEFAULT_UNIT = 16;

    public ScrollablePanel(LayoutManager layout) {
        super(layout);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL && getComponentCount() > 0 && getComponent(0) instanceof javax.swing.JTable) {
            return ((javax.swing.JTable) getComponent(0)).getRowHeight();
        }
        return DEFAULT_UNIT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return getParent() != null && getParent().getHeight() > getPreferredSize().height;
    }
}
