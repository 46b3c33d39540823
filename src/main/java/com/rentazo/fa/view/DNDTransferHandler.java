/*
 * Drags the selected strings of a JList as a list and handles the drop. createTransferable records
 * the source list in the static srcComp, so handlers on other lists can tell whether a drop lands
 * on the list the drag came from. importData sets destIsSrc from that comparison. On a drop
 * elsewhere it calls the DNDListener to add the items, and exportDone then asks the listener to
 * remove them from the source after a move. A drop back onto the source list is refused unless
 * setOkToDropOnSelf(true) was called. With that flag set and the listener a
 * DestinationSecurityTypePrefsPanel, such a drop reorders a SelectedStringsDNDList in place
 * instead.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.oe.DestinationPrefsPanel;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Supports DND-ability, but does not require any additional commands, just
 * creating the DNDTransferHandler with a DNDListener and using
 * setTransferHandler(new DNDTransferHandler(dndListener)) on your JList. You
 * can then implement your own add and remove methods.
 */
public class DNDTransferHandler extends TransferHandler
{

    private static final String FLAVORS = "application/x-java-jvm-local-objectref;class=java.util.ArrayList;class=java.io.InputStream";
    private final DNDListener dnd;
    private final DataFlavor serialDataFlavor;
    private final DataFlavor localDataFlavor;
    /**
     * Static, so every handler instance sees the component of the latest drag; it stays set after
     * the drag ends.
     */
    private static JComponent srcComp = null;
    /**
     * Written by importData and read by exportDone, so it is only meaningful between a drop and
     * the end of that same export.
     */
    private boolean destIsSrc = false;
    private boolean okToDropOnSelf = false;

    /**
     * Creates a new DNDTransferHandler.
     * 
     * @param dnd
     *            The listener to be notified.
     * @throws ClassNotFoundException
     *            if the class of the local data flavor cannot be loaded
     */
    public DNDTransferHandler(DNDListener dnd) throws ClassNotFoundException
    {
        super();
        this.dnd = dnd;
        this.serialDataFlavor = new DataFlavor(ArrayList.class, "ArrayList");
        // This constructor resolves the class names in the MIME string, which is where the
        // declared ClassNotFoundException can come from.
        this.localDataFlavor = new DataFlavor(
                "application/x-java-jvm-local-objectref;class=java.util.ArrayList;class=java.io.InputStream");
    }

