/*
 * Lets the user drag a column, by its header, between a frozen table and a default table shown
 * inside one JLayer, then moves the column to the other table on release. A mouse press on a
 * header with the default cursor takes a HeaderDragOverlay snapshot from whichever table was hit.
 * Motion events then mark the drag, track the column under the pointer in the other table and
 * slide the snapshot horizontally. An enter event into the other table's container sets allowDrop,
 * and release calls doDrop. Two TableStateManager listeners copy header height and vertical scroll
 * value from each table to the other.
 */
package com.rentazo.fa.view.tm.table.freeze;

import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.common.ui.NSVGIcon;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.graphics.ShadowRenderer;

public  class FreezeLayerUI extends AbstractLayerUI<JComponent>  {

    /**
     * The freeze id makes a TableStateManager mirror the frozen table onto the default one; the
     * default id mirrors the other way.
     */
    static final String FREEZE_ID = "freeze.id";
    static final String DEFAULT_ID = "default.id";
    /**
     * Drawn centred above the dragged column while a drop is allowed; paint resizes it to at most
     * 32 pixels.
     */
    static final NSVGIcon ADD_COL_IMAGE = (NSVGIcon) ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/plus.svg", 20);
    /**
     * Same value as InputEvent.BUTTON1_DOWN_MASK; it is tested against getModifiersEx to see
     * whether the left button is still held.
     */
    static final int BUTTON1_DOWN_MASK = 1024;
    static final Color MIDDLE = new Color(30, 30, 90, 128);
    static final Color START = new Color(128,128,128,32);

    /**
     * Set in installUI, so installUI must run before clearMouseData, which repaints through it.
     */
    private JLayer<JComponent> l;
    private HeaderDragOverlay dragBuffer;
    private FreezeComponent freezeComponent;
    private FreezeTableColumnsDelegate defaultComponent;
    private final TableStateManager freezeTableStateListener = new TableStateManager(FREEZE_ID);
    private final TableStateManager defaultTableStateListener = new TableStateManager(DEFAULT_ID);
    private FreezeableParent freezeableParent;
    /**
     * The cached drop indicator (icon plus shadow), built on first paint of an allowed drop and
     * cleared by clearMouseData.
     */
    private BufferedImage bgDropImage;

    public FreezeLayerUI(FreezeableParent freezeableParent) {
        this.freezeableParent = freezeableParent;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        this.l = (JLayer<JComponent>) c;
        this.l.getGlassPane().setLayout(null);
    }


    private boolean containsPoint(FreezeTableColumnsDelegate provider, Point mp) {
        return componentContainsPoint(provider.getTableContainer(), mp);
    }

    /**
     * Converts mp from layer coordinates into comp's own coordinates before the test.
     */
    private boolean componentContainsPoint(Container comp, Point mp) {
        Point testP = SwingUtilities.convertPoint(l, mp, comp);
        return comp.contains(testP);
    }

