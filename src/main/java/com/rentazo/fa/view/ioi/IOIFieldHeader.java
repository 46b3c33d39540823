/*
 * Describes one IOI table column: a field id, a layout id, a display name, and a column class
 * derived from the field id. Either constructor fills all four final fields, so an instance never
 * changes afterwards. equals and hashCode both use all four fields, which keeps them consistent
 * for use in hashed collections.
 */
package com.rentazo.fa.view.ioi;

import com.google.common.base.Preconditions;
import com.rentazo.fa.data.FieldID;

/**
 * Class represents a field displayed in the IOI view
 */
public class IOIFieldHeader
{
    private final Integer fid;
    private final String layoutID;
    private final String headerName;
    /**
     * Never passed in; both constructors derive it from fid through convertIdToClass, so two
     * headers with the same fid always have the same class.
     */
    private final Class<?> columnClass;

    /**
     * 
     * @param id the layout ID of this header
     * @param headerName name to be displayed in the UI
     * @param fid the field ID corresponding to this header
     */
    public IOIFieldHeader(String id, String headerName, Integer fid)
    {
        Preconditions.checkNotNull(id, "parameter 'layoutID' may not be null");
        Preconditions.checkNotNull(headerName, "parameter 'headerName' may not be null");
        Preconditions.checkNotNull(fid, "parameter 'fid' may not be null");

        this.layoutID = id;
        this.headerName = headerName;
        this.fid = fid;
        // fid was checked non-null above, so unboxing it for convertIdToClass cannot throw here.
        this.columnClass = convertIdToClass(fid);
    }

    public IOIFieldHeader(FieldID fieldID)
    {
        // Only fieldID itself is checked; its title, id and string id are copied as returned.
        Preconditions.checkNotNull(fieldID, "parameter 'fieldID' may not be null");

        this.headerName = fieldID.getTitle();
        this.fid = fieldID.getID();
        this.layoutID = fieldID.getStringID();
        this.columnClass = convertIdToClass(fid);
    }

    public Integer getFid()
    {
        return this.fid;
    }

    public String getHeaderName()
    {
        return this.headerName;
    }

    public String getLayoutID()
    {
        return this.layoutID;
    }

    /**
     * Maps a field id to the value type of its column, and any id not listed yields String. For
     * example, 624 gives Double.class, 629 gives String.class, 638 gives Integer.class, 9999 gives
     * Boolean.class, and 100 falls through to the default String.class.
     */
    private static Class<?> convertIdToClass(int fieldId)
    {
        Class<?> result;

        switch (fieldId)
        {
            case 624:
            {
                result = Double.class;
                break;
            }

            case 629:
            case 630:
            {
                result = String.class;
                break;
            }

            case 638:
            {
                result = Integer.class;
                break;
            }

            case 9998:
            case 9999:
            {
                result = Boolean.class;
                break;
            }

            default:
            {
                result = String.class;
                break;
            }
        }

        return result;
    }

    public Class<?> getColumnClass()
    {
        return columnClass;
    }

    /**
     * @return the string representation of this instance.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Returns only the display name, so any component that renders this header through
        // toString shows that name.
        return headerName;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof IOIFieldHeader))
        {
            return false;
        }

        final IOIFieldHeader other = (IOIFieldHeader)obj;

        // Fields are compared in order, and each later test runs only while all earlier ones
        // matched. The null branches let headers compare without throwing when layoutID or
        // headerName were copied as null by the FieldID constructor.
        boolean isEqual = fid == null ? other.fid == null : fid.equals(other.fid);
        if (isEqual)
        {
            isEqual = layoutID == null ? other.layoutID == null : layoutID.equals(other.layoutID);
        }
        if (isEqual)
        {
            isEqual = headerName == null ? other.headerName == null : headerName.equals(other.headerName);
        }
        if (isEqual)
        {
            isEqual = columnClass == null ? other.columnClass == null : columnClass.equals(other.columnClass);
        }

        return isEqual;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses the usual 17 and 31 combination over the same four fields as equals, with 0 for a
        // null field, so equal headers always produce equal hash codes.
        int result = 17;
        result = 31 * result + (fid == null ? 0 : fid.hashCode());
        result = 31 * result + (layoutID == null ? 0 : layoutID.hashCode());
        result = 31 * result + (headerName == null ? 0 : headerName.hashCode());
        result = 31 * result + (columnClass == null ? 0 : columnClass.hashCode());

        return result;
    }
}
