package com.rentazo.fa.view.transfer;

import com.rentazo.fa.data.SymbolData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that moves plain text: a subclass turns its component's data into text
 * (exportString), takes dropped or pasted text in (importString) and removes what was moved
 * away (cleanup). When the export is of a symbol (getSymbolData), the transfer also carries it as
 * an NSymbolTransferableData, for the views that take dropped symbols.
 */
public abstract class StringTransferHandler extends TransferHandler
{

    protected abstract String exportString(JComponent c);

    protected abstract void importString(JComponent c, String str);

    protected abstract void cleanup(JComponent c, boolean remove);

    /**
     * The symbol the last export was of, or null.
     */
    protected abstract SymbolData getSymbolData();

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        String str = exportString(c);
        SymbolData symbolData = getSymbolData();
        if (symbolData == null)
        {
            return new StringSelection(str);
        }
        return new SymbolTransferable(new NSymbolTransferableData(c, str, symbolData));
    }

    /**
     * A symbol as both text and symbol data.
     */
    private static class SymbolTransferable implements Transferable
    {
        private final NSymbolTransferableData data;

        SymbolTransferable(NSymbolTransferableData data)
        {
            this.data = data;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { NSymbolTransferable.SYMBOL_FLAVOR, DataFlavor.stringFlavor };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return NSymbolTransferable.SYMBOL_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if (NSymbolTransferable.SYMBOL_FLAVOR.equals(flavor))
            {
                return data;
            }
            if (DataFlavor.stringFlavor.equals(flavor))
            {
                return data.getString();
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return COPY_OR_MOVE;
    }

    @Override
    public boolean importData(JComponent c, Transferable t)
    {
        if (canImport(c, t.getTransferDataFlavors()))
        {
            try
            {
                String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                importString(c, str);
                return true;
            }
            catch (UnsupportedFlavorException | IOException e)
            {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action)
    {
        cleanup(c, action == MOVE);
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors)
    {
        for (DataFlavor flavor : flavors)
        {
            if (DataFlavor.stringFlavor.equals(flavor))
            {
                return true;
            }
        }
        return false;
    }
}