    /**
     * View index of the destination column under the pointer, or -1; doDrop treats -1 as index 0.
     */
    private int dropColIndex = -1;
    /**
     * Bounds of that column's header in layer coordinates; keeps its last value when the pointer
     * leaves all columns.
     */
    private Rectangle dropColBounds;
    private boolean mouseDragged = false;
    private int drawLocY = 0;
    private int drawLocX = 0;
    private int startDrawLocX = 0;
    private int startMouseLocX = 0;
    /**
     * The table the drag began in; the other table is always the drop destination.
     */
    private FreezeTableColumnsDelegate initiatingComponent = null;
    private boolean allowDrop = false;
    private final ShadowRenderer shadow = new ShadowRenderer(4, .7f, Color.BLACK);
    private boolean editLocked = false;

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) {
        super.processMouseEvent(e, l);
        // Without both tables, or while editing is locked, any drag in progress is dropped and no
        // new one starts.
        if (defaultComponent == null || freezeComponent == null || editLocked) {
            clearMouseData();
            return;
        }
        // Null when the pointer is not over the layer or its children, and the event is then
        // ignored.
        Point mp = l.getMousePosition(true);
        if (mp == null) {
            return;
        }
        Cursor cursor = l.getCursor();
        JTableHeader header = null;
        if (e.getComponent() instanceof JTableHeader) {
            header = (JTableHeader) e.getComponent();
            Cursor hCursor = header.getCursor();
            if (hCursor != null) {
                cursor = hCursor;
            }
        }

        // A non-default header cursor, such as the column-resize cursor, means the press is not a
        // column drag.
        if (header != null && !mouseDragged && e.getID() == MouseEvent.MOUSE_PRESSED && cursor.getType() == Cursor.DEFAULT_CURSOR) {
            if (componentContainsPoint(freezeComponent.getComponent(), mp)) {
                initiatingComponent = freezeComponent;
                // The frozen side builds its own overlay; the default side below builds it with
                // createHeaderDragOverlay.
                dragBuffer = freezeComponent.getHeaderDragOverLay(mp);
                if (dragBuffer != null) {
                    Point p = new Point(0, 0);
                    Point newP = SwingUtilities.convertPoint(freezeComponent.getComponent(), p, l);
                    drawLocY = newP.y;
                    // The snapshot starts at the column's left edge: frozen component at layer x
                    // 10 and column at 120 gives 130.
                    startDrawLocX = newP.x + dragBuffer.getColLocX();
                    startMouseLocX = mp.x;
                    drawLocX = startDrawLocX;
                }
                l.repaint();

            } else if (componentContainsPoint(defaultComponent.getTableContainer(), mp)) {
                initiatingComponent = defaultComponent;
                Point tablePoint = SwingUtilities.convertPoint(l, mp, defaultComponent.getTableComponent());
                dragBuffer = FreezeLayerUI.createHeaderDragOverlay(defaultComponent.getTableComponent(), tablePoint);
                if (dragBuffer != null) {
                    Container tableContainer = defaultComponent.getTableContainer();
                    Point p = new Point(0, 0);
                    Point lContainerLoc = SwingUtilities.convertPoint(tableContainer, p, l);
                    drawLocY = lContainerLoc.y;
                    // Keeps the pointer at the same spot inside the snapshot: pointer at 250 with
                    // offset 30 draws from 220.
                    startDrawLocX = mp.x - dragBuffer.getOffsetX();
                    startMouseLocX = mp.x;
                    drawLocX = startDrawLocX;
                }
                l.repaint();
            }
        } else if (mouseDragged && e.getID() == MouseEvent.MOUSE_RELEASED) {
            if (allowDrop) {
                doDrop();
            }
            clearMouseData();
        } else if (mouseDragged && e.getID() == MouseEvent.MOUSE_ENTERED) {
            if (initiatingComponent != null) {
                boolean oldAllowDrop = allowDrop;
                // A drop is allowed only when the pointer is outside the source container and
                // inside the destination container.
                if (!containsPoint(initiatingComponent, mp)) {
                    FreezeTableColumnsDelegate source = initiatingComponent.equals(freezeComponent) ? freezeComponent : defaultComponent;
                    FreezeTableColumnsDelegate destination = source.equals(freezeComponent) ? defaultComponent : freezeComponent;
                    if (containsPoint(destination, mp)) {
                        allowDrop = true;
                        l.repaint();
                    } else {
                        allowDrop = false;
                    }
                } else {
                    allowDrop = false;
                }
                if (oldAllowDrop != allowDrop) {
                    l.repaint();
                }
            }
        } else if (mouseDragged && e.getID() == MouseEvent.MOUSE_EXITED) {
            // exit events are ignored while a column is being dragged
        } else {
            super.processMouseEvent(e, l);
        }

    }

    /**
     * filterData is read before moveColumn and handed to the destination with the returned layout.
     * If the frozen table is left with no columns, the frozen pane is removed.
     */
    private void doDrop() {
        FreezeTableColumnsDelegate source = initiatingComponent.equals(freezeComponent) ? freezeComponent : defaultComponent;
        FreezeTableColumnsDelegate destination = source.equals(freezeComponent) ? defaultComponent : freezeComponent;
        final int colDropIndex = dropColIndex > -1 ? dropColIndex : 0;
        int dragColumnIndex = dragBuffer.getColumnIndex();
        Collection<FieldPredicate> fd = source.getColumnFilterData(dragColumnIndex);
        ColumnLayout columnLayout = source.moveColumn(dragColumnIndex, colDropIndex);
        // A null layout adds nothing and only logs a warning; the parent is still revalidated.
        if (columnLayout != null) {
            destination.addColumn(colDropIndex, columnLayout,fd);
        } else {
            StringOut.println(getClass().getSimpleName() + ": Warning - Failure moving column in function doDrop().  ColumnLayout was null for columnIndex: " + dragColumnIndex);
        }
        freezeableParent.revalidateFreezePane();
        if (freezeComponent.isEmpty()) {
            freezeableParent.destroyFreezePane();
        }
    }


    /**
     * Returns every drag field to its idle value and repaints so the snapshot and indicator
     * disappear.
     */
    private void clearMouseData() {
        mouseDragged = false;
        drawLocY = 0;
        drawLocX = 0;
        startMouseLocX = 0;
        startDrawLocX = 0;
        dragBuffer = null;
        bgDropImage = null;
        initiatingComponent = null;
        allowDrop = false;
        dropColBounds = null;
        dropColIndex = -1;
        l.repaint();
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> l) {
        super.processMouseMotionEvent(e, l);
        if (l == null) {
            return;
        }
        Point mp = l.getMousePosition(true);
        if (mp == null) {
            return;
        }

        // With a snapshot held but the left button up, the release was missed, so the drag is
        // abandoned.
        if (((e.getModifiersEx() & BUTTON1_DOWN_MASK) != BUTTON1_DOWN_MASK) && dragBuffer != null) {
            clearMouseData();
            return;
        }
        Cursor cursor = l.getCursor();
        Component source = e.getComponent();
        if (source != null) {
            Cursor sCursor = source.getCursor();
            if (sCursor != null) {
                cursor = sCursor;
            }
        }

        // Only a drag with the default cursor counts, so header resizing never moves columns.
        if (dragBuffer != null && e.getID() == MouseEvent.MOUSE_DRAGGED && cursor.getType() == Cursor.DEFAULT_CURSOR) {
            mouseDragged = true;
        }

        if (dragBuffer != null && mouseDragged) {
            // Safe only after a press has set initiatingComponent, which dragBuffer being non-null
            // implies.
            JTable table = getDestinationTable();
            Point np = SwingUtilities.convertPoint(l, mp, table);
            // columnAtPoint gives -1 outside all columns, and dropColBounds then stays unchanged.
            dropColIndex = table.columnAtPoint(np);
            if (dropColIndex > -1) {
                Rectangle dColBounds = getColumnBounds(table, dropColIndex);
                dropColBounds = SwingUtilities.convertRectangle(table, dColBounds, l);
            }
            // Only horizontal movement is followed and drawLocY stays fixed: start 220, pointer
            // moved from 250 to 310 draws at 280.
            int deltaX = mp.x - startMouseLocX;
            drawLocX = startDrawLocX + deltaX;
            l.repaint();
        }
    }

    /**
     * The rectangle is in table coordinates, with y 0 and the header's height.
     */
    public Rectangle getColumnBounds(JTable table, int columnIndex) {
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        int colWidth = column.getWidth();
        int colHeight = table.getTableHeader().getHeight();
        int columnLocX = getColumnLocation(table, columnIndex);
        return new Rectangle(columnLocX, 0, colWidth, colHeight);
    }

    /**
     * Left to right, sums the widths before the column; right to left, the widths after it. With
     * widths 100, 80, 60, column 2 left to right gives 180, and column 0 right to left gives 140.
     */
    private int getColumnLocation(JTable table, int column) {
        int x = 0;
        TableColumnModel cm = table.getColumnModel();
        if (table.getComponentOrientation().isLeftToRight()) {
            for (int i = 0; i < column; i++) {
                x += cm.getColumn(i).getWidth();
            }
        } else {
            for (int i = cm.getColumnCount() - 1; i > column; i--) {
                x += cm.getColumn(i).getWidth();
            }
        }
        return x;
    }


    private JTable getDestinationTable() {
        FreezeTableColumnsDelegate source = initiatingComponent.equals(freezeComponent) ? freezeComponent : defaultComponent;
        FreezeTableColumnsDelegate destination = source.equals(freezeComponent) ? defaultComponent : freezeComponent;
        return destination.getTableComponent();
    }

    /**
     * Attaches the frozen-side listener so header height and scroll changes on this table are
     * mirrored onto the default one.
     */
    public void setFreezeComponent(FreezeComponent freezeComponent) {
        this.freezeComponent = freezeComponent;
        if (this.freezeComponent != null) {
            this.freezeComponent.addHeaderSizeListener(freezeTableStateListener);
            this.freezeComponent.addScrollAdjustmentListener(freezeTableStateListener);
        }
    }

    public void setDefaultComponent(FreezeTableColumnsDelegate component) {
        this.defaultComponent = component;
        if (this.defaultComponent != null) {
            this.defaultComponent.addHeaderSizeListener(defaultTableStateListener);
            this.defaultComponent.addScrollAdjustmentListener(defaultTableStateListener);
        }
    }

    /**
     * Detaches both mirroring listeners and forgets both tables; other drag fields except
     * mouseDragged are kept.
     */
    public void reset() {
        this.mouseDragged = false;
        if (this.freezeComponent != null) {
            this.freezeComponent.removeHeaderSizeListener(freezeTableStateListener);
            this.freezeComponent.removeScrollAdjustmentListener(freezeTableStateListener);
        }
        if (this.defaultComponent != null) {
            this.defaultComponent.removeHeaderSizeListener(defaultTableStateListener);
            this.defaultComponent.removeScrollAdjustmentListener(defaultTableStateListener);
        }
        this.freezeComponent=null;
        this.defaultComponent=null;
    }

    public void dispose() {
        reset();
        freezeableParent = null;

    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);

        // The snapshot is drawn only once a real drag has started, not on the press alone.
        if (mouseDragged && dragBuffer != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.drawImage(dragBuffer.getImage(), drawLocX, drawLocY, null);
        }
        if (mouseDragged && dragBuffer != null && allowDrop) {
            Graphics2D g2 = (Graphics2D) g;
            if (bgDropImage == null) {
                // The icon is at most 32 pixels and never wider than the column: a 100 pixel
                // column gives 32, a 20 pixel one gives 20.
                int size = Math.min(dragBuffer.getImage().getWidth(), 32);
                ADD_COL_IMAGE.setPreferredSize(new Dimension(size, size));
                BufferedImage addColImage = ImageUtil.toBufferedImageFromIcon(ADD_COL_IMAGE);
                int width = dragBuffer.getImage().getWidth();
                BufferedImage sImage = shadow.createShadow(addColImage);
                // The canvas is as wide as the column and as tall as the shadow image, with shadow
                // and icon both centred at the top.
                BufferedImage image = new BufferedImage(width, sImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                g2d.drawImage(sImage, width / 2 - (addColImage.getWidth() / 2), 0, null);
                g2d.drawImage(addColImage, width / 2 - (addColImage.getWidth() / 2), 0, null);
                g2d.dispose();
                bgDropImage = image;
            }
            if (dropColBounds != null) {
                g2.setColor(Color.ORANGE.darker());
                // The outline uses the target column's x and size but the snapshot's y, so it
                // lines up with the dragged image.
                g2.drawRect(dropColBounds.x, drawLocY, dropColBounds.width, dropColBounds.height);
            }
            // Raises the indicator so its bottom third overlaps the snapshot: a 42 pixel image is
            // drawn 28 pixels above drawLocY.
            int locY = drawLocY - (bgDropImage.getHeight() - bgDropImage.getHeight() / 3);
            g2.drawImage(bgDropImage, drawLocX, locY, null);
        }
    }

    /**
     * Paints the whole header and table into images, then copies the column's strip from each into
     * one image of columnWidth by header plus table height. A negative index returns null.
     */
    public static BufferedImage getTableColumnImageBuffer(JTable table, int index) {
        BufferedImage buffer = null;

        BufferedImage headerBuffer = null;
        BufferedImage tableBuffer = null;

        if (index >= 0) {
            TableColumn column = table.getColumnModel().getColumn(index);
            int columnWidth = column.getWidth();
            // Only the x of this rectangle is used, as the column's left edge in both images.
            Rectangle cellBounds = table.getCellRect(0, index, true);
            //First we copy the column header
            int headerWidth = table.getTableHeader().getWidth();
            int headerHeight = table.getTableHeader().getHeight();
            headerBuffer = new BufferedImage(headerWidth, headerHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = headerBuffer.createGraphics();
            table.getTableHeader().paint(g2);
            g2.dispose();

            //Then we copy the table beneath
            int tableWidth = table.getWidth();
            int tableHeight = table.getHeight();

            // Height is held to at least 1 pixel, because a BufferedImage cannot have zero height.
            tableBuffer = new BufferedImage(tableWidth, tableHeight < 1 ? 1 : tableHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2a = tableBuffer.createGraphics();
            table.paint(g2a);
            g2a.dispose();

            //Finally, copy the column's part of the header and the table to our main buffer
            buffer = new BufferedImage(columnWidth, headerHeight + tableHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = buffer.createGraphics();
            g2d.drawImage(headerBuffer, 0, 0, buffer.getWidth(), headerHeight, cellBounds.x, 0, cellBounds.x + buffer.getWidth(), headerHeight, null);
            // Copies the strip from cellBounds.x to cellBounds.x + width of the table image,
            // placed just under the header part.
            g2d.drawImage(tableBuffer, 0, headerHeight, buffer.getWidth(), headerHeight + tableHeight, cellBounds.x, 0, cellBounds.x + buffer.getWidth(), tableHeight, null);
            g2d.dispose();
        }
        return buffer;
    }

    /**
     * Returns null when mp is over no column. The overlay stores the model index and the column's
     * left edge from summed view widths. offsetX is the pointer's distance into the column: widths
     * 100 and 80 with the pointer at 130 give left edge 100 and offset 30.
     */
    public static HeaderDragOverlay createHeaderDragOverlay(JTable table, Point mp) {
        int columnIndex = table.columnAtPoint(mp);
        if (columnIndex > -1) {
            BufferedImage image = getTableColumnImageBuffer(table, columnIndex);
            if (image != null) {
                TableColumnModel tableColumnModel = table.getColumnModel();
                TableColumn column = tableColumnModel.getColumn(columnIndex);
                int modelIndex = column.getModelIndex();
                int colLocX = 0;
                for (int x = 0; x < table.getColumnCount(); x++) {
                    TableColumn tColumn = tableColumnModel.getColumn(x);
                    if (tColumn.equals(column)) {
                        break;
                    }
                    colLocX += tColumn.getWidth();
                }
                int offsetX = mp.x - colLocX;
                return new HeaderDragOverlay(image, modelIndex, colLocX, offsetX, column.getWidth());
            }
        }
        return null;
    }

    /**
     * An immutable record of one drag: the column image, its index, left edge, pointer offset and
     * width.
     */
    public static class HeaderDragOverlay {
        private final BufferedImage image;
        private final int colLocX;
        private final int offsetX;
        private final int colWidth;
        private final int colIndex;

        public HeaderDragOverlay(BufferedImage image, int colIndex, int colLocX, int offsetX, int colWidth) {
            this.colLocX = colLocX;
            this.offsetX = offsetX;
            this.colWidth = colWidth;
            this.colIndex = colIndex;
            this.image = image;
        }

        public int getColumnIndex() {
            return colIndex;
        }

        public BufferedImage getImage() {
            return image;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getColLocX() {
            return colLocX;
        }

        public int getColWidth() {
            return colWidth;
        }
    }

    /**
     * Gives the layer access to one side's table and container, column moves, filter data and the
     * listeners used to keep the sides in step. moveColumn may return null, which doDrop treats as
     * a failed move.
     */
    public interface FreezeTableColumnsDelegate {
        Container getTableContainer();

        JTable getTableComponent();

        void addColumn(int colIndex, ColumnLayout columnLayout,Collection<FieldPredicate> filterData);

        ColumnLayout moveColumn(int fromIndex, int toIndex);

        void addHeaderSizeListener(TMTableUtil.HeaderSizeListener listener);

        void removeHeaderSizeListener(TMTableUtil.HeaderSizeListener listener);

        void addScrollAdjustmentListener(AdjustmentListener listener);

        void removeScrollAdjustmentListener(AdjustmentListener listener);

        Collection<FieldPredicate> getColumnFilterData( int columnIndex);
    }


    /**
     * One instance listens on each table and pushes its changes onto the other table, chosen by id
     * at each event.
     */
    class TableStateManager implements TMTableUtil.HeaderSizeListener, AdjustmentListener {
        private final String id;

        public TableStateManager(String id) {
            this.id = id;
        }

        @Override
        public void headerSizeChanged(Object source, int height) {
            JTable destTable = null;
            if (id.equals(FREEZE_ID)) {
                if (defaultComponent != null) {
                    destTable = defaultComponent.getTableComponent();
                }
            } else {
                if (freezeComponent != null) {
                    destTable = freezeComponent.getTableComponent();
                }
            }
            if (destTable != null && !source.equals(destTable)) {
                JTableHeader destTableHeader = destTable.getTableHeader();
                JTableHeader sourceTableHeader = ((JTable) source).getTableHeader();
                if (destTableHeader != null && sourceTableHeader != null) {
                    Dimension destDim = destTableHeader.getTable().getSize();
                    destTableHeader.setMinimumSize(new Dimension(destDim.width, height));
                    destTableHeader.setPreferredSize(new Dimension(destDim.width, height));
                    destTableHeader.setSize(new Dimension(destDim.width, height));
                    destTableHeader.doLayout();
                }
            }
        }

        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            Container container = null;
            if (id.equals(FREEZE_ID)) {
                if (defaultComponent != null) {
                    container = defaultComponent.getTableContainer();
                }
            } else {
                if (freezeComponent != null) {
                    container = freezeComponent.getTableContainer();
                }

            }
            if (container instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) container;
                scrollPane.getVerticalScrollBar().setValue(e.getValue());
            }
        }
    }

    /**
     * Once locked, the next mouse event clears any drag in progress and blocks new ones.
     */
    public void setEditLockedChanged(boolean locked) {
        editLocked = locked;
    }


}
