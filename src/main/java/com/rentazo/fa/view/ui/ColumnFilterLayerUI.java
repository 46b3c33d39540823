/*
 * Floats a column filter selector on a layer's glass pane, directly under a table column header,
 * with a painted shadow and an outline that joins the header cell to the panel. installUI must run
 * first: it stores the layer and gives the glass pane a null layout. setColumnFilterSelect then
 * adds the selector's component, and setColumnBounds works out its size, position and outline.
 * paint draws a snapshot of the panel whenever an outline exists. A click outside the outline
 * closes the panel at once, while leaving the outline starts a one-second timer that re-entering
 * stops. An "ok.action" passes the chosen filter to ColumnFilterHelper, and a "cancel.action" just
 * closes.
 */
package com.rentazo.fa.view.ui;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.common.ui.ColumnFilterHelper;
import com.rentazo.fa.view.common.ui.ColumnFilterJTable;
import com.rentazo.fa.view.common.ui.ColumnFilterPredicate;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

import org.jdesktop.swingx.graphics.ShadowRenderer;

/**
 * A {@link LayerUI} that shows a column filter selection panel for a table on the
 * glass pane of its {@code JLayer}, painted with a shadow and an outline joining
 * it to the column header, and closed when the mouse clicks or stays outside it.
 */
public class ColumnFilterLayerUI extends LayerUI<JComponent> implements ActionListener, PropertyChangeListener
{
    /**
     * Layer stored by installUI; dispose, setColumnFilterSelect and setColumnBounds all
     * dereference it.
     */
    JLayer<JPanel> l;

    /**
     * Replaced by setColumnBounds with the panel width plus 4 and a height between 150 and 200.
     */
    Dimension dialogSize = new Dimension(200, 200);
    Rectangle colBounds = new Rectangle(10, 10, 10, 10);
    /**
     * Outline polygon in layer coordinates; null means no panel is showing, and both paint and
     * processMouseEvent check for that.
     */
    Polygon p = null;
    private final ShadowRenderer shadow = new ShadowRenderer();
    /**
     * Shadow is built once per opening and cleared by doClose; the panel snapshot is redrawn on
     * every paint.
     */
    private BufferedImage shadowImage;
    private BufferedImage panelImage;
    private ColumnFilterJTable columnFilterSelect = null;

    private final JTable table;

    public ColumnFilterLayerUI(JTable table)
    {
        this.table = table;
    }

    /**
     * Hides and empties the glass pane, then uninstalls; does nothing if installUI has not run.
     */
    public void dispose()
    {
        if (l != null)
        {
            JPanel glassPanel = l.getGlassPane();
            if (glassPanel != null)
            {
                glassPanel.setVisible(false);
                glassPanel.removeAll();
            }
            super.uninstallUI(l);
        }

    }

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        l = (JLayer) c;

