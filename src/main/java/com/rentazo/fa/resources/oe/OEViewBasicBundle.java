/*
 * Holds the texts of the basic order ticket as plain strings. The keys ending in Name label the
 * order sides, the keys ending in Tooltip describe the ticket's fields, and one dotted key holds a
 * dialog title. As in the other bundles, the table is static and shared by all instances through
 * the two accessors.
 */
package com.rentazo.fa.resources.oe;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Names and tool tips of the basic order ticket.
 */
public class OEViewBasicBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OEViewBasicBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // The keys are kept in alphabetical order. Buy has three texts here: the plain name, the
        // long form and the "Buy to Cover" form under buyShortName.
        loadObject("buyLongName", "Buy Long");
        loadObject("buyName", "Buy");
        loadObject("buyShortName", "Buy to Cover");
        loadObject("coverName", "Cover");
        loadObject("destinationTooltip", "Destination");
        loadObject("displayOffsetTooltip", "Display offset");
        loadObject("displayPriceTooltip", "Display price");
        loadObject("displayRangeTooltip", "Display range");
        loadObject("displayTooltip", "Display");
        loadObject("instructionTooltip", "Instruction");
        loadObject("limitPriceTooltip", "Limit price");
        // The only key here with dots in it, so a lookup has to use this exact dotted text.
        loadObject("message.title.confirmation", "Confirmation");
        loadObject("minFillTooltip", "Minimum fill size");
        loadObject("orderTypeTooltip", "Order type");
        loadObject("pegOffsetTooltip", "Peg offset");
        loadObject("pegTypeTooltip", "Peg type");
        loadObject("prefmmTooltip", "Preferred market maker");
        loadObject("priorityTooltip", "Priority");
        loadObject("reserveTooltip", "Reserve");
        loadObject("sellLongName", "Sell Long");
        loadObject("sellName", "Sell");
        loadObject("sellShortName", "Sell Short");
        loadObject("sellTooltip", "Sell");
        loadObject("sessionsTooltip", "Sessions");
        loadObject("shortName", "Short");
        loadObject("sizeTooltip", "Size");
        loadObject("stopPriceTooltip", "Stop price");
        loadObject("symbolTooltip", "Symbol");
        loadObject("termExpireTooltip", "Time in force expiry");
    }
}
