package com.rentazo.fa.view.transfer;

import java.awt.datatransfer.DataFlavor;

/**
 * The drag and drop flavour of a symbol dragged inside the program: its data is an
 * NSymbolTransferableData.
 */
public final class NSymbolTransferable
{

    public static final DataFlavor SYMBOL_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + NSymbolTransferableData.class.getName(), "Rentazo Symbol");

    private NSymbolTransferable()
    {
    }
}
