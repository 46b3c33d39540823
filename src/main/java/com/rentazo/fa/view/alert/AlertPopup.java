/*
 * Builds the right-click menu for an AlertMainView: the constructor stores the view and then
 * builds every item, wiring each one to a new action object that is handed that same view. The
 * items run Options and Save, a separator, New, Delete, Edit and Copy-and-edit, a ViewMenu, a
 * separator and Print, plus a Help item added only when the master user has feature 58 enabled.
 * Callers keep the menu in step with the table selection through adjustMenuItems, which toggles
 * the item fields kept for that purpose.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.alert.actions.AddAlertAction;
import com.rentazo.fa.view.alert.actions.AlertOptionsAction;
import com.rentazo.fa.view.alert.actions.CopyAndEditAlertAction;
import com.rentazo.fa.view.alert.actions.DeleteAlertAction;
import com.rentazo.fa.view.alert.actions.EditAlertAction;
import com.rentazo.fa.view.alert.actions.SaveAlertAction;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * This class displays the popup menu for the <code>AlertMainView</code>.
 * It offers options, save, new, delete, edit, copy and edit, the view menu,
 * print and, when enabled, help.
 */
public class AlertPopup extends NPopupMenu {

	// -------------------------------------------------------------------------
	// Class Members
	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// Instance Data
	// -------------------------------------------------------------------------

