/*
 * Carries a drag-and-drop payload of alert fields together with the component the drag started
 * from, and offers a single data flavor. The receiver gets this object itself from
 * getTransferData, casts it back, and reads getItemList and getSourceList.
 */
package com.rentazo.fa.view.alert.log;

import com.rentazo.fa.data.alert.AlertField;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class AlertFieldTransferable implements Transferable
{
    private final ArrayList<AlertField> itemList;

    private final JComponent sourceList;


    /**
     * Every element of items must be an AlertField; any other object makes the cast throw
     * ClassCastException and construction fails.
     */
    public AlertFieldTransferable(JComponent sourceList, List<Object> items)
    {
        this.sourceList = sourceList;

        itemList = new ArrayList<>();
        for (Object fieldID : items)
        {
            itemList.add((AlertField) fieldID);
        }
    }


    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
        {
            throw new UnsupportedFlavorException(flavor);
        }

        return this;
    }


    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[]{AlertField.FIELD_FLAVOR};
    }


    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(AlertField.FIELD_FLAVOR);
    }


    /**
     * Returns the internal list itself rather than a copy, so changes made by the caller show up
     * here.
     */
    public ArrayList<AlertField> getItemList()
    {
        return itemList;
    }


    public JComponent getSourceList()
    {
        return sourceList;
    }

}
