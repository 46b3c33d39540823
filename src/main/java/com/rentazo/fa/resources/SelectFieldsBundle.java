/*
 * Supplies the display texts of the field and filter selection lists as string values under fixed
 * keys, all loaded in one pass by loadObjects. getObjectTable and setObjectTable work on a static
 * table that every instance of this class shares.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the field and filter selection lists.
 */
public class SelectFieldsBundle extends ClassResourceBundle {

    /**
     * This is the class's own static field, so this bundle's table stays apart from those of the
     * other ClassResourceBundle subclasses.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SelectFieldsBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("Add_String", "Add >>");
        loadObject("Remove_String", "<< Remove");
        loadObject("Up_String", "Up");
        loadObject("Down_String", "Down");
        loadObject("All_String", "All");
        loadObject("Availble_Filters_String", "Available Filters");
        loadObject("Selected_Filters_String", "Selected Filters");
        loadObject("Bids_Left_String", "Bids on the left");
        loadObject("Asks_Left_String", "Asks on the left");
        loadObject("Same_Order_String", "Same order");
        loadObject("Mirror_Order_String", "Mirror order");
        loadObject("Display_Settings_String", "Display Settings");
        loadObject("CannotRemove_String", "This field cannot be removed.");
        loadObject("Prompt_String", "Select the fields to show");
    }
}
