package com.rentazo.fa.data.oe.algo.fixatdl;

import java.util.EventObject;

public class AlgoFixXmlUpdatedEvent extends EventObject {
    /**
     * Type key for this event. The destination name is stored as given and names the destination
     * whose FixATDL XML changed.
     */
    public final static String EVENT_STRING = "ALGO_XML_UPDATED_EVENT";
    private final String       destinationName;
    
    /**
     * Instantiates an event object for an updated FixATDL XML.
     * 
     * @param source the object that fired the event
     * @param destinationName the destination name
     */
    public AlgoFixXmlUpdatedEvent (Object source, String destinationName) {
        super(source);
        this.destinationName = destinationName;
    }
    
    /**
     * Get the destination name given when the event was created.
     * 
     * @return the destination name
     */
    public String getDestinationName () {
        return destinationName;
    }
}
