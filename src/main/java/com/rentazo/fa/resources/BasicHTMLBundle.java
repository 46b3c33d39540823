/*
 * Loads toolbar and action entries using the same key layout as the sibling bundles: a token from
 * the toolbar string plus a suffix such as Item, Image, Action or Priority. The toolbar string
 * names makedefault, removedefault and help. The link, lock and print groups are also loaded, but
 * their tokens are not in that string.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.fx.LockFXTicketAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class BasicHTMLBundle extends com.rentazo.resources.ClassResourceBundle 
{
	/**
	 * Class-wide table shared by every instance and separate from the other bundles' tables. It is
	 * null until setObjectTable runs.
	 */
	protected static Hashtable<String, Object> objectTable;

	public Hashtable<String, Object> getObjectTable() 
	{
		return objectTable;
	}
	
	public void setObjectTable(Hashtable<String, Object> objectTable) 
	{
	   BasicHTMLBundle.objectTable = objectTable;
	}
   
	protected void loadObjects() 
	{
		loadObject("basicHTMLToolBar", "- makedefault removedefault - help");
		
		// Make Default
		loadObject("makedefaultItem", "Make Default");
		loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
		// This Action value is a fully qualified class-name String, and so are the removedefault
		// and link Action values. The lock, print and help groups store constructed action objects
		// instead, so readers of Action keys in this table see both kinds.
		loadObject("makedefaultAction" ,"com.rentazo.fa.view.MakeDefaultAction");
		loadObject("makedefaultTooltip", "Make All New Ticket Windows Like This One (Ctr-Alt-S)");
		loadObject("makedefaultName", "MakeDefault");
		loadObject("makedefaultHideTool", "AllowHide");
		loadObject("makedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_MAKE);
		
		// Remove Default
		loadObject("removedefaultItem", "Clear Default");
		loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
		loadObject("removedefaultAction" ,"com.rentazo.fa.view.RemoveDefaultAction");
		loadObject("removedefaultTooltip", "Clear the Default Ticket Window");
		loadObject("removedefaultName", "RemoveDefault");
		loadObject("removedefaultHideTool", "AllowHide");
		loadObject("removedefaultPriority", ClassResourceBundle.MENU_PRIORITY_DEFAULT_REMOVE);
		
		// Link Window
		loadObject("linkItem", "Link Window");
		loadObject("linkImage", "images/SVG/gchain.svg");
		loadObject("linkSelected", "images/SVG/gchainbroken.svg");
		loadObject("linkAction", "com.rentazo.fa.view.LinkAction");
		loadObject("linkTooltip", "Link Window");
		loadObject("linkName", "link");
		
		// Lock Window
		loadObject("lockItem", "Lock Window");
		loadObject("lockImage", "images/SVG/gunlocked.svg");
		loadObject("lockSelected", "images/SVG/glocked.svg");
		// The lock entry is a toggle with two icons: lockImage is the unlocked icon and
		// lockSelected the locked one.
		loadObject("lockIsToggle", Boolean.TRUE);
		loadObject("lockAction", new LockFXTicketAction());
		loadObject("lockTooltip", "Lock Trading");
		loadObject("lockName", "LockWindow");
		loadObject("lockHideTool", "AllowHide");
		loadObject("lockPriority", ClassResourceBundle.MENU_PRIORITY_LOCK);
		
		// Print
		loadObject("printItem", "Print");
		loadObject("printImage", "images/SVG/gprint.svg");
		loadObject("printAction", new PrintAction());
		loadObject("printTooltip", "Print");
		loadObject("printName", "print");
		loadObject("printHideTool", "AllowHide");
		loadObject("printPriority", ClassResourceBundle.MENU_PRIORITY_PRINT);
		
		// Help
		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", "Rentazo");
		loadObject("helpImage", "images/SVG/gquestion.svg");
		loadObject("helpAction", new HelpAction());
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", ClassResourceBundle.MENU_PRIORITY_HELP);
	}
}
