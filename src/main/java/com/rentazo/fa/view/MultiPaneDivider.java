/*
 * A bar between the panes of a MultiPaneView that the user drags to resize them. A mouse press
 * creates a drag controller, which records the divider's start, the grab offset and the allowed
 * range from the view's minimum-pixel queries. The press then calls startDragging on the view and
 * reports the first position. Drags report through dragDividerTo, and the release reports through
 * finishDraggingTo and clears the controller. isVertical selects the axis: true moves along x with
 * an east-west resize cursor, false moves along y with a north-south one.
 */
package com.rentazo.fa.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

/**
 * A draggable divider between the panes of a MultiPaneView.
 */
public class MultiPaneDivider extends JComponent {

    static final Cursor horizontalCursor = Cursor.getPredefinedCursor(java.awt.Cursor.E_RESIZE_CURSOR);

    static final Cursor verticalCursor = Cursor.getPredefinedCursor(java.awt.Cursor.S_RESIZE_CURSOR);

    static final Cursor defaultCursor = Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR);

    /**
     * One-pixel dashed stroke, one pixel on and three off, used by paintDivider.
     */
    static final Stroke STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 1,
        3 }, 0);

    protected boolean isVertical = true;

    /**
     * Thickness in pixels. Preferred and minimum size are this square, and the maximum stretches
     * 10000 pixels along the divider's length.
     */
    protected int dividerSize = 6;

    /**
     * Set only between mouse press and release; mouseMoved leaves the cursor alone while it is
     * set.
     */
    protected CDDragController dragger;

    protected MultiPaneView multiPaneView;

    public MultiPaneDivider(MultiPaneView multiPaneView) {
        super();
        this.multiPaneView = multiPaneView;
        CDMouseHandler mouseHandler = new CDMouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Draws two dashed lines at the centre, orange one pixel before dark gray, across a horizontal
     * divider or down a vertical one.
     */
    public void paintDivider(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(STROKE);
        int theWidth = getWidth();
        int theHeight = getHeight();
        if (!isVertical) {
            // For height 6, halfway is 3, so the lines sit at y=2 and y=3.
            int halfway = theHeight / 2;
            g.setColor(Color.orange);
            g2d.drawLine(2, halfway - 1, theWidth - 2, halfway - 1);
            g.setColor(Color.darkGray);
            g2d.drawLine(3, halfway, theWidth - 2, halfway);
        } else {
            int halfway = theWidth / 2;
            g.setColor(Color.orange);
            g.drawLine(halfway - 1, 2, halfway - 1, theHeight - 2);
            g.setColor(Color.darkGray);
            g.drawLine(halfway, 3, halfway, theHeight - 2);
        }
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public boolean getIsVertical() {
        return isVertical;
    }

    public Dimension getPreferredSize() {
        return (new Dimension(dividerSize, dividerSize));
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        // When not vertical the divider lies across the view, so the long side is its width.
        if (!isVertical) {
            return (new Dimension(10000, dividerSize));
        }
        return (new Dimension(dividerSize, 10000));
    }

    protected void prepareForDragging() {
        multiPaneView.startDragging(this);
    }

    protected void dragDividerTo(int location) {
        multiPaneView.dragDividerTo(location);
    }

    protected void finishDraggingTo(int location) {
        multiPaneView.finishDraggingTo(location);
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public int getDividerSize() {
        return dividerSize;
    }

    protected class CDDragController {

        int initialX;

        int minX;

        int maxX;

        int offset;

        public CDDragController() {
        }

        /**
         * The offset is where the pointer grabbed the divider relative to its left edge, so
         * dragging keeps that point under the pointer. Events from another source have the
         * divider's x subtracted.
         */
        public CDDragController(MouseEvent e) {
            initialX = getLocation().x;
            if (e.getSource() == MultiPaneDivider.this) {
                offset = e.getX();
            } else {
                offset = e.getX() - initialX;
            }
            minX = multiPaneView.minPixelsToLeft(MultiPaneDivider.this);
            int minToRight = multiPaneView.minPixelsToRight(MultiPaneDivider.this);
            // Largest left edge that still leaves the required pixels on the right, floored at 0.
            // Example: a view 400 wide, a divider 6 wide and minToRight 50 give maxX 344.
            maxX = Math.max(0, multiPaneView.getSize().width - getSize().width - minToRight);
        }

        protected void continueDrag(MouseEvent e) {
            dragDividerTo(positionForMouseEvent(e));
        }

        protected void completeDrag(MouseEvent e) {
            finishDraggingTo(positionForMouseEvent(e));
        }

        /**
         * Converts the event to view coordinates, subtracts the grab offset and clamps to [minX,
         * maxX]. Example: a divider at x=100 grabbed at 2, with the pointer at divider x 10, gives
         * 110-2=108.
         */
        protected int positionForMouseEvent(MouseEvent e) {
            int newX;
            if (e.getSource() == MultiPaneDivider.this) {
                newX = e.getX() + getLocation().x;
            } else {
                newX = e.getX();
            }
            newX = Math.min(this.maxX, Math.max(this.minX, newX - this.offset));
            return newX;
        }
    }

    /**
     * Reuses the x-named fields for the y axis: initialX holds the top edge, and minX and maxX
     * bound the y position.
     */
    protected class HorizontalCDDragController extends CDDragController {

        public HorizontalCDDragController(MouseEvent e) {
            super();
            this.initialX = getLocation().y;
            if (e.getSource() == MultiPaneDivider.this) {
                this.offset = e.getY();
            } else {
                this.offset = e.getY() - this.initialX;
            }
            this.minX = multiPaneView.minPixelsToTop(MultiPaneDivider.this);
            int minToBottom = multiPaneView.minPixelsToBottom(MultiPaneDivider.this);
            this.maxX = Math.max(0, multiPaneView.getSize().height - getSize().height - minToBottom);
        }

        protected int positionForMouseEvent(MouseEvent e) {
            int newY;
            if (e.getSource() == MultiPaneDivider.this) {
                newY = e.getY() + getLocation().y;
            } else {
                newY = e.getY();
            }
            newY = Math.min(this.maxX, Math.max(this.minX, newY - this.offset));
            return newY;
        }
    }

    class CDMouseHandler extends MouseAdapter implements MouseMotionListener {

        public void mousePressed(MouseEvent e) {
            if (!isVertical) {
                dragger = new HorizontalCDDragController(e);
            } else {
                dragger = new CDDragController(e);
            }
            // The view is told a drag started before the first position is reported from the press
            // itself.
            prepareForDragging();
            dragger.continueDrag(e);
            e.consume();
        }

        public void mouseReleased(MouseEvent e) {
            if (dragger != null) {
                dragger.completeDrag(e);
                dragger = null;
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (dragger != null) {
                dragger.continueDrag(e);
            }
        }

        public void mouseMoved(MouseEvent e) {
            if (dragger != null) {
                return;
            }
            Cursor newCursor;
            int eventX = e.getX();
            int eventY = e.getY();
            Rectangle bounds = getBounds();
            if (e.getSource() == MultiPaneDivider.this) {
                // Events from the divider are in its own coordinates and are tested against
                // 0..width and 0..height; events from another source are tested against the
                // divider's bounds in parent coordinates.
                if (eventX >= 0 && eventX < bounds.width && eventY >= 0 && eventY < bounds.height) {
                    if (!isVertical) {
                        newCursor = verticalCursor;
                    } else {
                        newCursor = horizontalCursor;
                    }
                } else {
                    newCursor = defaultCursor;
                }
            } else {
                if (eventX >= bounds.x && eventX < bounds.x + bounds.width && eventY >= bounds.y
                    && eventY < bounds.y + bounds.height) {
                    if (!isVertical) {
                        newCursor = verticalCursor;
                    } else {
                        newCursor = horizontalCursor;
                    }
                } else {
                    newCursor = defaultCursor;
                }
            }
            // Compares cursor references and calls setCursor only when the cursor changes; the
            // predefined cursors are shared instances.
            if (getCursor() != newCursor) {
                setCursor(newCursor);
            }
        }
    }
}
