package com.rentazo.fa.data;

/**
 * Key of an order-entry attribute of a SymbolData. Besides the field ID it keeps the order-entry
 * field it was made from and the aggregation group the value belongs to, so the symbol can
 * subscribe the field again for that group.
 */
public class OESymbolAttributeID extends SymbolAttributeID
{
    private static final long serialVersionUID = 1L;

    private final transient FieldID fieldID;
    private final int groupID;

    public OESymbolAttributeID(FieldID inFieldID, int inGroupID)
    {
        super(inFieldID.getID());
        fieldID = inFieldID;
        groupID = inGroupID;
    }

    public FieldID getFieldID()
    {
        return fieldID;
    }

    public int getGroupID()
    {
        return groupID;
    }
}
