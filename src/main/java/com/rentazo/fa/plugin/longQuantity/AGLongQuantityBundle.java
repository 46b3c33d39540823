/*
 * Holds the English UI strings for the long-quantity threshold check: the panel title, short
 * status markers with their tooltips, quantity labels and dialog buttons. They are registered by
 * key in a static table that every instance shares.
 */
package com.rentazo.fa.plugin.longQuantity;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class AGLongQuantityBundle extends ClassResourceBundle {


    /**
     * Static and null until setObjectTable stores a table; every instance then reads that same
     * table through getObjectTable.
     */
    protected static Hashtable<String, Object> objectTable = null;


    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }


    @Override
    public void setObjectTable( Hashtable<String, Object> objectTable ) {
        AGLongQuantityBundle.objectTable = objectTable;
    }


    @Override
    protected void loadObjects() {
        loadObject( "PLUGIN_TITLE", "Long Quantity Threshold" );
        loadObject( "BORDER_TITLE", "Max Long Trade Qty" );

        // Each short status marker is paired with a _TTIP key holding its longer tooltip text:
        // pending, feed down and unknown quantity.
        loadObject( "PENDING", "..." );
        loadObject( "PENDING_TTIP", "Pending request..." );

        loadObject( "FEED_DOWN", "!!!" );
        loadObject( "FEED_DOWN_TTIP", "Feed Down! - Manually Verify Position" );

        loadObject( "QTY_UNKNOWN", "?" );
        loadObject( "QTY_UNKNOWN_TTIP", "Quantity Unknown" );

        loadObject( "STARTING_QTY", "Starting Long Qty:" );
        loadObject( "TRADED_QTY", "Traded Net Qty:" );
        loadObject( "PENDING_QTY", "Pending Long Qty:" );
        loadObject( "REMAINING_QTY", "Remaining Long Qty:" );

        loadObject( "DAY_MAX_QTY", "Day Max Long Qty:" );
        loadObject( "ORDERS_QTY", "Total Order Qty:" );
        loadObject( "CHANGE_ORDERS_QTY", "Total Order Qty Increase:" );
        loadObject( "OVER_QTY", "Order Qty Over By:" );

        loadObject( "AGGR_GROUP", "Aggregation Group" );
        loadObject( "SELECT_ALL", "Select All" );
        loadObject( "EXCLUDE_ALL", "Exclude All" );
        loadObject( "CONTINUE_OVERFILLS", "Continue with Overfills" );
        loadObject( "CONTINUE", "Continue" );
        loadObject( "CANCEL", "Cancel" );
    }
}
