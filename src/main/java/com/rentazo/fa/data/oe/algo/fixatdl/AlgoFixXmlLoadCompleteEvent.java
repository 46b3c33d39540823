/*
 * Defines an event carrying only its source, plus a constant string naming the event type.
 */
package com.rentazo.fa.data.oe.algo.fixatdl;

import java.util.EventObject;

public class AlgoFixXmlLoadCompleteEvent extends EventObject {
    public final static String EVENT_STRING = "ALGO_XML_LOAD_COMPLETE_EVENT";

    public AlgoFixXmlLoadCompleteEvent (Object source) {
        super(source);
    }
}
