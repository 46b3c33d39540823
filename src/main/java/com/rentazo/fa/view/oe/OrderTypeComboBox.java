package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.util.Util;

import javax.swing.JComboBox;

/**
 * Combo box of order types that never holds two equal entries and lets its filter veto selections.
 */
public class OrderTypeComboBox extends JComboBox
{
    private static final long serialVersionUID = -8879031597551546736L;
    /**
     * Transient, so the filter is null after deserialization.
     */
    private transient OrderTypeFilter parentView;

    /**
     * Constructor
     *
     */
    public OrderTypeComboBox(OrderTypeFilter parent)
    {
        parentView = parent;
    }


    /**
     * Appends an item to the end of the model.
     * Override to avoid duplicates.
     *
     * @param item  the item to add to the list
     * see  DefaultComboBoxModel#addElement
     */
    public void addItem( Object item )
    {
        // Duplicates are judged by isEqual, so an Integer or String matching an existing entry is
        // not added again.
        int index =  getItemIndex( item );
        if ( index == -1 )  // Not already added.
        {
            super.addItem( item );
        }
    }

    /**
     * Only itemA as an OEFieldOrderType supplies values. Integer type codes are compared when both
     * sides have one; otherwise display strings are compared. For example, an Integer is matched
     * on code, and a String on display name.
     */
    private boolean isEqual( Object itemA, Object itemB )
    {
        Integer typeA = null;
        Integer typeB = null;
        String strA = null;
        String strB = null;

        if ( itemA instanceof OEFieldOrderType )
        {
            strA = ((OEFieldOrderType) itemA).getDisplayString();
            typeA = ((OEFieldOrderType) itemA).getInteger();
        }

        if ( itemB instanceof String )
        {
            strB = (String) itemB;
        }
        else if ( itemB instanceof OEFieldOrderType )
        {
            strB = ((OEFieldOrderType) itemB).getDisplayString();
            typeB = ((OEFieldOrderType) itemB).getInteger();
        }
        else if ( itemB instanceof Integer )
        {
            typeB = (Integer) itemB;
            strB = OEFieldOrderType.mapOrderTypeName( typeB.intValue() );
        }

        if ( typeA != null && typeB != null )
        {
            return typeA.equals( typeB );
        }
        else
        {
            return Util.equals( strA, strB );
        }
    }

    public int getItemIndex( Object item )
    {
        int index = -1;
        for ( int i = 0; i < getItemCount(); i++ )
        {
            Object itemAt = getItemAt( i );

            if ( isEqual( itemAt, item ) )
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Selects the given item, first adding it to the list if it is not
     * present and <code>addIfNeeded</code> is set.
     * @param item the object to select
     * @param addIfNeeded whether a missing item is added
     * @return true if the item was added
     */
    public boolean setSelectedItem( Object item, boolean addIfNeeded )
    {
        boolean itemWasAdded = false;
        int index = getItemIndex( item );

        if ( index < 0 && addIfNeeded )
        {
            addItem( item );
            itemWasAdded = true;
        }

        setSelectedItem( item );
        return itemWasAdded;
    }

    /**
     * Selects the stored entry, not the argument, and only if it is an OEFieldOrderType the filter
     * enables. A vetoed entry leaves the selection unchanged.
     */
    public void setSelectedItem(Object item)
    {
        int index = getItemIndex( item );
        if ( index > -1 )
        {
            Object obj = getItemAt( index );

            if ( obj instanceof OEFieldOrderType )
            {
                if( parentView.enableOrderTypeItem( (OEFieldOrderType) obj ) )
                    super.setSelectedItem( obj );
            }
        }
        else
        {
            // An unknown item falls back to the first entry. getItemAt returns null on an empty
            // list, so nothing is selected then.
            Object obj = super.getItemAt( 0 );
            if ( obj != null )
                super.setSelectedIndex( 0 );
        }
    }

}
