/*
 * Stores label and icon path pairs for four arrow controls, keyed by each control's id plus "Item"
 * or "Image"; no action, tooltip or toolbar list is defined here.
 */
package com.rentazo.fa.view.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class ArrowsBundle extends ClassResourceBundle {

    /**
     * Each value is the key prefix used in loadObjects, so FASTFORWARD leads to "fastForwardItem"
     * and "fastForwardImage".
     */
    public static final String FASTFORWARD = "fastForward";
    public static final String FORWARD = "forward";
    public static final String FASTREWIND = "fastRewind";
    public static final String REWIND = "rewind";

    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> ht) {
        objectTable = ht;
    }

    @Override
    public void loadObjects() {
        loadObject("fastForwardItem", "FastFoward");
        loadObject("fastForwardImage", "images/SVG/h-expand.svg");

        loadObject("forwardItem", "Foward");
        loadObject("forwardImage", "images/SVG/right-arrow.svg");

        loadObject("fastRewindItem", "FastRewind");
        loadObject("fastRewindImage", "images/SVG/h-collapse.svg");

        loadObject("rewindItem", "Rewind");
        loadObject("rewindImage", "images/SVG/left-arrow.svg");

    }

}
