/*
 * Keeps the ordered list of display fields for a QuickQuote Html view and mirrors that list into
 * the prefs as QuickQuoteHtmlPrefsField entries. Fields come from three places: the default ID
 * table at construction, a saved layout read by loadLayoutFields, and the user's choice in a modal
 * Select Fields dialog. All changes after construction go through setFields, which runs
 * setFieldsNow on the event thread and then tells the view to refresh. saveLayoutFields writes the
 * list back using the same key scheme. After dispose, every public entry point returns without
 * doing anything.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.qw.SelectFieldsDialogGlassPanel;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuickQuoteHtmlFieldManager
{
public static final String	SELECT_FIELDS_STRING	= "Select Fields...";

private static final String	FIELDS_PREFIX_LID		= ".fields.";

private static final String	NUM_FIELDS_LID			= "NumFields";

private static final String	FIELD_NAME_LID			= ".FieldName";

private static final String	FIELD_TYPE_LID			= ".FieldType";

private static final String	FIELD_ID_LID			= ".FieldID";

private static final ResourceHandler	theStringBundle =
												ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
													IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

/**
 * Filled once from the default ID table and used as the initial field list.
 */
private final List<ILFieldID> defaultFields = new ArrayList<>();

/**
 * A copy-on-write list, so callers can iterate the live list that getFields(false) returns while
 * setFieldsNow replaces its contents.
 */
private final List<ILFieldID> fields = new CopyOnWriteArrayList<>();

private int					defaultFieldListID	= 0;

private boolean				showFilterFields	= false;

/**
 * Checked at the start of each public method and in setFieldsNow, so that work queued on the event
 * thread after dispose does nothing.
 */
private AtomicBoolean		isDisposed			= new AtomicBoolean(false);

private QuickQuoteHtmlView view;

private QuickQuoteHtmlPrefs prefs;

public QuickQuoteHtmlFieldManager(QuickQuoteHtmlView view, QuickQuoteHtmlPrefs prefs)
{
	this(view, prefs, DEFAULT_FIELD_IDS);
}

public QuickQuoteHtmlFieldManager(QuickQuoteHtmlView view, QuickQuoteHtmlPrefs prefs, int[] defaultFieldIDs)
{
	this.view = view;
	this.prefs = prefs;
	// The defaults are applied right away rather than through setFields, and with isInitializing
	// true, so the view is not notified while it is still being built.
	this.defaultFields.addAll(FieldIDList.createFieldList(defaultFieldIDs));
	this.setFieldsNow(this.defaultFields, true);
}

public void dispose()
{
	// compareAndSet lets the cleanup run only once, even when dispose is called more than once or
	// from several threads.
	if (true == this.isDisposed.compareAndSet(false, true))
	{
		this.defaultFields.clear();
		this.fields.clear();
		this.view = null;
		this.prefs = null;
	}
}

public void loadLayoutFields(String name, SettingsData layout)
{
	if (true == this.isDisposed.get())
	{
		return;
	}

	// Keys take the form name + ".fields." + suffix. For example, name "qq" gives
	// "qq.fields.NumFields" and "qq.fields.0.FieldName".
	name += QuickQuoteHtmlFieldManager.FIELDS_PREFIX_LID;
	List<ILFieldID> newFids = new ArrayList<>();
	int numOfFields = layout.getInt(name + QuickQuoteHtmlFieldManager.NUM_FIELDS_LID, 0);

	for (int i = 0; i < numOfFields; i++)
	{
		int fieldID = layout.getInt(name + i + QuickQuoteHtmlFieldManager.FIELD_ID_LID, -1);
		int fieldType = layout.getInt(name + i + QuickQuoteHtmlFieldManager.FIELD_TYPE_LID, 0);
		String fieldName = layout.get(name + i + QuickQuoteHtmlFieldManager.FIELD_NAME_LID);
		// The lookup uses the saved title first and falls back to the numeric ID only when the
		// title does not match and an ID was stored (not -1).
		FieldID field = FieldIDList.get(fieldName, fieldType);

		if ((null == field) && (-1 != fieldID))
		{
			field = FieldIDList.get(fieldID, fieldType);
		}

		if (null != field)
		{
			newFids.add(field);
		}
	}

	// If the layout gives no fields that resolve, the current fields stay as they are instead of
	// being cleared.
	if (false == newFids.isEmpty())
	{
		this.setFields(newFids, false);
	}
}

public void saveLayoutFields(String name, SettingsData layout)
{
	if (true == this.isDisposed.get())
	{
		return;
	}

	name += QuickQuoteHtmlFieldManager.FIELDS_PREFIX_LID;
	List<ILFieldID> currentFields = this.getFields(true);
	int numOfFields = currentFields.size();
	layout.putInt(name + QuickQuoteHtmlFieldManager.NUM_FIELDS_LID, numOfFields);

	for (int i = 0; i < numOfFields; i++)
	{
		FieldID field = (FieldID) currentFields.get(i);
		int fieldID = field.getID();
		int fieldType = field.getType();
		String fieldName = field.getTitle();

		// Titles ending in a four-character parenthesised suffix are stored as a pattern. For
		// example, "Last (USD)" becomes "Last ({0})". An "<html>" title is cut at its first "(",
		// so "<html>Bid (x)" becomes "Bid ({0})".
		if ((true == fieldName.endsWith(")")) && (5 < fieldName.length()) &&
			('(' == fieldName.charAt(fieldName.length() - 5)))
		{
			fieldName = fieldName.substring(0, fieldName.length() - 5) + "({0})";
		}
		else if (true == fieldName.startsWith("<html>"))
		{
			fieldName = fieldName.substring(6, fieldName.indexOf("(")) + "({0})";
		}

		layout.putInt(name + i + QuickQuoteHtmlFieldManager.FIELD_ID_LID, fieldID);
		layout.putInt(name + i + QuickQuoteHtmlFieldManager.FIELD_TYPE_LID, fieldType);
		layout.put(name + i + QuickQuoteHtmlFieldManager.FIELD_NAME_LID, fieldName);
	}
}

