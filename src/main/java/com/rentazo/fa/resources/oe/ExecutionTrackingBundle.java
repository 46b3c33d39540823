package com.rentazo.fa.resources.oe;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the execution tracking window.
 */
public class ExecutionTrackingBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        ExecutionTrackingBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("boughtString", "Bought");
        loadObject("buyCoverString", "Bought to Cover");
        loadObject("shortString", "Short");
        loadObject("soldShortString", "Sold Short");
        loadObject("soldString", "Sold");
    }
}
