/*
 * Supplies the English texts of the chart study setup to the ClassResourceBundle base. loadObjects
 * fills them in by key, and they are kept in a static table that belongs to this class and is read
 * and replaced through the overridden getter and setter.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the chart study setup.
 */
public class StudiesLangBundle extends ClassResourceBundle {

    /**
     * Static, so all instances share one table, separate from the tables of other bundle classes.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // The parameter shadows the field, so the class name is needed to set it.
        StudiesLangBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // "SSP_Color" and "SST_Color_string" both read "Color" but are distinct keys.
        loadObject("SSP_Color", "Color");
        loadObject("SSP_EMAV_String", "Exponential Moving Average");
        loadObject("SSP_EXPO_String", "Exponential");
        loadObject("SSP_MAV_String", "Moving Average");
        loadObject("SSP_SMAV_String", "Smoothed Moving Average");
        loadObject("SSP_Smoothing", "Smoothing");
        loadObject("SSP_StudyParameters", "Study parameters");
        loadObject("SSP_VOL_String", "Volume");
        loadObject("SSP_WMAV_String", "Weighted Moving Average");
        loadObject("SST_Color_string", "Color");
        loadObject("SST_Input_string", "Input");
        loadObject("SST_Name_string", "Name");
        loadObject("SST_Value_string", "Value");
    }
}