public void setShowFilterFields(boolean showFilterFields)
{
	this.showFilterFields = showFilterFields;
}

public boolean isShowFilterFields()
{
	return this.showFilterFields;
}

public int getDefaultFieldListID()
{
	return this.defaultFieldListID;
}

public List<ILFieldID> getFields(boolean copyList)
{
	if (true == copyList)
	{
		return new ArrayList<>(this.fields);
	}

	return this.fields;
}

public void setFields(final List<ILFieldID> inFields, final boolean isInitializing)
{
	if (true == this.isDisposed.get())
	{
		return;
	}

	// Must be executed on EDT because update is done by UI Component.
	new InvokeLater()
	{
		@Override
		public void run()
		{
			QuickQuoteHtmlFieldManager.this.setFieldsNow(inFields, isInitializing);
		}
	}.invoke();
}

private void setFieldsNow(List<ILFieldID> inFields, boolean isInitializing)
{
	if (true == this.isDisposed.get())
	{
		return;
	}

	// The list is replaced in two steps, cleared and then filled. Readers of the live list may see
	// it empty between the two.
	this.fields.clear();
	this.fields.addAll(inFields);
	List<QuickQuoteHtmlPrefsField> prefFields = new ArrayList<>();

	for (ILFieldID ilfield : inFields)
	{
		FieldID field = (FieldID) ilfield;
		int fieldId = field.getID();
		int fieldType = field.getType();
		String fieldName = field.getTitle();

		// Uses the same title normalisation as saveLayoutFields, so prefs entries and saved
		// layouts hold the same patterns.
		if ((true == fieldName.endsWith(")")) && (5 < fieldName.length()) &&
			('(' == fieldName.charAt(fieldName.length() - 5)))
		{
			fieldName = fieldName.substring(0, fieldName.length() - 5) + "({0})";
		}
		else if (true == fieldName.startsWith("<html>"))
		{
			fieldName = fieldName.substring(6, fieldName.indexOf("(")) + "({0})";
		}

		QuickQuoteHtmlPrefsField prefField = new QuickQuoteHtmlPrefsField(fieldName, fieldType, fieldId);
		prefFields.add(prefField);
	}

	// The prefs list is rebuilt in full so it matches fields in order and length.
	this.prefs.fields.clear();
	this.prefs.fields.addAll(prefFields);

	if (false == isInitializing)
	{
		this.view.notifyHtmlPrefsChanged();
	}
}

/**
 * Called when user selects to choose their display fields
 */
public void handleSelectFieldsAction()
{
	if (true == this.isDisposed.get())
	{
		return;
	}

	List<ILFieldID> currentFields = this.fields;
	// Copy list
	new ArrayList<>(currentFields);
	SelectFieldsView fieldView = new SelectFieldsView(this.view, //
		currentFields, //
		this.isShowFilterFields(), //
		this.getDefaultFieldListID(), //
		"QuickQuoteHtml", false, false);

	// Get the DIC frame if docked, so that this dialog we create below is
	// modal to just that frame
	ILFrame parentILFrame = View.getParentILFrame(this.view);

	// The dialog opens only when the view has a parent ILFrame. Otherwise the call returns and the
	// fields stay as they are.
	if (null != parentILFrame)
	{
		SelectFieldsDialogGlassPanel fieldsDialogPanel =
			new SelectFieldsDialogGlassPanel(parentILFrame.getFrame(),
				QuickQuoteHtmlFieldManager.theStringBundle.getString("FID_SelectDispFld"),
				fieldView);

		// select from list of fields. Modal
		SettingsDialog aDialog = new SettingsDialog(parentILFrame.getJFrame(),
			parentILFrame.getContentPane(), fieldsDialogPanel, true, false);
		// The dialog is modal, so this call returns only after the user closes it, and the OK
		// check below then sees the result.
		aDialog.setVisible(true);

		// If OK was pressed
		if (true == fieldsDialogPanel.isOKButtonPressed())
		{
			List<ILFieldID> newFids = fieldView.getSelectedValues();

			if (null != newFids)
			{
				this.setFields(newFids, false);
			}
		}
	}
}

/**
 * Field IDs used by the two-argument constructor. Their order sets the default column order.
 */
private static final int[]	DEFAULT_FIELD_IDS	=
												{3841, 3905, 61736, 3896, 3897, 3898, 3922, 258, 116,
													3867, 35, 112, 34, 103, 104, 108, 111, 121, 3845,
													3847, 118, 3858, 12005, 12006};

}
