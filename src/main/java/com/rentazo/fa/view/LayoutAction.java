/*
 * Turns layout menu commands into layout operations by matching the action command against
 * localized menu labels. Save, save-locked and load-locked post a SettingsEvent to the
 * EventRegistry "SettingsEvent" channel with codes 1, 9 and 10. Save-as and edit open dialogs
 * later on the Swing event thread, and save-as posts code 11 with the dialog's layout properties.
 * Every path that posts an event first fetches the master user and posts nothing when it is null.
 * The main frame is looked up lazily and cached.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.layout.LayoutDialog;
import com.rentazo.fa.view.layout.LayoutSaveAsDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * LayoutAction
 * 
 * 
 */
public class LayoutAction implements ActionListener {
 protected static ResourceHandler theStringBundle =
	ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
									   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

 public static final String SAVE_LAYOUT_STRING = theStringBundle.getString("Save_Layout_Menu");
 public static final String SAVE_AS_LAYOUT_STRING = theStringBundle.getString("SaveAs_Layout_Menu");
 public static final String EDIT_LAYOUT_STRING = theStringBundle.getString("Edit_Layout_Menu");
 public static final String SAVE_LOCKED_STRING = theStringBundle.getString("Save_Locked_Menu");
 public static final String LOAD_LOCKED_STRING = theStringBundle.getString("Load_Locked_Menu");

 public static final String LOCKED_LAYOUT_NAME = theStringBundle.getString("Locked_Layout_Name");

 public static final String DIALOG_MESSAGE = theStringBundle.getString("Layout_Dialog_Message");
 public static final String DIALOG_TITLE = theStringBundle.getString("Layout_Dialog_Title");

 public static final String EMPTY_STRING = "";

	private ILFrame mainFrame = null;

	/**
	 * The first call fetches the window from AllApplet; once the field is non-null, later calls
	 * return the cached frame without a new lookup.
	 */
	protected ILFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = AllApplet.getMainWindow();
		}

		return mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
  String actionCommand = e.getActionCommand();

  // Comparison ignores case but uses the current language's labels, so the command must equal the
  // menu text; an unmatched command does nothing.
  if (actionCommand.equalsIgnoreCase(SAVE_LAYOUT_STRING)) {
	StringOut.println("Saving current layout from menu: " + MainMenuPopup.getCurrentLayout());

   saveCurrentLayout();
  } else if(actionCommand.equalsIgnoreCase(SAVE_AS_LAYOUT_STRING)) {
	  // Both dialog paths are queued with invokeLater, so they run on the event thread after this
	  // handler has returned.
	  SwingUtilities.invokeLater(this::saveLayoutPrompt);
  } else if(actionCommand.equalsIgnoreCase(EDIT_LAYOUT_STRING)) {
	  SwingUtilities.invokeLater(() -> new LayoutDialog(getMainFrame().getFrame()));
  } else  if(actionCommand.equalsIgnoreCase(SAVE_LOCKED_STRING)) {
   saveLockedLayout();
  } else if(actionCommand.equalsIgnoreCase(LOAD_LOCKED_STRING)) {
   loadLockedLayout();
  }
 }

 public void loadLockedLayout() {
  DataSource userData = UserData.getMasterUser();
  SettingsEvent event;

  if (userData != null) {
   // Load and save of the locked layout differ only in the code (10 versus 9); neither sends a
   // previous settings value.
   event = new SettingsEvent(this, LOCKED_LAYOUT_NAME, 10, null);
   EventRegistry.postEvent("SettingsEvent", event);
  }
 }

 public void saveLockedLayout() {
  DataSource userData = UserData.getMasterUser();
  SettingsEvent event;

  if (userData != null) {
   event = new SettingsEvent(this, LOCKED_LAYOUT_NAME, 9, null);
   EventRegistry.postEvent("SettingsEvent", event);
  }
 }

 public void saveCurrentLayout() {
  String name = MainMenuPopup.getCurrentLayout();

  if (name != null) {
   DataSource userData = UserData.getMasterUser();
   SettingsData oldLayout;

   SettingsEvent event;

   if (userData != null) {
	// The existing entry for this name in settings collection 1 goes into the event as the
	// previous value; it is null when no such layout is stored.
	oldLayout = userData.getSettingsCollection(1).get(name);

	event = new SettingsEvent(this, name, 1, oldLayout);
	EventRegistry.postEvent("SettingsEvent", event);
   }
  }
 }

 public void saveLayoutPrompt() {
  String name = EMPTY_STRING;

  // The prompt repeats only while name stays empty. Cancel breaks out. OK with an empty layout
  // name loops, and so does OK with null properties when the current layout is null or locked. A
  // null layout name ends the loop.
  while ((name != null) && ( name.length() == 0)) {
   // This name only drives the loop test; the dialog is not given it.
   name = MainMenuPopup.getCurrentLayout();

   if ((name == null) || name.equalsIgnoreCase(LOCKED_LAYOUT_NAME)) {
	name = EMPTY_STRING;
   }

   LayoutSaveAsDialog layoutDialog = new LayoutSaveAsDialog(AllApplet.getMainWindow(),
		DIALOG_MESSAGE, DIALOG_TITLE);

   if(!layoutDialog.getOKButtonClicked()) {
	break;
   }

   LayoutProperties lProps = layoutDialog.getLayoutProperties();

   if (lProps != null) {
	name = lProps.getLayoutName();
	int confirmValue = JOptionPane.YES_OPTION;

	if (name != null) {
	 DataSource userData = UserData.getMasterUser();
	 SettingsData oldLayout;
	 SettingsEvent event;

	 if (userData != null) {

	  oldLayout = userData.getSettingsCollection(1).get(name);

	  // Confirmation is asked only when overwriting; a new name keeps the initial YES and saves at
	  // once.
	  if(oldLayout != null) {
	 	 confirmValue = JOptionPane.showConfirmDialog(getMainFrame().getFrame(),
			theStringBundle.getString("Layout_confirmDlg_1"),
			theStringBundle.getString("Layout_confirmDlg_2"),
			JOptionPane.YES_NO_OPTION);
   	  }

   		if(confirmValue == JOptionPane.YES_OPTION)  {
	   	if(oldLayout != null) {
			// On overwrite, the stored entry's properties are cleared before code 11 is posted
			// with the new properties.
			oldLayout.setProperties(null);
		}

		StringOut.println("Save as layout from menu: " + name);

		event = new SettingsEvent(this, 11, lProps);
		EventRegistry.postEvent("SettingsEvent", event);
	   }
	 }
	}
   }
  }
 }
}
