/*
 * Decorates a JTabbedPane inside a JLayer. It paints a warning icon on each tab listed in its tabs
 * array, plus a show-more or show-less toggle icon just after the last tab, and a hint message
 * while the mouse hovers over the toggle. Tab indexes arrive as a "tabs" property change from
 * setTabsWithErrors or clearTabWarningIcons; applyPropertyChange stores them and repaints. paint
 * records the toggle's bounds in mouseRect, which the mouse handlers hit-test, and a click flips
 * isShowMore and fires "show.more.tabs" to listeners.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.GlyphVector;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

public class CustomAlertEditDialogLayerUI extends LayerUI<JTabbedPane> {
    /**
     * Shared by all instances; if it is null, no warning icons are drawn.
     */
    private static Icon warningImg = null;

    /**
     * Tab indexes to mark; negative entries are skipped.
     */
    private int[] tabs = new int[0];
    /**
     * Toggle opacity: 0.7 normally and 1.0 while the mouse hovers over it.
     */
    private float alpha = 0.7f;
    /**
     * Toggle bounds in tab-pane coordinates, recomputed on every paint; while it is null, clicks
     * are ignored.
     */
    private Rectangle mouseRect = null;
    /**
     * showMoreImg also sets the size and hit area used for both toggle states.
     */
    private static Icon showMoreImg = null;
    private static Icon showLessImg = null;
    private boolean isShowMore = true;
    private boolean showMessage = false;
    private Color themeFG = LAFSettings.getLabelFgColor();

    static {
        // A failed load is printed and leaves that icon and any later ones null.
        try {
            showMoreImg = ViewDefaults.getMoveRightImageIcon();
            showLessImg = ViewDefaults.getMoveLeftImageIcon();
            warningImg = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/warning001.svg",
                    LAFSettings.getToolBarIconHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomAlertEditDialogLayerUI(boolean isEditing) {
        // The toggle offers the view that is not currently shown, so it starts as the opposite of isEditing
        this.isShowMore = !isEditing;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);

        // enable mouse events
        ((JLayer) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);

        // disable mouse events
        ((JLayer) c).setLayerEventMask(0);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JTabbedPane> l) {
        if (e.getID() == MouseEvent.MOUSE_MOVED) {
            Point point = e.getPoint();

            // Converts to the view's coordinates, the same space mouseRect uses.
            point = SwingUtilities.convertPoint((Component) e.getSource(), point, l.getView());

            // Moves over child components of the tab pane are converted but ignored, so they leave
            // the hover state as it was.
            if (e.getSource() == l.getView()) {
                if (mouseRect != null && mouseRect.contains(point)) {
                    alpha = 1.0f;
                    showMessage = true;
                } else {
                    alpha = 0.7f;
                    showMessage = false; // not hovering over the switch visibility toggle
                }

                l.repaint();
            }
        }
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JTabbedPane> l) {
        if (e.getID() == MouseEvent.MOUSE_CLICKED && mouseRect != null) {
            Point point = e.getPoint();
            point = SwingUtilities.convertPoint((Component) e.getSource(), point, l.getView());

            if (mouseRect != null && mouseRect.contains(point)) {
                isShowMore = !isShowMore;
                showMessage = false; // if the user is using the toggle, don't continue to show the "switch" message

                // The old and new values always differ, so listeners always receive the event.
                firePropertyChange("show.more.tabs", !isShowMore, isShowMore);

                l.repaint();
            }
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The tab pane is drawn first so that the icons are painted on top of it.
        super.paint(g, c);
        Graphics2D g2 = (Graphics2D) g;
        JTabbedPane tabPane = (JTabbedPane)((JLayer) c).getView();

        int len = tabs.length;
        Rectangle rect;

        // Warning icons are drawn at 75% opacity.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));

        for (int i = 0; i < len; i++) {
            if (tabs[i] > -1) {
                rect = tabPane.getUI().getTabBounds(tabPane, tabs[i]);
                g2.setColor(Color.ORANGE);

                if (warningImg != null) {
                    // Example: for a tab at x 100, width 80, height 30 and an icon width of 26,
                    // the icon sits at x 160 (100+80-20) and y rect.y-10, over the tab's top-right
                    // corner.
                    warningImg.paintIcon(c, g2, rect.x + rect.width - (int)(warningImg.getIconWidth() / 1.3), rect.y - (int)(rect.height / 3.0));
                }
            }
        }

        // measure the text so the message can be vertically centered on the tabs
        Font f = g2.getFont();

        GlyphVector gv = f.createGlyphVector(g2.getFontRenderContext(), "Switch");
        Rectangle visRect = gv.getLogicalBounds().getBounds();

        // Position the toggle icon right after the last tab
        Rectangle rect1 = tabPane.getUI().getTabBounds(tabPane, 0);
        // x starts at the right edge of the last tab, and y centres the icon on the first tab's
        // row.
        Rectangle rect2 = tabPane.getUI().getTabBounds(tabPane, tabPane.getTabCount() - 1);
        int x = rect2.x + rect2.width;
        int y = rect1.y + (rect1.height / 2) - (showMoreImg.getIconHeight() / 2);
        // drawString takes a baseline, and visRect.y is the negative ascent. Example: tab y 0,
        // height 30, text height 16, visRect.y -12 gives ty = 0+15-8+12 = 19.
        int ty = rect1.y + (rect1.height / 2) - (visRect.height / 2) - visRect.y;

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // The hit area is rebuilt on every paint so it follows layout changes; both icons share
        // showMoreImg's size.
        mouseRect = new Rectangle(x, y, showMoreImg.getIconWidth(), showMoreImg.getIconHeight());

        if (isShowMore) {
            showMoreImg.paintIcon(c, g2, x ,y);
        } else {
            showLessImg.paintIcon(c, g2, x ,y);
        }

        // Move x past the icon for the text drawing
        x = x + showMoreImg.getIconWidth() + 1;

        // The message names the view that clicking the toggle switches to.
        if (showMessage) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(themeFG);

            if (isShowMore) {
                g2.drawString("Switch to Advanced View", x, ty);
            } else {
                g2.drawString("Switch to Simple View", x, ty);
            }
        }
    }

    /**
     * Sends an empty array through the same property path, which removes all warning icons on
     * repaint.
     */
    public void clearTabWarningIcons() {
        this.firePropertyChange("tabs", 0, new int[0]);
    }

    public void setTabsWithErrors(int... tabIndexes) {
        // Copies the varargs array, so later changes by the caller don't alter the painted tabs;
        // setTabsWithErrors(0, 2) marks tabs 0 and 2.
        tabIndexes = Arrays.copyOf(tabIndexes, tabIndexes.length);
        this.firePropertyChange("tabs", 0, tabIndexes);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void applyPropertyChange(PropertyChangeEvent pce, JLayer l) {
        // Only "tabs" is handled here; the "show.more.tabs" events this class fires are not acted
        // on.
        if ("tabs".equals(pce.getPropertyName())) {
            tabs = (int[]) pce.getNewValue();
            l.repaint();
        }
    }
}
