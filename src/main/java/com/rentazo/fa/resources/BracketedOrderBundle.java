/*
 * Loads the entries for a window whose toolbar string, stored under mmToolBar, lists only
 * makedefault, removedefault and help. It also loads a Symbol_lbl label and link and print groups
 * that the toolbar string does not name. No group in this bundle gets a Priority key.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class BracketedOrderBundle extends com.rentazo.resources.ClassResourceBundle
{
	/**
	 * Class-wide table, shared by all instances and null until setObjectTable stores one.
	 */
	protected static Hashtable<String, Object> objectTable;

	public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
    	BracketedOrderBundle.objectTable = objectTable;
    }

    public void loadObjects()
    {

		// Tool bar
		loadObject("mmToolBar", "- makedefault removedefault help");
		// Symbol_lbl is plain label text and does not belong to any toolbar key group.
		loadObject("Symbol_lbl", "Symbol");
		
		// Link Window
		loadObject("linkItem", "Link Window");
		loadObject("linkImage", "images/SVG/gchain.svg");
		loadObject("linkSelected", "images/SVG/gchainbroken.svg");
		// The link group gets no HideTool key, while makedefault, removedefault, print and help
		// each get one.
		loadObject("linkAction", new LinkAction());
		loadObject("linkTooltip", "Link Window");
		loadObject("linkName", "link");
      
		// Make Default
		loadObject("makedefaultItem", "Make Default");
		loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
		loadObject("makedefaultAction", new MakeDefaultAction());
		loadObject("makedefaultTooltip", "Make All New Montage Windows Like This One (Ctr-Alt-S)");
		loadObject("makedefaultName", "MakeDefault");
		loadObject("makedefaultHideTool", "AllowHide");

		// Remove Default
		loadObject("removedefaultItem", "Clear Default");
		loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
		loadObject("removedefaultAction", new RemoveDefaultAction());
		loadObject("removedefaultTooltip", "Clear the Default Montage Window");
		loadObject("removedefaultName", "RemoveDefault");
		loadObject("removedefaultHideTool", "AllowHide");

		// Printing
		loadObject("printItem", "Print");
		loadObject("printImage", "images/SVG/gprint.svg");
		loadObject("printAction", new PrintAction());
		loadObject("printTooltip","Print");
		loadObject("printName","print");
		loadObject("printHideTool", "AllowHide");

		// Help
		loadObject("helpItem","Help");
		loadObject("helpImage","images/SVG/gquestion.svg");
		loadObject("helpAction",new HelpAction());
		loadObject("helpTooltip", "Help");
		loadObject("helpName", "help");
		loadObject("helpHideTool", "AllowHide");
    }
}
