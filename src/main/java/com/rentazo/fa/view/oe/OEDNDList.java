package com.rentazo.fa.view.oe;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

// A list whose items can be reordered by drag and drop. A cue line
// marks where dragged items will be inserted.


public class OEDNDList extends JList implements
        Autoscroll,
        DropTargetListener,
        DragSourceListener,
        DragGestureListener
{
    // The rect that frames the cue line location.
    private Rectangle2D _raCueLine = new Rectangle2D.Float();

    // The last point where we were dragged over.
    private Point _ptLast = new Point();

    // The color of the cue line. We set the color to the shadow color
    // but add some transparency (64 out of a possible 255).
    private Color _colorCueLine = new Color(SystemColor.controlShadow.getRed(),
    SystemColor.controlShadow.getGreen(),
    SystemColor.controlShadow.getBlue(),
    64);

    DropTarget dropTarget = null;
    DragSource dragSource = null;
    /**
     * JVM-local MIME type: the drop receives the live listObjects instance rather than a
     * serialized copy, so drops only work within the same VM.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor
        (DataFlavor.javaJVMLocalObjectMimeType, "List Object");
    public static DataFlavor[] supportedFlavors = { INFO_FLAVOR };

    /**
     * Pixel margin around the visible area inside which a drag autoscrolls. autoscroll also uses
     * it to choose between scrolling up and down.
     */
    private static final int AUTOSCROLL_MARGIN = 12;

    /**
     * Registers the list as both its own drop target and its own drag gesture source, so a drag
     * started here can be dropped back here to reorder items. Registering with the shared tooltip
     * manager makes Swing ask getToolTipText for hover text.
     */
    public OEDNDList()
    {
        dropTarget = new DropTarget(this, this);
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY_OR_MOVE, this);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Delegates the tooltip to the renderer component of the hovered cell. The mouse point is
     * shifted into cell coordinates first: a point at y=45 over a cell starting at y=40 becomes
     * y=5. Returns null when no cell is found or the renderer is not a JComponent.
     */
    @Override
    public String getToolTipText(MouseEvent event)
    {
        if (event != null)
        {
            Point p = event.getPoint();
            int selRow = locationToIndex(p);
            ListCellRenderer r = getCellRenderer();
            ListModel model = getModel();
            if (selRow != -1 && r != null && model != null)
            {
                Object item = model.getElementAt(selRow);
                Component rComponent =r.getListCellRendererComponent
                    (this, item, selRow, isSelectedIndex(selRow), true);
                if (rComponent instanceof JComponent)
                {
                    Rectangle cellBounds = getCellBounds(selRow, selRow);
                    p.translate(-cellBounds.x, -cellBounds.y);
                    MouseEvent newEvent = new MouseEvent(rComponent, event.getID(),
                            event.getWhen(), event.getModifiers(), p.x, p.y, event.getClickCount(),
                            event.isPopupTrigger());
                    return ((JComponent)rComponent).getToolTipText(newEvent);
                }
            }
        }
        return null;
    }


    // Called while the mouse is dragging and entering our
    // drop site.
    @Override
    public void dragEnter(DropTargetDragEvent event)
    {
        // Accept the drag..
        event.acceptDrag(event.getDropAction());
    }
    /**
     * The cue is painted straight onto the component, so repainting its last rect is what erases
     * it when the drag leaves.
     */
    @Override
    public void dragExit(DropTargetEvent event)
    {
        repaint(_raCueLine.getBounds());
    }
    // Called while the mouse is being dragged and the cursor is over
    // the drop site. Updates the cue so the user can see where the
    // data will go as it's dropped.
    @Override
    public void dragOver(DropTargetDragEvent e)
    {
        Point pt = e.getLocation();
        // dragOver keeps firing while the mouse rests. Skipping an unchanged point avoids
        // repainting and redrawing the same cue.
        if (pt.equals(_ptLast))
        {
            return;
        }

        _ptLast = pt;
        // Get a graphics object to draw with...
        Graphics2D g2 = (Graphics2D)getGraphics();

        // Repaint over where the cue was so that it goes away.
        paintImmediately(_raCueLine.getBounds());

        // See if the mouse is still over a list item or not.
        int index = locationToIndex(_ptLast);

        // With no item under the point, the cue rect is left as it was, so the old cue is drawn
        // again at its last spot.
        if (index > -1)
        {
            Rectangle raPath = getCellBounds(index, index);
            // The cue is a 2-pixel band across the full width at the bottom edge of the item. A
            // cell at y=40 with height 20 gives a band from y=60 to 62.
            _raCueLine.setRect(0, raPath.y + (int)raPath.getHeight(),
                getWidth(), 2);
        }

        // Now, draw the new cue below the item under the mouse.
        g2.setColor(_colorCueLine);
        // This is drawn outside paint, so any later repaint of the area wipes it. That is why the
        // next dragOver repaints the old rect before drawing.
        g2.fill(_raCueLine);
        g2.dispose();
    }

    // This is where the data get dropped. The dragged items are moved
    // to just after the item under the drop location.
    @Override
    public void drop(DropTargetDropEvent event)
    {
        try
        {
            // Get a copy of the data that is being transferred.
            Transferable transferable = event.getTransferable();

            // Check to see if the data is in a format we support.
            if ( transferable.isDataFlavorSupported(INFO_FLAVOR) )
            {
                // Extract the data.
                Object s = transferable.getTransferData(INFO_FLAVOR);
                // Get the location of the mouse.
                Point p = event.getLocation();

                // See which index we are over.
                int index = locationToIndex(p);
                // Indicate we did a "move" so the sender can clean up.
                event.acceptDrop(DnDConstants.ACTION_MOVE);

                // The anchor item is captured before removal because removing the dragged items
                // shifts indices, and its index is looked up again afterward. Items then go in
                // after the anchor in their original order: with the anchor at 2 and items A and
                // B, A lands at 3 and B at 4. If the anchor is itself one of the dragged items,
                // getIndexOf gives -1 and the items go to the top.
                if ( s instanceof listObjects)
                {
                    listObjects lo = (listObjects) s;
                    Object[] items = lo.getListObjects();
                    Object insertLocationItem=this.getElementAt(index);
                    for(int i=0;i<items.length;i++){
                        removeElement(items[i]);
                    }
                    index = this.getIndexOf( insertLocationItem );
                    for(int i=0;i<items.length;i++){
                        try {
                            insertElementAt(items[i], ++index);
                        }catch (Exception ex){
                            // Fall back to appending at the end of the list.
                            addElement(items[i]);
                        }
                    }
                }
                event.getDropTargetContext().dropComplete(true);

            }
            else
            {
                // We haven't found a suitable flavor, so reject
                // the drop.
                event.rejectDrop();
            }
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
            System.err.println( "Exception" + exception.getMessage());
            // Both failures reject the drop, so dragDropEnd sees no success and removes nothing.
            event.rejectDrop();
        } catch (UnsupportedFlavorException ufException ){
            ufException.printStackTrace();
            System.err.println( "Exception" + ufException.getMessage());
            event.rejectDrop();
        }
    }
    @Override
    public void dropActionChanged(DropTargetDragEvent event) {}

    /** A Drag Gesture has been recognized. */
    @Override
    public void dragGestureRecognized(DragGestureEvent event)
    {
        // getSelectedValues returns items in index order, so the dropped items keep their relative
        // order.
        Object[] selected = this.getSelectedValues();
        listObjects lo = new listObjects(selected);
        if ( lo != null )
        {
            // Passing this list as the source listener routes dragDropEnd back here.
            dragSource.startDrag(event, DragSource.DefaultMoveDrop, lo, this);
        }
    }

    /** Called when the drag operation has ended. */
    @Override
    public void dragDropEnd(DragSourceDropEvent event)
    {
        // Remove elements only if dropped successfully.
        if ( event.getDropSuccess() )
        {
            this.removeSelectedElements();
        }
    }
    @Override
    public void dragEnter(   DragSourceDragEvent event)  {}
    @Override
    public void dragExit(   DragSourceEvent event)  {}
    @Override
    public void dragOver(  DragSourceDragEvent event)  {}
    @Override
    public void dropActionChanged(  DragSourceDragEvent event)  {}

    /**
     * All model helpers cast to DefaultComboBoxModel. The list must be given that model before
     * these helpers or a drop are used; any other model throws ClassCastException.
     */
    public  int  getListSize(){
        return ((DefaultComboBoxModel)this.getModel()).getSize();
    }
    /**
     * Throws when index is outside 0..size. drop relies on that to fall back to appending.
     */
    public   void    insertElementAt(Object   obj,   int   index){
        ((DefaultComboBoxModel)this.getModel()).insertElementAt( obj, index);
    }
    public   Object   getElementAt(int   index){
        return  ((DefaultComboBoxModel)this.getModel()).getElementAt( index);
    }
    /**
     * Compares with equals and returns -1 when obj is absent.
     */
    public   int     getIndexOf(Object  obj)   {
        return  ((DefaultComboBoxModel)this.getModel()).getIndexOf( obj);
    }
    public   void   addElement(Object  s){
        ((DefaultComboBoxModel)this.getModel()).addElement(s);
    }
    public  void    removeElement(){
        ((DefaultComboBoxModel)this.getModel()).removeElement( this.getSelectedValue());
    }
    /**
     * Removes only the first equal element; later duplicates stay.
     */
    public  void    removeElement(Object obj){
        ((DefaultComboBoxModel)this.getModel()).removeElement( obj);
    }
    public  void    removeSelectedElements(){
        DefaultComboBoxModel dcbm=((DefaultComboBoxModel)this.getModel());
        Object[] items = this.getSelectedValues();
        for(int i=0;i<items.length;i++){
            dcbm.removeElement(items[i]);
        }
    }



    /**
     * Transferable wrapping the dragged items. getTransferData returns this wrapper itself, not
     * the array, so the receiver unwraps it with getListObjects. The array is kept as given.
     */
    public class listObjects implements Transferable
    {
        private Object[]    items = null;

        public listObjects(Object[] items)
        {
            this.items = items;
        }
        public Object[]  getListObjects()
        {
            return items;
        }
        @Override
        public boolean isDataFlavorSupported(DataFlavor df)
        {
            return ( Arrays.asList(supportedFlavors).contains(df) );
        }
        @Override
        public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
        {
            // Compares only the MIME type, a looser test than the equality check in
            // isDataFlavorSupported.
            if ( df.isMimeTypeEqual(INFO_FLAVOR.getMimeType()) )
            {
                return this;
            }
            throw new UnsupportedFlavorException(df);
        }
        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return supportedFlavors;
        }
    }

    /**
     * Scrolls one row toward the edge nearest the pointer. pt is in list coordinates; adding the
     * list's y, which is negative once scrolled inside a viewport, gives the offset from the
     * visible top. With the list at y=-200 and pt.y=205 the sum is 5, within the 12-pixel margin,
     * so it scrolls up.
     */
    @Override
    public void autoscroll(Point pt)
    {
        int nRow = locationToIndex(pt);
        // -1 means no row could be located, so there is nothing to scroll to.
        if (nRow < 0)
        {
            return;
        }
        Rectangle raOuter = getBounds();
        if (pt.y + raOuter.y <= AUTOSCROLL_MARGIN)
        {
            // Need to scroll up.
            nRow = (nRow <= 0) ? 0 : nRow - 1;
        }
        else
        {
            // Need to scroll down.
            nRow = (nRow < getListSize() - 1) ? nRow + 1 : nRow;
        }
        ensureIndexIsVisible(nRow);
    }
    /**
     * Insets span from the list's full bounds to the visible parent area, plus the margin, so
     * autoscroll starts 12 pixels inside the visible edge. With the list at y=-200 in a parent at
     * y=0, the top inset is 0 - (-200) + 12 = 212. The list must have a parent.
     */
    @Override
    public Insets getAutoscrollInsets()
    {
        // Get the outer dimensions
        Rectangle raOuter = getBounds();
        // Get the scroll pane's inner dimensions
        Rectangle raInner = getParent().getBounds();
        // Calculate insets for the list so that we scroll if the
        // cursor is outside the scrolling pane's bounds.
        return new Insets(
            raInner.y - raOuter.y + AUTOSCROLL_MARGIN,
            raInner.x - raOuter.x + AUTOSCROLL_MARGIN,
            raOuter.height - raInner.height - raInner.y + raOuter.y + AUTOSCROLL_MARGIN,
            raOuter.width - raInner.width - raInner.x + raOuter.x + AUTOSCROLL_MARGIN
        );
    }  
    
}