        // With a null layout, the selector appears exactly where setColumnBounds puts it with
        // setLocation.
        l.getGlassPane().setLayout(null);
        l.getGlassPane().setVisible(true);
    }

    /**
     * Passing null clears the glass pane and detaches this layer as listener from the previous
     * selector.
     */
    public void setColumnFilterSelect(ColumnFilterJTable select)
    {
        ColumnFilterJTable oldSelect =columnFilterSelect;
        columnFilterSelect=select;
        l.getGlassPane().removeAll();
        if (select != null)
        {
            l.getGlassPane().add(select.getComponent());
            select.setActionListener(this);
            select.addPropertyChangeListener(this);
        }
        else if (oldSelect != null)
        {
            oldSelect.removeActionListener(this);
            oldSelect.removePropertyChangeListener(this);
        }
        l.repaint();
    }
    /**
     * Top-left corner of the panel in layer coordinates, where paint draws the shadow and
     * snapshot.
     */
    int locX = 0;
    int locY = 0;
    /**
     * Needs a selector set first. Changes the passed rectangle: y becomes the scroll pane's top
     * and x may shift left. Returns false, without placing the panel, when there is less than 150
     * pixels below the header.
     */
    public boolean setColumnBounds(Rectangle colBounds)
    {
        Container container = findViewport(table);
        int scrollPaneOffsetX = 0;
        if (container instanceof JViewport)
        {
            JViewport vPort = (JViewport) container;
            JScrollPane scroll = (JScrollPane) vPort.getParent();
            // A visible vertical scroll bar's width is taken off the usable width, so the panel is
            // not placed under the bar.
            if (scroll.getVerticalScrollBar().isVisible()) scrollPaneOffsetX = scroll.getVerticalScrollBar().getWidth();
            Point scrollLoc = SwingUtilities.convertPoint(scroll, 0, 0, l);
            colBounds.y = scrollLoc.y;
        }

        // Space below the header, capped at 200. With a layer height of 600, y of 40 and header
        // height of 20, 540 pixels remain and the panel is 200 high; 120 pixels remain would
        // return false.
        int availHeight = l.getHeight() - (colBounds.y + colBounds.height);
        int tHeight = Math.min(availHeight, 200);
        if (tHeight < 150) return false;// not enough room
        // The panel is at least as wide as the column.
        int width = (columnFilterSelect.getPreferredWidth() > colBounds.width) ?
                        columnFilterSelect.getPreferredWidth() :
                        colBounds.width;
        dialogSize = new Dimension(width + 4, tHeight);
        columnFilterSelect.setSize(dialogSize);
        // The outline starts at the header cell's top-left, runs along its top and down its right
        // side, then wraps around the panel.
        p = new Polygon();
        p.addPoint(colBounds.x, colBounds.y);
        p.addPoint(colBounds.x + colBounds.width, colBounds.y);
        p.addPoint(colBounds.x + colBounds.width, colBounds.y + colBounds.height);

        int rightEdgeX = colBounds.x + dialogSize.width;
        int layerWidth = l.getWidth() - scrollPaneOffsetX;
        // Example: x of 500 and a panel width of 204 give a right edge of 704; with 650 usable,
        // the panel shifts left by 54 to span 446 to 650.
        if (rightEdgeX > layerWidth)
        {
            // the table display area is wider than current view - shift selection panel to the left
            int leftOffsetX = rightEdgeX - layerWidth;
            rightEdgeX = layerWidth;
            int leftEdgeX = colBounds.x - leftOffsetX;
            p.addPoint(rightEdgeX, colBounds.y + colBounds.height);
            p.addPoint(rightEdgeX, colBounds.y + colBounds.height + dialogSize.height);
            p.addPoint(leftEdgeX, colBounds.y + colBounds.height + dialogSize.height);
            p.addPoint(leftEdgeX, colBounds.y + colBounds.height);
            // Returns to the header cell's bottom-left and up to its top, closing the cell part of
            // the outline.
            p.addPoint(colBounds.x, colBounds.y + colBounds.height);
            p.addPoint(colBounds.x, colBounds.y);
            colBounds.x -= leftOffsetX;// adjust x coord
        }
        else
        {
            p.addPoint(colBounds.x + dialogSize.width, colBounds.y + colBounds.height);
            p.addPoint(colBounds.x + dialogSize.width, colBounds.y + colBounds.height + dialogSize.height);
            p.addPoint(colBounds.x, colBounds.y + colBounds.height + dialogSize.height);
            p.addPoint(colBounds.x, colBounds.y);
        }
        locX = colBounds.x;
        locY = colBounds.y + colBounds.height;
        this.colBounds = colBounds;
        columnFilterSelect.setLocation(colBounds.x, colBounds.y + colBounds.height);
        return true;
    }

    /**
     * Walks up the parent chain and returns null if no scroll pane is found.
     */
    static JScrollPane findScrollPane(Container container)
    {
        if (container instanceof JScrollPane)
        {
            return (JScrollPane) container;
        }
        Container pContainer = container.getParent();
        if (pContainer == null) return null;
        return findScrollPane(pContainer);
    }

    /**
     * A table's direct viewport parent is returned at once; otherwise it climbs parents and
     * returns null at the top.
     */
    static JViewport findViewport(Container container)
    {
        if (container instanceof JViewport)
        {
            return (JViewport) container;
        }
        if (container instanceof JTable)
        {
            Container childContainer = container.getParent();
            if (childContainer instanceof JViewport) return (JViewport) childContainer;
        }
        Container pContainer = container.getParent();
        if (pContainer == null) return null;
        return findViewport(pContainer);
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        super.paint(g, c);
        if (columnFilterSelect != null && p != null)
        {
            // The snapshot is taken on each paint so it follows the selector's current look; the
            // shadow is drawn first so the panel covers it.
            panelImage = createImage(columnFilterSelect.getComponent());
            if (shadowImage == null) shadowImage = createShadow(columnFilterSelect.getComponent());
            g.drawImage(shadowImage, locX, locY, null);
            g.drawImage(panelImage, locX, locY, null);
            Color oldColor = g.getColor();
            g.setColor(ViewDefaults.getHilightBackgroundColor());
            g.drawPolygon(p);
            g.setColor(oldColor);
        }
    }

    private void doCloseCancel()
    {
        doClose();
        disposeColumnFilterSelect();
    }

    /**
     * Keeps the selector so that actionPerformed can still read its filter column after the panel
     * has been hidden.
     */
    private void doClose()
    {
        if (disArmTimer.isRunning()) disArmTimer.stop();
        l.getGlassPane().removeAll();
        p = null;
        shadowImage = null;
        panelImage = null;
        l.repaint();
    }

    private void disposeColumnFilterSelect()
    {
        if (columnFilterSelect != null)
        {
            columnFilterSelect.dispose();
        }
        columnFilterSelect = null;
    }

    /**
     * One-shot close: processMouseEvent turns off repeats before each start, and Swing timers take
     * their delay in milliseconds.
     */
    private final Timer disArmTimer = new Timer(1000, new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            doCloseCancel();
        }
    });

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l)
    {
        super.processMouseEvent(e, l);
        if (p == null) return;
        // Position relative to the layer; null when the pointer is not over it, which is treated
        // as outside.
        Point mp = l.getMousePosition();
        if (e.getID() == MouseEvent.MOUSE_CLICKED)
        {
            if (mp != null)
            {
                if (!p.contains(mp))
                {
                    doCloseCancel();
                }
            }
            else
            {
                doCloseCancel();
            }
        }
        else if (e.getID() == MouseEvent.MOUSE_EXITED)
        {
            if (mp != null)
            {
                if (!p.contains(mp))
                {
                    disArmTimer.setRepeats(false);
                    disArmTimer.start();
                }
            }
            else
            {
                disArmTimer.setRepeats(false);
                disArmTimer.start();
            }
        }
        else if (e.getID() == MouseEvent.MOUSE_ENTERED)
        {
            if (mp != null)
            {
                if (p.contains(mp))
                {
                    if (disArmTimer.isRunning()) disArmTimer.stop();
                }
            }
        }
    }

    /**
     * Shadow of a plain white rectangle the size of the panel; sizes are raised to at least 1
     * because an image needs positive dimensions.
     */
    private BufferedImage createShadow(JPanel panel)
    {
        int width = panel.getWidth();
        int height = panel.getHeight();
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        BufferedImage blankImage = GraphicUtil.createCompatibleImage(width, height);
        Graphics2D g2 = blankImage.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, blankImage.getWidth(), blankImage.getHeight());
        g2.dispose();
        return shadow.createShadow(blankImage);
    }

    private BufferedImage createImage(JPanel panel)
    {
        int width = panel.getWidth();
        int height = panel.getHeight();
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        BufferedImage image = GraphicUtil.createCompatibleImage(width, height);
        Graphics2D g2 = image.createGraphics();
        // Renders the component and its children into the off-screen image.
        panel.print(g2);
        g2.dispose();
        return image;
    }

    @Override
    public void applyPropertyChange(PropertyChangeEvent pce, JLayer l)
    {
        l.repaint();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // A "cfs.do.close" event from the selector detaches this layer as its property listener.
        if (evt.getPropertyName().equals("cfs.do.close")) ((ColumnFilterJTable) evt.getSource()).removePropertyChangeListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // return filter data
        if (e.getActionCommand().equals("ok.action"))
        {
            Object filterData;
            // Conditional mode hands over a condition string; any other mode hands over the list
            // of predicates.
            if (columnFilterSelect.getFilterMode() == ColumnFilterJTable.FilterMode.CONDITIONAL)
                filterData = columnFilterSelect.getConditionalString();
            else
            {
                ImmutableList<ColumnFilterPredicate> fdList = columnFilterSelect.getFilterList();
                filterData = fdList;
            }
            // The filter data and column are read from the selector before it is disposed; doClose
            // does not clear it.
            doClose();
            ColumnFilterHelper.updateFilters(filterData, table, columnFilterSelect.getFilterColumn());
            disposeColumnFilterSelect();
        }
        else if (e.getActionCommand().equals("cancel.action"))
        {
            doCloseCancel();
        }
    }
}
