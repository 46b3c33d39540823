/*
 * Fades out the previously selected tab's content over the tabbed pane after each selection
 * change. On a change, startAnimation paints the old tab's component into an image, then loops on
 * the calling thread for 300 ms, lowering targetOpacity from 1 to 0 and repainting at once on each
 * pass. While targetOpacity is above zero, paintChildren draws that image at that opacity over the
 * children. previousTab then records the new selection for the next change.
 */
package com.rentazo.fa.view.common.ui.notused;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnimatedTabbedPane2 extends JTabbedPane implements ChangeListener {

    private float targetOpacity = 0.0f;
    private BufferedImage buf = null;
    /**
     * Starts at 0, so the first change snapshots the first tab.
     */
    private int previousTab = 0;
    private int yOffset;

    public AnimatedTabbedPane2(int tabPlacement) {
        super(tabPlacement);
        // Vertical drawing offset for the snapshot: 26 pixels when tabs are on top, leaving room
        // for the tab row, and 2 otherwise.
        yOffset = 2 + (tabPlacement == JTabbedPane.TOP ? 24 : 0);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addChangeListener(AnimatedTabbedPane2.this);
            }
        });
    }

    public AnimatedTabbedPane2() {
        this(JTabbedPane.TOP);
    }

    public void stateChanged(ChangeEvent changeEvent) {
        startAnimation();
    }

    public void startAnimation() {
        Component comp = getComponentAt(previousTab);
        buf = new BufferedImage(comp.getWidth(),
                comp.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        // The old tab is painted into the image before the loop, so the fade shows its last look.
        comp.paint(buf.getGraphics());

        long duration = 300;
        long now, then = System.currentTimeMillis();
        // The loop holds the thread that fired the change for the full 300 ms, so paintImmediately
        // is used to draw each step. Example: 150 ms in, opacity is 1 - 150/300 = 0.5.
        while ((now = (System.currentTimeMillis() - then)) < duration) {
            targetOpacity = 1.0f - ((float) now / duration);
            paintImmediately(comp.getBounds());
            try {
                Thread.sleep(5);
            } catch (Throwable e) {
                // unconcerned failure
            }
        }
        // Zero opacity stops paintChildren drawing the snapshot, and the repaint clears its last
        // frame.
        targetOpacity = 0.0f;
        repaint();

        previousTab = getSelectedIndex();
    }

    public void paintChildren(Graphics graphics) {
        super.paintChildren(graphics);
        if (targetOpacity > 0.0f) {
            // The drawing size comes from the first tab's component, whichever tab was shown.
            Rectangle size = getComponentAt(0).getBounds();
            Graphics2D graphics2D = (Graphics2D) graphics;
            paintTransition(graphics2D, targetOpacity, size, buf);
        }
    }

    public void paintTransition(Graphics2D graphics2D, float targetOpacity, Rectangle size, Image prev) {
        Composite oldComposite = graphics2D.getComposite();
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, targetOpacity));
        // The image is drawn at x=2 and the set offset, then the old composite is restored.
        graphics2D.drawImage(prev, 2, yOffset, size.width, size.height, null);
        graphics2D.setComposite(oldComposite);
    }

}
