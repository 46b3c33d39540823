/*
 * Resource bundle that fills a key/value table with the definitions of the calculator toolbar's
 * items. The toolbar key holds item names separated by spaces. Each name is the prefix of the keys
 * for that item's label, image, action, tooltip and component name.
 */
package com.rentazo.fa.view.oe.calculator;

import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class QuantityCalculatorToolbarBundle extends ClassResourceBundle implements
		TagConstants {

	public static final String REMOVEDEFAULT = "RemoveDefault";
	public static final String MAKEDEFAULT = "MakeDefault";
	public static final String HELP = "help";
	public static final String ID = "qtyCalculatorToolBar";
	
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // objectTable is static, so setting it through any instance replaces the table for every
        // instance.
        this.objectTable = objectTable;
    }

	public void loadObjects() {

        //---*** toolBar ***---//
        loadObject(ID, "makedefault removedefault help");

        loadObject("helpItem", HELP);
        loadObject("helpImage", "images/SVG/gquestion.svg");
        // The help action is given as a class name, whereas the two default actions below are
        // instances created on each loadObjects call.
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpTooltip", "Help");
        loadObject("helpName", HELP);

        loadObject("makedefaultItem", "Make Default");
	    loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
	    loadObject("makedefaultAction", new MakeDefaultAction());
	    loadObject("makedefaultTooltip", "Save Defaults (Ctr-Alt-S)");
	    loadObject("makedefaultName", MAKEDEFAULT);

	    loadObject("removedefaultItem", "Clear Default");
	    loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
	    loadObject("removedefaultAction", new RemoveDefaultAction());
	    loadObject("removedefaultTooltip", "Clear the Default Allocation and Bunching Window");
	    loadObject("removedefaultName", REMOVEDEFAULT);

	}
}
