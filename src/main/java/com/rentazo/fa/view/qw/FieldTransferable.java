package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.ILFieldID;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Implementation of the Transferable interface for FieldID's
 *
 */
public class FieldTransferable implements Transferable {
    //
    // Member Variables
    //
    private final ArrayList<ILFieldID> itemList;
    /**
     * Kept so that receivers can see which component the items came from.
     */
    private final JComponent sourceList;

    /**
     * Constructor
     * 
     * @param sourceList A reference to the List that this Transferable is
     *        constructed from.
     * @param inArray Array of Objects that contain the information to be
     *        transfered.
     */
    public FieldTransferable(JComponent sourceList, Object[] inArray) {
        super();

        this.sourceList = sourceList;

        itemList = new ArrayList<ILFieldID>();

        // Every element must be an ILFieldID. Any other type throws ClassCastException here.
        for (Object fieldID : inArray) {
            itemList.add((ILFieldID) fieldID);
        }
    }

    /**
     * Get the data elements that will be transfered to the client
     * 
     * @param flavor DataFlavor that the client wants to use the obtain the data
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        // Returns this object rather than the list. Receivers cast it to FieldTransferable and
        // call getItemList.
        return this;
    }

    /**
     * Get the list of data flavors that this Transferable supports
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] returnArray = new DataFlavor[1];
        // FIELD_FLAVOR is the only flavor offered.
        returnArray[0] = ILFieldID.FIELD_FLAVOR;

        return returnArray;
    }

    /**
     * Determine if the specified data flavor is supported on this Transferable
     * 
     * @param flavor DataFlavor to query
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(ILFieldID.FIELD_FLAVOR);
    }

    /**
     * Get the list of items that will be transferred
     */
    public ArrayList<ILFieldID> getItemList() {
        // Returns the stored list itself, so changes by the caller are seen here.
        return itemList;
    }

    /**
     * Get a reference to the List that this Transferable is constructed from
     */
    public JComponent getSourceList() {
        return sourceList;
    }
}
