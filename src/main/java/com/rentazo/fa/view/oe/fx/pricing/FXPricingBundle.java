/*
 * Supplies the resource entries for the FX pricing window's toolbar. The toolbar key lists four
 * item names, and loadObjects registers keys under each name as a prefix: label, name, icon,
 * action, hide setting and menu priority, plus a window name or tooltip for some. The object table
 * is a static field, so every instance reads and writes the same table.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.fa.view.algoGenetics.actions.AGOptionsAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class FXPricingBundle extends ClassResourceBundle {

    public static final String FX_TOOLBAR_NAME = "fxPricingToolBar";

    private static final String WINDOW_NAME = "FXPricing";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Assigned through the class name, so a new table replaces the one seen by every instance.
        FXPricingBundle.objectTable = objectTable;
    }

    @Override
    public void loadObjects() {

        // Each word after the leading "-" matches a key prefix loaded below; for example "help"
        // pairs with helpItem, helpName and helpAction.
        loadObject(FX_TOOLBAR_NAME, "- options makedefault removedefault help");

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        // The options entry stores a ready action instance, while the other three entries store an
        // action class name as a string.
        loadObject("optionsAction", new AGOptionsAction());
        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", ClassResourceBundle.MENU_PRIORITY_PREF);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New Option Chain Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Option Chain Window");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);

        loadObject("helpItem", "Help");
        loadObject("helpName", "Help");
        loadObject("helpWindowName", "FXPricing");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", ClassResourceBundle.MENU_PRIORITY_HELP_OPTIONS);

    }

}
