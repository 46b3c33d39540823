/*
 * Scroll pane that never shows a vertical scrollbar and asks for exactly enough height to show its
 * whole view, so an enclosing layout grows with the content instead of scrolling. Whenever its
 * viewport changes, it revalidates its parent so the new preferred height is applied.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActionGroupScrollPane extends JScrollPane implements ChangeListener {

    public ActionGroupScrollPane() {
        setViewport(getViewport());
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        setBorder(null);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        JScrollBar bar = getHorizontalScrollBar();
        int scrollbarHeight = bar.isShowing() ? bar.getHeight() : 0;
        Insets in = getInsets();
        // The height from the superclass is discarded. For example, insets of 1 and 1, a showing
        // 15-pixel horizontal bar and a view preferring 200 give 217.
        d.height = in.top + in.bottom + scrollbarHeight + getViewport().getPreferredSize().height;
        return d;
    }

    @Override
    public void setViewport(final JViewport viewport) {
        JViewport current = getViewport();
        // The old viewport can be null on first install; unhooking it stops events from a viewport
        // that is no longer shown.
        if (current != null) {
            current.removeChangeListener(this);
        }
        viewport.addChangeListener(this);
        super.setViewport(viewport);
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // Viewport size, view size and position changes all lead here, so the parent lays out
        // again with the recomputed preferred height.
        revalidateParent();
    }

    private void revalidateParent() {
        Container c = getParent();
        if (c instanceof JComponent) {
            ((JComponent) c).revalidate();
        }
    }
}
