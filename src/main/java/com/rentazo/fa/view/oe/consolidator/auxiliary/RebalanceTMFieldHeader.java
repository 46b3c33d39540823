/*
 * Provides a table header whose display name can be replaced after construction; the constructor
 * seeds it from the superclass name, and getHeaderName falls back to the superclass only when the
 * name is null.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

public class RebalanceTMFieldHeader extends TMFieldHeader
{
    String mutableName;

    public RebalanceTMFieldHeader(TMField fieldID)
    {
        this(fieldID, FieldHeaderType.STANDARD);
    }

    public RebalanceTMFieldHeader(TMField fieldID, FieldHeaderType fieldType)
    {
        super(fieldID, fieldType);
        setHeaderName(super.getHeaderName());
    }

    public void setHeaderName(String name)
    {
        mutableName = name;
    }

    public String getHeaderName()
    {
        return (mutableName != null) ? mutableName : super.getHeaderName();
    }

}