	protected AlertMainView mainView;

	
	/**
	 * Static initializers run in textual order, so this bundle must stay declared above the label
	 * constants that read from it; every label is resolved once, when the class loads.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );	

	protected static final String SAVE_ALERTS_MENU_ITEM = theStringBundle.getString( "AMV_SaveAlerts_mi" );
	protected static final String NEW_ALERT_MENU_ITEM = theStringBundle.getString( "AMV_NewAlert_mi" );
	protected static final String DELETE_ALERT_MENU_ITEM = theStringBundle.getString( "AMV_DeleteAlert_mi" );
	protected static final String EDIT_ALERT_MENU_ITEM = theStringBundle.getString( "AMV_EditAlert_mi" );
	protected static final String COPY_AND_EDIT_MENU_ITEM = theStringBundle.getString( "AMV_CopyAndEditAlert_mi" );
	protected static final String OPTIONS_MENU_ITEM = theStringBundle.getString( "Options_mi" );

	protected static final String PRINT_MENU_ITEM = theStringBundle.getString( "Print_mi" );
	protected static final String HELP_MENU_ITEM = theStringBundle.getString( "HelpMenu" );

	// default font
	protected static final Font menuFont = LAFSettings.getMenuFont();

	// Menu items used in the Popup Menu
	protected JMenuItem newMI;
	/**
	 * Only the items whose enabled state changes are kept as fields; Options, Save and Print live
	 * in a local variable and stay enabled for the menu's whole life.
	 */
	protected JMenuItem deleteMI;
	protected JMenuItem editMI;
	protected JMenuItem copyAndEditMI;
	protected ViewMenu viewMenu;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Creates a new instance of the popup menu.
	 *
	 * @param mainView the instance of the referencing <code>AlertMainView</code>
	 */
	public AlertPopup( final AlertMainView mainView ) {
		super();
		// The view must be stored before setupPopupMenu runs, because every action built there is
		// handed this field.
		this.mainView = mainView;
		setupPopupMenu();
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	/**
	 * This method returns the view used for this alert popup menu
	 *
	 * @return the view we're containing
	 */
	public AlertMainView getView() {
		return mainView;
	}

	/**
	 * A row of -1 disables the three items that act on an existing alert, while New follows
	 * enableNew on its own; for example adjustMenuItems(-1, true) leaves only New enabled among
	 * these four, and adjustMenuItems(2, false) enables Delete, Edit and Copy-and-edit but not
	 * New.
	 */
	public void adjustMenuItems( final int row, final boolean enableNew ) {
		boolean enabled = true;
		if ( row == -1 ) {
			enabled = false;
		}

		deleteMI.setEnabled( enabled );
		copyAndEditMI.setEnabled( enabled );
		editMI.setEnabled( enabled );
		newMI.setEnabled( enableNew );
	}

	/**
	 * This method initializes the popup menu items
	 */
	protected void setupPopupMenu() {
		JMenuItem mi;

		// The menu font is set on the popup and again on each item, because each item gets its own
		// setFont call here rather than relying on the popup's font.
		setFont( menuFont );

		/*
		 * Add each option to the menu
		 */
		mi = new JMenuItem( OPTIONS_MENU_ITEM );
		add( mi );
		mi.setFont( menuFont );
		// Each action command is set before its listener, so the listener can read it from the
		// ActionEvent when the item fires.
		mi.setActionCommand( "preferences" );
		final AlertOptionsAction optionAction = new AlertOptionsAction();
		optionAction.setAlertView( mainView );
		mi.addActionListener( optionAction );

		mi = new JMenuItem( SAVE_ALERTS_MENU_ITEM );
		add( mi );
		mi.setFont( menuFont );
		mi.setActionCommand( "Save" );
		final SaveAlertAction saveAction = new SaveAlertAction();
		saveAction.setAlertView( mainView );
		mi.addActionListener( saveAction );

		// The separator splits the whole-view commands above from the per-alert commands below.
		add( new JSeparator() );

		newMI = new JMenuItem( NEW_ALERT_MENU_ITEM );
		add( newMI );
		newMI.setFont( menuFont );
		newMI.setActionCommand( "Add" );
		final AddAlertAction newAction = new AddAlertAction();
		newAction.setAlertView( mainView );
		newMI.addActionListener( newAction );

		deleteMI = new JMenuItem( DELETE_ALERT_MENU_ITEM );
		add( deleteMI );
		deleteMI.setFont( menuFont );
		deleteMI.setActionCommand( "Delete" );
		final DeleteAlertAction deleteAction = new DeleteAlertAction();
		deleteAction.setAlertView( mainView );
		deleteMI.addActionListener( deleteAction );

		editMI = new JMenuItem( EDIT_ALERT_MENU_ITEM );
		add( editMI );
		editMI.setFont( menuFont );
		editMI.setActionCommand( "Edit" );
		final EditAlertAction editAction = new EditAlertAction();
		editAction.setAlertView( mainView );
		editMI.addActionListener( editAction );

		copyAndEditMI = new JMenuItem( COPY_AND_EDIT_MENU_ITEM );
		add( copyAndEditMI );
		copyAndEditMI.setFont( menuFont );
		copyAndEditMI.setActionCommand( "CopyAndEdit" );
		final CopyAndEditAlertAction copyEditAction = new CopyAndEditAlertAction();
		copyEditAction.setAlertView( mainView );
		copyAndEditMI.addActionListener( copyEditAction );

		// add the ViewMenu
		viewMenu = new ViewMenu( mainView, false );
		// The ViewMenu gets the same view as the actions, so its choices work on this popup's
		// AlertMainView.
		add( viewMenu );
		add( new JSeparator() );

		mi = new JMenuItem( PRINT_MENU_ITEM );
		mi.setFont( menuFont );
		// Print is the only item wired through setPrintable rather than setAlertView, and it has
		// no action command set.
		final PrintAction printAction = new PrintAction();
		printAction.setPrintable( mainView );
		mi.addActionListener( printAction );
		add( mi );

		// add the Help Menu item when feature 58 is enabled
		if ( UserData.getMasterUser().isFeatureEnabled( 58 ) ) {
			// The separator is added inside the check, so a menu without Help does not end with a
			// separator after Print.
			add( new JSeparator() );

			final JMenuItem helpMI = new JMenuItem( HELP_MENU_ITEM );
			helpMI.setFont( menuFont );

			final HelpAction helpAction = new HelpAction();
			helpAction.setSource( mainView );
			helpMI.addActionListener( helpAction );

			add( helpMI );
		}
	}
}
