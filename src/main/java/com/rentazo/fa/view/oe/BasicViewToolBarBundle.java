/*
 * Supplies the resources for the ShowHint toolbar toggle: its label, its tooltip, an image under
 * the inherited folder path, the toggle flag and a ToggleShowHintAction instance.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.resources.TagConstants;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class BasicViewToolBarBundle extends ClassResourceBundle implements TagConstants {
    public final static String SHOW_HINT = "ShowHint";
    /**
     * Static, so every instance reads and replaces the same table; setObjectTable on one instance
     * affects all of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        BasicViewToolBarBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Tool Bars
        loadObject("ShowHintToolBar", "- ShowHint");
        loadObject("ShowHintItem", "Show Hint");
        loadObject("ShowHintImage", "images/" + folder + "galta.png");
        loadObject("ShowHintIsToggle", Boolean.TRUE);
        loadObject("ShowHintAction", new ToggleShowHintAction());
        loadObject("ShowHintTooltip", "Show Fields - Alt+A");
        loadObject("ShowHintName", "ShowHint");
    }
}
