/*
 * Paints a translucent overlay that labels each showing spinner, text field and combo box of a
 * content pane with that component's name. The constructor walks the pane once to collect those
 * components and caches a bold scaled font and its metrics. paintComponent revalidates the pane,
 * then draws a half-transparent black box with white text at each component's top-left corner,
 * converted into overlay coordinates. setVisible lets the overlay appear only while the parent
 * frame has a focus owner.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.FontList;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BasicViewOverlay extends JComponent {
    private List<Component> componentList = new ArrayList<Component>();
    /**
     * Source-over at half opacity; it is protected, so subclasses can replace it to change the box
     * transparency.
     */
    protected AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    private Font overlayFont;
    private FontMetrics fontMetrics;
    private Container parentContainer;
    private Container parentFrame;
    private Rectangle drawRect = new Rectangle();
    private Rectangle compRect = new Rectangle();

    public BasicViewOverlay(Container contentPane, Container parentFrame) {
        parentContainer = contentPane;
        this.parentFrame = parentFrame;
        // search components!
        deriveComponentList(parentContainer);
        initOverlay();
    }

    /**
     * Size 10 is scaled by ScaleUtil. The metrics cached here are the ones paintComponent measures
     * with, so calling this again refreshes both.
     */
    public void initOverlay() {
        overlayFont = FontList.getDefaultFont().deriveFont(Font.BOLD, ScaleUtil.deriveSize(10));
        setFont(overlayFont);
        fontMetrics = getFontMetrics(overlayFont);
    }

    /**
     * Only JPanels are searched recursively, so fields nested in any other container, such as a
     * scroll pane, are not collected. The list is built once in the constructor, so components
     * added later are never labeled.
     */
    private void deriveComponentList(Container container) {
        Component[] compList = container.getComponents();
        for (int x = 0; x < compList.length; x++) {
            Component comp = compList[x];
            if (!(comp instanceof JPanel)) {
                if (comp instanceof JSpinner) {
                    componentList.add(comp);
                }
                else if (comp instanceof JTextField) {
                    componentList.add(comp);
                }
                else if (comp instanceof JComboBox) {
                    componentList.add(comp);
                }
            }
            else {// recurse
                deriveComponentList((JPanel) comp);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Revalidating first brings component positions up to date before they are converted into
        // overlay coordinates.
        parentContainer.invalidate();
        parentContainer.validate();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(overlayFont);
        Composite oldComposite = g2d.getComposite();
        int baseline = fontMetrics.getAscent();
        int leadingSpace = 2;
        int trailingSpace = 2;
        int size = componentList.size();
        for (int x = 0; x < size; x++) {
            Component comp = componentList.get(x);
            comp.getBounds(compRect);
            if (isComponentShowing(comp)) {
                g2d.setColor(Color.BLACK);
                String drawString = comp.getName();
                // Components without a name are skipped, so only named fields get a label.
                if (drawString != null) {
                    int stringWidth = fontMetrics.stringWidth(drawString);
                    int stringHeight = fontMetrics.getHeight();
                    Point convertedPoint = SwingUtilities.convertPoint(comp, 0, 0, this);
                    drawRect.setLocation(convertedPoint);
                    drawRect.width = stringWidth;
                    drawRect.height = stringHeight;
                    g2d.setComposite(alphaComposite);
                    // The box is the text width plus 2 pixels of padding on each side, so 40
                    // pixels of text gives a 44-pixel box, and it is one font line tall.
                    g2d.fillRect(drawRect.x, drawRect.y, drawRect.width + leadingSpace + trailingSpace,
                            drawRect.height);
                    g2d.setComposite(oldComposite);
                    g2d.setColor(Color.WHITE);
                    // The text is inset by the leading 2 pixels and drawn on the ascent, so it
                    // sits inside the top of the box.
                    g2d.drawString(drawString, drawRect.x + leadingSpace, drawRect.y + baseline);
                }
            }
        }

    }

    private boolean isComponentShowing(Component comp) {
        return comp.isShowing();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // check to see if one of the focus windows has focus
            Component focusOwner = null;
            // Only JInternalFrame and JFrame parents are checked; for any other parent type
            // focusOwner stays null and the overlay stays hidden.
            if (parentFrame instanceof JInternalFrame) {
                focusOwner = ((JInternalFrame) parentFrame).getFocusOwner();
            }
            else if (parentFrame instanceof JFrame) {
                focusOwner = ((JFrame) parentFrame).getFocusOwner();
            }
            if (focusOwner == null) {
                visible = false;
            }
        }
        super.setVisible(visible);
    }
}
