/*
 * Registers the QuickQuote Html window's toolbar and menu resources under string keys through
 * loadObject, which is inherited from ClassResourceBundle. Each item is a group of keys that share
 * a prefix ("options", "fields", "widgets", "makedefault", "removedefault", "help", "link") and
 * supply its label, SVG icon, action instance, tooltip, name, hide setting and menu priority. The
 * "quickQuoteToolBar" entry lists those prefixes separated by spaces.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkAction;
import com.rentazo.fa.view.MakeDefaultAction;
import com.rentazo.fa.view.RemoveDefaultAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

public class QuickQuoteHtmlBundle extends ClassResourceBundle
{
/**
 * Passed as the window name for the preferences, widgets and help items, so all three refer to the
 * same window.
 */
private static final String	WINDOW_NAME	= "QuickQuote Html";

/**
 * Static, so every instance of this bundle class reads and replaces one shared table through the
 * two accessors below.
 */
static protected Hashtable<String, Object>	objectTable;

@Override
public Hashtable<String, Object> getObjectTable()
{
	return objectTable;
}

@Override
public void setObjectTable(Hashtable<String, Object> t)
{
	objectTable = t;
}

/**
 * Load the string resources for the UI menus, tooltips, and titles
 */
@Override
public void loadObjects()
{
	/*
	 * Load main tool bar
	 */
	loadObject("quickQuoteToolBar", "- options fields widgets makedefault " +
		"removedefault help");

	/*
	 * Tool Bar Items
	 */
	loadObject("linkItem", "Link Window");

	loadObject("linkImage", "images/SVG/gchain.svg");
	loadObject("linkSelected", "images/SVG/gchainbroken.svg");

	// The action is stored as an object, not a string; one instance is created each time
	// loadObjects runs.
	loadObject("linkAction", new LinkAction());

	loadObject("linkTooltip", "Link Window");

	loadObject("linkName", "link");

	loadObject("optionsItem", "Preferences");
	loadObject("optionsName", "preferences");
	loadObject("optionsWindowName", WINDOW_NAME);

	loadObject("optionsImage", "images/SVG/goptions.svg");
	loadObject("optionsAction", new QuickQuoteHtmlPrefsAction());

	loadObject("optionsHideTool", "AllowHide");

	// The MENU_PRIORITY_* constants come from the inherited class and set where each item sits in
	// the menu.
	loadObject("optionsPriority", MENU_PRIORITY_PREF);

	loadObject("fieldsItem", "Select Fields");
	loadObject("fieldsImage", "images/SVG/gfields.svg");
	loadObject("fieldsAction", new QuickQuoteHtmlFieldsAction());
	loadObject("fieldsTooltip", "Add or Delete Fields from the Window");
	loadObject("fieldsName", "fields");
	loadObject("fieldsHideTool", "AllowHide");
	loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

	loadObject("widgetsItem", "Manage Widgets");
	loadObject("widgetsName", "QQManageWidgets");
	loadObject("widgetsWindowName", WINDOW_NAME);
	loadObject("widgetsImage", "images/SVG/goptions.svg");
	loadObject("widgetsAction", new QuickQuoteHtmlWidgetAction());

	loadObject("widgetsHideTool", "AllowHide");
	loadObject("widgetsPriority", MENU_PRIORITY_QQ_WIDGETS);

	loadObject("makedefaultItem", "Make Default");
	loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
	loadObject("makedefaultAction", new MakeDefaultAction());
	loadObject("makedefaultTooltip", "Make all New QuickQuote Windows like this one (Ctr-Alt-S)");
	loadObject("makedefaultName", "MakeDefault");
	loadObject("makedefaultHideTool", "AllowHide");
	loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

	loadObject("removedefaultItem",
		"Clear Default");
	loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
	loadObject("removedefaultAction", new RemoveDefaultAction());
	loadObject("removedefaultTooltip", "Clear the Default QuickQuote Window");
	loadObject("removedefaultName", "RemoveDefault");
	loadObject("removedefaultHideTool",
		"AllowHide");
	loadObject("removedefaultPriority",
		MENU_PRIORITY_DEFAULT_REMOVE);

	loadObject("helpItem", "Help");
	loadObject("helpName", "help");
	loadObject("helpWindowName", WINDOW_NAME);
	loadObject("helpImage", "images/SVG/gquestion.svg");
	loadObject("helpAction", new HelpAction());
	loadObject("helpHideTool", "AllowHide");
	loadObject("helpPriority", MENU_PRIORITY_HELP);
}
}
