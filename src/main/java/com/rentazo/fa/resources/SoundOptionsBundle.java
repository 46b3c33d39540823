/*
 * Supplies the display names of the sound groups, each under a key formed from the group type
 * followed by "TypeName". The sound names of target notifications and of system status severities
 * are kept as public constants rather than as loaded entries. The static table is shared by every
 * instance of this class through getObjectTable and setObjectTable.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The sound groups (by "<TYPE>TypeName") and the sound names of the target notifications and the system status severities.
 */
public class SoundOptionsBundle extends ClassResourceBundle {

    /**
     * These names are compile-time constants and loadObjects does not put them into the table.
     */
    public static final String NEW_TARGET = "New Target";
    public static final String CANCELED_TARGET = "Canceled Target";
    public static final String TARGET_CANCEL_REQUEST = "Target Cancel Request";
    public static final String TARGET_REPLACE_REQUEST = "Target Replace Request";
    public static final String MODIFIED_TARGET = "Modified Target";
    
    public static final String UNKNOWN_SEVERITY = "Unknown";
    public static final String LOW_SEVERITY = "Low";
    public static final String MED_SEVERITY = "Medium";
    public static final String CRITICAL_SEVERITY = "Critical";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SoundOptionsBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("ALERTTypeName", "Alerts");
        loadObject("ORDER_ENTRYTypeName", "Order Entry");
        loadObject("SYSTEM_STATUSTypeName", "System Status");
        loadObject("TARGET_NOTIFYTypeName", "Target Notify");
    }
}
