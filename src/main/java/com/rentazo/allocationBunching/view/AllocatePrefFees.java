/*
 * Presents the company-wide fee type list from the AllocateFeeCodes singleton for editing, and
 * writes back only the differences. loadSettings copies the stored list into origList, into a
 * working copy currentList and into the Swing list model. Add, remove and edit change currentList
 * and the model together, while origList stays as the loaded snapshot. saveSettings compares the
 * two lists and passes the additions and removals to updateList. System fee types, as judged by
 * AllocateFeeCodes.isSystemFeeType, are drawn in italics; the remove and edit actions both skip
 * them, and updateStates disables those buttons while one is selected.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AllocatePrefFees extends View implements ActionListener {

	protected static ResourceHandler resources = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", 
			                                                         		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

	// Title for the border and the input dialogs
	public static final String TITLE = "Fee Types";

	// Prompt for when we add or edit a fee type
	private static final String PROMPT = "Enter the Fee Type";

	// For add, remove and edit
	private static final String ADD_STRING = "Add";
	private static final String REMOVE_STRING = "Remove";
	private static final String EDIT_STRING = "Edit";
	private static final String INSTRUCTIONS = "Fee Types are visible company wide.  " +
			"Any fee types added, removed or updated will affect all users.  " +
			"Please use caution when making changes.";
	
	// reference to parent for modal parenting
	private AllocatePrefs parent;

	// reference to the ABC view for actions
	private ABCView view;

	// Default list model and UI component
	private DefaultListModel listModel;
	private JList feeTypeJList;
	private JButton addButton = new JButton( ADD_STRING );
	private JButton removeButton = new JButton( REMOVE_STRING );
	private JButton editButton = new JButton( EDIT_STRING );
	
	private NWrappingLabel instruction = new NWrappingLabel(INSTRUCTIONS);
	/**
	 * Snapshot taken at load; the add, remove and edit actions leave it untouched, and
	 * saveSettings compares currentList against it.
	 */
	private List<String> origList = new ArrayList<String>();
	/**
	 * Working copy kept in step with listModel; after an edit its order can differ from the model,
	 * which does not matter because saving only uses set differences.
	 */
	private List<String> currentList = new ArrayList<String>();

	// Form helper
	private CellConstraints cell = new CellConstraints();
	
	public AllocatePrefFees(AllocatePrefs parent, ABCView view, SettingsData settings ) {

		this.view = view;
		this.parent = parent;
		
		setupPanel(settings);
		
	}

	private void setupPanel(SettingsData settings) {

		JLabel defaultLabel = new JLabel();
		Font defaultFont = defaultLabel.getFont();
		
		instruction.setFont(defaultFont);
		
		feeTypeJList = new JList();
		feeTypeJList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		feeTypeJList.setVisibleRowCount( 5 );

		// system fee types are shown in italics
		feeTypeJList.setCellRenderer(new DefaultListCellRenderer() {
			
			// Cached on the first render, so the italic variant is derived only once; the base
			// font comes from the component the superclass has just prepared.
			Font defaultFont = null;
			Font italicFont = null;
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				if (defaultFont == null) {
					defaultFont = comp.getFont();
					// OR-ing in ITALIC keeps any existing style, so a bold base font yields bold
					// italic.
					italicFont = defaultFont.deriveFont( defaultFont.getStyle()|Font.ITALIC);
				}
				if (AllocateFeeCodes.isSystemFeeType(value)) {
					comp.setFont(italicFont);
				} else {
					comp.setFont(defaultFont);
				}
				
			    return comp;
			}
		});
		
		JScrollPane scrollPane = new JScrollPane( feeTypeJList );
		
		JPanel panel = new JPanel( new FormLayout("5px, pref, 5dlu, pref, 5dlu, pref, default:grow, 5px","3px, fill:default:grow, 5dlu, pref, 2px") );

		panel.add( scrollPane, cell.xyw( 2, 2, 6 ) );

		panel.add( addButton, cell.xy( 2, 4 ) );
		panel.add( removeButton, cell.xy( 4, 4 ) );
		panel.add( editButton, cell.xy( 6, 4 ) );

		panel.setBorder( ViewDefaults.getTitleBorder(TITLE) );
		
		// now the main layout of the panel
		this.setLayout( new FormLayout( "5dlu, fill:default:grow, 5dlu", "5dlu, pref, 3dlu, fill:default:grow, 5dlu" ) );

		this.add(instruction, cell.xy(2, 2));
		this.add( panel, cell.xy( 2, 4 ) );

		// Loaded before the listeners are attached, so selecting row 0 does not reach updateStates
		// through the listener; updateStates is called directly instead.
		loadSettings();

		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		editButton.addActionListener(this);

		feeTypeJList.addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while a selection gesture is in progress and
				// refreshes the buttons only once it settles.
				if (!e.getValueIsAdjusting()) {
					updateStates();
				}
			}
		});

		updateStates();
		
		invalidate();

	}

	// Load the settings for the fee type UI
	public void loadSettings() {

		// create a new def list model and put it into our UI
		listModel = new DefaultListModel();
		// A fresh model replaces the old one, so reloading discards unsaved adds, removes and
		// edits.
		feeTypeJList.setModel( listModel );

		origList = AllocateFeeCodes.getInstance().getList(true,true);
		currentList.clear();
		currentList.addAll(origList);
		
		for(String fee : origList) {
			listModel.addElement(fee);
		}

		// Make the first item selected, if there is one
		if( origList.size() > 0 ) {

			feeTypeJList.setSelectedIndex( 0 );

		}
		
		updateStates();

	}

	// Save the settings for the panel
	public void saveSettings(SettingsData settings) {
		

		// Set differences by value: with origList [A, B, Other] and currentList [A, C, Other],
		// adds becomes [C] and removes becomes [B]. A rename therefore shows up as one removal
		// plus one addition.
		List<String> adds = new ArrayList<String>();
		List<String> removes = new ArrayList<String>();
		adds.addAll(currentList);
		adds.removeAll(origList);

		removes.addAll(origList);
		removes.removeAll(currentList);

		// remove (none) and Other from the adds and removes. 
		adds.remove("Other");
		adds.remove("(none)");
		
		removes.remove("Other");
		removes.remove("(none)");
		
		if (adds.size() > 0 || removes.size() > 0) {
			AllocateFeeCodes.getInstance().updateList(adds, removes);
		}	
	}
	// Add, remove or edit
	public void actionPerformed( ActionEvent e ) {
		
		Object src = e.getSource();
		
		// Get the action that got us here
		if( src == addButton ) {

			// See what they want to add
			String newFee = JOptionPane.showInputDialog(parent, PROMPT, TITLE, JOptionPane.QUESTION_MESSAGE );

			// Cancelling the dialog returns null, which skips the add; surrounding whitespace is
			// trimmed, so " Fee " and "Fee" become the same entry.
			if (newFee !=null ) {
				newFee = newFee.trim();
			}
			
			// Add it if we can
			if( newFee != null && newFee.length() > 0 ) {

				// The duplicate check below is case sensitive, so the two special names are
				// normalised to their exact spelling. Typing "other" becomes "Other", which
				// matches the existing entry and the exclusions in saveSettings.
				if ("(none)".equalsIgnoreCase(newFee) ) {
					newFee = "(none)";
				} else if ("Other".equalsIgnoreCase(newFee)) {
					newFee = "Other";
				}
				
				
				if (!currentList.contains(newFee)) {
					currentList.add(newFee);
					
					listModel.addElement(newFee);
				}

				// Runs for duplicates too, so entering a name that already exists just selects it
				// and scrolls to it.
				feeTypeJList.setSelectedValue(newFee, true);
			}

		} else if( src == removeButton ) {
			
			int selectedIndex = feeTypeJList.getSelectedIndex();

			// Only if we have something selected...
			if( selectedIndex != -1 ) {

				Object feeType = listModel.getElementAt(selectedIndex);
				// Repeats the button-state rule, so a system type is never removed even if this
				// action fires.
				if (AllocateFeeCodes.isSystemFeeType(feeType)) {
					return; // do nothing
				}
				
				Object removedItem = listModel.remove(selectedIndex);

				// Removes the same object that left the model, keeping currentList in step with
				// the list shown.
				currentList.remove(removedItem);
				
				int listSize = listModel.getSize();


				// Keeps the selection at the same position, or on the new last row. Removing index
				// 2 of three rows leaves two, so row 1 is selected; removing the only row gives -1
				// and nothing is selected.
				if( selectedIndex >= listSize ) {

					selectedIndex = listSize - 1;
					
				}

				if( selectedIndex >= 0 ) {

					feeTypeJList.setSelectedIndex( selectedIndex );
					
				}
			}
		} else if (src == editButton) {
			int selectedIndex = feeTypeJList.getSelectedIndex();

			// Only if we have something selected...
			if( selectedIndex != -1 ) {
				
				Object feeType = listModel.getElementAt(selectedIndex);
				if (AllocateFeeCodes.isSystemFeeType(feeType)) {
					return; // do nothing
				}
				
				
				Object origItem = listModel.getElementAt(selectedIndex);
				// Prefilled with the current name. The result is not trimmed, and null (cancel),
				// an empty string or an unchanged name leave the list as it is.
				String updatedItem = (String) JOptionPane.showInputDialog(parent, 
												PROMPT, 
												TITLE, 
												JOptionPane.QUESTION_MESSAGE,
												null,
												null,
												origItem);
				
				if( updatedItem != null && updatedItem.length() > 0 && !updatedItem.equals(origItem)) {

					// Renaming onto a name already in the list neither merges nor duplicates; the
					// existing entry is selected and the edited one keeps its old name.
					if (!currentList.contains(updatedItem)) {
						currentList.remove(origItem);
						currentList.add(updatedItem);
						// Removing and then inserting at the same index keeps the renamed entry in
						// its original position.
						listModel.remove(selectedIndex);
						listModel.insertElementAt(updatedItem, selectedIndex);
					} else {
						feeTypeJList.setSelectedValue(updatedItem, true);
					}
				}
			}
		}

	}

	// updates the state of the UI
	private void updateStates() {

		// Remove and edit are enabled only while a selected entry is not a system type.
		boolean isSystemSelection = false;
		
		int selectedIndex = feeTypeJList.getSelectedIndex();

		if (selectedIndex != -1) {
			Object feeType = listModel.getElementAt(selectedIndex);
			if (AllocateFeeCodes.isSystemFeeType(feeType)) {
				isSystemSelection = true;
			}
		}
		
		if( selectedIndex == -1 ) {
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
		} else {
			removeButton.setEnabled(!isSystemSelection);
			editButton.setEnabled(!isSystemSelection);
		}
	}
}
