/*
 * Keeps a transparent panel holding a vertical strut that follows a horizontal scroll bar's height
 * and visibility, so the space beside it can line up with the scroll bar. The constructor
 * registers this adapter on the scroll bar, and dispose removes it again.
 */
package com.rentazo.fa.view.tm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class ScrollStrutComponent extends ComponentAdapter {

    private final JPanel fPanel;
    private final JScrollBar hScrollBar;

	public ScrollStrutComponent(JScrollBar hScrollBar) {
        this.hScrollBar = hScrollBar;
        // The strut starts at the scroll bar's current height, which is 0 before it is laid out;
        // the first resize event replaces it with the real height.
        Component comp = Box.createVerticalStrut(hScrollBar.getHeight());
        fPanel = new JPanel(new BorderLayout());
        fPanel.add(comp, BorderLayout.CENTER);
        fPanel.setOpaque(false);
        fPanel.setVisible(hScrollBar.isVisible());
        hScrollBar.addComponentListener(this);
    }

    public void dispose() {
        hScrollBar.removeComponentListener(this);
    }

    public JPanel getComponent() {
        return fPanel;
    }

    @Override
	public void componentHidden(ComponentEvent e) {
        fPanel.setVisible(false);
    }

    @Override
	public void componentShown(ComponentEvent e) {
        fPanel.setVisible(true);
    }

    @Override
	public void componentResized(ComponentEvent e) {
        int height = e.getComponent().getHeight();
        // The old strut is removed and a new one is added, rather than being resized; revalidate
        // makes the layout use the new height, e.g. 17 after the scroll bar is resized to 17
        // pixels tall.
        fPanel.removeAll();
        fPanel.add(Box.createVerticalStrut(height), BorderLayout.CENTER);
        fPanel.revalidate();
    }

}
