package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Navigation hot keys: their property type. A window type may have a display name ("<type>name_key") and a window class ("<type>class_key"); without one its menu name is shown.
 */
public class NavBundle extends ClassResourceBundle {

    /** How navigation hot keys are named in the hot key preferences. */
    public static final String PROPERTY_TYPE = "Navigation";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        NavBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("Navigationname_key", "Navigation");
    }
}
