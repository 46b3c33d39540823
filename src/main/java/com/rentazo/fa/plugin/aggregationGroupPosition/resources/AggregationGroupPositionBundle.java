/*
 * Resource bundle that supplies the plugin's English display strings, such as labels, a title,
 * status messages and position side names, each registered by key through loadObject.
 */
package com.rentazo.fa.plugin.aggregationGroupPosition.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class AggregationGroupPositionBundle
    extends ClassResourceBundle
{

    /**
     * The table is static, so every instance shares it; setObjectTable replaces it for all
     * instances even though it writes through this.
     */
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
        this.objectTable = objectTable;
    }

    protected void loadObjects()
    {

        loadObject("AGP_LABEL", "Aggregation Group Position");

        loadObject("POSITION_LABEL", "Position");

        loadObject("PENDING_QUANTITY_LABEL", "Pending Quantity");

        loadObject("CONFIRM_ORDER_TITLE", "Confirm Order");

        loadObject("STATUS_PENDING_TEXT", "pending request...");

        loadObject("STATUS_FEED_DOWN_TEXT", "!!! FEED DOWN !!! -- Manually Verify Position");

        loadObject("POSITION_SIDE_SHORT", "Short");

        loadObject("POSITION_SIDE_LONG", "Long");

        loadObject("POSITION_UNKNOWN", "UNKNOWN");

    }

}