    /**
     * Imports dropped data; drops onto the source list reorder its items.
     * @see javax.swing.TransferHandler#importData(TransferSupport)
     */
    public boolean importData(TransferSupport support)
    {
        Transferable t = support.getTransferable();
        Component destComp = support.getComponent();
        JComponent destJComp = null;
        if(destComp instanceof JComponent)
        {
            destJComp = (JComponent)destComp;
        }
        // A drop is on the source only when it is the very component recorded by the last
        // createTransferable; a non-JComponent target leaves destJComp null and never matches.
        destIsSrc = srcComp!=null && srcComp.equals(destJComp);
        
        if(destIsSrc)
        {
            if(!okToDropOnSelf)
            {
                return false;
            }
            if (srcComp instanceof SelectedStringsDNDList &&
                    okToDropOnSelf && dnd != null && dnd instanceof DestinationPrefsPanel.DestinationSecurityTypePrefsPanel)
            {
                if(!canImport(support))
                    return false;

                try
                {
                    Object draggedList = t.getTransferData(serialDataFlavor);                    
                    if(!(draggedList instanceof ArrayList))
                    {
                      return false;    
                    }
                    
                    // The cast assumes the drop target is a JList, which the
                    // SelectedStringsDNDList check above is relied on to guarantee.
                    JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();                    
                    ArrayList selectedItems = (ArrayList)draggedList; 
                    // Counts items already put at or above the drop point, so later items land
                    // after them and keep their dragged order.
                    int insertedAbove = 0;
                    for(int i=0;i<selectedItems.size();i++)
                    {                        
                        // Example: list A,B,C,D with B dragged to drop index 3. B's original index
                        // 1 is below 3, so B is removed, leaving A,C,D, and reinserted at 2,
                        // giving A,C,B,D. Dragging D to index 0 instead inserts at 0 plus
                        // insertedAbove (0), giving D,A,B,C.
                        String draggedItem = (String)selectedItems.get(i);
                        //determine original index for list item
                        int draggedOriginalIndex = ((SelectedStringsDNDList)srcComp).indexOf(draggedItem);                      
                        //determine new index in list this item was dropped on
                        int newIndex = dl.getIndex();
                        //if original index is less than new index accommodate for removed element
                        ((SelectedStringsDNDList)srcComp).removeElement(draggedItem);
                         ((SelectedStringsDNDList)srcComp).insertElementAt(draggedItem,
                                 (draggedOriginalIndex < newIndex ? newIndex - 1 : newIndex + insertedAbove++));                  
                    }
                    return true;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Reached only when reading or casting the dragged data throws, so the reorder is
                // reported as failed.
                return false;
            }
              
        
        }
        
        // Self drops that did not match the reorder case still pass through this flavor check and
        // return true. They add nothing because destIsSrc is true.
        if(!canImport(destJComp, t.getTransferDataFlavors()))
        {
            return false;
        }

        if(dnd != null && !destIsSrc)
        {
            dnd.addItemsToDestination(destJComp);
        }
        return true;
    }

    /**
     * @see javax.swing.TransferHandler#exportDone(JComponent, Transferable, int)
     */
    protected void exportDone(JComponent srcComp, Transferable data, int action)
    {
        // Only a move to another component removes the items from the source. Skipping removal
        // stops a copy, a reorder or a self drop from deleting the items.
        if (destIsSrc || action != MOVE) return;
        if (dnd != null)
        {
            dnd.removeItemsFromSource();
        }
    }

    /**
     * A null array or null flavor counts as no match rather than an error.
     */
    private boolean arrayHasFlavor(DataFlavor[] flavors, DataFlavor flavor)
    {
        if((flavor == null) || flavors == null)
        {
            return false;
        }
        for (int i = 0; i < flavors.length; i++)
        {
            if(flavors[i].equals(flavor))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @see javax.swing.TransferHandler#canImport(JComponent, DataFlavor[])
     */
    public boolean canImport(JComponent comp, DataFlavor[] flavors)
    {
        boolean retval = false;
        if(arrayHasFlavor(flavors, serialDataFlavor) || arrayHasFlavor(flavors, localDataFlavor))
        {
            retval = true;
        }
        return retval;
    }

    private class ReportingListTransferable implements Transferable
    {

        List<String> zdata;

        public ReportingListTransferable(List<String> list)
        {
            this.zdata = list;
        }

        /**
         * @see java.awt.datatransfer.Transferable#getTransferData(DataFlavor)
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if(!this.isDataFlavorSupported(flavor))
            {
                throw new UnsupportedFlavorException(flavor);
            }
            return zdata;
        }

        /**
         * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
         */
        public DataFlavor[] getTransferDataFlavors()
        {
            // Both flavors return the same list object, so a target can ask for either one.
            return new DataFlavor[] { localDataFlavor, serialDataFlavor };
        }

        /**
         * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(DataFlavor)
         */
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            boolean retval = false;
            if(localDataFlavor.equals(flavor) || serialDataFlavor.equals(flavor))
            {
                retval = true;
            }
            return retval;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return zdata.toString();
        }
    }

    /**
     * @see javax.swing.TransferHandler#createTransferable(JComponent)
     */
    protected Transferable createTransferable(JComponent comp)
    {
        // Reset here so a value left from an earlier drop cannot suppress removal in this drag's
        // exportDone.
        srcComp = comp;
        destIsSrc = false;
        Transferable retval = null;
        if(comp instanceof JList)
        {
            JList<String> srcJList = (JList<String>)comp;
            List<String> values = srcJList.getSelectedValuesList();
            // With no selection the method returns null, so there is no data to transfer.
            if(values != null && !values.isEmpty())
            {
                retval = new ReportingListTransferable(values);
            }
        }
        return retval;
    }

    /**
     * @see javax.swing.TransferHandler#getSourceActions(JComponent)
     */
    public int getSourceActions(JComponent c)
    {
        // Both copy and move are offered; exportDone removes source items only when the finished
        // action is MOVE.
        return (TransferHandler.COPY_OR_MOVE);

    }
   
    public void setOkToDropOnSelf(boolean value)
    {
        okToDropOnSelf = value;                
    }
}
