package com.rentazo.fa.view.gridtable;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/** This class extends JComponent and lays out instances of NGridTableComponent */
public class NGridTableBody extends JComponent
        implements MouseListener, MouseMotionListener {
    protected static final String EMPTY_STRING = "";
    protected Point mouseClickOffset = null;

    protected Rectangle outlineRect = null;
    protected Point lastPoint = null;
    protected Point thisPoint = null;
    protected NGridTableLayout layout;
    protected NGridTableHeader header;
    private final NGridTable table;
    private SymbolTextField symbolTextField = null;
    protected NGridTableComponent selectedComp;
    /**
     * This is the index of the pressed row at mousePressed time. mouseReleased relies on it to
     * adjust the drop index.
     */
    protected int selectedCompIndex = -1;

    // cache a dashed stroke object for painting the drag outline
    protected static final float[] dashPattern = {1, 1};
    /**
     * Width 1 with a 1-on, 1-off dash gives a dotted drag outline.
     */
    protected static final BasicStroke basicStroke =
        new BasicStroke(
            1,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            1,
            dashPattern,
            0);

    /** Creates new NGridTableBody.
     * @param header the header for this table body.*/
    public NGridTableBody(NGridTableHeader header) {
        this(header, null);
    }

    /**
     * Creates new NGridTableBody
     * @param header the header for this table body
     * @param table the table
     */
    public NGridTableBody(NGridTableHeader header, NGridTable table) {
        this.header = header;
        this.table = table;
        layout = new NGridTableLayout();
        setLayout(layout);
        addMouseListener(this);
        addMouseMotionListener(this);



       this.addKeyListener(new KeyListener() {
            public void keyTyped(final KeyEvent keyEvent) {
                if ((!keyEvent.isConsumed()) && (symbolTextField != null)) {
                     final JTextField field = symbolTextField.getTextField();

                     // Create a new event and send to the new component to be continued
                     final KeyEvent forwardEvent = new KeyEvent(field,
                                                               KeyEvent.KEY_TYPED,
                                                               System.currentTimeMillis(),
                                                               keyEvent.getModifiers(),
                                                               keyEvent.getKeyCode(),
                                                               keyEvent.getKeyChar(),
                                                               KeyEvent.KEY_LOCATION_UNKNOWN);
                     // Set focus in order to receive the forwarded key strokes
                     field.requestFocus();
                     // Let the event queue update the focus change.
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            field.dispatchEvent(forwardEvent);
                        }
                    });
                }
           }

           public void keyPressed(KeyEvent keyEvent) {
                boolean clickTradingEnabledForColumn = false;

                int hashKey = KeySequence.getHashKey(keyEvent);

                ExtendedProperties retrievedHotKeyObj = GlobalHotKeyManager.getHotKeyObject(hashKey);
                String columnName = null;
                // Keys that are not click-trading hot keys return here. They are left unconsumed,
                // so keyTyped can still forward them.
                if ((!(retrievedHotKeyObj instanceof ClickTradingProperties)) || (retrievedHotKeyObj == null)) {
                    return;
                }

                // The event source is this body, since the listener is only registered on it.
                NGridTableBody ngridTableBody = (NGridTableBody) keyEvent.getSource();
                int numComponents = getComponentCount();
                String keyName = ((ClickTradingProperties) retrievedHotKeyObj).getPropertyKey();

                OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                // The first row whose label is enabled for this hot key decides the column name
                // used for the trade. If none is enabled, the flag stays false and no trade
                // happens.
                for (int i = 0; i < numComponents; i++) {
                    Component comp = ngridTableBody.getComponent(i);
                    if (comp instanceof NGridTableComponent) {
                        NGridTableComponent rowComp = (NGridTableComponent) comp;

                        columnName = (((JLabel) rowComp.getNameComponent()).getText());
                        clickTradingEnabledForColumn =
                                ClickTradingLevelIUtil.isColumnNameEnabledForHotKeyTrading(oeDefaults, columnName, keyName);
                        if (clickTradingEnabledForColumn) {
                            break;
                        }
                    }
                }
                // Trading only happens when the owning table is a QQView. With the one-argument
                // constructor the table is null, so this is always false.
                if (clickTradingEnabledForColumn && table instanceof QQView) {
                    keyEvent.consume();

                    QQView qqView = (QQView) table;
                    SymbolData currentSymbolData = qqView.getCurrentSymbolData();
                    ClickTradingUtil.performHotKeyTrade(new ClickTradingData(qqView.getParentILFrame(),
                                                                             retrievedHotKeyObj,
                                                                             currentSymbolData,
                                                                             oeDefaults,
                                                                             columnName));
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });
    }

    public void setSymbolTextField(SymbolTextField symbolTextField) {
        this.symbolTextField = symbolTextField;
    }

    /**
     * Adds a new component to this NGrid body
     * @param name the name of the component to add
     * @param c the component to add
     */
    public void addComponent(String name, JComponent c) {
        addComponent(name, c, null);
    }

    /** Removes all the components from the grid body */
    public void removeAllComponents() {
        removeAll();
    }


    /**
     * Adds a new component to this NGrid body
     * @param name the name of the component to add
     * @param c the component to add
     * @param mouseListener the mouseListener for the added component
     */
    public void addComponent(String name, JComponent c, MouseListener mouseListener) {
        addComponent(name, c, mouseListener, null);
    }

    /**
     * Adds a new component to this NGrid body
     * @param name the name of the component to add
     * @param c the component to add
     * @param mouseListener the mouseListener for the added component
     * @param columnIcon the icon shown next to the name, or null
     */
    public void addComponent(String name, JComponent c, MouseListener mouseListener, Icon columnIcon) {
        addComponent(name, c, mouseListener, columnIcon, null);
    }

    /**
     * Adds a new component to this NGrid body
     * @param name the name of the component to add
     * @param c the component to add
     * @param mouseListener the mouseListener for the added component
     * @param columnIcon the icon shown next to the name, or null
     * @param cellEditor the editor for the cell, or null
     */
    public void addComponent(String name, JComponent c, MouseListener mouseListener, Icon columnIcon, JComponent cellEditor) {

        // The label text is the row's name, and getComponent(String) matches on it. With duplicate
        // names only the first row is found.
        JLabel nameLabel = null;
        if (columnIcon != null) {
            nameLabel = new JLabel(name, columnIcon, SwingConstants.LEADING);
            // LEADING text position puts the text before the icon.
            nameLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        } else {
            nameLabel = new JLabel(name);
        }
        // The 2-pixel left inset keeps the name off the cell edge.
        nameLabel.setBorder(new EmptyBorder(0, 2, 0, 0));

        nameLabel.setFont(header.getFont());
        nameLabel.setOpaque(true);
        c.setFont(header.getFont());
        Color bg = LAFSettings.getColorScheme().getBackgroundColor();
        Color fg = LAFSettings.getColorScheme().getForegroundColor();
        nameLabel.setForeground(fg);
        nameLabel.setBackground(bg);
        c.setForeground(fg);
        c.setBackground(bg);

        NGridTableComponent gridComponent = new NGridTableComponent(nameLabel, c, cellEditor, table);
        gridComponent.setHeader(header);

        // The empty constraint appends the row after all existing rows.
        add(EMPTY_STRING, gridComponent);
    }

    /**
     * Retrieves a particular component in this NGridTable
     * @param name the name (unique id) of the row of components we want to grab out
     * @return the component or null if not found
     */
    public NGridTableComponent getComponent(String name) {
        NGridTableComponent returnComp = null;
        Component[] components = this.getComponents();
        for (int i = 0; i < components.length; i++) {
            // Every child is cast to NGridTableComponent, so only rows added through addComponent
            // can be present here.
            NGridTableComponent comp = (NGridTableComponent) components[i];
            JComponent nameComp = comp.getNameComponent();
            if (((JLabel) nameComp).getText().equals(name)) {
                returnComp = comp;
                break;
            }
        }
        return returnComp;
    }

    /** Overridden method so that we can paint the drag outline rectangle and drop marker */
    public void paint(Graphics g) {
        // The background is filled first because JComponent does not clear its area. Gaps between
        // rows would otherwise show stale pixels.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        // The outline and marker are drawn after the children so they appear on top of the rows.
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        if (outlineRect != null) {

            Stroke oldStroke = g2.getStroke();
            g2.setStroke(basicStroke);
            g2.setColor(Color.darkGray);
            // One is subtracted so the dashed border stays inside the outline's bounds.
            g2.drawRect(outlineRect.x, outlineRect.y, outlineRect.width - 1, outlineRect.height - 1);
            Color foregroundColor;

            // The marker goes on the top or bottom edge of the row under the pointer, depending on
            // which half the pointer is in.
            NGridTableComponent comp = findComponent(thisPoint);
            if (comp != null) {
                boolean drawBeforeComp = true;
                int compY = comp.getY();
                int height = comp.getHeight();
                int midPoint = compY + (height / 2);
                if (thisPoint.y > midPoint) {
                    drawBeforeComp = false;
                }
                foregroundColor = this.getForeground();
                g2.setStroke(oldStroke);
                g.setColor(foregroundColor);
                if (drawBeforeComp) {
                    g.drawLine(comp.getX(), compY, comp.getX() + comp.getWidth(), compY);
                } else {
                    g.drawLine(comp.getX(), compY + height - 1, comp.getX() + comp.getWidth(), compY + height - 1);
                }
            }
        }
    }

    /**
     * Returns the header for this table body
     * @return the header for this table body.
     */
    public NGridTableHeader getHeader() {
        return header;
    }

    /** Returns the number of components in this table body*/
    public int getNumberOfComponents() {
        return getComponentCount();
    }

    /** Function:  setBackground
     *  This routine sets the table background color
     */
    public void setBackground(Color c) {
        // Colours are pushed to every row so existing rows match the body.
        super.setBackground(c);
        int numComponents = getComponentCount();
        for (int i = 0; i < numComponents; i++) {
            Component comp = getComponent(i);
            comp.setBackground(c);
        }
    }


    /** Function:  setForeground
     *  This routine sets the table foreground color
     */
    public void setForeground(Color c) {
        super.setForeground(c);
        int numComponents = getComponentCount();
        for (int i = 0; i < numComponents; i++) {
            Component comp = getComponent(i);
            comp.setForeground(c);
        }
    }


    /** Function:  setFont
     *  This routine sets the table body font and cell height
     */
    public void setFont(Font inFont) {
        super.setFont(inFont);
        FontMetrics fontMetrics = getFontMetrics(inFont);
        // The cell height follows the font's line height, so every row resizes with the font.
        layout.setCellHeight(fontMetrics.getHeight());
        int numComponents = getComponentCount();
        for (int i = 0; i < numComponents; i++) {
            Component comp = getComponent(i);
            comp.setFont(inFont);
        }
    }

    /** Function:  updateNameBorder
     *  This routine updates the name border of each component
     */
    public void updateNameBorder() {
        int numComponents = getComponentCount();
        for (int i = 0; i < numComponents; i++) {
            NGridTableComponent comp = (NGridTableComponent) getComponent(i);
            comp.setNameBorder();
        }
    }

    /** Gets the height of each of the cells in the table body.
     * @return height of each of the cells in the table body.*/
    public int getCellHeight() {
        return layout.getCellHeight();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        if (selectedComp != null) {
            NGridTableComponent replaceComp = findComponent(thisPoint);
            if (replaceComp != null) {
                // go before if we are in the top half, otherwise we go after
                boolean replaceBeforeComp = true;
                // This uses the same midpoint rule as the drop marker in paint. Both must change
                // together or the marker will not match where the row lands.
                int compY = replaceComp.getY();
                int height = replaceComp.getHeight();
                int midPoint = compY + (height / 2);
                if (thisPoint.y > midPoint) {
                    replaceBeforeComp = false;
                }

                Component[] components = getComponents();
                int foundIndex = -1;
                for (int i = 0; i < components.length && foundIndex == -1; i++) {
                    Component comp = components[i];
                    if (replaceComp == comp) {
                        foundIndex = i;
                    }
                }
                if (foundIndex != -1) {
                    // Removing the dragged row shifts every later row up by one, so a target after
                    // it loses one index. Example with rows A,B,C,D,E: dragging B (1) onto the
                    // lower half of D (3) gives 3, then 2, then 3. After B is removed, inserting
                    // at 3 yields A,C,D,B,E.
                    if (foundIndex > selectedCompIndex) {
                        foundIndex--;
                    }
                    if (!replaceBeforeComp) {
                        foundIndex++;
                    }
                    // The bound is the count before removal, so length-1 still appends after the
                    // last row. Dropping the last row onto its own lower half gives length, which
                    // fails the test, so nothing moves.
                    if (foundIndex >= 0 && foundIndex < components.length) {
                        // Removing and re-adding at the computed index moves the row. Validating
                        // afterwards makes NGridTableLayout place the rows again in the new child
                        // order.
                        remove(selectedComp);
                        add(selectedComp, EMPTY_STRING, foundIndex);
                        invalidate();
                        validate();
                    }
                }
            }
        }
        // Drag state is cleared on every release, including when no row was hit. The repaint then
        // erases the outline and marker, because paint only draws them while outlineRect is set.
        selectedComp = null;
        outlineRect = null;
        lastPoint = null;
        thisPoint = null;
        repaint();
    }


    /**
     * Given a point, lookup if there is a table component underneath that point.
     *
     * @param point the point to check for table grid component
     * @return the table grid component found under that point
     */
    public NGridTableComponent findComponent(final Point point) {
        NGridTableComponent returnComp = null;
        // A null point yields null. Callers pass points that are null while no drag is in
        // progress.
        if (point != null) {
            // Get the grid component under the point
            int numComponents = getComponentCount();
            for (int i = 0; i < numComponents && returnComp == null; i++) {
                Component comp = getComponent(i);
                if (comp != null) {
                    Rectangle rect = new Rectangle(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
                    boolean selected = rect.contains(point);
                    if (selected && comp instanceof NGridTableComponent) {
                        returnComp = (NGridTableComponent) comp;
                    }
                }
            }
        }
        return returnComp;
    }

    public void mousePressed(MouseEvent e) {
        Point point = e.getPoint();

        // Get the grid component that was chosen
        selectedComp = null;
        int numComponents = getComponentCount();
        for (int i = 0; i < numComponents && selectedComp == null; i++) {
            Component comp = getComponent(i);
            Rectangle rect = new Rectangle(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
            boolean selected = rect.contains(point);
            if (selected && comp instanceof NGridTableComponent) {
                selectedComp = (NGridTableComponent) comp;
                selectedCompIndex = i;
                // This is the offset from the press point to the row's top-left corner, so the
                // outline keeps the grab position. A row at y=40 pressed at y=47 gives -7, and
                // dragging to y=100 puts the outline top at 93.
                mouseClickOffset = new Point(comp.getX() - point.x, comp.getY() - point.y);
            }
        }
        // Focus is taken here so the key listener receives hot keys and typed characters after a
        // click.
        this.requestFocus();
    }

    public void mouseDragged(MouseEvent e) {
        if (selectedComp != null) {
            thisPoint = e.getPoint();
            if (lastPoint == null || lastPoint.x != thisPoint.x || lastPoint.y != thisPoint.y) {

                // The old outline is erased first. outlineRect is nulled before paintImmediately
                // so that this paint skips it.
                if (outlineRect != null) {
                    Rectangle tempRect = outlineRect;
                    outlineRect = null;
                    paintImmediately(tempRect.getBounds());
                }
                outlineRect = new Rectangle(
                    thisPoint.x + mouseClickOffset.x,
                    thisPoint.y + mouseClickOffset.y,
                    selectedComp.getWidth(),
                    selectedComp.getHeight());

                // The row under the previous point is repainted with the new outline so its drop
                // marker line is cleared. On the first drag event lastPoint is null and nothing
                // extra is added.
                Component comp = findComponent(lastPoint);
                Rectangle2D paintRect = outlineRect.getBounds();
                if (comp != null) {
                    paintRect = paintRect.createUnion(comp.getBounds());
                }
                paintImmediately(paintRect.getBounds());
            }
            lastPoint = thisPoint;
        }
    }

    public void mouseMoved(MouseEvent e) {
    }


}
