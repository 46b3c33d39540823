/*
 * Loads the item text, name, image path and tooltip of three buttons, save, edit and new, into a
 * static table shared by every instance of this class. Each key is the button name plus a suffix.
 */
package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The buttons of the group list selector and creator: save, edit and new.
 */
public class GroupListBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        GroupListBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // No Action, HideTool or Priority keys are loaded here, unlike the entries of the filter
        // tool bar bundle.
        loadObject("saveItem", "Save");
        loadObject("saveName", "save");
        loadObject("saveImage", "images/SVG/gsave.svg");
        loadObject("saveTooltip", "Save the group list");
        
        loadObject("editItem", "Edit");
        loadObject("editName", "edit");
        loadObject("editImage", "images/SVG/gedit.svg");
        loadObject("editTooltip", "Edit the group list");
        
        loadObject("newItem", "New");
        loadObject("newName", "new");
        loadObject("newImage", "images/SVG/gnew.svg");
        loadObject("newTooltip", "Create a new group list");
    }
}
