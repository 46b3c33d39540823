/*
 * Reads the tick size table ID from the parent's attribute 1794, else 1793, keeps the inherited
 * value in step with it, and falls back to the stored value when neither is an IntegerAD.
 */
package com.rentazo.fa.data;

/**
 * The ID of the tick size table of the parent (attribute 1793, or 1794 in the long form).
 */
public class TickIncrIdAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public TickIncrIdAD()
    {
    }

    public TickIncrIdAD(int inID)
    {
        super(inID);
    }

    public TickIncrIdAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public long getLongValue()
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData table = symbolData != null ? symbolData.getAttribute(1794) : null;
        if (!(table instanceof IntegerAD) && symbolData != null)
        {
            table = symbolData.getAttribute(1793);
        }
        if (table instanceof IntegerAD)
        {
            long tableID = ((IntegerAD) table).getLongValue();
            // Calling setValue only on a mismatch avoids a write on every read.
            if (tableID != value)
            {
                setValue(tableID);
            }
            return tableID;
        }
        // Reached with no parent or no integer table attribute.
        return super.getLongValue();
    }
}
