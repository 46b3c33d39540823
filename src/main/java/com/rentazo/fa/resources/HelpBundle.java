package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The help page of each window, by its layout ID.
 */
public class HelpBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        HelpBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("FilterF", "https://support.vendor.example/help/filter.html");
        loadObject("MMF", "https://support.vendor.example/help/marketmaker.html");
        // the main menu's Help item: the help start page
        loadObject("MainLTB", "https://support.vendor.example/help/index.html");
        loadObject("QuickQuoteF", "https://support.vendor.example/help/quickquote.html");
    }
}
