/*
 * Fills this resource bundle with toolbar entries for the Target Notify window, keyed by a prefix
 * (options, fields, help) plus a suffix for label, name, image, action, hide flag and priority.
 * loadObjects overrides the base class hook and builds new action objects each time it runs. The
 * object table is held in a static field, so it is shared by every instance.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.HelpAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Used for toolbar resources for the Target Notify table.
 */
public class NotifyBundle extends ClassResourceBundle {
	/**
	 * Static: a table set through any instance is what getObjectTable returns on all of them.
	 */
	private static Hashtable<String, Object> objectTable;

	private static final String WINDOW_NAME = "Target Notify";


	/**
	 * Get the object table.
	 * 
	 * @return object table
	 */
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}


	@Override
	protected void loadObjects() {

		loadObject("TMTargetNotify", "- options fields help");

		loadObject("optionsItem", "Preferences");
		loadObject("optionsName", "preferences");
		loadObject("optionsWindowName", WINDOW_NAME);
		loadObject("optionsImage", "images/SVG/goptions.svg");
		loadObject("optionsAction", new NotifyOptionsAction());
		loadObject("optionsHideTool", "AllowHide");
		loadObject("optionsPriority", MENU_PRIORITY_PREF_TM);

		loadObject("fieldsItem", "Select Fields");
		loadObject("fieldsImage", "images/SVG/gfields.svg");
		loadObject("fieldsAction", new NotifyFieldsAction());
		// The embedded newline splits the tooltip into two lines.
		loadObject("fieldsTooltip", "Add or Delete Fields\nfrom the Window");
		loadObject("fieldsName", "fields");
		loadObject("fieldsHideTool", "AllowHide");
		loadObject("fieldsPriority", MENU_PRIORITY_FIELDS);

		loadObject("helpItem", "Help");
		loadObject("helpName", "help");
		loadObject("helpWindowName", WINDOW_NAME);
		loadObject("helpImage", "images/SVG/gquestion.svg");

		loadObject("helpAction", new HelpAction()); 
		loadObject("helpHideTool", "AllowHide");
		loadObject("helpPriority", MENU_PRIORITY_HELP_TM);
	}


	/**
	 * Set the object table.
	 * 
	 * @param ht new object table
	 */
	public void setObjectTable(Hashtable<String, Object> ht) {
		objectTable = ht;
	}
}
