/*
 * Toolbar resource bundle for the trader status view: a fixed key and a fixed item list. The
 * object table it keeps is shared by all instances.
 */
package com.rentazo.fa.view.traderstatus;

import com.rentazo.fa.view.html.HtmlBaseToolBarBundle;

import java.util.Hashtable;

public class TraderStatusToolBarBundle extends HtmlBaseToolBarBundle {
    public static final String TOOLBAR_ITEMS_KEY = "TraderStatusToolBar";

    /**
     * Static, so setting it on any instance changes what every instance returns.
     */
    private static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        TraderStatusToolBarBundle.objectTable = objectTable;
    }

    @Override
    public String getToolBarItemsKey() {
        return TOOLBAR_ITEMS_KEY;
    }

    @Override
    public String getToolBarItems() {
        // The item names form one space-separated string.
        return "makedefault removedefault - reload";
    }

    @Override
    protected void loadObjects() {
        //tool buttons are defined in the superclass
        super.loadObjects();
    }
}
