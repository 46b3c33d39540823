/*
 * Supplies the resources for the builder's toolbar: a toolbar entry naming two items and, for each
 * item, its label, icon, action, tooltip, name, hide flag and menu priority. The make-default item
 * carries a SaveDefaultLayoutAction and the remove-default item a ClearDefaultLayoutAction.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.rentazo.fa.view.oe.userspread.actions.ClearDefaultLayoutAction;
import com.rentazo.fa.view.oe.userspread.actions.SaveDefaultLayoutAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class UserSpreadBundle extends ClassResourceBundle {
    public static final String MAKEDEFAULT = "MakeDefault";
    public static final String REMOVEDEFAULT = "RemoveDefault";
    public static final String TOOLBAR_NAME="UserSpreadToolBar";
    
    /**
     * Static, so every instance of this bundle shares one table, and setObjectTable replaces it
     * for all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objTable) {
        objectTable = objTable;
    }

    @Override
    public void loadObjects() {
        // The item names here are the prefixes completed by the keys below, such as
        // makedefaultItem and removedefaultAction.
        loadObject(TOOLBAR_NAME, "- makedefault removedefault");	
        
        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", new SaveDefaultLayoutAction());
        loadObject("makedefaultTooltip", "Save the UDS Builder window settings");
        loadObject("makedefaultName", MAKEDEFAULT);
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
        
        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        
        loadObject("removedefaultAction", new ClearDefaultLayoutAction());
        loadObject("removedefaultTooltip", "Reset the UDS Builder Window");
        loadObject("removedefaultName", REMOVEDEFAULT);
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
        
    }
}
